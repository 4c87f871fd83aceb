/*
 * Starts the history configuration program on its own thread and drives its logon dialog twice.
 * The first submit keeps the preset user and must leave no current user; the second types SYSADMIN
 * and must reach the main window. That window is checked for the server's products and tables, and
 * a table's collection is configured there. A fresh init request then checks the change.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.model.PBased;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;

import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.awt.Window;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The history configuration program: it refuses a user who may not configure history, then
 * shows a permitted user the products and tables the server reports, and a collection set there
 * is what the server reports next.
 */
public class HistoryConfigurationTest {

    @Test(timeout = 120000)
    public void refusesAUserWithoutThePermissionThenConfiguresATable() throws Exception {
        // Both properties are set before the program's thread starts, so they are already in place
        // whenever startup reads them.
        System.setProperty("USER", "OPERATOR");
        System.setProperty("-12100", "operator");
        // The program runs apart from the test thread, which stays free to find and drive its
        // windows.
        new Thread() {
            public void run() {
                HistoryConfiguration.main(new String[0]);
            }
        }.start();
        // waitFor polls until the callable returns non-null; here that is the adapter of the first
        // showing window whose adapter is a LogonDialog.
        final LogonDialog logon = (LogonDialog) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i].isShowing() && DialogAdapter.findDialogAdapter(windows[i]) instanceof LogonDialog)
                        return DialogAdapter.findDialogAdapter(windows[i]);
                }
                return null;
            }
        });
        Container logonWindow = (Container) logon.getComponent();
        // The password field is found first because JPasswordField is itself a JTextField; the
        // user field is then the first JTextField other than it.
        final JPasswordField password = (JPasswordField) find(logonWindow, JPasswordField.class, null);
        final JTextField user = (JTextField) find(logonWindow, JTextField.class, password);
        submit(logon);
        // The password field being enabled again marks the end of the first attempt, which runs on
        // its own thread; only then is the null current user a refusal.
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return password.isEnabled() ? Boolean.TRUE : null;
            }
        });
        assertNull(UserManager.getCurrentUser());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                user.setText("SYSADMIN");
                password.setText("sysadmin");
            }
        });
        submit(logon);
        // The main window is known by a component named HC_TABS, not by its title.
        final Container window = (Container) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i].isShowing() && CreateUserDialogTest.named(windows[i], "HC_TABS") != null)
                        return windows[i];
                }
                return null;
            }
        });
        final JComboBox products = (JComboBox) CreateUserDialogTest.named(window, "HC_PRODUCT");
        assertEquals(2, products.getItemCount());
        assertEquals("Linux agent", products.getItemAt(1));
        assertEquals(3, ((JTable) CreateUserDialogTest.named(window, "HC_STATUS_TABLE")).getRowCount());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selecting the product refills the table list, so the list is read after the
                // selection, inside the same event-thread task.
                products.setSelectedItem("Windows agent");
                JList tables = (JList) CreateUserDialogTest.named(window, "HC_TABLES");
                assertEquals("Memory", tables.getModel().getElementAt(1).toString());
                tables.setSelectedIndex(1);
                ((JComboBox) CreateUserDialogTest.named(window, "HC_LOCATION")).setSelectedItem("CMS");
                ((JComboBox) CreateUserDialogTest.named(window, "HC_INTERVAL")).setSelectedItem(Integer.valueOf(5));
                ((JButton) CreateUserDialogTest.named(window, "HC_CONFIGURE")).doClick();
            }
        });
        // A new init request reads what the server now reports, not what the dialog holds.
        PBased init = HistoryConfiguration.makeRequest(HistoryConfiguration.HISTORY, 0,
                HistoryConfiguration.HISTORY_INIT_CLIENT, null);
        Enumeration e = ((Sequence) init.getProperty(HistoryConfiguration.HISTORY_TABLE_LIST)).elements();
        PBased memory = (PBased) e.nextElement();
        // If no entry is named WN_MEMORY, nextElement throws at the end of the list and the test
        // fails.
        while (!"WN_MEMORY".equals(memory.getProperty(HistoryConfiguration.HISTORY_TABLE_NAME)))
            memory = (PBased) e.nextElement();
        assertEquals("CMS", memory.getProperty(HistoryConfiguration.HISTORY_COLLECTION_LOCATION));
        assertEquals(Integer.valueOf(5), memory.getProperty(HistoryConfiguration.HISTORY_COLLECTION_INTERVAL));
    }

    /** Presses OK: the logon runs on its own thread. */
    private static void submit(final LogonDialog logon) throws Exception {
        // invokeAndWait returns once editOK has run; the logon it starts finishes later, so
        // callers poll for its result.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                logon.editOK(null);
            }
        });
    }


    /** @return the first component of a type under a container, other than one to skip */
    private static java.awt.Component find(Container root, Class type, java.awt.Component skip) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            java.awt.Component c = root.getComponent(i);
            // A match equal to skip is not returned, but its children are still searched.
            java.awt.Component found = type.isInstance(c) && c != skip ? c
                : c instanceof Container ? find((Container) c, type, skip) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
