package norman.ndf;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the settings file library: the stream a block writes its bytes to.
 */
public class NDFOutputStream extends DataOutputStream
{
   public NDFOutputStream(OutputStream out)
   {
      super(out);
   }
}
