/*
 * Drives a gauge scale-color picker: a combo box of color strings that are drawn as swatches, plus
 * a button that opens a color chooser. afterPanelBuilt must run first, because it looks up the
 * components by name, fills the combo with ChartConstants.DefaultGaugeColors and only then
 * attaches listeners. Selecting an item raises itemStateChanged, which runs doScaleColor and
 * writes the color string into the shared state under "-4401". setScaleColorFromState reads that
 * property back, so setState should come before updateComponentFromState. cleanup detaches the
 * listeners before it empties and drops the components.
 */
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
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class GaugeScalePanelHandler extends CPanelBaseHandler implements KfwIds, ItemListener, ActionListener
{
    private static Unit unit = null;

   public GaugeScalePanelHandler()
   {
   }

   public void afterPanelBuilt()
   {

      super.afterPanelBuilt();

      // The panel is kept in a field so its named components can be looked up here and so cleanup
      // can empty it later.
      cPanel = tPanel();

      pnColor = (JPanel) cPanel.getComponent("GS_COLOR_PANE");
      cbbColor = (JComboBox) cPanel.getComponent("GS_COLOR_COMBO");
      btnCustomColor = (JButton) cPanel.getComponent("GS_CUSTOM_COLOR_BUTTON");

      // actionPerformed and itemStateChanged dispatch on Component.getName(), so these names must
      // match the strings compared there.
      cbbColor.setName("GS_COLOR_COMBO");
      // The custom UI paints the closed combo's current value through the color renderer, so the
      // box shows a swatch.
      cbbColor.setUI(new MyComboUI(this));

      btnCustomColor.setName("GS_CUSTOM_COLOR_BUTTON");

      // Add tool tips
      cbbColor.setToolTipText(bundle.getString("KFWz001313"));
      btnCustomColor.setToolTipText(bundle.getString("KFWz001314"));

      // Populate the color combo box
      int iSize = ChartConstants.DefaultGaugeColors.length;
      // Each item is a color string; ColorCellRenderer parses it into a Color when the item is
      // drawn.
      for (int iLoop = 0; iLoop < iSize; iLoop++)
      {
         cbbColor.addItem(ChartConstants.DefaultGaugeColors[iLoop]);
      }

      // Color Renderer for color combo box
      cbbColor.setRenderer(new ColorCellRenderer(cbbColor));

      // Listeners are added after the combo is filled, so the selection that addItem makes on the
      // empty combo never reaches doScaleColor or writes to state.
      registerComponentListeners();
    }

    /**
     * Call this once per build; calling it twice would attach each listener twice and run each
     * handler twice per event.
     */
    private void registerComponentListeners()
    {

       if (cbbColor != null) cbbColor.addItemListener(this);
       if (btnCustomColor != null) btnCustomColor.addActionListener(this);
    }

    /**
     * cleanup calls this before it nulls the fields, because after that the null checks would skip
     * the removal.
     */
    private void deregisterComponentListeners()
    {

       if (cbbColor != null) cbbColor.removeItemListener(this);
       if (btnCustomColor != null) btnCustomColor.removeActionListener(this);
    }

    public void updateComponentFromState()
    {

       // Update scale color combo box
       setScaleColorFromState();
    }

    /**
     * Assumes afterPanelBuilt has run, since cbbColor is used without a null check. With no state,
     * or no "-4401" value, the default scale color is used. A value not in the list is inserted at
     * index 0 before it is selected, so a stored custom color survives a reload.
     */
    public void setScaleColorFromState()
    {

       String colName = null;

      // Read the scale color from the state, falling back to the default
      if (state != null)
         colName = (String) state.getProperty("-4401");

      if (colName == null)
         colName = ChartConstants.DEF_GAUGE_SCALE_COLOR_STR;

      boolean found = false;
      // Stops at the first item that equals the color string; the loop condition checks found.
      for (int i = 0; i < cbbColor.getItemCount() && !found; i++)
         found = colName.equals(cbbColor.getItemAt(i));
      if (!found)
         cbbColor.insertItemAt(colName, 0);
      cbbColor.setSelectedItem(colName);
    }

    /**
     * Opens the chooser with the panel background as its starting color. A cancelled chooser
     * returns null and nothing changes. Any exception from the chooser or the color helpers is
     * caught and dropped.
     */
    public void doCustomColor(ActionEvent e)
    {

       try
       {
          cPanel = tPanel();
          Color newColor =
             JColorChooser.showDialog(
                WindowAdapter.getFrame(cPanel),
                "Custom Color for Scale Foreground",
                cPanel.getBackground());
          if (newColor != null)
          {
             // The chosen Color becomes a string in the same form as the combo items, so it can be
             // compared with them below.
             String sCustom = Colors.mapColor(Colors.buildColorString(newColor));

             // Add the new color at the top, unless the list holds it already
             boolean found = false;
             for (int i = 0; i < cbbColor.getItemCount() && !found; i++)
                found = cbbColor.getItemAt(i).equals(sCustom);
             if (!found)
                cbbColor.insertItemAt(sCustom, 0);

             // Select the newly inserted item
             cbbColor.setSelectedItem(sCustom);
          }
       }
       catch (Exception ex) {}
    }

    public void actionPerformed(ActionEvent e)
    {

       // Every change of selection raises a DESELECTED event for the old item and a SELECTED event
       // for the new one; only SELECTED is handled, so state is written once per change.
       if (((Component) e.getSource()).getName().equals("GS_CUSTOM_COLOR_BUTTON"))
       {
          doCustomColor(e);
       }
    }

    public void itemStateChanged(ItemEvent e)
    {

      String strSource = ((Component) e.getSource()).getName();
      int iItemState = e.getStateChange();

      if (strSource.equals("GS_COLOR_COMBO") && (iItemState == ItemEvent.SELECTED))
      {
         doScaleColor(e);
      }
    }

    /**
     * Makes sure the picked string is in the list, inserting it at index 0 if it is not, then
     * stores it in state. State must be a PBasedModel, because putProperty is reached through a
     * cast.
     */
    public void doScaleColor(ItemEvent e)
    {

      String pickedItem = (String) cbbColor.getSelectedItem();
      boolean found = false;
      int size = cbbColor.getItemCount();
      for (int i = 0; i < size; i++)
      {
         found = cbbColor.getItemAt(i).equals(pickedItem);
         if (found) break;
      }
      if (found)
      {
         cbbColor.setSelectedItem(pickedItem);
      }
      else
      {
         cbbColor.insertItemAt(pickedItem, 0);
         cbbColor.setSelectedItem(pickedItem);
      }
      if (state != null)
         ((PBasedModel) state).putProperty("-4401", pickedItem);
    }

    /**
     * With a null state, the default color is shown and selections are not stored.
     */
    public void setState(MutablePBased st)
    {
       state = st;
    }

    public void setPanel(GaugeScalePanel gsp)
    {
       gaugeScalePanel = gsp;
    }

    /**
     * After this the handler holds no components, so afterPanelBuilt must run again before any
     * other method is used.
     */
    public void cleanup()
   {

      deregisterComponentListeners();

      // The listeners were removed first, so the events that removeAllItems raises reach no
      // handler.
      if (cbbColor != null) { cbbColor.removeAllItems(); cbbColor = null; }
      if (btnCustomColor != null) btnCustomColor = null;

      if (cPanel != null)
      {
         cPanel.removeAll();
         cPanel = null;
      }

      if (pnColor != null)
      {
         pnColor.removeAll();
         pnColor = null;
      }

      if (dataPool != null)
      {
         dataPool = null;
      }
   }

    /**
     * Draws each color as an opaque label whose background is the item's parsed color.
     */
    static class ColorCellRenderer extends javax.swing.JLabel
             implements javax.swing.ListCellRenderer
    {
        JComboBox combo;
        public ColorCellRenderer(JComboBox cb)
        {
           super();
           combo = cb;
           setOpaque(true);
        }

        public Component getListCellRendererComponent
           (JList list,
            Object value,            // value to display
            int index,               // cell index
            boolean isSelected,      // is the cell selected
            boolean cellHasFocus)    // the list and the cell have the focus
        {

           // A single space keeps a line of text height in each row, so the swatch is not
           // collapsed.
           setText(" ");
           Color color = Colors.parseColor(value.toString());
           this.setBackground(color);
           // The list's selection background is set to the cell's own color, so a selected or
           // focused row still shows its color.
           if (isSelected)
              list.setSelectionBackground(color);
           if (cellHasFocus)
              list.setSelectionBackground(color);
           return this;
        }
    }

    /**
     * Unlike the basic UI, this paintCurrentValue does not recolor the renderer with selection
     * colors when the combo has focus, so the swatch stays visible. Any painting exception is
     * dropped.
     */
    static class MyComboUI extends BasicComboBoxUI
    {
        private final GaugeScalePanelHandler owner;

        public MyComboUI(GaugeScalePanelHandler psp)
        {
           super();
           owner = psp;
        }

        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
        {
            try
            {
                ListCellRenderer renderer = comboBox.getRenderer();

                if (renderer != null)
                {
                    Component c;

                    // The item is rendered as selected only when the combo has focus and its popup
                    // is closed; index -1 marks the closed box rather than a list row.
                    if (hasFocus && !isPopupVisible(comboBox))
                    {
                        c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(),
                                                                  -1, true, false);
                    }
                    else
                    {
                        c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(),
                                                                  -1, false, false);
                    }

                    currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y,
                                                                 bounds.width, bounds.height);
                }
            }
            catch (Exception ex) { }
        }
    }

   /**
    * Shared by all instances; the tool-tip keys used in afterPanelBuilt resolve through it.
    */
   protected static Bundle bundle = KfwBundle.getBundle();

   protected CPanel cPanel;
   protected JPanel pnColor;
   protected JComboBox cbbColor;
   protected JButton btnCustomColor;
   /**
    * Holds the scale color under property "-4401".
    */
   protected MutablePBased state;
   protected GaugeScalePanel gaugeScalePanel;
   protected PBasedPanelDataPool dataPool;
}
