package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Handler of the history configuration panel (KFWhc001), the content of
 * {@link HistoryConfigurationDialog}. The status tab lists every attribute group (table) that
 * can collect history, with its product, status, location and intervals. On the configuration
 * tab the user picks a product and some of its tables, sets where the data is collected and how
 * often it is collected and sent to the warehouse, and configures, starts, stops or unconfigures
 * the collection. Each of these is a HISTORY request (operation 1) whose key is the
 * HistoryConfiguration code of the action and whose constraints name the monitoring server
 * (-16804), the product (-16805), the tables (-16803, an Array of table names), and for a
 * configuration the location (-16809) and the intervals in minutes (-16810, -16811; 0 is off).
 * The table list is then read again.
 * <p>
 * The pool holds the lists that HistoryConfiguration read: "CMS_ComboBox" and
 * "Product_ComboBox" (String arrays) and "Tables_Table" (a Sequence of table settings keyed
 * by the HistoryConfiguration codes).
 */
public class HistoryConfigurationPanelHandler extends CPanelBaseHandler
    implements ActionListener, ListSelectionListener
{
    static Unit unit = null;

    /** Collection intervals offered, in minutes. */
    private static final Integer[] INTERVALS = { 1, 5, 15, 30, 60 };

    /** Warehouse intervals offered, in minutes; 0 is off. */
    private static final Integer[] WH_INTERVALS = { 0, 60, 1440 };

    /**
     * Creates the handler; the panel builder calls it.
     */
    public HistoryConfigurationPanelHandler()
    {
    }

    /**
     * Looks the components up and fills the fixed choices.
     */
    public void afterPanelBuilt()
    {
        super.afterPanelBuilt();
        CPanel cPanel = tPanel();
        tabs = (JTabbedPane) cPanel.getComponent("HC_TABS");
        tabs.setTitleAt(1, bundle.getString("KFWhc001.CONFIG"));
        statusTable = (JTable) cPanel.getComponent("HC_STATUS_TABLE");
        cmsCombo = (JComboBox) cPanel.getComponent("HC_CMS");
        productCombo = (JComboBox) cPanel.getComponent("HC_PRODUCT");
        tableList = (JList) cPanel.getComponent("HC_TABLES");
        locationCombo = (JComboBox) cPanel.getComponent("HC_LOCATION");
        intervalCombo = (JComboBox) cPanel.getComponent("HC_INTERVAL");
        whIntervalCombo = (JComboBox) cPanel.getComponent("HC_WH_INTERVAL");
        configureButton = (JButton) cPanel.getComponent("HC_CONFIGURE");
        startButton = (JButton) cPanel.getComponent("HC_START");
        stopButton = (JButton) cPanel.getComponent("HC_STOP");
        unconfigureButton = (JButton) cPanel.getComponent("HC_UNCONFIGURE");
        refreshButton = (JButton) cPanel.getComponent("HC_REFRESH");

        statusModel = new DefaultTableModel(new Object[] { bundle.getString("KFWhc001.PRODUCT"),
                bundle.getString("KFWhc001.TABLE"), bundle.getString("KFWhc001.STATE"),
                bundle.getString("KFWhc001.LOCATION"), bundle.getString("KFWhc001.INTERVAL"),
                bundle.getString("KFWhc001.WH_INTERVAL") }, 0) {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        statusTable.setModel(statusModel);
        tableModel = new DefaultListModel();
        tableList.setModel(tableModel);

        locationCombo.addItem(HistoryConfiguration.HISTORY_LOC_IRA);
        locationCombo.addItem(HistoryConfiguration.HISTORY_LOC_CMS);
        for (int i = 0; i < INTERVALS.length; i++)
        {
            intervalCombo.addItem(INTERVALS[i]);
        }
        for (int i = 0; i < WH_INTERVALS.length; i++)
        {
            whIntervalCombo.addItem(WH_INTERVALS[i]);
        }

        productCombo.addActionListener(this);
        tableList.addListSelectionListener(this);
        configureButton.addActionListener(this);
        startButton.addActionListener(this);
        stopButton.addActionListener(this);
        unconfigureButton.addActionListener(this);
        refreshButton.addActionListener(this);
    }

    /**
     * Takes the pool and shows its lists.
     */
    public void setData(Object data)
    {
        super.setData(data);
        pool = (PBasedPanelDataPool) data;
        String[] cms = (String[]) pool.getInitialValue("CMS_ComboBox");
        String[] products = (String[]) pool.getInitialValue("Product_ComboBox");
        for (int i = 0; cms != null && i < cms.length; i++)
        {
            cmsCombo.addItem(cms[i]);
        }
        for (int i = 0; products != null && i < products.length; i++)
        {
            productCombo.addItem(products[i]);
        }
        showTables((Sequence) pool.getInitialValue("Tables_Table"));
    }

    /**
     * Sets the dialog that shows the panel; messages go to its status line.
     */
    public void setDialog(HistoryConfigurationDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * @return true when the status tab is shown
     */
    public boolean statusTabSelected()
    {
        return tabs.getSelectedIndex() == 0;
    }

    /**
     * @return true when the configuration tab is shown
     */
    public boolean configTabSelected()
    {
        return tabs.getSelectedIndex() == 1;
    }

    /** Shows the tables' settings on the status tab and the product's tables on the other. */
    private void showTables(Sequence newTables)
    {
        tables = newTables;
        statusModel.setRowCount(0);
        for (Enumeration e = tables == null ? new Array().elements() : tables.elements(); e.hasMoreElements(); )
        {
            PBased table = (PBased) e.nextElement();
            statusModel.addRow(new Object[] { table.getProperty(HistoryConfiguration.HISTORY_PRODUCT_NAME),
                    displayName(table), table.getProperty(HistoryConfiguration.HISTORY_PRODUCT_STATUS),
                    table.getProperty(HistoryConfiguration.HISTORY_COLLECTION_LOCATION),
                    table.getProperty(HistoryConfiguration.HISTORY_COLLECTION_INTERVAL),
                    table.getProperty(HistoryConfiguration.HISTORY_WH_INTERVAL) });
        }
        showProductTables();
    }

    private static Object displayName(PBased table)
    {
        Object name = table.getProperty(HistoryConfiguration.HISTORY_OBJECT_DISPLAY_NAME);
        return name != null ? name : table.getProperty(HistoryConfiguration.HISTORY_TABLE_NAME);
    }

    /** Lists the tables of the selected product. */
    private void showProductTables()
    {
        tableModel.clear();
        Object product = productCombo.getSelectedItem();
        for (Enumeration e = tables == null ? new Array().elements() : tables.elements(); e.hasMoreElements(); )
        {
            PBased table = (PBased) e.nextElement();
            if (product != null && product.equals(table.getProperty(HistoryConfiguration.HISTORY_PRODUCT_NAME)))
            {
                tableModel.addElement(new TableItem(table));
            }
        }
    }

    /**
     * Shows the settings of the first selected table.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        TableItem item = (TableItem) tableList.getSelectedValue();
        if (item != null)
        {
            select(locationCombo, item.table.getProperty(HistoryConfiguration.HISTORY_COLLECTION_LOCATION));
            select(intervalCombo, item.table.getProperty(HistoryConfiguration.HISTORY_COLLECTION_INTERVAL));
            select(whIntervalCombo, item.table.getProperty(HistoryConfiguration.HISTORY_WH_INTERVAL));
        }
    }

    private static void select(JComboBox combo, Object value)
    {
        if (value != null)
        {
            combo.setSelectedItem(value);
        }
    }

    /**
     * Runs the action of the button pressed, or lists the tables of the product chosen.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == productCombo)
        {
            showProductTables();
            return;
        }
        String action = null;
        if (source == configureButton)
        {
            action = HistoryConfiguration.HISTORY_PRODUCT_CONFIGURATION;
        }
        else if (source == startButton)
        {
            action = HistoryConfiguration.HISTORY_START_COLLECTION;
        }
        else if (source == stopButton)
        {
            action = HistoryConfiguration.HISTORY_STOP_COLLECTION;
        }
        else if (source == unconfigureButton)
        {
            action = HistoryConfiguration.HISTORY_PRODUCT_UNCONFIGURATION;
        }
        try
        {
            if (action != null)
            {
                Object[] selected = tableList.getSelectedValues();
                if (selected.length == 0)
                {
                    status(bundle.getString("KFWhc001.NO_TABLE"));
                    return;
                }
                request(action, selected);
            }
            PBased result = HistoryConfiguration.makeRequest(HistoryConfiguration.HISTORY, 0,
                    HistoryConfiguration.HISTORY_INIT_CLIENT, null);
            showTables((Sequence) result.getProperty(HistoryConfiguration.HISTORY_TABLE_LIST));
            status(bundle.getString("KFWhc001.DONE"));
        }
        catch (Exception ex)
        {
            status(bundle.getString("KFWhc001.FAILED", ex.getMessage()));
        }
    }

    /** Sends the action for the selected tables. */
    private void request(String action, Object[] selected) throws Exception
    {
        Array names = new Array();
        for (int i = 0; i < selected.length; i++)
        {
            names.add(((TableItem) selected[i]).table.getProperty(HistoryConfiguration.HISTORY_TABLE_NAME));
        }
        PropertySet input = new PropertySet();
        input.putProperty(HistoryConfiguration.HISTORY_CMS_NAME, cmsCombo.getSelectedItem());
        input.putProperty(HistoryConfiguration.HISTORY_PRODUCT_NAME, productCombo.getSelectedItem());
        input.putProperty(HistoryConfiguration.HISTORY_TABLE_LIST, names);
        if (action.equals(HistoryConfiguration.HISTORY_PRODUCT_CONFIGURATION))
        {
            input.putProperty(HistoryConfiguration.HISTORY_COLLECTION_LOCATION, locationCombo.getSelectedItem());
            input.putProperty(HistoryConfiguration.HISTORY_COLLECTION_INTERVAL, intervalCombo.getSelectedItem());
            input.putProperty(HistoryConfiguration.HISTORY_WH_INTERVAL, whIntervalCombo.getSelectedItem());
        }
        HistoryConfiguration.makeRequest(HistoryConfiguration.HISTORY, 1, action, input);
    }

    private void status(String message)
    {
        if (dialog != null)
        {
            dialog.setStatus(message);
        }
    }

    /**
     * Stops listening and drops the references.
     */
    public void cleanup()
    {
        if (productCombo != null)
        {
            productCombo.removeActionListener(this);
            tableList.removeListSelectionListener(this);
            configureButton.removeActionListener(this);
            startButton.removeActionListener(this);
            stopButton.removeActionListener(this);
            unconfigureButton.removeActionListener(this);
            refreshButton.removeActionListener(this);
        }
        productCombo = null;
        tables = null;
        pool = null;
        dialog = null;
        super.cleanup();
    }

    /** A table in the list, shown by its display name. */
    private static class TableItem
    {
        final PBased table;

        TableItem(PBased table)
        {
            this.table = table;
        }

        public String toString()
        {
            return String.valueOf(displayName(table));
        }
    }

    private static final Bundle bundle = KfwBundle.getBundle();

    private HistoryConfigurationDialog dialog;
    private PBasedPanelDataPool pool;
    private Sequence tables;
    private JTabbedPane tabs;
    private JTable statusTable;
    private DefaultTableModel statusModel;
    private JComboBox cmsCombo;
    private JComboBox productCombo;
    private JList tableList;
    private DefaultListModel tableModel;
    private JComboBox locationCombo;
    private JComboBox intervalCombo;
    private JComboBox whIntervalCombo;
    private JButton configureButton;
    private JButton startButton;
    private JButton stopButton;
    private JButton unconfigureButton;
    private JButton refreshButton;
}
