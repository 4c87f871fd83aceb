/*
 * Starts the client, waits until the workspace's text area view is laid out, and clicks the
 * title-bar button whose ActionAdapter carries action 1035. It then checks that the enclosing
 * split pane has no right component and that the notepad fills more than nine tenths of the pane's
 * width. The title-bar button is found by a recursive depth-first search over components.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.ActionAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Workplace;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * From the start, Maximize on the notepad view's title bar: the view alone fills the workspace.
 */
public class SplitterAdapterTest {

    @Test(timeout = 60000)
    public void aMaximizedViewFillsTheWorkspace() throws Exception {
        MenuBarAdapterTest.start();
        // Waits until a TextAreaAdapter exists and its layout component has a parent, because the
        // title bar is searched under that parent.
        final Component notepad = (Component) MenuBarAdapterTest.waitFor(() -> {
            Enumeration views = Workplace.getWorkplace().getNavigator().getCurrentWorkspace()
                .findAdapters(TextAreaAdapter.class.getName());
            Component view = views.hasMoreElements() ? (Component) ((TextAreaAdapter) views.nextElement()).getLayoutComponent() : null;
            return view != null && view.getParent() != null ? view : null;
        });
        final AbstractButton maximize = button(notepad.getParent(), 1035);
        SwingUtilities.invokeAndWait(() -> maximize.doClick());
        final JSplitPane holder = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, notepad);
        // Waits for the split pane to be revalidated before any widths are read.
        MenuBarAdapterTest.waitFor(() -> holder.isValid() ? Boolean.TRUE : null);
        assertNull(holder.getRightComponent());
        // For example, with a 1000-pixel pane the notepad must be wider than 900 pixels (1000 * 9
        // / 10 in integer arithmetic).
        assertTrue(notepad.getWidth() + " of " + holder.getWidth(), notepad.getWidth() > holder.getWidth() * 9 / 10);
    }

    /** @return the button of a view's title bar that takes an action */
    static AbstractButton button(Container bar, int action) {
        Component[] children = bar.getComponents();
        // Depth-first search: a matching child is returned before its subtree is searched, so the
        // first match in component order wins.
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && ((AbstractButton) children[i]).getAction() instanceof ActionAdapter
                && ((ActionAdapter) ((AbstractButton) children[i]).getAction()).getAction() == action)
                return (AbstractButton) children[i];
            AbstractButton inside = children[i] instanceof Container ? button((Container) children[i], action) : null;
            if (inside != null)
                return inside;
        }
        // Returns null when no button in the tree carries the action.
        return null;
    }
}
