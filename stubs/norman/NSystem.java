package norman;

import java.awt.Component;
import java.awt.Frame;

import datarep.common.MessageBox;

/**
 * Stand-in for the host program's system library: byte order, hex text and error messages.
 */
public class NSystem
{
   /**
    * Swaps the byte order: the settings file is little-endian, DataInput and DataOutput are
    * big-endian.
    */
   public static int btol(int value)
   {
      return Integer.reverseBytes(value);
   }

   public static short btol(short value)
   {
      return Short.reverseBytes(value);
   }

   /**
    * Upper-case hex, zero-padded to the given number of digits.
    */
   public static String longToHex(long value, int digits)
   {
      return String.format("%0" + digits + "X", value);
   }

   /**
    * Shows the error to the user in a message box on the host frame.
    */
   public static void showError(Frame host, Component c, String where, Exception x)
   {
      new MessageBox(host, "Error", c.getName() + " " + where + ": " + x);
   }
}
