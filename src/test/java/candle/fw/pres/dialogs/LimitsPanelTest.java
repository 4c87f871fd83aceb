/*
 * Two tests each open the winhost1 table view and its properties dialog, then go to the Row Limits
 * page. The first turns the limit on with 2, applies with OK, and waits until the shown table
 * drops from 3 rows to 2. The second types a digit into a full seven-digit count and expects the
 * text unchanged.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.KeyedTableAdapter;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The row-limit page of a table's properties: the first two rows set there are, once applied,
 * the rows that the table shows.
 */
public class LimitsPanelTest {

    @Test(timeout = 60000)
    public void theFirstTwoRowsSetOnTheRowLimitPageAreTheRowsTheTableShows() throws Exception {
        final KeyedTableAdapter table = (KeyedTableAdapter) WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class);
        final JTable shown = table.getTableComponent();
        // Waiting for the full 3 rows first shows that the later drop to 2 comes from the limit.
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return shown.getRowCount() == 3 ? Boolean.TRUE : null;
            }
        });
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(table);
        // All Swing steps, through OK, run as one task on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTabbedPane pages = (JTabbedPane) ManagedSystemListDialogTest.find((Container) dialog.getComponent(), JTabbedPane.class);
                pages.setSelectedIndex(pages.indexOfTab("Row Limits"));
                // The page is taken by its tab title, and its first text field is used as the row
                // count.
                Container limits = (Container) pages.getSelectedComponent();
                ((JCheckBox) CreateUserDialogTest.named(limits, "LimitsPanel.activateCB")).doClick();
                ((JTextField) ManagedSystemListDialogTest.find(limits, JTextField.class)).setText("2");
                dialog.editOK(null);
            }
        });
        // the rows and the columns are read together on the event thread, which builds them
        MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.call(
            () -> shown.getRowCount() == 2 && shown.getColumnCount() > 1 ? Boolean.TRUE : null));
        // Column 1 of rows 0 and 1, joined by one space, read on the event thread.
        assertEquals("_Total 0", CreateSitDialogTest.call(() -> shown.getValueAt(0, 1) + " " + shown.getValueAt(1, 1)));
    }

    @Test(timeout = 60000)
    public void aDigitTypedIntoAFullRowCountLeavesTheCountAsItWas() throws Exception {
        // The second test opens its own view and dialog rather than using the first test's.
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(
            WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class));
        // a digit already in the field is typed once the field holds seven digits
        Object text = CreateSitDialogTest.call(new Callable() {
            public Object call() {
                JTabbedPane pages = (JTabbedPane) ManagedSystemListDialogTest.find((Container) dialog.getComponent(), JTabbedPane.class);
                pages.setSelectedIndex(pages.indexOfTab("Row Limits"));
                JTextField rows = (JTextField) ManagedSystemListDialogTest.find((Container) pages.getSelectedComponent(), JTextField.class);
                rows.setText("1234567");
                // Java requires VK_UNDEFINED as the key code of a KEY_TYPED event; the typed
                // character is carried separately.
                KeyEvent typed = new KeyEvent(rows, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '5');
                KeyListener[] listeners = rows.getKeyListeners();
                // The field's listeners are called directly, so its text can change only through
                // what a listener itself does.
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].keyTyped(typed);
                // Cancel closes the dialog without applying; the field's text is read afterwards.
                dialog.editCancel(null);
                return rows.getText();
            }
        });
        assertEquals("1234567", text);
    }
}
