package norman.ndf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the settings file library: a block of the file, found by its name and type. The
 * block's own bytes come from readExternal and writeExternal.
 */
public abstract class NDFBlock
{
   public static final int NOBJTYPE_NVCCF_MESSENGER = 0x0501;
   public static final int NOBJTYPE_NVCCF_NPTXMIT = 0x0502;
   public static final int NOBJTYPE_NVCCF_NPTXMIT2 = 0x0503;

   public String name;
   public int type;
   public short size;

   public abstract void readExternal(NDFInputStream in) throws IOException, ClassNotFoundException;

   public abstract void writeExternal(NDFOutputStream out) throws IOException;

   public void readFromFile(NDFFile file) throws BlockNotFoundException, ClassNotFoundException, IOException
   {
      byte[] data = file.getBlock(name, type);
      if(data == null)
         throw new BlockNotFoundException(name);
      readExternal(new NDFInputStream(new ByteArrayInputStream(data)));
   }

   /**
    * Replaces or adds this block, with as many bytes as writeExternal gives, and keeps the file's
    * other blocks.
    */
   public void writeToFile(NDFFile file, int access) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      writeExternal(new NDFOutputStream(bytes));
      file.putBlock(name, type, bytes.toByteArray());
   }
}
