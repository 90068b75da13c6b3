package CoffeeTable.Grid;

/**
 * Stand-in for the grid library: a grid listener that ignores what it does not override.
 */
public class GridAdapter
{
   public void gridSelChanged(GridEvent e)
   {
   }
}
