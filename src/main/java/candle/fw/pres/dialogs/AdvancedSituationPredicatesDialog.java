/*
 * Shows a modal dialog with persist and atomize tabs for a situation model, edited through a
 * shared PanelDataPool. The constructor seeds the pool's initial values from the model and the
 * predicate table adapter, then copies them to current values. editOK writes the edited values
 * back into the model. isAtomizeAllowed picks the atomize panel: a message panel when atomizing
 * cannot be used, otherwise the editable panel, and it fills atomizeObjectList while checking.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JTabbedPane;

public class AdvancedSituationPredicatesDialog extends DialogAdapter
											   implements KfwIds {
//	-------------------------------------------------------------------------

   static final String MISSING_FUNCTOR = "MISSING";

/** Standard trace unit */
	private static Unit unit = null;

/** Panels */
	private CPanel atomizePanel, persistPanel;
/** Data panel pool */
	private PanelDataPool panelDataPool;

/** The situation dialog expression table target model */
	private PBasedModel sitModel;

/** Predicate adapter for the table */
	private PredicateTableAdapter pta;

//	-------------------------------------------------------------------------
/**
 * Creates the dialog.
 *
 * @param owner parent container
 * @param pta Predicate Table Adapter
 * @param m Table model
 */
public AdvancedSituationPredicatesDialog(Container owner, PredicateTableAdapter pta, PBasedModel m) {

  super(owner, true, 11, false);

   sitModel = m;
   this.pta = pta;

   setTitle(bundle.getString("KFWc0200"));
   setResizable(true);

   panelDataPool = new PBasedPanelDataPool();

   JTabbedPane tabbedPane = new JTabbedPane();

   // Load up the persist data
   persistPanel = loadPersistPanel();
   // Only panels that loaded get a tab, persist first and then atomize.
   if (persistPanel != null) {
	  tabbedPane.addTab(bundle.getString("KFWc0208"), persistPanel);
   }

   // Load up the atomize panel
   atomizePanel = loadAtomizePanel();
   if(atomizePanel != null) {
	  tabbedPane.addTab(bundle.getString("KFWc0201"), atomizePanel);
   }

   // Set initial values first
   panelDataPool.setCurrentValuesFromInitial();

   // Add the TabbedPane
   getClientPane().add(tabbedPane,BorderLayout.CENTER);
   registerComponentListeners();

	// Position on the screen
	Dimension idim = dialog.getToolkit().getScreenSize();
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

	// Populate the model with data from the panels

	if(persistPanel != null) {
	  persistPanel.getData();
	  // The persist value is copied from the pool as is; it starts at 1 when the model had none.
	  sitModel.putProperty("-17026", panelDataPool.getCurrentValue("-17026"));
	}

	if (atomizePanel != null) {
	  // "-17028" has an initial value only when the editable atomize panel was loaded, so the
	  // message-only panel never writes atomize data back.
	  if (panelDataPool.getInitialValue("-17028") != null) {
		 atomizePanel.getData();
		 String atomizeValue = (String)panelDataPool.getCurrentValue("-17028");
		 // An empty atomize entry falls back to the adapter's group constraint.
		 if(atomizeValue.equals("")){
			// get group by constraint if the atomize value is ""
			  atomizeValue = pta.getGroupConstraint();
		 }
		 sitModel.putProperty("-17028", atomizeValue);
		 sitModel.putProperty("-17027",
						   panelDataPool.getCurrentValue("-17027"));
	  }
	}

	// OK always closes the dialog; this method has no validation step.
	end();
	close();
}

/**
 * Handles the Cancel button
 */
public void editCancel(EditEvent e) {
	end();
	close();
}

/**
 * Handles the help button
 */
public void editHelp(EditEvent e) {
	HelpManager.loadTopic("kfw.dialog.advancedsituation", null);
}

/**
 * Cleans up dialog
 */
public void cleanup() {
	super.cleanup();
	if ( persistPanel != null) {
    	 persistPanel.cleanup();
    	 persistPanel = null;
	}
	if (atomizePanel != null) {
	   atomizePanel.cleanup();
	   atomizePanel = null;
	}

	// The object list built by isAtomizeAllowed is emptied and dropped along with the panels.
	if (atomizeObjectList != null) {
		atomizeObjectList.clear();
	  atomizeObjectList = null;
	}

	panelDataPool = null;
	sitModel = null;
	pta = null;
}

/*___________________________________________________________________________*/

/**
 * Load the dialog for persist option.
 */

private CPanel loadPersistPanel() {

  persistPanel = bundle.getPanel("KFWc0209", false);
  // A missing persist level defaults to 1 and is stored as an initial value even when the panel
  // fails to load.
  Number persistLevel = (Number) sitModel.getProperty("-17026", new Integer(1));
  panelDataPool.setInitialValue("-17026", persistLevel);
  if (persistPanel != null) {
	  persistPanel.setData(panelDataPool);
  }
  return persistPanel;
}

/*___________________________________________________________________________*/

/*
 * Loads Atomize panel
 */
