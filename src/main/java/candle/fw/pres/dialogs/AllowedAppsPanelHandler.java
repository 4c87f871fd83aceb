package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 This is the Java bean supporting the Allowed Applications panel.  It provides the means to add
 and remove applications from a list, with the "All Applications" entry treated specially.

 It is a subclass of CPanelBaseHandler
 **/
public class AllowedAppsPanelHandler extends CPanelBaseHandler implements KfwIds,  
                                                                          ActionListener,
                                                                          ListSelectionListener,
                                                                          UserPanelHandler {

	private static Unit unit;

	private static final Bundle   bundle          = KfwBundle.getBundle();

	//
	//  for consistency with other dialogs, the panel status text is set to be 
	//  either "Ready" or "No applications assigned"
	//
	private static final String READY_TEXT = bundle.getString("Ready_TEXT");
	private static final String NONE_ASSIGNED = bundle.getString("KFWc0125a");
	
	public static final String  ASSIGNED_LIST     = "ASSIGNED_LIST";
	public static final String  AVAIL_LIST        = "AVAIL_LIST";
	
	/**
	 * The "All applications" entry is recognised by this mask in its second field, never by its
	 * display text.
	 */
	private static final String ALL_APPLICATIONS_MASK = Affinity.globalAffinity().toString();
	/**
	 * The angle brackets keep this entry apart from installed application names and put it ahead
	 * of names starting with a letter when sorted.
	 */
	private static final String ALL_APPLICATIONS_STRING 
	  = "<" + bundle.getString("KFWq1002") + ">";
	
	/**
	* The Pair class is extended so that we may intercept the call to toString()
	* and return a proper string representation of this object.
	* 
	*/
	private static class AppEntry extends Pair {
		final private AllowedAppsPanelHandler owner;
		public AppEntry(AllowedAppsPanelHandler owner, Pair pair) {
			super(pair.first, pair.second);
			this.owner = owner;
		}
		public AppEntry(AllowedAppsPanelHandler owner, String nodeInfo, String osType) {
			super(nodeInfo, osType);
			this.owner = owner;
		}

		public boolean equals (Object other) {
			if (other == this)
				return true;
			if (other instanceof AppEntry)
				return first.equals(((AppEntry)other).first);
			else return false;
		}

		public String toString() {
			return (String) first;
		}
	}

	/**
	 * object instance variables
	 **/
	 CPanel           cPanel;
	 JList            allowedApps,
					  availableApps;
	 JButton          addButton,
					  removeButton;
	 JScrollPane      allowedScroller,
					  availableScroller;
	 DefaultListModel allowedModel,
					  availableModel;

	 /**
	  * noMoveToAllowed is true while "All applications" sits in the allowed list; meanwhile Add
	  * stays disabled and every other application belongs in the available list.
	  */
	 boolean          noMoveToAllowed = false,
	                  editAllowed = false;
     PBasedPanelDataPool thePool;

	/***********************************************************************************/
	//
	//  UserPanelHandler methods
	//
	/***********************************************************************************/
	public void panelDeactivated() {}
	public void panelActivated() {
		setStatus();
	}
	
	/**
	 * Does nothing until setData has supplied a pool, and reads allowedModel, so afterPanelBuilt
	 * must have run first.
	 */
	public void setStatus() {
		if(thePool != null) {
		   String status = READY_TEXT;
		   if(allowedModel.size() == 0)
			 status = NONE_ASSIGNED;
		   thePool.setCurrentValue("-1058", status);
		}
	}

	/***********************************************************************************/
	//
	//  CPanel support methods
	//
	/***********************************************************************************/
	public void beforePanelBuilt(CPanelDialog panelDialog) {
		Object _fn = null; 		
		super.beforePanelBuilt(panelDialog);
	}

	public void afterPanelBuilt() {
		Object _fn = null; 		
		super.afterPanelBuilt();

		cPanel = tPanel();
		Dimension  size = new Dimension(240, 0);

		allowedApps     = (JList)cPanel.getComponent("ALLOWED_APPLICATIONS");
		availableApps   = (JList)cPanel.getComponent("AVAILABLE_APPLICATIONS");

		allowedScroller   = (JScrollPane)cPanel.getComponent("ALLOWED_SCROLLPANE");
		availableScroller = (JScrollPane)cPanel.getComponent("AVAILABLE_SCROLLPANE");

		addButton    = (JButton)cPanel.getComponent("ADD_BUTTON");
		removeButton = (JButton)cPanel.getComponent("REMOVE_BUTTON");

		//
		//  Set up scroll pane display attributes
		//
		allowedScroller.setMinimumSize(size);
		allowedScroller.setPreferredSize(size);
		allowedScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		allowedScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		availableScroller.setMinimumSize(size);
		availableScroller.setPreferredSize(size);
		availableScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		availableScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		//
		//  Set the list models
		//
		allowedModel = new DefaultListModel();
		allowedApps.setModel(allowedModel);
		allowedApps.addListSelectionListener(this);

		availableModel = new DefaultListModel();
		availableApps.setModel(availableModel);
		availableApps.addListSelectionListener(this);

		//
		//  set the add/edit button listeners
		//
		addButton.addActionListener(this);
		removeButton.addActionListener(this);

		//
		//  set these buttons initial state -- disabled
		addButton.setEnabled(false);
		removeButton.setEnabled(false);

	}

	// assign an object from which to extract the data
	public void setData(Object o) {
		Object _fn = null; 		

		// Any other data object is ignored and the lists keep their current contents.
		if (!(o instanceof PBasedPanelDataPool))
		   return;

		thePool = (PBasedPanelDataPool)o;

		//
		//  do parent class stuff 
		//
		super.setData(o);

		//
		//  ok, do all specific setup after retrieving the data
		//
		editAllowed = (Boolean)thePool.getInitialValue("-1036");

		//
		//  Load up both lists
		//
	    Array appList = AffinityHelper.getInstalledApplicationMap();
		allowedModel.clear();
		availableModel.clear();

		//
		//  access the allowed affinity attribute
		//
		String affinityString = (String)thePool.getInitialValue("-1032");
		   
		Affinity allowedAffinity;
		if(affinityString != null)  {
		   try {
			   allowedAffinity = new Affinity(affinityString);
		   } catch(Exception e) {
			  allowedAffinity = new Affinity();
		   }
		} else
		   allowedAffinity = new Affinity();

        //
        // Possibly add the predefined 'All applications' entry
        // 
	    AppEntry allApps = new AppEntry(this, ALL_APPLICATIONS_STRING,
        		                                             ALL_APPLICATIONS_MASK);
	    // A fully set allowed mask means every application is allowed, shown as the single "All
	    // applications" entry with everything else left available.
	    if(allowedAffinity.allSet()) {
	    	allowedModel.addElement(allApps);
	        noMoveToAllowed = true;
	    } else {
	    	availableModel.addElement(allApps);
	    	noMoveToAllowed = false;
	    }
	    
        //
        // For each application in the enumeration ...
        //
		Enumeration   elements = appList.elements();
	    while (elements.hasMoreElements()) {
		   AppEntry one = new AppEntry(this, (Pair)elements.nextElement());
		   try {
			 // A mask that does not parse lands in the catch below, and that application is left
			 // out of both lists.
			 Affinity appAffinity = new Affinity((String)one.second);
			 //
			 // Don't insert if the mask is not useful
			 //
			 if (appAffinity.allClear() || appAffinity.allSet()) {
				 continue;
			 }
			 //
			 //  determine which list the application goes on
			 //
			 if(noMoveToAllowed || !allowedAffinity.superSetOf(appAffinity)) 
				availableModel.addElement(one);
			 else allowedModel.addElement(one);
			 
		   } catch (Exception e) {}
     	}

		//
		//  sort both lists
		//
		sortList(allowedModel);
		sortList(availableModel);

		appList.clear();  appList = null;
       // -1057 records whether at least one entry is allowed.
       thePool.setCurrentValue("-1057",
                                      new Boolean(allowedModel.size() > 0));
       setStatus();
	}

	public void getData() {
		Object _fn = null; 		

		if(thePool == null)
		   return;

		//
		//  do parent class stuff first
		//
		super.getData();

		// The saved mask is the OR of every allowed entry's mask, so an allowed "All applications"
		// entry contributes the global mask; unparsable masks are skipped. With an empty list
		// -1032 is left as it was and only -1057 is cleared.
		if(allowedModel.size() > 0) {
		   //
		   //  do specific stuff of panel
		   //
		   Affinity theAffinity = new Affinity();
		   for (Enumeration elements = allowedModel.elements(); elements.hasMoreElements();) {
			  //
			  //  assemble the list selections into an affinity string
			  //
			  AppEntry one = (AppEntry)elements.nextElement();
			  try {
				 theAffinity.or(new Affinity((String)one.second));
			  } catch (Exception e) {}
		   }

		   thePool.setCurrentValue("-1032", theAffinity.toString());
           thePool.setCurrentValue("-1057", new Boolean(true));
		} else {
           thePool.setCurrentValue("-1057", new Boolean(false));
		}
		setStatus();
	}

	/**
	 * The event is not used; actionPerformed passes null after a move. Both buttons also require
	 * editAllowed, and -1057 and the status are refreshed on every change.
	 */
	private void setListButtons(ListSelectionEvent e) {
		Object _fn = null; 		

		boolean addOK    = !(availableApps.isSelectionEmpty())  & 
		                                   !noMoveToAllowed,
			       removeOK = ! allowedApps.isSelectionEmpty();

		removeButton.setEnabled(editAllowed & removeOK);
		addButton.setEnabled(editAllowed & addOK);
        thePool.setCurrentValue("-1057", new Boolean(allowedModel.size() > 0));
        setStatus();
	}

	private void moveToAllowed() {		
		Object _fn = null; 		

		// Selected indices come in ascending order.
		int indices[] = availableApps.getSelectedIndices();

		if(indices.length > 0) {

		   boolean moveNormally = true;
		   //
		   // Check to see if the "All applications" entry was selected
		   //
		   for (int i = 0; i < indices.length; i++) {
			   AppEntry theEntry = (AppEntry)availableModel.getElementAt(indices[i]);
			   // Choosing "All applications" replaces the whole allowed list and ignores the rest
			   // of the selection, hence the break below.
			   if (theEntry.second.equals(ALL_APPLICATIONS_MASK)) {
			       moveNormally = false;
			       availableModel.removeElementAt(indices[i]);
			       //
			       //  if it was selected, move all currently allowed entries back to available
			       //
			       for (Enumeration j = allowedModel.elements(); j.hasMoreElements();) 
			           availableModel.addElement(j.nextElement());
	
			       //
			       //  make the "All applications" entry the only allowed entry
			       //
			       allowedModel.clear();
			       allowedModel.addElement(new AppEntry(this, ALL_APPLICATIONS_STRING,
			                                                      ALL_APPLICATIONS_MASK));
				   noMoveToAllowed = true;
	
			       //
			       //  make changes visual
			       //
			       sortList(availableModel);
			       allowedApps.repaint();
			       availableApps.repaint();
			       break;
			   }
		   }
		   if(moveNormally) {
				for(int i = 0; i < indices.length; i++)
				   allowedModel.addElement(availableModel.getElementAt(indices[i]));
	
				// Removing from the highest index down keeps the lower selected indices valid
				// while elements shift.
				for(int i = indices.length - 1; i >= 0; i--)
				   availableModel.removeElementAt(indices[i]);
		
				availableApps.repaint();
				sortList(allowedModel);
				allowedApps.repaint();
		   }
		}
	}

	private void removeFromAllowed() {		
		Object _fn = null; 		

		int indices[] = allowedApps.getSelectedIndices();

		if(indices.length > 0) {
		   for(int i = 0; i < indices.length; i++) {
			  // Removing "All applications" puts it back in the available list and re-enables Add
			  // for other entries.
			  AppEntry theEntry = (AppEntry)allowedModel.getElementAt(indices[i]);

			  //
			  //  Check to see if the "All applications" entry was selected
			  //
			  if(theEntry.second.equals(ALL_APPLICATIONS_MASK)) {
				 //
				 //  if it was, other entries may be moved to allowed again
				 //
				noMoveToAllowed = false;
			  }
			  availableModel.addElement(theEntry);
		   }

		   // Removed from the highest index down, for the same index-shift reason as in
		   // moveToAllowed.
		   for(int i = indices.length - 1; i >= 0; i--)
			  allowedModel.removeElementAt(indices[i]);

		   allowedApps.repaint();
		   sortList(availableModel);
		   availableApps.repaint();
		}
	}

	/**
	 * Rebuilds the model in order of each entry's string form, which for AppEntry is its display
	 * name.
	 */
	private void sortList(DefaultListModel model) {
		Object _fn = null; 		
		Array sorter    = new Array();
		Enumeration elements = model.elements();

		while(elements.hasMoreElements())
		   sorter.add(elements.nextElement());

		Sorting.sort(sorter, new LessString());

		Enumeration sorted = sorter.elements();
		model.removeAllElements();
		while(sorted.hasMoreElements())
		   model.addElement(sorted.nextElement());
	}

	//
	// implement ActionListener for add/remove buttons
	//
	public void actionPerformed(ActionEvent e) {
		Object _fn = null; 		
		JButton button = (JButton)e.getSource();
		if(button  == addButton)
		   moveToAllowed();
		else if(button == removeButton) 
		   removeFromAllowed();

		// A move changes both selections, so the button states and -1057 are recomputed here as
		// well.
		setListButtons(null);
	}

	//
	//  implement ListSelectionListener for the two lists
	//
	public void valueChanged(ListSelectionEvent e) {
		Object _fn = null; 		
		setListButtons(e);
	}

	//
	//  implement CPanelBaseHandler destructor
	//
	public void cleanup() {
		Object _fn = null; 		
		super.cleanup();

		if(cPanel != null) {
		   cPanel.cleanup();
		   cPanel = null;
		}

		if(allowedScroller != null) {
		   allowedScroller.removeAll();
		   allowedScroller = null;
		}

		if(availableScroller != null) {
		   availableScroller.removeAll();
		   availableScroller = null;
		}

		allowedModel.removeAllElements();
		availableModel.removeAllElements();
		allowedModel = null;
		availableModel = null;

		allowedApps.removeListSelectionListener(this);
		availableApps.removeListSelectionListener(this);

		addButton.removeActionListener(this);
		removeButton.removeActionListener(this);

		thePool = null;
	}
}
