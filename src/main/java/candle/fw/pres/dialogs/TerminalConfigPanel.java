package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * This class defines the Terminal configuration panel.
 */

public class TerminalConfigPanel extends EditAdapter
    implements ChartConstants, ActionListener {

    /**
     * Identifies the source location of messages.
     */
    static Unit unit = null;

    /**
     * Reference to the resource bundle of localized strings and
     * other resources used by this particular class.
     *
     * @see candle.kjr.resource.Bundle
     */

    static Bundle resBundle = TerminalBundle.getBundle();

    /**
     *  The base tabbed pane containing all of the others.
     */
    private JTabbedPane basePane;

    /**
     *  The Terminal Scripts tabbed pane.
     */
    private TerminalScriptsPanel scriptMgrPane;

    /**
     *  The Connection tabbed pane.
     */
    private TerminalConnectionPanel connectionPane;

    /**
     *  The zoom tabbed pane.
     */
    private TerminalZoomConfigPanel zoomPane;

    private PBasedModel def;

    /**
     * Reference to the state data model.
     *
     * @see candle.fw.model.PBasedModel
     */

    private PBasedModel state;

    /**
     * Returns a new instance of this class.
     *
     * @see #TerminalConfigPanel
     */

    static public TerminalConfigPanel make()  {
        TerminalConfigPanel panel = null;
        panel = new TerminalConfigPanel();
        return panel;
    }

    /**
     * Primary constructor. This constructor is invoked by {@link #make}.
     */

    public TerminalConfigPanel() throws NullPointerException {
        super();

        init();
    }

    /**
     * Performs various startup functions to initialize the enclosing class.
     */

    public void init()  {
        // Runs from the constructor, so basePane exists before updateFromEditState adds tabs to
        // it. Calling init again replaces it and drops those tabs.
        basePane 	    	    = new JTabbedPane();
        basePane.setTabPlacement(JTabbedPane.BOTTOM);
    }

    /**
     * Creates a ResourceGroup for the Configuration subset.
     *
     * @return   The ResourceGroup
     *
     * @see candle.fw.pres.ResourceGroup
     */

    public ResourceGroup createResourceGroup() {
        ResourceGroup resources = new ResourceGroup("CONFIG");
        // The group is also stored on this adapter under property -1031 before it is returned.
        putProperty("-1031", resources);
        return resources;
    }

    /**
     * Updates the enclosing class from the contents of the Edit State
     * and builds the Connection and Scripts tabs.
     *
     * @see candle.fw.model.PBasedModel
     */

	public void updateFromEditState() {

		state = (PBasedModel) getEditState();
		MutablePBased editDef = getEditDef();
	
		// The edit definition must also be a TerminalScriptMgr. Otherwise this cast throws
		// ClassCastException before any tab is added.
		TerminalScriptMgr terminalScriptMgr = (TerminalScriptMgr) editDef; 
		
		//
		// Connection pane
		//
		connectionPane = new TerminalConnectionPanel(editDef);
		basePane.addTab(resBundle.getString("TRM011"), 
				new ImageIcon(resBundle.getImage("TRM114")), connectionPane);
	
		//
		// Scripts pane
		//	
		scriptMgrPane = new TerminalScriptsPanel(terminalScriptMgr);
	
		// Tabs appear in the order they are added: Connection first, Scripts second. Each call of
		// this method creates new panes and appends both tabs again.
		basePane.addTab(resBundle.getString("TRM012"), 
				new ImageIcon(resBundle.getImage("TRM112")), scriptMgrPane);
	
		// Let the connection pane pass terminal type changes to the scripts pane.
		connectionPane.saveReferenceToTerminalScriptsPanel(scriptMgrPane);
	}
	    
    /**
     * Validates the state data to determine if it can be saved.
     *
     * @throws                  candle.fw.model.InvalidObjException
     * if the input data is not valid
     * @see candle.fw.model.InvalidObjException
     */

    public void validate() throws InvalidObjException {
    	// connectionPane always implements TerminalConfigPanelSupplier, so this check is false
    	// only while it is null, before updateFromEditState or after cleanup, and then validation
    	// passes.
    	if (connectionPane instanceof TerminalConfigPanelSupplier && !(connectionPane.validateFields()))
            throw new InvalidObjException("Invalid data in Connection Pane");
    	
    	if (scriptMgrPane  instanceof TerminalConfigPanelSupplier && !(scriptMgrPane.validateFields()))
            throw new InvalidObjException("Invalid data in Terminal Scripts Pane");
    }

    /**
     * Returns the visible component.
     *
     * @return   The component
     */

    public Object getComponent() {
    	return basePane;
    }

    /**
     * Returns the Layout Component.
     */
    public Object getLayoutComponent() {
        return basePane;     
    }
    
    /**
     * Updates the component with the data from the state data model.
     */
    public void updateComponentFromState() {
    }

    /**
     * Updates the state data model with the data from the component.
     *
     * @see #updateComponentFromModel
     */
       public void updateStateFromComponent() {
    	// getReturnCode re-validates host, port and timeout and stops at the first failure. In
    	// that case nothing is written and state keeps its previous values, as it does while the
    	// page was never shown (updateFromEditState has not built connectionPane).
    	if (connectionPane != null && connectionPane.getReturnCode()) {
	    	// connection
	        String _host = connectionPane.getHost();
	        state.putProperty("-5200", _host);
	
	        Integer _port = connectionPane.getPort();
	        state.putProperty("-5201", _port);
	
	        String _terminalType = connectionPane.getTerminalType();
	        state.putProperty("-5203", _terminalType);
	
	        Boolean _autoConnect = connectionPane.getAutoConnect();
	        state.putProperty("-5210", _autoConnect);
	
	        Integer _autoDisconnect = connectionPane.getAutoDisconnect();
	        state.putProperty("-5211", _autoDisconnect);
	
	        Long _autoDisconnectTimeoutMinutes = connectionPane.getAutoDisconnectTimeoutMinutes();
	        state.putProperty("-5213", _autoDisconnectTimeoutMinutes);
    	}
    }

    /**
     * Updates the component with the data from a data model. The state
     * data model is not effected and state data may be present for
     * other components.
     *
     * @see #updateComponentFromState
     */

    public void updateComponentFromModel(PBasedModel model) {
    }

    interface TerminalConfigPanelSupplier {
        public boolean validateFields();
    }
        
    public void cleanup() {

        super.cleanup();

        // An exception from one child cleanup skips the remaining child cleanups. It is ignored,
        // so the references below are always released.
        try {
           if( scriptMgrPane != null )
              scriptMgrPane.cleanup();

           if( connectionPane != null )
              connectionPane.cleanup();

           if( zoomPane != null )
              zoomPane.cleanup();
        }
        catch( Exception ex ) {
        }

        basePane=null;
        scriptMgrPane=null;
        connectionPane=null;
        zoomPane=null;
        def=null;
        state=null;
    }


    /**
     * Handles an action event, showing the busy indicator meanwhile.
     *
     * @param event  The instance of ActionEvent that spawned this call
     * @throws NullPointerException  if event is null
     */
     public void actionPerformed(ActionEvent event) throws NullPointerException {
    	
    	// getComponent returns the JTabbedPane, so this cast holds. The busy indicator is cleared
    	// again at the end of this method.
    	UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);
   	
        // The event source must be a Component, or this cast throws ClassCastException.
        Component comp = (Component)event.getSource();
 		String aCommand = comp.getName();
        
 		
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
	}

    public void activate() {
    	// The guard keeps super.activate from running again on a panel that is already active.
    	if ( !isActive() ) super.activate();
    	
    }
    
}
