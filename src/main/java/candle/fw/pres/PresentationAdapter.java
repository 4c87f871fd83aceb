package candle.fw.pres;

import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The base class of the adapters that are seen: views, panes, bars and windows. A presentation
 * adapter holds the adapters laid out inside it (its children, each placed by its layout
 * constraints "-4003"), offers a popup menu of actions on its component, and tells the splitter
 * that holds it whether it may be split, maximized or exported, whether it is the navigator,
 * and which tool bar it brings.
 */
public abstract class PresentationAdapter extends Adapter implements ActionAdapterListener {

    /** The mouse listener of the component; made by registerComponentListeners if unset. */
    protected MouseListener mouseListener;

    /** The key listener of the component, if the adapter has one. */
    protected KeyListener keyListener;

    private Vector adapters;
    private boolean splittable = true;
    private boolean popupEnabled = true;
    private boolean ignoreToolBarToggle = false;

    //-- LAYOUT -----------------------------------------------------------

    /** @return the constraints that place this adapter in its parent ("-4003"), or null */
    public Object getLayoutConstraints() {
        return getProperty("-4003");
    }

    /** @param constraints the constraints that place this adapter in its parent */
    public void setLayoutConstraints(Object constraints) {
        if (constraints == null)
            removeProperty("-4003");
        else
            putProperty("-4003", constraints);
    }

    /** @return the adapters laid out in this one, or null when there are none */
    public Enumeration getAdapters() {
        return adapters == null ? null : adapters.elements();
    }

    /**
     * Lays out a child adapter in this one, by its own constraints.
     *
     * @param child the child
     */
    public void addAdapter(Adapter child) {
        addAdapter(child, null);
    }

    /**
     * Lays out a child adapter in this one: it becomes a child, gets its constraints, and its
     * component is added to this adapter's component.
     *
     * @param child the child
     * @param constraints its constraints, or null to keep its own
     */
    public void addAdapter(Adapter child, Object constraints) {
        if (constraints != null && child instanceof PresentationAdapter)
            ((PresentationAdapter) child).setLayoutConstraints(constraints);
        if (adapters == null)
            adapters = new Vector();
        adapters.removeElement(child);
        adapters.addElement(child);
        child.setParent(this);
        addComponent(child);
    }

    /**
     * Removes a child adapter and its component from this one; the child is not ended.
     *
     * @param child the child
     */
    public void removeAdapter(Adapter child) {
        removeComponent(child);
        if (adapters != null)
            adapters.removeElement(child);
        if (child != null && child.getParent() == this)
            child.setParent(null);
    }

    /** Removes every child adapter and ends it. */
    public void removeAndEndAllAdapters() {
        if (adapters == null)
            return;
        Object[] children = adapters.toArray();
        for (int i = 0; i < children.length; i++) {
            removeAdapter((Adapter) children[i]);
            ((Adapter) children[i]).end();
        }
    }

    /**
     * Adds the layout component of a child to this adapter's container component, with the
     * child's layout constraints.
     *
     * @param child the child
     */
    public void addComponent(Adapter child) {
        Object container = getContainerComponent();
        Object component = child.getLayoutComponent();
        if (container instanceof Container && component instanceof Component) {
            Object constraints = child instanceof PresentationAdapter
                ? ((PresentationAdapter) child).getLayoutConstraints() : null;
            if (constraints != null)
                ((Container) container).add((Component) component, constraints);
            else
                ((Container) container).add((Component) component);
        }
    }

    /**
     * Removes the layout component of a child from this adapter's container component.
     *
     * @param child the child
     */
    public void removeComponent(Adapter child) {
        Object container = getContainerComponent();
        Object component = child == null ? null : child.getLayoutComponent();
        if (container instanceof Container && component instanceof Component)
            ((Container) container).remove((Component) component);
    }

    /**
     * Lays the component out again.
     *
     * @param relayoutContained true to lay out the children too
     */
    public void layout(boolean relayoutContained) {
        Object component = getLayoutComponent();
        if (component instanceof Component)
            ((Component) component).validate();
        if (relayoutContained)
            layoutChildren();
    }

