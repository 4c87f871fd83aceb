/*
 * Drives the whole client start as a user would: it sets system properties, calls main, polls for
 * the logon dialog, submits it twice and checks the outcome of each submit. The first submit must
 * be refused. The second must bring up a workspace frame whose status bar, navigator tree and
 * selected workspace are then inspected. Every wait goes through MenuBarAdapterTest.waitFor, which
 * polls without a limit of its own, so the test timeout is what ends a run that never reaches a
 * state. The find helper is shared with the navigator test.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.JCBarChartAdapter;
import candle.fw.pres.adapters.JCPieChartAdapter;
import candle.fw.pres.adapters.KeyedTableAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.LogonDialog;
import candle.fw.util.CNPGlobalAppContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The desktop start: main makes the applet, which binds it through CNPClientMgr; the logon
 * dialog checks the user against the portal server stand-in, and the workplace then opens in a
 * workspace frame with the navigator tree, where selecting an item opens its workspace.
 */
public class CMWAppletTest {

    /**
     * The 60 second timeout is the only bound on the polling loops below; without it a window that
     * never appears would hang the build.
     */
    @Test(timeout = 60000)
    public void logonRefusesAWrongPasswordThenLoadsTheWorkplaceAndOpensAnItemsWorkspace()
            throws Exception {
        // These properties are set before main runs; the first submit is expected to be refused,
        // and the password is replaced with "sysadmin" before the second.
        System.setProperty("USER", "SYSADMIN");
        System.setProperty("-12100", "wrong");
        System.setProperty("client.version", "test");
        System.setProperty("client.build", "test");
        // Control comes back here before the logon dialog is showing, so the dialog is found by
        // polling rather than looked up right away.
        CMWApplet.main(new String[0]);

        // Only windows that are showing are passed to findDialogAdapter; returning null keeps
        // waitFor polling every 100 ms until a LogonDialog adapter turns up.
        final LogonDialog logon = (LogonDialog) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    DialogAdapter d = windows[i] instanceof Container && windows[i].isShowing()
                        ? DialogAdapter.findDialogAdapter(windows[i]) : null;
                    if (d instanceof LogonDialog)
                        return d;
                }
                return null;
            }
        });
        // The field is captured once so its enabled state can be polled after the refused submit.
        final JPasswordField password =
            (JPasswordField) find((Container) logon.getComponent(), JPasswordField.class);

        submit(logon);
        // A re-enabled field is the sign that the refused logon has finished; checking the current
        // user before this could see null only because the logon was still running.
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return password.isEnabled() ? Boolean.TRUE : null;
            }
        });
        assertNull(UserManager.getCurrentUser());
        assertTrue(((Component) logon.getComponent()).isShowing());

        // invokeAndWait puts the new text in the field before the second submit posts editOK.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                password.setText("sysadmin");
            }
        });
        submit(logon);

        WorkspaceFrame frame = (WorkspaceFrame) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return WorkspaceFrame.getFirstWorkspaceFrame();
            }
        });
        assertEquals("SYSADMIN", UserManager.getCurrentUser().getUserId());
        // the logon answer gives the server's clock: the status bar shows the server time
        assertTrue(Math.abs(CNPGlobalAppContext.getHUBDelta()) < 5);
        // The expected prefix uses the local clock and the same date pattern; it matches because
        // the delta checked above is under 5 and the check runs on the same day.
        String time = serverTime((Container) frame.getComponent());
        assertTrue(time, time.startsWith("Server time: " + new SimpleDateFormat("EEE, MM/dd/yyyy").format(new Date())));
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        // The navigator gets its tree model after the frame appears, so it is polled for.
        PBasedTree tree = (PBasedTree) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return navigator.getCurrentContext().getModel();
            }
        });
        assertEquals("enterprise", ((PBased) tree.getRootNode()).getProperty("-1020"));
        assertTrue(tree.nodeCount() > 1);
        assertTrue(navigator.getLayoutAdapter().isNavigator());
        // This workspace object is the one searched below for the adapters that selecting
        // "winhost1" adds.
        final Workspace workspace = navigator.getCurrentWorkspace();
        assertEquals(frame, workspace.getParentContainer());

        // selecting a system opens its workspace: its processors as a table (the filter hides
        // the idle one, the threshold marks the busiest), as bars and as pies
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                navigator.selectWorkspace("", null, "winhost1", null, null);
            }
        });
        // The adapter may exist before its data arrive, so a second wait below holds until the
        // table shows any rows.
        final KeyedTableAdapter table = (KeyedTableAdapter) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                Enumeration e = workspace.findAdapters(KeyedTableAdapter.class.getName());
                return e.hasMoreElements() ? e.nextElement() : null;
            }
        });
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return table.getTableComponent().getRowCount() > 0 ? Boolean.TRUE : null;
            }
        });
        assertEquals("Processor Busy", workspace.getProperty("-1022"));
        // The model holds 4 rows but the table shows 3: 4 minus the 1 row the filter hides.
        assertEquals(3, table.getTableComponent().getRowCount());
        assertEquals(4, ((PBasedTable) table.getContext().getModel()).getRowCount());
        assertTrue(workspace.findAdapters(JCBarChartAdapter.class.getName()).hasMoreElements());
        assertTrue(workspace.findAdapters(JCPieChartAdapter.class.getName()).hasMoreElements());
        assertTrue(((Component) table.getLayoutComponent()).isShowing());
    }

    /** Presses OK: the logon runs on its own thread, with the input disabled meanwhile. */
    private static void submit(final LogonDialog logon) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                logon.editOK(null);
            }
        });
    }


    /** @return the text of the status bar's server time */
    private static String serverTime(Container root) {
        // Depth-first search: a JLabel's own text is tested and the label is not descended into;
        // other containers are searched recursively, and the first text with the prefix wins; null
        // when none matches.
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            String text = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof Container ? serverTime((Container) c) : null;
            if (text != null && text.startsWith("Server time: "))
                return text;
        }
        return null;
    }

    /**
     * Returns the first component of the type in depth-first order, checking each child before its
     * descendants; the root itself is never tested, and null means no match.
     */
    static Component find(Container root, Class type) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (type.isInstance(c))
                return c;
            if (c instanceof Container && find((Container) c, type) != null)
                return find((Container) c, type);
        }
        return null;
    }
}
