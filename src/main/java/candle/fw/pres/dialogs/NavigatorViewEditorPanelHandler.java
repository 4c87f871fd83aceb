package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.NavigatorViewEditorDnDHelper;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Handler of the navigator view editor panel (KFWz0101), the content of
 * {@link NavigatorViewEditorDialog}. The split pane ROOT_CONTAINER shows on its left a source
 * view (the first other navigator view of the same type, else the edited view itself) and on its
 * right the view being edited, the one the dialog's navigator shows. Branches are dragged from
 * the left to the right tree (copied, or attached when linked) and within the right tree (moved,
 * copied or attached); {@link NavigatorViewEditorDnDHelper} calls {@link #copyBranch},
 * {@link #moveBranch} and {@link #attachBranch}. Each item added to the edited view, or given a
 * new parent, is saved at once by a TOPOLOGY request (operation 1) with "-2031" set to
 * ADD_NODE.first and the constraint "NODE" naming the parent item. The popup menu of an item
 * of the edited view opens its {@link NavigatorItemPropertiesDialog}, which saves what it
 * changes.
 * <p>
 * The button above the edited view creates a new view of the same type through
 * {@link NavigatorViewPropertiesDialog} (its root item is named after it); the new view is
 * then edited, with the view edited before as the source. When the dialog closes after a change
 * to the view that the navigator shows, the navigator reloads it.
 */
public class NavigatorViewEditorPanelHandler extends CPanelBaseHandler implements ActionListener
{
    static Unit unit = null;

    /** Name of the split pane that holds both trees. */
    public static final String RootContainerId = "ROOT_CONTAINER";

    /** Request code (first) and name of saving a navigator view description. */
    public static final Pair CREATE_TOPOLOGY = new Pair(new Integer(1), "CREATE_TOPOLOGY");

    /** Request code (first) and name of saving an item of a navigator view. */
    public static final Pair ADD_NODE = new Pair(new Integer(2), "ADD_NODE");

    /**
     * Creates the handler; the panel builder calls it.
     */
    public NavigatorViewEditorPanelHandler()
    {
    }

    /**
     * Takes the dialog and shows the source and edited views.
     *
     * @param data the {@link NavigatorViewEditorDialog}
     */
    public void setData(Object data)
    {
        super.setData(data);
        dialog = (NavigatorViewEditorDialog) data;
        PBasedRequest request = dialog.navigator.getCurrentContext().getModelRequest();
        viewType = request.getObjectType();
        viewId = String.valueOf(request.getOperand());
        JSplitPane split = (JSplitPane) tPanel().getComponent(RootContainerId);
        createView = new JButton(KfwBundle.getBundle().getString("KFWz0101.CREATE_VIEW"));
        createView.addActionListener(this);
        editedSide = new JPanel(new BorderLayout());
        editedSide.add(createView, BorderLayout.NORTH);
        try
        {
            edited = makeTree(loadView(viewId), DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, true);
            source = makeTree(loadView(sourceViewId()), DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK, false);
            split.setLeftComponent((Component) source.getLayoutComponent());
            editedSide.add((Component) edited.getLayoutComponent(), BorderLayout.CENTER);
            split.setRightComponent(editedSide);
        }
        catch (Exception e)
        {
            dialog.setStatus(e.toString());
        }
    }

    /**
     * Creates a new view of the edited view's type and edits it, with the view edited so far as
     * the source; from an item's popup menu, opens the item's properties.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() != createView)
        {
            editItem((PBased) ((JTree) edited.getComponent()).getSelectionPath().getLastPathComponent());
            return;
        }
        String id = viewType + System.currentTimeMillis();
        PropertySet view = new PropertySet();
        view.putProperty("-1020", id);
        view.putProperty("-5003", viewType);
        view.putProperty("-5004", id);
        NavigatorViewPropertiesDialog properties = new NavigatorViewPropertiesDialog(
            (Container) dialog.getComponent(), KfwBundle.getBundle().getString("KFWc0507"), view, false);
        properties.setVisible(true);
        if (properties.wasDialogCanceled())
        {
            return;
        }
        try
        {
            TreeAdapter created = makeTree(loadView(id),
                DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, true);
            JSplitPane split = (JSplitPane) tPanel().getComponent(RootContainerId);
            source.end();
            source = makeTree(loadView(viewId), DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK, false);
            edited.end();
            edited = created;
            viewId = id;
            split.setLeftComponent((Component) source.getLayoutComponent());
            editedSide.remove(1);
            editedSide.add((Component) edited.getLayoutComponent(), BorderLayout.CENTER);
            split.revalidate();
        }
        catch (Exception failed)
        {
            dialog.setStatus(failed.toString());
        }
    }

    /** Opens the properties of an item of the edited view; the dialog saves the item. */
    private void editItem(PBased item)
    {
        PropertySet view = new PropertySet();
        view.putProperty("-1020", viewId);
        view.putProperty("-5003", viewType);
        NavigatorItemPropertiesDialog properties = NavigatorItemPropertiesDialog.make(
            (Container) dialog.getComponent(), KfwBundle.getBundle().getString("KFWc0508"), view, item, false);
        properties.setVisible(true);
        if (!properties.wasDialogCanceled())
        {
            refresh(edited, edited.getExpandedObjects());
            noteSaved();
        }
    }

    /** @return the id of the first other view of the edited view's type, else the edited view's */
    private String sourceViewId() throws Exception
    {
        PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 0, "-1023", "");
        request.putConstraint("-5003", viewType);
        request.execute();
        for (Enumeration e = ((Sequence) request.getResult()).elements(); e.hasMoreElements(); )
        {
            Object id = ((PBased) e.nextElement()).getProperty("-1020");
            if (!viewId.equals(id))
            {
                return (String) id;
            }
        }
        return viewId;
    }

    /** Reads the whole tree of a view. */
    private PBasedTree loadView(String id) throws Exception
    {
        PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 0, viewType, id);
        request.putConstraint("-1049", new Integer(Integer.MAX_VALUE));
        request.execute();
        return (PBasedTree) request.getResult();
    }

    /** Shows a tree, dragging with the given actions and taking drops when dropTarget is set. */
    private TreeAdapter makeTree(PBasedTree tree, int actions, boolean dropTarget)
    {
        TreeAdapter adapter = TreeAdapter.make();
        adapter.getState().putProperty("-1650", Boolean.TRUE);
        adapter.getState().putProperty("-1651", new Integer(actions));
        adapter.getState().putProperty("-1652", Boolean.valueOf(dropTarget));
        adapter.getState().putProperty("-1653", new Integer(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK));
        adapter.setModel(tree);
        adapter.updateComponentFromModel();
        NavigatorViewEditorDnDHelper helper = new NavigatorViewEditorDnDHelper();
        helper.setAdapter(adapter);
        helper.setEditorObject(this);
        if (dropTarget)
        {
            ((JTree) adapter.getComponent()).addMouseListener(itemMenu);
        }
        return adapter;
    }

    /** Offers, on the popup menu of an item of the edited view, the item's properties. */
    private final MouseAdapter itemMenu = new MouseAdapter()
    {
        public void mousePressed(MouseEvent e)
        {
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            JTree tree = (JTree) e.getComponent();
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            if (e.isPopupTrigger() && path != null)
            {
                tree.setSelectionPath(path);
                JPopupMenu menu = new JPopupMenu();
                menu.add(KfwBundle.getBundle().getString("MENU_VIEW_PROPS"))
                    .addActionListener(NavigatorViewEditorPanelHandler.this);
                menu.show(tree, e.getX(), e.getY());
            }
        }
    };

    /**
     * Copies a branch under the target item: new items with the same properties and ids made
     * unique in the edited view.
     *
     * @param target        the path of the new parent
     * @param branch        the path of the branch copied
     * @param targetAdapter the tree dropped on
     * @param sourceAdapter the tree dragged from
     */
    public void copyBranch(TreePath target, TreePath branch, TreeAdapter targetAdapter, TreeAdapter sourceAdapter)
    {
        if (targetAdapter == sourceAdapter && branch.isDescendant(target))
        {
            return;
        }
        Array expanded = targetAdapter.getExpandedObjects();
        copy((PBasedTree) targetAdapter.getModel(), target.getLastPathComponent(),
             (PBasedTree) sourceAdapter.getModel(), (PBased) branch.getLastPathComponent());
        refresh(targetAdapter, expanded);
    }

    private void copy(PBasedTree into, Object parent, PBasedTree from, PBased node)
    {
        if (TreeAdapter.isDummyNode(node) || TreeAdapter.isMoreNode(node))
        {
            return;
        }
        PBasedModel item = new PBasedModel();
        item.setProperties(node);
        String id = (String) node.getProperty("-1020");
        PropertySet template = new PropertySet();
        template.putProperty("-1020", id);
        for (int n = 2; into.findFirstNode(template) != null; n++)
        {
            template.putProperty("-1020", node.getProperty("-1020") + "_" + n);
        }
        item.putProperty("-1020", template.getProperty("-1020"));
        into.addEdge(parent, item, null);
        save(item, parent);
        Array children = new Array();
        for (Enumeration e = from.childNodes(node); e.hasMoreElements(); )
        {
            children.add(e.nextElement());
        }
        for (Enumeration e = children.elements(); e.hasMoreElements(); )
        {
            copy(into, item, from, (PBased) e.nextElement());
        }
    }

    /**
     * Moves a branch of the edited view under the target item; a branch of the source view is
     * copied instead. A branch is not moved into itself.
     */
    public void moveBranch(TreePath target, TreePath branch, TreeAdapter targetAdapter, TreeAdapter sourceAdapter)
    {
        if (targetAdapter != sourceAdapter)
        {
            copyBranch(target, branch, targetAdapter, sourceAdapter);
            return;
        }
        if (branch.isDescendant(target) || branch.getParentPath() == null)
        {
            return;
        }
        Array expanded = targetAdapter.getExpandedObjects();
        PBasedTree tree = (PBasedTree) targetAdapter.getModel();
        Object node = branch.getLastPathComponent();
        tree.removeAllEdges(branch.getParentPath().getLastPathComponent(), node);
        tree.addEdge(target.getLastPathComponent(), node, null);
        save((PBased) node, target.getLastPathComponent());
        refresh(targetAdapter, expanded);
    }

    /**
     * Attaches an item of the edited view under a second parent as well; an item of the source
     * view is copied instead. An item is not attached under itself.
     */
    public void attachBranch(TreePath target, TreePath branch, TreeAdapter targetAdapter, TreeAdapter sourceAdapter)
    {
        if (targetAdapter != sourceAdapter)
        {
            copyBranch(target, branch, targetAdapter, sourceAdapter);
            return;
        }
        if (branch.isDescendant(target))
        {
            return;
        }
        Array expanded = targetAdapter.getExpandedObjects();
        Object node = branch.getLastPathComponent();
        ((PBasedTree) targetAdapter.getModel()).addEdge(target.getLastPathComponent(), node, null);
        save((PBased) node, target.getLastPathComponent());
        refresh(targetAdapter, expanded);
    }

    /** Saves an item of the edited view under its parent. */
    private void save(PBased item, Object parent)
    {
        try
        {
            PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 1, viewType, viewId);
            PropertySet object = new PropertySet();
            object.setProperties(item);
            request.setObject(object);
            request.putConstraint("-2031", ADD_NODE.first);
            request.putConstraint("NODE", ((PBased) parent).getProperty("-1020"));
            request.execute();
            noteSaved();
        }
        catch (Exception e)
        {
            dialog.setStatus(e.toString());
        }
    }

    /** Notes that an item of the edited view was saved: the navigator reloads if it shows it. */
    private void noteSaved()
    {
        Object shown = dialog.navigator.getCurrentContext().getModelRequest().getOperand();
        navigatorChanged |= viewId.equals(String.valueOf(shown));
    }

    private static void refresh(TreeAdapter adapter, Array expanded)
    {
        adapter.updateComponentFromModel();
        adapter.expandObjects(expanded);
    }

    /**
     * Releases both trees.
     */
    public void cleanup()
    {
        if (navigatorChanged)
        {
            dialog.navigator.getCurrentContext().restoreModel(0);
        }
        if (createView != null)
        {
            createView.removeActionListener(this);
        }
        if (source != null)
        {
            source.end();
        }
        if (edited != null)
        {
            edited.end();
        }
        source = null;
        edited = null;
        dialog = null;
        createView = null;
        editedSide = null;
        super.cleanup();
    }

    private NavigatorViewEditorDialog dialog;
    private String viewType;
    private String viewId;
    private TreeAdapter source;
    private TreeAdapter edited;
    /** Creates a new view. */
    private JButton createView;
    /** The edited view's tree, with the button above it. */
    private JPanel editedSide;
    /** Whether an item of the view the navigator shows was saved. */
    private boolean navigatorChanged;
}
