package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.KeyedTableAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The time span of a view whose table's history the server collects: the time span button of its
 * tool bar opens the dialog, which refuses a start that is no date; a span chosen there becomes
 * the constraint of the view's query, which the server answers with the rows sampled in the span.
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
            JTextComponent start = (JTextComponent) CreateUserDialogTest.named(dialog, "TIME_SPAN_START_TIME");
            start.setText("2020-13-45");
            button(dialog, "OK").doClick();
            assertTrue("a start that is no date is refused", dialog.isShowing());
            start.setText("06/03/24 08:30:00");
            ((JTextComponent) CreateUserDialogTest.named(dialog, "TIME_SPAN_END_TIME")).setText("06/03/24 10:30:00");
            button(dialog, "OK").doClick();
        });
        // the dialog returns to the button's action, which then queries anew
        PBasedTable rows = (PBasedTable) MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.call(() -> {
            PBasedRequest request = view.getContext().getModelRequest();
            return String.valueOf(request.getConstraint("-17007")).contains("TIMESPAN") ? request.getResult() : null;
        }));
        // the samples taken at 9:00 and 10:00 (busy 66 and 80, 58 and 63), not those of 8:00
        int column = ((Number) rows.locateColumn("WN_PROCESSOR.BUSY").second).intValue();
        List busy = new ArrayList();
        for (int i = 0; i < rows.getRowCount(); i++)
            busy.add(rows.getCell(i, column));
        assertEquals(Arrays.asList(66, 80, 58, 63), busy);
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
