/*
 * Shows a dialog around the KFWc0092 panel for naming a new query and copies the entered values
 * into the caller's model. The constructor loads the panel and its data pool, lays out and
 * positions the window, and attaches a document listener to the name field. That listener keeps OK
 * enabled only while the name starts with a non-whitespace character. On OK the panel's data is
 * pulled into the pool and the name, description, SQL check box and category are copied into
 * queryModel, together with the data source selection and category mapping held statically by
 * CreateQueryHandler. Cancel ends and closes without touching queryModel.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class CreateQueryDialog extends DialogAdapter {
  private static Unit unit = null;

  private CPanel panel = null;
  /**
   * The caller's model; this dialog only writes to it, in editOK.
   */
  private PBasedModel queryModel;

  private JTextComponent nameField;
  private NameFieldListener nameListener;
  private PanelDataPool panelDataPool;

  

  /**
   * Throws FailedOperationException when the panel cannot be loaded. loadQueryPanel also sets
   * nameField and panelDataPool, which the listener registration and editOK rely on.
   */
  public CreateQueryDialog(Container frame, PBasedModel queryModel, String title) {
    super(frame, true, 11, false);
    PBasedRequest req = null;
    this.queryModel = queryModel;
    setTitle(title);
    setResizable(false);
    panel = loadQueryPanel();
    
    if (panel == null)
      throw new FailedOperationException();

    getClientPane().add(panel, BorderLayout.CENTER);
    
    getWindow().pack();
    nameField.requestFocus();

    registerComponentListeners();

    // OK starts disabled; syncOK only runs on later edits to the name field.
    buttonPanel.setEnabled(1, false);

    Dimension dim = dialog.getToolkit().getScreenSize();
    // Centers the packed window, then cuts its height by 200 pixels while keeping the width.
    // Because centering used the packed height, the window sits 100 pixels higher than a centered
    // window of its new height would.
    dialog.setLocation((dim.width - getWindow().getSize().width) / 2, (dim.height - getWindow().getSize().height) / 2);
    dialog.setSize(getWindow().getSize().width, getWindow().getSize().height - 200);
    
  }

  /**
   * Returns null after asking the panel's handler to focus the name field itself.
   */
  protected Component getInitialFocusComponent() {
    setInitialFocus(CreateQueryHandler.QUERYNAME_FIELD);
    return null;
  }

  /**
   * Use the handler to set an intitial focus
   * @param focus CreateQueryHandler.QUERYNAME_FIELD && CreateQueryHandler.QUERYDESCRIPTION_FIELD
   */
  private void setInitialFocus(int focus) {
       CreateQueryHandler handler = (CreateQueryHandler) panel.getClassHandler();
       if (handler != null)
            handler.setFocus(focus);
  }

  public void registerComponentListeners() {
    PBasedRequest req = null;

    // The nameListener check keeps repeated calls from adding a second listener.
    if ((panel != null) && (nameListener == null) && (nameField != null) ) {
      nameListener = new NameFieldListener();
      nameField.getDocument().addDocumentListener(nameListener);
    }
   
  }

  public void deregisterComponentListeners() {
    PBasedRequest req = null;

    if ((panel != null) && (nameListener != null) && (nameField != null)) {
      nameField.getDocument().removeDocumentListener(nameListener);
      nameListener = null;
    }
  }

  public void editOK(EditEvent event) {
    PBasedRequest req = null;

    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
    JR_Utility.setEnabled(getWindow(), false);

    // Fills panelDataPool from the panel before any value is read.
    // CreateQueryHandler.getSelectedDataSource, read below, returns whatever that handler's
    // getData last stored.
    panel.getData();

    queryModel.putProperty("-1022", panelDataPool.getCurrentValue("Name_Field"));   
    String description = (String)panelDataPool.getCurrentValue("Description_Field");
    // A missing description is stored as an empty string rather than null.
    if (description != null) {
         queryModel.putProperty("-1023", description); 
    } else {
      queryModel.putProperty("-1023", "");
    }
    queryModel.putProperty("-2504", CreateQueryHandler.getSelectedDataSource());
    queryModel.putProperty("-2505", panelDataPool.getCurrentValue("SQL_Check_Box"));
    // The combo shows category names; lookUpAffinity maps a name to the value recorded when the
    // combo was filled, and a name with no entry is stored unchanged.
    String tempString = CreateQueryHandler.lookUpAffinity((String)panelDataPool.getCurrentValue("Category_Chooser"));
    if (tempString != null) {
         queryModel.putProperty("-1032", tempString);
    } else {
         queryModel.putProperty("-1032", panelDataPool.getCurrentValue("Category_Chooser"));
    }

    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);

    // Reuses the cancel path to end and close the dialog.
    editCancel(event);
  }

  public void editCancel(EditEvent event) {
    PBasedRequest req = null;

    end();
    close();
  }

  public void editHelp(EditEvent event) {
    PBasedRequest req = null;

    HelpManager.loadTopic("kfw.dialog.createquery", null);
  }


  public void cleanup() {
    super.cleanup();

    if (panel != null) {
      panel.cleanup();
    }

    panel = null;

    nameField = null;
    nameListener = null;
    panelDataPool = null;

  }

  /**
   * Enables OK only when the document is non-empty and its first character is not whitespace. For
   * example, " abc" leaves OK disabled and "abc " enables it. If getText throws, result stays
   * false and OK is disabled.
   */
  private void syncOK(Document doc) {
    boolean result;

    result = false;

    if ((doc != null) && (doc.getLength() > 0)) {
      try {

        if (!Character.isWhitespace(doc.getText(0, 1).charAt(0))) {
          result = true;
        }
      } catch (Exception e) {
      }
    }

    buttonPanel.setEnabled(1, result);
  }

  /**
   * Assigns the panel field as well as returning it, and returns null when the bundle yields no
   * panel. On success it also sets nameField and binds a new pool seeded with a single space for
   * -1022 and -1023.
   */
  private CPanel loadQueryPanel() {
    PBasedRequest req = null;

    panel = KfwBundle.getBundle().getPanel("KFWc0092", false);
    if (panel != null) {
      nameField = (JTextComponent)panel.getComponent("Name_Field");
      panelDataPool = new PBasedPanelDataPool();
      panelDataPool.setInitialValue("-1022", " ");
      panelDataPool.setInitialValue("-1023", " ");
      panel.setData(panelDataPool);
    }

    return panel;
  }

  /**
   * Only inserts and removals change the text; changedUpdate reports attribute changes, so it is
   * ignored.
   */
  class NameFieldListener implements DocumentListener {
    public void insertUpdate(DocumentEvent e) {
      syncOK(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
      syncOK(e.getDocument());
    }

    public void changedUpdate(DocumentEvent e) {
    }
  }
}
