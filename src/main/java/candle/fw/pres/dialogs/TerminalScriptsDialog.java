/*
 * Shows a TerminalScriptsPanel built from a TerminalScriptMgr. The constructor lays out the panel,
 * positions the window and brings the panel in sync with the current state. OK and Cancel both
 * simply end the dialog. Help loads a help topic and then forwards the event to any edit adapter.
 * getStartupScript turns the localized "none" entry into an empty string.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TerminalScriptsDialog extends DialogAdapter implements ActionListener
{
  private static final Bundle resBundle = TerminalBundle.getBundle();
  private static final Bundle kfwBundle = KfwBundle.getBundle();
  private static final Font TextFont = new Font(kfwBundle.getString("font0001"), Font.PLAIN, 12);
  private static final Dimension WINDOW_SIZE = new Dimension(250, 400);
  static Unit unit = null;

  /**
   * Must be set before layoutClientPane runs, because the panel is built from it.
   */
  private TerminalScriptMgr _adapter;
  private String scriptName;
  private String startupScript;
  private boolean endDlg;

  private TerminalScriptsPanel scriptsPanel;

  public TerminalScriptsDialog(Container cntr, TerminalScriptMgr tma)
  {
    super(cntr, false, 11, false); 
    Unit.Method mtd = null;
    _adapter = tma; // retain a reference, used by layout
    setResizable(true);
    layoutClientPane();
    // position relative to the screen size
    Toolkit tk = dialog.getToolkit();
    Dimension ss = tk.getScreenSize();
    // The horizontal offset is divided by 4 rather than 2, which puts the window left of centre,
    // for example (1920 - 250) / 4 = 417. The fixed WINDOW_SIZE is used here instead of the packed
    // size.
    dialog.setLocation((ss.width - TerminalScriptsDialog.WINDOW_SIZE.width) / 4,
                       (ss.height - TerminalScriptsDialog.WINDOW_SIZE.height) / 2);
    // make sure the panel starts off synchronized.
    updateComponentFromState();
  }

  /**
   * Focus is requested on the panel directly, and null is returned instead of a component.
   */
  protected Component getInitialFocusComponent(){
    scriptsPanel.requestInitialFocus();
    return null;
  }

  private void layoutClientPane()
  {
    Unit.Method mtd = null;
    setTitle(resBundle.getString("TRM200"));
    JPanel clientPane = getClientPane();
    // add the custom component here
    scriptsPanel = new TerminalScriptsPanel(_adapter);
    clientPane.add(scriptsPanel, BorderLayout.CENTER);
    clientPane.setPreferredSize(new java.awt.Dimension(clientPane.getMinimumSize().width, clientPane.getPreferredSize().height));
    // pack
    getWindow().pack();
  }

  public void renderComponent() 
  {
    Unit.Method mtd = null;
    super.renderComponent();
  }

  /**
   * OK and Cancel behave the same, because this dialog keeps no pending edits of its own to accept
   * or discard.
   */
  public void editOK(EditEvent evt) {
    Unit.Method mtd = null;
    end();
  }

  public void editCancel(EditEvent ee)
  {
    Unit.Method mtd = null;
    end();
  }

  public void editHelp(EditEvent ee) {
    Unit.Method mtd = null;
    // The topic is loaded first, and then the event is forwarded to the edit adapter if one
    // exists.
    HelpManager.loadTopic("kfw.dialog.terminalmanagescripts", null);
    EditAdapter ea = (EditAdapter) getEditAdapter(getAppContext());
    if (ea != null) {
      ea.editHelp(ee);
    }
  }

  public void cleanup() {
    Unit.Method mtd = null;
    // The teardown runs only while getComponent is non-null, and it cleans up the panel before
    // releasing the adapter.
    if (getComponent() != null) {
    setVisible(false);
      scriptsPanel.cleanup();
      _adapter = null;
      super.cleanup();
      close();
    }
  }

  public void actionPerformed(ActionEvent ae) 
  {
    Unit.Method mtd = null;
  }

  /**
   * Update the status of all the components to match the latest state.
   */
  public void updateComponentFromState()
  {
    Unit.Method mtd = null;
    // The panel syncs its state before it refreshes, so the refresh draws the latest values.
    scriptsPanel.updateComponentFromState();
    scriptsPanel.refresh();
  }

  public JPanel getClientPane() 
  {
    return super.getClientPane();
  }

  public Window getWindow()
  {
    return super.getWindow();
  }

  public String getStartupScript() {
    // Calling equals on the constant means a null startupScript does not throw and is returned
    // unchanged.
    return NONE.equals(startupScript)? "": startupScript;
  }

  /**
   * Instance field holding the localized label that stands for "no startup script", and it is
   * compared in getStartupScript.
   */
  String NONE = resBundle.getString("TRM217");  
}
