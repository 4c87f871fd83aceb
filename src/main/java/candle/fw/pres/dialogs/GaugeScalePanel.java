package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

/**
 * The settings page of a gauge. It holds one panel (dataPane) built from a panel definition, the
 * panel's handler and its data pool. The scale pages (circular and linear) show their panel as the
 * first tab and take the center, needle and tick pages as further tabs; those pages extend this
 * class for its panel handling and hand their panel over through {@link #getDataPanel}.
 * <p>
 * Subclasses load their own panel in loadPanel, after calling this class's loadPanel.
 */
public class GaugeScalePanel extends TabbedSettingsPanel
{
    private static Unit unit = null;

    /** Strings and panel definitions. */
    protected static Bundle bundle = KfwBundle.getBundle();

    /** The panel of this page. */
    protected CPanel dataPane;

    /** The handler of dataPane. */
    protected CPanelHandler panelHandler;

    /** The data pool handed to the handler. */
    protected PBasedPanelDataPool dataPool;

    /**
     * Constructs the page; a scale page loads its panel in {@link #init}.
     */
    public GaugeScalePanel()
    {
        super();
    }

    /**
     * Clears the tabs of a previous load. Subclasses then build their panel.
     *
     * @return the page's panel
     */
    public CPanel loadPanel()
    {
        removeAll();
        return dataPane;
    }

    /**
     * Loads the panel when needed and connects its handler to the state being edited.
     *
     * @param editDef the edit definition
     * @param state   the state holding the gauge's settings
     */
    public void init(MutablePBased editDef, MutablePBased state)
    {
        this.editDef = editDef;
        this.state = state;
        if (dataPane == null)
        {
            dataPane = loadPanel();
        }
        if (dataPane != null)
        {
            panelHandler = dataPane.getClassHandler();
            dataPool = new PBasedPanelDataPool();
            panelHandler.setData(dataPool);
            if (panelHandler instanceof GaugeScalePanelHandler)
            {
                ((GaugeScalePanelHandler) panelHandler).setState(this.state);
                ((GaugeScalePanelHandler) panelHandler).setPanel(this);
            }
        }
    }

    /**
     * Returns the tabbed page that takes the other gauge pages as tabs.
     */
    public GaugeScalePanel getPanel()
    {
        return this;
    }

    /**
     * Returns the page's panel, to be shown as a tab of the scale page.
     */
    public CPanel getDataPanel()
    {
        return dataPane;
    }

    /**
     * Shows the state in the panel.
     */
    public void updateComponentFromState()
    {
        if (panelHandler == null && dataPane != null)
        {
            panelHandler = dataPane.getClassHandler();
        }
        if (panelHandler instanceof GaugeScalePanelHandler)
        {
            ((GaugeScalePanelHandler) panelHandler).updateComponentFromState();
        }
    }

    /**
     * Does nothing: the handlers write each change into the state as the user makes it.
     */
    public void updateStateFromComponent()
    {
    }

    /**
     * Releases the panel, its handler and the tabs.
     */
    public void cleanup()
    {
        if (dataPane != null)
        {
            dataPane.cleanup();
            dataPane = null;
        }
        panelHandler = null;
        dataPool = null;
        super.cleanup();
    }
}
