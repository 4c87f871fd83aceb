/*
 * Base for modal dialogs that show or edit the name and description of a model object, using a
 * panel loaded by name from the resource bundle. The constructor casts both model objects to the
 * mutable type, caps the two text fields with subclass length limits, and throws
 * FailedOperationException if the panel cannot be found. Document listeners re-check the fields on
 * every insert or removal and enable or disable OK, while focus listeners put a field prompt in
 * the status line. Subclasses supply the length limits, panel setup and prompt text; cancel
 * records the outcome and cleanup detaches the listeners.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * BaseNavigatorPropertiesDialog.java - Abstract Dialog for creating/editing PBased objects
 */
public abstract class BaseNavigatorPropertiesDialog extends DialogAdapter {
  static String NameId = "NAME"; //$NON-NLS-1$

  static String DescriptionId = "DESCRIPTION"; //$NON-NLS-1$

  private static String propertyName = "-1022";

  private static String propertyDescription = "-1023";

  private static Unit unit = null;

  protected Bundle bundle;

  protected CPanel panel;

  protected FixedLengthTextField nameField;

  protected FixedLengthTextArea descField;

  protected PanelDataPool panelDataPool;

  protected MutablePBased itemDescription;

  protected MutablePBased viewDescription;

  protected boolean dialogCanceled;

  protected java.lang.Exception dialogException;

  protected boolean readOnly;

  private BaseNavigatorPropertiesDialog.TextInputFieldListener textInputListener;

  private FocusListener promptListener;

  /** Constructor
  *
  * @param parent
  * @param panelName
  * @param title
  * @param size
  * @param itemPBased
  * @param viewPBased
  * @param readOnly
  */
  protected BaseNavigatorPropertiesDialog(
      Container parent,
      String panelName,
      String title,
      Dimension size,
      PBased itemPBased,
      PBased viewPBased,
      boolean readOnly) {
    // The third and fourth arguments differ only by readOnly; what they select is decided in
    // DialogAdapter.
    super(
        parent,
        true,
        (readOnly) ? 9 : 11,
        !readOnly);

    bundle = KfwBundle.getBundle();

    // Either cast throws ClassCastException when the object is not a MutablePBased; a null passes
    // through.
    this.itemDescription = (MutablePBased) itemPBased;
    this.viewDescription = (MutablePBased) viewPBased;
    this.readOnly = readOnly;

    setTitle(title);
    setResizable(true);

    // A null panel ends the constructor with FailedOperationException before any listener is
    // registered.
    this.panel = KfwBundle.getBundle().getPanel(panelName, false);

    if (panel != null) {
      // Each document carries its field id under this key, so syncOK and isFieldValid can tell
      // which field an event came from.
      nameField = (FixedLengthTextField) panel.getComponent(NameId);
      nameField.setMaxLength(getMaxLength("-1022"));
      nameField.getDocument().putProperty("-1020", NameId);

      descField = (FixedLengthTextArea) panel.getComponent(DescriptionId);
      descField.getDocument().putProperty("-1020", DescriptionId);
      descField.setColumns(40);
      descField.setRows(3);
      descField.setLineWrap(true);
      descField.setWrapStyleWord(true);

      descField.setMaxLength(getMaxLength("-1023"));

      panelDataPool = new PBasedPanelDataPool();

      // The subclass hook runs after both fields are configured and the pool exists, but before
      // the pool is bound to the panel.
      initPanel(panel);

      panel.setData(panelDataPool);

      getClientPane().add(panel, BorderLayout.CENTER);
      getWindow().pack();

      nameField.requestFocus();
    } else {
      throw new FailedOperationException();
    }

    // Called after the fields are assigned so the listeners attach to them.
    registerComponentListeners();

    setStatus(" "); // Need a placeholder for prompts

    // Read-only dialogs start with OK enabled and both fields disabled; editable dialogs keep OK
    // disabled until an edit leaves both fields valid.
    if (readOnly) {
      buttonPanel.setEnabled(1, true);

      nameField.setEnabled(false);
      descField.setEnabled(false);
    } else {
      buttonPanel.setEnabled(1, false);
    }

    Window dlg = getWindow();

    if (size != null) {
      dlg.setSize(new Dimension(550, 500));
    }

    // Centres the dialog on the screen using the window size it ends up with.
    Dimension dimension = dialog.getToolkit().getScreenSize();

    dialog.setLocation(
        (dimension.width - dlg.getSize().width) / 2,
        (dimension.height - dlg.getSize().height) / 2);
  }

  Object getData(String name) {
    Object obj = null;
    // A null name returns null without consulting the pool.
    if (name != null) {
      obj = panelDataPool.getCurrentValue(name);
    }

    return obj;
  }

  // **************************************************************************
  // Abstract methods
  // **************************************************************************
  protected abstract int getMinLength(String id);

  protected abstract int getMaxLength(String id);

