/*
 * Extends the distribution panel handler for the navigator item dialog. The managed system list
 * editor button is enabled only for users permitted to view managed systems, and its clicks go to
 * the owning dialog's launchMSLEditor. The handler listens to its own assigned-list changes and
 * enables OK whenever the name is valid. setDialog must be called before any list change or click,
 * since both dereference dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class NavigatorItemPropertiesPanelHandler extends DistributionPanelHandler
  implements DistributionPanelListener, ActionListener
{
   private static Unit unit = null;


  private JButton editMSL;
  private BaseNavigatorPropertiesDialog dialog;

  public NavigatorItemPropertiesPanelHandler()
  {
    super();
    unit = null;
  }

  public void afterPanelBuilt()
  {
     unit = null;

    super.afterPanelBuilt();

    editMSL = (JButton)tPanel().getComponent("LAUNCH_MSL_EDITOR");
    // Without permission the button is disabled and never gets this listener, so actionPerformed
    // never sees it.
    if (!UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/VIEW"))
      editMSL.setEnabled(false);
    else
      editMSL.addActionListener(this);

     registerComponentListeners();
  }

  public void assignedListModified(Array assignList)
  {
     // A list change only ever enables OK, and only while the name field is valid; it never
     // disables OK.
     if (dialog.isFieldValid(BaseNavigatorPropertiesDialog.NameId))
     {
        dialog.enableOK(true);
     }

  }

  void setDialog(DialogAdapter dialog)
  {
     this.dialog = (BaseNavigatorPropertiesDialog)dialog;
  }


  private void registerComponentListeners()
  {
     unit = null;

    addDistributionPanelListener(this);
  }

  private void deregisterComponentListeners()
  {
     unit = null;

    removeDistributionPanelListener(this);
  }


  public void actionPerformed(ActionEvent e)
  {
     unit = null;

    // Clicks from any other source fall through to the distribution handler; the editor is
    // launched only when the owning dialog is an item properties dialog.
    if (e.getSource() == editMSL) {
      if (dialog instanceof NavigatorItemPropertiesDialog)
        ((NavigatorItemPropertiesDialog)dialog).launchMSLEditor();
    } else {
      super.actionPerformed(e);
    }
  }
}
