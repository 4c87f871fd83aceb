package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/**
 * Configuring history collection: the dialog lists the tables that collect history; the user
 * picks a product's table, sets a collection interval and configures it, then stops the
 * collection; the status tab shows each change as the server stand-in reports it.
 */
public class HistoryConfigurationPanelHandlerTest {

    private PBasedPanelDataPool pool;

    @Before
    public void connect() throws Exception {
        CreateUserDialogTest.logOn("SYSADMIN", "sysadmin");
        // the pool as HistoryConfiguration.initAppletWorkplace fills it
        pool = new PBasedPanelDataPool();
        PBased init = HistoryConfiguration.makeRequest(HistoryConfiguration.HISTORY, 0,
                HistoryConfiguration.HISTORY_INIT_CLIENT, null);
        HistoryConfiguration.addCMSListToPool(init, pool);
        HistoryConfiguration.addProductListToPool(init, pool);
        HistoryConfiguration.addTableListToPool(init, pool);
    }

    /** @return the status tab's value of a column for a table shown by its display name */
    private static Object status(JTable table, String name, int column) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (name.equals(table.getValueAt(r, 1))) {
                return table.getValueAt(r, column);
            }
        }
        return null;
    }

    @Test
    public void configureThenStopCollection() {
        HistoryConfigurationDialog dialog = new HistoryConfigurationDialog(null, null, null, pool);
        Container window = (Container) dialog.getComponent();
        JTable status = (JTable) CreateUserDialogTest.named(window, "HC_STATUS_TABLE");
        assertEquals("Collecting", status(status, "Processors", 2));

        ((JComboBox) CreateUserDialogTest.named(window, "HC_PRODUCT")).setSelectedItem("Windows agent");
        JList tables = (JList) CreateUserDialogTest.named(window, "HC_TABLES");
        assertTrue("the product's tables are offered", tables.getModel().getSize() > 0);
        tables.setSelectedIndex(0);
        ((JComboBox) CreateUserDialogTest.named(window, "HC_INTERVAL")).setSelectedItem(Integer.valueOf(5));
        ((JButton) CreateUserDialogTest.named(window, "HC_CONFIGURE")).doClick();
        assertEquals(Integer.valueOf(5), status(status, "Processors", 4));

        tables.setSelectedIndex(0);
        ((JButton) CreateUserDialogTest.named(window, "HC_STOP")).doClick();
        assertTrue(!"Collecting".equals(status(status, "Processors", 2)));
        dialog.end();
    }
}
