/*
 * Renames an item of the view being edited in the navigator view editor and checks that the
 * navigator shows the new name once the editor closes. Both trees are located with
 * NavigatorViewEditorDialogTest.findTrees. A right-button press on "Windows Systems" in the edited
 * tree raises its popup, and the popup's first item opens the properties dialog, where NAME is set
 * and OK applied.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The popup menu of an item of the view edited in the navigator view editor opens the item's
 * properties: the name changed there is saved with the view, and the navigator shows it once the
 * editor closes.
 */
public class NavigatorItemPropertiesDialogTest {

    @Test(timeout = 60000)
    public void renamesAnItemOfTheEditedView() throws Exception {
        WorkspaceFrame frame = MenuBarAdapterTest.start();
        Dialog editor = MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "Edit Navigator View..."));
        NavigatorViewEditorDialogTest trees = new NavigatorViewEditorDialogTest();
        trees.findTrees(editor);
        SwingUtilities.invokeAndWait(() -> {
            // The press goes to the centre of the item's row bounds so the tree maps it onto that
            // row.
            Rectangle item = trees.right.getRowBounds(NavigatorViewEditorDialogTest.row(trees.right, "Windows Systems"));
            // Dispatched straight to the tree as a popup trigger rather than moved there with a
            // robot.
            trees.right.dispatchEvent(new MouseEvent(trees.right, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                item.x + item.width / 2, item.y + item.height / 2, 1, true, MouseEvent.BUTTON3));
        });
        // The popup is found as the first element of the menu selection path, polled until that
        // path is non-empty.
        JPopupMenu menu = (JPopupMenu) MenuBarAdapterTest.waitFor(() -> {
            Object[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length == 0 ? null : path[0];
        });
        DialogAdapter properties = DialogAdapter.findDialogAdapter(
            MenuBarAdapterTest.open((JMenuItem) menu.getComponent(0)));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) CreateUserDialogTest.named((Container) properties.getComponent(), "NAME"))
                .setText("Windows Servers");
            properties.editOK(null);
        });

        // Taken before Close because the wait below compares by identity: a different model object
        // means the navigator has loaded the saved view.
        Object before = Workplace.getWorkplace().getNavigator().getCurrentContext().getModel();
        SwingUtilities.invokeAndWait(() -> CreateSitDialogTest.button(editor, "Close").doClick());
        PBasedTree tree = (PBasedTree) MenuBarAdapterTest.waitFor(() -> {
            Object now = Workplace.getWorkplace().getNavigator().getCurrentContext().getModel();
            return now != before ? now : null;
        });
        // The renamed item is expected as the first child of the new tree's root.
        assertEquals("Windows Servers", ((PBased) tree.childNodeAt(tree.getRootNode(), 0)).getProperty("-1022"));
    }
}