private CPanel loadAtomizePanel() {

	String atomValue = (String)sitModel.getProperty("-17028");
	// A non-null result is the reason atomizing is unavailable; it selects the message panel and
	// is shown through "-2102".
	String invalidMessage = isAtomizeAllowed(atomValue);
	if(invalidMessage != null) {
	  atomizePanel = bundle.getPanel("KFWc0203", false);
	  if (atomizePanel != null) {
	    panelDataPool.setInitialValue("-2102", invalidMessage);
	  }
	}
	else {
	  atomizePanel = bundle.getPanel("KFWc0202", false);
    // When the model has no atomize value, the panel starts from the table's group constraint.
    if( atomValue == null)
      atomValue = pta.getGroupConstraint();
	  panelDataPool.setInitialValue("-17028", atomValue);
	  panelDataPool.setInitialValue("-17027",
									(String)sitModel.getProperty("-17027"));
	  // The "-1022" values of atomizable attributes collected by isAtomizeAllowed are handed to
	  // the panel under "PBasedList".
	  panelDataPool.setInitialValue("PBasedList", atomizeObjectList);
	}
	if (atomizePanel != null) {
	  atomizePanel.setData(panelDataPool);
	}
	return atomizePanel;
}

/**
 * Are we allowed to use the atomize option.
 */
private String isAtomizeAllowed(String atomizeValue) {
	// Returns null when atomizing is allowed, otherwise a reason prefixed with the "KFWc0207c"
	// text. A blank value falls back to the group constraint. If there is no group constraint
	// either, the reason depends on whether the predicate table already builds a non-empty
	// expression.
	String reasonMessage = null;
	if (atomizeValue == null || atomizeValue.trim().length() == 0) {
		atomizeValue = pta.getGroupConstraint();
		if(atomizeValue == null) {
			String expression = pta.buildExpressionString(false, 0, 0);
			if (expression != null && expression.trim().length() > 0) {
				reasonMessage = bundle.getString("KFWc0204");
			}
			else {
				reasonMessage = bundle.getString("KFWc0207");
			}
		}
	}

	if (atomizeValue != null) {
		Enumeration columns = ((PBasedTable)pta.getModel()).getColumns().elements();
		Attribute attribute = null;
		String property = null;
		String oRef = null;
		boolean reasonFound = false;

		// Every column must share the first column's "-16000" value and come from a multi-row
		// table. For example, values A, A, B stop at the third column with a message naming B and
		// A.
		while (columns != null && columns.hasMoreElements()) {
			attribute = (Attribute)columns.nextElement();
			property = (String)attribute.getProperty("-16000", "");
			if (oRef == null) {
				oRef = property;
			}
			if (!property.equals(oRef)) {
				reasonMessage = MessageFormat.format(bundle.getString("KFWc0207b"), new String[] {property,oRef});
				reasonFound = true;
				break;
			}
			if (!attribute.isMultiRowTable()) {
				reasonMessage = MessageFormat.format(bundle.getString("KFWc0207a"), new String[] {atomizeValue});
				reasonFound = true;
				break;
			}
		}

		// Now test for attributes in group
		if (!reasonFound) {
			// A fixed default context is used when the model has none.
			String context = (String)sitModel.getProperty("-1032");
			if (context == null) {
				context = "################################00000000000";
			}
			Array attributes = null;
			try {
				// A failed lookup records a reason and leaves attributes null.
				attributes = Attribute.getAttributesInGroup(context, atomizeValue);
			}
			catch (Exception exc) {
				reasonMessage = MessageFormat.format(bundle.getString("KFWc0205"), new String[] {atomizeValue});
			}

			if (attributes != null) {
				Enumeration el = attributes.elements();
				Attribute a;
				while (el.hasMoreElements()) {
					a = (Attribute)el.nextElement();
					// Only attributes reporting hasAtomize add their "-1022" value; the list is
					// created lazily on the first match.
					if (a.hasAtomize()) {
						if (atomizeObjectList == null) {
							atomizeObjectList = new Array();
						}
						atomizeObjectList.pushBack(a.getProperty("-1022"));
					}
				}
			}
			// If no attribute in the group can atomize, the list stays null and a reason naming
			// the atomize value is set.
			if (atomizeObjectList == null) {
				reasonMessage = MessageFormat.format(bundle.getString("KFWc0205"), new String[] {atomizeValue});
			}
		}
	}
	if (reasonMessage != null) {
		StringBuffer buffer = new StringBuffer(bundle.getString("KFWc0207c"));
		buffer.append(reasonMessage);
		reasonMessage = buffer.toString();
	}
	return reasonMessage;
}

/**
 * Stays null unless isAtomizeAllowed finds at least one atomizable attribute; loadAtomizePanel
 * passes it to the panel and cleanup clears it.
 */
private Array atomizeObjectList = null;
/**
 * Instance initializers run right after the super constructor call, so bundle is already set when
 * the constructor body uses it.
 */
private final Bundle bundle = KfwBundle.getBundle();

} // End AdvancedSituationPredicatesDialog class
