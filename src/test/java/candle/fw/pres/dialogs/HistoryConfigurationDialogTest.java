package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Dialog;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

/**
 * History collection from the portal client's Edit menu: the dialog gets the products and tables
 * that the server reports, as the history configuration program gives it.
 */
public class HistoryConfigurationDialogTest {

    @Test(timeout = 60000)
    public void theEditMenuOpensTheDialogWithTheServersTables() throws Exception {
        WorkspaceFrame frame = MenuBarAdapterTest.start();
        Dialog dialog = MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "History Collection Configuration"));
        assertEquals("History Collection Configuration", dialog.getTitle());
        JTable status = (JTable) CreateUserDialogTest.named(dialog, "HC_STATUS_TABLE");
        assertEquals(3, status.getRowCount());
        assertEquals("Processors", status.getValueAt(0, 1));
        assertEquals(2, ((JComboBox) CreateUserDialogTest.named(dialog, "HC_PRODUCT")).getItemCount());
        MenuBarAdapterTest.close(dialog);
    }
}
