package candle.fw.pres;

import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;

import com.objectspace.jgl.Array;

import java.util.Stack;

/**
 * The navigator of a CNP window: the tree of the managed systems that the user browses, and
 * the workspace shown for the selected item.
 * <p>
 * Its definition (the workplace's "-5000") is the definition of the navigator view's context:
 * the context class ("-1021", an {@link SGraphContext}), the navigator id ("-1020") and name
 * ("-1022"), the TOPOLOGY request that loads the tree ("-2000"), its event feeds ("-2013"), and
 * the view that shows the tree ("-1026", the layout adapter). Selecting an item of the tree
 * (the view tells the navigator through modelSelected) opens the item's workspace in the
 * current workspace; the items left are kept in a back and a forward history.
 */
public class Navigator extends PBasedModel implements AppContextBindable, ModelSelectListener {

    private CNPAppContext appContext;
    private Context currentContext;
    private Workspace currentWorkspace;
    private PBasedModel selectedModel;
    private PropertyContextPool propertyPool = new PropertyContextPool();
    private final Stack backHistory = new Stack();
    private final Stack forwardHistory = new Stack();

    /**
     * Makes the navigator of a window from its definition.
     *
     * @param definition the navigator definition
     * @param appContext the context of the window
     * @throws InvalidObjException if its context cannot be made
     */
    public Navigator(MutablePBased definition, CNPAppContext appContext) throws InvalidObjException {
        super("Navigator", "kfw.Navigator");
        makeContext(definition, appContext);
    }

    /**
     * Makes a copy of a navigator for another window: the same definition, tree and selected
     * item.
     *
     * @param source the navigator copied
     * @param appContext the context of the other window
     */
    public Navigator(Navigator source, CNPAppContext appContext) {
        super("Navigator", "kfw.Navigator");
        try {
            makeContext((MutablePBased) source.saveNavigator(), appContext);
        } catch (InvalidObjException e) {
            throw new IllegalStateException("Navigator not copied: " + e);
        }
        currentContext.setModel(source.currentContext.getModel());
        selectedModel = source.selectedModel;
        propertyPool = new PropertyContextPool(source.propertyPool, false);
    }

    /**
     * Binds the navigator to the window and makes its view's context (with the view) from a
     * copy of the definition, bound to the same window.
     */
    private void makeContext(MutablePBased definition, CNPAppContext appContext)
            throws InvalidObjException {
        if (appContext != null)
            appContext.bindObject(this);
        MutablePBased contextDef = (MutablePBased) ObjectCloneHelper.cloneDeep(definition);
        if (appContext != null)
            contextDef.putProperty("-20002", appContext.getWindowName());
        currentContext = (Context) ObjectFactory.make(contextDef);
        PresentationAdapter view = getLayoutAdapter();
        if (view != null)
            view.setNavigator(true);
        if (view instanceof TreeAdapter)
            ((TreeAdapter) view).offerViews();
        registerContextModelListener(currentContext);
    }

    //-- THE TREE ---------------------------------------------------------

    /** @return the context of the navigator view, whose model is the tree */
    public Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Shows another navigator view: its tree is loaded in place of the one shown, and the
     * workspace of its first item opens.
     *
     * @param view a navigator view assigned to the user: its id ("-1020") and first item ("-5004")
     */
    public void showView(PBased view) {
        currentContext.getModelRequest().putProperty("-2003", view.getProperty("-1020"));
        currentContext.restoreModel(0);
        selectWorkspace("", null, (String) view.getProperty("-5004"), null, null);
    }

    /** @return the view that shows the tree in the workspace, or null */
    public PresentationAdapter getLayoutAdapter() {
        if (currentContext == null || currentContext.getAdapterListSize() == 0)
            return null;
        return (PresentationAdapter) currentContext.getAdapter(0);
    }

    /** @return the definition of the navigator as it is now, to be saved with the workplace */
    public PBased saveNavigator() {
        return currentContext.saveContext();
    }

    /**
     * @param context a context whose actions are asked for
     * @return the actions that the object types define for the selected item, or null
     */
    public Array getActions(Context context) {
        return selectedModel == null ? null : ObjectTypeMgr.getObjectActions(selectedModel);
    }

    /** Lets the navigator hear the items selected in the views of a context. */
    public void registerContextModelListener(Context context) {
        if (context != null)
            context.addModelSelectListener(this);
    }

    /** Stops the navigator hearing the items selected in the views of a context. */
    public void deregisterContextModelListener(Context context) {
        if (context != null)
            context.removeModelSelectListener(this);
    }

    //-- SELECTION --------------------------------------------------------

    /** @return the item selected, or null */
    public PBasedModel getSelectedModel() {
        return selectedModel;
    }

    /** @return the properties of the selected item and its ancestors */
    public PropertyContextPool getPropertyPool() {
        return propertyPool;
    }

    /** @param pool the properties of the selected item and its ancestors */
    public void setPropertyPool(PropertyContextPool pool) {
        propertyPool = pool;
    }

    /** An item was selected in the tree: its workspace is opened. */
    public void modelSelected(ModelEvent event) {
        Object model = event.getModel();
        if (model instanceof PBasedModel && model != selectedModel)
            selectWorkspace("", (PBasedModel) model, null, true, false);
    }

