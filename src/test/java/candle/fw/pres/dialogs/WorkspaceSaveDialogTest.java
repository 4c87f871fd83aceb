/*
 * Starts the client, notes the size of the sequence under -4060 in the current workspace, and
 * saves that workspace as Night Shift through the Save Workspace As dialog. It then checks that
 * the dialog closed and the frame title took the new name. Last, it selects another item's
 * workspace and then Night Shift for enterprise, and compares the name and sequence size read
 * back.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.WorkspaceFrame;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Saving a workspace under a new name from the File menu: the workspace shown takes the name,
 * and the navigator reads it back, with its views, when it asks for that workspace of the item.
 */
public class WorkspaceSaveDialogTest {

    @Test(timeout = 60000)
    public void saveAsStoresTheWorkspaceThatTheNextReadShows() throws Exception {
        WorkspaceFrame frame = MenuBarAdapterTest.start();
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        // Taken before the save so that the workspace read back can be compared against the same
        // count.
        int views = ((Sequence) navigator.getCurrentWorkspace().getProperty("-4060")).size();
        final Dialog dialog = MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "Save Workspace As..."));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) CreateUserDialogTest.named(dialog, "WS_NAME")).setText("Night Shift");
            // Typing and clicking run together on the event thread, and the assertion below
            // expects the dialog hidden once invokeAndWait returns.
            ok(dialog).doClick();
        });
        assertFalse(dialog.isShowing());
        assertEquals("Enterprise - Night Shift", ((Frame) frame.getComponent()).getTitle());

        // Switching to the winhost1 workspace first means the next call must select Night Shift
        // again, rather than start with it already current.
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("", null, "winhost1", null, null));
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("Night Shift", null, "enterprise", null, null));
        Workspace workspace = navigator.getCurrentWorkspace();
        assertEquals("Night Shift", workspace.getProperty("-1022"));
        assertEquals(views, ((Sequence) workspace.getProperty("-4060")).size());
    }

    /** @return the OK button under a container, or null */
    private static AbstractButton ok(Container container) {
        // Depth-first in component order, returning the first button whose text is exactly OK.
        // Buttons are containers too, so a button with other text is searched inside as well.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            AbstractButton found = c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())
                ? (AbstractButton) c : c instanceof Container ? ok((Container) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
