package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;

import java.awt.Container;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * Editing a take-action command: the user picks an existing command, changes its command line
 * and presses OK; the change reaches the command table of the server stand-in.
 */
public class EditActionDialogTest {

    @Before
    public void connect() throws Exception {
        CreateUserDialogTest.logOn("SYSADMIN", "sysadmin");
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

    @Test
    public void okSavesTheChangedCommand() throws Exception {
        EditActionDialog dialog = new EditActionDialog(null, "Edit Action", new Hashtable());
        JDialog select = showing("Select Action");
        assertNotNull("the commands are offered", select);
        final JList list = (JList) first(select.getContentPane(), JList.class, null);
        final JButton ok = (JButton) first(select.getContentPane(), JButton.class,
                                           UIManager.getString("OptionPane.okButtonText"));
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedIndex(1);
            ok.doClick();
        });
        Container window = (Container) dialog.getComponent();
        JTextComponent name = (JTextComponent) CreateUserDialogTest.named(window, "nameField");
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("List_Processes", name.getText());
        ((JTextComponent) CreateUserDialogTest.named(window, "actionField")).setText("tasklist /v");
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
        assertEquals("tasklist /v", saved);
    }
}
