package norman.nplg;

import java.awt.LayoutManager;
import java.awt.Panel;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the host's plug-in library: one page that a plug-in gives the host. A page that
 * keeps no settings leaves these as they are.
 */
public class NPage extends Panel
{
   public NPage(LayoutManager layout)
   {
      super(layout);
   }

   public void reset(int what)
   {
   }

   public boolean getModified()
   {
      return false;
   }

   public void openFile(File f, InputStream is)
   {
   }

   public void saveFile(File f, OutputStream os)
   {
   }
}
