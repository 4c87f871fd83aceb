/*
 * Shows a modal dialog built from panel "KFWau0001" with a user id field and a password field,
 * bound to a fresh PBasedPanelDataPool. Document listeners on both fields keep the OK button
 * enabled only while the user id starts with a non-whitespace character. On OK the panel copies
 * its field values into the pool before the dialog closes; on Cancel the canceled flag is set
 * instead. Callers then check wasDialogCanceled and read values through getData(key). Each field's
 * document carries property "-1020" holding its component name, so syncOK can return focus to the
 * field being edited.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class AuthenticationDialog extends DialogAdapter {
	private static Unit unit;
    /**
     * These names serve both to look up the panel components and to tag their documents, so syncOK
     * compares the tag against UserId.
     */
    static String UserId = "NAME";
    static String PasswordId = "PASSWORD";

    protected CPanel    panel;
  protected Bundle  bundle;
    protected JTextComponent useridField;
    protected JPasswordField  passwordField;
    protected PanelDataPool panelDataPool;
    protected boolean    dialogCanceled;
    protected Exception    dialogException;

    private TextInputFieldListener textInputListener;

    public AuthenticationDialog(Container parent, String strgDialogTitle,
            Dimension size, Point location) {
        super(parent, true, 3, true);
		Object _fn = null; 		

        // initDialog throws FailedOperationException when the panel cannot be loaded; the
        // constructors do not declare it, so it reaches the caller as an unchecked exception.
        initDialog(strgDialogTitle, size, location);
    }
    public AuthenticationDialog(Dialog parent, String strgDialogTitle,
            Dimension size, Point location) {
        super(parent, true, 3, true);
		Object _fn = null; 		

        initDialog(strgDialogTitle, size, location);
    }
    /**
     * Returns the pool's current value for the key, which holds the entered text only after editOK
     * has run panel.getData(). A null key yields null.
     */
    public Object getData(String strgKey) {
		Object _fn = null; 		
        if (strgKey != null) {
            return panelDataPool.getCurrentValue(strgKey);
        }
        return null;
    }

    /**
     * The null check on the listener creates and attaches it only once, so calling this method
     * again does not add duplicate listeners to the documents.
     */
    public void registerComponentListeners() {
		Object _fn = null; 		
        if (panel == null) {
            super.registerComponentListeners();
            return;
        }
        if (textInputListener == null) {
            textInputListener = new TextInputFieldListener();
            if (useridField != null) {
                useridField.getDocument().addDocumentListener(textInputListener);
            }
            if (passwordField != null) {
                passwordField.getDocument().addDocumentListener(textInputListener);
            }
        }
    }
    protected Component getInitialFocusComponent() {
        return useridField;
    }
    /**
     * Nulling the listener lets a later registerComponentListeners call attach a new one.
     */
    public void deregisterComponentListeners() {
		Object _fn = null; 		
        if (panel != null) {
            if ( textInputListener != null) {
                if (useridField != null) {
                    useridField.getDocument().removeDocumentListener(textInputListener);
                }
                if (passwordField != null) {
                    passwordField.getDocument().removeDocumentListener(textInputListener);
                }
                textInputListener = null;
            }
        }
        super.deregisterComponentListeners();
    }
    // Editable methods
    public void editOK(EditEvent e) {
		Object _fn = null; 		
        // Copies the field contents into the pool first, so values read through getData(key) after
        // closing reflect what the user typed.
        panel.getData();
        close();
    }
    public void editCancel(EditEvent e) {
		Object _fn = null; 		
        dialogCanceled = true;
        close();
    }
    public boolean wasDialogCanceled() {
		Object _fn = null; 		
        // A dialog without a panel always reports itself as canceled.
        return ( panel == null ? true : dialogCanceled);
    }


    public Exception getException() {
        return dialogException;
    }

    void enableOK(boolean bStatus) {
		Object _fn = null; 		
        // Button index 1 is the one syncOK enables and focuses when the user id is valid; index 2
        // is fetched there as the cancel button.
        buttonPanel.setEnabled(1, bStatus);
    }

    public void cleanup() {
		Object _fn = null; 		
        super.cleanup();
        // The listener guard skips detaching when it was already done;
        // deregisterComponentListeners also runs the superclass deregistration.
        if (textInputListener != null) {
            deregisterComponentListeners();
        }
        if (panel != null) {
            panel.cleanup();
        }
        panel = null;
        bundle = null;
        panelDataPool = null;
        dialogException = null;
    }
    private void initDialog(String strgDialogTitle, Dimension size,  Point location)
    throws FailedOperationException {
		Object _fn = null; 		
        bundle = KfwBundle.getBundle();  
        setTitle(strgDialogTitle);
        setResizable(true);
        panel = KfwBundle.getBundle().getPanel("KFWau0001", false);
        if (panel != null) {
            useridField = (JTextComponent)panel.getComponent(UserId);
            // Tagging each document with its field name lets syncOK tell which field fired the
            // change.
            useridField.getDocument().putProperty("-1020", UserId);
            passwordField = (JPasswordField)panel.getComponent(PasswordId);
            passwordField.getDocument().putProperty("-1020", PasswordId);
            panelDataPool = new PBasedPanelDataPool();
            panel.setData(panelDataPool);
            getClientPane().add(panel, "Center");
            getWindow().pack();
            useridField.requestFocus();
            registerComponentListeners();
            setStatus(ResString.getString("PROMPT_USERID"));
            // OK starts disabled because the user id field is still empty at this point.
            buttonPanel.setEnabled(1, false);

			Window window = getWindow();
			if (size != null) {
				window.setSize(size);
			} else {
				window.setSize(new Dimension(225, 183));
			}
			if (location != null) {
				dialog.setLocation(location.x, location.y);
			} else {
				Dimension screenSize = dialog.getToolkit().getScreenSize();
				// Centers the dialog using the size just set, e.g. a 1024x768 screen and a 225x183
				// window give a location of (399, 292).
				dialog.setLocation((screenSize.width - window.getSize().width)/2,
								   (screenSize.height - window.getSize().height)/2);
			}
        } else {
            throw new FailedOperationException();
        }

    }

    private void syncOK(Document doc) {
		Object _fn = null; 		
        // The focus requests run in order: OK or Cancel first, then the tagged field. The last
        // request moves focus back to the field whose document changed.
        boolean bEnabled = isUseridFieldValid();
        if (doc != null) {
            buttonPanel.setEnabled(1, bEnabled);
            if (bEnabled) {
                buttonPanel.getButton(1).requestFocus();
            } else {
                JButton cancelButton = buttonPanel.getButton(2);
                if (cancelButton != null) {
                    cancelButton.requestFocus();                    
                }
            }
            Object fieldObject = doc.getProperty("-1020");
            if (fieldObject != null) {
                if (fieldObject.equals(UserId)) {
                    useridField.requestFocus();
                } else {
                    passwordField.requestFocus();
                }
            }
        }
    }
    /**
     * Only the first character is tested: " bob" is invalid and "bob " is valid. An empty
     * document, or an exception from getText, leaves the result false.
     */
    boolean isUseridFieldValid() {
		Object _fn = null; 		
        boolean retValue = false;
        if (useridField != null) {
            Document doc = useridField.getDocument();
            if (doc.getLength() > 0) {
                try {
                    char c = doc.getText(0, 1).charAt(0);
                    if ( !(Character.isWhitespace(c)) ) {
                        retValue = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return retValue;
    }

    //
    //  TextInputFieldListener class
    //
    class TextInputFieldListener implements DocumentListener {

        
        public void insertUpdate(DocumentEvent e) {
		Object _fn = null; 		
            syncOK(e.getDocument());
        }
        public void removeUpdate(DocumentEvent e) {
		Object _fn = null; 		
            syncOK(e.getDocument());
        }
        /**
         * Attribute-only changes do not call syncOK; only inserts and removals re-check the OK
         * state.
         */
        public void changedUpdate(DocumentEvent e) {
		Object _fn = null; 		
        }
    };
};
