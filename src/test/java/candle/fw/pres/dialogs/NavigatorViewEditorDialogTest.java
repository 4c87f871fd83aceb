package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.InputEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The navigator view editor, opened from the Edit menu once the client has started: an item of
 * the navigator's view dragged onto another moves there, a new view is created and an item of the
 * view edited before is dragged into it; when the editor closes, the navigator shows the move.
 */
public class NavigatorViewEditorDialogTest {

    private JTree left;
    JTree right;

    @Test(timeout = 60000)
    public void movesAnItemCreatesAViewAndCopiesAnItemIntoIt() throws Exception {
        WorkspaceFrame frame = MenuBarAdapterTest.start();
        Dialog editor = MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "Edit Navigator View..."));
        findTrees(editor);
        drag(right, "Linux Systems", right, "Windows Systems");
        MenuBarAdapterTest.waitFor(() -> depth(right, "Linux Systems") == 3 ? Boolean.TRUE : null);

        SwingUtilities.invokeLater(() -> CreateSitDialogTest.button(editor, "Create New Navigator View...").doClick());
        DialogAdapter properties = (DialogAdapter) MenuBarAdapterTest.waitFor(() -> {
            java.awt.Window[] windows = java.awt.Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                DialogAdapter d = windows[i].isShowing() ? DialogAdapter.findDialogAdapter(windows[i]) : null;
                if (d instanceof NavigatorViewPropertiesDialog)
                    return d;
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) CreateUserDialogTest.named((Container) properties.getComponent(), "NAME")).setText("Servers");
            properties.editOK(null);
        });
        MenuBarAdapterTest.waitFor(() -> {
            findTrees(editor);
            return row(right, "Servers") == 0 ? Boolean.TRUE : null;
        });
        drag(left, "Windows Systems", right, "Servers");
        MenuBarAdapterTest.waitFor(() -> depth(right, "Windows Systems") == 2 ? Boolean.TRUE : null);

        PBasedTree before = (PBasedTree) Workplace.getWorkplace().getNavigator().getCurrentContext().getModel();
        SwingUtilities.invokeAndWait(() -> CreateSitDialogTest.button(editor, "Close").doClick());
        PBasedTree tree = (PBasedTree) MenuBarAdapterTest.waitFor(() -> {
            Object now = Workplace.getWorkplace().getNavigator().getCurrentContext().getModel();
            return now != before ? now : null;
        });
        int children = 0;
        for (Enumeration e = tree.childNodes(tree.getRootNode()); e.hasMoreElements(); children++) {
            PBased windows = (PBased) e.nextElement();
            assertEquals("Windows Systems", windows.getProperty("-1022"));
            assertEquals(2, ((Number) windows.getProperty("-1048")).intValue());
        }
        assertEquals(1, children);
    }

    /** Finds the source (left) and edited (right) trees of the editor. */
    void findTrees(Dialog editor) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            left = null;
            collect(editor);
            if (left.getLocationOnScreen().x > right.getLocationOnScreen().x) {
                JTree first = left;
                left = right;
                right = first;
            }
        });
    }

    private void collect(Container root) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (c instanceof JTree && c.isShowing()) {
                if (left == null)
                    left = (JTree) c;
                else
                    right = (JTree) c;
            } else if (c instanceof Container)
                collect((Container) c);
        }
    }

    /** @return the row of the item named so in a tree, or -1 */
    public static int row(JTree tree, String name) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (name.equals(((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022")))
                return i;
        }
        return -1;
    }

    /** @return the length of the path to the item named so in a tree, or -1 */
    private static int depth(JTree tree, String name) {
        int row = row(tree, name);
        return row < 0 ? -1 : tree.getPathForRow(row).getPathCount();
    }

    /** Selects an item of a tree with the mouse, drags it and drops it on an item of another (or the same). */
    private static void drag(JTree from, String item, JTree to, String target) throws Exception {
        Robot robot = new Robot();
        place(from);
        // a click that a loaded machine loses before the dialog takes input is made again
        for (int tries = 0; tries < 10 && !Boolean.TRUE.equals(CreateSitDialogTest.call(() -> from.isRowSelected(row(from, item)))); tries++) {
            Point start = center(from, item);
            robot.mouseMove(start.x, start.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.delay(300);
        }
        drag(from, item, center(to, target));
    }

    /**
     * Moves the window of a component by a pixel and back and waits until that is done. Without a
     * window manager, the place that the toolkit keeps for a newly shown window can differ from
     * the display's (seen: a dialog centred on the display was taken to be at 0,0); after a move
     * that the toolkit asks for itself, the two agree, so screen points taken from it are right.
     */
    public static void place(Component c) throws Exception {
        Robot robot = new Robot();
        robot.waitForIdle();
        Window w = SwingUtilities.getWindowAncestor(c);
        SwingUtilities.invokeAndWait(() -> {
            Point p = w.getLocation();
            w.setLocation(p.x + 1, p.y);
            w.setLocation(p);
        });
        robot.waitForIdle();
    }

    /**
     * Presses the mouse on an item of a tree, drags it and drops it at a point of the screen; the
     * drag starts where the mouse first moves far enough, still on the item. The mouse is let go
     * once the drag has seen it at the end; a gesture that a loaded machine lost, so that no drag
     * started, is let go (nothing takes that release) and made again.
     */
    public static void drag(JTree from, String item, Point end) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        final Point[] seen = new Point[1];
        DragSourceMotionListener moved = e -> seen[0] = e.getLocation();
        DragSource.getDefaultDragSource().addDragSourceMotionListener(moved);
        try {
            for (int tries = 0; tries < 3 && seen[0] == null; tries++) {
                Point start = center(from, item);
                robot.mouseMove(start.x, start.y);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseMove(start.x + 8, start.y);
                for (int i = 1; i <= 10; i++)
                    robot.mouseMove(start.x + (end.x - start.x) * i / 10, start.y + (end.y - start.y) * i / 10);
                for (int i = 0; i < 30 && !end.equals(seen[0]); i++) {
                    robot.mouseMove(end.x, end.y + 1);
                    robot.mouseMove(end.x, end.y);
                    robot.delay(100);
                }
                robot.delay(300);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                robot.waitForIdle();
            }
        } finally {
            DragSource.getDefaultDragSource().removeDragSourceMotionListener(moved);
        }
    }

    static Point center(JTree tree, String name) throws Exception {
        Point[] result = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = tree.getPathForRow(row(tree, name));
            Rectangle bounds = tree.getPathBounds(path);
            Point origin = tree.getLocationOnScreen();
            result[0] = new Point(origin.x + bounds.x + bounds.width / 2, origin.y + bounds.y + bounds.height / 2);
        });
        return result[0];
    }
}
