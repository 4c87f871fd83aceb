package candle.fw.pres;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.dialogs.NavigatorViewEditorPanelHandler;

import com.objectspace.jgl.Pair;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The navigator offers above its tree the navigator views assigned to the user: a view saved as
 * the navigator view editor saves it and given to the user as user administration gives it is
 * chosen there, and the navigator shows its items.
 */
public class NavigatorTest {

    @Test(timeout = 60000)
    public void showsTheViewChosenAmongTheUsersViews() throws Exception {
        MenuBarAdapterTest.start();
        PropertySet view = new PropertySet();
        view.putProperty("-1020", "night");
        view.putProperty("-1022", "Night Shift View");
        view.putProperty("-5003", "STATEFUL");
        view.putProperty("-5004", "night");
        save(view, NavigatorViewEditorPanelHandler.CREATE_TOPOLOGY, null);
        PropertySet item = new PropertySet();
        item.putProperty("-1020", "winhost1");
        item.putProperty("-1022", "WINHOST1");
        save(item, NavigatorViewEditorPanelHandler.ADD_NODE, "night");
        User user = UserManager.getCurrentUser();
        user.getAssignedViews().add(view);
        UserManager.putUser(user);

        Navigator navigator = Workplace.getWorkplace().getNavigator();
        JComboBox views = (JComboBox) CMWAppletTest.find(
            (Container) navigator.getLayoutAdapter().getLayoutComponent(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> {
            views.showPopup();
            views.setSelectedItem("Night Shift View");
            views.hidePopup();
        });
        PBasedTree tree = (PBasedTree) navigator.getCurrentContext().getModel();
        PBased root = (PBased) tree.getRootNode();
        assertEquals("Night Shift View", root.getProperty("-1022"));
        assertEquals("WINHOST1", ((PBased) tree.childNodeAt(root, 0)).getProperty("-1022"));
        assertEquals(root, navigator.getSelectedModel());
    }

    /** Saves a navigator view, or an item of the view under an item, as the editor does. */
    private static void save(PropertySet object, Pair code, String parent) throws Exception {
        PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 1, "STATEFUL", "night");
        request.setObject(object);
        request.putConstraint("-2031", code.first);
        if (parent != null)
            request.putConstraint("NODE", parent);
        request.execute();
    }
}
