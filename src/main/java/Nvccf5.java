/*
 * Builds the configuration pages of a message-routing plugin and moves their settings to and from
 * blocks in a file. The host gets each page from createPage by index, and every page keeps a
 * reference to the plugin so it can reach myHost for dialogs and error reports. The Messages and
 * Routing pages load a block in openFile and keep it as myBlock. getModified compares the controls
 * with that block. saveFile builds a new block from the controls, writes it, and makes it the new
 * baseline. reset takes a bit mask, and a missing block leads to reset(-1), which sets every bit
 * and restores all defaults.
 */
import CoffeeTable.Grid.GridAdapter;
import CoffeeTable.Grid.GridEvent;
import CoffeeTable.Grid.GridPanel;

import datarep.common.GroupBoxPanel;
import datarep.common.LeftSideLayout;
import datarep.common.MessageBox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.StringTokenizer;

import norman.NSystem;
import norman.ndf.BlockNotFoundException;
import norman.ndf.NDFFile;
import norman.nplg.NPage;
import norman.nplg.NPlugin;

public class Nvccf5 extends NPlugin
{
   /**
    * Holds one enable checkbox and two MsgPanel groups, local and remote. Their state masks map to
    * msgFilter[0] and msgFilter[1] of the block named "Messenger|NPTXMIT".
    */
   static class MessagesPage extends NPage implements ItemListener
   {
      private Nvccf5 plugin;
      /**
       * The block last read or written. It stays null until one of those succeeds, and while it is
       * null getModified reports a change.
       */
      MessengerBlock myBlock;
      Checkbox enable;
      MsgPanel localGroup;
      MsgPanel remoteGroup;

      public MessagesPage(Nvccf5 p)
      {
         super(new LeftSideLayout(FlowLayout.LEFT, 5, true));

         plugin = p;
         
         enable = new Checkbox("Reply to broadcasts and enable message routing of:");

         localGroup = new MsgPanel("Locally generated messages");
         remoteGroup = new MsgPanel("Messages received from other computers");

         setName("Messages");

         add(enable);
         add(localGroup);
         add(remoteGroup);

         // This is the same mode value that itemStateChanged and reset use for a checked box; 0 is
         // used for a cleared one.
         localGroup.setEnabled(-129);
         remoteGroup.setEnabled(-129);

         enable.addItemListener(this);
      }

      /**
       * Keeps both groups in step with the enable box when the user toggles it. A check enables
       * them with the -129 mode and a clear passes 0.
       */
      public void itemStateChanged(ItemEvent e)
      {
         if(e.getStateChange() == ItemEvent.SELECTED)
         {
            localGroup.setEnabled(-129);
            remoteGroup.setEnabled(-129);
         }
         else
         {
            localGroup.setEnabled(0x0000);
            remoteGroup.setEnabled(0x0000);
         }
      }

      /**
       * Bit 1 re-checks the enable box and re-enables the groups. Bit 2 sets both group masks to
       * -1. openFile passes -1 when the block is missing, so both bits apply.
       */
      public void reset(int what)
      {
         if((what & 1) != 0)
         {
            // setState fires no item event, so the groups follow the box here.
            enable.setState(true);
            localGroup.setEnabled(-129);
            remoteGroup.setEnabled(-129);
         }
         if((what & 2) != 0)
         {
            localGroup.setStateMask(-1);
            remoteGroup.setStateMask(-1);
         }
      }

      /**
       * Reports a change when no block has been loaded or saved yet. It also reports one when bit
       * 1 of flags disagrees with the box or either group mask differs from the stored filter.
       */
      public boolean getModified()
      {
         if(myBlock == null)
            return true;

         if(((myBlock.flags & 1) != 0) != enable.getState())
            return true;
         if(myBlock.msgFilter[0] != localGroup.getStateMask())
            return true;
         if(myBlock.msgFilter[1] != remoteGroup.getStateMask())
            return true;

         return false;
      }

