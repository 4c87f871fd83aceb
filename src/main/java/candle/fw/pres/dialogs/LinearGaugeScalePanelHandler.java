package candle.fw.pres.dialogs;

import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Handler for the dataPane for this CPanelGroup.
 */
public class LinearGaugeScalePanelHandler extends GaugeScalePanelHandler {
	// Trace Points
	private static Unit unit = null;

	// resource keys of the selectable orientations, also stored in the state
	static String[] scaleOrientations = { "KFWz001309", "KFWz001310" 
	};
	
	private JPanel pnOrientation;
	private JComboBox cbbOrientation;

	/**
	 * Creates the handler.
	 */
	public LinearGaugeScalePanelHandler() {
		super();
	}

	/**
	 * This method is called to perform all initialisation before the model
	 * fields are populated and the page is displayed
	 */
	public void afterPanelBuilt() {
		super.afterPanelBuilt();

		cPanel = tPanel();

		pnOrientation = (JPanel) cPanel.getComponent("GS_ORIENTATION_PANE");
		cbbOrientation = (JComboBox) cPanel.getComponent("GS_ORIENTATION_COMBO");
		cbbOrientation.setName("GS_ORIENTATION_COMBO");
		cbbOrientation.setToolTipText(bundle.getString("KFWz001312"));
		
		if (bundle != null) {
			for (int i = 0; i < scaleOrientations.length; i++) {
				cbbOrientation.addItem(
						bundle.getString(scaleOrientations[i]));
			}
		}
		
		registerComponentListeners();

	}

	/*
	 * Registers all GUI listeners
	 */
	private void registerComponentListeners() {
		if (cbbOrientation != null) {
			cbbOrientation.addItemListener(this);	
		}
	}

	
	/*
	 * Deregisters all GUI listeners registered in registerComponentListeners
	 */
	private void deregisterComponentListeners() {
		if (cbbOrientation != null) {
			cbbOrientation.removeItemListener(this);
		}
	}
	
/**
 * Updates the controls from the state.
 */
public void updateComponentFromState() {
	// The orientation is set before the superclass updates its own controls.
	setGaugeScaleOrientationFromState();
	super.updateComponentFromState();
	
}

/**
 * Get orientation settings from the state
 * e.g. set the combobox selection 
 */
public void setGaugeScaleOrientationFromState() {
	String val = null;
	
	if (state != null) {
		// The state holds the resource key, not the displayed text; the first orientation key is
		// the default.
		val = (String)
			state.getProperty("-4402");
	}

	// set the default if need be
	if (val == null)
		val = "KFWz001309";
	
	if (cbbOrientation != null) {
		// Selection goes by translated text, so the combo entries and this lookup must come from
		// the same bundle.
		cbbOrientation.setSelectedItem(bundle.getString(val));
	}
}

	/**
	 * Handler for item events; a new orientation selection is stored
	 * in the state, other events are passed to the superclass
	 */
	public void itemStateChanged(ItemEvent e) {
		String theName = ((Component) e.getSource()).getName();
		int theState = e.getStateChange();
		// check for orientation selection
		if (theName.equals("GS_ORIENTATION_COMBO") && theState == ItemEvent.SELECTED) {
			// Only SELECTED events change the state; the DESELECTED event for the previous item is
			// ignored here.
			doScaleOrientation(e);
		} else {
			// forward it up
			super.itemStateChanged(e);
		}
	}

public void doScaleOrientation(ItemEvent e) {
	String theCategory = (String) cbbOrientation.getSelectedItem();
	String stateCategory = null;
	
	// Reverse translate choosen orientation
	for (int i = 0; i < scaleOrientations.length; i++) {
		// Maps the displayed text back to its resource key; with no match stateCategory stays null
		// and null is stored.
		if (theCategory.equals(
				bundle.getString(scaleOrientations[i]))) {
			stateCategory = scaleOrientations[i];
			break;
		}
	}

	// set the orientation choice into the state
	// model
	if (state != null) {
		state.putProperty(
				"-4402",
				stateCategory);
	}
}
}
