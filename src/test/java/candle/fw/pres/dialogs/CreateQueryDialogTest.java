package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A query made in the query editor, opened from the Edit menu once the client has started:
 * created under its application (name, description, category), given its attributes, a
 * condition, a constraint, a sort and a first-rows function, then saved: the editor lists it,
 * and a view's report of it returns the rows it asks for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreateQueryDialogTest {

    private QuerySelectionDialog editor;

    @Test(timeout = 60000)
    public void createsSavesAndRunsAQuery() throws Exception {
        DialogAdapter createDialog = createNew("Busiest");
        Container create = (Container) createDialog.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) CreateUserDialogTest.named(create, "Description_Field")).setText("The busiest processors");
            ((JComboBox) CreateUserDialogTest.named(create, "Category_Chooser")).setSelectedItem("Windows_OS");
            createDialog.editOK(null);
        });
        // the new query has no attributes yet: the editor asks for them
        DialogAdapter attributes = showing(AttributeSelectionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JList list = (JList) ManagedSystemListDialogTest.find((Container) attributes.getComponent(), JList.class);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                Object id = ((PBased) list.getModel().getElementAt(i)).getProperty("-1020");
                if (id.equals("WN_PROCESSOR.PROCESSOR") || id.equals("WN_PROCESSOR.BUSY"))
                    list.addSelectionInterval(i, i);
            }
            attributes.editOK(null);
        });
        // a condition on the busy column, typed in the first row under the column checks
        SwingUtilities.invokeAndWait(() -> {
            JTable grid = (JTable) ManagedSystemListDialogTest.find((Container) editor.getComponent(), JTable.class);
            for (int i = 0; i < grid.getColumnCount(); i++) {
                if ("BUSY".equals(grid.getColumnModel().getColumn(i).getHeaderValue()))
                    grid.editCellAt(1, i);
            }
            ((PredicateCellComposite) grid.getEditorComponent()).setText("< 95");
            grid.getCellEditor().stopCellEditing();
        });

        DialogAdapter advanced = addConstraint("WN_PROCESSOR.ORIGINNODE", "WINHOST1:WN");
        Container options = (Container) advanced.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) CreateUserDialogTest.named(options, "Sort_By_Attribute")).setSelectedItem("BUSY");
            ((JRadioButton) CreateUserDialogTest.named(options, "Descending1")).setSelected(true);
            ((JRadioButton) CreateUserDialogTest.named(options, "First")).setSelected(true);
            ((JSpinner) ManagedSystemListDialogTest.find(options, JSpinner.class)).setValue(Integer.valueOf(2));
            advanced.editOK(null);
        });
        SwingUtilities.invokeAndWait(() -> editor.editOK(null));

        // listed under its application when the editor reads the queries again
        PBasedTree tree = editor.createQueryByAppTree();
        PropertySet busiest = new PropertySet();
        busiest.putProperty("-1022", "Busiest");
        Object node = tree.findFirstNode(busiest);
        assertNotNull(node);
        assertEquals("Windows_OS", ((PBased) tree.parentNodes(node).nextElement()).getProperty("-1022"));

        // a view's report of it: the processors of the constraint's system under 95, busiest
        // first, two
        PBasedRequest report = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Busiest");
        report.execute();
        PBasedTable rows = (PBasedTable) report.getResult();
        assertEquals(2, rows.getRowCount());
        int busy = ((Integer) rows.locateColumn("WN_PROCESSOR.BUSY").second).intValue();
        assertEquals(93, ((Number) rows.getCell(0, busy)).intValue());
        assertEquals(72, ((Number) rows.getCell(1, busy)).intValue());
    }

    /** A constraint whose value holds double quotes shows as typed when Advanced opens again. */
    @Test(timeout = 60000)
    public void constraintWithQuotesShowsAgainAsTyped() throws Exception {
        DialogAdapter createDialog = createNew("Quoted");
        SwingUtilities.invokeAndWait(() -> createDialog.editOK(null));
        DialogAdapter attributes = showing(AttributeSelectionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JList) ManagedSystemListDialogTest.find((Container) attributes.getComponent(), JList.class)).setSelectedIndex(0);
            attributes.editOK(null);
        });
        DialogAdapter advanced = addConstraint("WN_PROCESSOR.PROCESSOR", "the \"first\" one");
        SwingUtilities.invokeAndWait(() -> advanced.editOK(null));
        SwingUtilities.invokeLater(() -> editor.advanced.doClick());
        DialogAdapter again = showing(AdvancedQueryOptionsDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JTable table = (JTable) CreateUserDialogTest.named((Container) again.getComponent(), "ConstraintsList");
            assertEquals("WN_PROCESSOR.PROCESSOR", table.getValueAt(0, 0));
            assertEquals("the \"first\" one", table.getValueAt(0, 1));
            again.editCancel(null);
            editor.editCancel(null);
        });
    }

    /** A new query whose attribute selection is cancelled has no table: Advanced opens nothing. */
    @Test(timeout = 60000)
    public void queryWithoutAttributesHasNoAdvancedOptions() throws Exception {
        DialogAdapter createDialog = createNew("Unfinished");
        SwingUtilities.invokeAndWait(() -> createDialog.editOK(null));
        DialogAdapter attributes = showing(AttributeSelectionDialog.class);
        SwingUtilities.invokeAndWait(() -> attributes.editCancel(null));
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(editor.advanced.isEnabled());
            editor.advanced.doClick();
            editor.editCancel(null);
        });
    }

    /**
     * Opens the query editor from the menu bar (the client starts once a JVM: the tests, run by
     * name, share it), chooses Create New Query and types the name; returns the create dialog.
     */
    private DialogAdapter createNew(String name) throws Exception {
        WorkspaceFrame frame = WorkspaceFrame.getFirstWorkspaceFrame();
        if (frame == null)
            frame = MenuBarAdapterTest.start();
        editor = (QuerySelectionDialog) DialogAdapter.findDialogAdapter(
            MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "Query Editor")));
        while (!editor.createNew.isEnabled())
            Thread.sleep(100);
        SwingUtilities.invokeLater(() -> editor.createNew.doClick());
        DialogAdapter createDialog = showing(CreateQueryDialog.class);
        SwingUtilities.invokeAndWait(() ->
            ((JTextComponent) CreateUserDialogTest.named((Container) createDialog.getComponent(), "Name_Field")).setText(name));
        return createDialog;
    }

    /** Opens Advanced Query Options and adds a constraint on its Other Options page; returns the dialog. */
    private DialogAdapter addConstraint(String name, String value) throws Exception {
        SwingUtilities.invokeLater(() -> editor.advanced.doClick());
        DialogAdapter advanced = showing(AdvancedQueryOptionsDialog.class);
        Container options = (Container) advanced.getComponent();
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) ManagedSystemListDialogTest.find(options, JTabbedPane.class)).setSelectedIndex(3));
        SwingUtilities.invokeLater(() -> ((JButton) CreateUserDialogTest.named(options, "Add_Button")).doClick());
        DialogAdapter constraint = showing(QueryConstraintsDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            Container window = (Container) constraint.getComponent();
            ((JTextComponent) CreateUserDialogTest.named(window, "Name")).setText(name);
            ((JTextComponent) CreateUserDialogTest.named(window, "Value")).setText(value);
            constraint.editOK(null);
        });
        return advanced;
    }

    /** Waits for a dialog of a type to show. */
    private static DialogAdapter showing(Class type) throws Exception {
        while (true) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                DialogAdapter d = windows[i].isShowing() ? DialogAdapter.findDialogAdapter(windows[i]) : null;
                if (type.isInstance(d))
                    return d;
            }
            Thread.sleep(100);
        }
    }
}