      public void openFile(File f, InputStream is)
      {
         NDFFile myNdf = new NDFFile(0, f.getAbsolutePath());
         try
         {
            // Reads the block by name. A BlockNotFoundException leads to reset(-1) and leaves
            // myBlock as it was; any other failure is shown through the host.
            MessengerBlock messenger = new MessengerBlock(myNdf, "Messenger|NPTXMIT");

            enable.setState((messenger.flags & 1) != 0);
            // The mode comes from the box just restored, using the same values as
            // itemStateChanged, because setState fires no item event to do it.
            localGroup.setEnabled(enable.getState() ? -129 : 0);
            remoteGroup.setEnabled(enable.getState() ? -129 : 0);
            localGroup.setStateMask(messenger.msgFilter[0]);
            remoteGroup.setStateMask(messenger.msgFilter[1]);

            // Stored only after every control is filled, so a read that throws part way leaves the
            // baseline unchanged.
            myBlock = messenger;
         }
         catch(BlockNotFoundException x)
         {
            reset(-1);
         }
         catch (Exception x)
         {
            NSystem.showError(plugin.myHost, this, "openFile", x);
         }
      }

      public void saveFile(File f, OutputStream os)
      {
         NDFFile myNdf = new NDFFile(0, f.getAbsolutePath());
         int access = 4096;

         MessengerBlock messenger = new MessengerBlock();
         // Flags bit 1 and the two filters are taken from the controls only when enable is
         // checked. Otherwise the new block keeps its own msgFilter values.
         if(enable.getState())
         {
            messenger.flags |= 1;
            messenger.msgFilter[0] = localGroup.getStateMask();
            messenger.msgFilter[1] = remoteGroup.getStateMask();
         }
         messenger.validFlags += 3;


         try
         {
            messenger.name = "Messenger|NPTXMIT";
            messenger.writeToFile(myNdf, access);
            // Only a block that was written becomes the baseline for getModified.
            myBlock = messenger;
         }
         catch (Exception x)
         {
            NSystem.showError(plugin.myHost, this, "saveFile", x);
         }
      }
   }

   /**
    * Edits the forwarding list and the expiry settings held in an XmitBlock. Grid rows are
    * numbered from 1, and the single column holds NPMIAddr objects. recipientsModified tracks list
    * edits, since getModified does not compare the rows with myBlock.
    */
   static class RoutingPage extends NPage implements ActionListener, ItemListener
   {
      private Nvccf5 plugin;

      XmitBlock myBlock;
      /**
       * Set by add, edit and delete, and cleared only after a successful save.
       */
      boolean recipientsModified;
      GridPanel recipientList;
      Button addButton, editButton, removeButton;
      Checkbox forwardMessages;
      Choice messagesExpire;
      Checkbox resendBroadcasts;
      Choice broadcastsExpire;
      Panel buttonPanel, messagesExpirePanel, broadcastsExpirePanel;

      /**
       * Modal dialog for a single address. With a null address, OK appends a new row; otherwise OK
       * reparses the given address in place.
       */
      static class EditDlg extends Dialog implements ActionListener
      {
         private RoutingPage page;
         TextField addrField;
         Button okButton, cancelButton;
         Panel buttonPanel, mainPanel;
         Label addrLabel;

         NPMIAddr addr;

         public EditDlg(RoutingPage p, Frame frm, NPMIAddr a)
         {
            super(frm, true);
            page = p;

            addrField = new TextField(32);
            okButton = new Button("OK");
            cancelButton = new Button("Cancel");
            buttonPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
            mainPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
            addrLabel = new Label("Address");

            setTitle("Add/Edit forwarding address");
            setForeground(SystemColor.windowText);
            mainPanel.add(addrLabel);
            addrLabel.setForeground(Color.white);
            mainPanel.add(addrField);
            add(mainPanel, BorderLayout.CENTER);
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            add(buttonPanel, BorderLayout.SOUTH);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            if(a != null)
            {
               addr = a;
               addrField.setText(a.toString());
            }

            // Places the dialog 100 pixels right and 75 down from the host frame.
            // getLocationOnScreen requires that frame to be showing.
            pack();
            Point pt = frm.getLocationOnScreen();
            setLocation(pt.x+100, pt.y+75);
         }

