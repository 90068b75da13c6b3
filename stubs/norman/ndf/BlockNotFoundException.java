package norman.ndf;

/**
 * Stand-in for the settings file library: the file or the block asked for is not there.
 */
public class BlockNotFoundException extends Exception
{
   public BlockNotFoundException(String name)
   {
      super(name);
   }
}
