package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;

/**
 * Handler of the gauge needle panel (KFWz0012): a style combo and a color combo with a custom
 * color button. Each choice is written into the state at once: the style under "-4406" as its
 * bundle key (KFWz001200 to KFWz001206), the color under "-4409" as a color string.
 * <p>
 * Works together with {@link GaugeNeedlePanel}.
 */
public class GaugeNeedlePanelHandler extends CPanelBaseHandler
    implements KfwIds, ItemListener, ActionListener
{
    private static Unit unit = null;

    /** Bundle keys of the needle styles, in combo order. */
    static String[] needleStyles = { "KFWz001200", "KFWz001201", "KFWz001202", "KFWz001203",
                                     "KFWz001204", "KFWz001205", "KFWz001206" };

    /**
     * Creates the handler; the panel builder calls it.
     */
    public GaugeNeedlePanelHandler()
    {
    }

    /**
     * Looks the components up and fills the combos.
     */
    public void afterPanelBuilt()
    {
        super.afterPanelBuilt();
        cPanel = tPanel();
        cbbStyle = (JComboBox) cPanel.getComponent("GN_STYLE_COMBO");
        cbbColor = (JComboBox) cPanel.getComponent("GN_COLOR_COMBO");
        btnCustomColor = (JButton) cPanel.getComponent("GN_CUSTOM_COLOR_BUTTON");

        cbbStyle.setToolTipText(bundle.getString("KFWz001207"));
        cbbColor.setToolTipText(bundle.getString("KFWz001208"));
        btnCustomColor.setToolTipText(bundle.getString("KFWz001209"));

        for (int i = 0; i < needleStyles.length; i++)
        {
            cbbStyle.addItem(bundle.getString(needleStyles[i]));
        }
        for (int i = 0; i < ChartConstants.DefaultGaugeColors.length; i++)
        {
            cbbColor.addItem(ChartConstants.DefaultGaugeColors[i]);
        }
        cbbColor.setRenderer(new GaugeScalePanelHandler.ColorCellRenderer(cbbColor));

        // Filling the combos selects their first items; listening only from here on keeps those
        // selections out of the state.
        cbbStyle.addItemListener(this);
        cbbColor.addItemListener(this);
        btnCustomColor.addActionListener(this);
    }

    /**
     * Shows the needle style and color of the state.
     */
    public void updateComponentFromState()
    {
        String style = null;
        String color = null;
        if (state != null)
        {
            style = (String) state.getProperty("-4406");
            color = (String) state.getProperty("-4409");
        }
        if (style == null)
        {
            style = needleStyles[0];
        }
        for (int i = 0; i < needleStyles.length; i++)
        {
            if (needleStyles[i].equals(style))
            {
                cbbStyle.setSelectedIndex(i);
            }
        }
        if (color == null)
        {
            color = ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR;
        }
        selectColor(color);
    }

    /** Selects color in the color combo, adding it at the top when it is not listed. */
    private void selectColor(String color)
    {
        boolean found = false;
        for (int i = 0; i < cbbColor.getItemCount() && !found; i++)
        {
            found = cbbColor.getItemAt(i).equals(color);
        }
        if (!found)
        {
            cbbColor.insertItemAt(color, 0);
        }
        cbbColor.setSelectedItem(color);
    }

    /**
     * Stores the chosen style or color in the state.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() != ItemEvent.SELECTED || state == null)
        {
            return;
        }
        if (e.getSource() == cbbStyle && cbbStyle.getSelectedIndex() >= 0)
        {
            ((PBasedModel) state).putProperty("-4406", needleStyles[cbbStyle.getSelectedIndex()]);
        }
        else if (e.getSource() == cbbColor && cbbColor.getSelectedItem() != null)
        {
            ((PBasedModel) state).putProperty("-4409", cbbColor.getSelectedItem());
        }
    }

    /**
     * Lets the user pick a custom needle color.
     */
    public void actionPerformed(ActionEvent e)
    {
        Color newColor = JColorChooser.showDialog(WindowAdapter.getFrame(cPanel),
                                                  bundle.getString("KFWz001209"),
                                                  ((Component) e.getSource()).getBackground());
        if (newColor != null)
        {
            selectColor(Colors.mapColor(Colors.buildColorString(newColor)));
        }
    }

    /**
     * Sets the state that holds the needle settings.
     */
    public void setState(MutablePBased state)
    {
        this.state = state;
    }

    /**
     * Sets the page this handler belongs to.
     */
    public void setPanel(GaugeNeedlePanel panel)
    {
        gaugeNeedlePanel = panel;
    }

    /**
     * Stops listening and drops the references.
     */
    public void cleanup()
    {
        if (cbbStyle != null)
        {
            cbbStyle.removeItemListener(this);
            cbbStyle = null;
        }
        if (cbbColor != null)
        {
            cbbColor.removeItemListener(this);
            cbbColor = null;
        }
        if (btnCustomColor != null)
        {
            btnCustomColor.removeActionListener(this);
            btnCustomColor = null;
        }
        cPanel = null;
        state = null;
        gaugeNeedlePanel = null;
        super.cleanup();
    }

    private static Bundle bundle = KfwBundle.getBundle();

    private CPanel cPanel;
    private JComboBox cbbStyle;
    private JComboBox cbbColor;
    private JButton btnCustomColor;
    private MutablePBased state;
    private GaugeNeedlePanel gaugeNeedlePanel;
}
