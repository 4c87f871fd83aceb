/*
 * Tests DeleteMSActionHandler in two ways, run in name order so that the second case sees the
 * first case's removal. The first case finds the lnxhost2 node in the navigator, selects it, and
 * raises its popup menu with a right-button press. It then clicks "Remove Managed System" and
 * waits until the server's list drops LNXHOST2:LX and the node leaves the tree. The second case
 * stores a *WICS managed system list and runs the handler's executeNavigator directly. Both cases
 * share one navigator held in a static field, and managed() reads the server's managed system
 * names for the assertions.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.adapters.STreeCellRendererTest;
import candle.fw.pres.adapters.TreeAdapter;

import com.objectspace.jgl.Array;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu of an agent gone offline in the navigator (told by the availability feed) removes its
 * managed system from the server, and the topology feed takes its item out of the navigator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeleteMSActionHandlerTest {

    /**
     * Static, so the class logs on once and both test cases reuse the same navigator.
     */
    private static Navigator navigator;

    @Test(timeout = 60000)
    public void removeManagedSystemOfAnOfflineAgentDeletesIt() throws Exception {
        final Navigator navigator = navigator();
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        final PBasedTree model = (PBasedTree) navigator.getCurrentContext().getModel();
        final PropertySet template = new PropertySet();
        template.putProperty("-1020", "lnxhost2");
        // The node appears only once the navigator model holds it, so the test polls for it
        // instead of reading it once.
        final PBased agent = (PBased) MenuBarAdapterTest.waitFor(() -> model.findFirstNode(template));
        final TreeAdapter view = (TreeAdapter) navigator.getLayoutAdapter();
        SwingUtilities.invokeAndWait(() -> {
            // makeVisible expands the node's ancestors, so getPathBounds returns a rectangle
            // rather than null for a collapsed path. The press lands 4 pixels inside that
            // rectangle, with button 3 and the popup-trigger flag set.
            TreePath path = new TreePath(model.getPathForNode(agent));
            tree.makeVisible(path);
            tree.setSelectionPath(path);
            Rectangle at = tree.getPathBounds(path);
            view.popupRequested(new AdapterInputEvent(view,
                new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, at.x + 4, at.y + 4, 1, true, MouseEvent.BUTTON3)));
        });
        final JMenuItem remove = (JMenuItem) MenuBarAdapterTest.waitFor(
            () -> CreateSitDialogTest.menuItem("Remove Managed System"));
        SwingUtilities.invokeAndWait(() -> remove.doClick());
        // Waits until LNXHOST2:LX leaves the server's list. The exact string then checks that the
        // other four systems remain, in server order.
        MenuBarAdapterTest.waitFor(() -> managed().contains("LNXHOST2:LX") ? null : Boolean.TRUE);
        assertEquals("HUB_MAIN WINHOST1:WN WINHOST2:WN LNXHOST1:LX", managed());
        // The server's removal and the node leaving the tree are separate, so the test waits for
        // the node as well.
        MenuBarAdapterTest.waitFor(() -> model.findFirstNode(template) == null ? Boolean.TRUE : null);
    }

    /**
     * Removing the *WICS list deletes each member through its own thru node; a member without one
     * (the hub) is kept, not deleted through the thru node of the member before it. Runs after the
     * case above, which has removed LNXHOST2.
     */
    @Test(timeout = 60000)
    public void removeWicsListDeletesOnlyTheMembersWithAThruNode() throws Exception {
        navigator();
        PropertySet list = new PropertySet();
        PropertySet winhost2 = new PropertySet();
        winhost2.putProperty("-1020", "WINHOST2:WN");
        PropertySet hub = new PropertySet();
        hub.putProperty("-1020", "HUB_MAIN");
        // WINHOST2:WN comes before HUB_MAIN, so the hub directly follows a member that has a thru
        // node.
        list.putProperty("-1043", new Array(new Object[] { winhost2, hub }));
        ManagedSystemListHelper.PutManagedSystemList(DeleteMSActionHandler.WICS_MSL, list);
        PBasedModel wics = new PBasedModel();
        wics.putProperty("NODE", DeleteMSActionHandler.WICS_MSL);
        // An empty Hashtable, a one-element array holding the list's node, null and 0 are passed
        // as the handler's arguments.
        new DeleteMSActionHandler().executeNavigator(new Hashtable(), new Object[] { wics }, null, 0);
        // Compared with the first case's result, only WINHOST2:WN is gone: "HUB_MAIN WINHOST1:WN
        // LNXHOST1:LX".
        assertEquals("HUB_MAIN WINHOST1:WN LNXHOST1:LX", managed());
    }

    private static Navigator navigator() throws Exception {
        if (navigator == null)
            navigator = STreeCellRendererTest.logOn();
        return navigator;
    }

    /** @return the managed systems that the server knows, by name */
    private static String managed() throws Exception {
        // The "-1043" property of the result holds the systems; each one's "-1020" value is joined
        // with single spaces, so two systems give "HUB_MAIN WINHOST1:WN".
        PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16600", "");
        request.execute();
        Array systems = (Array) ((PBased) request.getResult()).getProperty("-1043");
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < systems.size(); i++)
            names.append(i > 0 ? " " : "").append(((PBased) systems.at(i)).getProperty("-1020"));
        return names.toString();
    }
}
