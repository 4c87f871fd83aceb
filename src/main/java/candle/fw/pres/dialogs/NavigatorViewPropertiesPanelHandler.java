/*
 * Handler for the view properties panel that only keeps a reference to its owning dialog;
 * setDialog casts, so the dialog must be a BaseNavigatorPropertiesDialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

public class NavigatorViewPropertiesPanelHandler extends CPanelBaseHandler
{
  private static Unit unit = null;

  private BaseNavigatorPropertiesDialog dialog;

  public NavigatorViewPropertiesPanelHandler()
  {
    super();
    unit = null;
  }

  void setDialog(DialogAdapter dialog)
  {
     this.dialog = (BaseNavigatorPropertiesDialog)dialog;
  }

}
