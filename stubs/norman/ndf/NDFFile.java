package norman.ndf;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import norman.NSystem;

/**
 * Stand-in for the settings file library: a file of named, typed blocks. Each block is stored as
 * its type, its name, its length and its bytes, little-endian like the blocks themselves.
 */
public class NDFFile
{
   private File file;

   public NDFFile(int flags, String path)
   {
      file = new File(path);
   }

   /**
    * The file's blocks in order, keyed by "type|name"; none when the file does not exist.
    */
   private Map<String, byte[]> readBlocks() throws IOException
   {
      Map<String, byte[]> blocks = new LinkedHashMap<String, byte[]>();
      if(!file.exists())
         return blocks;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
      while(in.available() > 0)
      {
         String key = NSystem.btol(in.readInt()) + "|" + in.readUTF();
         byte[] data = new byte[NSystem.btol(in.readInt())];
         in.readFully(data);
         blocks.put(key, data);
      }
      return blocks;
   }

   byte[] getBlock(String name, int type) throws IOException
   {
      return readBlocks().get(type + "|" + name);
   }

   void putBlock(String name, int type, byte[] data) throws IOException
   {
      Map<String, byte[]> blocks = readBlocks();
      blocks.put(type + "|" + name, data);
      try(DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
      {
         for(Map.Entry<String, byte[]> block : blocks.entrySet())
         {
            String key = block.getKey();
            int bar = key.indexOf('|');
            out.writeInt(NSystem.btol(Integer.parseInt(key.substring(0, bar))));
            out.writeUTF(key.substring(bar + 1));
            out.writeInt(NSystem.btol(block.getValue().length));
            out.write(block.getValue());
         }
      }
   }
}
