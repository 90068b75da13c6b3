/*
 * Runs the Nvccf5 plug-in's pages through PluginHost, which builds every page and opens it on a
 * file in a new temporary folder, and whose Save button saves each modified page back. Tests
 * change page controls directly, save, then open a fresh host on the same file to check what was
 * stored. Where a handler shows a modal dialog, click() runs it on the event thread so the test
 * thread can find the dialog with await(), act on it and close it. dialogClosed joins openDialog()
 * to enter() and the edit test, and close() disposes every window after each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import norman.NSystem;
import norman.ndf.NDFBlock;
import norman.ndf.NDFFile;
import norman.ndf.NDFInputStream;
import norman.ndf.NDFOutputStream;

/**
 * The plug-in's jobs, run through the host stand-in as a user would. A test that leaves a modal
 * dialog waiting fails on the timeout, and closing the windows lets it go.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Nvccf5Test
{
   /**
    * A new folder for each test, so "a.ndf" is absent until a test saves or writes a block into
    * it.
    */
   @TempDir
   File dir;

   /**
    * Set by open(); save() and the tests read it, so a page must be opened before saving.
    */
   PluginHost host;
   CompletableFuture<Void> dialogClosed;

   @AfterEach
   void close()
   {
      // Window.getWindows() returns every frame and dialog of the process, including earlier
      // hosts, so none of them reaches the next test.
      for(Window w : Window.getWindows())
         w.dispose();
   }

   PluginHost open(String name)
   {
      // Each call builds a new plug-in and host whose constructor opens every page on the file, so
      // calling it after save() reads back what was saved.
      host = new PluginHost(new Nvccf5(), new File(dir, name));
      return host;
   }

   Nvccf5.MessagesPage messages(String name)
   {
      return (Nvccf5.MessagesPage)open(name).pages[0];
   }

   Nvccf5.RoutingPage routing(String name)
   {
      return (Nvccf5.RoutingPage)open(name).pages[1];
   }

   void save()
   {
      // dispatchEvent runs the handler on the test thread and returns when it does, so this is
      // used only where no modal box can appear; failedSaveKeepsPagesModified clicks Save through
      // click() because error boxes show there.
      host.saveButton.dispatchEvent(new ActionEvent(host.saveButton, ActionEvent.ACTION_PERFORMED, "Save"));
   }

   /** Clicks the button on the event thread; the future ends when its handler does. */
   static CompletableFuture<Void> click(Button b)
   {
      // Using EventQueue::invokeLater as the executor puts the dispatch on the event thread; a
      // modal dialog opened by the handler keeps the future pending until the dialog closes, while
      // the test thread carries on.
      return CompletableFuture.runAsync(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())), EventQueue::invokeLater);
   }

   static Dialog await(String title) throws InterruptedException
   {
      // 200 tries 50 ms apart give the dialog about 10 seconds to show.
      for(int i = 0; i < 200; i++)
      {
         for(Window w : Window.getWindows())
         {
            if(w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
               return (Dialog)w;
         }
         Thread.sleep(50);
      }
      throw new AssertionError(title + " was not shown");
   }

   /** Opens the address dialog with the button; dialogClosed ends when the dialog does. */
   Nvccf5.RoutingPage.EditDlg openDialog(Button b) throws InterruptedException
   {
      // The future stays pending while the modal dialog is open, so waiting on dialogClosed waits
      // for the dialog to close and its handler to end.
      dialogClosed = click(b);
      return (Nvccf5.RoutingPage.EditDlg)await("Add/Edit forwarding address");
   }

   void enter(Button b, String text) throws Exception
   {
      Nvccf5.RoutingPage.EditDlg d = openDialog(b);
      d.addrField.setText(text);
      // The OK click's own future is not kept; dialogClosed ending proves the dialog accepted the
      // text and closed.
      click(d.okButton);
      dialogClosed.get(10, TimeUnit.SECONDS);
   }

   static void select(Nvccf5.RoutingPage page, int row)
   {
      List list = (List)page.recipientList.getComponent(0);
      // Grid rows count from 1, list items from 0. List.select() fires no item event, so one is
      // dispatched to make the grid tell its listeners the selection changed.
      list.select(row - 1);
      list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, row - 1, ItemEvent.SELECTED));
   }

   static String rows(Nvccf5.RoutingPage page)
   {
      String result = "";
      // Each row's column 1 cell by toString(), each followed by ";", e.g. two rows give "a;b;";
      // an empty grid gives "".
      for(int row = 1; row <= page.recipientList.getNumRows(); row++)
         result += page.recipientList.getCellData(1, row) + ";";
      return result;
   }

   /** The routing page as a user sees it: rows, the two expiry choices, forward and resend. */
   static String shown(Nvccf5.RoutingPage page)
   {
      return rows(page) + " " + page.messagesExpire.getSelectedItem() + ", " + page.broadcastsExpire.getSelectedItem()
         + ", " + page.forwardMessages.getState() + ", " + page.resendBroadcasts.getState();
   }

   static int enabledMask(MsgPanel group)
   {
      int mask = 0;
      // The group's components are its boxes in kinds order, so bit i is box i.
      for(int i = 0; i < group.getComponentCount(); i++)
      {
         if(group.getComponent(i).isEnabled())
            mask |= 1 << i;
      }
      return mask;
   }

   @Test
   void messagesSavedOpenBackUnmodified()
   {
      Nvccf5.MessagesPage page = messages("a.ndf");
      ((Checkbox)page.localGroup.getComponent(1)).setState(false);
      ((Checkbox)page.remoteGroup.getComponent(0)).setState(false);
      save();

      page = messages("a.ndf");
      assertTrue(page.enable.getState());
      // -3 is every bit but bit 1, the cleared local box 1; -2 is every bit but bit 0. Bits above
      // 7 come back set because getStateMask keeps them from the -1 default.
      assertEquals(-3, page.localGroup.getStateMask());
      assertEquals(-2, page.remoteGroup.getStateMask());
      assertFalse(page.getModified());
   }

   @Test
   void messagesWithoutTheirBlockTakeDefaults() throws Exception
   {
      // The file holds only the block XmitBlock writes, so the Messages page finds its own block
      // missing and counts itself modified.
      new XmitBlock().writeToFile(new NDFFile(0, new File(dir, "a.ndf").getPath()), 4096);
      Nvccf5.MessagesPage page = messages("a.ndf");
      assertTrue(page.enable.getState());
      assertEquals(-1, page.localGroup.getStateMask());
      assertEquals(-1, page.remoteGroup.getStateMask());
      assertTrue(page.getModified());
   }

   @Test
   void enableSwitchesBothGroups()
   {
      Nvccf5.MessagesPage page = messages("a.ndf");
      page.enable.setState(false);
      page.enable.dispatchEvent(new ItemEvent(page.enable, ItemEvent.ITEM_STATE_CHANGED, page.enable, ItemEvent.DESELECTED));
      assertEquals(0, enabledMask(page.localGroup));
      assertEquals(0, enabledMask(page.remoteGroup));

      page.enable.setState(true);
      page.enable.dispatchEvent(new ItemEvent(page.enable, ItemEvent.ITEM_STATE_CHANGED, page.enable, ItemEvent.SELECTED));
      // 0x7f: boxes 0 to 6 are enabled and box 7 is not, in both groups.
      assertEquals(0x7f, enabledMask(page.localGroup));
      assertEquals(0x7f, enabledMask(page.remoteGroup));
   }

   @Test
   void routingSavedOpensBackInOrder() throws Exception
   {
      Nvccf5.RoutingPage page = routing("a.ndf");
      host.setVisible(true);
      // One address of each written form; the expected text shows the two hex forms marked "
      // (IPX)".
      for(String address : new String[] { "127.0.0.1", "0000C0FFEE01", "8000AB01:00A0C9123456", "relay.example.org" })
         enter(page.addButton, address);
      page.forwardMessages.setState(false);
      page.messagesExpire.select("4 weeks");
      page.broadcastsExpire.select("2 hours");
      save();

      page = routing("a.ndf");
      // a second open replaces the rows of the first
      page.openFile(new File(dir, "a.ndf"), null);
      // Rows in the order entered, the two expiry choices as selected, forward off as set, resend
      // still on.
      assertEquals("127.0.0.1;0000C0FFEE01 (IPX);8000AB01:00A0C9123456 (IPX);relay.example.org; 4 weeks, 2 hours, false, true", shown(page));
      assertFalse(page.getModified());
   }

   @Test
   void routingPartsNotValidTakeDefaults() throws Exception
   {
      XmitBlock xmit = new XmitBlock();
      xmit.fwdExpire = 1;
      xmit.revExpire = 1;
      xmit.address = new NPMIAddr[] { new NPMIAddr() };
      xmit.address[0].parseAddress("relay");
      xmit.writeToFile(new NDFFile(0, new File(dir, "a.ndf").getPath()), 4096);

      Nvccf5.RoutingPage page = routing("a.ndf");
      // No rows and expiry choices other than the 1 set here, so none of these values reached the
      // page.
      assertEquals(" 1 week, 8 hours, true, true", shown(page));
   }

   @Test
   void olderRoutingBlockIsRead() throws Exception
   {
      NDFBlock old = new NDFBlock()
      {
         public void readExternal(NDFInputStream in)
         {
         }

         public void writeExternal(NDFOutputStream out) throws IOException
         {
            // The size field is written as 0.
            out.writeShort(0);
            // type, validFlags, hops, retries, fwdExpire, revExpire, options, count
            for(int value : new int[] { type, 0x3c, 0, 0, 24, 1, 2, 2 })
               out.writeInt(NSystem.btol(value));
            // Each address is a type, a zero int and a 24-byte field: 4 address bytes plus 20 zero
            // bytes here.
            out.writeInt(NSystem.btol(NPMIAddr.NADDR_IP4));
            out.writeInt(0);
            out.write(new byte[] { 127, 0, 0, 2 });
            out.write(new byte[20]);
            out.writeInt(NSystem.btol(NPMIAddr.NADDR_HOSTNAME));
            out.writeInt(0);
            // a name that fills the whole field has no zero byte
            out.write("relay.example.org.sample".getBytes());
         }
      };
      // The older block's name and type, not the NPTXMIT2 type.
      old.name = "NPTXMIT";
      old.type = NDFBlock.NOBJTYPE_NVCCF_NPTXMIT;
      old.writeToFile(new NDFFile(0, new File(dir, "a.ndf").getPath()), 4096);

      Nvccf5.RoutingPage page = routing("a.ndf");
      assertEquals("127.0.0.2;relay.example.org.sample; 24 hours, 1 hour, true, false", shown(page));
   }

   @Test
   void dialogAddsEditsAndRemovesRows() throws Exception
   {
      Nvccf5.RoutingPage page = routing("a.ndf");
      host.setVisible(true);
      // No row is selected yet.
      assertFalse(page.editButton.isEnabled());
      enter(page.addButton, "127.0.0.1");
      enter(page.addButton, "0000C0FFEE01");
      assertFalse(page.removeButton.isEnabled());

      // OK on an unchanged IPX address keeps it an IPX address
      select(page, 2);
      click(openDialog(page.editButton).okButton);
      dialogClosed.get(10, TimeUnit.SECONDS);
      // The cell's flags must still be NADDR_IPX after OK.
      assertEquals(NPMIAddr.NADDR_IPX, ((NPMIAddr)page.recipientList.getCellData(1, 2)).flags);

      select(page, 1);
      assertTrue(page.editButton.isEnabled());
      assertTrue(page.removeButton.isEnabled());
      enter(page.editButton, "127.0.0.3");
      assertEquals("127.0.0.3;0000C0FFEE01 (IPX);", rows(page));

      // Remove opens no dialog, so its future ends when the handler does; deleting the row clears
      // the selection, which disables both buttons.
      click(page.removeButton).get(10, TimeUnit.SECONDS);
      assertEquals("0000C0FFEE01 (IPX);", rows(page));
      assertFalse(page.editButton.isEnabled());
      assertFalse(page.removeButton.isEnabled());
   }

   @Test
   void dialogRefusesBadAddressThenAddsCorrected() throws Exception
   {
      Nvccf5.RoutingPage page = routing("a.ndf");
      host.setVisible(true);
      Nvccf5.RoutingPage.EditDlg d = openDialog(page.addButton);
      // Each rejected text shows an "Invalid address" box that must be disposed before the next
      // try; the edit dialog stays open throughout.
      for(String text : new String[] { "x".repeat(64), "1.2.3" })
      {
         d.addrField.setText(text);
         click(d.okButton);
         await("Invalid address").dispose();
      }
      assertEquals("", rows(page));

      d.addrField.setText("relay");
      click(d.okButton);
      dialogClosed.get(10, TimeUnit.SECONDS);
      assertEquals("relay;", rows(page));
   }

   @Test
   void blankAddressesKeepBlockReadable() throws Exception
   {
      // a block with no addresses, saved twice, still has none
      XmitBlock xmit = new XmitBlock();
      xmit.validFlags = 0x20;
      NDFFile file = new NDFFile(0, new File(dir, "a.ndf").getPath());
      xmit.writeToFile(file, 4096);
      // putBlock replaces the block under the same type and name, so writing twice leaves one
      // copy.
      xmit.writeToFile(file, 4096);
      Nvccf5.RoutingPage page = routing("a.ndf");
      assertEquals("", rows(page));

      // an empty address is a blank row, and the row after it reads back
      host.setVisible(true);
      // Empty text is accepted and becomes a blank row, shown as ";" before "relay;".
      enter(page.addButton, "");
      enter(page.addButton, "relay");
      save();
      assertEquals(";relay;", rows(routing("a.ndf")));
   }

   @Test
   void failedSaveKeepsPagesModified() throws Exception
   {
      File folder = new File(dir, "sub");
      folder.mkdir();
      // The first host creates the file inside "sub"; the second opens it and gets the pages that
      // are changed below.
      open("sub/a.ndf");
      save();
      Nvccf5.MessagesPage messages = (Nvccf5.MessagesPage)open("sub/a.ndf").pages[0];
      Nvccf5.RoutingPage routing = (Nvccf5.RoutingPage)host.pages[1];
      messages.enable.setState(false);
      routing.forwardMessages.setState(false);

      // the folder is gone, so both pages fail to save
      new File(folder, "a.ndf").delete();
      folder.delete();
      CompletableFuture<Void> saving = click(host.saveButton);
      // One error box per modified page; each is modal, so the second shows only after the first
      // is disposed.
      await("Error").dispose();
      await("Error").dispose();
      saving.get(10, TimeUnit.SECONDS);
      assertTrue(messages.getModified());
      assertTrue(routing.getModified());
   }

   @Test
   void securityGeneratesKey()
   {
      Nvccf5.IntranetPage page = (Nvccf5.IntranetPage)new Nvccf5().createPage(2);
      page.generateKeyButton.dispatchEvent(new ActionEvent(page.generateKeyButton, ActionEvent.ACTION_PERFORMED, "Generate key"));
      // The key must be exactly 16 upper-case hex digits; the field's text is the message on
      // failure.
      assertTrue(page.intranetKeyField.getText().matches("[0-9A-F]{16}"), page.intranetKeyField.getText());
   }
}