         public void actionPerformed(ActionEvent e)
         {
            if(e.getSource() == okButton)
            {
               try
               {
                  if(addr == null)
                  {
                     NPMIAddr newAddr = new NPMIAddr();
                     // If parsing throws, no row is inserted, addr stays null, the dialog stays
                     // open, and the message box is shown.
                     newAddr.parseAddress(addrField.getText());
                     addr = newAddr;

                     // New rows go after the last one: with 3 rows, the address lands in row 4.
                     int row = (page.recipientList.getNumRows()+1);
                     page.recipientList.insertRow(row);
                     page.recipientList.setCellData(1, row, addr, true);
                     page.recipientsModified = true;
                  }
                  else
                  {
                     // Parses into the object taken from the selected cell, then repaints so the
                     // grid shows the new text.
                     addr.parseAddress(addrField.getText());
                     page.recipientList.repaintGrid();
                     page.recipientsModified = true;
                  }

                  // Closing only after a successful parse keeps the dialog open so bad input can
                  // be corrected.
                  dispose();
               }
               catch(ParseException pe)
               {
                  new MessageBox(page.plugin.myHost, "Invalid address",  "The address you specified was either invalid or too long.");
               }
            }
            else if(e.getSource() == cancelButton)
               dispose();
         }
      }

      /**
       * Enables Edit and Remove only while a row is selected. A getFirstSelectedRow of 0 counts as
       * no selection, since rows start at 1.
       */
      static class GridHandler extends GridAdapter
      {
         private RoutingPage page;

         public void gridSelChanged(GridEvent e)
         {
            if(e.getSource() == page.recipientList)
            {
               if(page.recipientList.getFirstSelectedRow() != 0)
               {
                  page.editButton.setEnabled(true);
                  page.removeButton.setEnabled(true);
               }
               else
               {
                  page.editButton.setEnabled(false);
                  page.removeButton.setEnabled(false);
               }
            }
         }

         GridHandler(RoutingPage p)
         {
            page = p;
         }
      }

      public RoutingPage(Nvccf5 p)
      {
         super(new LeftSideLayout(FlowLayout.LEFT, 5, true));
         plugin = p;

         recipientList = new GridPanel();
         addButton = new Button("Add...");
         editButton = new Button("Edit...");
         removeButton = new Button("Remove...");

         forwardMessages = new Checkbox("Forward messages");
         messagesExpire = new Choice();
         resendBroadcasts = new Checkbox("Resend broadcast messages");
         broadcastsExpire = new Choice();
         buttonPanel = new Panel(new FlowLayout());
         messagesExpirePanel = new Panel(new FlowLayout(FlowLayout.LEFT));
         broadcastsExpirePanel = new Panel(new FlowLayout(FlowLayout.LEFT));

         setName("Routing");

         // One column with no row or column headers, resized automatically to fit the grid.
         recipientList.setNumCols(1);
         recipientList.setRowHeaderWidth(0);
         recipientList.setColHeaderHeight(0);
         recipientList.setFlags(2);
         recipientList.setAutoResizeColumns(true);
         recipientList.addGridListener(new GridHandler(this));

         add(new Label("Forward messages to:"));
         add(recipientList);

         buttonPanel.add(addButton);
         buttonPanel.add(editButton);
         buttonPanel.add(removeButton);
         add(buttonPanel);

         add(forwardMessages);
         messagesExpirePanel.add(new Label("Messages expire after"));
         messagesExpirePanel.add(messagesExpire);
         add(messagesExpirePanel);
         add(resendBroadcasts);
         broadcastsExpirePanel.add(new Label("Broadcasts expire after"));
         broadcastsExpirePanel.add(broadcastsExpire);
         add(broadcastsExpirePanel);

         // The label order must match the index tables in getFwdExpire and openFile; index 3, "1
         // week", is 168 hours.
         String expire = "1 hour|8 hours|24 hours|1 week|4 weeks|Never";
         StringTokenizer st = new StringTokenizer(expire, "|");
         while(st.hasMoreTokens())
            messagesExpire.add(st.nextToken());

         // The order matches getRevExpire and openFile; index 2 is "8 hours".
         expire = "1 hour|2 hours|8 hours|24 hours";
         st = new StringTokenizer(expire, "|");
         while(st.hasMoreTokens())
            broadcastsExpire.add(st.nextToken());


         // A new AWT Checkbox is unchecked, so both expiry panels start disabled until reset or
         // openFile checks the boxes.
         setPanelState(messagesExpirePanel, forwardMessages.getState());
         setPanelState(broadcastsExpirePanel, resendBroadcasts.getState());


         forwardMessages.addItemListener(this);
         resendBroadcasts.addItemListener(this);

         addButton.setActionCommand("Add");
         addButton.addActionListener(this);
         editButton.setActionCommand("Edit");
         editButton.addActionListener(this);
         // Edit and Remove wait for a selection; GridHandler turns them on.
         editButton.setEnabled(false);
         removeButton.setActionCommand("Del");
         removeButton.addActionListener(this);
         removeButton.setEnabled(false);

         recipientsModified = false;
      }

