/*
 * Holds a routing settings block and moves it to and from an NDF file. The block has hop, retry,
 * expiry and option ints plus a list of addresses. Reading tries the newer block type and falls
 * back to the older one; writing always emits the newer type. getSize supplies the size field
 * before each write.
 */
import java.io.IOException;

import norman.NSystem;
import norman.ndf.BlockNotFoundException;
import norman.ndf.NDFBlock;
import norman.ndf.NDFFile;
import norman.ndf.NDFInputStream;
import norman.ndf.NDFOutputStream;

public class XmitBlock extends NvccfBlock
{
   public int hops;
   public int retries;
   public int fwdExpire;
   public int revExpire;
   public int options;
   public NPMIAddr address[];

   public static final int OPTION_BROADCAST =   1;  // 0x00000001
   public static final int OPTION_FORWARD =     2;  // 0x00000002

   public XmitBlock()
   {
      size = getSize();
      name = "NPTXMIT";
      type = NDFBlock.NOBJTYPE_NVCCF_NPTXMIT2;
   }

   /**
    * If the second read with the older type also fails, its BlockNotFoundException reaches the
    * caller.
    */
   public XmitBlock(NDFFile myFile) throws BlockNotFoundException, ClassNotFoundException, IOException
   {
      name = "NPTXMIT";
      type = NDFBlock.NOBJTYPE_NVCCF_NPTXMIT2;
      try
      {
         readFromFile(myFile);
      }
      catch(BlockNotFoundException x)
      {
         // fall back to the older block type
         type = NDFBlock.NOBJTYPE_NVCCF_NPTXMIT;
         readFromFile(myFile);
      }
   }

   /**
    * Sizes the block from the address count: with 3 addresses it is super.getSize() + 52 + 64. A
    * null array is sized like a one-entry list. The sum is cast to short, so it wraps past 32767.
    */
   public short getSize()
   {
      short size;
      if(address != null)
         size = (short)(super.getSize() + 52 + (address.length-1)*32);
      else
         size = (short)(super.getSize() + 52);

      return size;
   }

   public void readExternal(NDFInputStream in)
      throws IOException, ClassNotFoundException
   {
      super.readExternal(in);
      hops = NSystem.btol(in.readInt());
      retries = NSystem.btol(in.readInt());
      fwdExpire = NSystem.btol(in.readInt());
      revExpire = NSystem.btol(in.readInt());
      options = NSystem.btol(in.readInt());

      // The count comes first. Each address is read with the type the block was found under.
      int num = NSystem.btol(in.readInt());
      address = new NPMIAddr[num];
      for(int i = 0; i < num; i++)
      {
         address[i] = new NPMIAddr();
         address[i].readExternal(in, type);
      }
   }

   public void writeExternal(NDFOutputStream out) throws IOException
   {
      // Size is recomputed and the type forced to the newer one, so a block read as the older type
      // is saved as the newer.
      size = getSize();
      type = NDFBlock.NOBJTYPE_NVCCF_NPTXMIT2;
      super.writeExternal(out);
      out.writeInt(NSystem.btol(hops));
      out.writeInt(NSystem.btol(retries));
      out.writeInt(NSystem.btol(fwdExpire));
      out.writeInt(NSystem.btol(revExpire));
      out.writeInt(NSystem.btol(options));

      if(address != null)
      {
         out.writeInt(NSystem.btol(address.length));
         for(int i = 0; i < address.length; i++)
            address[i].writeExternal(out);
      }
      else
      {
         // With no addresses the count is 0, but one blank address record still follows. This
         // matches the single address that getSize counts when address is null, and the block
         // itself keeps no address.
         out.writeInt(0);

         new NPMIAddr().writeExternal(out);
      }

   }

}
