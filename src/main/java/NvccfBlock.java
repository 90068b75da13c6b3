import java.io.IOException;

import norman.NSystem;
import norman.ndf.NDFBlock;
import norman.ndf.NDFInputStream;
import norman.ndf.NDFOutputStream;

/**
 * Base of the settings blocks: every block starts with its size and type, then validFlags, the
 * bits that say which parts of the block hold valid values. All fields are little-endian.
 */
public abstract class NvccfBlock extends NDFBlock
{
   public int validFlags;

   /**
    * size (2) + type (4) + validFlags (4)
    */
   public short getSize()
   {
      // Subclasses add the size of their own fields to these 10 bytes.
      return 10;
   }

   public void readExternal(NDFInputStream in)
      throws IOException, ClassNotFoundException
   {
      size = NSystem.btol(in.readShort());
      type = NSystem.btol(in.readInt());
      validFlags = NSystem.btol(in.readInt());
   }

   public void writeExternal(NDFOutputStream out) throws IOException
   {
      // The order must match readExternal. size is a short, so the short overload swaps only two
      // bytes.
      out.writeShort(NSystem.btol(size));
      out.writeInt(NSystem.btol(type));
      out.writeInt(NSystem.btol(validFlags));
   }
}
