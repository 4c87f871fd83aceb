package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * Creating a query (name, description, category and data source) and setting its advanced
 * options (sorting and a first/last rows function), against the server stand-in.
 */
public class CreateQueryDialogTest {

    private static final String WINDOWS = "1000000000000000000000000000000000000000000";

    @Before
    public void connect() throws Exception {
        CreateUserDialogTest.logOn("SYSADMIN", "sysadmin");
        // the query tree as the query selection dialog loads it: an application under the root
        PBasedTree tree = new PBasedTree();
        PBasedModel root = new PBasedModel("Queries", "NODE", "Queries");
        tree.add(root);
        tree.addEdge(root, new PBasedModel(WINDOWS, "AGENT", "Windows"), null);
        QuerySelectionDialog.treeModel = tree;
    }

    @Test
    public void okWritesTheQueryTyped() throws Exception {
        final PBasedModel query = new PBasedModel(null, "QUERY", null);
        final Object[] source = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            CreateQueryDialog dialog = new CreateQueryDialog(null, query, "Create Query");
            Container window = (Container) dialog.getComponent();
            ((JTextComponent) CreateUserDialogTest.named(window, "Name_Field")).setText("Busy processors");
            ((JTextComponent) CreateUserDialogTest.named(window, "Description_Field")).setText("Processors over 80%");
            ((JComboBox) CreateUserDialogTest.named(window, "Category_Chooser")).setSelectedItem("Windows");
            JTable sources = (JTable) CreateUserDialogTest.named(window, "Data_Sources_Table");
            assertTrue("the data sources come from the server", sources.getRowCount() > 0);
            sources.setRowSelectionInterval(0, 0);
            source[0] = sources.getModel().getValueAt(0, 0);
            dialog.editOK(null);
        });

        assertEquals("Busy processors", query.getProperty("-1022"));
        assertEquals("Processors over 80%", query.getProperty("-1023"));
        assertEquals(WINDOWS, query.getProperty("-1032"));
        assertEquals(source[0], ((PBased) query.getProperty("-2504")).getProperty("-2507"));
    }

    @Test
    public void advancedOptionsSetSortingAndFunction() throws Exception {
        final PBasedModel query = new PBasedModel("WN_Processor_Busy", "QUERY", "Processor Busy");
        PBasedModel options = new PBasedModel();
        Array tables = new Array();
        tables.add("WN_PROCESSOR");
        options.putProperty("-16002", tables);
        query.putProperty("-1039", options);
        query.putProperty("-1028", WINDOWS);
        SwingUtilities.invokeAndWait(() -> {
            AdvancedQueryOptionsDialog dialog = new AdvancedQueryOptionsDialog(null, query, "Advanced Query Options");
            Container window = (Container) dialog.getComponent();
            JComboBox sortBy = (JComboBox) CreateUserDialogTest.named(window, "Sort_By_Attribute");
            assertTrue("the attributes of the query's group are offered", sortBy.getItemCount() > 1);
            sortBy.setSelectedIndex(1);
            ((JRadioButton) CreateUserDialogTest.named(window, "Descending1")).setSelected(true);
            ((JRadioButton) CreateUserDialogTest.named(window, "Last")).setSelected(true);
            dialog.editOK(null);
        });

        PBased sort = (PBased) ((Sequence) options.getProperty("-2550")).elements().nextElement();
        assertEquals("NO", sort.getProperty("-2551"));
        assertTrue(((String) options.getProperty("-17032")).startsWith("LAST("));
    }
}
