import java.awt.Checkbox;
import java.awt.GridLayout;

import datarep.common.GroupBoxPanel;

/**
 * One filter group of the Messages page: a checkbox for each kind of message, bits 0 to 7 of the
 * filter mask. Bits above 7 have no box and keep the value last set.
 */
public class MsgPanel extends GroupBoxPanel
{
   /**
    * The order of the names fixes the bit each box stands for: box i is bit i, so eight names
    * cover bits 0 to 7.
    */
   static final String kinds[] = { "Text", "Alerts", "Broadcasts", "Replies", "Files", "Status", "System", "Other" };

   Checkbox boxes[] = new Checkbox[kinds.length];
   int mask;

   public MsgPanel(String title)
   {
      // No fixed row count and four columns, so the eight boxes make two rows.
      super(title, new GridLayout(0, 4));
      for(int i = 0; i < boxes.length; i++)
      {
         boxes[i] = new Checkbox(kinds[i]);
         add(boxes[i]);
      }
   }

   /**
    * Enables the boxes whose bit is set in the mask.
    */
   public void setEnabled(int mask)
   {
      // A box whose bit is clear is disabled; the panel itself is left as it is.
      for(int i = 0; i < boxes.length; i++)
         boxes[i].setEnabled((mask & (1 << i)) != 0);
   }

   public void setStateMask(int mask)
   {
      // Kept so that getStateMask can give back the bits above 7 unchanged.
      this.mask = mask;
      for(int i = 0; i < boxes.length; i++)
         boxes[i].setState((mask & (1 << i)) != 0);
   }

   public int getStateMask()
   {
      // Bits 8 to 31 come from the last setStateMask and the low eight from the boxes: -1 with box
      // 1 cleared gives -3 (0xFFFFFFFD).
      int result = mask & ~0xff;
      for(int i = 0; i < boxes.length; i++)
      {
         if(boxes[i].getState())
            result |= 1 << i;
      }
      return result;
   }
}