    /** An item was opened in the tree: its workspace is opened. */
    public void modelOpened(ModelEvent event) {
        modelSelected(event);
    }

    /**
     * Selects the item of the tree with the given id and type and opens the named workspace of
     * it.
     *
     * @param name the workspace name, "" for the item's default workspace
     * @param objectType the item's type ("-1021A")
     * @param id the item's id ("-1020")
     * @param providerId the item's provider ("-2400"), may be null
     * @param appName the item's application ("-10105"), may be null
     */
    public void selectWorkspace(String name, String objectType, String id, String providerId,
                                String appName) {
        PBasedModel tree = currentContext.getModel();
        if (!(tree instanceof PBasedTree))
            return;
        PropertySet template = new PropertySet();
        template.putProperty("-1020", id);
        if (objectType != null)
            template.putProperty("-1021A", objectType);
        PBased node = ((PBasedTree) tree).findFirstNode(template);
        if (node instanceof PBasedModel) {
            // the workspace first: the views' selection then finds the item shown
            selectWorkspace(name, (PBasedModel) node, null, true, false);
            currentContext.selectModel(node);
        }
    }

    /**
     * Makes an item the selected one and opens a workspace of it in the current workspace.
     *
     * @param name the workspace name, "" for the item's default workspace
     * @param model the item
     * @param requestDef the request that selected it, or null
     * @param addToHistory true to keep the item left in the back history
     * @param reload true to load the workspace even when the item is already shown
     */
    public void selectWorkspace(String name, PBasedModel model, PBased requestDef,
                                boolean addToHistory, boolean reload) {
        Workspace workspace = getCurrentWorkspace();
        if (model == null || (model == selectedModel && !reload && workspace != null
                                && workspace.getModel() == model))
            return;
        if (addToHistory)
            addToBackHistory();
        select(model);
        if (workspace != null)
            workspace.loadWorkspace(name, model, requestDef);
        syncHistoryActions();
    }

    private void select(PBasedModel model) {
        selectedModel = model;
        PBasedModel tree = currentContext.getModel();
        Object[] path = tree instanceof PBasedTree
            ? ((PBasedTree) tree).getPathForNode(model) : null;
        if (path == null)
            path = new Object[] { model };
        propertyPool.copy(new PropertyContextPool(path), false);
    }

    /** Keeps the selected item and its workspace in the back history. */
    public void addToBackHistory() {
        if (selectedModel != null) {
            backHistory.push(historyEntry());
            forwardHistory.clear();
            syncHistoryActions();
        }
    }

    private PBasedArray historyEntry() {
        PBasedArray entry = new PBasedArray();
        entry.add(selectedModel);
        Workspace workspace = getCurrentWorkspace();
        entry.add(workspace == null ? "" : workspace.getProperty("-1022", ""));
        return entry;
    }

    /**
     * Goes back (or forward) to the item last left.
     *
     * @param back true to go back, false to go forward
     */
    public void moveInHistory(boolean back) {
        Stack from = back ? backHistory : forwardHistory;
        if (from.isEmpty())
            return;
        (back ? forwardHistory : backHistory).push(historyEntry());
        PBasedArray entry = (PBasedArray) from.pop();
        selectWorkspace((String) entry.at(1), (PBasedModel) entry.at(0), null, false, true);
    }

    /** Enables the back and forward actions of the current workspace as the history allows. */
    public void syncHistoryActions() {
        if (getCurrentWorkspace() == null)
            return;
        ActionDispatcher dispatcher = getCurrentWorkspace().getActionDispatcher();
        ActionAdapter back = dispatcher.getAction(new Integer(Workspace.BACK));
        ActionAdapter forward = dispatcher.getAction(new Integer(Workspace.FORWARD));
        if (back != null)
            back.setEnabled(!backHistory.isEmpty());
        if (forward != null)
            forward.setEnabled(!forwardHistory.isEmpty());
    }

    //-- WORKSPACE --------------------------------------------------------

    /** @return the workspace that shows the selected item: the workspace of the tree's view */
    public Workspace getCurrentWorkspace() {
        PresentationAdapter view = getLayoutAdapter();
        return view != null ? view.getWorkspace() : currentWorkspace;
    }

    /** @param workspace the workspace that shows the selected item, and the tree's view */
    public void setCurrentWorkspace(Workspace workspace) {
        currentWorkspace = workspace;
        PresentationAdapter view = getLayoutAdapter();
        if (view != null)
            view.setWorkspace(workspace);
    }

    /** @return the definition of the workspace shown, or null */
    public MutablePBased getCurrentWorkspaceDef() {
        return getCurrentWorkspace() == null ? null : getCurrentWorkspace().getDefinition();
    }

    //-- APPLICATION CONTEXT ----------------------------------------------

    public boolean bindAppContext(CNPAppContext context) {
        appContext = context;
        return true;
    }

    public boolean detachAppContext(CNPAppContext context) {
        if (context != appContext)
            return false;
        appContext = null;
        return true;
    }

    public boolean updateAppContext(CNPAppContext context) {
        return true;
    }

    public CNPAppContext getAppContext() {
        return appContext;
    }
}
