package CoffeeTable.Grid;

import java.util.EventObject;

/**
 * Stand-in for the grid library: an event whose source is the grid.
 */
public class GridEvent extends EventObject
{
   public GridEvent(GridPanel source)
   {
      super(source);
   }
}
