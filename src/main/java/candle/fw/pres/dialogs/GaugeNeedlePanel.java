package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import java.awt.Dimension;

/** Panel for gauge needle configuration.
 * {@link GaugeScalePanel} is the "parent" panel that defines the generic configuration.
 * <p>
 * Works together with {@link GaugeNeedlePanelHandler <code>GaugeNeedlePanelHandler</code>}.
 */
public class GaugeNeedlePanel extends GaugeScalePanel {

	// Class Variables
	private static Unit unit = null;
	

	/** Constructor. Loads the panel and sets the preferred panel size.
	 */
    public GaugeNeedlePanel()
    {
    	super();
		Unit trace = unit;
		try {
            // Any failure while loading becomes a FailedOperationException, and the cause is not
            // kept.
            dataPane        = loadPanel();
			this.setPreferredSize(new Dimension(340,360));
        } catch (Exception e) {
        	throw new FailedOperationException();
        }
    }


    /** Load panel and callback handler.
     * @return the loaded CPanel
     */
	public CPanel loadPanel() {
		Object trace = unit;

        // The base panel is loaded first, and then dataPane is replaced by the "KFWz0012" panel.
        super.loadPanel();
		dataPane = bundle.getPanel("KFWz0012",false);
        return dataPane;
	}


	/** Initialize the properties (if any).
	 * @param editDef	edit model definition
	 * @param state		graph state properties
	 */
	public void init(MutablePBased editDef, MutablePBased state) {
		Object trace = unit;

		// Save definition and state object.
		this.editDef = editDef;
		this.state = state;
		if ( dataPane != null ) {
			panelHandler = dataPane.getClassHandler();
			// Create data pool
			dataPool = new PBasedPanelDataPool();
			// Attach handler to panel & data pool
			if(panelHandler != null) 
	    	{
				// The data pool is set before the state and the panel. The handler must be a
				// GaugeNeedlePanelHandler, or the casts throw.
				panelHandler.setData(dataPool);
				// Extra for need panel
                ((GaugeNeedlePanelHandler)panelHandler).setState(this.state);
                ((GaugeNeedlePanelHandler)panelHandler).setPanel(this);
        	}
		}
	}

	/** Update the client UI controls to match internal components.
	 * The current properties, defined via {@link #init}, are used to update the client controls.
	 */
	public void updateComponentFromState() {
		Unit trace = unit;
		// Get handler if we have not already
        if ( panelHandler == null && dataPane != null)
			panelHandler = dataPane.getClassHandler();
		// If no handler, can't do anything
        if ( panelHandler != null )
        	((GaugeNeedlePanelHandler)panelHandler).updateComponentFromState();
	}


}
