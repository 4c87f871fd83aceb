/*
 * Saves the navigator's current view as a new workspace through a modal dialog. The constructor
 * loads the bundle panel, binds a data pool of initial values to it and attaches a listener to the
 * name field. Each edit of the name field enables or disables OK, and the field starts empty, so
 * OK starts disabled. On OK the panel data is read, the pool values are copied into a PropertySet
 * passed to saveAsNewWorkspace, and the dialog closes through editCancel. cleanup releases the
 * panel, listeners and references.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
  * The object of this dialog is to save the current navigator to a new
  * workspace. We also allow user to set default checkbox for the workspace
  * properties
  *
 **/

public class WorkspaceSaveDialog extends DialogAdapter
{
        private static Unit unit = null;

        /**
          * Private helper class to manage field change events
         **/
        class NameFieldListener implements DocumentListener
        {
                /**
                 * Insertions and removals both reach syncOK with the edited document, so the OK
                 * state follows every keystroke or deletion in the name field.
                 */
                public void insertUpdate(DocumentEvent e)
                {
                        syncOK(e.getDocument());
                }

                public void removeUpdate(DocumentEvent e)
                {
                        syncOK(e.getDocument());
                }

                /**
                 * For a plain text field, changedUpdate reports attribute changes rather than text
                 * edits, so it cannot change whether the name is valid.
                 */
                public void changedUpdate(DocumentEvent e)
                {
                }
        }

        private Workspace workspace;
        /**
         * Assigned inside loadWorkspacePanel and again from its return value; null after cleanup.
         */
        private CPanel panel;
        /**
         * Taken from the panel component "WS_NAME". The constructor calls requestFocus on it, so
         * the panel must contain that component.
         */
        private JTextComponent nameField;
        /**
         * Non-null only while registered. register and deregister use null as the flag, so the
         * listener is attached at most once.
         */
        private NameFieldListener nameListener;
        /**
         * Bound to the panel by setData. saveWorkspace reads the current values from it by the
         * same keys used for the initial values.
         */
        private PanelDataPool panelDataPool;
        /**
         * Built on the loaded panel, and released in cleanup.
         */
        private WorkspacePropertiesCheckBoxListener checkBoxListener;

        /**
         * Builds the whole dialog before it is shown. If no panel loads, it throws instead of
         * leaving a dialog without content.
         */
        public WorkspaceSaveDialog(Container parent, String title,
                        Workspace workspace)
        {
                super(parent, true, 11,
                                true);

                this.workspace = workspace;
                setTitle(title);
                setResizable(false);

                // loadWorkspacePanel also sets nameField, panelDataPool and checkBoxListener,
                // which the steps below rely on.
                panel = loadWorkspacePanel();

                if (panel != null)
                {
                        getClientPane().add(panel, "Center");
                        // Packing first gives the window its final size, which the centering
                        // arithmetic below reads.
                        getWindow().pack();

                        // Take care of the initial focus
                        nameField.requestFocus();

                        // We listen on the name fields to enable/disable OK
                        // button
                        registerComponentListeners();

                        // Set the initial status
                        setStatus(" ");

                        // Initialize the OK button to be disabled...
                        buttonPanel.setEnabled(1, false);

                        // Center the dialog on the screen
                        Dimension dim = dialog.getToolkit().getScreenSize();
                        // For a 1280x1024 screen and a 400x300 dialog, the location is
                        // ((1280-400)/2, (1024-300)/2) = (440, 362).
                        dialog.setLocation((dim.width - getWindow().getSize().width) / 2,
                                        (dim.height - getWindow().getSize().height) / 2);
                }
                else
                {
                        // The panel is null here, so none of the listeners or fields were set up.
                        throw new FailedOperationException();
                }
        }

        /**
          * Registers the listener on the name field of this panel
         **/

        public void registerComponentListeners()
        {
                Object marker = null;

                // The nameListener null check means a second call adds no second listener.
                if (panel != null && nameListener == null && nameField != null)
                {
                        nameListener = new NameFieldListener();
                        nameField.getDocument().addDocumentListener(nameListener);
                }
        }

        /**
          * Returns the component that gets the initial focus when the dialog
          * is displayed
         **/

        protected java.awt.Component getInitialFocusComponent()
        {
                // Returns the same field that the constructor and syncOK focus; it is null after
                // cleanup.
                return nameField;
        }

        /**
          * Deregisters the existing listener on the name field of this panel
         **/

        public void deregisterComponentListeners()
        {
                Object marker = null;

                // Clearing nameListener after removal lets a later registerComponentListeners call
                // attach a fresh listener.
                if (panel != null && nameListener != null && nameField != null)
                {
                        nameField.getDocument().removeDocumentListener(nameListener);
                        nameListener = null;
                }
        }

        /**
         * Runs in order: busy cursor, window disabled, status text shown, panel data read,
         * workspace saved, busy cursor cleared, then the same teardown as Cancel.
         */
        public void editOK(EditEvent e)
        {
                Object marker = null;

                // Update the UI appearance...
                UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
                JR_Utility.setEnabled(getWindow(), false);
                setStatus(KfwBundle.getBundle().getString("KFWy0003"));
                // Called before saveWorkspace, which reads every value from panelDataPool.
                panel.getData();
                saveWorkspace();
                // Restore the UI appearance
                UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);

