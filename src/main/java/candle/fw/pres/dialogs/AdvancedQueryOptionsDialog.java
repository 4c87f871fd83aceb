/*
 * Builds a modal tabbed dialog that edits the sort, group-by, function and constraint options held
 * in the query model's "-1039" property set. The constructor loads each panel and seeds one shared
 * PanelDataPool from the model. The functions tab is added only when the query uses the default
 * data source, and the other-options tab also needs the ADMINMODE permission. On OK, editOK pulls
 * each panel's data, writes the pool values back into the "-1039" set, then validates before
 * closing.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

//=============================================================================
/** This is the Advanced dialog for queries, used to set up
 * Sort, Group By, Functions (if qualified) and other query options (if qualified).
 */
//=============================================================================
public class AdvancedQueryOptionsDialog extends DialogAdapter {
//	-------------------------------------------------------------------------

/** Standard tracing.*/
   private static Unit unit = null;
/** Possible values */
	private static final String YES = "YES", //$NON-NLS-1$
								NO = "NO"; //$NON-NLS-1$

/** Panels */
	private CPanel otherOptionsPanel, sortPanel, groupPanel, functionsPanel;
/** Data panel pool */
	private PanelDataPool sitFormdataPool;

/** Query model */
	private PBasedModel queryModel;

/*___________________________________________________________________________*/

/**
 * Creates the dialog.
 *
 * @param owner parent container
 * @param model PBased model
 * @param T title
 */
public AdvancedQueryOptionsDialog(Container owner, PBasedModel model, String T) {
	super(owner, true, 11, true);
	queryModel = model;

	setTitle(T);
	setStatus(KfwBundle.getBundle().getString("KFWc0098va")); //$NON-NLS-1$
	setResizable(true);

	// Checked once and reused for both the load decision and the tab decision, so the
	// other-options panel appears only for permitted users.
	boolean bool = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE"); //$NON-NLS-1$

	// One pool is shared by every panel. Load order matters because the sort and group panels both
	// write "-16002" and "-1028" into it, and editOK later reads all panel values from this same
	// pool.
	sitFormdataPool = new PBasedPanelDataPool();

	// Load up the other options panel
	if ( QuerySelectionDialog.isDefaultDataSource(queryModel) && bool )
	   otherOptionsPanel = loadOtherOptionsPanel();

	// Load up the functions panel
	if ( QuerySelectionDialog.isDefaultDataSource(queryModel) )
	  functionsPanel = loadFunctionsPanel();

	// Load up the sort panel
	sortPanel = loadSortPanel();

	// Load up the group panel
	groupPanel = loadGroupPanel();

	// Sort and group are mandatory tabs: if either panel fails to load, construction aborts with
	// FailedOperationException instead of showing a partial dialog, while the functions and
	// other-options panels may stay null.
	if( sortPanel == null || groupPanel == null)
		throw new FailedOperationException();

	// Create the TabbedPane and add
	JTabbedPane tabbedPane = new JTabbedPane();
	// Tabs go in a fixed order: sort, group, then functions and other options when those were
	// loaded.
	tabbedPane.addTab(KfwBundle.getBundle().getString("KFWc0098h"), sortPanel); //$NON-NLS-1$

	tabbedPane.addTab(KfwBundle.getBundle().getString("KFWc0098i"), groupPanel); //$NON-NLS-1$

	if ( functionsPanel != null )
	  tabbedPane.addTab(KfwBundle.getBundle().getString("KFWc0098x"), functionsPanel); //$NON-NLS-1$

	if ( otherOptionsPanel != null && QuerySelectionDialog.isDefaultDataSource(queryModel) && bool )
	  tabbedPane.addTab(KfwBundle.getBundle().getString("KFWc0098j"), otherOptionsPanel); //$NON-NLS-1$

	getClientPane().add(tabbedPane,BorderLayout.CENTER);
	registerComponentListeners();

	// Position on the screen
	Dimension idim = dialog.getToolkit().getScreenSize();
	// Packing first gives the window its preferred size, which the centering needs; a 400x300
	// dialog on a 1280x1024 screen is placed at (440, 362).
	getWindow().pack();
	dialog.setLocation( (idim.width - getWindow().getSize().width) / 2,
												 (idim.height - getWindow().getSize().height) / 2 );
}

/**
 * Registers for various messages that affect this dialog.
 */
public void registerComponentListeners() {
}

/**
 * Deregisters various messages that might affect this dialog.
 */
public void deregisterComponentListeners() {
}

/**
 * Handles the Ok button
 */
public void editOK (EditEvent e) {
	// The busy cursor stays on while panel data is gathered and the model updated, and is cleared
	// before any validation message appears.
	UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),true);

	// Get the data
	if ( otherOptionsPanel != null )
		 otherOptionsPanel.getData();
	// Each getData call runs before the pool is read below, so the values read reflect what the
	// user entered; panels that were never loaded are skipped.
	if ( sortPanel != null )
		 sortPanel.getData();
	if ( groupPanel != null )
		 groupPanel.getData();
	if ( functionsPanel != null )
		 functionsPanel.getData();

	// All edits go into this nested property set; when the query model has none, the whole update
	// block below is skipped.
	MutablePBased model = (MutablePBased)queryModel.getProperty("-1039");
	if ( model != null ) {
	   // Add other options data
	   Array consolidatedConstraints = OtherQueryOptionsHandler.getConstraintsList();
       // Constraints come from OtherQueryOptionsHandler's static list, not from the pool; a null
       // list leaves any existing "-17025" value untouched.
       if ( consolidatedConstraints != null )
		  model.putProperty("-17025",consolidatedConstraints);

	   String attrList = (String)sitFormdataPool.getCurrentValue("-17032");
	   // The function string is stored when present and removed otherwise, so clearing the
	   // functions field deletes any earlier function.
	   if ( attrList != null ) {
		 model.putProperty("-17032",attrList);
	   }
	   else
		 if ( model.containsProperty("-17032") )
			model.removeProperty("-17032");

	   // Setup the sort data
	   PropertySet sortPropSet = null;
	   String sortAttribute = (String)sitFormdataPool.getCurrentValue("Sort_By_Attribute");
	   Boolean attributeOrderValue = (Boolean)sitFormdataPool.getCurrentValue("Ascending1");
	   // The chosen display attribute is mapped to a column key; a sort entry is built only when
	   // that key is non-empty and an order flag is present.
	   String sortKey = SortByPanelHandler.getSortingColumn(sortAttribute);
	   if ( sortKey != null && attributeOrderValue != null &&
			!sortKey.equals("") ) {
		  sortPropSet = new PropertySet();
		  sortPropSet.putProperty("-16003",sortKey);
		  // Ascending is stored as "YES" and descending as "NO" under "-2551", next to the column
		  // key under "-16003".
		  if ( attributeOrderValue.booleanValue() == true )
			 sortPropSet.putProperty("-2551",YES);
		  else sortPropSet.putProperty("-2551",NO);
	   }
	   // Sorting is stored as an Array holding at most one PropertySet; with no valid selection
	   // "-2550" is removed, so an earlier sort does not linger.
	   Array sortArray = new Array();
	   if ( sortPropSet != null ) {
		  sortArray.add(sortPropSet);
		  model.putProperty("-2550",sortArray);
	   }
	   else
		 model.removeProperty("-2550");

	   // Setup the group data
	   String groupAttribute = (String)sitFormdataPool.getCurrentValue("Group_By_Attribute");
	   // Grouping follows the same pattern: a one-element Array with the column key under "-2552",
	   // or removal of "-2552" when nothing valid is chosen.
	   String groupKey = GroupByPanelHandler.getGroupingColumn(groupAttribute);
	   Array groupArray = new Array();
	   if ( groupKey != null  &&
			!groupKey.equals("") ) {
	     groupArray.add(groupKey);
	     model.putProperty("-2552",groupArray);
	   }
	   else
		 model.removeProperty("-2552");
	}

	queryModel.putProperty("-1039", model);

	UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),false);

	// Ensure you can't select sort and group by simultaneously
	if (QuerySelectionDialog.isDefaultDataSource(queryModel) && model.getProperty("-2550") != null && model.getProperty("-2552") != null) {
		JOptionPane.showMessageDialog(null, KfwBundle.getBundle().getString("KFWc0098t"), //$NON-NLS-1$
						  KfwBundle.getBundle().getString("KFWc0098s"), //$NON-NLS-1$
						  JOptionPane.ERROR_MESSAGE);
	}
	else if(model.containsProperty("-17032") &&
			!isFunctionStringValid((String)model.getProperty("-17032"))){
	  // This check applies only when a function string is stored; the rule is in
	  // isFunctionStringValid.
	  JOptionPane.showMessageDialog(null, KfwBundle.getBundle().getString("KFWc0098z"), //$NON-NLS-1$
						  KfwBundle.getBundle().getString("KFWc0098s"), //$NON-NLS-1$
						  JOptionPane.ERROR_MESSAGE);
		}
	else
	editCancel(e);
}

