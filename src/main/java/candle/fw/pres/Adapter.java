package candle.fw.pres;

import candle.fw.model.EventSelectDispatcher;
import candle.fw.model.EventSelectListener;
import candle.fw.model.EventSelectNotifier;
import candle.fw.model.FactoryBased;
import candle.fw.model.FilterSequencer;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectDispatcher;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.ModelSelectNotifier;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;

import javax.swing.SwingUtilities;

/*
	Adapter is a base class from which all visual and non-visual unary adapters derive
	from.
*/
public abstract 
class Adapter 	extends PBasedModel
			implements FactoryBased, Controllable, ModelSelectNotifier, 
			EventSelectNotifier, AdapterModelNotifier, AppContextBindable
{
	static Unit	unit = null;
	public int	adapterID;
	protected PBasedModel  model;

	//TODO: check to see why do we have three dispatchers and not
	//manage only one
	protected ModelSelectDispatcher  modelSelectDispatcher;
	protected EventSelectDispatcher  eventSelectDispatcher;
	protected AdapterDispatcher      adapterModelDispatcher;

	protected Workspace           	 workspace;
	protected Context             	 ctx;
	public 	CNPAppContext		 appContext;
	protected transient AdapterDnDHelper dndHelper;

	private  	 Adapter             parent;
	private  	 Adapter             editAdapter;

public
Adapter() {
	// Pre-increment, so the first adapter after resetAdapterCounter gets id 1 and ids repeat after
	// a reset.
	adapterID = ++adapterCounter;
	// force a "MutablePBased" state for Adapter because it's immediately needed by certain
	// model notification methods which may trigger before state is created
	this.setState(new PBasedModel());
}

/**
 * Binding must follow setProperties, because the window name is read from the state inside the
 * copied properties. A null definition throws before anything changes.
 */
public Object
initialize(MutablePBased definition) throws candle.fw.model.InvalidObjException {

	if (definition == null) {
		throw new java.lang.NullPointerException();
	}
	this.setProperties(definition.getProperties());
	this.bindUsingCNPWindowName();

	if (this.getState() == null) {
		this.setState(new PBasedModel());
	}
		
	this.createResourceGroup();

	return this;
}

/**
 * Shallow clone of an adapter class is not yet defined
 */
public Object
clone() {
	return (Object)null;
}

public Object
cloneShallow() throws CloneNotSupportedException {
	throw (new CloneNotSupportedException()); 
}

/**
 * Clone the complete definition (deep clone); other attributes are assumed to be filled in already if need be
 * e.g. workspace, context etc
 */
public Object
cloneDeep() throws CloneNotSupportedException {
	// Any failure while cloning returns null instead of throwing.
	Adapter newadapter = (Adapter)null;

	try {
		// makes copy of state
		PBasedModel newdefn = (PBasedModel)super.cloneDeep();

		// make sure clients cloned adapter knows what CNP window it will be in at start-up
		String cnpWinName = this.getCNPWindowName();
		if (cnpWinName != null) {
			MutablePBased newAdapterState = (MutablePBased)newdefn.getProperty("-1029");
			if (newAdapterState != null) {
				newAdapterState.putProperty("-20002", cnpWinName);
			}
		}

		// create new adapter
		newadapter = (Adapter)ObjectFactory.make(newdefn);
		// bind to GUI
		newadapter.updateComponentFromState();
		newadapter.registerComponentListeners();

		// reset the properties (not saved external to CADE)
		newadapter.setModel(this.model);
		newadapter.setContext(this.ctx);

	} catch (Exception e) {
		newadapter = null;
	};
	return (Object)newadapter;
}

/*
	Adapter's allow new context unless refined by derived classes
*/
public boolean
adapterAllowsNewContext() {
 return true;
}

public String
toString() {
	String buf = null;

	buf = new String("\n********** Adapter **********\n");
	buf += "Def: " + super.toString() + "\n";
	if (this.model != null) {
		buf += "********** Model **********\n";
		buf += model;
	}

	return buf;
}

public boolean
equals(Object obj) {
	// Equality is identity only; two adapters with equal definitions are different.
	if (this == obj) {
		return true;
	}
	return false;
}

public void
run() {
}

public void
end() {
	this.cleanup();
}

protected void
cleanup() {

	// Deactivation runs before ctx is cleared, because it notifies the context through getContext.
	this.deactivate();
	this.deregisterModelListeners();
	this.deregisterComponentListeners();

	if (this.modelSelectDispatcher != null) {
		this.modelSelectDispatcher.removeAllListeners();
		this.modelSelectDispatcher = null;
	}
	
	if (this.eventSelectDispatcher != null) {
		this.eventSelectDispatcher.removeAllListeners();
		this.eventSelectDispatcher = null;
	}
	
	if (this.ctx != null) {
		this.ctx.removeAdapter(this);
	}

	if (this.appContext != null) {
		this.appContext.detachObject(this);
	}

	// The edit adapter is ended too, so its own cleanup runs before the reference is dropped.
	if (this.editAdapter != null) {
		this.editAdapter.end();
	}
	this.editAdapter = (Adapter)null;
	this.parent = (Adapter)null;
	this.model = (PBasedModel)null;
	this.ctx = (Context)null;
	this.dndHelper = null;

}


/*---------------------------------------------------------------------*/
/* Listeners                                                           */
/*---------------------------------------------------------------------*/

public void
addModelSelectListener(ModelSelectListener listener) {
	// Dispatchers are made on first listener. Until then eventSelected creates no event and
	// raiseModelRequest does nothing.
	if (this.modelSelectDispatcher == null) {
		this.modelSelectDispatcher = new ModelSelectDispatcher();
	}
	this.modelSelectDispatcher.addListener(listener);
}

public void
removeModelSelectListener(ModelSelectListener listener) {
	if (this.modelSelectDispatcher != null) {
		this.modelSelectDispatcher.removeListener(listener);
	}
}

public void
addEventSelectListener(EventSelectListener listener) {
	if (this.eventSelectDispatcher == null) {
		this.eventSelectDispatcher = new EventSelectDispatcher();
	}
	this.eventSelectDispatcher.addListener(listener);
}

public void
removeEventSelectListener(EventSelectListener listener) {
	if (this.eventSelectDispatcher != null) {
		this.eventSelectDispatcher.removeListener(listener);
	}
}

public void
eventSelected(PBased event, MutablePBased model) {
	if (this.eventSelectDispatcher != null) {
		ModelEvent ev = new ModelEvent(this, event, model);
		this.eventSelectDispatcher.eventSelected(ev);
	}
}

public void
addAdapterModelListener(AdapterModelListener listener) {

	if (this.adapterModelDispatcher == null) {
		this.adapterModelDispatcher = new AdapterDispatcher();
	}
	this.adapterModelDispatcher.addListener(listener);
}

public void
removeAdapterModelListener(AdapterModelListener listener) {
	if (this.adapterModelDispatcher != null) {
		this.adapterModelDispatcher.removeListener(listener);
	}
}

/*---------------------------------------------------------------------*/
/* State                                                               */
/*---------------------------------------------------------------------*/

public void
setState(MutablePBased state) {
	this.putProperty("-1029", state);
}

public MutablePBased
getState() {
	return (MutablePBased)this.getProperty("-1029");
}

public PBased
getFilters() {
	PBased filters=null;
	MutablePBased state;

	state = this.getState();
	if (state!=null) {
		filters = (PBased)state.getProperty("-4050");
	}
	return filters;
}

public void
setFilters(PBased filters) {
	MutablePBased state;

	state = this.getState();
	if (state!=null) {
		state.putProperty("-4050", filters);
	}
}


/*---------------------------------------------------------------------*/
/* Model Interface                                                     */
/*---------------------------------------------------------------------*/

public void
setModel (PBasedModel model) {

	// This reduces to "same model and not null", so re-setting the same non-null model is ignored.
	// Setting null while already null still notifies listeners.
	if((this.model == model) && ((this.model != null) || (model != null))) {
		return;
	}

	this.model = model;

	if(this.adapterModelDispatcher != null) {
		this.adapterModelDispatcher.adapterModelChanged(new AdapterEvent(this, this));
	}
}

public PBasedModel
getModel() {
	return this.model;
}

private int       requiredVotes = 1;
private int       refreshVotes  = 0;

/**
 * Off the event dispatch thread the update is queued, so it runs after this call returns.
 */
public final void
refreshFromState() 
{
	// make this thread safe, in the event that we got this call from a non-event dispatch thread
	if (SwingUtilities.isEventDispatchThread() == false) {
		SwingUtilities.invokeLater(
			 new Runnable() { public void run() { updateComponentFromState(); } });
	} else {
		updateComponentFromState();
	}
}

//
//	Parts of a model can be invalidated. A requestor must vote for "voter-count"
// entities before the activate is invoked from the workplace
//
public int
getRequiredVoteCountForRefresh() 
{
    return (this.requiredVotes);
}

// 
//	Counts the context's countable requests for the workspace request definition;
//  passing true adds one more required vote.
// 
public  void
setRequiredVoteCountForRefresh(boolean useCachedValue) 
{
	Context  context;
	Workspace  winspace;

	requiredVotes = 0;
	context = this.getContext();
	if (context != null) {
		winspace = this.getWorkspace();
		if (winspace != null) {
			requiredVotes = context.getCountableRequestsCount(winspace.getRequestDef());
		}
	}

	if (useCachedValue)  {
		requiredVotes ++;
	}
}

/**
 * Each call counts one vote, and the refresh runs only when the count equals requiredVotes
 * exactly. The counter then goes back to 0 and the required count is recomputed without the extra
 * vote. The lock on this keeps concurrent voters from both seeing the matching count.
 */
public void
votedRefreshAndActivate() 
{
	synchronized (this) {
		this.refreshVotes ++;
		if(refreshVotes == requiredVotes) {
			this.refreshFromModel();
			this.refreshVotes = 0;
			this.setRequiredVoteCountForRefresh(false);
			if (this.isActivated() == false) {
				this.activateOnEventDispatchThread();
			}
		}
	}
}

/**
 * Filtering runs on the calling thread. Reordering and the component update always run on the
 * event dispatch thread, queued when called from elsewhere.
 */
public final void
refreshFromModel() 
{
	final PBasedModel  filteredModel;
	Runnable              runner;

	filteredModel = filterModel(this.model);

	// make this thread safe, in the event that we got this call from other than the event dispatch thread
	if (SwingUtilities.isEventDispatchThread() == false) {

		runner = new Runnable() { 
		         public void 
			 run() {
			    updateComponentFromModel(reorderModelColumns(filteredModel));
			 } 
		 };

		try {
		 	SwingUtilities.invokeLater(runner);
		} catch (Exception ex) { ; }
	} else {
                updateComponentFromModel(reorderModelColumns(filteredModel));
	}    
}

/**
 * Null models and graphs pass through unfiltered. Externally defined filters "-4059A" and "-4057A"
 * are merged into the adapter's own filter set, so they end up stored in the state. Each repeat
 * call overwrites the same keys rather than adding duplicates.
 */
public 	 PBasedModel
filterModel(PBasedModel inModel) throws candle.fw.util.FailedOperationException 
{
	PBasedModel 	filteredModel = inModel;
	PBased 		filters;

	if ((filteredModel != null) && ((filteredModel instanceof PBasedGraph) == false)) {
		filters =  getFilters();
		filters = this.addExternallyDefinedFilter(filters, inModel, "-4059A");
		filters = this.addExternallyDefinedFilter(filters, inModel, "-4057A");
	
		if (filters != null) {
			filteredModel = FilterSequencer.filter(inModel, filters);
		}

	}
	return filteredModel;
}

protected void
dumpModel(String modelName, PBased model, int numRows) {
	Function        function = null;
	PBased          cell;
	PBasedTable     table;
	String          colLabel;
	Object          obj;
	int             colCount;
	int             rowCount;

	if (model == null) { return; }
	if (!(model instanceof PBasedTable)) { return; }

	table = (PBasedTable)model;
	colCount = table.getColumnCount();
	rowCount = table.getRowCount();
	if (numRows < 0) { numRows = rowCount; }
	function.print("================================== " + modelName + " ==================================");
	function.print("Table has " + colCount + " columns and " + rowCount + " rows of data");
	for(int i=0; i<colCount; i++) {
		cell = (PBased)table.getColumn(i);
		colLabel = (String)cell.getProperty("-16009");
		if (colLabel==null) { colLabel = (String)cell.getProperty("-1020"); }
		if (colLabel != null) { colLabel = colLabel.replace('\n', ' '); }
		function.print("  Column: " + colLabel);
		for (int j=0; j<numRows; j++) {
			if (j < rowCount) {
				obj = table.getRow(j).at(i);
				function.print("     row " + j + " data: " + obj);
			}
		}
		function.print(" ");
	}
}

private PBased
addExternallyDefinedFilter(PBased currentFilters, PBasedModel model, String externalFilterDef)
{
	PBased filters = currentFilters;
	Object externallyDefinedFilters;

	// When no filter set exists, a new one is created and stored. If there is no state to store it
	// in, it is still used for this call.
	externallyDefinedFilters = ObjectTypeMgr.getProperty(model, externalFilterDef);
	if (externallyDefinedFilters!=null) {
		// add model filters to the filter list
		if(filters==null) {
			filters = (PBased)new PropertySet();
			setFilters(filters);
		}
		((MutablePBased)filters).putProperty(externalFilterDef, externallyDefinedFilters);
	}
	return filters;
}

/**
 * Works on a copy, so the caller's table keeps its order. Column ids listed under "-4059B" in the
 * filters give the target positions, and ids not found are skipped. For example, ids [B, A] on
 * columns A, B, C yield B, A, C. Moved columns get their cells copied from the original column by
 * row index.
 */
public PBasedModel 
reorderModelColumns(PBasedModel model) 
{
	PBasedModel   retModel = model;
	PBased  		 state;
	PBased  		 filters;
	Array         colDefIDs;
	PBasedTable         modelAsTable;
	Pair	       		 colDefToColMap;
	Enumeration	   	 colCellEnum;
	int           numCols;
	int           numRows;
	
	if (model instanceof PBasedTable) {
		state = this.getState();
		if (state != null) {
			filters = (PBased)state.getProperty("-4050");
			if (filters != null) {
				colDefIDs = (Array)filters.getProperty("-4059B");
				if ((colDefIDs != null) && (colDefIDs.size() > 0)) {
					modelAsTable = (PBasedTable)model;
					retModel = (PBasedModel)new PBasedTable(modelAsTable);
					numCols = colDefIDs.size();
					numRows = modelAsTable.getRowCount();
					for (int i=0; i<numCols; i++) {
						colDefToColMap = modelAsTable.locateColumn(colDefIDs.at(i));
						if (colDefToColMap != null) {
							// col i in the reordered model takes the column found in the original model
							((PBasedTable)retModel).removeColumn(colDefToColMap.first);
							((PBasedTable)retModel).insertColumn(i, colDefToColMap.first);
							// must update cell values of the column which has been moved
							int j = 0;
							if (numRows>0) {
								colCellEnum = modelAsTable.columnCells((Integer)colDefToColMap.second);
								while(colCellEnum.hasMoreElements()) {
									((PBasedTable)retModel).setCell(j++, i, colCellEnum.nextElement());
								}
							}
						} 
					}
				}
			}
		}
	}
	return retModel;
}
	
public final void
activateOnEventDispatchThread() {

	Runnable    runner;

	// make this thread safe, in cases we got this call from other than the event dispatch thread
	if (SwingUtilities.isEventDispatchThread() == false) {
		runner = new Runnable() { public void run() { activate(); } };
		try {
			SwingUtilities.invokeLater(runner);
		} catch (Exception ex) { ; }
	} else {
		this.activate();

	}
}

public boolean
isActivated() {
return this.adapterActivated;
}

public boolean
isModelRequestSupported() {
	return true;
}

/**
 * The flag is set before the context is told, so the context sees this adapter as activated.
 */
public void
activate() {


	this.adapterActivated = true;
	final Context ctx = this.getContext();
	if (ctx != null) {
		ctx.adapterActivated(this);
	}
}

public void
deactivate() {
	this.adapterActivated = false;

	final Context ctx = this.getContext();
	if (ctx != null) {
		ctx.adapterDeactivated(this);
	}
}

public void
hideObject(Object obj) {
}

public void
unhideObject(Object obj) {
}

public void
updateComponentFromModel() {
	updateComponentFromModel(reorderModelColumns(filterModel(this.model)));
}

public void
updateComponentFromModel(PBasedModel modelClone) {
//	override this to make view reflect model changes which occurred by 
// 	other adapters
}

public void
updateComponentFromState() {
	// override this to make view reflect state changes
}

public void
updateStateFromComponent() {
	// override this to make state reflect view changes
}

public void
updateModelFromComponent() {
	// override this to make model reflect view changes
}

public void
registerComponentListeners() {
}

public void
deregisterComponentListeners() {
}
	
public void
registerModelListeners() {
}

public void
deregisterModelListeners() {
}

// NB: This is abstract because the visual aspect of specific adapters can be summed up by saying to a specific adapter:
// "Give me your visual Component".
public abstract Object
getComponent();


/**
 * Get the top most visual layout component.  This is the component that is bound to an AWT
 * "layout manager".  This will typically be the component referenced by the Adapter.  However,
 * under some circumstances, it can be a different object.
 */
public Object
getLayoutComponent() {
	return this.getComponent();
}

/**
 * Get the component that contains all components created by this adapter.
 * This is the component that can be added and removed from a layout manager.
 * The adapter inherently understands what components it has created and can be 
 * contained within a separate container component.  Under most circumstances, this 
 * will be the same as the referenced component (this is the default).
 */
public Object
getContainerComponent() {
	return this.getComponent();
}

public Adapter
getParent() {
	return this.parent;
}

/**
 * If only this adapter has an app context, the parent is bound to it. If only the parent has one,
 * this adapter joins it. When both have one, nothing is rebound.
 */
public void
setParent(Adapter parent) {
	this.parent = parent;

	CNPAppContext parentAppContext;
	if(parent != null) {
		parentAppContext = parent.getAppContext();
		if(this.appContext != null) {
			if(parentAppContext != null) {
				if(this.appContext != parentAppContext) {
				}
			} else {
				this.appContext.bindObject(parent);
			}
		} else {
			if (parentAppContext != null) {
				parentAppContext.bindObject(this);
			}
		}
	}
}

/**
 * Falls back to the workplace navigator when no app context or app-specific navigator is found.
 */
public Navigator
getNavigator() {
	Navigator m = null;

	CNPAppContext appCtx = CNPClientMgr.findAppContext(this);
	if (appCtx != null) {
		m = CNPClientMgr.getNavigator(appCtx);
	}
	
	if (m == null) {
		m = Workplace.getWorkplace().getNavigator();
	}
	return m;
}

public final Workspace
getWorkspace() {
	return this.workspace;
}

/**
 * Joins the workspace's app context when it differs; a null workspace detaches this adapter from
 * its current one.
 */
public void
setWorkspace(Workspace win) {
	this.workspace = win;
	if(win != null) {
		CNPAppContext winAppContext = win.getAppContext();
		if(winAppContext != this.appContext) {
			winAppContext.bindObject(this);
		} 
	} else {
		if(this.appContext != null) {
			this.appContext.getAppletID();
			this.appContext.detachObject(this);
		}
	}
}

/**
 * The app context is switched to appCtx when that differs, and a null appCtx leaves the binding
 * alone. The edit adapter is made once and cached. If making it fails, null is returned and the
 * next call tries again.
 */
public Adapter
getEditAdapter(CNPAppContext appCtx) 
{
	EditDefinition  editDefn;

	if(this.appContext == null) {
		if(appCtx != null) {
			appCtx.bindObject(this);
		}
	} else {
		if (appCtx != null && appCtx != this.appContext) {
			this.appContext.detachObject(this);
			appCtx.bindObject(this);
		}
	}


	if (this.editAdapter == null) {
		editDefn = this.getEditDefinition();
		try {
			this.editAdapter = (Adapter)ObjectFactory.make(editDefn);

			this.editAdapter.updateComponentFromState();
			this.editAdapter.registerComponentListeners();
			this.editAdapter.setClientAdapter(this);
		} catch (Exception e) {
			this.removeEditAdapter();
		}
	} 

	return this.editAdapter;
}

public void
setEditAdapter(EditAdapter edAdapt) {
	this.editAdapter = (Adapter)edAdapt;
}

public void
removeEditAdapter() {
	this.editAdapter = (Adapter)null;
}

public void
removeAndEndEditAdapter() {
	if (this.editAdapter != (Adapter)null) {
		this.editAdapter.end();
	}
	this.editAdapter = (Adapter)null;
}


public EditDefinition
getEditDefinition() {
// override in Editing Adapters or those Adapters with editing capabilities in place
	return (EditDefinition)null;
}
public void
setClientAdapter(Adapter clientAdapter) {}

public Adapter
getClientAdapter() {
	return this;
}


public AdapterType
getAdapterType() {
	String type = (String)this.getProperty("-1021");
	return AdapterTypeTable.getAdapterType(type);
}

/**
 * The type's resource group is deep-cloned so that renaming this adapter leaves the shared type
 * group unchanged. Any error returns null and stores nothing under "-1031".
 */
public ResourceGroup
createResourceGroup() {
	ResourceGroup r = null;
	try {
		AdapterType at = this.getAdapterType();
		if(at != null) {
			r = (ResourceGroup)at.getResourceGroup().cloneDeep();
			String tempName = (String)this.getProperty("-1022");
			// The name under "-1022" replaces the default, "_S" and "_L" texts alike.
			if(tempName != null) { 
				r.setText(tempName);
				r.setText("_S", tempName);
				r.setText("_L", tempName);
			}
			this.putProperty("-1031", r);
		}
	} catch (Exception e) {

	}

	return r;
}

public ResourceGroup
getResourceGroup() {
	return (ResourceGroup)this.getProperty("-1031");
}
//	Selection of a group of representations.
// NB: Adapters which allow multiple selection override this
public void
selectObject(PBasedArray reps, boolean b) {

}
	
//	Selection of a single representation.
// NB: Adapters which allow selection override this
public void
selectObject(Object rep, boolean b) {

}

	//	This is the same thing as above but for extended selection
public void
selectObject(Object rep, boolean b, boolean c) {

}
	
/**
	Context mgmt.
*/
public void
setContext(Context ctx) {
	this.ctx = ctx;
}

public Context
getContext() {
	return this.ctx;
}

/**
 * A source adapter with no model format is always compatible. Otherwise the formats must match and
 * the source must have a context, which makes the final decision.
 */
public boolean
isCompatibleWithContext(Adapter    fromAdapter) {
	Context  newContext;
	String   oldFormat;
	String   newFormat;
	AdapterType  oldType;
	AdapterType  newType;
	boolean  isCompatible = false;

	if(fromAdapter == null) {
		throw new java.lang.NullPointerException();
	}

	newContext = fromAdapter.getContext();
	oldType = this.getAdapterType();
	oldFormat = (oldType != null ? oldType.getModelFormat() : null);
	newType = fromAdapter.getAdapterType();
	newFormat = (newType != null ? newType.getModelFormat() : null);

	if (newFormat == null) {
		isCompatible = true;
	} else if (oldFormat == null || oldFormat.equals(newFormat) == false) {
		isCompatible = false;
	} else if (newContext == null) {
		isCompatible = false;
	} else {
		isCompatible = newContext.isAdapterOkForDrop(this);
	}
	return isCompatible;
}

/**
 * Missing, unloadable or non-Context class names under "-4067" all fall back to a default Context.
 * That context gets an empty request marked with state true.
 */
public Context
makeContext(ContextGroup cg) {
	String       className;
	Context      ctx;
	PBasedRequest  emptyMR;

	try {
		className = (String)this.getProperty("-4067");
		ctx = (Context)java.lang.Class.forName(className).newInstance();
	} catch (Exception e) {
		ctx = new Context(cg, this);
		// make dummy request and set state=true
		emptyMR = new PBasedRequest();
		ctx.setModelRequest(emptyMR, true);
	}
	if(this.appContext != null) {
		this.appContext.getWindowName();
		this.appContext.bindObject(ctx);
	}

	return ctx;
}

/**
 * If the adapter allows selection, this method should return an object or group of objects which 
 * are selected.
 */
public Object
getSelectedObject() {
	return null;
}

public AdapterDnDHelper
getDnDHelperObject() {
	return this.dndHelper;
}

/**
 * Without a property pool the input comes back unchanged. A null evaluation yields null, and an
 * evaluation error yields the input.
 */
public String
resolveExpression(String unresolvedExpression) {
	String resolvedExpression = null;
	PropertyContextPool pcPool;
	Object obj;

	resolvedExpression = unresolvedExpression;
	pcPool = this.getNavigator().getPropertyPool();
	if (pcPool != null) {
		try {
			obj = pcPool.evaluate(unresolvedExpression);
			if (obj != null) {
				resolvedExpression = obj.toString();
			} else {
				resolvedExpression = null;
			}
		} catch (Exception e) {
			resolvedExpression = unresolvedExpression;
		}
	}
	return resolvedExpression;
}

/**
 * Request type 0 raises modelSelected and 1 raises modelOpened; any other value does nothing. The
 * dispatcher is captured so a queued request still fires if cleanup later clears the field.
 * Listener exceptions are swallowed in both modes.
 */
protected void
raiseModelRequest(PBasedModel reqModel, final int fRequestType, boolean bAsync) {
 
 	final ModelEvent fEvent;
	final ModelSelectDispatcher  fDispatcher;

	if (this.modelSelectDispatcher != null) {
		fEvent = new ModelEvent(this, reqModel);
		if (bAsync) {
			fDispatcher = this.modelSelectDispatcher;
			SwingUtilities.invokeLater(
				new Runnable() {
					public void 
					run() {
						try {
							switch (fRequestType) {
								case 0: {
									fDispatcher.modelSelected(fEvent);
								} break;
								case 1: {
									fDispatcher.modelOpened(fEvent);
								} break;
							}
						} catch (Exception e) { ; }
					}		// run
				});
		} else {
			try {
				switch (fRequestType) {
					case 0: {
						this.modelSelectDispatcher.modelSelected(fEvent);
					} break;
					case 1: {
						this.modelSelectDispatcher.modelOpened(fEvent);
					} break;
				}
			} catch (Exception e) { ; }
		}
	}
}

/**
 * The bound adapter joins this adapter's app context. Returns true only when this adapter has one,
 * which getAppContext may first set up from the stored window name.
 */
public boolean
bindAdapter(Adapter boundAdapter) {
	CNPAppContext bindAppContext;

	bindAppContext = this.getAppContext();
	if (bindAppContext != null) {
		bindAppContext.bindObject(boundAdapter);
		if (this.appContext != null) {
			return true;
		} else {
			return false;
		}
	} else {
		return false;
	}
}

/**
 * The window name is removed from the state once read, even when no app context is found. An empty
 * name is not looked up but is still removed. Returns whether this adapter now has an app context.
 */
private  boolean
bindUsingCNPWindowName() {
	CNPAppContext newAppContext = (CNPAppContext)null;

	String winName = this.getCNPWindowName();
	if ((winName != null) && (winName.length() != 0)) {
		newAppContext = CNPAppContextMgr.findAppContext(winName);
	}
	
	if (newAppContext != null) {
		newAppContext.bindObject(this);
	}

	if (winName != null)	{
		this.removeCNPWindowName();
	}

	return ((this.appContext == (CNPAppContext)null) ? false : true);
}

/**
 * Copies this adapter's window name into another definition's nested state, creating that state if
 * needed.
 */
public void
setCNPWindowName(MutablePBased state) {
	String winName = this.getCNPWindowName();
	if(winName != null) {
		MutablePBased newState = (MutablePBased)state.getProperty("-1029");
		if(newState == null) {
			newState = new PropertySet();
			state.putProperty("-1029", newState);
		}
		newState.putProperty("-20002", winName);
	}
}

/**
 * The app context's window name takes precedence over the one stored in the state under "-20002".
 */
public String
getCNPWindowName() {
	String windowName = null;
			
	if (this.appContext != null) {
		windowName = (String)this.appContext.getWindowName();
	}

	if (windowName == null)  {
		MutablePBased state = (MutablePBased)this.getProperty("-1029");
		if (state != null) {
			windowName = (String)state.getProperty("-20002");
		}		
	}

	return windowName;
}

public void
setCNPWindowName(String windowName)  {
	MutablePBased state;
	MutablePBased newState;

	// Null or empty names are ignored, as is the call when there is no state.
	if ((windowName != null) && (windowName.length() != 0)) {
		state = (MutablePBased)this.getProperty("-1029");
		if (state != null) {
			newState = state;
			newState.putProperty("-20002", windowName);
		}
	}
}

public void
removeCNPWindowName() {
	MutablePBased state = (MutablePBased)this.getProperty("-1029");
	if (state != null) {
		state.removeProperty("-20002");
	}
}

public static void
resetAdapterCounter() {
	adapterCounter = 0;
}

static private int     adapterCounter = 0;

/**
 *  AppContext management code
 */

private boolean 	adapterActivated = false;

public boolean
bindAppContext(CNPAppContext ctx) {
	this.appContext = ctx;
	this.appContext.getWindowName();

	return true;
}

/**
 * Only the currently bound context detaches this adapter; the stored window name is dropped with
 * it.
 */
public boolean
detachAppContext(CNPAppContext ctx) {
	boolean status = true;
 
	if (ctx == this.appContext)  {
		this.removeCNPWindowName();
		this.appContext = (CNPAppContext)null;
	} else {
		status=false;
	}

	return status;
}

public  boolean
updateAppContext(final CNPAppContext ctx)
{

	return true;
}



/**
 * Binds lazily from the stored window name, so the first call may change this adapter's binding.
 */
public CNPAppContext
getAppContext() {
	if (this.appContext == (CNPAppContext)null)  {
		this.bindUsingCNPWindowName();
	}

	return this.appContext;
}

}

// eof: Adapter.java
