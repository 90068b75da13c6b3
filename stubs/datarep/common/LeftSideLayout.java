package datarep.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stand-in for the component library: stacks the components top to bottom on the left, each at
 * its preferred size, with a gap around them. Only left alignment is done.
 */
public class LeftSideLayout implements LayoutManager
{
   private int gap;

   public LeftSideLayout()
   {
      this(0, 5, true);
   }

   public LeftSideLayout(int align, int gap, boolean fill)
   {
      this.gap = gap;
   }

   public void addLayoutComponent(String name, Component comp)
   {
   }

   public void removeLayoutComponent(Component comp)
   {
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      Insets in = parent.getInsets();
      Dimension size = new Dimension(0, gap);
      for(Component c : parent.getComponents())
      {
         Dimension d = c.getPreferredSize();
         size.width = Math.max(size.width, d.width);
         size.height += d.height + gap;
      }
      size.width += in.left + in.right + 2 * gap;
      size.height += in.top + in.bottom;
      return size;
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      return preferredLayoutSize(parent);
   }

   public void layoutContainer(Container parent)
   {
      Insets in = parent.getInsets();
      int y = in.top + gap;
      for(Component c : parent.getComponents())
      {
         Dimension d = c.getPreferredSize();
         c.setBounds(in.left + gap, y, d.width, d.height);
         y += d.height + gap;
      }
   }
}
