package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import java.awt.Dimension;

public class CircularGaugeCenterPanel extends GaugeScalePanel
{
    private static Unit unit = null;

    /**
     * Any failure while loading becomes a FailedOperationException with no cause attached.
     */
    public CircularGaugeCenterPanel()
    {
        try
        {
            this.dataPane = loadPanel();
            setPreferredSize(new Dimension(340,360));
        }
        catch(Exception e)
        {
            throw new FailedOperationException();
        }
    }

    /**
     * super.loadPanel runs first, then dataPane becomes panel "KFWz0011". Unlike
     * CircularGaugeScalePanel, no tab is added.
     */
    public  CPanel  loadPanel()
    {
        super.loadPanel();

        this.dataPane = bundle.getPanel("KFWz0011", false);
        return ( this.dataPane );
    }

    /**
     * Initialize this instance, connect data (state) to the panel GUI.
     *
     * @param editDef the edited definition.
     * @param state the current state of the property.
     */
    public void init(MutablePBased editDef, MutablePBased state)
    {
        // Handler wiring happens only when dataPane loaded. The handler must be a
        // CircularGaugeCenterPanelHandler, or the casts throw ClassCastException.
        this.editDef = editDef;
        this.state = state;

        // Register the data changes with the panel handler.

        if ( this.dataPane != null )
        {
            this.panelHandler = this.dataPane.getClassHandler();
            this.dataPool = new PBasedPanelDataPool();
            this.panelHandler.setData(this.dataPool);

            //set state and panel to panel handler
            ((CircularGaugeCenterPanelHandler)panelHandler).setState(this.state);
            ((CircularGaugeCenterPanelHandler)panelHandler).setPanel(this);
        }

    }

    /**
     * Set component values from the property data.
     */
    public  void  updateComponentFromState()
    {
        // Fetches the handler lazily when init never ran.
        if(this.panelHandler == null && this.dataPane != null)
            this.panelHandler = this.dataPane.getClassHandler();
        if(this.panelHandler != null)
            ((CircularGaugeCenterPanelHandler)this.panelHandler).updateComponentFromState();
    }

    /**
     * Once the dialog is closed, this method is used to cleanup.
     */
    public  void    cleanup()
    {
        // Panel first, then handler, then the base class.
        if(this.dataPane != null)
        {
            this.dataPane.cleanup();
            this.dataPane = null;
        }
        if(this.panelHandler != null)
        {
            this.panelHandler.cleanup();
            this.panelHandler = null;
        }
        super.cleanup();
    }
}
