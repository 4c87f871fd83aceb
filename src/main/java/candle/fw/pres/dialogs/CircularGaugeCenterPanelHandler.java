package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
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
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * This panel is designed to accept the Circular Gauge Center Property.
 * It updates the GUI and state synchronously.
 */
public class CircularGaugeCenterPanelHandler extends CPanelBaseHandler
    implements KfwIds, ItemListener, ActionListener
{
    /** The Trace Unit */
    private static Unit unit = null;


    /**
     * Create an empty CircularGaugeCenterPanelHandler.
     */
    public CircularGaugeCenterPanelHandler()
    {
    }

    /**
     * Invoked after panel is built, do your component allocations here.
     */
    public void afterPanelBuilt()
    {

        // Components are looked up by name in the built panel, and the casts assume their types.
        // The names set below must match the strings compared in itemStateChanged and
        // actionPerformed, which dispatch on getName.
        super.afterPanelBuilt();
        this.cPanel   = tPanel();
        this.pnOption = (JPanel)cPanel.getComponent("GC_OPTION_PANE");
        this.pnColor  = (JPanel)cPanel.getComponent("GC_COLOR_PANE");
        this.chkbxCenter = (JCheckBox)cPanel.getComponent("GC_CENTER_CHKBX");
        this.cbbColor = (JComboBox)cPanel.getComponent("GC_COLOR_COMBO");
        this.btnCustomColor = (JButton)cPanel.getComponent("GC_CUSTOM_COLOR_BUTTON");

        chkbxCenter.setToolTipText(bundle.getString("KFWz001101"));
        cbbColor.setToolTipText(bundle.getString("KFWz001102"));
        btnCustomColor.setToolTipText(bundle.getString("KFWz001103"));

        // set names (and event handling for these components)
        chkbxCenter.setName("GC_CENTER_CHKBX");
        cbbColor.setName("GC_COLOR_COMBO");

        // MyComboUI paints the closed combo through its renderer, so the display area shows a
        // color swatch instead of the text.
        cbbColor.setUI(new MyComboUI(this));

        btnCustomColor.setName("GC_CUSTOM_COLOR_BUTTON");

        // Set combo items to use the default gauge color names
        for ( int i = 0, limit = ChartConstants.DefaultGaugeColors.length; i < limit; i++ )
            cbbColor.addItem(ChartConstants.DefaultGaugeColors[i]);

        //set customize renderer for combo box
        cbbColor.setRenderer(new ColorCellRenderer(cbbColor));

        // Listeners are attached only after the items are added. The first addItem selects an
        // item, and an earlier listener would then write "-4405" into state.
        registerComponentListeners();
    }

    /**
     * Register event listeners for Components
     *
     */
    private void registerComponentListeners()
    {
        if (this.chkbxCenter != null)
            this.chkbxCenter.addActionListener(this);

        if (this.cbbColor != null)
            this.cbbColor.addItemListener(this);

        if (this.btnCustomColor != null)
            this.btnCustomColor.addActionListener(this);
    }

    /**
     * Deregister event listeners for each Component
     *
     */
    private void deregisterComponentListeners()
    {
        if (this.chkbxCenter != null)
            this.chkbxCenter.removeActionListener(this);

        if (this.cbbColor != null)
            this.cbbColor.removeItemListener(this);

        if (this.btnCustomColor != null)
            this.btnCustomColor.removeActionListener(this);
    }

    /**
     * Receiving state change from panel
     */
    public void updateComponentFromState()
    {
        // check center visible property
        setCenterVisibleFromState();

        // check center color property
        setCenterColorFromState();
    }

    /**
     * Update the center visible check box from the current setting of the
     * center visible property.
     */
    public void setCenterVisibleFromState()
    {
        // Reads "-4403"; only a Boolean value is accepted by the cast.
        Boolean flag = null;

        if (state != null)
            flag = (Boolean)(((PBasedModel)state).getProperty("-4403"));

        // Without a stored value the check box is left unchanged.
        if (flag != null)
        {
            boolean centerBold = flag.booleanValue();

            if (chkbxCenter != null)
                chkbxCenter.setSelected(centerBold);
        }
    }

    /**
     * Update the center color combo box from the current setting of the
     * center color property.
     */
    public void setCenterColorFromState()
    {
        // A null "-4405" falls back to DEF_GAUGE_CENTER_COLOR_STR. A value not in the list is
        // inserted at index 0; later calls find it and add no duplicate. When the selection
        // changes, itemStateChanged stores it back into "-4405".
        String centerColorStr = null;

        if (state != null)
                        centerColorStr = (String)state.getProperty("-4405");

        // if value is null then use the default.

                if (centerColorStr == null)
                        centerColorStr = ChartConstants.DEF_GAUGE_CENTER_COLOR_STR;

                // Check whether the color is in the combo color list. select it or
                // add it, if it is not in the list.

                boolean found = false;
                // Every item is assumed non-null, since equals is called on it.
                for (int i = 0; i < cbbColor.getItemCount(); i++)
                {
                        found = cbbColor.getItemAt(i).equals(centerColorStr);

                        if (found)
                                break;
                }

                if (found)
                        cbbColor.setSelectedItem(centerColorStr);
                else
                {
                        cbbColor.insertItemAt(centerColorStr, 0);
                        cbbColor.setSelectedItem(centerColorStr);
                }
    }

    /**
     * Launch the <b>Color Picker</b> and add the chosen color to the
     * combo box as the selected item.
     *
     * @param event ActionEvent
     */
    public void doCustomColor(ActionEvent event)
    {
        try
        {
            cPanel = tPanel();
      // showDialog returns null on cancel, and then the combo is left as it is. Any exception here
      // is discarded.
      Color NewColor = JColorChooser.showDialog(WindowAdapter.getFrame(cPanel), bundle.getString("KFWz001103"),
                                                                            cPanel.getBackground() );
            if (NewColor != null)
            {
                String ColorStr = Colors.mapColor(Colors.buildColorString(NewColor));
                boolean found = false;
                for (int i = 0; i < cbbColor.getItemCount() && !found; i++)
                    found = cbbColor.getItemAt(i).equals(ColorStr);
                if (!found)
                    cbbColor.insertItemAt(ColorStr, 0);
                cbbColor.setSelectedItem(ColorStr);
            }

        } catch (Exception e){}

    }

    public void doCenterColor(ItemEvent event)
    {
        String centerColorStr = (String)cbbColor.getSelectedItem();
        cbbColor.setSelectedItem(centerColorStr);

        // An empty combo yields a null selection, which is not stored.
        if (state != null && centerColorStr != null)
            ((PBasedModel)state).putProperty("-4405", centerColorStr);
    }

    /**
     * Process Center Visible CheckBox user selection.
     *
     * @param event ActionEvent
     */
    public void doShowCenter(ActionEvent event)
    {
        // Stored as an autoboxed Boolean, the type setCenterVisibleFromState casts to.
        boolean bold = chkbxCenter.isSelected();

        if (state != null)
            ((PBasedModel)state).putProperty("-4403", bold);
    }

    /**
     * Invoked when an item has been selected or deselected by the user.
     * The code written for this method performs the operations
     * that need to occur when an item is selected
     *
     * @param event is an ItemEvent object
     */
    public void itemStateChanged(ItemEvent event)
    {
        String source = ((Component)event.getSource()).getName();
        // This local shadows the state field; it holds the event's SELECTED or DESELECTED code.
        // Only SELECTED writes, so the deselection of the previous item stores nothing.
        int state = event.getStateChange();

        if ( source.equals("GC_COLOR_COMBO") == true && state == ItemEvent.SELECTED )
            doCenterColor(event);
    }

    /**
     * Invoked when a component is activated; dispatches on the event source.
     *
     * @param event is an ActionEvent object
     */
    public void actionPerformed(ActionEvent event)
    {
        String source = ((Component)event.getSource()).getName();

        if ( source.equals("GC_CUSTOM_COLOR_BUTTON") == true )
            doCustomColor(event);
        else if ( source.equals("GC_CENTER_CHKBX") == true )
            doShowCenter(event);
    }

    /**
     * Set the state. The state is equivalent to the panel data model.
     */
    public void setState(MutablePBased state)
    {
        this.state = state;
    }

    /**
     * Set the panel. state and panel will be used for update data to state
     */
    public void setPanel(CircularGaugeCenterPanel gaugeCenterPanel)
    {
        this.gaugeCenterPanel = gaugeCenterPanel;
    }

    /**
     * Once the panel is closed, this method is used to cleanup.
     */
    public void cleanup()
    {
        // Listeners are removed first, so the events from removeAllItems do not reach
        // doCenterColor.
        deregisterComponentListeners();

        if(chkbxCenter != null)
            chkbxCenter = null;

        if(cbbColor != null)
        {
            cbbColor.removeAllItems();
            cbbColor = null;
        }

        if(btnCustomColor != null)
            btnCustomColor = null;

        if(this.cPanel != null)
        {
            this.cPanel.removeAll();
            this.cPanel = null;
        }

        if(this.pnOption != null)
        {
            this.pnOption.removeAll();
            this.pnOption = null;
        }

        if(this.pnColor != null)
        {
            this.pnColor.removeAll();
            this.pnColor = null;
        }

        if ( this.dataPool != null )
            this.dataPool = null;

        super.cleanup();
    }

    /**
     * This class creates a cell renderer for JComboBox
     */
    static class ColorCellRenderer extends JLabel implements ListCellRenderer
    {
        JComboBox combo;

        /**
         * Opaque is required for the background color to be painted.
         */
        public ColorCellRenderer(JComboBox jcombo)
        {
            combo = jcombo;
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // A null value is rendered from " ".
            if (value == null)
                        value = " ";

                String str = value.toString();

                // There is no text in the label, just the color
                setText(" ");

                        Color clr = Colors.parseColor(str);
            setBackground(clr);

            // A selected row keeps its own color instead of the default highlight.
            if ( isSelected )
                list.setSelectionBackground(clr);

            return this;
        }
    }
    /**
     * This class paints the selected color in the combo box display area.
     */
    static class MyComboUI extends BasicComboBoxUI
    {
        private final CircularGaugeCenterPanelHandler  handler;
        public MyComboUI(CircularGaugeCenterPanelHandler handler)
        {
            this.handler = handler;
        }
        //    paint the current value with the list cell renderer
        public void paintCurrentValue(Graphics g, Rectangle bounds,
                                      boolean hasFocus)
        {
            try
            {
            ListCellRenderer renderer = comboBox.getRenderer();

            if ( renderer != null )
            {
            Component c;

            // Index -1 marks the display area, not a list row. It is drawn selected only while
            // focused with the popup closed, and painting errors are discarded.
            if ( hasFocus && !isPopupVisible(comboBox) )
            {
                c = renderer.getListCellRendererComponent( listBox, comboBox.getSelectedItem(),
                                                           -1, true, false );
            }
            else
            {
                c = renderer.getListCellRendererComponent( listBox, comboBox.getSelectedItem(),
                                                           -1, false, false );
            }

            currentValuePane.paintComponent(g, c, comboBox, bounds.x ,bounds.y, bounds.width, bounds.height );
            }
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * One bundle is shared by all instances.
     */
    private static Bundle bundle = KfwBundle.getBundle();
    private CPanel cPanel;
    private JPanel pnOption, pnColor;
    private JCheckBox chkbxCenter;
    private JComboBox cbbColor;
    private JButton btnCustomColor;
    private MutablePBased state;
    private CircularGaugeCenterPanel gaugeCenterPanel;
    private PBasedPanelDataPool dataPool;
}
