package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.FlyoverTipManager;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ToolTipRenderer;
import candle.fw.resources.KfwBundle;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree view: a JTree in a scroll pane over the adapter's PBasedTree model, drawn by an
 * STreeCellRenderer, which also shows the event flyover of the nodes that carry events. Selecting a node tells the model select listeners (the navigator,
 * a dialog); selecting a "more" node asks the collapse-expand listeners for more children
 * instead. Expanding and collapsing nodes is told to the collapse-expand listeners, which may
 * load the children of a node that holds only a dummy node ("Loading...").
 */
public class TreeAdapter extends PresentationAdapter {

    private static final String DUMMY_TYPE = "*DUMMY*";
    private static final String MORE_TYPE = "*MORE*";
    private static final String ERROR_TYPE = "*ERROR*";

    private final JTree tree;
    private final JScrollPane scrollPane;
    /** The scroll pane, with the choice of navigator views above it in the navigator. */
    private final JPanel pane = new JPanel(new BorderLayout());
    private final Vector collapseExpandListeners = new Vector();

    /** @return a new tree view */
    public static TreeAdapter make() {
        return new TreeAdapter();
    }

    /**
     * An empty tree view.
     */
    public TreeAdapter() {
        tree = new JTree((TreeModel) null) {
            // a renderer that draws its own tips (the event flyover) is asked for them
            private ToolTipRenderer tips() {
                return getCellRenderer() instanceof ToolTipRenderer && FlyoverTipManager.sharedInstance().isEnabled()
                    ? (ToolTipRenderer) getCellRenderer() : null;
            }

            public String getToolTipText(MouseEvent e) {
                return tips() == null ? super.getToolTipText(e) : tips().getToolTipText(this, e);
            }

            public Point getToolTipLocation(MouseEvent e) {
                return tips() == null ? super.getToolTipLocation(e) : tips().getToolTipPosition(this, e);
            }

            public JToolTip createToolTip() {
                JToolTip tip = tips() == null ? null : tips().makeToolTip(this);
                return tip == null ? super.createToolTip() : tip;
            }
        };
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new STreeCellRenderer(this));
        ToolTipManager.sharedInstance().registerComponent(tree);
        scrollPane = new JScrollPane(tree);
        pane.add(scrollPane);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = e.getPath();
                if (path == null || !e.isAddedPath() || isDragButton(EventQueue.getCurrentEvent())) {
                    return;
                }
                selected(path);
            }
        });
        // a press on an item that may be dragged selects it to drag: it is told selected once
        // the button is released on it, and not when it is dropped on another view
        tree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                TreePath path = tree.getSelectionPath();
                if (isDragButton(e) && path != null && path.equals(tree.getPathForLocation(e.getX(), e.getY()))) {
                    selected(path);
                }
            }
        });
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
                for (Enumeration l = listeners(); l.hasMoreElements();) {
                    ((CollapseExpandEventListener) l.nextElement()).willExpand(event(e.getPath()));
                }
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
                for (Enumeration l = listeners(); l.hasMoreElements();) {
                    ((CollapseExpandEventListener) l.nextElement()).willCollapse(event(e.getPath()));
                }
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
                for (Enumeration l = listeners(); l.hasMoreElements();) {
                    ((CollapseExpandEventListener) l.nextElement()).hasExpanded(event(e.getPath()));
                }
            }

            public void treeCollapsed(TreeExpansionEvent e) {
                for (Enumeration l = listeners(); l.hasMoreElements();) {
                    ((CollapseExpandEventListener) l.nextElement()).hasCollapsed(event(e.getPath()));
                }
            }
        });
    }

    /** Makes the drag-and-drop helper that the definition's state asks for. */
    public Object initialize(MutablePBased definition) throws InvalidObjException {
        super.initialize(definition);
        dndHelper = new TreeAdapterDnDHelper(this);
        return this;
    }

    /**
     * A node is selected: the model select listeners are told, or, for a "more" node, the
     * collapse-expand listeners.
     */
    private void selected(TreePath path) {
        if (isMoreNode(path.getLastPathComponent())) {
            for (Enumeration l = listeners(); l.hasMoreElements();) {
                ((CollapseExpandEventListener) l.nextElement()).moreSelected(event(path));
            }
        } else if (modelSelectDispatcher != null && path.getLastPathComponent() instanceof PBased) {
            modelSelectDispatcher.modelSelected(new ModelEvent(this, (PBased) path.getLastPathComponent()));
        }
    }

    /** @return whether the event is of the left button on the tree, whose state lets items be dragged ("-1650") */
    private boolean isDragButton(AWTEvent event) {
        return event instanceof MouseEvent && event.getSource() == tree
            && SwingUtilities.isLeftMouseButton((MouseEvent) event) && Boolean.TRUE.equals(getState().getProperty("-1650"));
    }

    private Enumeration listeners() {
        return ((Vector) collapseExpandListeners.clone()).elements();
    }

    private CollapseExpandEvent event(TreePath path) {
        return new CollapseExpandEvent(this, this, path);
    }

    //-- placeholder nodes ------------------------------------------------

    /**
     * @return a new placeholder child, kept until its parent's children are loaded; its name
     *         ("-1022") is empty, so that children added in name order go after it
     */
    public static PBasedModel createDummyNode() {
        PBasedModel node = new PBasedModel(DUMMY_TYPE);
        node.putProperty("-1022", "");
        return node;
    }

    /** @return a new last child that asks for more children when selected */
    public static PBasedModel createMoreNode() {
        PBasedModel node = new PBasedModel(MORE_TYPE);
        node.putProperty("-1022", KfwBundle.getBundle().getString("TREE_MORE"));
        return node;
    }

    /** @return true for a node made by createDummyNode */
    public static boolean isDummyNode(Object node) {
        return isNodeOfType(node, DUMMY_TYPE);
    }

    /** @return true for a node made by createMoreNode */
    public static boolean isMoreNode(Object node) {
        return isNodeOfType(node, MORE_TYPE);
    }

    /** @return true for a node standing for a branch that failed to load */
    public static boolean isErrorNode(Object node) {
        return isNodeOfType(node, ERROR_TYPE);
    }

    private static boolean isNodeOfType(Object node, String type) {
        return node instanceof PBased && type.equals(((PBased) node).getProperty("-1021"));
    }

    //-- view -------------------------------------------------------------

    /** @return the JTree */
    public Object getComponent() {
        return tree;
    }

    /** @return the pane of the tree */
    public Object getLayoutComponent() {
        return pane;
    }

    /** Shows a PBasedTree model; any other model empties the tree. */
    public void updateComponentFromModel(PBasedModel model) {
        tree.setModel(model instanceof PBasedTree ? new TreeModelAdapter((PBasedTree) model) : null);
    }

    /** Shows the adapter's model anew. */
    public void renderComponent() {
        updateComponentFromModel(getModel());
        render();
    }

    /**
     * @param x a point of the tree
     * @param y a point of the tree
     * @return the node at the point, or null
     */
    public Object getObjectUnderMouse(int x, int y) {
        TreePath path = tree.getPathForLocation(x, y);
        return path == null ? null : path.getLastPathComponent();
    }

    /** @return the path of a node of the model, or null */
    private TreePath pathOf(Object node) {
        Object[] path = getModel() instanceof PBasedTree && node != null ? ((PBasedTree) getModel()).getPathForNode(node) : null;
        return path == null ? null : new TreePath(path);
    }

    //-- navigator views --------------------------------------------------

    /**
     * For the navigator: the pane offers above the tree the navigator views assigned to the user
     * ("-12107"), listed anew each time the choice opens; the navigator shows the view chosen.
     */
    public void offerViews() {
        final JComboBox views = new JComboBox();
        listViews(views);
        views.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                listViews(views);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        views.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    getWorkspace().getNavigator().showView(
                        (PBased) UserManager.getCurrentUser().getAssignedViews().at(views.getSelectedIndex()));
                }
            }
        });
        pane.add(views, BorderLayout.NORTH);
    }

    /** Lists the names of the user's navigator views, the one shown selected. */
    private void listViews(JComboBox views) {
        Array assigned = UserManager.getCurrentUser().getAssignedViews();
        Object shown = getContext().getModelRequest().getOperand();
        DefaultComboBoxModel names = new DefaultComboBoxModel();
        for (int i = 0; assigned != null && i < assigned.size(); i++) {
            PBased view = (PBased) assigned.at(i);
            names.addElement(view.getProperty("-1022"));
            if (view.getProperty("-1020").equals(shown)) {
                names.setSelectedItem(view.getProperty("-1022"));
            }
        }
        views.setModel(names);
    }

    //-- popup menu -------------------------------------------------------

    /**
     * Offers the actions of the view's type (in the navigator: of the item selected), then, in
     * the navigator, those of each event of the item (a row of its event flyover).
     */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent event) {
        super.buildPopup(menu, dispatcher, event);
        Navigator navigator = isNavigator() && getWorkspace() != null ? getWorkspace().getNavigator() : null;
        Enumeration rows = navigator == null ? null : EventFlyoverRenderer.getRows(navigator.getSelectedModel()).elements();
        while (rows != null && rows.hasMoreElements()) {
            menu.addSeparator();
            ObjectTypeMgr.addObjectActions(getActionContext(), menu, dispatcher, (Typed) rows.nextElement(), false);
        }
    }

    /** Hides an event of an item (a flyover row): the navigator's context leaves it out. */
    public void hideObject(Object object) {
        getContext().removeObject(object);
    }

    //-- selection and expansion ------------------------------------------

    /**
     * Selects a node: the model select listeners are told.
     *
     * @param node the node
     * @param scroll true to scroll it into view
     */
    public void selectObject(Object node, boolean scroll) {
        selectObject(node, scroll, false);
    }

    /**
     * Selects a node.
     *
     * @param node the node
     * @param scroll true to scroll it into view
     * @param extend true to add it to the selection rather than replace it
     */
    public void selectObject(Object node, boolean scroll, boolean extend) {
        TreePath path = pathOf(node);
        if (path == null) {
            return;
        }
        if (extend) {
            tree.addSelectionPath(path);
        } else {
            tree.setSelectionPath(path);
        }
        if (scroll) {
            tree.scrollPathToVisible(path);
        }
    }

    /** @param node a node whose path is expanded */
    public void expandObject(PBased node) {
        TreePath path = pathOf(node);
        if (path != null) {
            tree.expandPath(path);
        }
    }

    /** @param nodes the nodes whose paths are expanded, as getExpandedObjects returned them */
    public void expandObjects(Array nodes) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            expandObject((PBased) nodes.at(i));
        }
    }

    /** @return the nodes expanded now, parents before children */
    public Array getExpandedObjects() {
        Array nodes = new Array();
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.isExpanded(row)) {
                nodes.add(tree.getPathForRow(row).getLastPathComponent());
            }
        }
        return nodes;
    }

    /** Expands every node, those loaded on expansion included. */
    public void expandAll() {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /** @param l told of the expansions, collapses and "more" selections */
    public void addCollapseExpandEventListener(CollapseExpandEventListener l) {
        if (!collapseExpandListeners.contains(l)) {
            collapseExpandListeners.addElement(l);
        }
    }

    /** @param l no longer told */
    public void removeCollapseExpandEventListener(CollapseExpandEventListener l) {
        collapseExpandListeners.removeElement(l);
    }

    public void cleanup() {
        super.cleanup();
        collapseExpandListeners.removeAllElements();
        tree.setModel(null);
    }
}
