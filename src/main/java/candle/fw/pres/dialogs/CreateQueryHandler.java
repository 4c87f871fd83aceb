/*
 * Drives the query-creation panel. After the panel is built it looks up its components by name,
 * fills the category combo from the AGENT nodes of the tree returned by
 * QuerySelectionDialog.getTreeModel, and fills a read-only data source table from a REPORT
 * request. While filling the combo it records each category name's -1020 value in the static map
 * temp, and getData stores the selected table row's id and name in the static parms.
 * CreateQueryDialog reads both through the static methods lookUpAffinity and
 * getSelectedDataSource, so they are shared by all instances and hold whatever the latest build or
 * getData left. Selecting a table row drives the SQL check box, and cleanup removes the listeners
 * and clears every field, the static ones included.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class CreateQueryHandler extends CPanelBaseHandler implements KfwIds {
    private static Unit unit = null;

    /* Fields that can receive the initial focus, see setFocus */
    public static final int QUERYNAME_FIELD = 0;
    /**
     * Values accepted by setFocus; any other value leaves focus where it is.
     */
    public static final int QUERYDESCRIPTION_FIELD = 1;

    /**
     * Set from tPanel() in afterPanelBuilt; cleanup calls its cleanup and then clears it.
     */
    private CPanel cPanel = null;

    private Bundle bundle;

    // Font for the tables
    private Font tableFont;

    private JPanel rootPanel;

    private PBasedPanelDataPool thePool;
    /**
     * Static so CreateQueryDialog can read the selection without a handler reference. It is
     * replaced on each getData and cleared by cleanup.
     */
    private static PropertySet parms = null;
    /**
     * Maps each category name added to the combo to the -1020 property of its tree node. It is
     * rebuilt on each afterPanelBuilt and read by lookUpAffinity.
     */
    private static PBasedModel temp = null;

    // handle to the panel's components
    private JLabel nameLabel = null;
    private JLabel descriptionLabel = null;
    private JTextField nameField = null;
    private JTextField descriptionField = null;
    private JComboBox categoryChooser = null;
    private JButton newCategoryButton = null;
    private JScrollPane scroller = null;
    private JTable dataSourcesTable = null;
    private JCheckBox sqlCheckBox = null;

    private ItemListener categoryListener = null;
    private ActionListener categoryButtonListener = null;
    private ItemListener sqlBoxListener = null;

    /**
     * The table font takes its family from bundle key font0001 and is plain, 12 point. It is used
     * for the cells, the header and each header label.
     */
    public CreateQueryHandler() {
        bundle = KfwBundle.getBundle();
        tableFont = new Font(bundle.getString("font0001"), Font.PLAIN, 12);
    }

    public void beforePanelBuilt(CPanelDialog dlg) {
        super.beforePanelBuilt(dlg);
    }

    public void afterPanelBuilt() {

        PBasedRequest req = null;
        super.afterPanelBuilt();
        cPanel = tPanel();

        // get the handles to the panel's components
        rootPanel = (JPanel) cPanel.getComponent("Root");
        nameLabel = (JLabel) cPanel.getComponent("Name_Label");
        descriptionLabel = (JLabel) cPanel.getComponent("Description_Label");
        nameField = (JTextField) cPanel.getComponent("Name_Field");
        descriptionField = (JTextField) cPanel.getComponent("Description_Field");
        descriptionField.setAutoscrolls(true);
        categoryChooser = (JComboBox) cPanel.getComponent("Category_Chooser");
        newCategoryButton = (JButton) cPanel.getComponent("New_Category_Button");
        scroller = (JScrollPane) cPanel.getComponent("Scroller");
        dataSourcesTable = (JTable) cPanel.getComponent("Data_Sources_Table");
        sqlCheckBox = (JCheckBox) cPanel.getComponent("SQL_Check_Box");

        // For the Category Chooser Combo Box,
        categoryListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                String name = (String) categoryChooser.getSelectedItem();

            }
        };

        // Here we are going to populate the combobox with data retrieved from the tree
        PBasedTree treeModel = QuerySelectionDialog.getTreeModel();
        // A new map on every build, so entries from an earlier build are dropped.
        temp = new PBasedModel();

        if (treeModel != null) {
            Enumeration enumTree = treeModel.elements();
            PBased curModel;
            if (enumTree != null) {
                while (enumTree.hasMoreElements()) {
                    curModel = (PBased) enumTree.nextElement();
                    String type = (String) curModel.getProperty("-1021");
                    // Only AGENT nodes become categories. For example, a node with -1021 "AGENT",
                    // -1022 "Linux" and -1020 "L1" adds "Linux" to the combo and maps Linux to L1;
                    // other node types are skipped.
                    if ((type != null) && (type.equals("AGENT"))) {
                        categoryChooser.addItem((String) curModel.getProperty("-1022"));
                        temp.putProperty((String) curModel.getProperty("-1022"), (String) curModel.getProperty("-1020"));
                    }

                }
            }
        }

        categoryChooser.setMaximumRowCount(3); // set the max # of rows to be shown in the combo box
        categoryChooser.addItemListener(categoryListener); // listen for category selection changes

        categoryButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newCategoryName();
            }
        };

        newCategoryButton.addActionListener(categoryButtonListener); // listen for the new category button
        // new categories cannot be created from this dialog
        newCategoryButton.setEnabled(false);

        // Three columns. addRow below fills them from -2507, -1022 and -1023 in that order, and
        // getData reads column 0 as the id and column 1 as the name.
        String[] columnNames = { bundle.getString("KFWf002"), bundle.getString("KFWf003"), ResString.getString("DESCRIPTION") };

        dataSourcesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        dataSourcesTable.setRowSelectionAllowed(true);

        // CustomTableModel makes every cell read-only; the model is cast back to DefaultTableModel
        // just below so rows can be added.
        dataSourcesTable.setModel(new CustomTableModel(this, columnNames, 0));
        dataSourcesTable.setFont(tableFont);

        JTableHeader header = dataSourcesTable.getTableHeader();
        header.setFont(tableFont);
        header.setReorderingAllowed(false);
        DefaultTableModel model = (DefaultTableModel) dataSourcesTable.getModel();
        // One array is reused for every row; DefaultTableModel.addRow(Object[]) copies the values
        // into a new row vector, so overwriting the array does not change rows already added.
        Object[] rowData = new Object[3];

        // getDataSources runs the request synchronously and throws FailedOperationException on any
        // failure, which stops the rest of this setup.
        Sequence data = getDataSources(rootPanel);
        if (data != null) {
            // process the data;
            Enumeration en = data.elements();
            if (en != null) {
                PBased inf;
                while (en.hasMoreElements()) {
                    inf = (PBased) en.nextElement();
                    rowData[0] = (String) inf.getProperty("-2507");
                    rowData[1] = (String) inf.getProperty("-1022");
                    rowData[2] = (String) inf.getProperty("-1023");
                    model.addRow(rowData);
                }
            }

            TableColumnModel columnModel = dataSourcesTable.getColumnModel();
            HeaderRenderer headerRenderer = new HeaderRenderer();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
            }

            /* Make a default selection */
            dataSourcesTable.getSelectionModel().setSelectionInterval(0, 0);
            dataSourcesTable.setModel(model);

            // add the model to a listener to know when the highlighted row gets changed
            dataSourcesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent evt) {
                    // Column 0 of the selected row decides the SQL check box. Unless it equals the
                    // KFWhc010 string, the box is forced on and locked; when it matches, the box
                    // is cleared and left editable.
                    String selectedAgent = (String) dataSourcesTable.getModel().getValueAt(dataSourcesTable.getSelectedRow(), 0);
                    String sqlList = bundle.getString("KFWhc010");

                    if (selectedAgent == null || !selectedAgent.equals(sqlList)) {
                        sqlCheckBox.setSelected(true); // this is now already checked, and can't be changed
                        sqlCheckBox.setEnabled(false);
                    } else {
                        sqlCheckBox.setSelected(false);
                        sqlCheckBox.setEnabled(true);
                    }
                }
            });
        }

        sqlBoxListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
            }
        };
        sqlCheckBox.addItemListener(sqlBoxListener);

        cPanel.invalidate();
        cPanel.validate();
        cPanel.repaint();
    }

    // Returns the list of available data sources
    static Sequence getDataSources(Component panel) {
        PBasedRequest req = null;
        Object thing = null;

        try {
            // Shows a busy indicator on the panel while the request runs and returns its result
            // cast to Sequence. Any exception, a failed cast included, becomes
            // FailedOperationException, and the finally block clears the busy state on both paths.
            req = RequestFactory.makeRequest("REPORT", 0, "-2504", "");
            UIFeedbackMgr.setBackgroundBusy(panel, true, true, true);
            req.execute();
            thing = req.getResult();
            return (Sequence) thing;
        } catch (Exception e2) {
            throw new FailedOperationException();
        } finally {
            UIFeedbackMgr.setBackgroundBusy(panel, false, true, false);
        }

    }

    /**
     * Table model whose cells are never editable from the table.
     */
    private static class CustomTableModel extends DefaultTableModel {
        private final CreateQueryHandler owner;

        public CustomTableModel(CreateQueryHandler owner, String[] columnNames, int numRows) {
            super(columnNames, numRows);
            this.owner = owner;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    /**
     * The input dialog returns null on cancel, and both null and an empty entry are ignored.
     * Otherwise the name is added and selected, but it gets no entry in temp, so lookUpAffinity
     * returns null for it and CreateQueryDialog stores the name itself.
     */
    public void newCategoryName() {
        PBasedRequest req = null;
        String nameInput;
        nameInput = JOptionPane.showInputDialog(null, bundle.getString("KFWf003"), bundle.getString("KFWc0096"), JOptionPane.QUESTION_MESSAGE);

        if (nameInput != null && !nameInput.equals("")) {
            categoryChooser.addItem(nameInput);
            // Assuming was sucessful, then user would want to select this new category
            categoryChooser.setSelectedItem(nameInput);
        }
    }

    /**
     * Only a PBasedPanelDataPool is accepted; any other object is ignored and not passed to the
     * superclass.
     */
    public void setData(Object data) {
        PBasedRequest req = null;

        if (data instanceof PBasedPanelDataPool) {
            thePool = (PBasedPanelDataPool) data;
            super.setData(data);
        }
    }

    /**
     * parms is replaced with an empty set before anything else, so with no valid row the shared
     * selection is empty rather than left from an earlier call.
     */
    public void getData() {
        PBasedRequest req = null;

        super.getData();
        parms = new PropertySet();
        int selectedRow = dataSourcesTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so only rows 0 to rowCount-1 pass.
        if (selectedRow < 0 || selectedRow >= dataSourcesTable.getModel().getRowCount()) {
            return;
        }
        String selectedRowAgentID = (String) dataSourcesTable.getModel().getValueAt(selectedRow, 0);
        String selectedAgentName = (String) dataSourcesTable.getModel().getValueAt(selectedRow, 1);

        // Both id and name must be non-null, or parms stays empty.
        if ((selectedRowAgentID != null) && (selectedAgentName != null)) {
            parms.putProperty("-2507", selectedRowAgentID);
            parms.putProperty("-1022", selectedAgentName);
        }
    }

    /**
     * Returns what the latest getData on any instance stored; null before the first getData and
     * after cleanup.
     */
    public static PropertySet getSelectedDataSource() {
        return parms;
    }

    /**
     * Looks a category name up in the map built by afterPanelBuilt; a name with no entry gives
     * null.
     */
    public static String lookUpAffinity(String affinityName) {
        PBasedRequest req = null;

        String result = (String) temp.getProperty(affinityName);
        return result;
    }

    public void setFocus(int focus) {
        JComponent fieldFocus = null;
        switch (focus) {
        case CreateQueryHandler.QUERYNAME_FIELD:
            fieldFocus = nameField;
            break;
        case CreateQueryHandler.QUERYDESCRIPTION_FIELD:
            fieldFocus = descriptionField;
            break;
        default:
            break;
        }

        if (fieldFocus != null)
            fieldFocus.requestFocus();
    }

    // Sort of like a destructor
    public void cleanup() {
        PBasedRequest req = null;

        // remove all listeners

        if (categoryListener != null) {
            categoryChooser.removeItemListener(categoryListener);
            categoryListener = null;
        }

        if (categoryButtonListener != null) {
            newCategoryButton.removeActionListener(categoryButtonListener);
            categoryButtonListener = null;
        }

        if (sqlBoxListener != null) {
            sqlCheckBox.removeItemListener(sqlBoxListener);
            sqlBoxListener = null;
        }

        // now cleanup everything else
        cPanel.cleanup();
        cPanel = null;
        thePool = null;

        // The static parms and temp are cleared as well, so CreateQueryDialog must read
        // getSelectedDataSource and lookUpAffinity before this handler is cleaned up.
        parms = null;
        temp = null;
        bundle = null;
        rootPanel = null;
        nameLabel = null;
        descriptionLabel = null;
        nameField = null;
        descriptionField = null;
        categoryChooser = null;
        newCategoryButton = null;
        scroller = null;
        dataSourcesTable = null;
        sqlCheckBox = null;
        tableFont = null;

        super.cleanup();
    }

    // Renders the table headers as centered, raised labels
    private class HeaderRenderer implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // A new label is made each time a header cell is painted; value is the column name set
            // in afterPanelBuilt.
            JLabel label = new JLabel(value.toString());
            label.setFont(tableFont);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setVerticalAlignment(JLabel.CENTER);
            return label;
        }
    } // class HeaderRenderer
}
