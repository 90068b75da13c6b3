package norman.nplg;

import java.awt.Frame;

/**
 * Stand-in for the host's plug-in library: what a plug-in gives the host, and the host's frame.
 */
public abstract class NPlugin
{
   public Frame myHost;
   private String name;
   private String iconFile;

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public void setIconFile(String iconFile)
   {
      this.iconFile = iconFile;
   }

   public String getIconFile()
   {
      return iconFile;
   }

   public abstract NPage createPage(int pageno);

   public abstract int getPluginType();

   public abstract int getLoadOrder();

   public abstract int getNumberOfPages();
}