      /**
       * Enables or disables every direct child of the panel, here a label and its Choice, so each
       * expiry setting greys out with its checkbox.
       */
      void setPanelState(Panel p, boolean bEnabled)
      {
         int max = p.getComponentCount();
         for(int i = 0; i < max; i++)
         {
            Component c = p.getComponent(i);
            c.setEnabled(bEnabled);
         }
      }

      public void itemStateChanged(ItemEvent e)
      {
         Object src = e.getSource();
         if (src == forwardMessages)
            setPanelState(messagesExpirePanel, e.getStateChange() == ItemEvent.SELECTED);
         else if(src == resendBroadcasts)
            setPanelState(broadcastsExpirePanel, e.getStateChange() == ItemEvent.SELECTED);
      }

      /**
       * Dispatches on the action commands set in the constructor. Add and Edit open the modal
       * dialog, which updates the grid and recipientsModified itself. Del removes the first
       * selected row.
       */
      public void actionPerformed(ActionEvent e)
      {
         String s = e.getActionCommand();
         if(s.compareTo("Add") == 0)
         {
            EditDlg d = new EditDlg(this, plugin.myHost, null);
            d.setVisible(true);
         }
         else if(s.compareTo("Del") == 0)
         {
            recipientList.deleteRow(recipientList.getFirstSelectedRow());
            recipientsModified = true;
         }
         else if(s.compareTo("Edit") == 0)
         {
            int row = recipientList.getFirstSelectedRow();
            EditDlg d = new EditDlg(this, plugin.myHost, (NPMIAddr)recipientList.getCellData(1, row));
            d.setVisible(true);
         }
      }

      /**
       * Turns the Choice index into hours: 1, 8, 24, 168 (7 × 24), 672 (28 × 24), and 0 for
       * "Never". With no selection the index is -1, and the default gives 168, the same as index
       * 3.
       */
      int getFwdExpire()
      {
         int index = messagesExpire.getSelectedIndex();

         int expire;
         switch(index)
         {
         case 0: expire = 1; break;
         case 1: expire = 8; break;
         case 2: expire = 24; break;
         case 3: expire = 168; break;
         case 4: expire = 672; break;
         case 5: expire = 0; break;
         default: expire = 168; break;
         }

         return expire;
      }

      /**
       * Turns the broadcast Choice index into 1, 2, 8 or 24 hours. With no selection, -1 falls to
       * the default of 8.
       */
      int getRevExpire()
      {
         int index = broadcastsExpire.getSelectedIndex();

         int expire;
         switch(index)
         {
         case 0: expire = 1; break;
         case 1: expire = 2; break;
         case 2: expire = 8; break;
         case 3: expire = 24; break;
         default: expire = 8;
         }
         return expire;
      }

