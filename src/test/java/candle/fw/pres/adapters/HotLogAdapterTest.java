package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.dialogs.CreateSitDialogTest;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;

import java.util.TreeSet;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The hot log of the enterprise workspace shows the situation events that its context's event
 * feed brings.
 */
public class HotLogAdapterTest {

    @Test(timeout = 60000)
    public void showsTheSituationEventsThatCameIn() throws Exception {
        HotLogAdapter log = (HotLogAdapter) WorkspacePropertiesDialogTest.openView("enterprise", HotLogAdapter.class);
        final JTable shown = log.getTableComponent();
        // the rows and the columns are read together on the event thread, which builds them
        MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.call(
            () -> shown.getRowCount() >= 2 && shown.getColumnCount() > 1 ? Boolean.TRUE : null));
        assertEquals("[LX_Disk_Full, WN_Processor_Critical]", CreateSitDialogTest.call(() -> {
            TreeSet situations = new TreeSet();
            for (int i = 0; i < shown.getRowCount(); i++)
                situations.add(shown.getValueAt(i, 1));
            return situations.toString();
        }));
    }
}
