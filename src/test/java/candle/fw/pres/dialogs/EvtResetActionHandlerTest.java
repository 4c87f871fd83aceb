package candle.fw.pres.dialogs;

import static candle.fw.pres.adapters.STreeCellRendererTest.logOn;
import static candle.fw.pres.MenuBarAdapterTest.waitFor;
import static candle.fw.pres.dialogs.AckDialogTest.choose;
import static candle.fw.pres.dialogs.AckDialogTest.console;
import static candle.fw.pres.dialogs.AckDialogTest.status;
import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.Navigator;
import candle.fw.pres.adapters.EventConsoleAdapter;

import org.junit.Test;

/**
 * From the start, on the rows of the event console: Reset closes the event on the server, so
 * that the console shows it closed and its navigator item loses its mark; Hide leaves its row out
 * of the console; Remove takes the other event's row out of the console's events.
 */
public class EvtResetActionHandlerTest {

    @Test(timeout = 60000)
    public void resetHideAndRemoveChangeWhatTheConsoleAndNavigatorShow() throws Exception {
        Navigator navigator = logOn();
        EventConsoleAdapter console = console(navigator);
        PropertySet lnxhost1 = new PropertySet();
        lnxhost1.putProperty("-1020", "lnxhost1");
        PBasedTree tree = (PBasedTree) navigator.getCurrentContext().getModel();

        choose(console, "LX_Disk_Full", "Reset");
        waitFor(() -> "N".equals(status(console, "LX_Disk_Full")) ? "" : null);
        waitFor(() -> tree.findFirstNode(lnxhost1).getProperty("-1029") == null ? "" : null);

        choose(console, "LX_Disk_Full", "Hide");
        waitFor(() -> status(console, "LX_Disk_Full") == null ? "" : null);
        assertEquals(2, ((PBasedTable) console.getContext().getModel()).getRowCount());

        choose(console, "WN_Processor_Critical", "Remove");
        waitFor(() -> status(console, "WN_Processor_Critical") == null ? "" : null);
        assertEquals(1, ((PBasedTable) console.getContext().getModel()).getRowCount());
    }
}
