package candle.fw.pres.adapters;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.dialogs.CreateSitDialogTest;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * From the start: resting the mouse on the mark of a navigator item shows its flyover, which
 * lists the item's open situation event, and the item's menu takes that event's actions.
 */
public class EventFlyoverRendererTest {

    @Test(timeout = 60000)
    public void theFlyoverOfAMarkedItemListsItsEvent() throws Exception {
        final Navigator navigator = STreeCellRendererTest.logOn();
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        final PBasedTree model = (PBasedTree) navigator.getCurrentContext().getModel();
        final PBased item = (PBased) MenuBarAdapterTest.waitFor(() -> {
            PropertySet template = new PropertySet();
            template.putProperty("-1020", "lnxhost1");
            PBased node = model.findFirstNode(template);
            return node != null && node.getProperty("-1029") != null ? node : null;
        });
        final String[] tips = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = new TreePath(model.getPathForNode(item));
            tree.makeVisible(path);
            Rectangle at = tree.getPathBounds(path);
            MouseEvent over = new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, at.x + 4, at.y + 4, 0, false);
            tips[0] = tree.getToolTipText(over); // the first move over a row only tracks it
            tips[1] = tree.getToolTipText(over);
        });
        assertTrue(tips[1], tips[1].contains("LX_Disk_Full") && tips[1].contains("LNXHOST1:LX"));

        // the item's menu offers the actions of its event: Hide leaves the event out of its mark
        final TreeAdapter view = (TreeAdapter) navigator.getLayoutAdapter();
        SwingUtilities.invokeAndWait(() -> {
            tree.setSelectionPath(new TreePath(model.getPathForNode(item)));
            Rectangle at = tree.getPathBounds(tree.getSelectionPath());
            view.popupRequested(new AdapterInputEvent(view,
                new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, at.x + 4, at.y + 4, 1, true, MouseEvent.BUTTON3)));
        });
        final JMenuItem hide = (JMenuItem) MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.menuItem("Hide"));
        SwingUtilities.invokeAndWait(() -> hide.doClick());
        assertNull(item.getProperty("-1029"));
    }
}
