package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.adapters.PanelAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import org.junit.Test;

/**
 * A presentation adapter lays its children out: a child added is parented and its component
 * placed by its constraints; a child removed leaves the container; ending all children ends
 * them.
 */
public class PresentationAdapterTest {

    @Test
    public void childrenArePlacedRemovedAndEnded() {
        PanelAdapter parent = new PanelAdapter();
        PanelAdapter child = new PanelAdapter();
        Container panel = (Container) parent.getComponent();
        Component childPanel = (Component) child.getComponent();

        parent.addAdapter(child, BorderLayout.NORTH);
        assertSame(parent, child.getParent());
        assertSame(childPanel, ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.NORTH));
        assertEquals(child, parent.getAdapters().nextElement());

        parent.removeAdapter(child);
        assertFalse(panel.isAncestorOf(childPanel));
        assertNull(child.getParent());
        assertFalse(parent.getAdapters().hasMoreElements());

        parent.addAdapter(child);
        assertTrue(panel.isAncestorOf(childPanel));
        parent.removeAndEndAllAdapters();
        assertNull(child.getComponent());
        assertFalse(panel.isAncestorOf(childPanel));
    }
}
