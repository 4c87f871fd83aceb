package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.UserManager;
import candle.fw.pres.MenuBarAdapterTest;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * A user's permission changed in the user administration dialog reaches the server stand-in:
 * the operator is granted history configuration. Selecting another user then loads that user's
 * allowed applications without taking the operator's. Modify User on a row's menu renames its user,
 * Remove User deletes it.
 */
public class UserAdministrationDialogTest {

    private UserAdministrationDialog dialog;

    @Test(timeout = 60000)
    public void grantsAPermissionToTheSelectedUser() throws Exception {
        ManagedSystemListDialogTest.logOn();
        assertFalse(UserManager.getUser("OPERATOR", true).isPermitted("KFW/HISTORY/*/CONFIGURE"));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog = UserAdministrationDialog.make(null);
                dialog.run();
            }
        });
        final JTable users = (JTable) waitFor(JTable.class, 3);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("OPERATOR", users.getValueAt(0, 0).toString());
                users.setRowSelectionInterval(0, 0);
            }
        });
        final JTree authorities = (JTree) waitFor(JTree.class, 8);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("History", ((PBased) authorities.getPathForRow(3).getLastPathComponent()).getProperty("-1022"));
                authorities.setSelectionRow(3);
                JCheckBox configure = (JCheckBox) ManagedSystemListDialogTest.find(
                    (Container) dialog.getComponent(), JCheckBox.class);
                assertFalse(configure.isSelected());
                configure.doClick();
                dialog.editApply(null);
            }
        });
        assertTrue(UserManager.getUser("OPERATOR", true).isPermitted("KFW/HISTORY/*/CONFIGURE"));

        // the next user selected shows its own applications, and is not changed by the last one's
        SwingUtilities.invokeAndWait(() -> users.setRowSelectionInterval(1, 1));
        while (!"SYSADMIN".equals(dialog.selectedUser.getUserId()))
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("################################00000000000", dialog.selectedUser.getAllowedApplications());
            assertFalse(dialog.selectedUser.isDirty());
        });
    }

    @Test(timeout = 60000)
    public void modifyUserOfARowsMenuRenamesTheUser() throws Exception {
        final JTable users = chooseOnTheFirstRowsMenu("Modify User");
        final Container window = CreateSitDialogTest.window("Modify User");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) CreateUserDialogTest.named(window, "MODIFY_USER_NAME")).setText("Night operator");
            CreateSitDialogTest.button(window, "OK").doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("Night operator", users.getValueAt(0, 1));
            dialog.editApply(null);
        });
        assertEquals("Night operator", UserManager.getUser("OPERATOR", true).getName());
    }

    @Test(timeout = 60000)
    public void removeUserOfARowsMenuDeletesTheUserOnTheServer() throws Exception {
        final JTable users = chooseOnTheFirstRowsMenu("Remove User");
        // the confirmation, answered Yes
        final Container confirm = CreateSitDialogTest.window("Remove the selected users?");
        SwingUtilities.invokeAndWait(() -> CreateSitDialogTest.button(confirm, "Yes").doClick());
        MenuBarAdapterTest.waitFor(() -> UserManager.getUser("OPERATOR", true) == null ? Boolean.TRUE : null);
        SwingUtilities.invokeAndWait(() -> assertEquals("SYSADMIN", users.getValueAt(0, 0).toString()));
    }

    /**
     * Logs on, opens the dialog and chooses an item of the menu of the first row (the operator's:
     * a right click loads that user, then shows the row's menu); returns the table of users.
     */
    private JTable chooseOnTheFirstRowsMenu(String item) throws Exception {
        ManagedSystemListDialogTest.logOn();
        SwingUtilities.invokeLater(() -> {
            dialog = UserAdministrationDialog.make(null);
            dialog.run();
        });
        final JTable users = (JTable) waitFor(JTable.class, 3);
        SwingUtilities.invokeAndWait(() -> users.dispatchEvent(new MouseEvent(users, MouseEvent.MOUSE_CLICKED,
            0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
        final JMenuItem chosen = (JMenuItem) MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.menuItem(item));
        SwingUtilities.invokeLater(() -> chosen.doClick());
        return users;
    }

    /** Waits until the dialog shows a table or tree with at least a number of rows. */
    private Object waitFor(final Class type, final int rows) throws Exception {
        final Object[] found = new Object[1];
        while (found[0] == null) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Object c = dialog == null ? null
                        : ManagedSystemListDialogTest.find((Container) dialog.getComponent(), type);
                    int count = c instanceof JTable ? ((JTable) c).getRowCount()
                        : c instanceof JTree ? ((JTree) c).getRowCount() : 0;
                    found[0] = count >= rows ? c : null;
                }
            });
        }
        return found[0];
    }
}
