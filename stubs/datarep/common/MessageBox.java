package datarep.common;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stand-in for the component library: a modal message with an OK button. The constructor shows
 * it and returns once it is closed.
 */
public class MessageBox extends Dialog implements ActionListener
{
   public MessageBox(Frame owner, String title, String text)
   {
      super(owner, title, true);
      Button ok = new Button("OK");
      Panel buttons = new Panel();
      buttons.add(ok);
      add(new Label(text), BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
      ok.addActionListener(this);
      pack();
      setVisible(true);
   }

   public void actionPerformed(ActionEvent e)
   {
      dispose();
   }
}