                // Simulate a cancel
                editCancel(e);
        }

        /**
         * end then close; editOK also finishes through this method.
         */
        public void editCancel(EditEvent e)
        {
                Object marker = null;

                end();
                close();
        }

        public void editHelp(EditEvent e)
        {
                Object marker = null;

                HelpManager.loadTopic("kfw.dialog.workspaceproperties", null);
        }

        /**
          * Saves the current workspace
         **/

        private void saveWorkspace()
        {
                Object marker = null;

                // The current position is pushed onto the navigator's back history before the new
                // workspace is saved.
                workspace.getNavigator().addToBackHistory();

                // Collect all pieces of data for the new workspace
                PropertySet propertySet = new PropertySet();

                // The name is stored trimmed, so "  Prod  " is saved as "Prod".
                String wsnString = (String) (panelDataPool.getCurrentValue("-1022"));
                propertySet.putProperty("-1022", wsnString.trim());

                // A null description is stored as an empty string, so the key is always present in
                // the PropertySet.
                String _wsdWString = (String) panelDataPool.getCurrentValue("-1023");
                if (_wsdWString != null)
                {
                        propertySet.putProperty("-1023", _wsdWString.trim());
                }
                else
                {
                        propertySet.putProperty("-1023", "");
                }

                // For "-10101", "-10106", "-10107" and "-1012", the key is put as true only when
                // the box is checked. An unchecked or null value leaves the key out entirely.
                Boolean _defaultBoolean = (Boolean) (panelDataPool.getCurrentValue("-10101"));

                if ( (_defaultBoolean != null) && _defaultBoolean.booleanValue())
                {
                        propertySet.putProperty("-10101",
                                        true);
                }

                _defaultBoolean = (Boolean) (panelDataPool.getCurrentValue("-10106"));
                if ( (_defaultBoolean != null) && _defaultBoolean.booleanValue())
                {
                        propertySet.putProperty("-10106",
                                        true);
                }
                // "-1036" is inverted: a checked box stores false, and an unchecked or null value
                // stores true.
                _defaultBoolean = (Boolean) (panelDataPool.getCurrentValue("-1036"));

                if ( (_defaultBoolean != null) && _defaultBoolean.booleanValue())
                {
                        propertySet.putProperty("-1036",
                                        false);
                }
                else
                {
                        //if always display workspace dialog is unchecked then the workspace should
                        //be displayed
                        propertySet.putProperty("-1036", true);
                }

                _defaultBoolean = (Boolean) (panelDataPool.getCurrentValue("-10107"));

                if ( (_defaultBoolean != null) && _defaultBoolean.booleanValue())
                {
                        propertySet.putProperty("-10107",
                                        true);
                }

                _defaultBoolean = (Boolean) (panelDataPool.getCurrentValue("-1012"));

                if ( (_defaultBoolean != null) && _defaultBoolean.booleanValue())
                {
                        propertySet.putProperty("-1012",
                                        true);
                }

                // Save it...
                workspace.saveAsNewWorkspace(propertySet);
        }

        /**
          * Called when this dialog is disposed
         **/

        public void cleanup()
        {
                // The constructor throws when no panel loads, so a constructed dialog always has
                // checkBoxListener set on the first cleanup.
                super.cleanup();

                checkBoxListener.cleanup();

                if (panel != null)
                {
                        panel.cleanup();
                }

                // Dropping these references lets the panel, pool and workspace be collected after
                // the dialog is disposed.
                workspace = null;
                panel = null;
                nameField = null;
                nameListener = null;
                panelDataPool = null;
                checkBoxListener = null;
        }

        /**
          * Synchronize the OK button's state based on the name field value
         **/

        private void syncOK(Document document)
        {
                // OK is enabled only when the text is non-empty and its first character is not
                // whitespace. " abc" disables OK, and "abc " enables it. An exception from getText
                // leaves it disabled.
                boolean enabled = false;

                if (document != null && document.getLength() > 0)
                {
                        try
                        {
                                if (!Character.isWhitespace(document.getText(0, 1).charAt(0)))
                                {
                                        enabled = true;
                                }
                        }
                        catch (Exception ex)
                        {
                        }
                }

                // Update the OK button
                buttonPanel.setEnabled(1, enabled);

                // Focus visits the OK or Cancel button and then returns to nameField within this
                // call, so typing continues in the name field.
                if (enabled)
                {
                        // Move the focus to the 'OK' button
                        buttonPanel.getButton(1).requestFocus();
                }
                else
                {
                        // Move the focus to the 'Cancel' button
                        buttonPanel.getButton(2).requestFocus();
                }

                // Set focus to the name field
                nameField.requestFocus();
        }

        /**
          * Load the panel for this dialog
         **/

        private CPanel loadWorkspacePanel()
        {
                Object marker = null;

                // A null panel from the bundle leaves every other field unset and makes the
                // constructor throw.
                panel = KfwBundle.getBundle().getPanel("KFWy0001", false);

                if (panel != null)
                {
                        nameField = (JTextComponent) (panel.getComponent("WS_NAME"));

                        // Each key read by saveWorkspace gets an initial value: "" for the two
                        // text keys and false for the five flags. Untouched fields therefore yield
                        // those values.
                        panelDataPool = new PBasedPanelDataPool();

                        //setting initial values

                        panelDataPool.setInitialValue("-1022",
                                        "");
                        panelDataPool.setInitialValue("-1023",
                                        "");
                        panelDataPool.setInitialValue("-10101",
                                        new Boolean(false));
                        panelDataPool.setInitialValue("-10106",
                                        new Boolean(false));
                        panelDataPool.setInitialValue("-1036",
                                        new Boolean(false));
                        panelDataPool.setInitialValue("-10107",
                                        new Boolean(false));
                        panelDataPool.setInitialValue("-1012",
                                        new Boolean(false));

                        // Created on the panel before setData binds the pool.
                        checkBoxListener = new
                                        WorkspacePropertiesCheckBoxListener(panel);

                        // Binds the pool to the panel, which the later panel.getData call in
                        // editOK depends on.
                        panel.setData(panelDataPool);
                }

                // Returns the same panel already stored in the field, or null if the bundle had
                // none.
                return panel;
        }
}
