package candle.fw.pres.dialogs;

import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

/**
 * Scale settings panel for linear gauges.
 */
public class LinearGaugeScalePanel extends GaugeScalePanel {
	//Declare Trace Strings
	private static Unit unit = null;
public LinearGaugeScalePanel() {
	super();
}


	/**
	 * Loads the panels for this pane
	 * @return candle.kjr.panel.CPanel
	 */
	public CPanel loadPanel() {
		super.loadPanel();
		dataPane = bundle.getPanel("KFWz00130", false);
		addTab(bundle.getString("KFWz00131"), dataPane);
		// Tab placement 3 is JTabbedPane's BOTTOM.
		this.setTabPlacement(3);
		return dataPane;
	}
/**
 * Updates the panel controls from the state.
 */
public void updateComponentFromState() {
	// The handler is fetched from the data pane on first use; it has to be a
	// LinearGaugeScalePanelHandler for the cast.
	if (panelHandler == null && dataPane != null) 
	{
		panelHandler = dataPane.getClassHandler();
	}
	((LinearGaugeScalePanelHandler)panelHandler).updateComponentFromState();

}

	/**
	 * Used to clean up this panel and subservient panels
	 */
	public void cleanup() {
		super.cleanup();
		
		if (panelHandler != null) {
			panelHandler.cleanup();
			panelHandler = null;
		}
	}
}
