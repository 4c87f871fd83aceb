package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.dialogs.CreateSitDialogTest;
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
 * client's start: the console then shows only the events of that item, those told later included
 * (the hot log beside it keeps its rows), and the workspace stays.
 */
public class EventConsoleAdapterDnDHelperTest {

    @Test(timeout = 60000)
    public void theConsoleShowsOnlyTheEventsOfTheItemDroppedOnIt() throws Exception {
        EventConsoleAdapter console = (EventConsoleAdapter) WorkspacePropertiesDialogTest.openView("enterprise", EventConsoleAdapter.class);
        final JTable table = console.getTableComponent();
        MenuBarAdapterTest.waitFor(() -> table.getRowCount() == 2 ? table : null);
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        final JTable log = ((HotLogAdapter) navigator.getCurrentWorkspace()
            .findAdapters(HotLogAdapter.class.getName()).nextElement()).getTableComponent();
        MenuBarAdapterTest.waitFor(() -> log.getRowCount() == 2 ? log : null);
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        SwingUtilities.invokeAndWait(() -> tree.expandRow(NavigatorViewEditorDialogTest.row(tree, "Windows Systems")));

        NavigatorViewEditorDialogTest.place(tree);
        NavigatorViewEditorDialogTest.drag(tree, "WINHOST1", centre(table.getParent()));
        MenuBarAdapterTest.waitFor(() -> table.getRowCount() == 1 ? table : null);
        assertEquals("WN_Processor_Critical", table.getValueAt(0, 1));
        assertEquals("enterprise", navigator.getSelectedModel().getProperty("-1020"));
        assertEquals(2, log.getRowCount());

        // then LNXHOST1's event is acknowledged and a new situation raises an event of WINHOST1
        PBasedModel event = new PBasedModel();
        event.putProperty("ISITSTSH.SITNAME", "LX_Disk_Full");
        event.putProperty("ISITSTSH.ORIGINNODE", "LNXHOST1:LX");
        event.putProperty("ISITSTSH.DELTASTAT", "A");
        PBasedRequest acknowledge = RequestFactory.makeRequest("EVENTRESULTI", 1, "", "");
        acknowledge.setObject(event);
        acknowledge.execute();
        PBasedRequest create = RequestFactory.makeRequest("SITUATION", 1, "", "WN_Processor_Again");
        create.setObject(CreateSitDialogTest.stored("WN_Processor_Critical"));
        create.execute();
        MenuBarAdapterTest.waitFor(() -> table.getRowCount() == 2 ? table : null);
        assertEquals("WN_Processor_Again", table.getValueAt(1, 1));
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
