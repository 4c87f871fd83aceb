/*
 * Shows a navigator tree of managed system lists and an editor panel for the selected list. The
 * tree has a root, an all-systems node, and one node for each application the user may use that is
 * also installed; each application node starts with a dummy child, and willExpand swaps that child
 * for the lists fetched through ManagedSystemListHelper. Selecting a list node builds an
 * MSLPanelAdapter whose PBasedPanelDataPool holds initial and current values for the list. Leaving
 * a list, closing the dialog, or starting a create or delete first runs checkCurrentMSLmodified,
 * which may save, revert or remove the list. The fields modelSelected, prevModelSelected, thePool,
 * deleteProcessed and skipMdlSelect carry state between these steps.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Dialog that receives tree expand events from its own MSLTreeAdapter and toolbar actions routed
 * back through createNewMSL, createAnotherMSL and deleteMSL. Callers must run init after
 * construction to build the tree.
 */
public class ManagedSystemListDialog extends BasePropertiesDialog implements CollapseExpandEventListener {

	static Bundle bundle = KfwBundle.getBundle();
	/**
	 * Counter appended to list node ids in willExpand, so lists with the same name under different
	 * application nodes still get distinct ids.
	 */
	static int unique = 0;
	static Unit unit = null;
	
	private static final String APP_ICON = "KFW0084";
	private static final String MSL_ICON = "KFWc0079e";
	
	/**
	 * Key under which MSLTreeAdapter.getActionContext places this dialog.
	 */
	public static final String DIALOG_CONTEXT  = "DIALOG_CONTEXT";
	public static final String MSLTREE_TYPE = "kfw.MSLTree";
	/**
	 * Pool and edit model key that marks a list shown in the editor but not yet stored;
	 * modelSelected removes such a node when the user moves away.
	 */
	public static final String NEW_MSL = "newMSL";
	/**
	 * Pool key set to true once the list node being edited has already been taken out of the tree,
	 * so later steps do not remove it or prompt for it again.
	 */
	public static final String NODE_REMOVED = "Node_Removed";
	
	/**
	 * Action ids shared by the toolbar ActionAdapters, enableAction and
	 * MSLTreeAdapter.actionPerformed.
	 */
	public interface Action  {	
		final public static int CREATE_NEW = 9000;
		final public static int CREATE_ANOTHER = 9001;
		final public static int DELETE = 9002;
	}
	
	// track the right panel panel adapter for the ManagedSystemList editor panel
	private MSLPanelAdapter mslPanelAdapter = null;
	/**
	 * Help panel shown in presentation slot 1 whenever the selection is not a list node.
	 */
	private PanelAdapter editHelper;
	/**
	 * Pool of the current MSLPanelAdapter, refreshed in modelSelected; deleteMSL writes
	 * NODE_REMOVED into it.
	 */
	PBasedPanelDataPool thePool = null;
	
	private Component panel;
	
	// hold references to the ok and apply buttons for the panel pool
	private JButton okButton = null;
	private JButton applyButton = null;
	
	/**
	 * The node just selected and the one selected before it; checkEmptyDefinition relies on
	 * prevModelSelected still being the list being left while modelSelected runs.
	 */
	private PBased modelSelected = null;
	private PBased prevModelSelected = null;
	private PBased newMSLDef = null;
	/**
	 * True after a list was deleted, so checkCurrentMSLmodified does not prompt about it.
	 */
	private boolean deleteProcessed = false;
	/**
	 * Set just before modelSelected reselects a node itself, so the selection event that follows
	 * is swallowed once.
	 */
	private boolean skipMdlSelect = false;
	
	/**
	 * Created only by MSLTreeAdapter.buildToolBar when the user holds the modify permission;
	 * otherwise they stay null.
	 */
	private ActionAdapter newMSL = null;
	private ActionAdapter anotherMSL = null;
	private ActionAdapter deleteMSL = null;
	
	/**
	 * Case-insensitive collator passed to every addEdge call to order sibling nodes.
	 */
	private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
	
	public static ManagedSystemListDialog make(Container parent, Workspace owner) {
		return make(parent, owner, false);
	}
	
	public static ManagedSystemListDialog make(Container parent, Workspace owner, 
			boolean modal) {	
		return	new ManagedSystemListDialog(parent, owner, modal);
	}
	
	/**
	 * A non-modal dialog gets no parent container. Buttons 1 and 4 of the button panel are kept so
	 * MSLPanelAdapter can put them into its pool. The tree adapter gets this dialog both as owner
	 * and as the dialog it calls back.
	 */
	public ManagedSystemListDialog(Container parent, Workspace owner, 
			boolean modal) {
		super((modal ? parent : (Container) null), modal,
				15, false);
		String appMask = null;
		if (owner != null) {
			appMask = (String) owner.getProperty("-1022");
		}
			
		if (appMask == null) {
			appMask = "";
		}
		
		EditButtonPanel bp = this.getButtonPanel();
		okButton = bp.getButton(1);
		applyButton = bp.getButton(4);
		
		setTitle(bundle.getString("KFW0047"));
		setResizable(true);
		
		setStatus(" ");	

		MSLTreeAdapter mslAdapt = new MSLTreeAdapter(this, this);
		
		this.setNavigatorAdapter(mslAdapt);
		
		//initialize other members on the way
		panel = contentPane;	
	}
	
