/*
 * Starts the client through the logon and walks every item of the workspace frame's menu bar,
 * opening and closing the dialog each one shows. It then selects two navigator items and moves
 * back and forward through the tool bar history. Its static helpers start, item, open, close and
 * waitFor are shared with the other client tests. These helpers poll Swing state from the test
 * thread, and do the clicks and disposals on the event thread.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.LogonDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The menus of a workspace frame, from the client's start: each item that the object types put
 * in the menu bar opens the window it names, and the tool bar's history moves go back and
 * forward between the items the navigator showed.
 */
public class MenuBarAdapterTest {

    @Test(timeout = 120000)
    public void everyMenuItemOpensItsWindowAndTheToolBarMovesInTheHistory() throws Exception {
        // Exceptions thrown on any thread, including the event thread while a dialog runs, are
        // collected here and checked against "[]" at the end, so they fail the test instead of
        // going unnoticed.
        final List thrown = new ArrayList();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        WorkspaceFrame frame = start();
        List items = new ArrayList();
        JMenuBar bar = ((JFrame) frame.getComponent()).getJMenuBar();
        // All items are gathered first, so the dialogs opened below do not interfere with walking
        // the menus.
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++)
                items.add(menu.getItem(i));
        }
        assertTrue(items.contains(item(frame, "Server Status")));
        for (int i = 0; i < items.size(); i++) {
            JMenuItem item = (JMenuItem) items.get(i);
            // open waits until a dialog not showing before the click appears; close then disposes
            // every showing dialog before the next item.
            Dialog dialog = open(item);
            assertNotNull(item.getText() + " opens a window", dialog);
            close(dialog);
        }

        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        // Two selections build a history of winhost1 then lnxhost1; being at the newest entry,
        // back is enabled and forward is not.
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("", null, "winhost1", null, null));
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("", null, "lnxhost1", null, null));
        ActionAdapter back = navigator.getCurrentWorkspace().getActionDispatcher().getAction(Workspace.BACK);
        ActionAdapter forward = navigator.getCurrentWorkspace().getActionDispatcher().getAction(Workspace.FORWARD);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // Back returns to winhost1, which makes forward available; forward then returns to
        // lnxhost1.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) back.getComponent()).doClick());
        assertEquals("winhost1", navigator.getSelectedModel().getProperty("-1020"));
        assertEquals("Processor Busy", navigator.getCurrentWorkspace().getProperty("-1022"));
        assertTrue(forward.isEnabled());
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) forward.getComponent()).doClick());
        assertEquals("lnxhost1", navigator.getSelectedModel().getProperty("-1020"));
        assertEquals("[]", thrown.toString());
    }

    /** Starts the client, logs on as SYSADMIN and returns the workspace frame. */
    public static WorkspaceFrame start() throws Exception {
        // Unlike the applet test, the correct password is set from the start, so one submit logs
        // on.
        System.setProperty("USER", "SYSADMIN");
        System.setProperty("-12100", "sysadmin");
        CMWApplet.main(new String[0]);
        final LogonDialog logon = (LogonDialog) waitFor(() -> {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                DialogAdapter d = windows[i].isShowing() ? DialogAdapter.findDialogAdapter(windows[i]) : null;
                if (d instanceof LogonDialog)
                    return d;
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> logon.editOK(null));
        WorkspaceFrame frame = (WorkspaceFrame) waitFor(() -> WorkspaceFrame.getFirstWorkspaceFrame());
        // the workspace of the item selected at the start shows its views
        waitFor(() -> {
            Workspace workspace = Workplace.getWorkplace().getNavigator().getCurrentWorkspace();
            return workspace == null ? null : workspace.getProperty("-4060");
        });
        return frame;
    }

    /** @return the menu item of the frame with the text */
    public static JMenuItem item(WorkspaceFrame frame, String text) {
        // Returns the first item in menu order whose text equals the given text, or null.
        JMenuBar bar = ((JFrame) frame.getComponent()).getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
                if (text.equals(bar.getMenu(m).getItem(i).getText()))
                    return bar.getMenu(m).getItem(i);
            }
        }
        return null;
    }

    /** Chooses a menu item or button (modal dialogs hold the event thread); returns the dialog shown. */
    public static Dialog open(final AbstractButton item) throws Exception {
        // The snapshot lets open ignore dialogs already showing; the click is posted with
        // invokeLater because a modal dialog blocks doClick until it closes, which would block
        // this thread under invokeAndWait.
        final List before = showing();
        SwingUtilities.invokeLater(() -> item.doClick());
        // Returns the first newly showing dialog; if none appears, this waits until the test
        // timeout.
        return (Dialog) waitFor(() -> {
            List now = showing();
            now.removeAll(before);
            return now.isEmpty() ? null : now.get(0);
        });
    }

    /** Closes the dialogs that are showing, and those that closing one of them shows. */
    public static void close(Dialog dialog) throws Exception {
        // Disposing on the event thread, then sleeping 500 ms and checking again, catches dialogs
        // that closing another one shows; the loop ends only when no dialog is showing at all.
        do {
            SwingUtilities.invokeLater(() -> {
                List shown = showing();
                for (int i = 0; i < shown.size(); i++)
                    ((Window) shown.get(i)).dispose();
            });
            Thread.sleep(500);
        } while (!showing().isEmpty());
    }

    /**
     * Only showing Dialog windows are listed; frames are left out, so the workspace frame is never
     * disposed.
     */
    private static List showing() {
        List shown = new ArrayList();
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof Dialog && windows[i].isShowing())
                shown.add(windows[i]);
        }
        return shown;
    }

    /**
     * Calls the condition, then sleeps 100 ms, until it returns non-null, and returns that value;
     * there is no limit, and exceptions from the condition end the wait.
     */
    public static Object waitFor(Callable condition) throws Exception {
        Object result;
        while ((result = condition.call()) == null)
            Thread.sleep(100);
        return result;
    }
}