      /**
       * Each bit restores one setting: 4 selects 1 week, 8 selects 8 hours, 16 checks both boxes
       * and enables their panels, and 32 empties the list. The bits equal the validFlags bits that
       * openFile tests, so a field missing from the block resets only its own control.
       */
      public void reset(int what)
      {
         if((what & 4) != 0)
            messagesExpire.select(3);
         if((what & 8) != 0)
            broadcastsExpire.select(2);
         if((what & 16) != 0)
         {
            forwardMessages.setState(true);
            resendBroadcasts.setState(true);
            setPanelState(messagesExpirePanel, true);
            setPanelState(broadcastsExpirePanel, true);
         }
         if((what & 32) != 0)
            recipientList.removeAll();
      }

      /**
       * A missing baseline or any list edit counts as a change. Otherwise the option bits and the
       * hour values computed from the Choices are compared with the block.
       */
      public boolean getModified()
      {
         if(myBlock == null)
            return true;

         if(recipientsModified)
            return true;

         if(forwardMessages.getState() != ((myBlock.options & XmitBlock.OPTION_FORWARD) != 0))
            return true;

         if(resendBroadcasts.getState() != ((myBlock.options & XmitBlock.OPTION_BROADCAST) != 0))
            return true;

         if(getFwdExpire() != myBlock.fwdExpire)
            return true;

         if(getRevExpire() != myBlock.revExpire)
            return true;

         return false;
      }

      public void openFile(File f, InputStream is)
      {
         NDFFile myNdf = new NDFFile(0, f.getAbsolutePath());
         try
         {
            // This may return a block of the older type; the XmitBlock constructor handles the
            // fallback.
            XmitBlock xmit = new XmitBlock(myNdf);

            int i;
            if((xmit.validFlags & 0x4) == 0)
               reset(4);
            else
            {
               // Starts at index 3, which covers 168 and any value not listed below. For example,
               // fwdExpire 672 selects index 4.
               i = 3;
               if(xmit.fwdExpire == 1)
                  i = 0;
               else if(xmit.fwdExpire == 8)
                  i = 1;
               else if(xmit.fwdExpire == 24)
                  i = 2;
               else if(xmit.fwdExpire == 672)
                  i = 4;
               else if(xmit.fwdExpire == 0)
                  i = 5;
               messagesExpire.select(i);
            }

            if((xmit.validFlags & 0x8) == 0)
               reset(8);
            else
            {
               // Index 2, 8 hours, covers 8 and any value not listed; revExpire 24 selects index
               // 3.
               i = 2;
               if(xmit.revExpire == 1)
                  i = 0;
               else if(xmit.revExpire == 2)
                  i = 1;
               else if(xmit.revExpire == 24)
                  i = 3;
               broadcastsExpire.select(i);
            }

            if((xmit.validFlags & 0x10) == 0)
               reset(16);
            else
            {
               forwardMessages.setState((xmit.options & XmitBlock.OPTION_FORWARD) != 0);
               resendBroadcasts.setState((xmit.options & XmitBlock.OPTION_BROADCAST) != 0);
               setPanelState(messagesExpirePanel, (xmit.options & XmitBlock.OPTION_FORWARD) != 0);
               setPanelState(broadcastsExpirePanel, (xmit.options & XmitBlock.OPTION_BROADCAST) != 0);
            }

            if((xmit.validFlags & 0x20) != 0)
            {
               // The rows of an earlier open go, and the addresses fill rows 1 to n in stored
               // order.
               recipientList.removeAll();
               recipientList.insertRows(1, xmit.address.length);
               for(i = 0; i < xmit.address.length; i++)
                  recipientList.setCellData(1, i+1, xmit.address[i], true);
            }
            else
               reset(32);


            // Becomes the baseline only after all controls are set. recipientsModified is left as
            // it was here.
            myBlock = xmit;
         }
         catch(BlockNotFoundException x)
         {
            reset(-1);
         }
         catch (Exception x)
         {
            NSystem.showError(plugin.myHost, this, "openFile", x);
         }
      }

