package candle.fw.pres.dialogs;

import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

/**
 * LinearGaugeTickPanelHandler is the panel handler for the linear Gauge Chart Tick Properties panel,
 * which extends GaugeTickPanelHandler.
 */
public class LinearGaugeTickPanelHandler extends GaugeTickPanelHandler
{
    /**
     * LinearGaugeTickPanelHandler construct method.
     */
    public LinearGaugeTickPanelHandler()
    {
    }

    /**
     * afterPanelBuilt. After the panel has been built, attach additional properties - orientations. Call
     * {@code super.afterPanelBuilt}.
     */
    @Override
    public void afterPanelBuilt()
    {
        super.afterPanelBuilt();

        // cPanel must be assigned before the orientation combo can be looked up by name below.
        cPanel = tPanel();

        cbbOrientation = (JComboBox) cPanel.getComponent("GT_ORIENTATION_COMBO");
        // if panel does not provide GT_ORIENTATION_COMBO then simply return
        if (cbbOrientation == null)
        {
            return;
        }
        // itemStateChanged routes events by component name, so without this name the combo's
        // selections would go to the superclass.
        cbbOrientation.setName("GT_ORIENTATION_COMBO");
        // add tooltip
        cbbOrientation.setToolTipText(bundle.getString("KFWz001411"));
        // Items are added in the same order as labelOrientations, so a selected index is also the
        // index of its bundle key.
        for (int i = 0; i < labelOrientations.length; i++)
        {
            cbbOrientation.addItem(bundle.getString(labelOrientations[i]));
        }

        // The listener is attached only after the items are added, so the automatic selection of
        // the first item during filling does not write to state.
        registerComponentListeners();
    }

    /**
     * registerComponentListeners. register ItemListener for {@code cbbOrientation}.
     */
    private void registerComponentListeners()
    {
        cbbOrientation.addItemListener(this);
    }

    /**
     * deregisterComponentListeners. deregister ItemListener for {@code cbbOrientation}.
     */
    private void deregisterComponentListeners()
    {
        cbbOrientation.removeItemListener(this);
    }

    /**
     * updateComponentFromState. Set GaugeTickPanelHandler properties from the state data and attach a orientation
     * property to the panel.
     */
    @Override
    public void updateComponentFromState()
    {
        // call GaugeTickPanelHandler's updateComponentFromState()
        super.updateComponentFromState();
        // The orientation is loaded from state only when initialPage is set.
        if (initialPage)
        {
            // populate properties with state info
            setLabelOrientationFromState();
        }
    }

    /**
     * setLabelOrientationFromState. Set the label orientation property in the state data into the panel.
     */
    public void setLabelOrientationFromState()
    {
        if (state != null)
        {
            // The property holds a bundle key, not display text, so it is translated before it is
            // matched against the combo items.
            String orient = (String) state.getProperty("-4417");
            if (orient != null)
            {
                cbbOrientation.setSelectedItem(bundle.getString(orient));
            }
            else
            {
                // default
                cbbOrientation.setSelectedItem(bundle.getString("KFWz001414"));
            }
        }
    }

    /**
     * updateStateFromComponent. Read the properties from the panel and save them to state data.
     */
    @Override
    public void updateStateFromComponent()
    {
        // call GaugeTickPanelHandler's updateStateFromComponent()
        super.updateStateFromComponent();

        if (state != null)
        {
            int index = cbbOrientation.getSelectedIndex();
            // The translated text is not stored; the key at the same position in labelOrientations
            // is stored, for example index 1 gives "KFWz001415".
            String orient = labelOrientations[index];
            state.putProperty("-4417", orient);
        }
    }

    /**
     * doLabelOrientation. Indicates the orientation specified by the combobox list.
     */
    public void doLabelOrientation(ItemEvent e)
    {
        if (cbbOrientation != null)
        {
            String orientation = (String) cbbOrientation.getSelectedItem();

            // fall back to the default orientation when nothing is selected
            if (orientation == null)
            {
                // With no selection, the default entry is selected first so that the index read
                // below points into labelOrientations.
                cbbOrientation.setSelectedItem(bundle.getString("KFWz001414"));
            }
            int index = cbbOrientation.getSelectedIndex();

            if (state != null)
            {
                String orient = labelOrientations[index];
                state.putProperty("-4417", orient);
            }
        }
    }

    /**
     * itemStateChanged. called by the JComboBox when a combobox item is selected(clicked or by keyboard)
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        Component src = (Component) e.getSource();
        String srcName = src.getName();
        int type;

        type = e.getStateChange();

        // Events from unnamed components are ignored entirely.
        if (srcName != null)
        {
            // Only SELECTED events of the orientation combo are handled here; everything else goes
            // to the superclass, including its DESELECTED events.
            if (srcName.equals("GT_ORIENTATION_COMBO") && type == ItemEvent.SELECTED)
            {
                doLabelOrientation(e);
            }
            else
            // other components are handled by the superclass
            {
                super.itemStateChanged(e);
            }
        }
    }

    public void setPanel(LinearGaugeTickPanel p)
    {
        linearGaugeTickPanel = p;
    }

    /**
     * printTickMarks. Delegates to GaugeTickPanelHandler.
     */
    public void printTickMarks()
    {
        super.printTickMarks();

    }

    private JComboBox cbbOrientation = null;
    private LinearGaugeTickPanel linearGaugeTickPanel = null;
    private static Unit unit = null;
    /**
     * Order matters: index 0 is the default orientation, and the order must match the combo
     * entries.
     */
    static String[] labelOrientations =
    { "KFWz001414", "KFWz001415" };
}
