package CoffeeTable.Grid;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

/**
 * Stand-in for the grid library: rows of cells, numbered from 1, shown in a list by their cells'
 * toString(). Headers and column sizes are not drawn, so their settings are ignored.
 */
public class GridPanel extends Panel implements ItemListener
{
   private List list = new List(6);
   private ArrayList<Object[]> rows = new ArrayList<Object[]>();
   private ArrayList<GridAdapter> listeners = new ArrayList<GridAdapter>();
   private int numCols = 1;

   public GridPanel()
   {
      super(new BorderLayout());
      add(list, BorderLayout.CENTER);
      list.addItemListener(this);
   }

   public void setNumCols(int cols)
   {
      numCols = cols;
   }

   public void setRowHeaderWidth(int width)
   {
   }

   public void setColHeaderHeight(int height)
   {
   }

   public void setFlags(int flags)
   {
   }

   public void setAutoResizeColumns(boolean resize)
   {
   }

   public void addGridListener(GridAdapter l)
   {
      listeners.add(l);
   }

   public int getNumRows()
   {
      return rows.size();
   }

   public void insertRow(int row)
   {
      insertRows(row, 1);
   }

   public void insertRows(int row, int count)
   {
      for(int i = 0; i < count; i++)
      {
         rows.add(row - 1, new Object[numCols]);
         list.add("", row - 1);
      }
   }

   public void deleteRow(int row)
   {
      rows.remove(row - 1);
      list.remove(row - 1);
      selectionChanged();
   }

   /**
    * Empties the rows.
    */
   public void removeAll()
   {
      rows.clear();
      list.removeAll();
      selectionChanged();
   }

   public Object getCellData(int col, int row)
   {
      return rows.get(row - 1)[col - 1];
   }

   public void setCellData(int col, int row, Object data, boolean repaint)
   {
      rows.get(row - 1)[col - 1] = data;
      if(repaint)
         repaintGrid();
   }

   /**
    * Shows each row's cells again, keeping the selection that replacing the text would clear.
    */
   public void repaintGrid()
   {
      int selected = list.getSelectedIndex();
      for(int i = 0; i < rows.size(); i++)
      {
         String text = "";
         for(Object cell : rows.get(i))
            text += (cell == null ? "" : cell.toString()) + " ";
         list.replaceItem(text.trim(), i);
      }
      if(selected >= 0)
         list.select(selected);
   }

   /**
    * 0 when no row is selected.
    */
   public int getFirstSelectedRow()
   {
      return list.getSelectedIndex() + 1;
   }

   public void itemStateChanged(ItemEvent e)
   {
      selectionChanged();
   }

   private void selectionChanged()
   {
      for(GridAdapter l : listeners)
         l.gridSelChanged(new GridEvent(this));
   }
}
