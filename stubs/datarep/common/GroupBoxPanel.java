package datarep.common;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * Stand-in for the component library: a panel drawn inside a frame with its title at the top.
 */
public class GroupBoxPanel extends Panel
{
   private String title;

   public GroupBoxPanel(String title)
   {
      this(title, new FlowLayout(FlowLayout.LEFT));
   }

   public GroupBoxPanel(String title, LayoutManager layout)
   {
      super(layout);
      this.title = title;
   }

   public Insets getInsets()
   {
      return new Insets(20, 8, 8, 8);
   }

   public void paint(Graphics g)
   {
      super.paint(g);
      g.drawRect(3, 8, getWidth() - 7, getHeight() - 12);
      g.clearRect(8, 2, g.getFontMetrics().stringWidth(title) + 6, 14);
      g.drawString(title, 11, 13);
   }
}
