package candle.fw.pres.adapters;

import candle.fw.pres.Adapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A pane of tabs, one per child adapter: the tab's position is the child's Integer layout
 * constraint, its title the child's name ("-1022", else its resource group's text), its icon
 * the image named by the child's "-3000". The child of the tab brought to the front is
 * activated and the child of the tab left is deactivated.
 */
public class TabbedAdapter extends PresentationAdapter {

    private final JTabbedPane tabs = new JTabbedPane();
    private final Vector tabAdapters = new Vector();
    private Adapter shown;

    /**
     * An empty tab pane.
     */
    public TabbedAdapter() {
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Adapter front = adapterOf(tabs.getSelectedComponent());
                if (front != shown) {
                    if (shown != null) {
                        shown.deactivate();
                    }
                    shown = front;
                    if (front != null) {
                        front.activate();
                    }
                }
            }
        });
    }

    /** @return the JTabbedPane */
    public Object getComponent() {
        return tabs;
    }

    private Adapter adapterOf(Component tab) {
        for (int i = 0; tab != null && i < tabAdapters.size(); i++) {
            Adapter a = (Adapter) tabAdapters.elementAt(i);
            if (a.getLayoutComponent() == tab) {
                return a;
            }
        }
        return null;
    }

    /**
     * Adds the child's layout component as a tab.
     *
     * @param child the child
     */
    public void addComponent(Adapter child) {
        Object constraints = child instanceof PresentationAdapter ? ((PresentationAdapter) child).getLayoutConstraints() : null;
        int index = constraints instanceof Integer ? Math.min(((Integer) constraints).intValue(), tabs.getTabCount()) : tabs.getTabCount();
        String title = (String) child.getProperty("-1022");
        ResourceGroup group = child.getResourceGroup();
        if (title == null && group != null) {
            title = group.getText();
        }
        Icon icon = null;
        try {
            Image image = ResImage.getImage((String) child.getProperty("-3000"));
            icon = image == null ? null : new ImageIcon(image);
        } catch (RuntimeException e) {
            // no image named: the tab shows its title alone
        }
        tabAdapters.addElement(child);
        tabs.insertTab(title == null ? "" : title, icon, (Component) child.getLayoutComponent(), null, index);
    }

    /**
     * Removes the child's tab.
     *
     * @param child the child
     */
    public void removeComponent(Adapter child) {
        tabAdapters.removeElement(child);
        tabs.remove((Component) child.getLayoutComponent());
    }

    public void cleanup() {
        super.cleanup();
        tabAdapters.removeAllElements();
        shown = null;
        tabs.removeAll();
    }
}