	/**
	 * Gives the user a chance to save or drop pending edits before the dialog goes away.
	 */
	public void close() {
		checkCurrentMSLmodified();
		super.close();
	}

	/**
	 * Builds the tree model, installs it, and selects the root node. Needs the navigator adapter
	 * set up by the constructor.
	 */
	public void init() {
		PBasedTree mod = buildMSLTreeModel();
		this.setNavigatorModel(mod);
		TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
		ta.selectObject(mod.getRootNode(), true);
		}
	
	// this routine performs the creation of the initial tree model.
	private PBasedTree buildMSLTreeModel() {
			
		PBasedTree tree = new PBasedTree();
		String rootName = bundle.getString("KFWs0010b");
		PBasedModel rootNode = new PBasedModel(rootName, "NODE", rootName);
		tree.add(rootNode);		
		Array userApps = User.GetAllowedApplications(UserManager.getCurrentUser());
		Array instApps = AffinityHelper.getInstalledApplicationMap();		
		Affinity rootAfty = new Affinity();
		rootAfty.setAllSystems();
		PBasedModel itemName = createAppNode(rootAfty.toString());
		
		tree.addEdge(rootNode, itemName, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
		PBasedModel dummyNode = TreeAdapter.createDummyNode();
		tree.addEdge(itemName, dummyNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
		if (userApps.size() > 0) {
			
			Enumeration enu = userApps.elements();
			User.UserAppEntry allowedApp;		 
			while (enu.hasMoreElements()) {
				allowedApp = (User.UserAppEntry) enu.nextElement();
				// make sure that the allowed application is a currently installed application
				if (instApps.contains(allowedApp)) {			
					String appName = allowedApp.getAppName();
					appName.replace('_', ' ');
					String appMask = allowedApp.getAppMask();
					itemName = createAppNode(appMask);
					tree.addEdge(rootNode, itemName, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
					dummyNode = TreeAdapter.createDummyNode();
					tree.addEdge(itemName, dummyNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
				}
			}
		}
		// set up any listeners, if required
		TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
		ta.addCollapseExpandEventListener(this);
		return tree;
	}	
	
	/**
	 * Clears features and versions from the mask so the node label is the application name alone.
	 * The full mask is kept under "-1032" for the lookup in willExpand. Returns null when the mask
	 * is null or Affinity throws while parsing it.
	 */
	private PBasedModel createAppNode(String appMask) {
		PBasedModel itemName = null;
		if (appMask != null) {
			try {
			    Affinity afty = new Affinity(appMask);
			    afty.clearAllFeatures(); 
			    afty.clearAllVersions();
			    String appName = afty.getApplicationName();
				itemName = new PBasedModel(appName, "-1028", appName);
				itemName.putProperty("-3000", APP_ICON);
				itemName.putProperty("-16605", new Integer(3));
				itemName.putProperty("-1032", appMask);
			} catch (Exception e) { 
			}
		}	
		return itemName;
	}
	
	/**
	 * Loads lists lazily. Only when the first child of the expanded node is the dummy node is that
	 * dummy removed and the lists for the node's "-1032" mask fetched. So later expansions find no
	 * dummy and do not fetch again. The busy cursor is shown only around the fetch.
	 */
	public void willExpand(CollapseExpandEvent e) throws ExpandVetoException {
		Object src = e.getTarget();
		if (src instanceof TreePath) {
		    TreePath path = (TreePath) src;
		    TreeAdapter ta = ((TreeAdapter) e.getAdapter());
		    PBasedTree tree = (PBasedTree) ta.getModel();
		    tree.getRootNode();
			Object	treeNode = path.getLastPathComponent();
			if (treeNode instanceof PBased) {
				Object dummyNode = tree.childNodeAt(treeNode, 0);
				if (ta.isDummyNode(dummyNode)) {			
					// need to remove the dummy node, so that the application node can be correctly expanded
					tree.removeNode(dummyNode);
				    String selApp 	= (String) ((PBased) treeNode).getProperty("-1032");		    		
			        UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
					PBased model = ManagedSystemListHelper.GetManagedSystemLists(
							"-16602", 
							selApp);
					UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
					if (model != null) {
						Array msgArray = (Array) model.getProperty("NODELIST");
						// The fetched entries are sorted with LessString before nodes are added.
						Sorting.sort(msgArray, new LessString());
						Enumeration enu = msgArray.elements();
						while (enu.hasMoreElements()) {
							PropertySet mmsg = (PropertySet) enu.nextElement();
							String ndeName = (String) mmsg.getProperty("-1020");
							// The id joins name and counter, e.g. two lists named Net give ids
							// Net0 and Net1, while both show the label Net.
							PBasedModel existNode 
								= new PBasedModel(ndeName + unique++, "NODELIST", ndeName);
							existNode.putProperty("-3000", MSL_ICON);
							existNode.putProperty("-1032", selApp);								
							existNode.putProperty("-16605",
									mmsg.getProperty("-16605"));
							tree.addEdge(treeNode, existNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
						}							
					}
				}
			}
		}
	}
	
	public void willCollapse(CollapseExpandEvent e) {}
	public void hasExpanded(CollapseExpandEvent e) {}
	public void hasCollapsed(CollapseExpandEvent e) {}
	public void moreSelected(CollapseExpandEvent e) {}
	
	/**
	 * Runs on each navigator selection. It first resolves edits of the list being left, drops an
	 * unsaved new list node, and then enables actions. For a list node it then loads that list
	 * into a fresh editor; for any other node it shows the help panel.
	 */
	public void modelSelected(ModelEvent e) {	
		if (skipMdlSelect) {
			skipMdlSelect = false;
			return;
		}
		modelSelected = e.getModel();		
		boolean isNode = true;
		// With no earlier selection, isNode stays true and the check below still runs; it does
		// nothing while no editor adapter exists.
		if (prevModelSelected != null) {
			isNode = ((String) prevModelSelected.getProperty("-1021")).equals("NODELIST");
		}
		if (isNode) {
			checkCurrentMSLmodified();	
		}
		// remove the node of a new msl definition that was not saved
		if (mslPanelAdapter != null) {
			thePool = mslPanelAdapter.getPanelDataPool();
			Boolean newMSL = (Boolean) thePool.getCurrentValue(NEW_MSL);
			Boolean runtimeNodeRemoved = (Boolean) thePool.getCurrentValue(NODE_REMOVED);
			boolean nodeRemoved = true;
			if (runtimeNodeRemoved != null) {
				nodeRemoved = runtimeNodeRemoved.booleanValue();
			}
			
			// Removes the node of a new list only when it is still marked new, has not already
			// been removed, and the node being left was a list node. Reselecting the current node
			// fires one more selection event, which skipMdlSelect swallows.
			if ((newMSL != null) 
					&& !nodeRemoved 
					&& (newMSL.booleanValue()) && isNode) {
						
						PBasedTree tree = (PBasedTree) this.getNavigatorModel();
						tree.removeNode(prevModelSelected);
						this.setNavigatorModel(tree);
						skipMdlSelect = true;
						TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
						ta.selectObject(modelSelected, true);				
						
			}
		}
		prevModelSelected = modelSelected;
		if (thePool != null) {
			thePool.setInitialValue(NODE_REMOVED, new Boolean(false));
			thePool.setCurrentValue(NODE_REMOVED, new Boolean(false));
		}
		deleteProcessed = false;
		String name = (String) modelSelected.getProperty("-1021");
		String appTag = (String) modelSelected.getProperty("-1022");
		// A node without "-16605" counts as -1, so it is not treated as reserved.
		Number userExt = (Number) modelSelected.getProperty("-16605", new Integer(-1));
		
		boolean isSystem = name.equals("-1028");
		isNode = name.equals("NODELIST");
		boolean isAllSystems = appTag != null && appTag.charAt(0) == '*'; 
		boolean isReserved =  userExt.intValue() == 0;
				
		MSLTreeAdapter ta = (MSLTreeAdapter) this.getNavigatorAdapter();		
		// CREATE_NEW is enabled on "-1028" and list nodes, CREATE_ANOTHER on list nodes whose
		// "-16605" is not 0, DELETE on list nodes whose "-1022" does not start with '*'. For
		// example, a list with "-16605" set to 0 can be deleted but not used as a source.
		ta.enableAction(ManagedSystemListDialog.Action.CREATE_NEW, isSystem || isNode);
		ta.enableAction(ManagedSystemListDialog.Action.CREATE_ANOTHER, !isReserved && isNode);
		ta.enableAction(ManagedSystemListDialog.Action.DELETE, isNode && !isAllSystems);
		if (isNode) {		  				
			if (mslPanelAdapter != null) {
				mslPanelAdapter.cleanup();
			}
			mslPanelAdapter = new MSLPanelAdapter(this, loadMSLPanel());				
			if (mslPanelAdapter != null) {
				String itemName  = (String) modelSelected.getProperty("-1022");
				UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
				MutablePBased selVal = (MutablePBased) ManagedSystemListHelper.GetManagedSystemList(itemName);
				UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
				// No stored definition means the node was just created in validateMSLName. Its
				// filters come from the node, or an empty Array, and it is marked as new.
				if (selVal == null) {
					 selVal = new PropertySet();
					 selVal.putProperty("-1043", 
							modelSelected.getProperty("-1043", new Array()));
					 selVal.putProperty("newMSL", new Boolean(true));
				 }
				
				selVal.putProperty("-1032", (String) modelSelected.getProperty("-1032"));
				selVal.putProperty("-1022", itemName);
				selVal.putProperty("-16605", userExt);
				mslPanelAdapter.setEditModel(selVal);
				thePool = mslPanelAdapter.getPanelDataPool();
				if (thePool != null) {
					thePool.setInitialValue(NODE_REMOVED, new Boolean(false));
					thePool.setCurrentValue(NODE_REMOVED, new Boolean(false));
				}
				// The editor replaces whatever adapter held presentation slot 1.
				removePresentationAdapter(this.getPresentationAdapter(1));
				setPresentationAdapter(mslPanelAdapter, 1);	
				layout(true);					
			}
		} else {
			setHelperPanelURL(HelpManager.idToURL("kfw.dialog.msleditor"));	
		}	
	}
	
	/**
	 * Prompts only when the pool says the list may be modified and no delete has just been
	 * handled. It also needs the pool to be dirty or the "-1036"-gated filter array to be empty.
	 * getData asks the panel for its data before returning the pool.
	 */
	private void checkCurrentMSLmodified() {
		if (mslPanelAdapter != null) {
			PBasedPanelDataPool thePool = mslPanelAdapter.getData();
			if (thePool != null) {					
				Array currentFilters = (Array) thePool.getCurrentValue("-1043");
				Boolean canModify = (Boolean) thePool.getCurrentValue("-1036");				
				if ((canModify.booleanValue()) && !deleteProcessed) {		
					if ( thePool.isDirty() || (currentFilters.size() == 0) ) {
						deleteProcessed = false;
						requestSaveConfirmation();										
					}
				}
			}
		}
	}
	
	/**
	 * Puts the help panel for the given URL into presentation slot 1.
	 */
	private void setHelperPanelURL(String url) {
		editHelper = createHelperPanel(ResString.getString("MSLHELPER"), url);
		setHelperText(editHelper, url);			
		removePresentationAdapter(this.getPresentationAdapter(1));
		setPresentationAdapter(editHelper, 1);	
		layout(true);	
	}
	
	/**
	 * Resolves pending edits and then asks for confirmation. On Yes, it removes the stored list
	 * through ManagedSystemListHelper and then removes its node. It then selects and expands the
	 * node one row above the deleted one.
	 */
	public void deleteMSL(PBased selObj) {
		checkCurrentMSLmodified();
		
		String name = (String) selObj.getProperty("-1022");
		String msgStr = bundle.getString("KFWc0698e");
		String[] msgArgs = new String[1];
		msgArgs[0] = '\'' + name + '\'';
		msgStr = MessageFormat.format(msgStr, msgArgs);
		String dlgTitle = bundle.getString("KFWc0698d");
		
		int confirmDlgResult = JOptionPane.showConfirmDialog(this.getClientPane(), msgStr, dlgTitle, JOptionPane.YES_NO_OPTION);
		// Only an explicit Yes goes on to remove the list. Any other result of the confirm box
		// stops the delete.
		if (confirmDlgResult != JOptionPane.YES_OPTION) {	
			return;
		}

		if (name != null) {
			UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
			ManagedSystemListHelper.RemoveManagedSystemList(name);
			UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
			TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
			PBasedTree tree = (PBasedTree) this.getNavigatorModel();
			PBased parentNode = null;
			Object[] pathNodes = tree.getPathForNode(selObj);
			TreePath selPath = new TreePath(pathNodes);
			JTree treeComp = (JTree) ta.getComponent();
			// The row is read before the node is removed, while the path still maps to a row. Row
			// 0 is the root, so nothing is reselected when the deleted node is there.
			int row  = treeComp.getRowForPath(selPath);
			if (row > 0) {
				selPath  = treeComp.getPathForRow(row - 1);
				parentNode = (PBased) selPath.getLastPathComponent();
			}	
			// Marks the pool so checkEmptyDefinition and modelSelected skip this list from now on.
			if (thePool != null) {
				thePool.setCurrentValue(NODE_REMOVED, new Boolean(true));
			}
			tree.removeNode(selObj);
			this.setNavigatorModel(tree);
			deleteProcessed = true;
			if (parentNode != null) {
				ta.selectObject(parentNode, true);
				ta.expandObject(parentNode);
			}
		}
	
	}
	
	/**
	 * Starts a new empty list under the selected application, or under the parent of the selected
	 * list.
	 */
	public void createNewMSL(PBased currentSelection) {
		checkCurrentMSLmodified();
		
		setNewMSLName("KFWs0010c", currentSelection, null);
	}

	/**
	 * Fetches the selected list's stored definition, so validateMSLName can copy its "-1043" value
	 * into the new node.
	 */
	public void createAnotherMSL(PBased currentSelection) {
		checkCurrentMSLmodified();
		
		if (currentSelection != null) {
			String name = (String) currentSelection.getProperty("-1022");
			PBased pSet;
			UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
			pSet = ManagedSystemListHelper.GetManagedSystemList(name);
			UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
			setNewMSLName("KFWs0010d", currentSelection, pSet);		
		}
	}
	
	/**
	 * Keeps prompting while a name is entered but rejected. Cancel yields null and ends the loop.
	 * The last entered name is returned.
	 */
	private String setNewMSLName(String dlgTag, PBased parentNode, PBased pSet) {
		
		boolean valid = true;
		String msgStr;
		String dlgTitle;
		String name = null;
		
		// ask again until a valid name is entered or the input is cancelled
		while (valid) {
			msgStr = bundle.getString("KFWf003");
			dlgTitle = bundle.getString(dlgTag);
			name = JOptionPane.showInputDialog(dialog, msgStr, dlgTitle, JOptionPane.QUESTION_MESSAGE);		
			valid = false;
			if (name != null) {		
				valid = !validateMSLName(name, dlgTag, parentNode, pSet);
			}
		} 
		
		return name;
	}
	
	/**
	 * Returns true when the name passes FW_Utility.validateObjectName and no list with that name
	 * is stored yet. Otherwise it shows an error so the caller asks again. On success, the node is
	 * added under the application node, taking "-1032" and "-16605" from it, and is selected. If
	 * that selection reaches modelSelected, it finds no stored definition and opens the node as a
	 * new list.
	 */
	private boolean validateMSLName(String name, String dlgTag, PBased parentNode, PBased pSet) {

		boolean returnVal = true;
		String dlgTitle;
		String msgStr;
		MutablePBased mod;
		
		returnVal = FW_Utility.validateObjectName(name);
		if (!returnVal) {
			msgStr = bundle.getString("KFW0061a");
			dlgTitle = bundle.getString(dlgTag);
			JOptionPane.showMessageDialog(dialog, msgStr, dlgTitle, JOptionPane.ERROR_MESSAGE);
		} else {
			UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
			mod = (MutablePBased) ManagedSystemListHelper.GetManagedSystemList(name);
			UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
			returnVal = ( mod == null );
			if (returnVal) {		
				PBasedTree tree = (PBasedTree) this.getNavigatorModel();
				// When the selection is a list, its parent application node becomes the parent of
				// the new list.
				if (parentNode.getProperty("-1021").equals("NODELIST")) {
					parentNode = (PBased) tree.getParentNode(parentNode);
				}
				
		    	PBasedModel mslNode = new PBasedModel(name, "NODELIST", name);
	    		mslNode.putProperty("-3000", MSL_ICON);
	    		mslNode.putProperty("-1032", parentNode.getProperty("-1032"));
	    		mslNode.putProperty("-16605", parentNode.getProperty("-16605"));
	    		if (pSet != null) {
	    			mslNode.putProperty("-1043", pSet.getProperty("-1043"));
	    		}
		    	tree.addEdge(parentNode, mslNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
		    	this.setNavigatorModel(tree);
		    	TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
		    	ta.selectObject(mslNode, true);
		    	ta.expandObject(mslNode);

			} else {
				msgStr = bundle.getString("KFWc0079f");
				String[] msgArgs = new String[1];
				msgArgs[0] = name;
				msgStr = MessageFormat.format(msgStr, msgArgs);
				dlgTitle = bundle.getString(dlgTag);
				JOptionPane.showMessageDialog(dialog, msgStr, dlgTitle, JOptionPane.ERROR_MESSAGE);
			}	
		}
		
		return returnVal;
	}

	/**
	 * Saves first, so the check run by close finds the pool clean and asks nothing.
	 */
	public void editOK(EditEvent e) {
		editApply(e);
		end();
		close();
		mslPanelAdapter.cleanup();
	}

	/**
	 * close still runs checkCurrentMSLmodified, so Cancel can still ask about unsaved edits.
	 */
	public void editCancel(EditEvent e) {
		end();
		close();
		if (mslPanelAdapter != null) {
			mslPanelAdapter.cleanup();
		}
	}

	public void editApply(EditEvent e) {
		putMSLDefinition();		
	}

	/**
	 * An empty list is handled by checkEmptyDefinition alone. Otherwise Yes saves and No restores
	 * the initial values. The empty check then runs again, because restored values can have no
	 * filters, e.g. a new list that was never saved.
	 */
	private void requestSaveConfirmation() {
		if (!checkEmptyDefinition()) {
			int result = JOptionPane.showConfirmDialog(dialog,
					bundle.getString("KFW0049"), 
					bundle.getString("KFW0047"),
					JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				putMSLDefinition();
			} else {
				restoreMSLDefinition();
				checkEmptyDefinition();
			}
		}
	}
	
	private void restoreMSLDefinition() {
		mslPanelAdapter.getPanelDataPool().setCurrentValuesFromInitial();
	}
	
	/**
	 * Returns true only when the filter array is empty, in which case it has already asked the
	 * user. Yes removes the stored list under the initial "-1022" and takes out prevModelSelected,
	 * the node being left, then shows the current node. No selects the previous list again.
	 */
	private boolean checkEmptyDefinition() {
		boolean returnVal = false;
		PBasedPanelDataPool thePool = mslPanelAdapter.getPanelDataPool();
		Boolean runtimeNodeRemoved = (Boolean) thePool.getCurrentValue(NODE_REMOVED);
		// A node already removed by deleteMSL or an earlier pass needs no second removal.
		if ((runtimeNodeRemoved != null) && runtimeNodeRemoved.booleanValue()) {
			return false;
		}
		Array currentFilters = (Array) thePool.getCurrentValue("-1043");
		if (currentFilters.size() == 0) {
			returnVal = true;
			String msgStr = bundle.getString("KFW0050");
			String[] msgArgs = new String[1];
			msgArgs[0] = (String) thePool.getCurrentValue("-1022");
			msgStr = MessageFormat.format(msgStr, msgArgs);
			int result = JOptionPane.showConfirmDialog(dialog,
					msgStr,
					bundle.getString("KFW0047"), 
					JOptionPane.YES_NO_OPTION);
			// In JOptionPane, OK_OPTION and YES_OPTION share the value 0, so a Yes answer takes
			// this branch.
			if (result == JOptionPane.OK_OPTION) {
				deleteProcessed = true;
				thePool.setCurrentValue(NEW_MSL, new Boolean(false));
				String name = (String) thePool.getInitialValue("-1022");
				UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
				ManagedSystemListHelper.RemoveManagedSystemList(name);
				UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
				// remove the reference to the Managed System List from the tree
				PBasedTree tree = (PBasedTree) this.getNavigatorModel();
				thePool.setCurrentValue(NODE_REMOVED, new Boolean(true));
				tree.removeNode(prevModelSelected);
				this.setNavigatorModel(tree);

				TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
				ta.selectObject(modelSelected, true);
				ta.expandObject(modelSelected);
			} else {
				TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
				ta.selectObject(prevModelSelected, true);
				ta.expandObject(prevModelSelected);
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Writes only when the pool is dirty. The list is stored under the initial "-1022" value.
	 * Afterwards the list is no longer marked new, so modelSelected keeps its node. Initial values
	 * are synced to current, so later checks see no pending change.
	 */
	private void putMSLDefinition() {
        PBasedPanelDataPool thePool = mslPanelAdapter.getData();
        if (thePool.isDirty()) {
        	PropertySet prpSet = new PropertySet();
        	prpSet.putProperty("-1043", thePool.getCurrentValue("-1043"));
        	prpSet.putProperty("-1032", thePool.getCurrentValue("-1032"));
        	prpSet.putProperty("-16605", thePool.getCurrentValue("-16605"));
        	String appMask = (String) thePool.getInitialValue("-1022");
            UIFeedbackMgr.setForegroundBusy(panel, true, false, false);
            ManagedSystemListHelper.PutManagedSystemList(appMask, prpSet);
            UIFeedbackMgr.setForegroundBusy(panel, false, false, false);
            thePool.setCurrentValue(NEW_MSL, new Boolean(false));
            thePool.setInitialValuesFromCurrent();
        }
	}
	
	/**
	 * Loads the editor help topic, then passes the event on to any edit adapter of the app
	 * context.
	 */
	public void editHelp(EditEvent e) {
		HelpManager.loadTopic("kfw.dialog.msleditor", null);	
		EditAdapter ea = (EditAdapter) getEditAdapter(this.getAppContext());
		if (ea != null) {
			ea.editHelp(e);
		}
	}
	
	/**
	 * Unregisters the expand listener and releases the editor and references before base cleanup.
	 */
	public void cleanup() {
		TreeAdapter ta = (TreeAdapter) this.getNavigatorAdapter();
		if (ta != null) {
			ta.removeCollapseExpandEventListener(this);
		}
		if (mslPanelAdapter != null) {
			mslPanelAdapter.cleanup();
		}
		editHelper = null;
		mslPanelAdapter = null;
		anotherMSL = null;
		deleteMSL = null;
		modelSelected = null;
		prevModelSelected = null;
		newMSLDef = null;
		okButton = null;
		applyButton = null;
		thePool = null;
		super.cleanup();
	}
	
	private CPanel loadMSLPanel() {
		return KfwBundle.getBundle().getPanel("KFW0048", false);	
	}	
	
	/**
	 * Typed marker handed to ObjectTypeMgr, so popup actions are looked up under MSLTREE_TYPE.
	 */
	private class MSLTree implements Typed {
		public String getType() {
			return MSLTREE_TYPE;
		}
	}
	
	/**
	 * Editor adapter for one selected list; modelSelected makes a fresh one for each list node.
	 * Its pool is created on the first setEditModel and also carries the owner's ok and apply
	 * buttons.
	 */
	private static class MSLPanelAdapter extends PanelAdapter {
			
		// reference to the owning dialog, for its ok and apply buttons
		private final ManagedSystemListDialog owner;
		
		// hold a common reference to the editor CPanel
		private CPanel thePanel;

		private PBasedPanelDataPool thePool;
		
		private MSLPanelAdapter(ManagedSystemListDialog parent, JPanel thePanel) {
			super(thePanel);		
			this.owner = parent;
			thePool = null;
			this.thePanel = (CPanel) thePanel;	
		}
		
		private PBasedPanelDataPool getPanelDataPool() {
			return thePool;
		}

		public void addComponent(JComponent comp) {
				
		}
		
		/**
		 * Asks the panel for its data before returning the pool, unlike getPanelDataPool, which
		 * returns the pool directly.
		 */
		public PBasedPanelDataPool getData() {	
			thePanel.getData();
			return thePool;
		}
		
		public void removeComponent(JComponent comp) {	
					
		}
		
		/**
		 * Copies the model's values into the pool as initial values. Adds "-1036", true only when
		 * the user holds the modify permission and the "-1022" name does not start with '*'.
		 * Current values are then reset from initial values, so the pool starts clean. The NEW_MSL
		 * flag is set only in the current values, and only when the model carries it.
		 */
		public void setEditModel(PBased mod) {		
			
			if (thePool == null) {
				thePool = new PBasedPanelDataPool();
				thePool.setInitialValue("okButton", owner.okButton);
				thePool.setInitialValue("applyButton", owner.applyButton);
			}
			String pSetName = null;
			if (mod != null) {
				pSetName = (String) mod.getProperty("-1022");
				thePool.setInitialValue("-1043", mod.getProperty("-1043"));
				thePool.setInitialValue("-1032", mod.getProperty("-1032"));
				thePool.setInitialValue("-1022", pSetName);
				thePool.setInitialValue("-16605", mod.getProperty("-16605"));
			}
	    	
			boolean canModify =  true;			
			canModify =  UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/MODIFY");
			if ((pSetName != null) && (pSetName.charAt(0) == '*')) {
				canModify = false;
			}
			
			thePool.setInitialValue("-1036", new Boolean(canModify));
				
	        thePanel.setData(thePool);
	        thePool.setCurrentValuesFromInitial();
	        boolean newMSL = false;
	        Boolean runtimeNewMSL = (Boolean) mod.getProperty(NEW_MSL);
	        if (runtimeNewMSL != null) {
	        	newMSL = runtimeNewMSL.booleanValue();
	        }
	        if (newMSL) {
	        	thePool.setCurrentValue(NEW_MSL, new Boolean(true));
	        }
	        
		}
		
		public ToolBarAdapter buildToolBar() {
			return null;
		}
		
		/**
		 * Drops the pool and cleans up the panel; a second call does nothing more.
		 */
		public void cleanup() {
			thePool = null;			
			if (thePanel != null) {
				thePanel.cleanup();
				thePanel = null;
			}
		}
		
		public Object getComponent() {
			return super.getComponent();
		}
		
		public boolean isSplittable() {
			return false;
		}
		
		public boolean isPopupEnabled() {
			return false;
		}
		
	}		
	
	/**
	 * Tree adapter whose owner and mslDlg are the same dialog instance, as passed by the dialog's
	 * constructor. It wraps the tree in a BorderLayout panel and removes the tree from the tooltip
	 * manager.
	 */
	static class MSLTreeAdapter extends TreeAdapter implements ActionAdapterListener, KfwIds {
		
		// Hold a reference to the parent ManagedSystemListDialog dialog, to get to its private members in an 
		// inner class object.
		private final ManagedSystemListDialog owner;
		
		private JPanel layoutPanel;
		private ManagedSystemListDialog mslDlg  = null;
		private ToolBarAdapter tba = null;
		AdapterInputEvent lastInputEvent = null;
		
		MSLTreeAdapter (ManagedSystemListDialog parent, ManagedSystemListDialog dlg) {
			owner = parent;
			layoutPanel = null;
			mslDlg  = dlg;
			tba = null;
			lastInputEvent = null;
			
			layoutPanel = new JPanel(new BorderLayout(0, 5));	
			layoutPanel.add((JComponent) super.getLayoutComponent(), BorderLayout.CENTER);
			ToolTipManager.sharedInstance().unregisterComponent((JComponent) this.getComponent());
		}

		/**
		 * Returns null when the user lacks the modify permission. The three ActionAdapters are
		 * then never created and enableAction has nothing to change.
		 */
		public ToolBarAdapter buildToolBar() {		
			
			boolean canModify = false;
			canModify =  UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/MODIFY");
			if (canModify) {
			
				tba = new ToolBarAdapter(this.getAppContext());			
				
				ImageIcon newMslIcon = new ImageIcon(ManagedSystemListDialog.bundle.getImage("KFWc0079g"));
				ImageIcon anotherMslIcon = new ImageIcon(ManagedSystemListDialog.bundle.getImage("KFWc0079h"));
				ImageIcon deleteMslIcon = new ImageIcon(ManagedSystemListDialog.bundle.getImage("KFWc0079i"));
				
				owner.newMSL = new ActionAdapter(this,
											ManagedSystemListDialog.Action.CREATE_NEW,
											ManagedSystemListDialog.bundle.getString("KFWs0010c"),
											newMslIcon);	
				tba.addAction(owner.newMSL);
				
				owner.anotherMSL = new ActionAdapter(this,
											ManagedSystemListDialog.Action.CREATE_ANOTHER,
											ManagedSystemListDialog.bundle.getString("KFWs0010d"),
											anotherMslIcon);	
				tba.addAction(owner.anotherMSL);
				
				owner.deleteMSL  = new ActionAdapter(this,
											ManagedSystemListDialog.Action.DELETE,
											ManagedSystemListDialog.bundle.getString("KFWs0010e"),
											deleteMslIcon);	
				tba.addAction(owner.deleteMSL);
			}	
			return tba;
		}
		
		/**
		 * Null checks cover the case where buildToolBar made no toolbar.
		 */
		public void enableAction(int actionId, boolean enable) {
			switch (actionId) {
				case ManagedSystemListDialog.Action.CREATE_NEW:
					if (owner.newMSL != null) {
						owner.newMSL.setEnabled(enable);
					}
					break;
				case ManagedSystemListDialog.Action.CREATE_ANOTHER:
					if (owner.anotherMSL != null) {
						owner.anotherMSL.setEnabled(enable);
					}
					break;
				case ManagedSystemListDialog.Action.DELETE:
					if (owner.deleteMSL != null) {
						owner.deleteMSL.setEnabled(enable);
					}
					break;
			}				
		}
		
		/**
		 * Acts on the tree's current selection; with nothing selected, no dialog method runs. The
		 * event is always passed on to the base class.
		 */
		public void actionPerformed(ActionAdapterEvent e) {
		
			PBased selectedObj = null;
				
			JTree tree = (JTree) this.getComponent();		
			TreePath selectionPath = tree.getSelectionPath();
			if (selectionPath != null) {
				selectedObj = (PBased) selectionPath.getLastPathComponent();
			}			
		
			if (selectedObj != null) {	
				switch (e.getAction()) {
					case ManagedSystemListDialog.Action.CREATE_NEW:
						mslDlg.createNewMSL(selectedObj);
						break;
					case ManagedSystemListDialog.Action.CREATE_ANOTHER:
						mslDlg.createAnotherMSL(selectedObj);
						break;
					case ManagedSystemListDialog.Action.DELETE:
						mslDlg.deleteMSL(selectedObj);
						break;
				}	
			} 

			super.actionPerformed(e);
			
		}
		
		
		/**
		 * Returns the wrapper panel rather than the bare tree, so the layout puts the whole panel
		 * in place.
		 */
		public Object getLayoutComponent() {
			return (Object) layoutPanel;
		}
		
		public void repaintComponent() {
			Component comp = (Component) getLayoutComponent();
			if (comp != null) {
				comp.invalidate();
				comp.validate();
				comp.repaint();
			}
			
		}
	
		public void cleanup() {
			super.cleanup();
			lastInputEvent = null;
			if (layoutPanel != null) {
				layoutPanel.removeAll();
				layoutPanel = null;
			}		
			if (tba != null) {
				tba.cleanup();
				tba = null;
			}		
		}	

		/**
		 * Puts the dialog under DIALOG_CONTEXT. After a popup event, it also puts the node under
		 * the pointer under "-4007", which may differ from the selected node. The stored event is
		 * cast to MouseEvent.
		 */
		public Hashtable getActionContext() {	
			Hashtable hash = super.getActionContext();
			hash.put(ManagedSystemListDialog.DIALOG_CONTEXT, owner);
			PBased treeNode = null;
					
			if (lastInputEvent != null) {
				MouseEvent inputEvent = (MouseEvent) lastInputEvent.getEvent();
				JTree tree = (JTree) this.getComponent();					
				TreePath selPath = tree.getPathForLocation(inputEvent.getX(), inputEvent.getY());
				if (selPath != null) {
					treeNode = (PBased) selPath.getLastPathComponent();
				}
				if (treeNode != null) {
					hash.put("-4007", treeNode);
				}
			}
			return hash;
		}
		
		/**
		 * Records the event before building the context, so getActionContext can find the node
		 * under the pointer.
		 */
		protected void buildPopup(MenuDefinition pd, ActionDispatcher handler, AdapterInputEvent e) {
			this.lastInputEvent = e;
			Hashtable hash = this.getActionContext();
			ObjectTypeMgr.addObjectActions(hash, pd, handler, owner.new MSLTree(), false);
		}
	}

}