  // **************************************************************************
  // Public methods
  // **************************************************************************
  public void registerComponentListeners() {
    if (panel == null) {
      super.registerComponentListeners();
    } else {
      // The null checks let registration run again without adding duplicate listeners.
      if (textInputListener == null) {
        textInputListener = new BaseNavigatorPropertiesDialog.TextInputFieldListener();

        if (nameField != null) {
          nameField.getDocument().addDocumentListener(textInputListener);
        }

        if (descField != null) {
          descField.getDocument().addDocumentListener(textInputListener);
        }
      }

      if (promptListener == null && nameField != null && descField != null) {
        promptListener =
            new FocusListener() {
              public void focusLost(FocusEvent e) {
                if (panel != null) {
                  setStatus(" "); //$NON-NLS-1$
                }
              }

              public void focusGained(FocusEvent e) {
                if (panel != null) {
                  String promptText = null;
                  // The prompt is chosen by which field gained focus, with the subclass text
                  // filling the message pattern.
                  if (e.getComponent() == nameField) {
                    promptText =
                        MessageFormat.format(
                            bundle.getString("KFWc0516"),
                            new String[] {getPropertiesObjectPromptText()});
                    setStatus(promptText);
                  } else if (e.getComponent() == descField) {
                    promptText =
                        MessageFormat.format(
                            bundle.getString("KFWc0517"),
                            new String[] {getPropertiesObjectPromptText()});
                    setStatus(promptText);
                  }
                }
              }
            };

        nameField.addFocusListener(promptListener);
        descField.addFocusListener(promptListener);
      }
    }
  }

  protected Component getInitialFocusComponent() {
    return (nameField);
  }

  public void deregisterComponentListeners() {
    if (panel != null) {
      if (textInputListener != null) {
        if (nameField != null) {
          nameField.getDocument().removeDocumentListener(textInputListener);
        }

        if (descField != null) {
          descField.getDocument().removeDocumentListener(textInputListener);
        }

        textInputListener = null;
      }
    }

    if (promptListener != null) {
      if (nameField != null) {
        nameField.removeFocusListener(promptListener);
      }

      if (descField != null) {
        descField.removeFocusListener(promptListener);
      }

      promptListener = null;
    }

    super.deregisterComponentListeners();
  }

  /**
  * @param evt
  */
  public void editCancel(EditEvent evt) {
    dialogCanceled = true;
    close();
  }

  /**
  * @return
  */
  public boolean wasDialogCanceled() {
    boolean canceled;

    // Once cleanup has cleared the panel, this reports canceled whatever the flag says.
    if (panel == null) {
      canceled = true;
    } else {
      canceled = dialogCanceled;
    }

    return canceled;
  }

  /**
  * @return
  */
  public java.lang.Exception getException() {
    return dialogException;
  }

  /**
  * @param status
  */
  void enableOK(boolean status) {
    buttonPanel.setEnabled(1, status);
  }

  protected abstract CPanel initPanel(CPanel panel);

  protected abstract String getPropertiesObjectPromptText();

  public void cleanup() {
    super.cleanup();

    // Deregistration runs only if a listener remains, so an earlier deregister is not repeated.
    if (textInputListener != null || promptListener != null) {
      deregisterComponentListeners();
    }

    if (panel != null) {
      panel.cleanup();
    }

    panel = null;
    bundle = null;
    nameField = null;
    descField = null;
    panelDataPool = null;
    itemDescription = null;
    viewDescription = null;
    dialogException = null;
  }

  // **************************************************************************
  // Private methods
  // **************************************************************************
  private void syncOK(Document doc) {
    if (doc != null) {
      // The name field is always checked and the field that fired is checked too; an edit to the
      // name field checks it twice. Example: a description starting with a space makes flag false
      // and disables OK.
      boolean flag = isFieldValid(NameId);

      flag &= isFieldValid((String) doc.getProperty("-1020"));
      buttonPanel.setEnabled(1, flag);

      // Focus goes to OK or Cancel first, then the request at the end sends it back to the field
      // that fired.
      if (flag) {
        buttonPanel.getButton(1).requestFocus();
      } else {
        JButton cancelButton = buttonPanel.getButton(2);

        if (cancelButton != null) {
          cancelButton.requestFocus();
        }
      }

      // A document without an id leaves focus on the button.
      Object obj = doc.getProperty("-1020");

      if (obj != null) {
        if (obj.equals(NameId)) {
          nameField.requestFocus();
        } else {
          descField.requestFocus();
        }
      }
    }
  }

  /**
  * @param panelDataId
  *
  * @return
  */
  boolean isFieldValid(String panelDataId) {
    boolean result = false;
    String nameID = null;
    Document document = null;

    // Any id other than NameId selects the description field; a null id throws
    // NullPointerException here.
    if (panelDataId.equals(NameId)) {
      nameID = "-1022";
      document = nameField.getDocument();
    } else {
      nameID = "-1023";
      document = descField.getDocument();
    }

    if (document != null) {
      int i = document.getLength();

      // Valid when the length lies within the subclass limits and the text does not begin with
      // whitespace; empty text passes only if the minimum is 0. Example: min 1, max 30, text "
      // abc" fits by length but fails on the space. A failing getText leaves the result false.
      if (i >= getMinLength(nameID) && i <= getMaxLength(nameID)) {
        try {
          if (i == 0) {
            result = true;
          } else if (!Character.isWhitespace(document.getText(0, 1).charAt(0))) {
            result = true;
          }
        } catch (Exception e) {
        }
      }
    }

    return result;
  }

  // **************************************************************************
  // Private classes
  // **************************************************************************
  class TextInputFieldListener implements DocumentListener {
    /**
  * @param e
  */
    public void insertUpdate(DocumentEvent e) {
      syncOK(e.getDocument());
    }

    /**
  * @param e
  */
    public void removeUpdate(DocumentEvent e) {
      syncOK(e.getDocument());
    }

    /**
  * @param e
  */
    public void changedUpdate(DocumentEvent e) {
    }
  }
}
