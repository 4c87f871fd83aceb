package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SituationEditAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.ObjectWrapper;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Adds situation handling to BasePropertiesDialog: the navigator adapter is a SituationTree, the
 * edit side is a SituationEditAdapter created on the first selection, and as a
 * CollapseExpandEventListener the dialog fills application nodes with their situations the first
 * time they are expanded. Instances come from the constructors or the make factories; init then
 * selects the initial node and expands the application path.
 */
public class SituationPropertiesDialog extends BasePropertiesDialog
        implements CollapseExpandEventListener {

    /**
     * One ResourceGroup shared by every situation node this class creates; createSituation,
     * createSituationTreeModel and populateSituationTreeModel store it under -1031 on each new
     * node.
     */
    private static ResourceGroup sitResGroup = new ResourceGroup("SITUATION");
    static Unit unit = null;

    /**
        Default duration for situations.
    **/
    public static final int DEFAULT_DURATION = 900;
    /**
        Default healthcheck persistency for situation.
    **/
    public static final int DEFAULT_PERSIST = 1;
    /**
        Default severity for situations.
    **/
    public static final int DEFAULT_SEVERITY = 90;
    /**
        Default autoStart setting for situation.
    **/
    public static final boolean DEFAULT_AUTOSTART = true;
    /**
        Default action on item value for situations.
    **/
    public static final boolean DEFAULT_ACT_ITEM = false;
    /**
        Default action on interval for situations.
    **/
    public static final boolean DEFAULT_ACT_INTVL = false;
    /**
        Default action on change(binary logging) for situations.
    **/
    public static final boolean DEFAULT_ACT_BYCMS = false;
    /**
        Default state for situations.
    **/
    public static final String DEFAULT_STATE = "Critical";

    /**
     * Compared against a -17001 value from the new set in checkPropertySet; a zero there is
     * skipped rather than counted as a change.
     */
    public static final Integer INT_ZERO = new Integer(0);
    /**
     * Key with two uses: an initial value in the CreateSitDialog data pool telling whether an
     * action target exists, and a one-shot Boolean on a model. PutSituationDefinition removes it
     * from the model and, when it is true, forces a save even if nothing compares different;
     * modelSelected skips saving the previous situation when the newly selected node carries it as
     * true.
     */
    public static final String CREATE_ANOTHER = "CreateAnother";

    /**
     * Maximum number of condition predicates for a situation.
     */
    public static final int MAX_SITUATION_PREDICATE_COUNT = 10;

    /**
     * Chooses the filter defaults in the constructor: while it is false, allShowing starts false
     * and the three filters take the ASSOC_ values, so only the associated-with-object filter is
     * on at first.
     */
    private static final boolean SHOW_ALL = false;

    private static final boolean ASSOC_OBJ = true;
    private static final boolean ASSOC_ELIGIBLE = false;
    private static final boolean ASSOC_WITH_APP = false;

    /**
     * Marker stored under -1025 on the root of the by-application tree. RequestSituationDefinition
     * and PutSituationDefinition check for it so that this root's -1020 is never sent as the
     * object a situation is assigned to.
     */
    private static final String TOOLBAR_EDITOR = "toolbar_editor";

    /**
     * Set by RequestSituationDefinition to whether the parent model it used has a -1020 value;
     * checkPropertySet reads it to decide whether -17003 takes part in the comparison. Being
     * static, it is shared by every instance and holds the result of the latest definition
     * request.
     */
    private static boolean sitIsAssignable = false;
    /**
     * Set by RequestSituationDefinition from the -17030 flag of lastModelSelected, and false when
     * nothing is selected; it is static like the other flags here.
     */
    private static boolean sitIsAssigned = false;
    /**
     * Copied from the constructor's standalone argument, overwriting any earlier value, and read
     * by node creation, requests and SelectedTreeNode; because it is static, the most recently
     * constructed dialog decides it for all instances.
     */
    private static boolean standAlone = false;
    /**
     * True while editApply runs; every exit path of editApply sets it back to false.
     */
    private static boolean applyInProgress = false;
    /**
     * True only while the Create Another toolbar action runs, so that getSitName prefills the
     * description from the situation being copied. SituationTree.actionPerformed resets it after
     * every action.
     */
    private static boolean createAnotherInProgress = false;

    /**
     * Result of the create prompt. The constructor copies each argument into a new String and
     * turns null into an empty string, so the fields are never null until cleanup sets all three
     * to null; callers check sitName, use the values, then call cleanup and drop the instance.
     */
    protected class SitInfo {
        public String sitName;
        public String sitDescription;
        public String sitAffinity;

        public SitInfo(String sitName, String sitDescription,
                String sitAffinity) {
            this.sitName = "";
            this.sitDescription = "";
            this.sitAffinity = "";

            if (sitName != null) {
                this.sitName = new String(sitName);
            }
            if (sitDescription != null) {
                this.sitDescription = new String(sitDescription);
            }
            if (sitAffinity != null) {
                this.sitAffinity = new String(sitAffinity);
            }

        }

        public void cleanup() {
            this.sitName = null;
            this.sitDescription = null;
            this.sitAffinity = null;
        }
    }

    /**
     * Navigator tree adapter for the dialog. buildToolBar creates the Show, Create, Create Another
     * and Delete actions and stores them in the owner's fields, actionPerformed dispatches them by
     * Action id, and buildPopup fills context menus with ObjectTypeMgr actions for the nodes
     * chosen by getSelections. The tree component is wrapped in layoutPanel, which is what the
     * dialog lays out.
     */
    static class SituationTree extends TreeAdapter
            implements ActionAdapterListener, KfwIds {

        private JPanel layoutPanel;
        private SituationPropertiesDialog spd;
        private ToolBarAdapter tba;
        private boolean showSitOK;
        /**
         * Last selection computed by getSelections; it is reused unchanged when getSelections is
         * called without an event, as actionPerformed does for ObjectTypeMgr actions.
         */
        private SelectedTreeNode[] selectedTreeNodes;

        /**
         * Dialog whose fields the toolbar actions read and write; the dialog constructor passes
         * the same dialog as both owner and spd.
         */
        final SituationPropertiesDialog owner;

        SituationTree(final SituationPropertiesDialog owner,
                SituationPropertiesDialog spd, boolean showSitOK) {
            super();

            this.owner = owner;

            layoutPanel = null;

            this.spd = null;
            this.tba = null;
            this.showSitOK = true;
            this.selectedTreeNodes = null;

            this.spd = spd;
            this.showSitOK = showSitOK;

            // The tree's own layout component sits in the centre of a BorderLayout panel with a
            // 5-pixel vertical gap; getLayoutComponent returns this panel rather than the tree.
            layoutPanel = new JPanel(new BorderLayout(0, 5));
            layoutPanel.add((JComponent) super.getLayoutComponent(),
                    BorderLayout.CENTER);

            // Tooltips are switched off for the tree component.
            ToolTipManager.sharedInstance().unregisterComponent(
                    (JComponent) getComponent());
        }

        /**
         * With an event, recomputes the selection: for a mouse event the node under the pointer is
         * found first. When that node is already among the selected paths, every selected node is
         * returned; when it is not, only the pointer node is returned. For example, with A and B
         * selected, a right click on C yields [C], while a right click on A yields [A, B]. A null
         * event returns the cached array unchanged, possibly null.
         */
        protected SelectedTreeNode[] getSelections(AdapterInputEvent ae) {
            if (ae != null) {
                selectedTreeNodes = null;
                PBasedModel node = null;
                Object evt = ae.getContext();
                if (evt != null && (evt instanceof MouseEvent)) {
                    Point pt = ((MouseEvent) evt).getPoint();
                    node = (PBasedModel) getObjectUnderMouse((int) pt.getX(),
                            (int) pt.getY());
                }

                boolean nodeSelected = false;
                TreePath[] paths = ((JTree) getComponent()).getSelectionPaths();
                PBasedTree tree = (PBasedTree) getModel();
                Array treeModels = new Array();
                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        PBasedModel m = (PBasedModel) paths[i]
                                .getLastPathComponent();
                        if (m == node) {
                            nodeSelected = true;
                        }
                        treeModels.add(owner.new SelectedTreeNode(tree, m));
                    }
                }
                // The pointer node is already in the list, so the full multi-selection stands.
                if (nodeSelected) {
                    // do not add mouse selected node
                } else if (node != null) {
                    // A click outside the selection replaces it with the clicked node alone.
                    treeModels.clear();
                    treeModels.add(owner.new SelectedTreeNode(tree, node));
                }
                // With no selected paths and no pointer node the count is 0, and the result stays
                // null from the reset at the top.
                int numsels = treeModels.size();
                if (numsels > 0) {
                    selectedTreeNodes = new SelectedTreeNode[numsels];
                    for (int i = 0; i < numsels; i++) {
                        selectedTreeNodes[i] = (SelectedTreeNode) treeModels
                                .at(i);
                    }
                }
                treeModels.clear();
            }
            return selectedTreeNodes;
        }

        /**
         * Returns the Create button, which getSitName uses as the anchor of CreateSitDialog;
         * buildToolBar must have run first, since newSit is set there.
         */
        public Component getCreateButton() {
            return owner.newSit.getComponent();
        }

        /**
         * Builds the toolbar and fills the owner's action fields. Creation permission is checked
         * by ObjectTypeMgr against a throwaway SITUATION model, and creation stays allowed when no
         * kfw.CreateSituation action is defined. The Create action is always added, with a null
         * icon when not permitted, while Create Another and Delete are added only when permitted,
         * so other code tests anotherSit and deleteSit for null.
         */
        public ToolBarAdapter buildToolBar() {
            ToolBarAdapter tba = null;

            PBasedModel model = new PBasedModel(new String("SITUATION"),
                    new String("SITUATION"));
            boolean sitcreate = true;
            PropertySet action = ObjectTypeMgr
                    .getAction("kfw.CreateSituation");
            if (action != null) {
                sitcreate = ObjectTypeMgr.actionIsPermitted(getActionContext(),
                        action, model, null);
            }

            tba = new ToolBarAdapter(getAppContext());
            AugmentedImageIcon icon1 = new AugmentedImageIcon(
                    bundle.getImage("KFW0087a"));
            // The filter glyph is overlaid at position 2, 11 on the base image to make the Show
            // icon.
            icon1.setGlyph(AugmentedImageIcon.createGlyph(
                    ResImage.getImage("FILTERS_ICON"),
                    2,
                    11));

            AugmentedImageIcon icon2 = null;
            ImageIcon icon3 = null, icon4 = null;
            // icon3 and icon4 stay null without create permission, and that is what decides below
            // whether anotherSit and deleteSit are created.
            if (sitcreate) {
                icon2 = new AugmentedImageIcon(bundle.getImage("KFW0087a"));
                icon2.setGlyph(AugmentedImageIcon.createGlyph(
                        bundle.getImage("KFW0066a"), 2,
                        11));
                icon3 = new ImageIcon(bundle.getImage("KFW0087b"));
                icon4 = new ImageIcon(bundle.getImage("KFW0087c"));
            }

            // showSit exists only when showSitOK is true; the dialog constructor passes
            // !standAlone, so standalone dialogs have no Show action.
            if (showSitOK) {
                owner.showSit = new ActionAdapter(this, Action.SHOWSIT,
                        bundle.getString("KFW0065b"), icon1);
                tba.addAction(owner.showSit);
            }

            owner.newSit = new ActionAdapter(this, Action.CREATESIT,
                    bundle.getString("KFW0065a"), icon2);
            tba.addAction(owner.newSit);

            if (icon3 != null) {
                owner.anotherSit = new ActionAdapter(this,
                        Action.CREATEANOTHER, bundle.getString("KFW0065c"), icon3);
                tba.addAction(owner.anotherSit);
            }

            if (icon4 != null) {
                owner.deleteSit = new ActionAdapter(this, Action.DELETESIT,
                        bundle.getString("KFW0065e"), icon4);
                tba.addAction(owner.deleteSit);
            }

            return tba;
        }

        /**
         * Non-Pair events are toolbar actions, dispatched by Action id and then passed to the
         * superclass. Both Create actions read the -1022 and -1032 values of lastModelSelected,
         * and Create Another passes the -1022 value as the situation to copy.
         */
        public void actionPerformed(ActionAdapterEvent aae) {
            /** actions contributed through the object type manager arrive as a Pair **/

            SitInfo sitInfo = null;
            Object objSource = aae.getObjSource();
            if (objSource instanceof Pair) {
                Pair actionPair = (Pair) objSource;
                PropertySet action = (PropertySet) actionPair.first;
                Hashtable context = getActionContext();
                // No event is passed, so the selection cached by the last buildPopup call is used.
                SelectedTreeNode[] selections = getSelections(null);
                ObjectTypeMgr.executeAction(context, action, selections);
            } else {
                int id = aae.getAction();
                String goodName = null;
                String parentName = null;
                // With nothing selected both stay null; CREATESIT then prompts with no default
                // affinity, and CREATEANOTHER copies nothing and falls back to the defaults.
                if (owner.lastModelSelected != null) {
                    parentName = (String) owner.lastModelSelected
                            .getProperty("-1022");
                    goodName = (String) owner.lastModelSelected
                            .getProperty("-1032");
                }

                switch (id) {
                case Action.SHOWSIT:
                    showFilterDialog();
                    break;

                case Action.CREATESIT:
                    // Cleared so that getSitName does not prefill the description from the
                    // selected situation.
                    createAnotherInProgress = false;
                    // checkSituationName prompts for the name and returns null when the user
                    // cancels; the new node is created with the affinity chosen in the prompt.
                    sitInfo = spd.checkSituationName(null, goodName);
                    if (sitInfo != null) {
                        if (sitInfo.sitName != null) {
                            spd.createSituation(sitInfo.sitName,
                                    sitInfo.sitDescription,
                                    sitInfo.sitAffinity);
                        }

                        sitInfo.cleanup();
                        sitInfo = null;
                    }
                    break;

                case Action.CREATEANOTHER:
                    // Set so that getSitName prefills the description of the selected situation.
                    // The copy is then made from the situation whose -1022 is parentName, with the
                    // selected node's -1032 as the affinity, and a description typed in the prompt
                    // replaces the copied one when it is not empty.
                    createAnotherInProgress = true;
                    sitInfo = spd.checkSituationName(null, goodName);
                    if (sitInfo != null) {
                        if (sitInfo.sitName != null) {
                            spd.createSituation(sitInfo.sitName,
                                    sitInfo.sitDescription, goodName,
                                    parentName);
                        }

                        sitInfo.cleanup();
                        sitInfo = null;
                    }
                    break;

                case Action.DELETESIT:
                    // Deletion asks for confirmation inside deleteSituationFromTree and removes
                    // the node only when the server request succeeds.
                    if (owner.lastModelSelected != null) {
                        owner.deleteSituationFromTree(
                                owner.lastModelSelected);
                    }
                    break;
                default:
                    break;
                }

                // Only toolbar ids reach the superclass; Pair actions do not.
                super.actionPerformed(aae);
            }
            // Reset on every path so the flag never outlives one action.
            createAnotherInProgress = false;
        }

        public Object getLayoutComponent() {
            return layoutPanel;
        }

        /**
         * Forces a layout pass and a repaint of the wrapper panel so that toolbar or tree changes
         * show at once.
         */
        public void repaintComponent() {
            Component c = (Component) getLayoutComponent();
            if (c != null) {
                c.invalidate();
                c.validate();
                c.repaint();
            }
        }

        /**
         * Releases the wrapper panel and the cached selection after the superclass cleanup; the
         * owner's action fields are cleared separately by the dialog's cleanup.
         */
        public void cleanup() {
            super.cleanup();

            if (layoutPanel != null) {
                layoutPanel.removeAll();
                layoutPanel = null;
            }

            if (tba != null) {
                tba.cleanup();
                tba = null;
            }

            selectedTreeNodes = null;
            spd = null;
        }

        /**
         * Shows the filter dialog and applies its result, with Show disabled while it is open. The
         * filter dialog is modal and is built and shown inside its constructor, so its result is
         * ready when the constructor returns. On OK the three filter fields of the owner are
         * replaced and the tree is rebuilt from the server; on cancel the busy cursor is cleared
         * and Show is enabled again.
         */
        private void showFilterDialog() {
            if (owner.showSit != null) {
                owner.showSit.setEnabled(false);
            }

            // The node name comes from the root model's NODE, or from the navigation path when the
            // root has none; the filter dialog stores it.
            String rootNode = (String) owner.rootModel.getProperty("NODE");
            if (rootNode == null) {
                rootNode = (String) owner.navigationTree
                        .getPathPropertyForModel(owner.rootModel, "NODE");
            }

            Frame frame = WindowAdapter.getFrame((Container) getComponent());

            SituationFilterDialog sitFilter = new SituationFilterDialog(owner,
                    frame, (JComponent) owner.showSit.getComponent(), rootNode,
                    owner.filterByObj, owner.filterByEligible,
                    owner.filterByApp);

            Component component = (Component) getComponent();
            // wasCanceled is true after Cancel, or when the owner window closed or was deactivated
            // before OK or Cancel was pressed.
            if (sitFilter.wasCanceled() == false) {
                // user selected OK
                owner.filterByObj = sitFilter.isAssociatedWithObj();
                owner.filterByEligible = sitFilter.isEligibleToAssociate();
                owner.filterByApp = sitFilter.isAssociatedWithApp();

                UIFeedbackMgr.setForegroundBusy(component, true, true, false);
                // The thread only queues work: both runnables run on the event thread in order, so
                // the tree is rebuilt with populateSituationTreeModel before the busy cursor is
                // cleared.
                new Thread() {
                    public void run() {
                        // reload the filtered situations into the tree
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                owner.setNavigatorModel(
                                        owner.populateSituationTreeModel());
                            }
                        });
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                UIFeedbackMgr.setForegroundBusy(
                                        (Component) getComponent(), false, true,
                                        false);
                            }
                        });
                    }
                }.start();
            } else {
                UIFeedbackMgr.setForegroundBusy(component, false, true, false);
                if (owner.showSit != null) {
                    owner.showSit.setEnabled(true);
                }
            }

            sitFilter = null;
        }

        /**
         * Adds the dialog under the key SituationPropertiesDialog so that actions run by
         * ObjectTypeMgr can reach it; a new Hashtable is used when the superclass has no context.
         */
        public Hashtable getActionContext() {
            Hashtable context = super.getActionContext();
            if (context == null) {
                context = new Hashtable();
            }
            context.put("SituationPropertiesDialog", owner);
            return context;
        }

        /**
         * Recomputes the selection from the popup's event, which also refreshes the cache that
         * actionPerformed later uses for the chosen menu action.
         */
        protected void buildPopup(MenuDefinition menuDef,
                ActionDispatcher actionDispatcher, AdapterInputEvent ae) {
            Hashtable context = getActionContext();
            SelectedTreeNode[] selections = getSelections(ae);
            ObjectTypeMgr.addObjectActions(context, menuDef, actionDispatcher,
                    selections, false);
        }
    }

    /**
     * Wraps a tree node, or the tree itself when the node is null, as the PBased, Typed object
     * that ObjectTypeMgr actions receive. Property reads delegate to getObject(), and the
     * overloads with an affinity flag ignore that flag.
     */
    public class SelectedTreeNode
            implements PBased, Typed, ObjectWrapper {
        PBasedTree tree;
        PBasedModel node;

        /**
         * The tree is required; a null node stands for the tree as a whole. The node is marked in
         * place with the current standAlone value under NAV_CTX_UNKNOWN unless it already has that
         * property.
         */
        public SelectedTreeNode(PBasedTree tree, PBasedModel node) {
            if (tree == null) {
                throw new NullPointerException(
                        "Required  parameter 'tree' is null");
            }
            this.tree = tree;
            this.node = node;
            if (node != null) {
                if ((Boolean) node.getProperty("NAV_CTX_UNKNOWN") == null) {
                    node.putProperty("NAV_CTX_UNKNOWN", standAlone);
                }
            }
        }

        /**
         * The type name chooses which object actions apply: kfw.SITUATION_TREE without a node,
         * kfw.SITUATION_TREE_ROOT for the tree's root node, and otherwise -1021A, falling back to
         * -1021. For example, a situation node with only -1021 set to SITUATION yields SITUATION.
         */
        public String getType() {
            String type;
            if (node == null) {
                type = "kfw.SITUATION_TREE";
            } else if (node.equals(tree.getRootNode())) {
                type = "kfw.SITUATION_TREE_ROOT";
            } else {
                type = (String) node.getProperty("-1021A");
                if (type == null) {
                    type = (String) node.getProperty("-1021");
                }
            }
            return type;
        }

        public Object getObject() {
            return (node != null) ? node : tree;
        }

        public Object getProperty(String propName) {
            return ((PBased) getObject()).getProperty(propName);
        }

        public Object getProperty(String propName, boolean affinity) {
            return getProperty(propName);
        }

        public Object getProperty(String propName, Object defaultValue) {
            return ((PBased) getObject()).getProperty(propName, defaultValue);
        }

        public Object getProperty(String propName, Object defaultValue,
                boolean affinity) {
            return getProperty(propName, defaultValue);
        }

        public PropertyElement getPropertyElement(String propName) {
            return ((PBased) getObject()).getPropertyElement(propName);
        }

        public int propertyCount() {
            return ((PBased) getObject()).propertyCount();
        }

        public boolean containsProperty(String propName) {
            return ((PBased) getObject()).containsProperty(propName);
        }

        public Enumeration propertyNames() {
            return ((PBased) getObject()).propertyNames();
        }

        public Enumeration propertyElements() {
            return ((PBased) getObject()).propertyElements();
        }

        public PBased getProperties() {
            return ((PBased) getObject()).getProperties();
        }

        public PBased getOverridingProperties() {
            return ((PBased) getObject()).getOverridingProperties();
        }
    }

    /**
     * Checks a given name and skips the prompt; the three-argument form does the work.
     */
    public SitInfo checkSituationName(String sitName) {
        return checkSituationName(sitName, null);
    }

    public SitInfo checkSituationName(String sitName, String goodName) {
        return checkSituationName(sitName, goodName, null);
    }

    /**
     * Gets a name that the server does not already know. With no sitName the user is prompted
     * through getSitName. Each candidate is trimmed and its blanks become underscores before a
     * definition is requested for it; a successful request means the name is taken, so an error is
     * shown and the user is prompted again. Only a request that throws ends the loop with the
     * SitInfo returned; a cancelled prompt returns null. The target is stored in actionTarget for
     * createSituation to read.
     */
    public SitInfo checkSituationName(String sitName, String goodName,
        PBased actionTarget) {

        boolean stopProcess = false;

        String name = null;

        this.actionTarget = actionTarget;

        SitInfo sitInfo = null;
        if (sitName != null) {
            sitInfo = new SitInfo(sitName, "", "");
            name = sitName;
        } else {
            sitInfo = getSitName(goodName, actionTarget);
            if (sitInfo != null) {
                name = sitInfo.sitName;
            }
        }

        if (name != null) {
            while (!stopProcess && name != null) {
                name = name.trim();
                // For example " Disk Full" becomes "Disk_Full" before the lookup.
                name = name.replace(' ', '_');
                if (name.length() > 0) {
                    try {
                        // requestSituationDefinition wraps any failure in
                        // FailedOperationException, so reaching the next statement means the name
                        // is in use. When the lookup returns a result, it also replaces
                        // originalData and savedEditableProperty with the found situation's
                        // values.
                        PBasedModel newSit = requestSituationDefinition(name,
                                rootModel);
                        String message = null;
                        String[] args = { name };
                        message = ResString.getString("SITDUPNAME");
                        message = MessageFormat.format(message, args);

                        JOptionPane.showMessageDialog(getWindow(), message,
                                ResString.getString("SITNEWTITLE"),
                                JOptionPane.ERROR_MESSAGE);

                        // The re-prompt passes no default affinity and no action target, so its
                        // data pool marks CREATE_ANOTHER false.
                        sitInfo = getSitName(null);
                        if (sitInfo != null) {
                            name = sitInfo.sitName;
                        } else {
                            name = null;
                        }

                        newSit = null;
                    } catch (Exception e) {
                        stopProcess = true;
                    }
                }
            }
        }

        // The loop ends without a thrown lookup when the prompt was cancelled, and then nothing is
        // returned.
        if ((!stopProcess) && (sitInfo != null)) {
            sitInfo.cleanup();
            sitInfo = null;
        }

        goodName = null;
        name = null;

        return sitInfo;
    }

    /**
     * <p>
     * This method is called when a user selects a new situation to edit.
     * </p>
     */
    public void selectSituation(PBasedModel selectedModel,
            boolean situationModifyAllowed, boolean actionModifyAllowed,
            boolean actionAssigned) {

        int priority = 1;
        PBasedModel model = null;
        // The -1022 value of the selected node names the situation; it is copied back onto
        // whichever model ends up in the editor.
        String name = (String) selectedModel.getProperty("-1022");

        // A node without -17007 has no definition loaded, so the full definition is requested,
        // which also takes the originalData snapshot; otherwise the node itself is edited and
        // snapshotted here.
        if (selectedModel.getProperty("-17007") == null) {
            try {
                model = requestSituationDefinition(name, selectedModel);

            } catch (Exception e) {
                if (editHelper != null) {
                    _setHelperPanelURL(HelpManager
                            .idToURL("kfw.dialog.situationeditor"));
                }
                return;
            }
        } else {
            model = selectedModel;
            saveOriginal(selectedModel);
        }

        if (model != null) {
            // The formula sequence is decomposed once here, and the result is stored under -17013
            // for the editor.
            Sequence sequence = (Sequence) model.getProperty("-17007");
            ExpressionDefinition expression = ExpressionHelper
                    .decomposeFormula(sequence);
            if (priority != 0) {
                // A formula the editor cannot handle makes the situation read-only and sets
                // savedEditableProperty to false, which stops the automatic saves in modelSelected
                // and createSituation.
                if (!expression.isEditable()) {
                    savedEditableProperty = new Boolean(false);
                    model.putProperty("-1036", savedEditableProperty);
                }
            } else {
                PBasedGraph graph = new PBasedGraph();
                ExpressionHelper.decomposeFormulaToGraph(graph, null,
                        sequence);
                model.putProperty("-17035", graph);
                graph = null;
            }
            model.putProperty("-17013", expression);

            // -1036 must be present at this point; a read-only situation appends a note to
            // statusLineMessage, which modelSelected's finally block shows and clears.
            Boolean editable = (Boolean) model.getProperty("-1036");
            if (!editable.booleanValue()) {
                statusLineMessage = statusLineMessage
                        + ResString.getString("SITNOTEDIT");
            }

            // Path lookups below start from the -1000 value of the selected node, or from the node
            // itself when it has none.
            PBasedModel treeNode = (PBasedModel) selectedModel
                    .getProperty("-1000");

            if (treeNode == null) {
                treeNode = selectedModel;
            }

            // Context properties of the tree node are copied onto the edited model so that later
            // saves can find the parent and the tree.
            model.putProperty("-1000", selectedModel.getProperty("-1000"));
            model.putProperty("PBasedTree",
                    selectedModel.getProperty("PBasedTree"));
            model.putProperty("-1022", name);
            // The permissions passed in are recorded on the model for the edit adapter; without
            // modify permission the model is also made read-only.
            model.putProperty("-17034", new Boolean(actionAssigned));

            model.putProperty(
                    "SituationPropertiesDialog.actionModifyAllowed",
                    new Boolean(actionModifyAllowed));
            model.putProperty(
                    "SituationPropertiesDialog.situationModifyAllowed",
                    new Boolean(situationModifyAllowed));

            if (!situationModifyAllowed) {

                model.putProperty("-1036", new Boolean(false));
            }

            // NODE is resolved from the edited model, then the selected node, then the navigation
            // path, and finally a fixed placeholder, so the property is always set.
            String node = (String) model.getProperty("NODE");
            if (node == null) {
                node = (String) selectedModel.getProperty("NODE");
                if (node == null) {
                    node = (String) navigationTree
                            .getPathPropertyForModel(treeNode, "NODE");
                }
                if (node == null) {
                    node = "*NoNodeFoundInTree";
                }
            }
            model.putProperty("NODE", node);

            // -1032 and -16002 follow the same fallback chain as NODE; a null or empty value
            // counts as missing at each step, and each chain ends with a fixed literal when
            // nothing is found.
            String goodName = (String) model.getProperty("-1032");
            if (goodName == null || (goodName != null && goodName.length() == 0)) {
                goodName = (String) selectedModel.getProperty("-1032");
                if (goodName == null || (goodName != null && goodName.length() == 0)) {
                    goodName = (String) navigationTree
                            .getPathPropertyForModel(treeNode, "-1032");
                }
                if (goodName == null || (goodName != null && goodName.length() == 0)) {
                    goodName = "################################00000000000";
                }
            }
            model.putProperty("-1032", goodName);

            String badName = (String) model.getProperty("-16002");
            if (badName == null || (badName != null && badName.length() == 0)) {
                badName = (String) selectedModel.getProperty("-16002");
                if (badName == null || (badName != null && badName.length() == 0)) {
                    badName = (String) navigationTree
                            .getPathPropertyForModel(treeNode, "-16002");
                }
                if (badName == null || (badName != null && badName.length() == 0)) {
                    badName = "*BADGRP";
                }
            }
            model.putProperty("-16002", badName);

            // -16001 is filled in only when some source has it; it is never set to a placeholder.
            Array agents = (Array) model.getProperty("-16001");
            if (agents == null) {
                agents = (Array) selectedModel.getProperty("-16001");
                if (agents == null) {
                    agents = (Array) navigationTree
                            .getPathPropertyForModel(treeNode, "-16001");
                }

                if (agents != null) {
                    model.putProperty("-16001", agents);
                }
            }

            // The dialog's component is stored under -17022 on the model.
            model.putProperty("-17022", getComponent());

            // The edit adapter is created once per dialog and reused for every later selection.
            if (adapter == null) {
                adapter = new SituationEditAdapter();
                editAdapter = (EditAdapter) adapter.getEditAdapter(
                        getAppContext());
            }

            // Slot 1 may hold the help panel; in that case the panel is removed and adapterSet is
            // cleared so that the edit adapter is installed below.
            if (getPresentationAdapter(1) != editAdapter) {
                removeEditAdapter();
                adapterSet = false;
            }

            editAdapter.setEditModel(model);
            editAdapter.activate();

            if (!adapterSet) {
                setEditAdapter(editAdapter);
            }

            // Buttons 1 and 4 are two of the ids the constructor installs; both follow the modify
            // permission.
            getButtonPanel().setEnabled(1, situationModifyAllowed);
            getButtonPanel().setEnabled(4, situationModifyAllowed);

            layout(true);
            treeNode = null;
        }
        model = null;
        name = null;
    }

    private SitInfo getSitName(String goodName) {
        return getSitName(goodName, null);
    }

    /**
     * Sets the static flag through this, so the value affects every instance.
     */
    protected void setCreateAnotherInProgress(boolean createAnotherInProgress) {
        this.createAnotherInProgress = createAnotherInProgress;
    }

    /**
     * Prompts for a new situation in CreateSitDialog and returns its values, or null when OK is
     * not pressed or the pool holds no SIT_NAME. The default affinity is the first non-null of the
     * action target's -1032, the root's path property, the root's own -1032, nodeModel's -1032 and
     * the given default. The pool also gets the installed application map, the CREATE_ANOTHER and
     * DIALOG_STANDALONE flags, and, during Create Another, the description of the situation being
     * copied.
     */
    private SitInfo getSitName(String defaultGoodName, PBased actionTarget) {
        SitInfo sitInfo = null;
        Component component = ((SituationTree) getNavigatorAdapter())
                .getCreateButton();

        /**
         * This is the data pool representing the data seen in the user
         * interface. Initialize the data pool.
         */

        PBasedPanelDataPool propPool = new PBasedPanelDataPool();

        String goodName = null;
        if (actionTarget != null) {
            goodName = (String) actionTarget.getProperty("-1032");
        }

        if (goodName == null) {
            goodName = (String) navigationTree
                    .getPathPropertyForModel(rootModel, "-1032");
        }
        if (goodName == null) {
            goodName = (String) rootModel.getProperty("-1032");
        }
        if (goodName == null) {
            goodName = (String) nodeModel.getProperty("-1032");
        }
        if (goodName == null && defaultGoodName != null) {
            goodName = defaultGoodName;
        }

        /**
         * Add the default application.
         */
        if (goodName != null) {
            Affinity affinity = null;
            try {
                // An affinity string that does not parse leaves affinity null, and the unreduced
                // goodName goes into the pool as it is.
                affinity = new Affinity(goodName);
            } catch (Exception e) {
            }

            if (affinity != null) {
                // Versions and features are cleared so that only the application part is
                // inspected.
                affinity.clearAllVersions();
                affinity.clearAllFeatures();

                char firstChar = affinity.getApplicationName().charAt(0);
                // When the application name starts with '?', the -1032 of the last selected node,
                // if there is one, replaces the default.
                if ('?' == firstChar) {
                    if (lastModelSelected != null) {
                        /**
                         * Retrieve the goodName from the last selected model.
                         */
                        String sitGoodName = (String) lastModelSelected
                                .getProperty("-1032");
                        if (sitGoodName != null) {
                            goodName = sitGoodName;
                        }
                    }
                }
            }
            propPool.setInitialValue("-1032", goodName);
        }

        /**
         * Map of affinities that can be used for situation assignment and this
         * dialog.
         */
        propPool.setInitialValue("ALLOWED_APPS", appMap);

        /**
         * Add an indicator of whether it is users choice to immediately go to
         * creating another situation
         */
        propPool.setInitialValue(CREATE_ANOTHER, new Boolean(actionTarget
                != null));

        /**
         * Add an indicator of whether the dialog runs standalone.
         */
        propPool.setInitialValue("DIALOG_STANDALONE",
                new Boolean(standAlone));

        /*
         * If the user is creating another Situation using the "Create Another"
         * menu option, set the situation description with the description of
         * the situation from which the new one is being created. Situation
         * name is always left blank to let user enter the name.
         */
        PBased currParent = actionTarget;
        // Without an action target, the last selected node is the source of the copied
        // description.
        if (actionTarget == null) {
            currParent = lastModelSelected;
        }
        if ((createAnotherInProgress == true) && (currParent != null)) {
            String sitDescription = (String) currParent
                    .getProperty("-1023");
            if (sitDescription != null) {
                propPool.setInitialValue("SIT_DESCRIPTION", sitDescription);
            }
        }

        Frame owner = WindowAdapter.getFrame((Container) getComponent());
        // The Create button anchors the dialog; okPressed is read right after setVisible returns,
        // and the pool's current values then hold what the user entered.
        CreateSitDialog dialog = new CreateSitDialog(owner, component, propPool);

        dialog.setVisible(true);

        if (dialog.okPressed()) {
            String sitName = (String) propPool.getCurrentValue("SIT_NAME");
            if (sitName != null) {
                String sitDescription = (String) propPool
                        .getCurrentValue("SIT_DESCRIPTION");
                String sitAffinity = (String) propPool.getCurrentValue("-1032");
                // Null description or affinity values become empty strings in SitInfo.
                sitInfo = new SitInfo(sitName, sitDescription, sitAffinity);
            }
        }

        dialog.cleanup();
        dialog = null;

        propPool = null;
        component = null;
        owner = null;

        return sitInfo;
    }

    /**
     * Deletes on the server after confirmation and, only if that succeeds, removes the node
     * locally, resets the model so the tree redraws, then selects and expands the former parent.
     * deleteAction tells the next modelSelected not to save the removed situation.
     */
    public void deleteSituationFromTree(PBasedModel model) {
        String name = (String) model.getProperty("-1022");
        PBasedTree tree = (PBasedTree) getNavigatorModel();
        if (actOnSituation("DELETE", name)) {
            deleteAction = true;
            Object o = tree.getParentNode(model);
            tree.removeNode(model);

            setNavigatorModel(tree);

            TreeAdapter ta = (TreeAdapter) getNavigatorAdapter();
            ta.selectObject(o, true);
            if (o instanceof PBased) {
                ta.expandObject((PBased) o);
            }
            ta = null;
        }
    }

    /**
     * Returns false when the user declined a DELETE or the request failed. After an unassign the tree is rebuilt
     * from the server, so the filtered list shows the new assignment.
     */
    public boolean actOnSituation(String action, String name) {
        // actionFailed is reset first so that only this call's failure counts; an empty message is
        // how DoSituationAction reports a declined DELETE.
        boolean rc = true;
        UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);
        String mssg = null;
        actionFailed = false;
        mssg = DoSituationAction(this, action, name, rootModel);
        // The returned message is shown in the status line even when the action failed, so the
        // user sees the failure text.
        setStatus(mssg);
        if (mssg.equals("") || actionFailed) {
            rc = false;
        } else {
            if (action.equals("UNASSIGN") || action.equals("UNASSIGNALL")) {
                setNavigatorModel(populateSituationTreeModel());
            }
        }
        UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, false);
        return rc;
    }

    /**
     * Perform a situation action
     *
     * @param caller
     *        SituationPropertiesDialog where this method is called from.
     * @param action
     *        type of situation action to perform, DELETE, START, STOP,
     *        UNASSIGN, UNASSIGNALL and ASSIGN.
     * @param situationName
     *        name of situation on which the action will be performed.
     * @param target
     *        object the situation is assigned to or unassigned from.
     */
    public static String DoSituationAction(SituationPropertiesDialog caller,
            String action, String situationName, PBased target) {
        // complete turns false only when the server request throws; it selects between the done
        // and failed labels below.
        boolean complete = true;
        int requestCode = -1;
        // Only DELETE asks for confirmation; answering No returns an empty message before any
        // request is made.
        if (action.equals("DELETE")) {
            requestCode = 2;
            String mssg = bundle.getString("KFWc0698c");
            String[] args = { "'" + situationName + "'" };
            mssg = MessageFormat.format(mssg, args);
            if (JOptionPane.showConfirmDialog(caller.getClientPane(), mssg,
                    bundle.getString("KFWc0698b"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return "";
            }
        } else if (action.equals("START")) {
            requestCode = 7;
        } else if (action.equals("STOP")) {
            requestCode = 8;
        } else if (action.equals("UNASSIGN")) {
            // UNASSIGN and UNASSIGNALL share request code 1 and differ only in the -17014
            // constraint set below.
            requestCode = 1;
        } else if (action.equals("UNASSIGNALL")) {
            requestCode = 1;
        } else if (action.equals("ASSIGN")) {
            // ASSIGN leaves requestCode at -1, so the request block below is skipped. AssignSit
            // catches every exception, so an ASSIGN is always reported with the done label.
            AssignSit(caller, situationName, target);
        }

        if (requestCode != -1) {
            if (action.equals("ASSIGN")) {
                AssignSit(caller, situationName, target);
            } else {
                try {
                    PBasedRequest request = RequestFactory.makeRequest(
                            "SITUATION", requestCode, "", situationName);
                    // The code-1 request gets -2031 set to 1 and an object naming the situation in
                    // -1022 and -1020, with -1021 set to SITUATION. -17014 carries target's -1020
                    // for UNASSIGN and is removed for UNASSIGNALL; target is dereferenced for
                    // both, so it must be non-null.
                    if (requestCode == 1) {
                        String targetName = (String) target
                                .getProperty("-1020");
                        request.putConstraint("-2031", new Integer(1));
                        if (action.equals("UNASSIGN")) {
                            request.putConstraint("-17014", targetName);
                        } else {
                            request.removeConstraint("-17014");
                        }
                        PropertySet situationProps = new PropertySet();
                        situationProps.putProperty("-1022", situationName);
                        situationProps.putProperty("-1020", situationName);
                        situationProps.putProperty("-1021", "SITUATION");
                        request.setObject(situationProps);
                    }
                    request.execute();
                } catch (Exception e) {
                    complete = false;
                    if (caller != null) {
                        caller.actionFailed = true;
                    }
                }
            }
        }

        /**********************************************************************
         *
         * Return correct message according to action and validation result.
         *
         **********************************************************************/

        String mssg = ResString.getString("SITACTIONDMSG");
        // args[0] is the label for the action and its result, and args[1] the situation name. For
        // example, a successful STOP of "Low_Disk" formats SITACTIONDMSG with the SITSTOPD text
        // and "Low_Disk"; an unknown action leaves args[0] null.
        String[] args = { null, situationName };
        if (complete) {
            switch (requestCode) {
            case 2:
                args[0] = ResString.getString("SITDELD");
                break;
            case 7:
                args[0] = ResString.getString("SITSTARTD");
                break;
            case 8:
                args[0] = ResString.getString("SITSTOPD");
                break;
            case 1:
                args[0] = ResString.getString("SITUNASSIGND");
                break;
            default:
                if (action.equals("ASSIGN")) {
                    args[0] = ResString.getString("SITASSIGND");
                }
                break;
            }
        } else {
            switch (requestCode) {
            case 2:
                args[0] = ResString.getString("SITDEL");
                break;
            case 7:
                args[0] = ResString.getString("SITSTART");
                break;
            case 8:
                args[0] = ResString.getString("SITSTOP");
                break;
            case 1:
                args[0] = ResString.getString("SITUNASSIGN");
                break;
            default:
                if (action.equals("ASSIGN")) {
                    args[0] = ResString.getString("SITASSIGN");
                }
                break;
            }
        }

        mssg = MessageFormat.format(mssg, args);
        return mssg;
    }

    /**
     * Assigns a situation to target: its definition is fetched relative to caller.rootModel, its
     * -1000 is set to target when target is a PBasedModel, and it is saved with no prompt and
     * without updating the baseline, which makes PutSituationDefinition always send it. run() is
     * called directly, so the work happens synchronously on the calling thread, and every
     * exception is swallowed. The fetch still replaces caller.originalData, since it goes through
     * requestSituationDefinition.
     */
    public static void AssignSit(final SituationPropertiesDialog caller,
            final String name, final PBased target) {

        Runnable assigner = new Runnable() {
            public void run() {
                try {
                    PBasedModel newModel = caller
                            .requestSituationDefinition(name, caller.rootModel);
                    if (newModel != null && target instanceof PBasedModel) {
                        newModel.putProperty("-1000", target);
                    }
                    SituationPropertiesDialog.PutSituationDefinition(caller,
                            name, newModel, false, true);
                } catch (Exception e) {
                }
            }
        };
        assigner.run();
    }

    /**
     * The overloads fill the missing arguments with null; a null sitToCopy creates the situation
     * from defaults.
     */
    public void createSituation(String name) {
        createSituation(name, null, null);
    }

    public void createSituation(String name, String description,
            String affinity) {
        createSituation(name, description, affinity, null);
    }

    /**
     * Adds a new, unsaved situation node to the navigator tree and selects it, after first saving,
     * with the user's confirmation, the pending edits of the situation being edited. The new model
     * is flagged -17015, which makes editApply check its name and save it, and -17036, which makes
     * modelSelected remove it if the user moves away unsaved. Its definition is copied from
     * sitToCopy when that lookup succeeds and otherwise takes the class defaults; affinity, node
     * and topology come from the arguments and the root's navigation path.
     */
    public void createSituation(String name, String description, String affinity,
            String sitToCopy) {

        PBasedTree tree = null;
        PBasedModel newSit = null;
        PBasedModel sitDefinition = null;
        PBasedModel myNavigatorModel = null;
        // createNew makes the next modelSelected skip saving the previous selection, since that
        // save happens here already.
        createNew = true;

        UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);

        if (editAdapter != null) {
            if (savedEditableProperty != null
                    && savedEditableProperty.booleanValue()) {
                editAdapter.editTest(null);
                // applySuccessful holds the result of the most recent editApply; the edited model
                // is saved only when it is true.
                if (applySuccessful) {
                    myNavigatorModel = editAdapter.getEditModel();

                    if (myNavigatorModel != null) {

                        String name1 = (String) myNavigatorModel
                                .getProperty("-1022");

                        // check is true, so the user is asked before a changed definition is sent.
                        putSituationDefinition(name1, myNavigatorModel, true);
                        name1 = null;
                        savedEditableProperty = null;
                    }
                }
            }
        }

        // The previous situation's snapshot is dropped; a copy lookup below takes a new one, which
        // is dropped again after copying.
        originalData = null;

        tree = (PBasedTree) getNavigatorModel();
        String rootNode = (String) rootModel.getProperty("NODE");
        if (rootNode == null) {
            rootNode = (String) navigationTree
                    .getPathPropertyForModel(rootModel, "NODE");
        }
        String assignedName = (String) rootModel.getProperty("-1020");

        // A non-empty affinity argument wins over the root's -1032 path value; an empty string
        // counts as absent.
        String affinityValue = null;
        if (affinity != null && affinity.length() != 0) {
            affinityValue = affinity;
        } else {
            affinityValue = (String) navigationTree
                    .getPathPropertyForModel(rootModel, "-1032");
        }

        String badName = (String) navigationTree
                .getPathPropertyForModel(rootModel, "-16002");

        Array topology = (Array) navigationTree
                .getPathPropertyForModel(rootModel, "-16001");

        // New nodes are editable (-1036), new (-17015) and flagged -17036 until saved;
        // savedEditableProperty is set to true to match, and -1029 records standAlone.
        newSit = new PBasedModel(name, "SITUATION", name);
        newSit.putProperty("-1036", new Boolean(true));
        savedEditableProperty = new Boolean(true);
        newSit.putProperty("-17015", new Boolean(true));
        newSit.putProperty("-1029", standAlone);
        newSit.putProperty("-17036", true);

        sitDefinition = null;

        // The copy source is looked up relative to the model just saved, or to the root when none
        // was; a failed lookup leaves sitDefinition null, so the defaults below are used instead.
        if (sitToCopy != null) {
            PBasedModel template = myNavigatorModel;
            if (template == null) {
                template = rootModel;
            }

            try {
                sitDefinition = requestSituationDefinition(sitToCopy,
                        template);
            } catch (Exception e) {
            }

            if (sitDefinition != null) {
                copySituationDefinition(sitDefinition, newSit);

                // A description typed in the prompt replaces the copied one; an empty one keeps
                // the copy's description.
                if (description != null && description.length() > 0) {
                    newSit.putProperty("-1023", description);
                }

                String appName = null;
                // Outside standalone mode a copied -1032 is kept unless it reduces to the global
                // affinity, in which case affinityValue replaces it when that is known.
                if (!standAlone) {
                    appName = (String) newSit.getProperty("-1032");
                    if (appName != null) {
                        try {
                            Affinity affinityObject = new Affinity(appName);
                            affinityObject.clearAllFeatures();
                            affinityObject.clearAllVersions();

                            if (affinityObject.equals(Affinity
                                    .globalAffinity())) {
                                if (affinityValue != null) {
                                    newSit.putProperty("-1032",
                                            affinityValue);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // appName is null in standalone mode or when the copy had no -1032; affinityValue
                // then replaces or supplies -1032 when it is known.
                if (appName == null) {
                    if (affinityValue != null) {
                        newSit.putProperty("-1032", affinityValue);
                    }
                }
                // CREATE_ANOTHER forces the first save of the copy even when it compares equal to
                // its snapshot, and the snapshot taken by the copy lookup is discarded.
                newSit.putProperty(CREATE_ANOTHER, new Boolean(true));
                originalData = null;
            }
        }

        // Without a copy, the definition starts empty with the class defaults: for example -17001
        // is 900, -17026 is 1, -17003 is 90 and -17002 is true, with an empty -17007 formula.
        if (sitDefinition == null) {

            if (description != null && description.length() > 0) {
                newSit.putProperty("-1023", description);
            } else {
                newSit.putProperty("-1023", "");
            }
            newSit.putProperty("-17007", new PBasedArray());
            newSit.putProperty("-17001", new Integer(DEFAULT_DURATION));
            newSit.putProperty("-17026", new Integer(DEFAULT_PERSIST));
            newSit.putProperty("-17005", new Array());
            newSit.putProperty("-17002", new Boolean(DEFAULT_AUTOSTART));
            newSit.putProperty("-17003", new Integer(DEFAULT_SEVERITY));
            newSit.putProperty("-17004", "");
            newSit.putProperty("-17009", "");
            newSit.putProperty("-17010", new Boolean(false));
            newSit.putProperty("-17011", new Boolean(false));
            newSit.putProperty("-17012", new Boolean(false));
        }

        // The sound lookup needs an affinity; when the model has none yet, the reduced
        // affinityValue is used, or the raw value when it does not parse.
        String goodName = (String) newSit.getProperty("-1032");
        if (goodName == null) {
            Affinity newAffinity = null;
            try {
                newAffinity = new Affinity(affinityValue);
                newAffinity.clearAllFeatures();
                newAffinity.clearAllVersions();
            } catch (Exception e) {
            }
            goodName = (newAffinity != null) ? newAffinity.toString()
                    : affinityValue;
        }

        // All sounds for the affinity are requested with the name "*".
        Sequence sequence = requestSituationSound("*", goodName);
        if (sequence != null) {
            newSit.putProperty("-10600", sequence);
        }

        // If there is an exception, a null sequence is returned and the
        // property is not added to newSit.

        newSit.putProperty("-1031", sitResGroup);
        // The root model becomes the node's -1000, and the tree and the workspace are attached, as
        // selectSituation and the save code expect.
        newSit.putProperty("-1000", rootModel);
        newSit.putProperty("PBasedTree", navigationTree);
        newSit.putProperty("WORKSPACE", workspace);

        // The root's -1020, when present and not empty, becomes -17014 on the new node.
        if (assignedName != null && assignedName.length() > 0) {
            newSit.putProperty("-17014", assignedName);
        }

        // Only a situation built from defaults gets the root's NODE, a one-element -17005 array
        // holding it, and the root path's -1032, -16002 and -16001; a copy keeps its own values.
        if (sitToCopy == null) {
            if (rootNode != null) {
                newSit.putProperty("NODE", rootNode);
                Array nodeArray = new Array();
                nodeArray.pushBack(rootNode);
                newSit.putProperty("-17005", nodeArray);
                nodeArray = null;
            }
            if (affinityValue != null) {
                newSit.putProperty("-1032", affinityValue);
            }
            if (badName != null) {
                newSit.putProperty("-16002", badName);
            }
            if (topology != null) {
                newSit.putProperty("-16001", topology);
            }
        }

        // The model's -1032 is reduced to its application part to locate the parent node; an
        // affinity that does not parse is used unchanged.
        String appAffinity = (String) newSit.getProperty("-1032");
        try {
            Affinity rootAffinity = new Affinity(appAffinity);
            rootAffinity.clearAllFeatures();
            rootAffinity.clearAllVersions();
            appAffinity = rootAffinity.toString();
        } catch (Exception e) {
        }

        if (appAffinity != null) {
            // Parent choice: the existing node for this application; otherwise the parent of the
            // node wrapped by actionTarget, or the last selected node, taking its parent when it
            // is a situation; otherwise the root. actionTarget is cleared when it wraps a
            // SelectedTreeNode, so a later create does not reuse it.
            PBasedModel appExpansionNode = createAppNode(appAffinity);

            PBased appNode = tree.findFirst(appExpansionNode);
            PBasedModel curParent1 = null;
            if (appNode == null) {
                /**
                 * If the actionTarget is a SelectedTreeNode, unwrap the
                 * selected node from the SelectedTreeNode to get to the
                 * associated PBased object.
                 */

                if (actionTarget != null) {
                    if (actionTarget instanceof SituationPropertiesDialog.SelectedTreeNode) {
                        curParent1 = (PBasedModel) tree
                                .getParentNode(
                                (PBased) ((SituationPropertiesDialog.SelectedTreeNode) actionTarget)
                                        .getObject());
                        actionTarget = null;
                    }
                    if (curParent1 != null) {
                        appNode = curParent1;
                    }
                } else if (lastModelSelected != null) {
                    curParent1 = lastModelSelected;
                    String fieldName = (String) curParent1
                            .getProperty("-1021");
                    if (fieldName.equals("SITUATION")) {
                        curParent1 = (PBasedModel) tree
                                .getParentNode(curParent1);
                    }
                    if (curParent1 != null) {
                        appNode = curParent1;
                    }
                }
            }
            if (appNode != null) {
                // Edges are keyed by -1022 and ordered with the case-insensitive collator.
                tree.addEdge(appNode, newSit, null, ignoreCase,
                        PBasedGraph.TO_NODE, "-1022");
            } else {
                tree.addEdge(rootModel, newSit, null, ignoreCase,
                        PBasedGraph.TO_NODE, "-1022");
            }

            curParent1 = null;
        } else {
            tree.addEdge(rootModel, newSit, null, ignoreCase,
                    PBasedGraph.TO_NODE, "-1022");
        }

        // Outside standalone mode the new node is marked with -17034 true.
        if (!standAlone) {
            newSit.putProperty("-17034", new Boolean(true));
        }

        // The expanded nodes are saved before the model is reset and restored after it, then the
        // new node is selected.
        TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
        Array expandedNodes = adapter.getExpandedObjects();
        setNavigatorModel(tree);
        tree = null;
        adapter.expandObjects(expandedNodes);
        adapter.selectObject(newSit, true);
        adapter = null;
        name = null;

        UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, false);
    }

    /**
     * Factory overloads; the one-argument form passes a null node model, a null workspace and
     * standalone false.
     */
    public static SituationPropertiesDialog make(Container container) {
        return make(container, null, null, false);
    }

    public static SituationPropertiesDialog make(Container container,
            PBasedModel nodeModel, Workspace workspace, boolean standAlone) {
        return new SituationPropertiesDialog(container, nodeModel, workspace,
                standAlone);
    }

    public static SituationPropertiesDialog make(Container container,
            PBasedModel nodeModel, Workspace workspace) {
        return make(container, nodeModel, workspace, false);
    }

    /**
     * <p>
     * SituationPropertiesDialog is an extension of BasePropertiesDialog for
     * editing situations.
     * </p>
     *
     * @param	container	-	Component to associate the dialog with
     * @param	model		-	model to be edited.
     * @param   workspace	-	workspace in which the dialog is used.
     */
    public SituationPropertiesDialog(Container container, PBasedModel model,
            Workspace workspace) {
        this(container, model, workspace, false);
    }

    /**
     * Builds the dialog: the button panel gets ids 1, 4, 2 and 8, the installed application map is
     * loaded and sorted, and the filters take their defaults. When a node model is given, a
     * SituationTree becomes the navigator and the tree model is built, either from the given node
     * or, in standalone mode, as the by-application tree with an empty node model marked
     * NAV_CTX_UNKNOWN and all situations shown. The workspace must not be null, since its
     * navigator's current context supplies the navigation tree.
     */
    public SituationPropertiesDialog(Container container, PBasedModel model,
            Workspace workspace, boolean standalone) {
        super(container, true, 0, true, null);

        statusLineMessage = "";
        this.workspace = workspace;
        PBasedTree tree = (PBasedTree) workspace.getNavigator()
                .getCurrentContext().getModel();
        nodeModel = model;
        standAlone = standalone;
        Array defaultPanels = new Array();
        defaultPanels.add(new Integer(1));
        defaultPanels.add(new Integer(4));
        defaultPanels.add(new Integer(2));
        defaultPanels.add(new Integer(8));
        getButtonPanel().setButtonPanel(defaultPanels);

        appMap = AffinityHelper.getInstalledApplicationMap();
        sortArray(appMap);

        if (SHOW_ALL) {
            allShowing = true;
            filterByObj = false;
            filterByEligible = false;
            filterByApp = false;
        } else {
            allShowing = false;
            filterByObj = ASSOC_OBJ;
            filterByEligible = ASSOC_ELIGIBLE;
            filterByApp = ASSOC_WITH_APP;
        }

        if (nodeModel != null) {
            navigationTree = tree;

            // The adapter is installed before any tree is built, since createSituationByAppTree
            // registers the dialog with it.
            setNavigatorAdapter(new SituationTree(this, this, !standAlone));
            setSplittable(false);
            setResizable(false);
            adapterSet = false;

            PBasedModel newModel = null;
            String initialGoodName = null;

            if (!standAlone) {
                newModel = createSituationTreeModel(nodeModel);
            } else {
                newModel = createSituationByAppTree();
                // The current user's name is read, but in standalone mode the title below uses the
                // alternate text.
                initialGoodName = (String) UserManager.getCurrentUser()
                        .getName();
                nodeModel = new PBasedModel();
                /**
                 * Standalone dialogs have no navigation context.
                 */
                nodeModel.putProperty("NAV_CTX_UNKNOWN", true);
                rootModel = (PBasedModel) ((PBasedTree) newModel)
                        .getRootNode();
                allShowing = true;
            }
            // newModel is null when the given node is flagged neither -1037 nor -1036, which
            // leaves the navigator without a model here.
            if (newModel != null) {
                setNavigatorModel(newModel);
            }
            // The tree of a managed system starts with the situations associated with it.
            if (!standAlone && Boolean.TRUE.equals(nodeModel.getProperty("-1037"))) {
                setNavigatorModel(populateSituationTreeModel());
            }

            if (!standAlone) {
                if (initialGoodName == null) {
                    // Outside standalone mode the title ends with the root's -1022.
                    initialGoodName = (String) rootModel.getProperty("-1022");
                }
                if (initialGoodName != null) {
                    setTitle(new String(ResString.getString("SITPROP_TITLE"))
                            + initialGoodName);
                }
            } else {
                setTitle(new String(ResString.getString("SITPROP_TITLE_ALT")));
            }

            // An empty URL creates the help panel in slot 1 before any situation is selected.
            _setHelperPanelURL("");
        }

        adapterComp = (Component) getLayoutComponent();
    }

    PBased rootModel() {
        return rootModel;
    }

    /**
     * Shows the initial state off the constructor path: a background thread queues two
     * event-thread tasks, which run in order. The first selects modelSelected, the situation
     * picked by createSituationTreeModel, or the root otherwise; the second expands the single
     * application node and clears the busy cursor. bypassFeedback is true from here until the
     * first task starts.
     */
    public void init() {

        final JPanel clientPane = getClientPane();
        UIFeedbackMgr.setForegroundBusy(clientPane, true, true, false);

        bypassFeedback = true;

        new Thread() {
            public void run() {

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        bypassFeedback = false;

                        // select the initial situation, or the root node
                        PBasedModel selection = (modelSelected != null)
                                ? modelSelected : rootModel;
                        ((TreeAdapter) getNavigatorAdapter()).selectObject(
                                selection, true);
                    }
                });

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        expandAppPath((PBasedTree) getNavigatorModel());
                        UIFeedbackMgr.setForegroundBusy(clientPane, false,
                                true, false);
                    }

                });
            }
        }.start();
    }

    /**
     * Expands the path to appNodeModel only when populateSituationTreeModel created at most one
     * application node, so a list from a single application opens at once while several stay
     * collapsed.
     */
    final void expandAppPath(PBasedTree tree) {
        if ((appNodeModel != null) && (appNodeCount <= 1)) {
            PBased appNode = tree.findFirstNode(appNodeModel);
            if (appNode != null) {
                TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
                Object[] pathToAppNode = tree.getPathForNode(appNode);
                appNode = null;
                TreePath path = new TreePath(pathToAppNode);
                pathToAppNode = null;
                ((JTree) adapter.getComponent()).expandPath(path);
                adapter = null;
                path = null;
            }
        }
    }

    /**
     * Builds the initial tree from the node the dialog was opened on and sets rootModel. A node
     * flagged -1037 becomes the root by itself. A node flagged -1036 has its navigation parent, or
     * itself, as root, and a situation model for it is kept in modelSelected for init to select.
     * When the parent lookup throws, a stub root is made from -5007 and -1046, each falling back
     * to SITUATION, and the situation is added under it. Any other node yields null.
     */
    private PBasedModel createSituationTreeModel(PBasedModel model) {
        PBasedModel curModel = null;
        modelSelected = null;

        /**
         * Retrieve the root node and its children.
         */

        PBasedTree tree = new PBasedTree();
        String nodeName = (String) navigationTree
                .getPathPropertyForModel(model, "NODE");

        Boolean isFileOrStub = (Boolean) model.getProperty("-1037");
        Boolean isStandAlone = (Boolean) model
                .getProperty("NAV_CTX_UNKNOWN", new Boolean(false));
        // Show is disabled for nodes with no navigation context; showSit must already exist at
        // this point.
        showSit.setEnabled(!isStandAlone.booleanValue());

        if (isFileOrStub != null && isFileOrStub.booleanValue()) {
            rootModel = model;
            tree.add(rootModel);
        } else {
            Boolean isSit = (Boolean) model.getProperty("-1036");
            if (isSit != null && isSit.booleanValue()) {
                boolean isStub = false;
                try {
                    rootModel = (PBasedModel) navigationTree.getParentNode(
                            model);
                    if (rootModel == null) {
                        rootModel = model;
                    }
                    tree.add(rootModel);
                } catch (Exception e) {
                    String name = (String) model
                            .getProperty("-5007");
                    if (name == null) {
                        name = "SITUATION";
                    }
                    String goodName = (String) model.getProperty("-1046");
                    if (goodName == null) {
                        goodName = "SITUATION";
                    }
                    rootModel = new PBasedModel(name, "-5007", goodName);
                    tree.add(rootModel);
                    isStub = true;
                    // The stub tree is also kept in singleTree.
                    singleTree = tree;
                }

                String situationName = (String) model.getProperty("-1022");
                curModel = new PBasedModel(situationName, "SITUATION",
                        situationName);
                curModel.putProperty("-1031", sitResGroup);
                curModel.putProperty("-1000", model);
                curModel.putProperty("PBasedTree", navigationTree);
                curModel.putProperty("WORKSPACE", workspace);
                Object goodName = model.getProperty("-1032");
                if (goodName != null) {
                    curModel.putProperty("-1032", goodName);
                }

                curModel.putProperty("NAV_CTX_UNKNOWN", isStandAlone);

                if (nodeName != null) {
                    curModel.putProperty("NODE", nodeName);
                }
                if (isStub) {
                    tree.addEdge(rootModel, curModel, null, ignoreCase,
                            PBasedGraph.TO_NODE, "-1022");
                }
                modelSelected = curModel;
            } else {
                tree = null;
            }
        }

        curModel = null;
        return tree;
    }

    /**
     * Rebuilds the situation tree from the server according to the filters. With allShowing it
     * returns a new by-application tree; otherwise it clears the adapter's current tree, re-adds
     * rootModel, adds each returned situation under a node for its application, or under the root
     * when its -1032 does not parse, then sorts by -1022. appNodeCount counts the application
     * nodes added, and appNodeModel is left at the last one built, for expandAppPath.
     */
    final PBasedTree populateSituationTreeModel() {

        PBasedTree resultTree = null;
        Array situations = null;
        appNodeCount = 0;

        if (allShowing) {
            resultTree = createSituationByAppTree();
        } else {
            situations = requestSituationNames(rootModel, navigationTree,
                    allShowing, filterByObj,
                    filterByEligible, filterByApp);
            resultTree = (PBasedTree) getNavigatorAdapter().getModel();
            resultTree.removeAllNodes();
            resultTree.add(rootModel);

            if (situations != null && situations.size() > 0) {
                HashMap appMap = new HashMap();
                // NODE is read once from nodeModel's navigation path and set on every situation
                // node.
                String nodeName = (String) navigationTree
                        .getPathPropertyForModel(nodeModel, "NODE");
                Enumeration situationNodes = situations.elements();

                while (situationNodes.hasMoreElements()) {

                    PBased situationNode = (PBased) situationNodes
                            .nextElement();
                    appNodeModel = createAppNode((String) situationNode
                            .getProperty("-1032"));
                    // add each application node only once
                    if ((appNodeModel != null) && (appMap.get(
                            appNodeModel.getProperty("-1022")) == null)) {
                        appMap.add(appNodeModel.getProperty("-1022"),
                                situationNode);
                        resultTree.addEdge(rootModel, appNodeModel, null,
                                ignoreCase, PBasedGraph.TO_NODE, "-1022");
                        appNodeCount++;
                    }

                    // Server results carry the situation name in -1020, and the node is built from
                    // it with type SITUATION.
                    String situationName = (String) situationNode
                            .getProperty("-1020");
                    PBasedModel situationModel = new PBasedModel(situationName,
                            "SITUATION", situationName);
                    situationModel.putProperty("-1031", sitResGroup);
                    situationModel.putProperty("-1000", nodeModel);
                    situationModel.putProperty("PBasedTree", navigationTree);
                    situationModel.putProperty("WORKSPACE", workspace);

                    // -17030 and -17031 are copied with the defaults false and 0 when the server
                    // omits them.
                    situationModel.putProperty("-17030", situationNode
                            .getProperty("-17030", new Boolean(false)));
                    situationModel.putProperty("-17031", situationNode
                            .getProperty("-17031", new Integer(0)));
                    situationModel.putProperty("-1032",
                            situationNode.getProperty("-1032"));

                    String description = (String) situationNode
                            .getProperty("-1023");
                    if (description != null) {
                        situationModel.putProperty("-1023", description);
                    }

                    if (nodeName != null) {
                        situationModel.putProperty("NODE", nodeName);
                    }

                    Array topology = (Array) situationNode
                            .getProperty("-17005");
                    // A missing or empty -17005 gets the KFW0087d icon under -3007 instead of a
                    // -17005 value.
                    boolean topologyValid = true;
                    if (topology == null) {
                        topologyValid = false;
                    } else if (topology.size() == 0) {
                        topologyValid = false;
                    }
                    if (!topologyValid) {
                        situationModel.putProperty("-3007", new ImageIcon(
                                bundle.getImage("KFW0087d")));
                    } else {
                        situationModel.putProperty("-17005", topology);
                    }

                    if (appNodeModel != null) {
                        resultTree.addEdge(appNodeModel, situationModel, null,
                                ignoreCase, PBasedGraph.TO_NODE, "-1022");
                    } else {
                        resultTree.addEdge(rootModel, situationModel, null,
                                ignoreCase, PBasedGraph.TO_NODE, "-1022");
                    }
                    situationModel = null;
                    situationNode = null;
                }
                resultTree.sort(rootModel, ignoreCase, PBasedGraph.TO_NODE,
                        "-1022", true);
                appMap = null;
                situationNodes = null;
            }
        }
        situations = null;

        return resultTree;
    }

    /**
     * Makes an application node from an affinity string: versions and features are cleared, and
     * the application name becomes the node's first and third constructor argument, with type
     * -1028, icon id KFW0062 under -3000, and the unreduced affinity under -1032. Null or
     * unparsable input returns null.
     */
    private PBasedModel createAppNode(String goodName) {
        PBasedModel appExpansionNode = null;
        if (goodName != null) {
            try {
                Affinity agentAffinity = new Affinity(goodName);
                agentAffinity.clearAllFeatures();
                agentAffinity.clearAllVersions();
                String appName = (String) agentAffinity.getApplicationName();
                appExpansionNode = new PBasedModel(appName, "-1028", appName);
                appExpansionNode.putProperty("-3000", "KFW0062");
                appExpansionNode.putProperty("-1032", goodName);
            } catch (Exception e) {
            }
        }
        return appExpansionNode;
    }

    /**
     * Builds the standalone tree: a root labelled from KFWc0087a and marked with TOOLBAR_EDITOR,
     * and one application node for each appMap entry whose affinity the current user's affinity is
     * a superset of. Each application node gets a dummy child so it can be expanded, and
     * willExpand replaces the dummy with situations. The dialog is registered as the adapter's
     * collapse/expand listener on each call. An unparsable user affinity leaves just the root, and
     * an unparsable entry is skipped.
     */
    PBasedTree createSituationByAppTree() {
        PBasedTree tree = null;
        String rootName = null;

        if (tree == null) {
            tree = new PBasedTree();
        } else {
            tree.removeAllNodes();
        }

        User loginUser = UserManager.getCurrentUser();

        ((TreeAdapter) getNavigatorAdapter()).addCollapseExpandEventListener(
                this);

        // create root node
        rootName = bundle.getString("KFWc0087a");

        PBasedModel firstNode = new PBasedModel(rootName, "ROOT", rootName);
        ((MutablePBased) firstNode).putProperty("-1025", TOOLBAR_EDITOR);
        tree.addNode(firstNode);

        // create one node for each application within the user's affinity
        String affinityName = (String) loginUser.getProperty("-1032");
        try {
            Affinity userAffinity = new Affinity(affinityName);
            Enumeration enum1 = appMap.elements();
            while (enum1.hasMoreElements()) {
                // appMap entries are Pairs whose second element is the affinity string.
                affinityName = (String) ((Pair) enum1.nextElement()).second;
                try {
                    Affinity currAffinity = new Affinity(affinityName);
                    if (userAffinity.superSetOf(currAffinity)) {
                        PBasedModel appExpansionNode = createAppNode(affinityName);

                        appExpansionNode.putProperty("-1032", affinityName);
                        tree
                        .addEdge(firstNode, appExpansionNode, null,
                                ignoreCase, PBasedGraph.TO_NODE,
                        "-1022");
                        // adding a dummy node
                        tree.addEdge(appExpansionNode,
                                TreeAdapter.createDummyNode(), null, ignoreCase,
                                PBasedGraph.TO_NODE, "-1022");
                    }
                } catch (Exception e) {
                    // if affinity name is invalid, go next
                }
            }
        } catch (Exception e) {
            // if affinity name is invalid, do nothing
        }

        return tree;
    }

    /**
     * Loads an application node's situations the first time it is expanded, recognised by a dummy
     * first child, which is removed first so that later expansions skip the load. A code-0 request
     * asks for five attributes through -2007 with -1032 set to the node's affinity; the results
     * are sorted with sortArray and added as situation nodes. A failed request is ignored and
     * leaves the node with no children. The busy cursor is cleared and Show re-enabled in a later
     * event-thread task.
     */
    public void willExpand(CollapseExpandEvent ce)
            throws ExpandVetoException {
        Object source = ce.getTarget();
        if (source instanceof TreePath) {
            TreeAdapter treeAdapter = (TreeAdapter ) ce.getAdapter();
            PBasedTree model = (PBasedTree) treeAdapter.getModel();
            Object rootNode = model.getRootNode();
            Object expandedNode = ((TreePath) source).getLastPathComponent();
            if (expandedNode instanceof PBased) {
                Object firstchild = model.childNodeAt(expandedNode, 0);
                // application nodes load their situations on first expansion
                if (TreeAdapter.isDummyNode(firstchild)) {
                    UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true,
                            false);
                    model.removeNode(firstchild);

                    PBasedRequest request = null;
                    String appName = null;
                    appName = (String) ((PBased) expandedNode)
                            .getProperty("-1032");
                    try {
                        request = RequestFactory.makeRequest("SITUATION",
                                0, "", "");
                        Array requestedAttrs = new Array();
                        requestedAttrs.add("-1020");
                        requestedAttrs.add("-17030");
                        requestedAttrs.add("-17031");
                        requestedAttrs.add("-1023");
                        requestedAttrs.add("-17005");
                        request.putConstraint("-2007", requestedAttrs);
                        requestedAttrs = null;

                        request.putConstraint("-1032", appName);
                        request.execute();

                        /**
                         * Iterate over the returned situations, and add
                         * each situation to the tree.
                         */

                        Array returnedArray = (Array) request.getResult();
                        if (returnedArray != null) {
                            sortArray(returnedArray);
                            Enumeration returnedEnumeration = returnedArray
                                    .elements();
                            while (returnedEnumeration.hasMoreElements()) {
                                PBased returnedModel = (PBased) returnedEnumeration
                                        .nextElement();
                                String sitName = (String) returnedModel
                                        .getProperty("-1020");
                                // The first constructor argument is the affinity text followed by
                                // the situation name, so equal names under different applications
                                // differ; for example affinity A and name Low_Disk give ALow_Disk.
                                // The -1000 of these nodes is the root of the tree being expanded.
                                StringBuffer sb = new StringBuffer(appName);
                                sb.append(sitName);
                                PBasedModel situationModel = new PBasedModel(sb,
                                        "SITUATION",
                                        sitName);
                                situationModel.putProperty("PBasedTree",
                                        navigationTree);
                                situationModel.putProperty("WORKSPACE",
                                        workspace);
                                situationModel.putProperty("-1000", rootNode);
                                situationModel.putProperty("-1032", appName);
                                situationModel
                                        .putProperty(
                                        "-17030",
                                        returnedModel
                                        .getProperty("-17030",
                                                new Boolean(false)));
                                situationModel.putProperty(
                                        "-17031",
                                        returnedModel
                                                .getProperty(
                                                "-17031",
                                                new Integer(0)));
                                // -1023 defaults to an empty string here, whereas
                                // populateSituationTreeModel leaves it unset when the server omits
                                // it.
                                situationModel.putProperty(
                                        "-1023",
                                        returnedModel
                                                .getProperty(
                                                "-1023", ""));

                                Array topology = (Array) returnedModel
                                        .getProperty("-17005");
                                boolean topologyValid = true;
                                if (topology == null) {
                                    topologyValid = false;
                                } else if (topology.size() == 0) {
                                    topologyValid = false;
                                }
                                if (!topologyValid) {
                                    situationModel.putProperty("-3007",
                                            new ImageIcon(bundle
                                            .getImage("KFW0087d")));
                                } else {
                                    situationModel.putProperty("-17005",
                                            topology);
                                }

                                model.addEdge(expandedNode, situationModel, null,
                                        ignoreCase,
                                        PBasedGraph.TO_NODE, "-1022");
                            }

                            returnedEnumeration = null;
                        }
                        returnedArray = null;
                        request = null;

                    } catch (Exception e) {
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            UIFeedbackMgr.setForegroundBusy(
                                    getClientPane(), false, true, false);
                            if (showSit != null) {
                                showSit.setEnabled(true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The remaining listener methods do nothing; only expansion triggers work.
     */
    public void willCollapse(CollapseExpandEvent ce) {
    }

    public void hasExpanded(CollapseExpandEvent ce) {
    }

    public void hasCollapsed(CollapseExpandEvent ce) {
    }

    public void moreSelected(CollapseExpandEvent ce) {
    }

    /**
     * Sorts the array in place, ascending by LessString: the elements are copied out, the copy is
     * sorted with Sorting.sort, and the original is refilled, so references held by callers see
     * the new order. Arrays of 0 or 1 elements are left alone.
     */
    private void sortArray(Array a) {
        Array sortedArray = null;
        if (a.size() > 1) {
            sortedArray = new Array();
            Enumeration e = a.elements();
            while (e.hasMoreElements()) {
                sortedArray.add(e.nextElement());
            }
            Sorting.sort(sortedArray, new LessString());
            e = sortedArray.elements();
            a.clear();
            while (e.hasMoreElements()) {
                a.pushBack(e.nextElement());
            }
        }
    }

    /**
     * Requests the sound list for a situation name and affinity with -2031 set to 2; a null name
     * becomes "*". The -10600 value of the first result is returned. Any failure, including an
     * empty result whose first element cannot be read, yields null.
     */
    public static Sequence requestSituationSound(String sitName,
            String goodName) {

        Sequence sequence = null;

        /**
         * Request a situation sound object, given a situation goodName and
         * situation name.
         */

        try {
            PBasedRequest request;
            request = RequestFactory.makeRequest("SITUATION", 0, "", "");

            request.putConstraint("-2031", new Integer(2));
            request.putConstraint("-1032", goodName);
            if (sitName == null) {
                sitName = "*";
            }
            request.putConstraint("-1022", sitName);
            request.execute();

            Array results = null;
            if (request.getResult() instanceof Array) {
                results = (Array) request.getResult();
                PBasedModel resultModel = (PBasedModel) results
                        .elements().nextElement();
                sequence = (Sequence) resultModel.getProperty("-10600");
            }

        } catch (Exception e) {
        }

        return sequence;
    }

    /**
     * Same as the full form, with the constraints applied.
     */
    public static Array requestSituationNames(PBasedModel currModel,
            PBasedTree currTree, boolean allShowing, boolean filterByObj,
            boolean filterByEligible,
            boolean filterByApp) {
        return requestSituationNames(currModel, currTree, allShowing,
                filterByObj, filterByEligible, filterByApp, false);
    }

    /**
     * Requests situation summaries for currModel: -2007 asks for five attributes and, unless
     * skipConstraints is true, -2050 gets the model's -17014 or else its -1020. With allShowing
     * false, each filter adds a constraint: associated-object adds -17014, eligible adds -17033
     * true, and application adds -1032. For example filterByObj alone on a model whose -17014 is
     * Srv1 sends -2050 and -17014 both set to Srv1. An OperationException from execute is ignored
     * and the result read anyway; any other failure becomes FailedOperationException.
     */
    public static Array requestSituationNames(PBasedModel currModel,
            PBasedTree currTree, boolean allShowing, boolean filterByObj,
            boolean filterByEligible, boolean filterByApp,
            boolean skipConstraints) {
        Array results = null;
        String goodName = (String) currModel.getProperty("-1032");
        // The -1032 fallback happens only when a tree is given; when the path has none, a fixed
        // literal is used.
        if (goodName == null && currTree != null) {
            goodName = (String) currTree.getPathPropertyForModel(
                    currModel, "-1032");
            if (goodName == null) {
                goodName = "################################00000000000";
            }
        }
        String nodeName = (String) currModel.getProperty("NODE");
        if (nodeName == null && currTree != null) {
            nodeName = (String) currTree.getPathPropertyForModel(
                    currModel, "NODE");
        }

        try {

            PBasedRequest request = RequestFactory.makeRequest("SITUATION",
                    0, "", "");
            Array requestedAttrs = new Array();
            requestedAttrs.add("-1020");
            requestedAttrs.add("-17030");
            requestedAttrs.add("-17031");
            requestedAttrs.add("-1023");
            requestedAttrs.add("-17005");
            request.putConstraint("-2007", requestedAttrs);
            requestedAttrs = null;

            if (skipConstraints == false) {
                String objectName = (String) currModel.getProperty("-17014");
                if (objectName == null) {
                    objectName = (String) currModel.getProperty("-1020");
                }

                if (objectName != null) {
                    request.putConstraint("-2050", objectName);
                }

                if (!allShowing) {
                    if (filterByObj) { // assoc obj
                        if (objectName != null) {
                            request.putConstraint("-17014", objectName);
                        } else {
                            request.putConstraint("-17014",
                                    currModel.getProperty("-1020"));
                        }
                    }
                    if (filterByEligible) { // assoc eligible
                        request.putConstraint("-17033", new Boolean(true));
                    }
                    if (filterByApp) { // named app is the same as goodName
                        request.putConstraint("-1032", goodName);
                    }
                }
            }

            try {
                request.execute();
            } catch (OperationException e) {
            }
            results = (Array) request.getResult();
        } catch (Exception e) {
            throw new FailedOperationException();
        }
        goodName = null;
        nodeName = null;
        return results;
    }

    /**
     * Requests a definition and takes the originalData snapshot, with the parent context coming
     * from rootModel or else from copied.
     */
    private PBasedModel requestSituationDefinition(String name,
            PBasedModel copied) {
        return RequestSituationDefinition(this, name, copied, false,
                standAlone);
    }

    /**
     * Requests a named definition with a code-0 request and prepares it for editing. When the
     * parent model, rootModel or else copied, has a -1020, that value is written to the result's
     * -17014 and, unless the parent is the toolbar root, also sent as -2050 and -17014. Outside
     * standalone mode a -17003 of -1 becomes DEFAULT_SEVERITY. Unless doNotSaveOriginal is set,
     * the result becomes the caller's baseline and its -1036 the savedEditableProperty. Any
     * exception is rethrown as FailedOperationException, which checkSituationName reads as the
     * name being free.
     */
    static PBasedModel RequestSituationDefinition(SituationPropertiesDialog caller,
            String name, PBasedModel copied,
            boolean doNotSaveOriginal,
            boolean standalone) {
        PBasedModel results = null;
        String goodName = null;

        try {
            PBasedRequest request = RequestFactory.makeRequest("SITUATION", 0,
                                                               "",
                    name);

            goodName = (String) copied.getProperty("-1032") == null
                    ? (String) caller.navigationTree.getPathPropertyForModel(
                            caller.rootModel, "-1032") : "################################00000000000";

            String badName = (String) copied.getProperty("-16002") == null
                    ? (String) caller.navigationTree.getPathPropertyForModel(
                            caller.rootModel, "-16002") : "*BADGRP";

            PBasedModel myParent = caller.rootModel;
            if (myParent == null) {
                myParent = copied;
            }
            Object parentName = null;
            if (myParent != null) {
                parentName = myParent.getProperty("-1020");
                if (parentName != null) {
                    if (!TOOLBAR_EDITOR.equals(myParent.getProperty("-1025"))) {
                        request.putConstraint("-2050", parentName);
                        request.putConstraint("-17014", parentName);
                    }
                    sitIsAssignable = true;
                } else {
                    sitIsAssignable = false;
                }
            }
            sitIsAssigned = false;
            if (caller.lastModelSelected != null) {
                sitIsAssigned = ((Boolean) caller.lastModelSelected
                        .getProperty("-17030", new Boolean(false))).booleanValue();
            }
            request.execute();
            results = (PBasedModel) request.getResult();
            if (results != null) {
                Number sitStateNumber = (Number) results
                        .getProperty("-17003");
                if (standalone == false && sitStateNumber != null
                        && sitStateNumber.intValue() == -1) {
                    results.putProperty("-17003", new Integer(DEFAULT_SEVERITY));
                }

                if (parentName != null) {
                    results.putProperty("-17014", parentName);
                }

                // The snapshot's -17007 is replaced by a PBasedArray holding the same elements, so
                // the later comparison sees a PBasedArray on this side.
                if (!doNotSaveOriginal) {
                    caller.saveOriginal(results);
                    PBasedArray formula = new PBasedArray();
                    Array sitFormula = (Array) results
                            .getProperty("-17007", new Array());
                    if (sitFormula != null) {
                        Enumeration sitFormulaElements = sitFormula
                                .elements();
                        while (sitFormulaElements.hasMoreElements()) {
                            formula.add(sitFormulaElements.nextElement());
                        }
                    }
                    caller.originalData.putProperty("-17007", formula);
                    caller.savedEditableProperty = (Boolean) results
                            .getProperty("-1036");
                }
                // -1029 records the standalone flag, and the workspace is attached for the editor.
                results.putProperty("-1029", new Boolean(standalone));
                results.putProperty("WORKSPACE", caller.workspace);
            }

        } catch (Exception e) {
            throw new FailedOperationException();
        }
        return results;
    }

    /**
     * Saves while keeping the snapshot up to date; check decides whether the user is asked first.
     */
    private void putSituationDefinition(String name, PBasedModel defModel,
            boolean check) {
        PutSituationDefinition(this, name, defModel, check, false);
    }

    /**
     * Sends a modified definition when it differs from the caller's originalData. A property set
     * is built from defModel with the same keys and defaults as saveOriginal, so a key missing on
     * both sides compares equal. -10600 is compared apart from the rest and only when nothing else
     * differs, and that result sets -2031 to 2 on the request. With check true the user confirms
     * first. On success the new set becomes the baseline and -17036 on defModel is cleared; a
     * failed request becomes FailedOperationException.
     */
    static void PutSituationDefinition(SituationPropertiesDialog caller,
            String name, PBasedModel defModel,
                boolean check, boolean doNotSetOriginal) {

        if (defModel == null) {
            throw new NullPointerException();
        }

        // The editability recorded at load time overrides whatever -1036 the editor left on the
        // model.
        if (!doNotSetOriginal) {
            if (caller.savedEditableProperty != null) {
                defModel.putProperty("-1036", caller.savedEditableProperty);
            }
        }

        /**
         * Build the set of situation attributes and values, then compare it
         * against the original property set. If they differ, issue a modify
         * request.
         */
        PBasedRequest request = null;
        PropertySet newPropSet = null;
        boolean sitPropsChanged = true;
        boolean formulaChanged = false;

        newPropSet = new PropertySet();
        newPropSet.putProperty("-17007", defModel.getProperty("-17007",
                new PBasedArray()));
        newPropSet.putProperty("-1036", defModel.getProperty("-1036",
                new Boolean(true)));
        newPropSet.putProperty("-1023", defModel.getProperty("-1023", ""));
        newPropSet.putProperty("-17001", defModel.getProperty("-17001",
                new Integer(DEFAULT_DURATION)));
        newPropSet.putProperty("-17005", defModel.getProperty("-17005",
                new Array()));
        newPropSet.putProperty("-17002", defModel.getProperty("-17002",
                new Boolean(DEFAULT_AUTOSTART)));
        newPropSet.putProperty("-17003", defModel.getProperty("-17003",
                new Integer(DEFAULT_SEVERITY)));
        newPropSet.putProperty("-17004", defModel.getProperty("-17004", ""));
        newPropSet.putProperty("-17009", defModel.getProperty("-17009", ""));
        newPropSet.putProperty("-17010", defModel.getProperty("-17010",
                new Boolean(false)));
        newPropSet.putProperty("-17011", defModel.getProperty("-17011",
                new Boolean(false)));
        newPropSet.putProperty("-17012", defModel.getProperty("-17012",
                new Boolean(false)));
        newPropSet.putProperty("-17020", defModel.getProperty("-17020", ""));
        newPropSet.putProperty("-17021", defModel.getProperty("-17021", ""));
        newPropSet.putProperty("-17026", defModel.getProperty("-17026",
                new Integer(DEFAULT_PERSIST)));
        newPropSet.putProperty("-17027", defModel.getProperty("-17027", ""));
        newPropSet.putProperty("-17028", defModel.getProperty("-17028", ""));
        newPropSet.putProperty("-10600", defModel.getProperty("-10600",
                new PBasedArray()));

        // The last selected node gets the new -1023 at once, before any comparison or
        // confirmation.
        if (caller.lastModelSelected != null) {
            caller.lastModelSelected.putProperty("-1023", defModel
                    .getProperty("-1023"));
        }

        // doNotSetOriginal always counts as changed; with originalData null, sitPropsChanged keeps
        // its initial true, so the definition is sent without comparison.
        if (doNotSetOriginal) {
            sitPropsChanged = true;
        } else if (caller.originalData != null) {

            /*
             * inspect the -10600 property separately with
             * checkPropertySequence; keep both sequences to add back later
             */

            Sequence origSeq = (Sequence) caller.originalData
                    .getProperty("-10600");
            // -10600 is taken out of both sets so that checkPropertySet ignores it, and it is put
            // back afterwards.
            if (caller.originalData.containsProperty("-10600")) {
                caller.originalData.removeProperty("-10600");
            }

            Sequence newSeq = (Sequence) newPropSet.getProperty("-10600");
            if (newPropSet.containsProperty("-10600")) {
                newPropSet.removeProperty("-10600");
            }

            /*
             * Simply invoke checkPropertySet for all except -10600
             */
            sitPropsChanged = caller.checkPropertySet(caller.originalData, newPropSet);

            if (!sitPropsChanged) {
                /*
                 * Only needed if nothing else has changed
                 */
                if (origSeq != null && newSeq != null) {
                    // A missing -10600 on either side counts as changed. For example, equal
                    // property sets but sounds [a] against [a, b] differ in size, so
                    // formulaChanged becomes true.
                    formulaChanged = caller.checkPropertySequence(origSeq, newSeq);
                } else {
                    formulaChanged = true;
                }
            }

            if (newSeq != null) {
                /*
                 * return -10600 property
                 */
                newPropSet.putProperty("-10600", newSeq);
            }
            if (origSeq != null) {
                /*
                 * return -10600 property
                 */
                caller.originalData.putProperty("-10600", origSeq);
            }
        }
        String message = null;
        Boolean createSit = (Boolean)defModel.getProperty(CREATE_ANOTHER);
        // A CREATE_ANOTHER flag is consumed here; when true it forces a save, and in either case
        // the result of the -10600 comparison is discarded, so no -2031 constraint is added.
        if (createSit != null) {
            defModel.removeProperty(CREATE_ANOTHER);
            sitPropsChanged = sitPropsChanged || createSit.booleanValue();
            formulaChanged = false;  
        }
        // The user is asked only when check is true. Answering No, or closing the prompt, drops the
        // whole save, even one forced by CREATE_ANOTHER.
        if ((sitPropsChanged == true || formulaChanged == true) && check == true) {

            message = bundle.getString("KFWc0099");
            if (JOptionPane.showConfirmDialog(caller.getWindow(), message,
                    bundle.getString("KFWc0099a"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                sitPropsChanged = false;
                formulaChanged = false;
            }
        }

        // Nothing is sent when both flags are false, whether by comparison or because the user
        // declined.
        if (sitPropsChanged == false && formulaChanged == false) {
        } else {
            /*
             * Something differs: the new property set becomes the original
             */
            if (!doNotSetOriginal) {
                // saveOriginal copies the keys it knows into a new set, so the identity properties
                // added next do not enter the baseline.
                caller.saveOriginal(newPropSet);
            }
            /**
             * Add the situation attributes to the data we will sent to the
             * server.
             */
            newPropSet.putProperty("-1022", defModel
                    .getProperty("-1022"));
            newPropSet.putProperty("-1020", defModel
                    .getProperty("-1020"));
            newPropSet.putProperty("-1021", defModel
                    .getProperty("-1021"));
            Object tmpObj = defModel.getProperty("-1021A");
            if (tmpObj != null) {
                newPropSet.putProperty("-1021A", tmpObj);
            }

            try {
                request = RequestFactory.makeRequest("SITUATION", 1, "", name);
                if (formulaChanged == true) {
                    request.putConstraint("-2031", new Integer(2));
                }

                // -1032 and -16002 fall back to the root's navigation path and then to fixed
                // literals, so both are always sent.
                String goodName = (String) defModel.getProperty("-1032");
                if (goodName == null) {
                    goodName = (String) caller.navigationTree
                            .getPathPropertyForModel(caller.rootModel,
                                    "-1032");
                    if (goodName == null) {
                        goodName = "################################00000000000";
                    }
                }
                String badName = (String) defModel.getProperty("-16002");
                if (badName == null) {
                    badName = (String) caller.navigationTree
                            .getPathPropertyForModel(caller.rootModel,
                                    "-16002");
                    if (badName == null) {
                        badName = "*BADGRP";
                    }
                }

                String assignedObjectName = null;
                // The assignment target comes from defModel's -1000: for an EVENT parent it is the
                // -1020 of that parent's own navigation parent, for the toolbar root there is
                // none, and otherwise it is the parent's -1020.
                PBasedModel parent = (PBasedModel) defModel.getProperty("-1000");
                if (parent != null) {
                    String parentType = (String) parent.getProperty("-1021");
                    if (parentType.equals("EVENT")) {
                        assignedObjectName = (String) ((PBasedModel) caller.navigationTree
                                .getParentNode(parent)).getProperty("-1020");
                    } else if (!TOOLBAR_EDITOR.equals(parent.getProperty("-1025"))) {
                        assignedObjectName = (String) parent.getProperty("-1020");
                    }
                }
                if (assignedObjectName != null) {
                    request.putConstraint("-17014", assignedObjectName);
                }
                request.putConstraint("-1032", goodName);
                request.putConstraint("-16002", badName);
                request.setObject(newPropSet);

                request.execute();
                // Clearing -17036 marks the node as saved, so modelSelected no longer removes it
                // from the tree.
                defModel.putProperty("-17036", false);
                message = null;
                
            } catch (Exception e) {
                throw new FailedOperationException();
            }

        }
    }

    /**
     * Replaces originalData with a snapshot of the keys PutSituationDefinition compares, using the
     * same defaults. -10600 is stored as a deep clone held in a PBasedArray, an Array being
     * converted first and any other value replaced by an empty PBasedArray, so later edits to the
     * model's sound list do not reach the snapshot.
     */
    private void saveOriginal(PBased model) {
        this.originalData = new PropertySet();
        originalData.putProperty("-17007", model.getProperty("-17007",
                new PBasedArray()));
        originalData.putProperty("-10600", model.getProperty("-10600",
                new PBasedArray()));
        originalData.putProperty("-1036", model.getProperty("-1036",
                new Boolean(true)));
        originalData.putProperty("-1023", model.getProperty("-1023", ""));
        originalData.putProperty("-17001", model.getProperty("-17001",
                new Integer(DEFAULT_DURATION)));
        originalData.putProperty("-17005", model.getProperty("-17005",
                new Array()));
        originalData.putProperty("-17002", model.getProperty("-17002",
                new Boolean(DEFAULT_AUTOSTART)));
        originalData.putProperty("-17003", model.getProperty("-17003",
                new Integer(DEFAULT_SEVERITY)));
        originalData.putProperty("-17004", model.getProperty("-17004", ""));
        originalData.putProperty("-17009", model.getProperty("-17009", ""));
        originalData.putProperty("-17010", model.getProperty("-17010",
                new Boolean(false)));
        originalData.putProperty("-17011", model.getProperty("-17011",
                new Boolean(false)));
        originalData.putProperty("-17012", model.getProperty("-17012",
                new Boolean(false)));
        originalData.putProperty("-17020", model.getProperty("-17020", ""));
        originalData.putProperty("-17021", model.getProperty("-17021", ""));
        originalData.putProperty("-17026", model.getProperty("-17026",
                new Integer(DEFAULT_PERSIST)));
        originalData.putProperty("-17027", model.getProperty("-17027", ""));
        originalData.putProperty("-17028", model.getProperty("-17028", ""));
        PBasedArray fileArray = new PBasedArray();
        Object o = model.getProperty("-10600");
        if (o != null && o instanceof Array) {
            fileArray = toPBasedArray((Array) o);
        } else if (o != null && o instanceof PBasedArray) {
            fileArray = (PBasedArray) o;
        }
        originalData.putProperty("-10600", ObjectCloneHelper.cloneDeep(fileArray));
        fileArray = null;
    }

    /**
     * Copies the elements, in order, into a new PBasedArray; the elements themselves are shared.
     */
    static PBasedArray toPBasedArray(Array oldArray) {
        PBasedArray newArray = new PBasedArray();
        Enumeration objectEnum = oldArray.elements();
        while (objectEnum.hasMoreElements()) {
            newArray.add(objectEnum.nextElement());
        }
        return newArray;
    }

    /**
     * Copies a fetched definition onto a new node. -17007, -1032, -16002 and -16001 are copied
     * only when present, leaving the target's value otherwise; the remaining keys are always set,
     * with the class defaults when the source lacks them.
     */
    private void copySituationDefinition(PBased source, PBasedModel target) {
        String value = null;
        Sequence values = null;

        values = (Sequence) source.getProperty("-17007");
        if (values != null) {
            target.putProperty("-17007", values);
        }
        value = (String) source.getProperty("-1032");
        if (value != null) {
            target.putProperty("-1032", value);
        }
        value = (String) source.getProperty("-16002");
        if (value != null) {
            target.putProperty("-16002", value);
        }
        Array topology = (Array) source.getProperty("-16001");
        if (topology != null) {
            target.putProperty("-16001", topology);
        }
        target.putProperty("-1036", source.getProperty("-1036",
                new Boolean(true)));
        target.putProperty("-1023", source.getProperty("-1023", ""));
        target.putProperty("-17001", source.getProperty("-17001",
                new Integer(DEFAULT_DURATION)));
        target.putProperty("-17005", source.getProperty("-17005", new Array()));
        target.putProperty("-17002", source.getProperty("-17002", new Boolean(
                DEFAULT_AUTOSTART)));
        target.putProperty("-17003", source.getProperty("-17003",
                new Integer(DEFAULT_SEVERITY)));
        target.putProperty("-17004", source.getProperty("-17004", ""));
        target.putProperty("-17009", source.getProperty("-17009", ""));
        target.putProperty("-17010", source.getProperty("-17010",
                new Boolean(false)));
        target.putProperty("-17011", source.getProperty("-17011",
                new Boolean(false)));
        target.putProperty("-17012", source.getProperty("-17012",
                new Boolean(false)));
        target.putProperty("-17020", source.getProperty("-17020", ""));
        target.putProperty("-17021", source.getProperty("-17021", ""));
        target.putProperty("-17026", source.getProperty("-17026", new Integer(
                DEFAULT_PERSIST)));
        target.putProperty("-17027", source.getProperty("-17027", ""));
        target.putProperty("-17028", source.getProperty("-17028", ""));

        values = null;
        value = null;
    }

    // true if the sequences differ
    private boolean checkPropertySequence(Sequence oldSequence,
            Sequence newSequence) {
        // Sequences of different sizes differ at once. Equal sizes are compared element by
        // element, recursing into property sets and sequences, and the loop stops at the first
        // difference; two empty sequences are equal. For example [1, 2] against [1, 3] gives true
        // at the second element.
        boolean result = true;
        Enumeration oldElements = null;
        Enumeration newElements = null;
        if (oldSequence.size() == newSequence.size()) {
            result = false;
            oldElements = oldSequence.elements();
            newElements = newSequence.elements();
            while (oldElements.hasMoreElements()) {
                Object oldObject = oldElements.nextElement();
                Object newObject = newElements.nextElement();
                if (oldObject instanceof PropertySet
                        && newObject instanceof PropertySet) {
                    result = checkPropertySet((PropertySet) oldObject,
                            (PropertySet) newObject);
                } else if (oldObject instanceof Sequence
                        && newObject instanceof Sequence) {
                    result = checkPropertySequence((Sequence) oldObject,
                            (Sequence) newObject);
                } else {
                    result = checkObject(oldObject, newObject);
                }

                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Walks the properties of newSet only, so a key present only in oldSet never counts as a
     * change, and stops at the first difference. -17007 formulas are compared as decomposed
     * expressions, so they match when their trimmed texts match. Nested sequences and property
     * sets recurse, and other values go to checkObject.
     */
    private boolean checkPropertySet(PropertySet oldSet, PropertySet newSet) {
        boolean result = false;
        Enumeration newProperties = newSet.propertyElements();
        while (newProperties.hasMoreElements()) {
            PropertyElement newElement = (PropertyElement) newProperties
                    .nextElement();
            String propName = newElement.getName();
            if (oldSet.containsProperty(propName)) {
                PropertyElement oldElement = oldSet
                        .getPropertyElement(propName);
                if (propName.equals("-17003") && !sitIsAssignable) {
                    // severity is not compared if the situation is not
                    // assignable
                    continue;
                } else if (propName.equals("-17007")) {
                    // Both formulas are turned into PBasedArray and marked SKIP before
                    // decomposing; when a value already is a PBasedArray, the mark is written into
                    // the stored array itself.
                    Object newFormula = oldElement.getValue();
                    Object oldFormula = newElement.getValue();

                    if (newFormula instanceof Array) {
                        newFormula = toPBasedArray((Array) newFormula);
                    }
                    if (oldFormula instanceof Array) {
                        oldFormula = toPBasedArray((Array) oldFormula);
                    }

                    // mark that the request comes from
                    // SituationPropertiesDialog
                    ((PBasedArray) newFormula)
                            .putProperty("SKIP", new Boolean(true));
                    ((PBasedArray) oldFormula)
                            .putProperty("SKIP", new Boolean(true));

                    ExpressionDefinition newFormulaDef = ExpressionHelper
                            .decomposeFormula((Sequence) oldFormula);
                    ExpressionDefinition oldFormulaDef = ExpressionHelper
                            .decomposeFormula((Sequence) newFormula);

                    result = !(newFormulaDef.toString().trim().equals(
                            oldFormulaDef.toString().trim()));
                } else {
                    Object oldValue = newElement.getValue();
                    Object newValue = oldElement.getValue();
                    if ((oldValue instanceof Sequence)
                            && (newValue instanceof Sequence)) {
                        result = checkPropertySequence((Sequence) newValue,
                                (Sequence) oldValue);
                    } else if ((oldValue instanceof PropertySet)
                            && (newValue instanceof PropertySet)) {
                        result = checkPropertySet((PropertySet) newValue,
                                (PropertySet) oldValue);
                    } else {
                        // A -17001 of 0 in newSet is skipped rather than compared.
                        if (propName.equals("-17001")) {
                            Object newDuration = newElement.getValue();
                            if (newDuration.equals(INT_ZERO)) {
                                continue;
                            }
                        }

                        result = checkObject(oldElement.getValue(),
                                newElement.getValue());
                    }
                }
            } else if (!newElement.getName().equals("-1032")) {
                // a property missing from the old set counts as a
                // difference, except -1032
                result = true;
            }
            if (result == true) {
                break;
            }
        }

        /*
        True if modified or different.. else false
        */
        return result;
    }

    //true if they differ
    private boolean checkObject(Object oldObj, Object newObj) {
        // Returns true when the values differ. Numbers use equals, so Integer 5 and Long 5 differ.
        // Values of two different non-Number classes differ. Strings ignore leading and
        // trailing blanks, so "abc " equals "abc". Both arguments must be non-null.
        boolean result = false;
        if ((oldObj instanceof Number) && (newObj instanceof Number)) {
            result = !oldObj.equals(newObj);
        } else if (oldObj.getClass().equals(newObj.getClass())) {
            if (oldObj instanceof String) {
                String str1 = ((String) oldObj).trim();
                String str2 = ((String) newObj).trim();
                result = !str1.equals(str2);
            } else {
                result = !(oldObj.equals(newObj));
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Handles a selection change in the tree. The previous selection, when it was an editable
     * situation not just created or deleted, is tested and saved with confirmation, unless the new
     * node carries CREATE_ANOTHER true. A previous situation still flagged -17036, never saved, is
     * then removed from the tree. The new node becomes lastModelSelected, the toolbar actions are
     * enabled to match it, and for a situation the kfw.SelectSituation action runs when permitted
     * and enabled; other nodes show the help panel.
     */
    public void modelSelected(ModelEvent me) {

        // bypassFeedback suppresses the busy cursor while the dialog
        // initializes.
        if (bypassFeedback == false) {
            UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);
        }

        try {
            PBasedModel currentSelection = (PBasedModel) me.getModel();

            if (currentSelection != null) {

                // NAV_CTX_UNKNOWN is copied from nodeModel onto the new selection, with standAlone
                // used when nodeModel has none.
                Boolean inhibitGoodNameProcessing = (Boolean) nodeModel
                        .getProperty("NAV_CTX_UNKNOWN");
                if (inhibitGoodNameProcessing == null) {
                    currentSelection.putProperty("NAV_CTX_UNKNOWN",
                            standAlone);
                } else {
                    currentSelection.putProperty("NAV_CTX_UNKNOWN",
                            inhibitGoodNameProcessing);
                }

                /**
                 * Save pending changes if the lastModelSelected was a
                 * situation.
                 */

                boolean lastModelSelectedIsSituation = false;
                if (lastModelSelected != null) {
                    // A previous node without -1021 throws here and ends the handler through the
                    // catch, whose finally block still restores the cursor and status line.
                    lastModelSelectedIsSituation = lastModelSelected
                            .getProperty("-1021").equals("SITUATION");
                }

                if (lastModelSelectedIsSituation
                        && createNew != true
                        && deleteAction != true) {
                    if (editAdapter != null) {
                        if (savedEditableProperty != null
                                && savedEditableProperty.booleanValue()) {

                            editAdapter.editTest(null);

                            PBasedModel lastSelectedModel = null;
                            lastSelectedModel = editAdapter
                                    .getEditModel();

                            if (lastSelectedModel != null) {

                                Boolean ignoreChanges = (Boolean) currentSelection
                                    .getProperty(CREATE_ANOTHER);
                                boolean doIgnore = false;
                                if (ignoreChanges != null) {
                                    doIgnore = ignoreChanges.booleanValue();
                                }

                                if (!doIgnore) {
                                    putSituationDefinition(
                                            (String) lastSelectedModel
                                            .getProperty("-1022"),
                                            lastSelectedModel, true);
                                }
                                lastSelectedModel = null;
                            }
                        }
                    }
                }

                /**
                 * Remove the previously selected situation from the tree
                 * while it is still flagged with -17036.
                 */

                if (lastModelSelected != null && lastModelSelectedIsSituation) {
                    Boolean deletedSit = (Boolean) lastModelSelected
                        .getProperty("-17036");

                    boolean situationDeletedFromServer = false;
                    if (deletedSit != null) {
                        situationDeletedFromServer = deletedSit
                                .booleanValue();
                    }

                    // The flag is still true only for a node from createSituation that was never
                    // saved; it is removed, the saved expansion is restored and the new selection
                    // is selected again.
                    if (situationDeletedFromServer) {
                        TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
                        Array expandedNodes = adapter.getExpandedObjects();
                        PBasedTree tree = (PBasedTree) getNavigatorModel();
                        tree.removeNode(lastModelSelected);

                        setNavigatorModel(tree);
                        adapter.expandObjects(expandedNodes);
                        adapter.selectObject(currentSelection, true, false);
                    }
                }

                lastModelSelected = currentSelection;

                String type = currentSelection.getType();
                boolean situationHasBeenDeleted = false;

                Boolean deleteFlag = (Boolean) currentSelection
                        .getProperty("-17036");
                if (deleteFlag != null) {
                    situationHasBeenDeleted = deleteFlag.booleanValue();
                }

                if (type != null && type.equals("SITUATION")) {

                    // The buttons stay as they were for a new situation that is still unsaved.
                    if (!situationHasBeenDeleted) {
                        if (anotherSit != null) {
                            anotherSit.setEnabled(true);
                        }

                        if (deleteSit != null) {
                            deleteSit.setEnabled(true);
                        }

                        if (newSit != null) {
                            newSit.setEnabled(true);
                        }
                    }
                    // The selection action is looked up by name and run through ObjectTypeMgr with
                    // the selection wrapped in a SelectedTreeNode.
                    PropertySet propSet = ObjectTypeMgr
                            .getAction("kfw.SelectSituation");
                    if (propSet != null) {
                        Hashtable context = ((SituationTree) getNavigatorAdapter())
                                .getActionContext();
                        if (ObjectTypeMgr.actionIsPermitted(context, propSet,
                                currentSelection, null)) {
                            if (ObjectTypeMgr.actionIsEnabled(context,
                                    propSet, currentSelection)) {
                                ObjectTypeMgr.executeAction(context, propSet,
                                        new SelectedTreeNode(navigationTree,
                                                currentSelection));
                            }
                        }
                    }
                    propSet = null;
                } else {
                    if (newSit != null) {
                        newSit.setEnabled(true);
                    }
                    if (anotherSit != null) {
                        anotherSit.setEnabled(false);
                    }
                    if (deleteSit != null) {
                        deleteSit.setEnabled(false);
                    }
                    _setHelperPanelURL(HelpManager
                            .idToURL("kfw.dialog.situationeditor"));
                }
                type = null;

                // The one-shot flags from createSituation and deleteSituationFromTree are cleared
                // after one selection.
                createNew = false;
                deleteAction = false;
            }
        } catch (Exception e) {
            return;
        } finally {

            if (bypassFeedback == false) {
                UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true,
                        false);
            }

            // Messages queued in statusLineMessage during the selection are shown once and
            // cleared; otherwise the status reads Ready.
            if (statusLineMessage.length() > 0) {
                setStatus(statusLineMessage);
            } else {
                setStatus(ResString.getString("Ready"));
            }
            statusLineMessage = "";
        }
    }

    /**
     * Shows the help panel in slot 1, creating it on first use or updating its URL otherwise, and
     * replaces whatever adapter held that slot.
     */
    private void _setHelperPanelURL(String url) {
        if (editHelper == null) {
            editHelper = createHelperPanel(ResString.getString("SITHELPER"),
                    url);
        } else {
            setHelperText(editHelper, url);
        }

        if (getPresentationAdapter(1) != editHelper) {
            removePresentationAdapter(getPresentationAdapter(1));
        }
        setPresentationAdapter(editHelper, 1);
        layout(true);
    }

    private void _setHelperPanelText(String text) {
        PanelAdapter textPanel = createHelperPanel(
                ResString.getString("SITHELPER"), text,
                null);

        if (editHelper == null) {
            editHelper = createHelperPanel(ResString.getString("SITHELPER"),
                    text,
                    null);
        } else {
            setHelperText(editHelper, text);
        }

        removePresentationAdapter(getPresentationAdapter(1));
        setPresentationAdapter(textPanel, 1);
        layout(true);
    }

    /**
     * Closes the dialog only when the apply succeeded, so a validation failure keeps it open.
     */
    public void editOK(EditEvent ev) {
        editApply(ev);
        if (applySuccessful == false) {
            return;
        }
        end();
    }

    /**
     * Cancel is forwarded to the current edit adapter, and the dialog closes either way.
     */
    public void editCancel(EditEvent ev) {
        EditAdapter editAdapter = (EditAdapter) getEditAdapter(getAppContext());
        if (editAdapter != null) {
            editAdapter.editCancel(ev);
        }

        end();
    }

    /**
     * Forwards the test to the current edit adapter only.
     */
    public void editTest(EditEvent ev) {
        EditAdapter editAdapter = (EditAdapter) getEditAdapter(getAppContext());
        if (editAdapter != null) {
            editAdapter.editTest(ev);
        }
    }

    /**
     * Validates and saves the current edit. A failed validation beeps and returns with
     * applySuccessful false. A new situation, flagged -17015, goes through checkSituationName
     * again; if the user picks a different name, the node is removed and re-added under rootModel
     * with the new -1022 and -1020. It is then saved without a prompt, -17036 is cleared and the
     * node is selected again, while a cancelled name prompt leaves applySuccessful false. An
     * existing situation is saved without a prompt. Any exception beeps, and an
     * IllegalStateException's message is shown in the status line.
     */
    public void editApply(EditEvent event) {
        PBasedModel modifiedModel = null;
        EditAdapter editAdapter = (EditAdapter) getEditAdapter(getAppContext());

        applySuccessful = true;
        applyInProgress = true;
        if (editAdapter != null) {
            UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);
            try {
                editAdapter.editApply(event);

                if (editAdapter instanceof SituationEditAdapter) {
                    applySuccessful = ((SituationEditAdapter) editAdapter)
                            .isValidated();
                    if (applySuccessful == false) {
                        // Beep
                        Toolkit.getDefaultToolkit().beep();
                        applyInProgress = false;
                        return;
                    }
                }

                modifiedModel = editAdapter.getEditModel();

                Boolean newModel = (Boolean) modifiedModel.getProperty("-17015",
                        new Boolean(false));
                if (newModel.booleanValue()) {
                    /**
                     * Give the user a chance to change the situation name.
                     */
                    SitInfo sitInfo = null;
                    String originalName = new String((String) modifiedModel
                            .getProperty("-1022"));
                    // The name is passed in, so the user is prompted only when the server already
                    // knows it.
                    sitInfo = checkSituationName(originalName);
                    if (sitInfo != null && sitInfo.sitName != null) {

                        PBasedTree tree = (PBasedTree) getNavigatorModel();

                        if (!sitInfo.sitName.equals(originalName)) {
                            /**
                             * We need to reset the model.
                             */
                            tree.removeNode(modifiedModel);

                            modifiedModel.putProperty("-1022", sitInfo.sitName);
                            modifiedModel.putProperty("-1020", sitInfo.sitName);
                            tree.addEdge(rootModel, modifiedModel, null,
                                    ignoreCase,
                                    PBasedGraph.TO_NODE, "-1022");

                            setNavigatorModel(tree);
                        }
                        // -17015 is removed before saving so that later applies treat the
                        // situation as existing.
                        modifiedModel.removeProperty("-17015");
                        putSituationDefinition(
                                (String) modifiedModel.getProperty("-1022"),
                                modifiedModel, false);
                        modifiedModel.putProperty("-17036", new Boolean(false));
                        tree = null;
                        ((TreeAdapter) getNavigatorAdapter()).selectObject(
                                modifiedModel, true);
                    }
                    if (sitInfo != null) {
                        sitInfo.cleanup();
                    } else {
                        applySuccessful = false;
                    }
                    sitInfo = null;
                } else {
                    putSituationDefinition(
                            (String) modifiedModel.getProperty("-1022"),
                            modifiedModel, false);
                }
                modifiedModel = null;
            } catch (Exception e) {
                applySuccessful = false;
                applyInProgress = false;
                // Beep
                Toolkit.getDefaultToolkit().beep();
                if (e instanceof IllegalStateException) {
                    setStatus(e.getMessage());
                } else {
                    setStatus(ResString.getString("Ready"));
                }
            } finally {
                // On success the status is reset to Ready; on failure the message set in the catch
                // stays.
                if (applySuccessful) {
                    setStatus(ResString.getString("Ready"));
                }
                UIFeedbackMgr
                        .setForegroundBusy(getClientPane(), false, true, false);
            }
        }
        applyInProgress = false;
    }

    /**
     * Opens the situation editor help topic and also forwards the event to the edit adapter.
     */
    public void editHelp(EditEvent ev) {
        HelpManager.loadTopic("kfw.dialog.situationeditor", null);
        EditAdapter editAdapter = (EditAdapter) getEditAdapter(getAppContext());
        if (editAdapter != null) {
            editAdapter.editHelp(ev);
        }
    }

    /**
     * Ends the adapters and, when the dialog still has a component, hides and closes it and drops
     * its references; without a component the references are kept.
     */
    public void cleanup() {
        super.cleanup();

        removeAndEndAllAdapters();

        if (getComponent() != null) {
            setVisible(false);
            close();

            if (adapter != null) {
                adapter.end();
                adapter = null;
            }

            if (editHelper != null) {
                editHelper.cleanup();
                editHelper = null;
            }

            if (editAdapter != null) {
                editAdapter.cleanup();
                setEditAdapter(null);
                editAdapter = null;
            }
            rootModel = null;
            attributes = null;
            attributeGroup = null;
            statusLineMessage = null;
            navigationTree = null;
            nodeModel = null;
            appNodeModel = null;
            modelSelected = null;
            lastModelSelected = null;
            adapterComp = null;
            originalData = null;
            showSit = null;
            anotherSit = null;
            deleteSit = null;
            newSit = null;
        }
    }

    /**
     * Modal filter chooser shown by SituationTree.showFilterDialog. The constructor builds,
     * positions and shows it, and returns only once it is hidden, since a modal JDialog blocks in
     * setVisible; the caller then reads wasCanceled and the three getters. It listens to the owner
     * dialog's window while open, so the owner closing or losing focus before OK or Cancel counts
     * as a cancel.
     */
    static class SituationFilterDialog extends JDialog
            implements ActionListener,
                       WindowListener {

        private boolean associateWithObj;
        private boolean associateWithApp;
        private boolean eligibleToAssoc;
        private boolean allShowing;
        private boolean wasCanceled;
        private boolean okCancelHandled;
        private String nodeName;

        private JCheckBox assocObjCB;
        private JCheckBox eligibleToAssocCB;
        private JCheckBox assocAppCB;

        private JLabel panelText;
        private JButton ok;
        private JButton cancel;
        private JButton help;

        private final SituationPropertiesDialog owner;

        SituationFilterDialog(
                final SituationPropertiesDialog owner,
                Frame frame, JComponent source,
                String nodeName, boolean filterByObj,
                boolean filterByEligible, boolean filterByApp) {

            super(frame, true);

            this.owner = owner;
            okCancelHandled = false;
            this.nodeName = nodeName;
            this.setTitle(ResString.getString("SITFILTDLG"));
            this.setResizable(false);
            owner.getWindow().addWindowListener(this);

            // build dialog
            JPanel panel = new JPanel(new GridBagLayout());
            panelText = new JLabel(ResString.getString("SITFILTTXT"));
            assocObjCB = new JCheckBox(ResString.getString("SITFILTOBJ"));
            assocObjCB.addActionListener(this);
            eligibleToAssocCB = new JCheckBox(ResString.getString("SITFILTELI"));
            eligibleToAssocCB.addActionListener(this);
            assocAppCB = new JCheckBox(ResString.getString("SITFILTAPP"));
            assocAppCB.addActionListener(this);

            ok = new JButton(new String(ResString.getString("OK")));
            ok.addActionListener(this);
            cancel = new JButton(new String(ResString.getString("CANCEL")));
            cancel.addActionListener(this);
            help = new JButton(new String(ResString.getString("HELP")));
            help.addActionListener(this);

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(ok);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(cancel);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(help);
            buttonPanel.add(Box.createGlue());

            // initialize checkboxes
            assocObjCB.setSelected(filterByObj);
            eligibleToAssocCB.setSelected(filterByEligible);
            assocAppCB.setSelected(filterByApp);

            // define dialog layout
            GridBagConstraints gc = new GridBagConstraints();
            Insets panelMargin = new Insets(10, 5, 0, 10);
            Insets firstIndentMargin = new Insets(0, 5, 0, 10);
            Insets secondIndentMargin = new Insets(0, 25, 0, 10);
            Insets buttonMargin = new Insets(10, 5, 10, 10);

            gc.gridx = 0;
            gc.gridy = GridBagConstraints.RELATIVE;
            gc.anchor = GridBagConstraints.WEST;

            gc.insets = panelMargin;
            panel.add(panelText, gc);
            gc.insets = secondIndentMargin;
            // Rows are stacked in one column in this order: text, application, eligible, object,
            // buttons.
            panel.add(assocAppCB, gc);
            panel.add(eligibleToAssocCB, gc);
            panel.add(assocObjCB, gc);
            gc.insets = buttonMargin;
            panel.add(buttonPanel, gc);

            // garbage collection
            panelMargin = null;
            firstIndentMargin = null;
            secondIndentMargin = null;
            buttonMargin = null;
            buttonPanel = null;

            getContentPane().add(panel, BorderLayout.CENTER);

            pack();

            // Calculate the actual point where the dialog
            // box should be displayed

            Point showPane = source.getLocationOnScreen();
            Rectangle absRec = source.getBounds();
            Dimension rightMsgDim = this.getPreferredSize();

            // A zero-sized source or dialog skips its part of the centring.
            if (absRec.width != 0 && absRec.height != 0) {
                showPane.x += absRec.width / 2;
                showPane.y += absRec.height / 2;
            }

            if (rightMsgDim.width != 0 && rightMsgDim.height != 0) {
                showPane.x -= rightMsgDim.width / 2;
                showPane.y -= rightMsgDim.height / 2;
            }

            if (showPane.x < 0) {
                showPane.x = 0;
            }
            if (showPane.y < 0) {
                showPane.y = 0;
            }

            this.setLocation(showPane);
            setOKbutton();
            // Blocks here until OK or Cancel hides the dialog; the window listener is removed
            // afterwards.
            setVisible(true);
            owner.getWindow().removeWindowListener(this);
        } // end of constructor

        /**
         * Checkbox clicks only update the OK button; the chosen values are read from the
         * checkboxes just once, when OK is pressed.
         */
        public void actionPerformed(ActionEvent ae) {
            Component comp = (Component) ae.getSource();

            if (comp == eligibleToAssocCB) {
                setOKbutton();
            } else if (comp == assocObjCB) {
                setOKbutton();
            } else if (comp == assocAppCB) {
                setOKbutton();
            } else if (comp == ok) {
                wasCanceled = false;
                okCancelHandled = true;
                OKselected();
                this.setVisible(false);
                this.dispose();
            } else if (comp == cancel) {
                wasCanceled = true;
                okCancelHandled = true;
                this.setVisible(false);
                this.dispose();
            } else if (comp == help) {
                HelpManager.loadTopic("kfw.dialog.situationshow", null);
            }
        }

        private void OKselected() {
            associateWithObj = assocObjCB.isSelected();
            eligibleToAssoc = eligibleToAssocCB.isSelected();
            associateWithApp = assocAppCB.isSelected();
        }

        /**
         * Disable the OK button if no filtering options have been selected.
         */
        private void setOKbutton() {
            // OK is enabled when at least one box is checked, and focus then goes to OK, or to
            // Cancel when no box is checked.
            boolean enableOK = eligibleToAssocCB.isSelected()
                    | assocObjCB.isSelected() | assocAppCB.isSelected();
            ok.setEnabled(enableOK);
            if (enableOK) {
                ok.requestFocus();
            } else {
                cancel.requestFocus();
            }
        }

        // ////////////////////////////////////////////////////////////////////
        //
        // implements WindowListener
        //
        // ////////////////////////////////////////////////////////////////////
        /*
            Closing or leaving the Situation Properties Dialog while the
            SituationFilterDialog is active is handled the same as the
            cancel button.
         */
        // called when pressed the upper right corner of the Dialog
        public void windowClosing(WindowEvent we) {
            // okCancelHandled keeps a close that follows OK from being turned into a cancel.
            if (!okCancelHandled) {
                wasCanceled = true;
            }
        }

        // called when the parent Dialog loses focus
        public void windowDeactivated(WindowEvent we) {
            if (!okCancelHandled) {
                wasCanceled = true;
            }
        }

        // called when parent Dialog gains focus
        public void windowActivated(WindowEvent we) {
            // Rechecks the OK button whenever the owner window is activated.
            setOKbutton();
        }

        public void windowOpened(WindowEvent we) {
        }

        public void windowClosed(WindowEvent we) {
        }

        public void windowIconified(WindowEvent we) {
        }

        public void windowDeiconified(WindowEvent we) {
        }

        /**
         * Detaches this dialog as action listener from its buttons and from the eligible and
         * object checkboxes, and drops the references when the object is finalized.
         */
        protected void finalize() {
            // release the listeners
            eligibleToAssocCB.removeActionListener(this);
            eligibleToAssocCB = null;
            assocObjCB.removeActionListener(this);
            assocObjCB = null;
            panelText = null;
            ok.removeActionListener(this);
            ok = null;
            cancel.removeActionListener(this);
            cancel = null;
            help.removeActionListener(this);
            help = null;
            nodeName = null;
        }

        /**
         * The getters return false unless OK was pressed, since only OKselected sets these fields.
         */
        public boolean isAssociatedWithObj() {
            return associateWithObj;
        }

        public boolean isEligibleToAssociate() {
            return eligibleToAssoc;
        }

        public boolean isAssociatedWithApp() {
            return associateWithApp;
        }

        public boolean wasCanceled() {
            return wasCanceled;
        }
    }

    // action to be performed by the action adapter
    public interface Action {
        /**
         * Ids given to the toolbar ActionAdapters in buildToolBar and dispatched on in
         * SituationTree.actionPerformed.
         */
        public static final int SHOWSIT = 8000;
        public static final int CREATESIT = 8001;
        public static final int CREATEANOTHER = 8002;
        public static final int DELETESIT = 8003;

    }

    /**
     * Result of the last editApply; editOK closes only when it is true, and createSituation saves
     * pending edits only then.
     */
    private boolean applySuccessful = true;
    private Array attributes;
    private String attributeGroup;
    /**
     * Collects messages during a selection; modelSelected's finally block shows and empties it,
     * and cleanup sets it to null.
     */
    private String statusLineMessage;
    /**
     * Root of the situation tree and the parent context for definition requests and new nodes.
     */
    PBasedModel rootModel;
    /**
     * The node the dialog was opened on; in standalone mode it is replaced by an empty model
     * flagged NAV_CTX_UNKNOWN.
     */
    private PBasedModel nodeModel;
    /**
     * Last application node built by populateSituationTreeModel; expandAppPath uses it together
     * with appNodeCount.
     */
    PBasedModel appNodeModel;
    private int appNodeCount = 0;
    /**
     * Baseline for change detection, written by saveOriginal and compared by
     * PutSituationDefinition; while it is null, a save skips the comparison.
     */
    PropertySet originalData = null;
    /**
     * Tree from the workspace navigator's current context; path property lookups for NODE, -1032,
     * -16002 and -16001 go through it.
     */
    private PBasedTree navigationTree;
    private Workspace workspace;

    /**
     * Factory for the edit adapter, created on the first selectSituation and ended in cleanup.
     */
    private Adapter adapter;
    EditAdapter editAdapter;
    private PanelAdapter editHelper;
    private boolean adapterSet;
    /**
     * Situation picked by createSituationTreeModel for init to select; when it is null, init
     * selects the root.
     */
    PBasedModel modelSelected;
    /**
     * The node selected before the current event; modelSelected saves it on leaving, and the
     * toolbar actions read it.
     */
    PBasedModel lastModelSelected;
    /**
     * Target stored by checkSituationName and read by createSituation, which clears it when it
     * wraps a SelectedTreeNode.
     */
    private PBased actionTarget = null;

    private Component adapterComp;

    /**
     * Toolbar actions filled in by SituationTree.buildToolBar; anotherSit and deleteSit stay null
     * without create permission, and showSit stays null when the Show action is not built.
     */
    private ActionAdapter newSit = null;
    ActionAdapter showSit = null;
    private ActionAdapter anotherSit = null;
    private ActionAdapter deleteSit = null;

    /**
     * Editability recorded when a definition is loaded or created; the automatic saves on
     * selection change or create happen only while it is true, and PutSituationDefinition writes
     * it back as -1036.
     */
    private Boolean savedEditableProperty;

    /**
     * Keeps modelSelected from toggling the busy cursor while init's selection is pending.
     */
    boolean bypassFeedback = false;
    /**
     * One-shot flags set by createSituation and deleteSituationFromTree so that the next
     * modelSelected does not save the previous situation.
     */
    private boolean createNew = false;
    private boolean deleteAction = false;
    /**
     * Set by DoSituationAction when a request throws; actOnSituation resets and reads it.
     */
    private boolean actionFailed = false;
    PBasedTree singleTree = null;

    /**
     * Installed application map as Pairs, sorted once in the constructor; getSitName passes it to
     * the prompt, and createSituationByAppTree builds application nodes from it.
     */
    private Array appMap = null;
    /**
     * Case-insensitive ordering used by every addEdge and sort in the tree.
     */
    private LessCollator ignoreCase = new LessCollator(FW_Utility
            .makeIgnoreCaseCollator());

    private static final Bundle bundle = KfwBundle.getBundle();

    private static final String APP_ICON = "KFW0062";

    /*
    Filters applied when the situation tree is populated.
    */
    private boolean filterByObj;
    private boolean filterByEligible;
    private boolean filterByApp;
    /**
     * When true, populateSituationTreeModel ignores the filters and rebuilds the by-application
     * tree; standalone dialogs set it.
     */
    boolean allShowing;
}