      public void saveFile(File f, OutputStream os)
      {
         NDFFile myNdf = new NDFFile(0, f.getAbsolutePath());
         int access = 4096;

         XmitBlock xmit = new XmitBlock();

         // The expiry and option fields are always written and marked valid. The address list gets
         // bit 0x20 only when the grid has rows.
         xmit.fwdExpire = getFwdExpire();
         xmit.validFlags |= 0x4;
         xmit.revExpire = getRevExpire();
         xmit.validFlags |= 0x8;

         if(forwardMessages.getState())
            xmit.options |= XmitBlock.OPTION_FORWARD;
         if(resendBroadcasts.getState())
            xmit.options |= XmitBlock.OPTION_BROADCAST;
         xmit.validFlags |= 0x10;

         int rows = recipientList.getNumRows();
         if(rows > 0)
         {
            // Grid rows 1 to n fill array slots 0 to n-1. With no rows, address stays null.
            xmit.address = new NPMIAddr[rows];
            for(int i = 1; i <= rows; i++)
               xmit.address[i-1] = (NPMIAddr)recipientList.getCellData(1, i);
            xmit.validFlags |= 0x20;
         }

         try
         {
            xmit.name = "NPTXMIT";
            xmit.writeToFile(myNdf, access);
            // Only a block that was written becomes the baseline, so a failed save stays modified.
            myBlock = xmit;
            recipientsModified = false;
         }
         catch (Exception x)
         {
            NSystem.showError(plugin.myHost, this, "saveFile", x);
         }
      }
   }

   /**
    * Shows encryption key fields for intranet and public messages. Generate key fills the intranet
    * field with a fresh random value.
    */
   static class IntranetPage extends NPage implements ActionListener
   {
      private Nvccf5 plugin;

      GroupBoxPanel intranetGroup, publicGroup;
      Panel publicKeyPanel;
      TextField intranetKeyField, publicKeyField;
      Button generateKeyButton, defaultKeyButton;
      Checkbox allowUnencrypted;

      public IntranetPage(Nvccf5 p)
      {
         super(new LeftSideLayout(FlowLayout.LEFT, 5, true));
         plugin = p;

         intranetGroup = new GroupBoxPanel("Intranet messages");
         publicGroup = new GroupBoxPanel("Public messages", new LeftSideLayout());
         publicKeyPanel = new Panel();
         intranetKeyField = new TextField(20);
         publicKeyField = new TextField(20);
         generateKeyButton = new Button("Generate key");
         defaultKeyButton = new Button("Set default key");
         allowUnencrypted = new Checkbox("Allow unencrypted messages");

         setName("Security");
         intranetGroup.add(new Label("Encryption key:"));
         intranetGroup.add(intranetKeyField);
         intranetGroup.add(generateKeyButton);
         this.add(intranetGroup);

         publicGroup.add(allowUnencrypted);
         publicKeyPanel.add(new Label("Encryption key:"));
         publicKeyPanel.add(publicKeyField);
         publicKeyPanel.add(defaultKeyButton);
         publicGroup.add(publicKeyPanel);
         this.add(publicGroup);

         generateKeyButton.addActionListener(this);
         defaultKeyButton.addActionListener(this);
      }

      public void actionPerformed(ActionEvent e)
      {
         Object s = e.getSource();
         if(s == generateKeyButton)
         {
            // 8 random bytes as a hex string
            SecureRandom random = new SecureRandom();
            String str = "";
            // nextInt(256) gives one value from 0 to 255 on each pass, and each value is passed to
            // longToHex with a width of 2.
            for(int i = 0; i < 8; i++)
               str += NSystem.longToHex(random.nextInt(256), 2);
            intranetKeyField.setText(str);
         }
      }
   }

   public Nvccf5()
   {
      setName("Message\nrouting");
      setIconFile("Messenger.gif");
   }

   /**
    * Builds a fresh page on each call, bound to this plugin. Any index other than 0, 1 or 2 gives
    * null.
    */
   public NPage createPage(int pageno)
   {
      NPage page;
      switch(pageno)
      {
      case 0: page = new MessagesPage(this); break;
      case 1: page = new RoutingPage(this); break;
      case 2: page = new IntranetPage(this); break;
      default: page = null; break;
      }
      return page;
   }

   public int getPluginType()
   {
      return 2;
   }

   public int getLoadOrder()
   {
      return 1;
   }

   public int getNumberOfPages()
   {
      return 2;
   }
}
