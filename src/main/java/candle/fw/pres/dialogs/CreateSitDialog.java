package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Modal dialog around panel "KFWc0081a". OK pulls the panel's values into the caller's pool, and
 * okPressed() tells the caller which button closed the dialog.
 */
public class CreateSitDialog extends DialogAdapter implements KfwIds {
  static Unit unit = null;

  /**
   * Pool keys. SIT_APPLICATION is the same "-1032" property id that the query dialog uses for a
   * category.
   */
  public static final String SIT_NAME = "SIT_NAME";
  public static final String SIT_DESCRIPTION = "SIT_DESCRIPTION";
  public static final String SIT_APPLICATIONS = "ALLOWED_APPS";
  public static final String SIT_APPLICATION = "-1032";

  public static final String OK_BUTTON = "OK_BUTTON";
  public static final String CANCEL_BUTTON = "CANCEL_BUTTON";
  public static final String DIALOG_STANDALONE = "DIALOG_STANDALONE";

  /**
   * Construct the CreateSitDialog
   * @param parent the parent Frame
   * @param targetMDOE the component the new dialog will be positioned relative to
   * @param pool panelDataPool
   */
  public CreateSitDialog(Container parent, Component targetMDOE, PBasedPanelDataPool pool) {
    super(parent, true, 11, false);
    PBasedRequest req = null;
    bundle = KfwBundle.getBundle();
    panel = bundle.getPanel("KFWc0081a", false);
    this.pool = pool;
    okPressed = false;
    Dimension dim = null;
    // get handles to the buttons
    EditButtonPanel buttonPanel = getButtonPanel();
    // Buttons 1 and 2 are OK and Cancel. Their handles are put into the pool before panel.setData,
    // so the panel can reach them.
    okButton = buttonPanel.getButton(1);
    cancelButton = buttonPanel.getButton(2);

    dim = dialog.getToolkit().getScreenSize();
    setResizable(false);
    layoutClientPane();
    dialog.setTitle(bundle.getString("KFWc0081b"));
    dialog.setModal(true);
    getWindow().pack();

    // A false result ends the dialog before it is positioned.
    if (updateClientFromModel() == false) {
      end();
    }

    Point targetPoint = null;

    // The dialog is offset from the target by a tenth of its size: a 400x300 target at (100,50)
    // gives (140,80). Without a target, it is centred on the screen using its packed size.
    if(targetMDOE != null){
      Rectangle targetRect= targetMDOE.getBounds();
      int h = targetRect.height;
      int w = targetRect.width;
      targetPoint = new Point(targetMDOE.getLocationOnScreen());
      targetPoint.y += h/10;
      targetPoint.x += w/10;
    }else{
      targetPoint = new Point((dim.width - getWindow().getSize().width) / 2, (dim.height - getWindow().getSize().height) / 2);
    }

    setSuitableLocation(targetPoint,null);

  } // Constructor

  protected Component getInitialFocusComponent() {
    // Initial focus comes from the panel's handler, so panel must have loaded here.
    CreateSitPanelHandler ph = (CreateSitPanelHandler) panel.getClassHandler();
    return ph.getInitialFocusComponent();
  }

  private void layoutClientPane() {
    PBasedRequest req = null;

    if (panel != null) {
      getClientPane().add(panel, BorderLayout.CENTER);
    }
  }

  public void editOK(EditEvent event) {
    PBasedRequest req = null;

    // The flag is set before end() so the caller can read it after the modal dialog returns.
    okPressed = true;

    // update the current state
    updateModelFromClient();

    end(); // close the dialog remove the glass pane
  }

  public void editCancel(EditEvent event) {
    PBasedRequest req = null;
    okPressed = false;
    end(); // close the dialog remove the glass pane
  }

  public void editHelp(EditEvent event) {
    PBasedRequest req = null;

    // load topic
    HelpManager.loadTopic("kfw.dialog.createsit", null);
  }

  public boolean okPressed() {
    PBasedRequest req = null;
    return okPressed;
  }

  /**
   * Update the client from the model
   * @return true if update was successful
   */
  public boolean updateClientFromModel() {
    PBasedRequest req = null;
    pool.setInitialValue(OK_BUTTON, okButton);
    pool.setInitialValue(CANCEL_BUTTON, cancelButton);
    panel.setData(pool);
    return true;
  }

  /**
   * Update the model from the client
   */
  public void updateModelFromClient() {
    PBasedRequest req = null;
    panel.getData();
  }

  /**
   * Cleanup the pointers
   */
  public void cleanup() {
    PBasedRequest req = null;
    // Superclass cleanup runs first. Then the panel is cleaned up and the window is closed before
    // the remaining references are cleared.
    super.cleanup();
    if (panel != null) {
      panel.cleanup();
      panel = null;
    }

    if (basePane != null) {
      basePane.removeAll();
      basePane = null;
    }

    close();
    pool = null;
    result = null;
    bundle = null;
    frame = null;
    okButton = null;
    cancelButton = null;
  }

  /**************************************************************************
   * Data Members
   **************************************************************************/
  private Bundle bundle = null;
  private JPanel basePane = null; // Base panel in the main dialog
  private CPanel panel = null; // Edit panel
  private PBased result = null; // result
  private boolean okPressed; // determine result
  private JButton okButton; // handle to the ok button
  private JButton cancelButton; // handle to the cancel button
  private PBasedPanelDataPool pool = null;
  private Container frame; // this frame's parent frame

}
