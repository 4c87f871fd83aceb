package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * Panel handler that shows the reason a predicate is invalid.
 */

public class InvalidPredicatePanelHandler
    extends CPanelBaseHandler
    implements KfwIds {

    private static Unit unit = null;
    
    private static String clockFormat = null;

    private CPanel cPanel = null;
    private Bundle bundle;
    private JTextArea message;
    private PBasedPanelDataPool thePool;
 
    /**
     * Creates the handler and loads the resource bundle.
     */
    public InvalidPredicatePanelHandler() {
        super();
        bundle = KfwBundle.getBundle();
    }
    
    /**
     * This method is called after the panel has been creted by setscreen
     * to perform all initialisation before the component fields are populated and the page is displayed
     */
    public void afterPanelBuilt() {
        super.afterPanelBuilt();
        
        cPanel = tPanel();
        if (bundle == null) bundle = KfwBundle.getBundle();

        // The panel must hold a JTextArea named REASON_TEXT; setData writes to it, so
        // afterPanelBuilt has to run before setData.
        message = (JTextArea) cPanel.getComponent("REASON_TEXT");
        
        message.setBackground( Colors.dialogBackground());

		message.setFont(new Font(bundle.getString("font0001"), Font.PLAIN, 12));

	}
	
	/**
	 * This method is called to set the fields page perffered data in the UI thread
	 */
	public void setData(Object data) {
		// Data of any other type is ignored and is not passed to the superclass either.
		if (data instanceof PBasedPanelDataPool) {
			thePool = (PBasedPanelDataPool) data;
			super.setData(data);			
			// The reason text is the pool's initial value under "-2102".
			message.setText((String)thePool.getInitialValue("-2102"));
		}
	}
	
	/**
	 * This method is called to get the data from the page in the UI Thread
	 */
	public void getData() {
		super.getData();
	}

    /**
     * Shuts down any threads or listeners started by this CPanel
     */
	public void cleanup() {
		super.cleanup();
		
		if (cPanel != null) {
			cPanel.cleanup();
			cPanel = null;
		}
		// After cleanup the text area is gone, so the handler needs afterPanelBuilt again before
		// setData.
		bundle = null;
		thePool = null;
		message = null;
	}
}
