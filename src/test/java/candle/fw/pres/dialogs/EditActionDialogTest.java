package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.MenuBarAdapterTest;

import java.awt.Container;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing a take-action command from the client's start: the user picks an existing command,
 * changes its command line (and its type) and presses OK; the change reaches the command table
 * of the server stand-in, prefixed by the type the dialog shows.
 */
public class EditActionDialogTest {

    @BeforeClass
    public static void connect() throws Exception {
        MenuBarAdapterTest.start();
    }

    /** Waits for a showing dialog of the given title. */
    private static JDialog showing(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Returns the first component of a type under a container whose text, if given, matches. */
    private static Object first(Container container, Class type, String text) {
        for (java.awt.Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
                return c;
            }
            Object found = c instanceof Container ? first((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Saves List_Processes with the command and the type chosen (null: the type is left as the
     * dialog shows it) and returns the command stored on the server.
     */
    private static String save(String command, final String type) throws Exception {
        EditActionDialog dialog = new EditActionDialog(null, "Edit Action", new Hashtable());
        JDialog select = showing("Select Action");
        assertNotNull("the commands are offered", select);
        final JList list = (JList) first(select.getContentPane(), JList.class, null);
        final JButton ok = (JButton) first(select.getContentPane(), JButton.class,
                                           UIManager.getString("OptionPane.okButtonText"));
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().equals("List_Processes")) {
                    list.setSelectedIndex(i);
                }
            }
            ok.doClick();
        });
        Container window = (Container) dialog.getComponent();
        JTextComponent name = (JTextComponent) CreateUserDialogTest.named(window, "nameField");
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("List_Processes", name.getText());
        assertEquals("Edit Action", ((JDialog) window).getTitle());
        final JComboBox types = (JComboBox) CreateUserDialogTest.named(window, "typeComboBox");
        if (type != null) {
            SwingUtilities.invokeAndWait(() -> types.setSelectedItem(type));
        }
        ((JTextComponent) CreateUserDialogTest.named(window, "actionField")).setText(command);
        dialog.editOK(null);

        PBasedRequest request = RequestFactory.makeRequest("COMMAND", 0, "COMMAND", EditActionDialog.CCT);
        request.execute();
        PBasedTable table = (PBasedTable) request.getResult();
        int name_ = -1;
        int cmd = -1;
        for (int c = 0; c < table.getColumnCount(); c++) {
            String id = String.valueOf(((candle.fw.model.PBased) table.getColumn(c)).getProperty("-1020"));
            name_ = id.endsWith("NAME") ? c : name_;
            cmd = id.endsWith("CMD") ? c : cmd;
        }
        String saved = null;
        for (int r = 0; r < table.getRowCount(); r++) {
            if ("List_Processes".equals(table.getCell(r, name_))) {
                saved = (String) table.getCell(r, cmd);
            }
        }
        return saved;
    }

    @Test
    public void okSavesTheChangedCommandWithTheTypeShown() throws Exception {
        // a command without a type prefix shows the default type and keeps no prefix
        assertEquals("tasklist /v", save("tasklist /v", null));
        // a chosen type puts its prefix in front of the command
        assertEquals("LX:ps -ef", save("ps -ef", "Linux_OS"));
    }

    @Test(timeout = 60000)
    public void cancelInTheActionPromptClosesTheDialog() throws Exception {
        final EditActionDialog dialog = new EditActionDialog(null, "Edit Action", new Hashtable());
        SwingUtilities.invokeLater(() -> dialog.renderComponent());
        JDialog select = showing("Select Action");
        final JDialog window = showing("Edit Action");
        final JButton cancel = (JButton) first(select.getContentPane(), JButton.class,
                                               UIManager.getString("OptionPane.cancelButtonText"));
        SwingUtilities.invokeAndWait(() -> cancel.doClick());
        MenuBarAdapterTest.waitFor(() -> window.isShowing() ? null : "");
    }
}