/**
 * Handles the Cancel button
 */
public void editCancel(EditEvent e) {
	// Closing is end() followed by close(); editOK reuses this method once validation passes.
	end();
	close();
}

/**
 * Handles the help button
 */
public void editHelp(EditEvent e) {
	HelpManager.loadTopic("kfw.dialog.advancedquery", null); //$NON-NLS-1$
}

/**
 * Cleans up dialog
 */
public void cleanup() {
	// The superclass cleans up first, then each loaded panel; the fields are nulled afterwards so
	// the panels and pool are no longer referenced.
	super.cleanup();
	if ( otherOptionsPanel != null ) otherOptionsPanel.cleanup();
	if ( sortPanel != null )		 sortPanel.cleanup();
	if ( groupPanel != null )		 groupPanel.cleanup();
	if ( functionsPanel != null )	 functionsPanel.cleanup();

	otherOptionsPanel = null;
	sortPanel = null;
	groupPanel = null;
	functionsPanel = null;
	sitFormdataPool = null;
}

/*___________________________________________________________________________*/

/**
 * Loads Other Options panel
 */
private CPanel loadOtherOptionsPanel() {

  // Seeds "-17025" with the model's current constraint list, which is null when there is no
  // "-1039" set, before giving the pool to the panel.
  otherOptionsPanel = KfwBundle.getBundle().getPanel("KFWc0092c", false);
  if (otherOptionsPanel != null) {

	//setup constraints info
	sitFormdataPool.setCurrentValue("-17025",getCurrentConstraintList(queryModel));
	otherOptionsPanel.setData(sitFormdataPool);
  }
  return otherOptionsPanel;
 }

