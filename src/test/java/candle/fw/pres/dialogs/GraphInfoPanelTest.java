package candle.fw.pres.dialogs;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.GraphAdapter;
import candle.fw.pres.adapters.GraphAdapterTest;
import candle.fw.pres.adapters.NavigatorGraphAdapter;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * From the start, the Windows topology's Properties show its page: a background named there (fit
 * to the view) is drawn in the view on OK, and an empty name takes it away.
 */
public class GraphInfoPanelTest {

    @Test(timeout = 120000)
    public void theTopologysPageSetsAndRemovesItsBackground() throws Exception {
        GraphAdapter topology = (GraphAdapter) WorkspacePropertiesDialogTest.openView("windows", NavigatorGraphAdapter.class);
        background(topology, "world.gif");
        MenuBarAdapterTest.waitFor(() -> images(topology) > 0 ? "drawn" : null);
        background(topology, "");
        MenuBarAdapterTest.waitFor(() -> images(topology) == 0 ? "gone" : null);
    }

    /** @return the objects on the view's image layer (0) */
    static int images(GraphAdapter topology) {
        return GraphAdapterTest.grapher(topology).getObjects(0).size();
    }

    /** Ticks Fit to view, types a background name on the view's page, leaves the field and chooses OK. */
    static void background(GraphAdapter topology, String name) throws Exception {
        WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(topology);
        JTextField field = (JTextField) MenuBarAdapterTest.waitFor(() ->
            CreateUserDialogTest.named((Container) dialog.getComponent(), "GraphInfoPanel.backgroundNameField"));
        JCheckBox fit = (JCheckBox) CreateUserDialogTest.named((Container) dialog.getComponent(), "GraphInfoPanel.fitCheckBox");
        SwingUtilities.invokeAndWait(() -> {
            if (!fit.isSelected())
                fit.doClick();
            field.setText(name);
            for (FocusListener leave : field.getFocusListeners())
                leave.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            dialog.editOK(null);
        });
    }
}