    /** Lays out each child adapter with its children. */
    public void layoutChildren() {
        Enumeration children = getAdapters();
        while (children != null && children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof PresentationAdapter)
                ((PresentationAdapter) child).layout(true);
        }
    }

    /** Shows the adapter: renders its component (a window is shown). */
    public void run() {
        renderComponent();
    }

    /** Renders the component; windows show themselves, views show their model. */
    public void renderComponent() {
        render();
    }

    /** Shows the changes of the component: it is validated and repainted. */
    public void render() {
        Object component = getLayoutComponent();
        if (component instanceof JComponent)
            ((JComponent) component).revalidate();
        else if (component instanceof Component)
            ((Component) component).validate();
        repaintComponent();
    }

    /** Repaints the component. */
    public void repaintComponent() {
        Object component = getComponent();
        if (component instanceof Component)
            ((Component) component).repaint();
    }

    //-- PANE PROPERTIES --------------------------------------------------

    /** @return whether this pane may be split */
    public boolean isSplittable() {
        return splittable;
    }

    /** @param splittable whether this pane may be split */
    public void setSplittable(boolean splittable) {
        this.splittable = splittable;
    }

    /**
     * @return whether this adapter shows the navigator ("-5000"): a workspace saves its place
     *         under that id, and views take the items dragged from it
     */
    public boolean isNavigator() {
        return Boolean.TRUE.equals(getProperty("-5000"));
    }

    /** @param navigator whether this adapter shows the navigator */
    public void setNavigator(boolean navigator) {
        putProperty("-5000", Boolean.valueOf(navigator));
    }

    /** @return whether the component offers a popup menu */
    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    /** @param enabled whether the component offers a popup menu */
    public void setPopupEnabled(boolean enabled) {
        popupEnabled = enabled;
    }

    /**
     * @return the definition of the view's properties editor: a PresentationEditAdapter whose tabs
     *         are the pages ("-4001") that the view's type names, or null when it names none
     */
    public EditDefinition getEditDefinition() {
        AdapterType type = getAdapterType();
        PBasedList pages = type == null ? null : (PBasedList) type.getProperty("-4001");
        if (pages == null)
            return null;
        pages.putProperty("-1021", "candle.fw.pres.adapters.TabbedAdapter");
        EditDefinition definition = new EditDefinition();
        definition.putProperty("-1021", "candle.fw.pres.adapters.PresentationEditAdapter");
        definition.putProperty("-4001", pages);
        setCNPWindowName(definition);
        return definition;
    }

    /** @return whether the view's data can be exported to disk; views that can say so */
    public boolean isExportable() {
        return false;
    }

    /**
     * @param action a pane action (split, maximize, restore, ...)
     * @return whether the action applies to this pane
     */
    public boolean shouldActionBeEnabled(int action) {
        return true;
    }

    /**
     * Asks the adapter to close its pane itself.
     *
     * @return true when the adapter closed it; false leaves it to the splitter that holds it
     */
    public boolean closeAdapter() {
        return false;
    }

    /** @return the tool bar this pane brings along, or null */
    public ToolBarAdapter buildToolBar() {
        return null;
    }

    /** @return true when the pane's tool bar is shown whatever the workplace's setting */
    public boolean ignoreToolBarToggle() {
        return ignoreToolBarToggle;
    }

    /** @param ignore true to show the pane's tool bar whatever the workplace's setting */
    public void setIgnoreToolBarToggle(boolean ignore) {
        ignoreToolBarToggle = ignore;
    }

    /**
     * Turns the row cursor of a view on or off; views without rows ignore it.
     *
     * @param enabled true for a row cursor
     */
    public void setRowCursorFeature(boolean enabled) {
    }

    //-- LINKS ------------------------------------------------------------

    /**
     * @param region the region of the view
     * @return the link anchor of the region, or null
     */
    public PBased getLinkAnchor(String region) {
        PBased anchors = getLinkAnchors(false);
        return anchors == null ? null : (PBased) anchors.getProperty(region);
    }

    /**
     * Sets the link anchor of a region of the view (kept in the state).
     *
     * @param region the region
     * @param anchor the anchor: link id "-10108" and its flags
     */
    public void putLinkAnchor(String region, PropertySet anchor) {
        MutablePBased anchors = getLinkAnchors(true);
        if (anchors != null)
            anchors.putProperty(region, anchor);
    }

    /** @param region the region whose link anchor is removed */
    public void removeLinkAnchor(String region) {
        MutablePBased anchors = getLinkAnchors(false);
        if (anchors != null)
            anchors.removeProperty(region);
    }

    private MutablePBased getLinkAnchors(boolean create) {
        MutablePBased state = getState();
        if (state == null)
            return null;
        MutablePBased anchors = (MutablePBased) state.getProperty("-10104");
        if (anchors == null && create) {
            anchors = new PropertySet();
            state.putProperty("-10104", anchors);
        }
        return anchors;
    }

    /**
     * @param bookmark true to look for bookmark links
     * @return whether a link of the workspace can be followed from this view now
     */
    public boolean isAnyLinkAvailable(boolean bookmark) {
        return getFirstAvailableLink(bookmark) != null;
    }

    /**
     * @param bookmark true to look for bookmark links
     * @return the first link of the workspace ("-10103") whose context is available from this
     *         view, or null
     */
    public Link getFirstAvailableLink(boolean bookmark) {
        Vector links = getAvailableLinks(bookmark);
        return links.isEmpty() ? null : (Link) links.firstElement();
    }

    /**
     * @param bookmark true to look for bookmark links
     * @return the links of the workspace ("-10103") whose context is available from this view
     */
    public Vector getAvailableLinks(boolean bookmark) {
        Vector available = new Vector();
        Workspace ws = getWorkspace();
        PBasedList links = ws == null ? null : (PBasedList) ws.getProperty("-10103");
        PropertyContextPool pool = ws == null ? null : ws.getModelContext();
        if (links == null || pool == null)
            return available;
        Enumeration e = links.elements();
        while (e.hasMoreElements()) {
            Link link = (Link) e.nextElement();
            link.pushLinkContext(pool, bookmark);
            if (link.contextIsAvailable(pool))
                available.addElement(link);
            link.popLinkContext(pool);
        }
        return available;
    }

    //-- ACTIONS AND POPUP MENU -------------------------------------------

    /**
     * @return the context handed to the object actions: the workspace ("WORKSPACE"), this
     *         adapter ("-4301") and the current user ("USER")
     */
    public Hashtable getActionContext() {
        Hashtable context = new Hashtable();
        if (getWorkspace() != null)
            context.put("WORKSPACE", getWorkspace());
        context.put("-4301", this);
        User user = UserManager.getCurrentUser();
        if (user != null)
            context.put("USER", user);
        return context;
    }

    /**
     * Fills the popup menu with the actions that the object types define for the view (for the
     * navigator's view: for the item selected), then one for each link that can be followed from
     * the view; views add their own actions.
     *
     * @param menu the menu
     * @param dispatcher the dispatcher of its actions
     * @param event the input that asked for it
     */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher,
                              AdapterInputEvent event) {
        Navigator navigator = getWorkspace() == null ? null : getWorkspace().getNavigator();
        Typed target = isNavigator() && navigator != null ? navigator.getSelectedModel() : this;
        if (target != null)
            ObjectTypeMgr.addObjectActions(getActionContext(), menu, dispatcher, target, false);
        int id = 2000;
        for (Enumeration links = getAvailableLinks(false).elements(); links.hasMoreElements(); ) {
            while (dispatcher.getAction(new Integer(id)) != null)
                id++;
            Link link = (Link) links.nextElement();
            ActionAdapter follow = new ActionAdapter(dispatcher, id, link.toString());
            follow.setObject(link);
            menu.addAction(id);
            dispatcher.addAction(follow);
        }
    }

    /**
     * Builds the popup menu for an input and shows it where the input happened.
     *
     * @param event the input
     */
    public void popupRequested(AdapterInputEvent event) {
        if (!isPopupEnabled())
            return;
        MenuDefinition menu = new MenuDefinition();
        ActionDispatcher dispatcher = new ActionDispatcher(this);
        buildPopup(menu, dispatcher, event);
        if (menu.size() == 0 || !(event.getEvent() instanceof MouseEvent))
            return;
        JPopupMenu popup = new JPopupMenu();
        MenuBarAdapter.updateSubMenu(popup, menu, dispatcher);
        MouseEvent mouse = (MouseEvent) event.getEvent();
        popup.show(mouse.getComponent(), mouse.getX(), mouse.getY());
    }

    /**
     * Takes an input on the component: a popup trigger opens the popup menu.
     *
     * @param event the input
     */
    public void resignUIEvent(InputEvent event) {
        if (event instanceof MouseEvent && ((MouseEvent) event).isPopupTrigger())
            popupRequested(new AdapterInputEvent(this, event));
    }

    /**
     * Handles an action of the adapter's menus: an action that an object type defines (its
     * object is the pair of the action and the object) is executed, a link (its object) is
     * followed; views handle their own.
     */
    public void actionPerformed(ActionAdapterEvent e) {
        if (e.getObjSource() instanceof Pair) {
            Pair action = (Pair) e.getObjSource();
            ObjectTypeMgr.executeAction(getActionContext(), (PropertySet) action.first, action.second);
        } else if (e.getObjSource() instanceof Link) {
            getWorkspace().followLink((Link) e.getObjSource());
        }
    }

    /**
     * Cleans up the action adapters of a list.
     *
     * @param actions the list
     */
    protected void cleanupActionAdapters(Vector actions) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.elementAt(i) instanceof ActionAdapter)
                ((ActionAdapter) actions.elementAt(i)).cleanup();
        }
    }

    //-- LISTENERS AND CLEANUP --------------------------------------------

    /** Registers the mouse listener with the component, so that it offers the popup menu. */
    public void registerComponentListeners() {
        if (mouseListener == null) {
            mouseListener = new AdapterMouseListener();
        }
        Object component = getComponent();
        if (component instanceof Component) {
            ((Component) component).removeMouseListener(mouseListener);
            ((Component) component).addMouseListener(mouseListener);
        }
    }

    /** Hands the mouse presses and releases of a component that the adapter shows to the adapter. */
    public class AdapterMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            resignUIEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
            resignUIEvent(e);
        }
    }

    /** Removes the mouse listener from the component. */
    public void deregisterComponentListeners() {
        Object component = getComponent();
        if (mouseListener != null && component instanceof Component)
            ((Component) component).removeMouseListener(mouseListener);
    }

    /** Forgets the children (their owners end them) and cleans up the adapter. */
    public void cleanup() {
        super.cleanup();
        if (adapters != null) {
            adapters.removeAllElements();
            adapters = null;
        }
    }
}
