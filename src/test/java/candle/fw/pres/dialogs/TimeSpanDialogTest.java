package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.KeyedTableAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The time span of a view whose table's history the server collects: the time span button of its
 * tool bar opens the dialog, and a span chosen there becomes the constraint of the view's query,
 * which the server answers with the rows sampled in the span.
 */
public class TimeSpanDialogTest {

    @Test(timeout = 60000)
    public void aSpanChosenForAViewBecomesItsQuerysConstraint() throws Exception {
        MenuBarAdapterTest.start();
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("", null, "winhost1", null, null));
        final KeyedTableAdapter view = (KeyedTableAdapter) MenuBarAdapterTest.waitFor(() ->
            navigator.getCurrentWorkspace().findAdapters(KeyedTableAdapter.class.getName()).nextElement());
        // the button of the view's own pane: the first one met going up from the view
        AbstractButton button = (AbstractButton) MenuBarAdapterTest.waitFor(() -> {
            Component c = (Component) view.getComponent();
            AbstractButton found = null;
            while (c != null && (found = button(c, "Time Span")) == null)
                c = c.getParent();
            return found;
        });

        final Dialog dialog = MenuBarAdapterTest.open(button);
        assertEquals("Select the Time Span", dialog.getTitle());
        SwingUtilities.invokeAndWait(() -> {
            ((JCheckBox) CreateUserDialogTest.named(dialog, "TIME_SPAN_CURRENT")).setSelected(false);
            button(dialog, "OK").doClick();
        });
        // the dialog returns to the button's action, which then queries anew
        PBasedTable rows = (PBasedTable) MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.call(() -> {
            PBasedRequest request = view.getContext().getModelRequest();
            return String.valueOf(request.getConstraint("-17007")).contains("TIMESPAN") ? request.getResult() : null;
        }));
        assertEquals(4, rows.getRowCount());
    }

    /** @return the button under a component whose text or tool tip is given, or null */
    private static AbstractButton button(Component root, String text) {
        if (root instanceof JButton && (text.equals(((JButton) root).getText())
                                        || text.equals(((JButton) root).getToolTipText())))
            return (AbstractButton) root;
        for (int i = 0; root instanceof Container && i < ((Container) root).getComponentCount(); i++) {
            AbstractButton found = button(((Container) root).getComponent(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
