package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.PredicateCellComposite;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * A new situation: named in the create dialog, given its attributes in the attribute selection
 * dialog and a condition in two rows of the grid (either one holding), it is stored on the
 * server stand-in when applied; started, and holding on the rows of WINHOST1, it raises an
 * event that the event console of the enterprise shows. Its helpers open the situation editor for
 * the other situation tests.
 */
public class CreateSitDialogTest {

    @Test(timeout = 60000)
    public void createsASituationThatRaisesAnEvent() throws Exception {
        final SituationPropertiesDialog dialog = openEditor();
        final SituationPropertiesDialog.SituationTree tree =
            (SituationPropertiesDialog.SituationTree) dialog.getNavigatorAdapter();
        SwingUtilities.invokeLater(() -> ((AbstractButton) tree.getCreateButton()).doClick());
        final Window create = window("Create Situation");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) CreateUserDialogTest.named(create, "SIT_NAME")).setText("WN_Idle_Low");
            ((JTextComponent) CreateUserDialogTest.named(create, "SIT_DESCRIPTION")).setText("A processor is hardly idle");
        });
        SwingUtilities.invokeLater(() -> button(create, "OK").doClick());
        final Window select = window("Select an attribute");
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) find(select, JComboBox.class)).setSelectedItem("WN_PROCESSOR");
            JList list = (JList) find(select, JList.class);
            ListModel attributes = list.getModel();
            for (int i = 0; i < attributes.getSize(); i++) {
                Object caption = ((PBased) attributes.getElementAt(i)).getProperty("-16009");
                if ("IDLE".equals(caption) || "BUSY".equals(caption))
                    list.addSelectionInterval(i, i);
            }
        });
        SwingUtilities.invokeAndWait(() -> button(select, "OK").doClick());
        JTable grid = (JTable) MenuBarAdapterTest.waitFor(() -> call(() -> grid(dialog).getColumnCount() == 2 ? grid(dialog) : null));
        edit(grid, 0, "IDLE", "< 10");
        edit(grid, 1, "BUSY", ">= 95");
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));

        assertEquals("Array[(, *VALUE, #WN_PROCESSOR.IDLE, *LT, 10, ), *OR, (, *VALUE, #WN_PROCESSOR.BUSY, *GE, 95, )]",
            stored("WN_Idle_Low").getProperty("-17007").toString());
        SwingUtilities.invokeAndWait(() -> {
            dialog.editCancel(null);
            Workplace.getWorkplace().getNavigator().selectWorkspace("", null, "enterprise", null, null);
        });
        MenuBarAdapterTest.waitFor(() -> call(() -> {
            JTable console = (JTable) find((Container) Workplace.getWorkplace().getNavigator().getCurrentWorkspace()
                .getParentContainer().getComponent(), JTable.class);
            for (int row = 0; console != null && row < console.getRowCount(); row++) {
                for (int column = 0; column < console.getColumnCount(); column++) {
                    if ("WN_Idle_Low".equals(String.valueOf(console.getValueAt(row, column))))
                        return Boolean.TRUE;
                }
            }
            return null;
        }));
    }

    /**
     * Starts the client, logs on as SYSADMIN, selects WINHOST1 in the navigator and opens the
     * situation editor from the "Situations" item of its menu.
     */
    public static SituationPropertiesDialog openEditor() throws Exception {
        MenuBarAdapterTest.start();
        return situations();
    }

    /** Opens the situation editor of WINHOST1 in the client started. */
    public static SituationPropertiesDialog situations() throws Exception {
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("", null, "winhost1", null, null));
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        rightClick(tree, tree.getRowBounds(tree.getSelectionRows()[0]));
        SwingUtilities.invokeLater(() -> menuItem("Situations").doClick());
        final SituationPropertiesDialog dialog =
            (SituationPropertiesDialog) DialogAdapter.findDialogAdapter(window("Situation Editor - WINHOST1"));
        // the editor selects WINHOST1 once it shows
        MenuBarAdapterTest.waitFor(() -> call(() -> ((JTree) find((Container) dialog.getComponent(), JTree.class)).getSelectionPath()));
        return dialog;
    }

    /** Selects a situation in the tree of the editor, which shows it in the tabs. */
    public static void select(final SituationPropertiesDialog dialog, final String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = (JTree) find((Container) dialog.getComponent(), JTree.class);
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (name.equals(((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022")))
                    tree.setSelectionRow(i);
            }
        });
    }

    /** Shows a tab of the editor: 0 condition, 1 distribution, 2 advice, 3 action, 4 until. */
    public static void tab(final SituationPropertiesDialog dialog, final int index) throws Exception {
        SwingUtilities.invokeAndWait(() ->
            ((JTabbedPane) find((Container) dialog.getComponent(), JTabbedPane.class)).setSelectedIndex(index));
    }

    /** @return the predicate grid of the editor's condition tab */
    public static JTable grid(SituationPropertiesDialog dialog) {
        return (JTable) find((Container) dialog.getComponent(), JTable.class);
    }

    /**
     * Types an operator and value into a cell of the grid through its cell editor, as "&lt; 10".
     */
    public static void edit(JTable grid, int row, String column, String text) throws Exception {
        edit(grid, row, column, null, text);
    }

    /**
     * Chooses a function (unless null) and types an operator and value into a cell of the grid
     * through its cell editor.
     */
    public static void edit(final JTable grid, final int row, final String column, final String function,
        final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < grid.getColumnCount(); i++) {
                if (column.equals(grid.getColumnModel().getColumn(i).getHeaderValue()))
                    grid.editCellAt(row, i);
            }
            PredicateCellComposite cell = (PredicateCellComposite) grid.getEditorComponent();
            for (Component c : all(cell)) {
                if (function != null && c instanceof JComboBox
                    && ((javax.swing.DefaultComboBoxModel) ((JComboBox) c).getModel()).getIndexOf(function) >= 0)
                    ((JComboBox) c).setSelectedItem(function);
            }
            cell.setText(text);
            grid.getCellEditor().stopCellEditing();
        });
    }

    /** Presses the right mouse button on a component, which asks for its popup menu. */
    public static void rightClick(final Component component, final Rectangle at) throws Exception {
        SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component,
            MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
            at.x + 5, at.y + 5, 1, true, MouseEvent.BUTTON3)));
    }

    /** @return the item of a text in the popup menu shown */
    public static JMenuItem menuItem(String text) {
        for (Window w : Window.getWindows()) {
            for (Component c : w.isShowing() ? all((Container) w) : new Component[0]) {
                if (c instanceof JMenuItem && c.isShowing() && text.equals(((JMenuItem) c).getText()))
                    return (JMenuItem) c;
            }
        }
        return null;
    }

    /** @return the button of a text in a window */
    public static AbstractButton button(Container window, String text) {
        for (Component c : all(window)) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
        }
        return null;
    }

    /** @return the situation of a name as the server stand-in holds it */
    public static PBased stored(String name) throws Exception {
        PBasedRequest request = RequestFactory.makeRequest("SITUATION", 0, "", name);
        request.execute();
        return (PBased) request.getResult();
    }

    /** @return the mark that open events put on WINHOST1 in the navigator, or null */
    public static Object mark() {
        PropertySet winhost1 = new PropertySet();
        winhost1.putProperty("-1020", "winhost1");
        return ((PBasedTree) Workplace.getWorkplace().getNavigator().getCurrentContext().getModel())
            .findFirstNode(winhost1).getProperty("-1029");
    }

    /** @return the first component of a class under a container, or null */
    public static Component find(Container container, Class type) {
        for (Component c : all(container)) {
            if (type.isInstance(c))
                return c;
        }
        return null;
    }

    private static Component[] all(Container container) {
        java.util.List found = new java.util.ArrayList();
        for (Component c : container.getComponents()) {
            found.add(c);
            if (c instanceof Container && !(c instanceof JComponent && !c.isVisible()))
                found.addAll(java.util.Arrays.asList(all((Container) c)));
        }
        return (Component[]) found.toArray(new Component[0]);
    }

    /** Waits for the dialog of a title to show. */
    public static Window window(final String title) throws Exception {
        return (Window) MenuBarAdapterTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle()))
                    return w;
            }
            return null;
        });
    }

    /** @return what a call returns on the event thread */
    public static Object call(final Callable callable) throws Exception {
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result[0];
    }

}
