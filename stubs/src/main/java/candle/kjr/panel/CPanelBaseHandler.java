/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): the base class of panel
 * handlers.
 */
package candle.kjr.panel;

import java.awt.event.FocusEvent;

/**
 * Default handler: setData shows the pool's values in the panel's bound components and getData
 * stores them back. Subclasses look their components up in afterPanelBuilt through tPanel().
 */
public class CPanelBaseHandler implements CPanelHandler {
    /** The panel this handler belongs to. */
    protected CPanel tPanel;
    private Object data;

    /** Called by the CPanel that creates this handler. */
    void attach(CPanel panel) {
        tPanel = panel;
    }

    /** Returns the panel this handler belongs to. */
    public CPanel tPanel() {
        return tPanel;
    }

    public void beforePanelBuilt(CPanelDialog dialog) {
    }

    public void afterPanelBuilt() {
    }

    /** Keeps data; a PanelDataPool's initial values are shown in the bound components. */
    public void setData(Object data) {
        this.data = data;
        if (tPanel != null && data instanceof PanelDataPool) {
            tPanel.loadData((PanelDataPool) data);
        }
    }

    /** Stores the bound components' values as the pool's current values. */
    public void getData() {
        if (tPanel != null && data instanceof PanelDataPool) {
            tPanel.storeData((PanelDataPool) data);
        }
    }

    public void afterDataLoaded() {
    }

    /** Does nothing; a handler that listens for focus changes inherits it. */
    public void focusLost(FocusEvent e) {
    }

    public void cleanup() {
        data = null;
        tPanel = null;
    }
}
