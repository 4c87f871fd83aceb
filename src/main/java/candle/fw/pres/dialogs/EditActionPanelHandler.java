package candle.fw.pres.dialogs;

import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;

/**
 * Load the appropriate panelhandler and perform
 * all special processing required for this panel.
 */
public class EditActionPanelHandler extends CPanelBaseHandler implements KfwIds
{
  private static Unit unit = null;

  /** Constructor.
   */
  public EditActionPanelHandler()
  {
  }

  /**
   * Apply any final massaging to the panel before it is displayed.
   */
  public void afterPanelBuilt()
  {
    // Call the superclass
    super.afterPanelBuilt();

    // Set max size for name field
    FixedLengthTextField field = (FixedLengthTextField)tPanel.getComponent("nameField");
    // Same limit as MAX_NAME_LENGTH in EditActionDialog, which also truncates loaded names to 16
    // characters.
    field.setMaxLength(16);

    // Set max size for description field
    field = (FixedLengthTextField)tPanel.getComponent("descField");
    field.setMaxLength(256);

    // Set max size and line wrap for the action field
    FixedLengthTextArea area = (FixedLengthTextArea)tPanel.getComponent("actionField");
    // Word wrapping lets long commands stay visible in the resizable dialog without horizontal
    // scrolling.
    area.setMaxLength(512);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
  }
}
