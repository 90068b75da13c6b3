import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import norman.nplg.NPage;
import norman.nplg.NPlugin;

/**
 * Stand-in for the configuration program that loads plug-ins. It does that program's part for one
 * plug-in and no more: a frame with the plug-in's pages, chosen by name, opened on one settings
 * file, and a Save button that saves each modified page to it.
 */
public class PluginHost extends Frame implements ActionListener, ItemListener
{
   File file;
   NPage pages[];
   CardLayout cards = new CardLayout();
   Panel deck = new Panel(cards);
   Choice pageChoice = new Choice();
   Button saveButton = new Button("Save");

   public PluginHost(NPlugin plugin, File f)
   {
      super(plugin.getName().replace('\n', ' '));
      file = f;
      setIconImage(Toolkit.getDefaultToolkit().getImage(PluginHost.class.getResource(plugin.getIconFile())));
      plugin.myHost = this;

      pages = new NPage[plugin.getNumberOfPages()];
      for(int i = 0; i < pages.length; i++)
      {
         pages[i] = plugin.createPage(i);
         deck.add(pages[i], pages[i].getName());
         pageChoice.add(pages[i].getName());
         pages[i].openFile(f, null);
      }

      add(pageChoice, BorderLayout.NORTH);
      add(deck, BorderLayout.CENTER);
      add(saveButton, BorderLayout.SOUTH);
      pageChoice.addItemListener(this);
      saveButton.addActionListener(this);
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            dispose();
         }
      });
      pack();
   }

   public void itemStateChanged(ItemEvent e)
   {
      cards.show(deck, pageChoice.getSelectedItem());
   }

   public void actionPerformed(ActionEvent e)
   {
      for(NPage page : pages)
      {
         if(page.getModified())
            page.saveFile(file, null);
      }
   }

   public static void main(String args[])
   {
      new PluginHost(new Nvccf5(), new File(args[0])).setVisible(true);
   }
}
