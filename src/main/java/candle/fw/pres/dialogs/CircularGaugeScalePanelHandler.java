/*
 * Adds a scale type chooser to the gauge scale panel: a combo box showing the translated string of
 * each bundle key in scaleTypes, kept in step with property -4400 of the state model.
 * updateComponentFromState selects the stored key's string, or the string for KFWz001301 when none
 * is stored. A user selection is mapped back to its key and written to the same property.
 * Component events come through itemStateChanged, which handles combo selections here and passes
 * everything else to the superclass. Listeners are attached after the combo is filled and detached
 * before cleanup empties it.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

public class CircularGaugeScalePanelHandler extends GaugeScalePanelHandler
{
   
  private static Unit unit = null;

  // bundle keys of the available scale types
  static String[] scaleTypes = { "KFWz001300",
                                 "KFWz001301",
                                 "KFWz001302",
                                 "KFWz001303",
                                 "KFWz001304",
                                 "KFWz001305",
                                 "KFWz001306",
                                 "KFWz001307",
                                 "KFWz001308"
                               };
  // panel components
  private JPanel pnType;  
  /**
   * Set in afterPanelBuilt and cleared in cleanup, so it is null before the panel is built and
   * after cleanup.
   */
  private JComboBox cbbType;
  
  public CircularGaugeScalePanelHandler()
  {
    PBasedRequest req = null;
  }

  /**
   * Listeners are attached only after the items are added, so the selection changes caused by
   * filling the combo do not reach doScaleType.
   */
  public void afterPanelBuilt()
  {
    PBasedRequest req = null;
    super.afterPanelBuilt();

    cPanel = tPanel();

    pnType = (JPanel) cPanel.getComponent("GS_TYPE_PANE");
    cbbType = (JComboBox) cPanel.getComponent("GS_TYPE_COMBO");

    // itemStateChanged compares the source's name against this literal to route events, so the two
    // must match.
    cbbType.setName("GS_TYPE_COMBO");
    cbbType.setToolTipText( bundle.getString( "KFWz001311" ));
  
// adding items to combo box for choice here
    if (bundle != null) {
      for (int i = 0; i < scaleTypes.length; i++) {
        cbbType.addItem(bundle.getString(scaleTypes[i]));
      }
    }

    registerComponentListeners();
  }

  private void registerComponentListeners()
  {
    PBasedRequest req = null;

    if (cbbType != null) {
      cbbType.addItemListener(this);
    }
  }
  
  private void deregisterComponentListeners()
  {
    PBasedRequest req = null;

    if (cbbType != null) {
      cbbType.removeItemListener(this);
    }
  }

//  ---------- CPanel/Request Functions

  public void updateComponentFromState()
  {
    PBasedRequest req = null;

//  Display the current Scale Type

    setGaugeScaleTypeFromState();
    super.updateComponentFromState();
  }

  /**
   * Falls back to KFWz001301 when state is null or holds no value, then selects that key's
   * translated string.
   */
  public void setGaugeScaleTypeFromState()
  {
    PBasedRequest req = null;
    String scaleType = null;
 
    if(state != null) 
      scaleType = (String) ((PBasedModel) state).getProperty( "-4400" );

    // fall back to the default scale type if no value specified
    if(scaleType == null)
      scaleType = "KFWz001301";

    // When this changes the selection with the listener attached, itemStateChanged runs and
    // doScaleType writes the key back into state. For example, a null property makes the combo
    // move from the first item to the KFWz001301 string, so state ends up holding KFWz001301.
    if (cbbType != null)
      cbbType.setSelectedItem(bundle.getString(scaleType));

  }
  
  /**
   * Only SELECTED events from the combo are handled here. The DESELECTED event Swing also sends on
   * a change goes to the superclass, along with events from other components.
   */
  public void itemStateChanged(ItemEvent e)
  {
    PBasedRequest req = null;

    String variableName = ((Component) e.getSource()).getName();
    int change = e.getStateChange();
    if(variableName.equals("GS_TYPE_COMBO") && 
       (change == ItemEvent.SELECTED))
       doScaleType(e);
    else
       super.itemStateChanged(e);
  }

  /**
   * Maps the displayed string back to its key by translating each scaleTypes entry in turn and
   * comparing. If nothing matches, sString stays null and null is stored. For example, choosing
   * the third item matches scaleTypes[2], so KFWz001302 is stored under -4400.
   */
  public void doScaleType(ItemEvent event)
  {
    PBasedRequest req = null;

    String selString = (String)cbbType.getSelectedItem();
    String sString = null;
    for(int i = 0; i < scaleTypes.length; i++) {
       if (selString.equals(bundle.getString(scaleTypes[i]))) {
          sString = scaleTypes[i];
          break;
       }
    }

    if( state != null )
       ((PBasedModel) state).putProperty( "-4400", sString );
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    PBasedRequest req = null;
  }

  /**
   * Listeners come off first so that emptying the combo sends no item events to this handler. The
   * superclass is cleaned last.
   */
  public void cleanup() 
  {
    PBasedRequest req = null;

    deregisterComponentListeners();

    if(cbbType != null) {
      cbbType.removeAllItems();
      cbbType = null;
    }

    if(pnType != null) {
      pnType.removeAll();
      pnType = null;
    }

    super.cleanup();
  }
}
