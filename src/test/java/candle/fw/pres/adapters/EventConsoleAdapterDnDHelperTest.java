package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.dialogs.NavigatorViewEditorDialogTest;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A navigator item dragged with the mouse onto the event console of the workspace shown at the
 * client's start: the console then shows only the events of that item, and the workspace stays.
 */
public class EventConsoleAdapterDnDHelperTest {

    @Test(timeout = 60000)
    public void theConsoleShowsOnlyTheEventsOfTheItemDroppedOnIt() throws Exception {
        EventConsoleAdapter console = (EventConsoleAdapter) WorkspacePropertiesDialogTest.openView("enterprise", EventConsoleAdapter.class);
        final JTable table = console.getTableComponent();
        MenuBarAdapterTest.waitFor(() -> table.getRowCount() == 2 ? table : null);
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        SwingUtilities.invokeAndWait(() -> tree.expandRow(NavigatorViewEditorDialogTest.row(tree, "Windows Systems")));

        NavigatorViewEditorDialogTest.drag(tree, "WINHOST1", centre(table.getParent()));
        MenuBarAdapterTest.waitFor(() -> table.getRowCount() == 1 ? table : null);
        assertEquals("WN_Processor_Critical", table.getValueAt(0, 1));
        assertEquals("enterprise", navigator.getSelectedModel().getProperty("-1020"));
    }

    /** @return the centre of a component on the screen */
    static Point centre(Component c) throws Exception {
        Point[] result = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            Point origin = c.getLocationOnScreen();
            result[0] = new Point(origin.x + c.getWidth() / 2, origin.y + c.getHeight() / 2);
        });
        return result[0];
    }
}
