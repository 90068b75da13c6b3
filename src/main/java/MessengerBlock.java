import java.io.IOException;

import norman.NSystem;
import norman.ndf.BlockNotFoundException;
import norman.ndf.NDFBlock;
import norman.ndf.NDFFile;
import norman.ndf.NDFInputStream;
import norman.ndf.NDFOutputStream;

/**
 * Holds the settings of the Messages page: bit 1 of flags enables message routing, and msgFilter
 * holds the masks of the messages routed, [0] for local and [1] for remote ones.
 */
public class MessengerBlock extends NvccfBlock
{
   public int flags;
   /**
    * -1 sets every bit, so a new block routes every kind of message, local and remote.
    */
   public int msgFilter[] = { -1, -1 };

   public MessengerBlock()
   {
      // The size is set at once, so a new block carries its length before anything is read or
      // written.
      size = getSize();
      type = NDFBlock.NOBJTYPE_NVCCF_MESSENGER;
   }

   public MessengerBlock(NDFFile myFile, String blockName) throws BlockNotFoundException, ClassNotFoundException, IOException
   {
      // this() runs first, so type is set before the read; readExternal then overwrites size and
      // type with the values in the file.
      this();
      name = blockName;
      readFromFile(myFile);
   }

   /**
    * flags and the two masks follow the common part.
    */
   public short getSize()
   {
      // 12 is flags (4) plus two masks (4 each); with the common 10 bytes a block is 22.
      return (short)(super.getSize() + 12);
   }

   public void readExternal(NDFInputStream in)
      throws IOException, ClassNotFoundException
   {
      super.readExternal(in);
      // The fields are read in the order writeExternal writes them, each swapped from the file's
      // little-endian order.
      flags = NSystem.btol(in.readInt());
      msgFilter[0] = NSystem.btol(in.readInt());
      msgFilter[1] = NSystem.btol(in.readInt());
   }

   public void writeExternal(NDFOutputStream out) throws IOException
   {
      // Recomputed before the common part writes it, so the size written always matches the fields
      // that follow.
      size = getSize();
      super.writeExternal(out);
      out.writeInt(NSystem.btol(flags));
      out.writeInt(NSystem.btol(msgFilter[0]));
      out.writeInt(NSystem.btol(msgFilter[1]));
   }
}
