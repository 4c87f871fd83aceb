/*
 * Logs on once and drives the event console by right-clicking a situation's row and choosing a
 * menu item. It then finds the acknowledge dialog by its comment area. One test types a comment,
 * presses OK and waits for the row's status to become "A". It then reads the stored
 * acknowledgement back from the server. The other stores an acknowledgement whose time has passed,
 * answers No to the warning and checks that the dialog stays open.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.adapters.STreeCellRendererTest.logOn;
import static candle.fw.pres.MenuBarAdapterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Navigator;
import candle.fw.pres.adapters.EventConsoleAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * From the start: Acknowledge... on an event's row of the event console opens the acknowledge
 * dialog; its OK acknowledges the event on the server, and the console shows it acknowledged.
 */
public class AckDialogTest {

    /**
     * Shared by both tests and filled on first use, so the logon happens once per class.
     */
    private static Navigator navigator;

    @Test(timeout = 60000)
    public void acknowledgingAnEventOfTheConsoleChangesItsStatus() throws Exception {
        EventConsoleAdapter console = console(navigator());
        choose(console, "WN_Processor_Critical", "Acknowledge...");
        final AckDialog dialog = dialog();
        SwingUtilities.invokeAndWait(() -> {
            // the dialog, which can't be resized, is packed around the loaded page
            Window window = (Window) dialog.getComponent();
            assertEquals(window.getPreferredSize(), window.getSize());
            ((JTextArea) find((Container) dialog.getComponent(), JTextArea.class)).setText("looking at it");
            dialog.editOK(null);
        });

        // Waits until the first column of the row reads "A".
        waitFor(() -> "A".equals(status(console, "WN_Processor_Critical")) ? "" : null);
        // Reads the acknowledgement back by situation name and origin node. The stored result must
        // carry SYSADMIN and the comment typed into the dialog.
        PBasedRequest ack = RequestFactory.makeRequest("EVENTRESULTI", 0, "ACKRESULT", "");
        ack.putConstraint("ISITSTSH.SITNAME", "WN_Processor_Critical");
        ack.putConstraint("ISITSTSH.ORIGINNODE", "WINHOST1:WN");
        ack.execute();
        assertEquals("SYSADMIN", ((PBased) ack.getResult()).getProperty("-16553"));
        assertEquals("looking at it", ((PBased) ack.getResult()).getProperty("-16550"));
    }

    /** Declining the warning that the last acknowledgement has expired keeps the dialog and its edits. */
    @Test(timeout = 60000)
    public void decliningTheExpiredWarningKeepsTheDialogOpen() throws Exception {
        EventConsoleAdapter console = console(navigator());
        // acknowledged for an hour from a time that has passed
        Calendar expired = Calendar.getInstance();
        expired.add(Calendar.HOUR, -1);
        PBasedRequest ack = RequestFactory.makeRequest("EVENTRESULTI", 1, "", "");
        PBasedModel event = new PBasedModel();
        event.putProperty("ISITSTSH.SITNAME", "LX_Disk_Full");
        event.putProperty("ISITSTSH.ORIGINNODE", "LNXHOST1:LX");
        event.putProperty("ISITSTSH.DELTASTAT", "A");
        event.putProperty("-16555", Integer.valueOf(60));
        event.putProperty("-16556", FW_Utility.ctTimeStampFromCalendar(expired));
        event.putProperty("-16560", Boolean.FALSE);
        ack.setObject(event);
        // The acknowledgement is stored on the server before the console row is opened, so the
        // dialog starts from it.
        ack.execute();

        choose(console, "LX_Disk_Full", "Acknowledge...");
        final AckDialog dialog = dialog();
        SwingUtilities.invokeAndWait(() -> ((JTextArea) find((Container) dialog.getComponent(), JTextArea.class)).setText("again"));
        // invokeLater leaves the test thread free to look for the warning that OK brings up.
        SwingUtilities.invokeLater(() -> dialog.editOK(null));
        // Looks for a "No" button in any showing JDialog.
        final AbstractButton no = (AbstractButton) waitFor(() -> {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                Component b = windows[i].isShowing() && windows[i] instanceof JDialog
                    ? find((Container) windows[i], "No") : null;
                if (b != null)
                    return b;
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> no.doClick());
        // After No, the acknowledge dialog is still showing.
        SwingUtilities.invokeAndWait(() -> assertTrue(((Window) dialog.getComponent()).isShowing()));
        SwingUtilities.invokeAndWait(() -> dialog.editCancel(null));
    }

    private static Navigator navigator() throws Exception {
        if (navigator == null)
            navigator = logOn();
        return navigator;
    }

    /** @return the acknowledge dialog shown, once its page is loaded */
    private static AckDialog dialog() throws Exception {
        return (AckDialog) waitFor(() -> {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                // Only showing windows are searched. The one wanted has an AckDialog adapter whose
                // comment area is showing, which means its page has loaded.
                DialogAdapter d = windows[i].isShowing() ? DialogAdapter.findDialogAdapter(windows[i]) : null;
                Component comment = d instanceof AckDialog ? find((Container) d.getComponent(), JTextArea.class) : null;
                if (comment != null && comment.isShowing())
                    return d;
            }
            return null;
        });
    }

