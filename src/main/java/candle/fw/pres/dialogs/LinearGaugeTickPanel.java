package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import java.awt.Dimension;

/**
 * The gui panel for performing operations on tick defs
 */
public class LinearGaugeTickPanel extends GaugeTickPanel {
	//Declare Trace Strings
	private static Unit unit = null;
	private LinearGaugeTickPanelHandler linearGaugePanelHandler;

	public LinearGaugeTickPanel() {
		super();

		// Any failure while loading the panel turns into a FailedOperationException that does not
		// carry the original cause.
		try {
			dataPane = loadPanel();
			this.setPreferredSize(new Dimension(340, 360));
		} catch (Exception ex) {
			throw new FailedOperationException();
		}
	}
	/**
	 * Loads the panels for this pane
	 * @return candle.kjr.panel.CPanel
	 */
	public CPanel loadPanel() {
		super.loadPanel();
		dataPane = bundle.getPanel("KFWz00140", false);
		
		return dataPane;
	}
	

/**
 * Initialization on loading the gauge tick panel
 */
public void init(MutablePBased editDef, MutablePBased state, PBasedModel model) {
	this.editDef = editDef;
	this.state = state;
	this.model = model;
	
	// Without a data pane, init only stores the three fields and wires up no handler.
	if (dataPane != null) {
		// Lookup the data pane and inject the data model to it.
		linearGaugePanelHandler = (LinearGaugeTickPanelHandler)dataPane.getClassHandler();
		// Each init call gives the handler a new, empty data pool.
		dataPool = new PBasedPanelDataPool();
		linearGaugePanelHandler.setData(dataPool);
		linearGaugePanelHandler.setState(this.state);
		linearGaugePanelHandler.setPanel(this);
		linearGaugePanelHandler.setModel(this.model);
	}
}

/**
 * Updates the panel controls from the state.
 */
public void updateComponentFromState() {
	// The handler is fetched from the data pane when init has not set it.
	if (linearGaugePanelHandler == null && dataPane != null) {
		linearGaugePanelHandler = (LinearGaugeTickPanelHandler)dataPane.getClassHandler();
	}
	linearGaugePanelHandler.updateComponentFromState();
	
}

	/**
	 * Returns the gauge model object associated with this panel
	 * @return candle.fw.model.PBasedModel
	 */
	public PBasedModel getGaugeModel() {
		return model;
	}
	public void cleanup() {
		// The data pane is cleaned up first, then the superclass.
		if (dataPane != null) {
			dataPane.cleanup();
			dataPane = null;
		}
		super.cleanup();
	}
}
