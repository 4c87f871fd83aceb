/*
 * Opens the Windows topology view and waits for node "winhost1" in its grapher. It then presses
 * the left mouse button at the node's centre on the event thread and checks that the view's
 * interactor selects that very node.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * From the start, the topology view of Windows Systems: a click on a system's node selects it.
 */
public class GraphAdapterSelectionTest {

    @Test(timeout = 60000)
    public void aClickOnANodeSelectsIt() throws Exception {
        GraphAdapter topology = (GraphAdapter) WorkspacePropertiesDialogTest.openView("windows", NavigatorGraphAdapter.class);
        final IlvManagerView view = (IlvManagerView) topology.getComponent();
        final IlvGraphic node = (IlvGraphic) MenuBarAdapterTest.waitFor(() -> GraphAdapterTest.grapher(topology).getObject("winhost1"));
        SwingUtilities.invokeAndWait(() -> {
            // The view's transformer turns the node's box into view coordinates, so the press
            // lands on the drawn node.
            IlvRect at = node.boundingBox(view.getTransformer());
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                (int) at.getCenterX(), (int) at.getCenterY(), 1, false, MouseEvent.BUTTON1));
        });
        assertNotNull(view.getInteractor());
        assertSame(node, view.getInteractor().getSelection());
    }
}
