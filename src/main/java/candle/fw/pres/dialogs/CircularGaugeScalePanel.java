/*
 * Loads the circular gauge scale settings from bundle panel "KFWz0013" as a bottom-placed tab, and
 * passes state loading on to that panel's class handler.
 */
package candle.fw.pres.dialogs;

import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import javax.swing.SwingConstants;

public class CircularGaugeScalePanel extends GaugeScalePanel
{
    private static Unit unit = null;

    public CircularGaugeScalePanel()
    {
    }

    public  CPanel  loadPanel()
    {
        super.loadPanel();

        this.dataPane = bundle.getPanel("KFWz0013", false);
        addTab(bundle.getString("KFWz00131"), this.dataPane);
        setTabPlacement( SwingConstants.BOTTOM );

        return ( this.dataPane );
    }

    /**
     * Set component values from the property data.
     */
    public  void  updateComponentFromState()
    {
        // The handler is fetched on first use if nothing set it, and it must be a
        // CircularGaugeScalePanelHandler.
        if(this.panelHandler == null && this.dataPane != null)
            this.panelHandler = this.dataPane.getClassHandler();
        if(this.panelHandler != null)
            ((CircularGaugeScalePanelHandler)this.panelHandler).updateComponentFromState();
    }
}
