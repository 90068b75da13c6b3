package norman.ndf;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Stand-in for the settings file library: the stream a block reads its bytes from.
 */
public class NDFInputStream extends DataInputStream
{
   public NDFInputStream(InputStream in)
   {
      super(in);
   }
}
