package candle.fw.pres;

import candle.fw.model.InvalidObjException;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.ListenerEvent;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * A workspace: the views shown in a window for the item selected in the navigator.
 * <p>
 * The definition of a workspace (the result of a WORKSPACE request for an item) holds its name
 * ("-1022"), its links ("-10103"), the definitions of its contexts ("-4060", each with its
 * request and views) and the layout graph of its panes ("-4061": the splitters, flagged
 * "-4062", with the views and the navigator placed by their ids "-1020" and constraints
 * "-4003"); without a layout graph, the navigator's view is shown beside the first view.
 * Rendering a workspace makes its contexts and views, lays them out with the navigator's view
 * in the window's frame, and restores the models of the contexts.
 */
public class Workspace extends PBasedModel
        implements AppContextBindable, ActionAdapterListener, WorkplacePeer, LinkSourcePeer {

    static Unit unit = null;

    /** Milliseconds from rendering a workspace to activating it. */
    static long workspacePostRenderDelay = 500;

    /** The action numbers of the history actions of the workspace's menus. */
    public static final int BACK = 1050;
    public static final int FORWARD = 1055;

    /** The properties of the selected item and its ancestors (shared with the navigator). */
    public PropertyContextPool propertyPool;

    private CNPAppContext appContext;
    private Navigator navigator;
    private FrameAdapter parentContainer;
    private ContextGroup contextGroup;
    private AdapterLayoutMgr layoutMgr;
    private PresentationAdapter rootAdapter;
    private MutablePBased definition;
    private PBasedModel model;
    private PBased requestDef;
    private ActionDispatcher actionDispatcher;
    private MenuDefinition menuDefinition;
    private final Vector layoutListeners = new Vector();
    private boolean workspaceChanged = false;
    private boolean refreshOptionsEnabled = true;
    private boolean skipRestore = false;
    private int expectedVotes = 1;
    private int votes = 0;
    private SplitterAdapter maximizedHolder;
    private PresentationAdapter maximizedParent;
    private Object maximizedConstraints;
    private PresentationAdapter navigatorParent;
    private Object navigatorConstraints;

    /**
     * @param appContext the context of the window
     */
    public Workspace(CNPAppContext appContext) {
        super("Workspace", "kfw.Workspace");
        appContext.bindObject(this);
    }

    //-- NAVIGATOR AND FRAME ----------------------------------------------

    /** @return the navigator of the window */
    public Navigator getNavigator() {
        return navigator;
    }

    /** @param navigator the navigator of the window; its pool becomes this workspace's */
    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
        if (navigator != null) {
            navigator.setCurrentWorkspace(this);
            propertyPool = navigator.getPropertyPool();
        }
    }

    /** @return the frame of the workspace, or null before it is opened */
    public FrameAdapter getParentContainer() {
        return parentContainer;
    }

    /** @return a new frame for the workspace */
    public WorkspaceFrame openWorkspaceFrame() {
        WorkspaceFrame frame = WorkspaceFrame.make(this);
        parentContainer = frame;
        frame.updateComponentFromState();
        decorateFrame();
        frame.renderComponent();
        return frame;
    }

    /**
     * Opens a new frame for the workspace of an item.
     *
     * @param node the item, whose name titles the frame
     * @return the frame
     */
    public WorkspaceFrame openWorkspaceFrame(PBased node) {
        model = node instanceof PBasedModel ? (PBasedModel) node : model;
        return openWorkspaceFrame();
    }

    /**
     * Opens a new frame for the workspace, placed below and right of another.
     *
     * @param frame the other frame
     * @return the new frame
     */
    public WorkspaceFrame openWorkspaceFrameCascaded(FrameAdapter frame) {
        WorkspaceFrame wf = openWorkspaceFrame();
        wf.setCascadeFramePosition(frame);
        return wf;
    }

    /** Titles the frame with the item's name and the workspace's ("-10101": the latter only). */
    public void decorateFrame() {
        if (parentContainer == null)
            return;
        String wsName = (String) getProperty("-1022", "");
        String item = model == null ? null : (String) model.getProperty("-1022");
        Boolean nameOnly = (Boolean) getProperty("-10101", Boolean.FALSE);
        if (item == null || nameOnly.booleanValue())
            parentContainer.setTitle(wsName);
        else
            parentContainer.setTitle(wsName.length() == 0 ? item : item + " - " + wsName);
    }

    /**
     * Shows the navigator in the frame and makes this workspace the navigator's.
     *
     * @param navigator the navigator
     */
    public void openWorkspace(Navigator navigator) {
        setNavigator(navigator);
        render(0);
    }

    //-- LOADING AND RENDERING --------------------------------------------

    /** @return the definition of the workspace shown, or null */
    public MutablePBased getDefinition() {
        return definition;
    }

    /** @return the item the workspace shows */
    public PBasedModel getModel() {
        return model;
    }

    /** @return the request definition that selected the workspace, or null */
    public PBased getRequestDef() {
        return requestDef;
    }

    /** @return the properties of the selected item and its ancestors */
    public PropertyContextPool getModelContext() {
        return propertyPool;
    }

    /**
     * Loads a workspace of an item from the server (WORKSPACE, the name as operand, the
     * item's id and type and the navigator view as constraints; the result is the definition,
     * or a list whose first element is) and renders it.
     *
     * @param name the workspace name, "" for the item's default workspace
     * @param item the item
     * @param requestDef the request that selected it, or null
     */
    public void loadWorkspace(String name, PBasedModel item, PBased requestDef) {
        requestSaveConfirmation();
        PBasedRequest request = null;
        model = item;
        definition = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", name == null ? "" : name);
            request.putConstraint("-1020", item.getProperty("-1020"));
            if (item.getProperty("-1021A") != null)
                request.putConstraint("-1021A", item.getProperty("-1021A"));
            PBasedRequest navRequest = navigator == null || navigator.getCurrentContext() == null
                ? null : navigator.getCurrentContext().getModelRequest();
            if (navRequest != null) {
                request.putConstraint("-2002", navRequest.getProperty("-2002"));
                request.putConstraint("-2003", navRequest.getProperty("-2003"));
            }
            request.execute();
            this.requestDef = requestDef != null ? requestDef : request.getProperties();
            Object result = request.getResult();
            if (result instanceof Sequence)
                result = ((Sequence) result).size() == 0 ? null : ((Sequence) result).at(0);
            definition = (MutablePBased) result;
        } catch (Exception e) {
            // without a workspace of its own the item is shown with the navigator alone
        } finally {
            if (request != null)
                request.cleanup();
        }
        render(0);
    }

    /**
     * Renders the workspace: the views of the definition and the navigator's view are laid
     * out in the frame, and the models of the contexts are restored.
     *
     * @param pagingDirection the paging direction of the requests
     */
    public void render(int pagingDirection) {
        clearViews();
        setProperties(definition == null ? new PropertySet()
            : ((MutablePBased) ObjectCloneHelper.cloneDeep(definition)).getProperties());
        putProperty("-1021A", "kfw.Workspace");
        PBasedTree graph = (PBasedTree) getProperty("-4061");
        layoutMgr = new AdapterLayoutMgr(graph == null ? new PBasedTree() : graph);
        layoutMgr.restoreGraph(this);
        contextGroup = new ContextGroup(this);
        Vector views = new Vector();
        Sequence contexts = (Sequence) getProperty("-4060");
        Enumeration e = contexts == null ? null : contexts.elements();
        while (e != null && e.hasMoreElements())
            makeContext((MutablePBased) e.nextElement(), views);
        PresentationAdapter view = navigator == null ? null : navigator.getLayoutAdapter();
        if (view != null)
            view.setWorkspace(this);
        if (layoutMgr.getGraph().nodeCount() == 0)
            defaultLayout(view, views);
        else if (view != null)
            place(view);
        Object root = layoutMgr.getGraph().nodeCount() == 0 ? null : layoutMgr.getGraph().getRootNode();
        rootAdapter = root instanceof PresentationAdapter ? (PresentationAdapter) root : null;
        if (parentContainer != null && rootAdapter != null) {
            parentContainer.addAdapter(rootAdapter);
            rootAdapter.layout(true);
            parentContainer.render();
        }
        decorateFrame();
        if (!skipRestore)
            contextGroup.restoreModel(propertyPool, pagingDirection);
        skipRestore = false;
        workspaceChanged = false;
        new PostRenderActivator(this, unit, new Runnable() {
            public void run() {
                layoutRendered();
            }
        }).start();
    }

    private void makeContext(MutablePBased contextDef, Vector views) {
        try {
            MutablePBased def = (MutablePBased) ObjectCloneHelper.cloneDeep(contextDef);
            if (appContext != null)
                def.putProperty("-20002", appContext.getWindowName());
            Context context = (Context) ObjectFactory.make(def);
            context.setContextGroup(contextGroup);
            Enumeration adapters = context.getAdapters();
            while (adapters != null && adapters.hasMoreElements()) {
                Adapter adapter = (Adapter) adapters.nextElement();
                adapter.setWorkspace(this);
                if (adapter instanceof PresentationAdapter) {
                    place((PresentationAdapter) adapter);
                    views.addElement(adapter);
                }
            }
        } catch (InvalidObjException e) {
            // a context that cannot be made is left out of the workspace
        }
    }

    /**
     * Lays out a workspace that has no layout graph: the navigator's view beside the first
     * view, or whichever of the two there is.
     */
    private void defaultLayout(PresentationAdapter navigatorView, Vector views) {
        PBasedTree graph = layoutMgr.getGraph();
        PresentationAdapter first = views.isEmpty() ? null : (PresentationAdapter) views.firstElement();
        if (navigatorView == null || first == null) {
            if (navigatorView != null || first != null)
                graph.addNode(navigatorView != null ? navigatorView : first);
            return;
        }
        SplitterAdapter splitter = SplitterAdapter.make();
        splitter.setWorkspace(this);
        splitter.setOrientation(0);
        graph.addNode(splitter);
        splitter.addAdapter(navigatorView, 0);
        layoutMgr.addAdapter(navigatorView, splitter);
        splitter.addAdapter(first, 1);
        layoutMgr.addAdapter(first, splitter);
        splitter.setDividerLocation(250);
    }

    private void place(PresentationAdapter adapter) {
        PresentationAdapter parent = layoutMgr.setAdapter(adapter);
        if (parent != null)
            parent.addAdapter(adapter);
    }

    /** Ends the views of the workspace shown; the navigator's view is kept. */
    private void clearViews() {
        PresentationAdapter view = navigator == null ? null : navigator.getLayoutAdapter();
        if (view != null && view.getParent() instanceof PresentationAdapter)
            ((PresentationAdapter) view.getParent()).removeAdapter(view);
        if (maximizedHolder != null)
            restoreAdapter((PresentationAdapter) maximizedHolder.getAdapter(0), false);
        if (rootAdapter != null) {
            if (parentContainer != null)
                parentContainer.removeAdapter(rootAdapter);
            if (rootAdapter != view)
                rootAdapter.end();
            rootAdapter = null;
        }
        if (contextGroup != null) {
            Enumeration contexts = contextGroup.contexts();
            while (contexts.hasMoreElements())
                ((Context) contexts.nextElement()).cleanup();
            contextGroup = null;
        }
        navigatorParent = null;
    }

    /** The layout is rendered: the views are activated and the listeners told. */
    private void layoutRendered() {
        if (rootAdapter != null)
            rootAdapter.render();
        // the views of a context without a request are activated now, the others once loaded
        Enumeration contexts = contextGroup == null ? null : contextGroup.contexts();
        while (contexts != null && contexts.hasMoreElements()) {
            Context context = (Context) contexts.nextElement();
            Enumeration views = context.getCountableRequestsCount(null) == 0 ? context.getAdapters() : null;
            while (views != null && views.hasMoreElements()) {
                Adapter view = (Adapter) views.nextElement();
                if (!view.isActivated())
                    view.activate();
            }
        }
        Object[] listeners = layoutListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((WorkspaceLayoutListener) listeners[i]).workspaceLayoutRendered(new ListenerEvent(this));
        voteWorkspaceSwitch();
    }

    /** @param listener told once the layout has been rendered */
    public void addWorkspaceLayoutListener(WorkspaceLayoutListener listener) {
        if (!layoutListeners.contains(listener))
            layoutListeners.addElement(listener);
    }

    /** @param listener a layout listener removed */
    public void removeWorkspaceLayoutListener(WorkspaceLayoutListener listener) {
        layoutListeners.removeElement(listener);
    }

    /**
     * Selects an item of the navigator by its path (each element with the id "-1020" of a
     * node): the navigator's views select the node with the id of the path's last element, and
     * tell the navigator.
     *
     * @param path the path
     */
    public void selectModel(PBasedArray path) {
        if (navigator == null)
            return;
        Context context = navigator.getCurrentContext();
        Object tree = context.getModel();
        Object node = null;
        if (tree instanceof PBasedTree && path.size() > 0) {
            PropertySet template = new PropertySet();
            template.putProperty("-1020", ((PBased) path.back()).getProperty("-1020"));
            node = ((PBasedTree) tree).findFirstNode(template);
        }
        if (node != null)
            context.selectModel(node);
        else
            context.selectModel(path);
    }

    /** @param item an item the navigator's views select */
    public void selectModel(PBasedModel item) {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(item);
    }

    /** @param skip true to render the next workspace without restoring its models */
    public void setSkipRestoreCondition(boolean skip) {
        skipRestore = skip;
    }

    //-- WORKSPACE SWITCH -------------------------------------------------

    /** @param votes the votes that complete a workspace switch: the group's, the layout's, ... */
    public synchronized void setWorkspaceSwitchExpectedVotes(int votes) {
        expectedVotes = votes;
        this.votes = 0;
    }

    /** One part of the workspace is realized; the last vote completes the workspace switch. */
    public synchronized void voteWorkspaceSwitch() {
        if (appContext == null || !CNPClientMgr.isWorkspaceSwitchInProgress(appContext))
            return;
        if (++votes >= expectedVotes) {
            votes = 0;
            CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
        }
    }

    /** The window is about to leave the workspace: its outstanding requests are canceled. */
    public void handleSwitchWorkspace() {
        if (contextGroup != null)
            contextGroup.cancelAllRequests();
    }

    //-- CONTEXTS, REFRESH AND CHANGES ------------------------------------

    /** @return the contexts of the workspace */
    public ContextGroup getContextGroup() {
        return contextGroup;
    }

    /**
     * @param type an adapter type ("-1021")
     * @return the views of the workspace of that type (a ForwardIterator of their list)
     */
    public Enumeration findAdapters(String type) {
        Array found = new Array();
        Enumeration contexts = contextGroup == null ? null : contextGroup.contexts();
        while (contexts != null && contexts.hasMoreElements()) {
            Enumeration e = ((Context) contexts.nextElement()).findAdapters(type);
            while (e != null && e.hasMoreElements())
                found.add(e.nextElement());
        }
        return found.elements();
    }

    /** @param pagingDirection restores the models of every context again */
    public void refreshModels(int pagingDirection) {
        if (contextGroup != null)
            contextGroup.restoreModel(propertyPool, pagingDirection);
    }

    /** @param enabled whether the user may refresh the workspace now */
    public void enableRefreshOptions(boolean enabled) {
        refreshOptionsEnabled = enabled;
    }

    /** @return whether some context of the workspace refreshes itself */
    public boolean isAutoRefreshActive() {
        Enumeration contexts = contextGroup == null ? null : contextGroup.contexts();
        while (contexts != null && contexts.hasMoreElements()) {
            if (((Context) contexts.nextElement()).getModelRequestInterval() > 0)
                return true;
        }
        return false;
    }

    /** @param changed whether the layout or views were changed since the workspace was loaded */
    public void setWorkspaceChanged(boolean changed) {
        workspaceChanged = changed;
    }

    /** @return whether the layout or views were changed since the workspace was loaded */
    public boolean isWorkspaceChanged() {
        return workspaceChanged;
    }

    /**
     * Asks whether to save the workspace left when it was changed: Yes saves it under its name,
     * No drops the changes.
     */
    private void requestSaveConfirmation() {
        if (workspaceChanged && JOptionPane.showConfirmDialog(
                parentContainer == null ? null : (Component) parentContainer.getComponent(),
                ResString.getString("KFW0049"), (String) getProperty("-1022", ""),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            PropertySet properties = new PropertySet();
            properties.putProperty("-1022", getProperty("-1022", ""));
            saveAsNewWorkspace(properties);
        }
    }

    /**
     * Saves the workspace as it is now under a new name, for the item shown (WORKSPACE
     * operation 1, the name as operand, the item's id as constraint, the definition as object).
     *
     * @param properties the name ("-1022"), description ("-1023") and options of the new one
     * @throws FailedOperationException if the server does not store it
     */
    public void saveAsNewWorkspace(PropertySet properties) {
        MutablePBased def = new PropertySet(this);
        PBasedList contexts = new PBasedList();
        Enumeration e = contextGroup == null ? null : contextGroup.contexts();
        while (e != null && e.hasMoreElements())
            contexts.add(((Context) e.nextElement()).saveContext());
        def.putProperty("-4060", contexts);
        if (layoutMgr != null)
            def.putProperty("-4061", layoutMgr.saveGraph());
        Enumeration names = properties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            def.putProperty(name, properties.getProperty(name));
        }
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 1, "WORKSPACE",
                properties.getProperty("-1022", ""));
            if (model != null)
                request.putConstraint("-1020", model.getProperty("-1020"));
            request.setObject(def);
            request.execute();
            definition = def;
            setProperties(def.getProperties());
            workspaceChanged = false;
            decorateFrame();
        } catch (Exception failed) {
            throw new FailedOperationException();
        } finally {
            if (request != null)
                request.cleanup();
        }
    }

    //-- LINKS ------------------------------------------------------------

    /** @return the names of the workspaces the server keeps, which a link may lead to */
    public String[] getLinkTargets() {
        Vector names = new Vector();
        Enumeration e = readWorkspaces("").elements();
        while (e.hasMoreElements())
            names.addElement(((PBased) e.nextElement()).getProperty("-1022"));
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Keeps a new link in the workspace's links ("-10103"): its id and name, its description and
     * its target ("TARGET": the workspace name "-5001" and the id "-1020" of the item it belongs
     * to); the workspace is then changed, to be saved.
     */
    public void addLink(String name, String description, String target) {
        Sequence found = readWorkspaces(target);
        PropertySet to = new PropertySet();
        to.putProperty("-5001", target);
        to.putProperty("-1020", found.size() == 0 ? null : ((PBased) found.at(0)).getProperty("-5001"));
        Link link = new Link();
        link.putProperty("-1020", name);
        link.putProperty("-1022", name);
        link.putProperty("-1023", description);
        link.putProperty("TARGET", to);
        PBasedList links = (PBasedList) getProperty("-10103");
        if (links == null)
            putProperty("-10103", links = new PBasedList());
        links.add(link);
        workspaceChanged = true;
    }

    /** Opens the target of a link: the navigator selects its item and shows the workspace. */
    public void followLink(Link link) {
        PBased to = (PBased) link.getProperty("TARGET");
        if (navigator != null && to != null)
            navigator.selectWorkspace((String) to.getProperty("-5001"), null,
                (String) to.getProperty("-1020"), null, null);
    }

    /** @return the workspaces the server keeps of the name ("" for all of them), of any item */
    private Sequence readWorkspaces(String name) {
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", name);
            request.execute();
            return (Sequence) request.getResult();
        } catch (Exception e) {
            return new Array();
        } finally {
            if (request != null)
                request.cleanup();
        }
    }

    //-- NAVIGATOR PANE AND MAXIMIZED PANE --------------------------------

    /** Hides the navigator's pane; the frame offers a button that shows it again. */
    public void hideNavigator() {
        PresentationAdapter view = navigator == null ? null : navigator.getLayoutAdapter();
        if (view == null || !(view.getParent() instanceof PresentationAdapter))
            return;
        navigatorParent = (PresentationAdapter) view.getParent();
        navigatorConstraints = view.getLayoutConstraints();
        navigatorParent.removeAdapter(view);
        navigatorParent.render();
        if (parentContainer instanceof WorkspaceFrame)
            ((WorkspaceFrame) parentContainer).createRestoreButtonArea();
    }

    /** Shows the navigator's pane again where it was. */
    public void restoreNavigator() {
        PresentationAdapter view = navigator == null ? null : navigator.getLayoutAdapter();
        if (view == null || navigatorParent == null)
            return;
        navigatorParent.addAdapter(view, navigatorConstraints);
        navigatorParent.layout(true);
        navigatorParent.render();
        navigatorParent = null;
        if (parentContainer instanceof WorkspaceFrame)
            ((WorkspaceFrame) parentContainer).removeRestoreButtonArea();
    }

    /**
     * Shows one pane alone in the frame, in a splitter that offers to restore it.
     *
     * @param pane the pane
     */
    public void maximizeAdapter(PresentationAdapter pane) {
        if (maximizedHolder != null || parentContainer == null
                || !(pane.getParent() instanceof PresentationAdapter))
            return;
        maximizedParent = (PresentationAdapter) pane.getParent();
        maximizedConstraints = pane.getLayoutConstraints();
        maximizedParent.removeAdapter(pane);
        parentContainer.removeAdapter(rootAdapter);
        maximizedHolder = SplitterAdapter.make();
        maximizedHolder.putProperty("-4065", Boolean.TRUE);
        maximizedHolder.setWorkspace(this);
        maximizedHolder.addAdapter(pane, 0);
        // the other side stays empty, without the split pane's placeholder, so the pane fills the frame
        maximizedHolder.addComponent(null, 1);
        parentContainer.addAdapter(maximizedHolder);
        parentContainer.render();
    }

    /**
     * Puts a maximized pane back where it was.
     *
     * @param pane the pane
     * @param render true to show the restored layout at once
     */
    public void restoreAdapter(PresentationAdapter pane, boolean render) {
        if (maximizedHolder == null)
            return;
        maximizedHolder.removeAdapter(pane);
        if (parentContainer != null)
            parentContainer.removeAdapter(maximizedHolder);
        maximizedHolder.end();
        maximizedHolder = null;
        maximizedParent.addAdapter(pane, maximizedConstraints);
        if (parentContainer != null && rootAdapter != null) {
            parentContainer.addAdapter(rootAdapter);
            if (render) {
                rootAdapter.layout(true);
                parentContainer.render();
            }
        }
    }

    //-- MENUS AND ACTIONS ------------------------------------------------

    /** @return the dispatcher of the actions of the workspace's menus */
    public ActionDispatcher getActionDispatcher() {
        if (actionDispatcher == null)
            actionDispatcher = new ActionDispatcher(this);
        return actionDispatcher;
    }

    /**
     * @return the menu bar of the workspace: the actions that the object types define for a
     *         workspace (its submenus)
     */
    public MenuDefinition getMenuBarDefinition() {
        if (menuDefinition == null) {
            menuDefinition = new MenuDefinition();
            // the history moves: the tool bar shows them, the menu bar only the submenus
            addHistoryAction(BACK, "BACK_ARROW");
            addHistoryAction(FORWARD, "FWD_ARROW");
            ObjectTypeMgr.addObjectActions(getActionContext(), menuDefinition,
                getActionDispatcher(), this, false);
        }
        return menuDefinition;
    }

    /** Adds a history move, disabled until the navigator has a history. */
    private void addHistoryAction(int id, String text) {
        ActionAdapter action = new ActionAdapter(getActionDispatcher(), id, ResString.getString(text),
            new ImageIcon(ResImage.getImage(text + "_ICON_S")));
        action.setEnabled(false);
        menuDefinition.addAction(id);
        getActionDispatcher().addAction(action);
    }

    /** @return the tool bar of the workspace: the actions at the top of its menu definition */
    public ActionListDefinition getToolBarDefinition() {
        return getMenuBarDefinition();
    }

    private Hashtable getActionContext() {
        Hashtable context = new Hashtable();
        context.put("WORKSPACE", this);
        if (UserManager.getCurrentUser() != null)
            context.put("USER", UserManager.getCurrentUser());
        return context;
    }

    /** Takes an action of the workspace's menus: history moves and object type actions. */
    public void actionPerformed(ActionAdapterEvent e) {
        if (e.getAction() == BACK || e.getAction() == FORWARD) {
            if (navigator != null)
                navigator.moveInHistory(e.getAction() == BACK);
        } else if (e.getObjSource() instanceof Pair) {
            Pair action = (Pair) e.getObjSource();
            ObjectTypeMgr.executeAction(getActionContext(), (PropertySet) action.first, action.second);
        }
    }

    //-- CLEANUP AND APPLICATION CONTEXT ----------------------------------

    /**
     * Ends the views of the workspace.
     *
     * @param detach true to detach the workspace from its window as well
     */
    public void cleanup(boolean detach) {
        clearViews();
        layoutListeners.removeAllElements();
        if (detach) {
            if (navigator != null && navigator.getCurrentWorkspace() == this)
                navigator.setCurrentWorkspace(null);
            parentContainer = null;
            if (appContext != null)
                appContext.detachObject(this);
        }
    }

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
