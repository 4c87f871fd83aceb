package candle.fw.pres.dialogs;

import static candle.fw.pres.MenuBarAdapterTest.waitFor;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.JCBarChartAdapter;
import candle.fw.pres.adapters.KeyedTableAdapter;
import candle.fw.pres.adapters.TreeAdapter;

import com.objectspace.jgl.Array;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A view's query, from the client's start: a query of the busy processors, saved as the query
 * editor saves it, is chosen in the query editor opened from the Query page of a view's
 * properties. WINHOST1's table then shows its rows of WINHOST1; the bar chart, given it with
 * WINHOST2 assigned in the Query Results Source, draws the rows of WINHOST2 alone.
 */
public class QueryEditAdapterTest {

    @Test(timeout = 60000)
    public void viewsShowTheRowsOfTheQueryChosenOnTheSystemsChosen() throws Exception {
        KeyedTableAdapter table = (KeyedTableAdapter) WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class);
        PropertySet options = new PropertySet();
        options.putProperty("-16002", new Array(new Object[] {"WN_PROCESSOR"}));
        options.putProperty("-16003", new Array(new Object[] {"WN_PROCESSOR.ORIGINNODE", "WN_PROCESSOR.PROCESSOR", "WN_PROCESSOR.BUSY"}));
        options.putProperty("-17007", new Array(new Object[] {"(", "*VALUE", "#WN_PROCESSOR.BUSY", "*GT", "50", ")"}));
        PropertySet query = new PropertySet();
        query.putProperty("-1022", "Busy");
        query.putProperty("-1032", "1000000000000000000000000000000000000000000");
        query.putProperty("-16002", "WN_PROCESSOR");
        query.putProperty("-1039", options);
        PBasedRequest save = RequestFactory.makeRequest("QUERY", 1, "QUERY", "Busy");
        save.setObject(query);
        save.execute();

        // the table: the busy processors of its system (72, 97 and 93 of WINHOST1)
        choose(table, null);
        waitFor(() -> rows(table, "Busy", 3));
        // the chart, on WINHOST2 alone: its busy processor (64)
        PresentationAdapter bar = (PresentationAdapter) Workplace.getWorkplace().getNavigator().getCurrentWorkspace()
            .findAdapters(JCBarChartAdapter.class.getName()).nextElement();
        choose(bar, "WINHOST2:WN");
        waitFor(() -> rows(bar, "Busy", 1));
    }

    /** @return TRUE when a view shows a number of rows of a query, else null */
    private static Boolean rows(PresentationAdapter view, String query, int count) {
        PBasedModel model = view.getModel();
        return model != null && query.equals(model.getProperty("-1020")) && ((PBasedTable) model).getRowCount() == count
            ? Boolean.TRUE : null;
    }

    /**
     * Opens the Query page of a view's properties, chooses the query Busy in the query editor it
     * opens, assigns a managed system in the results source when one is given, and applies.
     */
    private static void choose(PresentationAdapter view, String system) throws Exception {
        WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(view);
        Container window = (Container) dialog.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = (JTabbedPane) CreateSitDialogTest.find(window, JTabbedPane.class);
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
        });
        SwingUtilities.invokeLater(() -> CreateSitDialogTest.button(window, "Click here to assign a query...").doClick());
        QuerySelectionDialog editor = (QuerySelectionDialog) waitFor(() -> WorkspacePropertiesDialogTest.showing(QuerySelectionDialog.class));
        waitFor(() -> editor.createNew.isEnabled() ? Boolean.TRUE : null);
        SwingUtilities.invokeAndWait(() -> {
            PropertySet busy = new PropertySet();
            busy.putProperty("-1022", "Busy");
            ((TreeAdapter) editor.getNavigatorAdapter()).selectObject(QuerySelectionDialog.getTreeModel().findFirstNode(busy), true);
            editor.editOK(null);
        });
        SwingUtilities.invokeAndWait(() -> {
            if (system != null) {
                ((AbstractButton) CreateUserDialogTest.named(window, "USER_DECIDES")).doClick();
                JList systems = (JList) CreateUserDialogTest.named(window, "MS_LIST");
                for (int i = 0; i < systems.getModel().getSize(); i++) {
                    if (system.equals(systems.getModel().getElementAt(i).toString()))
                        systems.setSelectedIndex(i);
                }
                ((AbstractButton) CreateUserDialogTest.named(window, "ADD_BUTTON")).doClick();
            }
            dialog.editOK(null);
        });
    }
}
