/*
 * Drives the managed system list editor opened from the Edit menu. On the event thread it finds
 * the dialog's tree and checks that Web_Servers lists WINHOST1:WN first. It then creates a list
 * under Linux_OS, adds LNXHOST1:LX to it, applies, and reads the list back through
 * ManagedSystemListHelper. Finally it deletes the list and expects it gone both there and from the
 * tree. Option panes raised by create and delete are answered by answer(), which must be started
 * before the call that shows the pane.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.WorkspaceFrame;

import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The managed system list editor, opened from the Edit menu once the client has started: a
 * stored list shows its systems; a list made under an application not expanded yet, named,
 * given a system and applied, is stored on the server stand-in; deleted there, it is gone.
 */
public class ManagedSystemListDialogTest {

    /**
     * Set on the event thread inside the Runnables and read there again by row(), so the test
     * reads them only after an invokeAndWait has returned.
     */
    private ManagedSystemListDialog dialog;
    private JTree tree;

    @Test(timeout = 60000)
    public void createsAppliesAndDeletesAList() throws Exception {
        WorkspaceFrame frame = MenuBarAdapterTest.start();
        dialog = (ManagedSystemListDialog) DialogAdapter.findDialogAdapter(
            MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "Managed System Lists")));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tree = (JTree) find((Container) dialog.getComponent(), JTree.class);
                // row() only sees visible rows, so Windows_OS is expanded first; otherwise
                // Web_Servers below it would not be found.
                tree.expandRow(row("Windows_OS"));
                tree.setSelectionRow(row("Web_Servers"));
                JList assigned = (JList) CreateUserDialogTest.named((Container) dialog.getComponent(), "ASSIGNED_LIST");
                assertEquals("WINHOST1:WN", assigned.getModel().getElementAt(0));
                // Linux_OS stays selected because createNewMSL below is given the selected node as
                // the parent of the new list.
                tree.setSelectionRow(row("Linux_OS"));
            }
        });
        // The answering thread polls for the name prompt, which createNewMSL shows from inside the
        // invokeAndWait below.
        answer("New_List", "OK");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.createNewMSL((PBased) tree.getSelectionPath().getLastPathComponent());
                Container window = (Container) dialog.getComponent();
                ((JList) CreateUserDialogTest.named(window, "MS_LIST")).setSelectedValue("LNXHOST1:LX", false);
                ((JButton) CreateUserDialogTest.named(window, "ADD_BUTTON")).doClick();
                dialog.editApply(null);
            }
        });
        Array members = (Array) ManagedSystemListHelper.GetManagedSystemList("New_List").getProperty("-1043");
        assertEquals("LNXHOST1:LX", ((PBased) members.at(0)).getProperty("-1020"));

        // A confirmation: no text is typed, only Yes is pressed.
        answer(null, "Yes");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Deletes whatever node the tree has selected when this runs.
                dialog.deleteMSL((PBased) tree.getSelectionPath().getLastPathComponent());
            }
        });
        assertNull(ManagedSystemListHelper.GetManagedSystemList("New_List"));
        // -1 means no visible row is named New_List any more.
        assertEquals(-1, row("New_List"));
    }

    /** Logs on as SYSADMIN and loads what the workplace loads after a logon. */
    static void logOn() throws Exception {
        CreateUserDialogTest.logOn("SYSADMIN", "sysadmin");
        // Run after the logon and before the affinity map is loaded, as the workplace does after a
        // logon.
        CNPClientMgr.initializePackages();
        Affinity.loadApplicationMap("candle/fw/properties", "affinity.properties", "products.properties");
    }

    /**
     * Matches each visible row's node on its "-1022" property. Rows under collapsed nodes are not
     * searched, and -1 is returned when nothing matches.
     */
    private int row(String name) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (name.equals(((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022")))
                return i;
        }
        return -1;
    }

    /** Answers the next option pane: types the input, if any, and presses a button. */
    static void answer(final String input, final String button) {
        // A separate thread is needed because the pane is shown from the event thread, which then
        // cannot be used to answer it.
        new Thread() {
            public void run() {
                try {
                    JDialog pane = null;
                    // Polls every 100 ms with no limit of its own; only the test's timeout ends a
                    // pane that never comes. If several windows match, the last one in getWindows
                    // order is taken.
                    while (pane == null) {
                        Thread.sleep(100);
                        Window[] windows = Window.getWindows();
                        for (int i = 0; i < windows.length; i++) {
                            if (windows[i].isShowing() && windows[i] instanceof JDialog
                                && find((Container) windows[i], JOptionPane.class) != null)
                                pane = (JDialog) windows[i];
                        }
                    }
                    final Container content = pane.getContentPane();
                    // Text and click are done on the event thread, while only the search for the
                    // pane runs on this thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            if (input != null)
                                ((JTextField) find(content, JTextField.class)).setText(input);
                            clickNamed(content, button);
                        }
                    });
                } catch (Exception e) {
                    // Thrown on this background thread, so it ends the thread and does not fail
                    // the test by itself; the test then runs into its timeout.
                    throw new IllegalStateException(e);
                }
            }
        }.start();
    }

    private static void clickNamed(Container root, String text) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            java.awt.Component c = root.getComponent(i);
            // Searching goes on after a click, so every matching button under the root is clicked.
            // A JButton whose text does not match is itself searched as a Container.
            if (c instanceof JButton && text.equals(((JButton) c).getText()))
                ((JButton) c).doClick();
            else if (c instanceof Container)
                clickNamed((Container) c, text);
        }
    }

    /** @return the first component of a type under a container, or null */
    static java.awt.Component find(Container root, Class type) {
        // Depth-first in component order; the root itself is not tested, and the first match found
        // is returned.
        for (int i = 0; i < root.getComponentCount(); i++) {
            java.awt.Component c = root.getComponent(i);
            java.awt.Component found = type.isInstance(c) ? c
                : c instanceof Container ? find((Container) c, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