    /** @return the event console of the workspace shown, once it shows the two events */
    public static EventConsoleAdapter console(Navigator navigator) throws Exception {
        return (EventConsoleAdapter) waitFor(() -> {
            // Takes the first event console of the current workspace and returns it only once its
            // table has exactly two rows.
            Enumeration e = navigator.getCurrentWorkspace().findAdapters(EventConsoleAdapter.class.getName());
            EventConsoleAdapter console = e.hasMoreElements() ? (EventConsoleAdapter) e.nextElement() : null;
            return console != null && console.getTableComponent().getRowCount() == 2 ? console : null;
        });
    }

    /** Right-clicks the row of a situation in the console and chooses an item of its menu. */
    public static void choose(EventConsoleAdapter console, String situation, String action) throws Exception {
        final JTable table = console.getTableComponent();
        SwingUtilities.invokeAndWait(() -> {
            // The right button press lands two pixels inside the first cell of the situation's row
            // and is flagged as a popup trigger.
            Rectangle at = table.getCellRect(row(table, situation), 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                at.x + 2, at.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        final JMenuItem item = (JMenuItem) waitFor(() -> {
            // The popup is open once the selected menu path is not empty. The item is then looked
            // up by its text under the path's first element.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length == 0 ? null : find((Container) path[0].getComponent(), action);
        });
        // invokeLater, so the test thread goes on to wait for whatever the item opens.
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    /** @return the status code of a situation's row in the console, or null without one */
    public static Object status(EventConsoleAdapter console, String situation) throws Exception {
        final Object[] status = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            JTable table = console.getTableComponent();
            int row = row(table, situation);
            // Column 0 holds the status. A situation with no row gives null.
            status[0] = row < 0 ? null : table.getValueAt(row, 0);
        });
        return status[0];
    }

    private static int row(JTable table, String situation) {
        // Returns the first row in which any cell equals the situation name, or -1 if there is
        // none.
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (situation.equals(table.getValueAt(r, c)))
                    return r;
            }
        }
        return -1;
    }

    /** @return the component of a container (menus included) that is of a type or a button with a text */
    public static Component find(Container root, Object what) {
        // A JMenu's items are reached through getMenuComponents rather than its child components.
        // The search is depth-first, and the first component in order matching the class, or a
        // button with the given text, is returned.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component c = children[i];
            if (what instanceof Class ? ((Class) what).isInstance(c)
                : c instanceof AbstractButton && what.equals(((AbstractButton) c).getText()))
                return c;
            Component inside = c instanceof Container ? find((Container) c, what) : null;
            if (inside != null)
                return inside;
        }
        return null;
    }
}
