/*
 * Edits the text of one terminal script in a dialog with a File, Edit and Help menu bar over a
 * scrolling text area. Scripts come from and go back to the TerminalScriptMgr passed in: loadFile
 * binds the text area's Document and a TerminalScript, and saveFile writes the whole document back
 * through the manager. A document listener marks the script dirty and enables saving, and an undo
 * listener feeds an UndoManager whose undo and redo actions refresh each other's enabled state and
 * label. On cleanup the user is asked to save unsaved changes, then listeners are detached and
 * references dropped.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.adapters.TerminalScript;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.TerminalBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

public class TerminalScriptEditor extends DialogAdapter implements ActionListener {
    static Unit unit = null;
    static final Bundle resBundle = TerminalBundle.getBundle();
    /**
     * Its Document is the one that loadFile stores in document and that the undo and dirty
     * listeners watch.
     */
    private JTextArea             textArea      = new JTextArea();
    private JMenuBar              menubar       = new JMenuBar();
    /**
     * Set by loadFile and cleared by cleanup, so a null value means the dialog has already been
     * cleaned up.
     */
    Document                      document      = null;
    /**
     * Must be initialized before undoAction and redoAction, because their constructors call
     * update, which reads editor.undoManager.
     */
    private UndoManager           undoManager  = new UndoManager();
    private UndoLastAction        undoAction    = new UndoLastAction(this);
    private RedoAction            redoAction    = new RedoAction(this);
    /**
     * Used only by saveFile to copy the document's text into a string.
     */
    DefaultEditorKit              kit           = new DefaultEditorKit();
    private ScriptUndoableEditListener  scriptUndoListener = null;
    private ScriptDocumentListener      scriptDocListener  = null;
    private JMenu                 fileMenu;
    private JMenuItem             newMenu;
    private JMenuItem             saveMenu;
    private JMenuItem             saveAsMenu;
    private JMenuItem             exitMenu;
    private JMenu                 editMenu;
    private JMenu                 helpMenu;
    private JMenuItem             scriptHelpMenu;
    String                        scriptName     = "";
    String                        scriptText     = "";
    /**
     * Set by any document change and cleared only by a saveFile that completes; saveScript and the
     * Save As handler both read it.
     */
    boolean                       documentDirty  = false;
    TerminalScriptMgr              adapter = null;
    private static final Dimension WINDOW_SIZE = new Dimension(300, 400);
    /**
     * The script being edited; null after loadFile fails.
     */
    private TerminalScript scriptDef = null;
    
    //---------------------------------------------------------

    /**
     * TerminalScriptEditor constructor.
     */
    public TerminalScriptEditor(String scriptName, TerminalScriptMgr adaptr) {
        // The manager must be set before loadFile, which asks it for the script.
        adapter = adaptr;
        // retrieve base panel
        JPanel clientPanel = getClientPane();

        // setup edit menu.
        createMenu();

        // Initialize local vars
        this.scriptName = "";
        // A null or empty name becomes "", which makes updateTitle show the placeholder text
        // instead of a name.
        this.scriptName =  scriptName != null && !scriptName.equals("") ? scriptName : "";
        
        updateTitle(this.scriptName);

        // Must run before the listeners are added, because it sets document; its setText also
        // happens before any listener is attached, so the loaded text neither marks the script
        // dirty nor becomes an undo step.
        loadFile(scriptName);

        // Add proper object to base panel
        clientPanel.add(menubar,      "North");
        clientPanel.add(new JScrollPane(textArea), "Center");

        // add undo/redo support
        scriptUndoListener = new ScriptUndoableEditListener();
        document.addUndoableEditListener(scriptUndoListener);
        // Save starts disabled and is enabled by the first edit, while Save As stays enabled from
        // the start.
        saveAction.putValue("Name", resBundle.getString("TRM405"));
        saveAction.setEnabled(false);
        saveAsAction.putValue("Name", resBundle.getString("TRM406"));
        
        // add dirty switch listener
        scriptDocListener = new ScriptDocumentListener();
        document.addDocumentListener(scriptDocListener);

        // Size the dialog window
        dialog.setSize(WINDOW_SIZE);
        // If the window keeps WINDOW_SIZE, a 1280x1024 screen gives a location of ((1280-300)/2,
        // (1024-400)/2) = (490, 312).
        Dimension  dlgSize = dialog.getToolkit().getScreenSize();
        
        // Center on screen
        dialog.setLocation((dlgSize.width  - getWindow().getSize().width )/2,
                      (dlgSize.height - getWindow().getSize().height)/2);

    } // End of construtor
    
    //---------------------------------------------------------

    public void renderComponent() {
        // Focus goes to the text area only after the superclass has rendered the dialog.
        super.renderComponent();
        if (textArea != null)
            textArea.requestFocus();
    }
    
    //---------------------------------------------------------

    public void layout(boolean adjustToParent) 
    { 
        // adjustToParent is ignored; the only effect is focusing the text area with the caret at
        // the start of the text.
        if (textArea != null)
        {
            textArea.requestFocus ();
            textArea.setCaretPosition (0);
        }
    }
    
    //---------------------------------------------------------

    public void actionPerformed(ActionEvent event) {

        // process exit
        if (exitMenu.equals(event.getSource())) {
            // Exit closes the view and ends the session directly; cleanup is what later asks about
            // unsaved changes.
            close();
            end();
        } else
        // process new
        if (newMenu.equals(event.getSource())) {
            if (documentDirty) {
            }
            // The applet stays null for a desktop client; for a browser client it comes from
            // appContext, or from CNPAppContextMgr when there is none.
            Applet applet=null;
            // check to see if it's a browser or desktop operation
            if (CNPGlobalAppContext.isBrowserClient())
            {
                if (appContext != null)
                    applet = appContext.getApplet();
                else
                    applet = CNPAppContextMgr.getSafeApplet();
            }
            //----------------------------------------------------
            // Prompt for script name
            //----------------------------------------------------
            TerminalScriptPrompt prompt = new TerminalScriptPrompt(applet, adapter, resBundle.getString("TRM302"));
            prompt.run();        
            // The name is read once run returns; a null or empty name leaves the current script
            // and text untouched.
            String newScriptName = prompt.getScriptName();
            if (newScriptName != null && !newScriptName.equals("")) {
                scriptName = newScriptName;
                scriptText = "";
                // loadFile rebinds scriptDef to the stored script of that name or to a new one,
                // but the following lines then set both its text and the text area to the empty
                // scriptText.
                loadFile(scriptName);
                if (scriptDef != null)
                    scriptDef.setText(scriptText);
                // This edit passes through the attached listeners, so clearing a non-empty text
                // marks the script dirty and adds an undo step.
                textArea.setText(scriptText);
                updateTitle(scriptName);
            }
        } else
        // process help 
        if (scriptHelpMenu.equals(event.getSource())) {
            HelpManager.loadTopic("kfw.dialog.terminalscriptlanguage", null);
        }
    } // End actionPerformed()

    //---------------------------------------------------------

    private void saveScript() {
        // This runs from cleanup. The user is asked only when the text changed since the dialog
        // opened or the script was last saved.
        if (documentDirty) {
            // The message is built from scriptName, so the prompt names the script that would be
            // saved.
            String message = resBundle.getString("TRM414", scriptName);
            String title = resBundle.getString("TRM415");

            switch (JOptionPane.showConfirmDialog(dialog, message, title , JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null)) {
            // With YES_NO_OPTION the dialog returns YES, NO or CLOSED; closing the dialog is
            // treated like No and discards the name and text.
            case JOptionPane.CLOSED_OPTION  :
            case JOptionPane.NO_OPTION      :
                scriptName = "";
                scriptText = "";
                break;
            case JOptionPane.YES_OPTION     :
                // A failed save leaves documentDirty true and shows the error, but cleanup
                // continues tearing down afterwards.
                saveFile();
                break;
            case JOptionPane.CANCEL_OPTION  :
                break;
            }
        }
    } // End saveScript()

    //---------------------------------------------------------

    private void updateTitle(String name) {
        String base = "";
        if (name != null)
            base = name;
        // TRM400 is formatted with the name, or with the TRM401 text when the name is null or
        // empty.
        String msg = resBundle.getString("TRM400", base.equals("") ? resBundle.getString("TRM401") : base);
        
        // Finally update the title
        setTitle(msg);
    }

    // --------------------------------------------------------
    
    private void loadFile(String scriptName) {
        try {
            // The same text area is reused, so this is the same Document each time and the
            // listeners stay attached across New.
            document = textArea.getDocument();
            
            // A name the manager doesn't know gets a fresh TerminalScript; it is not stored until
            // saveFile calls putScript.
            scriptDef = adapter.getScript(scriptName);
            if (scriptDef == null) {
            
                // Script doesn't exist yet, so create it
                scriptDef = new TerminalScript();
                scriptDef.setName(scriptName);
                                
            }
            textArea.setText(scriptDef.getText());
        } catch (Exception e) {
            // On any failure scriptDef is nulled and the error shown, and the text area keeps
            // whatever text it had; a later saveFile then fails inside its own try and reports
            // that error too.
            e.printStackTrace();
            scriptDef = null;
            JOptionPane.showMessageDialog(dialog, e.toString());
        }
    }

    //---------------------------------------------------------
    
    final void saveFile() {
        try {
            StringWriter writer = new StringWriter();
            // Copies the whole document, from offset 0 to its length, as plain text.
            kit.write(writer, document, 0, document.getLength());
            scriptText = writer.toString();
            // The name is taken from scriptName at save time, which is how Save As stores the same
            // TerminalScript under a new name.
            scriptDef.setName(scriptName);
            scriptDef.setText(scriptText);
            adapter.putScript(scriptDef);
            // Cleared only after putScript returns, so a failure in any earlier step leaves the
            // script dirty.
            documentDirty = false;
        } catch (Exception e) {
            // Keeping the flag set lets the Save As handler restore the old name and makes cleanup
            // prompt again.
            documentDirty = true;
            JOptionPane.showMessageDialog(dialog, e.toString());
        }
    } // End saveFile()

    //---------------------------------------------------------
    
    private void createMenu() {
        //----------
        // File Menu
        //----------
        fileMenu    = new JMenu(resBundle.getString("TRM402"));
        // New and Exit are plain items handled in actionPerformed, while Save and Save As are the
        // action fields, already initialized because field initializers run before the constructor
        // body.
        newMenu     = new JMenuItem(resBundle.getString("TRM403"));
        saveAsMenu  = new JMenuItem(resBundle.getString("TRM406"));
        exitMenu    = new JMenuItem(resBundle.getString("TRM407"));

        // add action listeners
        newMenu.addActionListener(this);
        exitMenu.addActionListener(this);

        // add menu to menu bar
        fileMenu.add(newMenu);
        fileMenu.add(saveAction);
        fileMenu.add(saveAsAction);
        fileMenu.addSeparator();
        fileMenu.add(exitMenu);

        //----------
        // Edit Menu
        //----------
        editMenu = new JMenu(resBundle.getString("TRM408"));

        //new Actions
        DefaultEditorKit.CutAction cut    = new DefaultEditorKit.CutAction();
        // These editor-kit actions work on whichever text component has focus, here the script
        // text area.
        DefaultEditorKit.CopyAction copy  = new DefaultEditorKit.CopyAction();
        DefaultEditorKit.PasteAction paste= new DefaultEditorKit.PasteAction();

        //new titles
        cut.putValue  ("Name", resBundle.getString("TRM409"));
        copy.putValue ("Name", resBundle.getString("TRM410"));
        paste.putValue("Name", resBundle.getString("TRM411"));
 
        //add to menu
        editMenu.add(cut);
        editMenu.add(copy);
        editMenu.add(paste);
        editMenu.addSeparator();

        //undo action
        editMenu.add(undoAction);
        editMenu.add(redoAction);
        
        //----------
        // Help Menu
        //----------
        helpMenu       = new JMenu(resBundle.getString("TRM416"));
        scriptHelpMenu = new JMenuItem(resBundle.getString("TRM417"));
        // Help goes through actionPerformed, which opens the script-language topic.
        scriptHelpMenu.addActionListener(this);
        helpMenu.add(scriptHelpMenu);

        // add to menubar
        menubar.add(fileMenu);
        menubar.add(editMenu);
        menubar.add(helpMenu);

    } // End createMenu()
    
    //---------------------------------------------------------
    
    /**
     *  To clean up the view (as in cleanup()), remove reverse references to the view  
     *  like the owner of it .
     */
    public void cleanup() {
        // The document check makes teardown run once, since document is nulled below; saveScript
        // runs first, while the document is still attached so saveFile can read it.
        if (document != null) {
            saveScript();
            
            if (document != null) {
                document.removeDocumentListener(scriptDocListener);                    
                document.removeUndoableEditListener(scriptUndoListener);
                document = null;
            }
            if (menubar != null) {
                menubar.remove(fileMenu);
                menubar.remove(editMenu);
                fileMenu = null;
                editMenu = null;
            }
            if (newMenu != null) {
                newMenu.removeActionListener(this);
                newMenu = null;
            }
            if (scriptHelpMenu != null) {
                scriptHelpMenu.removeActionListener(this);
                scriptHelpMenu = null;
            }
            if (helpMenu != null) {
                helpMenu = null;
            }
            if (exitMenu != null) {
                exitMenu.removeActionListener(this);
                exitMenu = null;
            }
            // References are dropped before the superclass cleanup so the dialog keeps nothing
            // from this editing session.
            saveAction = null;
            saveAsAction = null;
            textArea = null;
            menubar = null;
            undoManager = null;
            undoAction = null;
            redoAction = null;
            kit = null;
            scriptName = null;
            scriptText = null;
            adapter = null;
            super.cleanup();
        }
    }
    
    //---------------------------------------------------------
    
    private javax.swing.AbstractAction saveAsAction = new javax.swing.AbstractAction() {
        public void actionPerformed( java.awt.event.ActionEvent e ) {
            // promptSave returns "" for a cancelled or empty entry, so nothing happens in that
            // case.
            String newName = promptSave();
            
            // if we want to save
            if (newName.length() > 0) {
                // The old name is kept so that a failed save, which leaves documentDirty set, can
                // restore it; only a successful save updates the title.
                String oldName = scriptName;
                scriptName = newName;
                
                // re-write it out
                saveFile();
                
                // update title
                if (documentDirty)
                    scriptName = oldName;
                else
                    updateTitle(scriptName);
            }
        } // End actionPerformed()
        
        //-----------------------------------------------------

        String promptSave() {
            Object args[] = new Object[1];
            args[0] = resBundle.getString("TRM406");
            String message = resBundle.getString("TRM404", args);
    
            String okButtonText = resBundle.getString("TRM404.ok");
            String cancelButtonText = resBundle.getString("TRM404.cancel");
            String helpButtonText = resBundle.getString("TRM404.help");
            // The script extension is removed from the end before the name is shown for editing,
            // so a name made of "logon" followed by that extension is offered as "logon";
            // lastIndexOf means only the final occurrence is cut.
            String scriptNameNow = scriptName.endsWith(resBundle.getString("TRM404.scriptExt"))
                ? scriptName.substring(0, scriptName.lastIndexOf(resBundle.getString("TRM404.scriptExt")))
                : scriptName
                ;
        
            int x = 0, y = 0;
            // For a 300 by 400 dialog this gives x = 150 - 150 = 0 and y = 400 / 3 = 133.
            x = dialog.getWidth()/2 - 150;
            y = dialog.getHeight()/3;
        
            // prompt the user for the new script name
            String newName  = VDEWizard.promptWizard(dialog, message, okButtonText, cancelButtonText, helpButtonText, 0, scriptNameNow,  x, y
                ,resBundle.getString("TRM.VDEWizard"), resBundle.getString("TRM.VDEWizard.prompt"), resBundle);
        
            // A null result from the wizard is turned into "" so the caller only has to check the
            // length.
            if (newName == null || newName.equals(""))
                return("");
            else
                return(newName);
        } // End promptSave()
    }; // End saveAsAction

    //---------------------------------------------------------
    
    private javax.swing.AbstractAction saveAction = new javax.swing.AbstractAction() {
        // Saves under the current name; unlike Save As, it neither changes the name nor updates
        // the title.
        public void actionPerformed( java.awt.event.ActionEvent e ) {

            // re-write it out
            saveFile();
        } // End actionPerformed()
    };
    
    //---------------------------------------------------------
    // Records document edits in the undo manager

    class ScriptUndoableEditListener implements UndoableEditListener {
        /**
         * UndoManager.addEdit also discards any edits that could still be redone, so a new edit
         * after an undo disables Redo.
         */
        public void undoableEditHappened(UndoableEditEvent event) {
            //remember edit
            undoManager.addEdit(event.getEdit());

            // update state of undo/redo actions
            undoAction.update();
            redoAction.update();
        } // End undoableEditHappened()

    } // End ScriptUndoableEditListener

    //---------------------------------------------------------
    // Document listener for dirty switch

    class ScriptDocumentListener implements DocumentListener {
        /**
         * Any change, including ones made by undo, redo or New, enables both save actions and
         * marks the script dirty until it is saved.
         */
        public void insertUpdate(DocumentEvent e) {
            // Any change enables both save actions and marks the script dirty until it is saved.
            saveAction.setEnabled(true);
            saveAsAction.setEnabled(true);
            documentDirty = true;
        } // End insertUpdate()
        
        public void removeUpdate(DocumentEvent e) {
            saveAction.setEnabled(true);
            saveAsAction.setEnabled(true);
            documentDirty = true;
        } // End removeUpdate()
    
        public void changedUpdate(DocumentEvent e) {
            saveAction.setEnabled(true);
            saveAsAction.setEnabled(true);
            documentDirty = true;
        } // End changedUpdate()

    } // End ScriptDocumentListener

    //---------------------------------------------------------

    static class RedoAction extends AbstractAction {
        /**
         * A static nested class, so it reaches the manager and the undo action through this
         * explicit editor reference.
         */
        private final TerminalScriptEditor editor;

        public RedoAction(TerminalScriptEditor editor) {
            super(resBundle.getString("TRM413"));
            this.editor = editor;
            // Sets the initial state: disabled with the default label, because the new undo
            // manager has nothing to redo.
            update();
        }
    
        public void actionPerformed(ActionEvent e) {
            // After a redo there is something to undo again, so the undo action is refreshed as
            // well as this one.
            editor.undoManager.redo();
            editor.undoAction.update();
            update();
        } // End actionPerformed()
    
        public void update() {
            // While a redo is possible the label becomes the manager's presentation name;
            // otherwise it falls back to the TRM413 text.
            if (editor.undoManager.canRedo()) {
                setEnabled(true);
                putValue("Name", editor.undoManager.getRedoPresentationName());
            } else {
                setEnabled(false);
                putValue("Name", resBundle.getString("TRM413"));
            }
        } // End update()

    } // End RedoAction

    //---------------------------------------------------------

    static class UndoLastAction extends AbstractAction {
        private final TerminalScriptEditor editor;

        public UndoLastAction(TerminalScriptEditor editor) {
            // Built while the editor's fields are still being initialized, so update can only rely
            // on undoManager, which is declared before this field.
            super(resBundle.getString("TRM412"));
            this.editor = editor;
            update();
        }
    
        public void actionPerformed(ActionEvent e) {
            // Undoing changes the document, so the dirty listener marks the script dirty again
            // even if it was saved.
            editor.undoManager.undo();
            editor.redoAction.update();
            update();
        } // End actionPerformed()
        
        public void update() {
            // Mirrors RedoAction.update, using the TRM412 text as the label while nothing can be
            // undone.
            if (editor.undoManager.canUndo()) {
                setEnabled(true);
                putValue("Name", editor.undoManager.getUndoPresentationName());
            } else {
                setEnabled(false);
                putValue("Name", resBundle.getString("TRM412"));
            }
        } // End update()
        
    } // End UndoLastAction
    
    //---------------------------------------------------------

} // End class TerminalScriptEditor