/*___________________________________________________________________________*/

/**
 * Loads Sort panel
 */
private CPanel loadSortPanel() {

  sortPanel = KfwBundle.getBundle().getPanel("KFWc0092b", false);
  if (sortPanel != null) {

	//setup table name , node name and filters data
	sitFormdataPool.setCurrentValue("-16002",getQueryTableName(queryModel));
	// The group panel writes the same table name and "-1028" value to the same pool keys, so
	// whichever loads last leaves identical values.
	sitFormdataPool.setCurrentValue("-1028",(String)queryModel.getProperty("-1028"));
	// getSortFilters gives an empty Array when no "-1039" set exists, but passes through null when
	// the set lacks "-2550".
	sitFormdataPool.setCurrentValue("-2550",getSortFilters(queryModel));
	sortPanel.setData(sitFormdataPool);
  }
  return sortPanel;
}

/*___________________________________________________________________________*/

/**
 * Loads Group By panel
 */
private CPanel loadGroupPanel() {

  groupPanel = KfwBundle.getBundle().getPanel("KFWc0092a", false);
  if (groupPanel != null) {

	//setup table name , node name and group by data
	sitFormdataPool.setCurrentValue("-16002",getQueryTableName(queryModel));
	sitFormdataPool.setCurrentValue("-1028",(String)queryModel.getProperty("-1028"));
	sitFormdataPool.setCurrentValue("-2552",getGroupFilters(queryModel));
	groupPanel.setData(sitFormdataPool);
  }
  return groupPanel;
 }

/*___________________________________________________________________________*/

/**
 * Loads Functions panel
 */
private CPanel loadFunctionsPanel() {

  functionsPanel = KfwBundle.getBundle().getPanel("KFWc0098y", false);
  if (functionsPanel != null) {

	//setup function data
	MutablePBased model = (MutablePBased)queryModel.getProperty("-1039");
	if ( model != null )
	   sitFormdataPool.setInitialValue("-17032",(String)model.getProperty("-17032"));
	functionsPanel.setData(sitFormdataPool);
  }
  return functionsPanel;
 }

/*___________________________________________________________________________*/

private String getQueryTableName (PBasedModel queryModel) {

    // Returns the first element of the model's "-16002" table list; the empty Array default is
    // used only when no "-1039" set exists.
    MutablePBased model = (MutablePBased)queryModel.getProperty("-1039");
	Array tableList = new Array();;
		 if ( model != null )
			  tableList = (Array)model.getProperty("-16002");

	return (String)tableList.elements().nextElement();
 }

/*___________________________________________________________________________*/

private Array getSortFilters (PBasedModel queryModel) {

    MutablePBased model = (MutablePBased)queryModel.getProperty("-1039");
	Array sortFilters = new Array();
		 if ( model != null )
			  sortFilters = (Array)model.getProperty("-2550");

	return sortFilters;
 }

/*___________________________________________________________________________*/

private Array getGroupFilters (PBasedModel queryModel) {

    MutablePBased model = (MutablePBased)queryModel.getProperty("-1039");
	Array groupFilters = new Array();
		 if ( model != null )
			  groupFilters = (Array)model.getProperty("-2552");

	return groupFilters;
 }

/*___________________________________________________________________________*/

private Array getCurrentConstraintList (PBasedModel queryModel) {

    MutablePBased model = (MutablePBased)queryModel.getProperty("-1039");
	// Unlike the sort and group getters, this returns null rather than an empty Array when no
	// "-1039" set exists.
	Array constraintsList = null;
		 if ( model != null )
			  constraintsList = (Array)model.getProperty("-17025");

	return constraintsList;
 }

/*___________________________________________________________________________*/
/**
 * Check to make sure that the number inside the parentheses of the function string is a positive integer.
 */
private boolean isFunctionStringValid(String function) {
  boolean functionOK=true;
		// Takes the trimmed text between the first "(" and the first ")"; for example "f( 5 )"
		// gives "5", which passes.
		final String number =function.substring(function.indexOf("(")+1,function.indexOf(")")).toString().trim();
		try{
		  // Text such as "(abc)" throws NumberFormatException, and "(0)" or "(-3)" fail the sign
		  // check, so all of these return false.
		  final Integer val= new Integer(number);
		   if (val.intValue()<=0){
			functionOK=false;
		  }
		}
		catch(Exception e){
			functionOK=false;
		}
		  return functionOK;
  }
/*___________________________________________________________________________*/


} // End AdvancedQueryOptionsDialog class
