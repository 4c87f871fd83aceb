package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The "Legend" style page of a chart: one tab says whether the legend shows (chart state
 * "-4214", a Boolean, shown by default), the other is the {@link ChartLegendLabelPanel} that
 * edits the label and color of each series.
 */
public class ChartLegendPanel extends TabbedSettingsPanel implements ChartConstants, ActionListener
{
    static Unit unit = null;

    /**
     * Constructs an empty page; init builds it.
     */
    public ChartLegendPanel()
    {
    }

    /**
     * Builds both tabs.
     *
     * @param dEdit the edit definition, holding the chart state under "-1029"
     */
    public void init(MutablePBased dEdit)
    {
        if (dEdit == null)
        {
            throw new NullPointerException();
        }
        editDef = dEdit;
        state = (PBasedModel) editDef.getProperty("-1029");
        title = LEGEND_LABEL_STR;
        setTabPlacement(SwingConstants.BOTTOM);

        JPanel basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        chkShowLegend = new JCheckBox(MessageFormat.format(bundle.getString("KFWcp0143"), title));
        chkShowLegend.addActionListener(this);
        basePane.add(chkShowLegend, BorderLayout.NORTH);
        addTab(title, basePane);

        legendLabelPanel = new ChartLegendLabelPanel();
        legendLabelPanel.init(dEdit, LEGEND_LABEL_STR);
        addTab(bundle.getString("KFWcp0134"), legendLabelPanel.getComponent());
    }

    /**
     * Returns the page that edits the series labels.
     */
    public ChartLegendLabelPanel getLegendLabelPanel()
    {
        return legendLabelPanel;
    }

    /**
     * Shows the state's settings on both tabs.
     */
    public void updateComponentFromState()
    {
        if (editDef == null)
        {
            return;
        }
        state = (PBasedModel) editDef.getProperty("-1029");
        chkShowLegend.setSelected(((Boolean) state.getProperty("-4214", Boolean.TRUE)).booleanValue());
        legendLabelPanel.setState(state);
        legendLabelPanel.updateComponentFromState();
    }

    /**
     * Does nothing: each change is stored as it is made.
     */
    public void updateStateFromComponent()
    {
    }

    /**
     * Stores whether the legend shows.
     */
    public void actionPerformed(ActionEvent e)
    {
        state.putProperty("-4214", chkShowLegend.isSelected());
    }

    /**
     * Releases both tabs.
     */
    public void cleanup()
    {
        if (legendLabelPanel != null)
        {
            legendLabelPanel.cleanup();
            legendLabelPanel = null;
        }
        chkShowLegend = null;
        super.cleanup();
    }

    private static final Bundle bundle = KfwBundle.getBundle();

    private JCheckBox chkShowLegend;
    private ChartLegendLabelPanel legendLabelPanel;
}
