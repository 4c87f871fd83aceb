/*
 * Opens the Windows Systems topology view from the started client, expands "Linux Systems" in the
 * navigator tree, drags LNXHOST1 onto the centre of the graph, and waits until the grapher holds a
 * node keyed "lnxhost1". The node's bounding box, mapped into view pixels, must contain the drop
 * point measured from the view's own origin.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertTrue;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.dialogs.NavigatorViewEditorDialogTest;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A navigator item dragged with the mouse onto the topology view of Windows Systems, from the
 * client's start: the view takes it as a node of its graph, drawn where it was dropped.
 */
public class NavigatorGraphAdapterDnDHelperTest {

    @Test(timeout = 60000)
    public void theGraphTakesTheItemDroppedOnItWhereItWasDropped() throws Exception {
        NavigatorGraphAdapter view = (NavigatorGraphAdapter) WorkspacePropertiesDialogTest.openView("windows", NavigatorGraphAdapter.class);
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        // Expanding on the event thread makes the LNXHOST1 row visible before the drag looks it
        // up.
        SwingUtilities.invokeAndWait(() -> tree.expandRow(NavigatorViewEditorDialogTest.row(tree, "Linux Systems")));
        final IlvManagerView graph = (IlvManagerView) view.getComponent();
        NavigatorViewEditorDialogTest.place(tree);
        Point drop = EventConsoleAdapterDnDHelperTest.centre((Component) graph);

        NavigatorViewEditorDialogTest.drag(tree, "LNXHOST1", drop);
        // Polls until the dropped item appears as a node, since the drop is handled
        // asynchronously.
        IlvGraphic node = (IlvGraphic) MenuBarAdapterTest.waitFor(() -> GraphAdapterTest.grapher(view).getObject("lnxhost1"));
        IlvRect box = node.boundingBox(null);
        // The bounding box is in manager coordinates; the view's transformer maps it into the
        // view's pixels.
        graph.getTransformer().apply(box);
        Point origin = graph.getLocationOnScreen();
        // The drop point is in screen coordinates, so subtracting the view's screen location puts
        // it into the box's space.
        assertTrue(box + " holds " + drop, box.contains(drop.x - origin.x, drop.y - origin.y));
    }
}
