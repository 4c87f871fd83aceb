package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;

import java.util.TreeSet;
import java.util.concurrent.Callable;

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
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return shown.getRowCount() >= 2 ? Boolean.TRUE : null;
            }
        });
        TreeSet situations = new TreeSet();
        for (int i = 0; i < shown.getRowCount(); i++)
            situations.add(shown.getValueAt(i, 1));
        assertEquals("[LX_Disk_Full, WN_Processor_Critical]", situations.toString());
    }
}
