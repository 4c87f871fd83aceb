/*
 * A Swing panel that lists the terminal scripts a TerminalScriptMgr holds for the current terminal
 * type, lets the user run, stop, record, stop recording, edit and delete them, and picks a startup
 * script from a combo box. The constructor reads the manager's state, builds the components, fills
 * them through updateComponentFromState and then registers the panel as a script listener. Every
 * button, the name field and the combo box report to actionPerformed, which dispatches by event
 * source. updateComponentFromState rebuilds the list and the combo from the manager, collecting
 * names first in a bounded sorted array. A script state event with state 3 triggers a delayed
 * rebuild on the event thread, and cleanup detaches and drops everything, so it must be the
 * panel's last call.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.pres.adapters.TerminalScript;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that shows and drives one manager's scripts; it listens to its own controls and to the
 * manager's script events, and can be supplied to the terminal configuration panel.
 */
public class TerminalScriptsPanel
extends JPanel
implements ActionListener, TerminalScript.RuntimeListener, TerminalConfigPanel.TerminalConfigPanelSupplier {
	////////////
	// CONSTANTS
	private final static Bundle resBundle = TerminalBundle.getBundle();
	private final static Bundle kfwBundle = KfwBundle.getBundle();
	/**
	 * Font is named by the framework bundle, so the family can change without a code change.
	 */
	private final static Font TextFont = new Font(kfwBundle.getString("font0002"), Font.PLAIN, 12);
	
	////////////
	// VARIABLES
	static Unit unit = null;
	
	/////////////////////
	// NESTED DECLARATION
	class listObject {
		////////////////
		// VARIABLES
		boolean isGlobal;
		/**
		 * Script name; it is both the list's display text and the key for equality.
		 */
		String name;

		/////////////////
		// IMPLEMENTATION
		listObject(String newName, boolean isGlob) {
			name = newName;
			isGlobal = isGlob;
		}

		public String toString() {
			return name;
		}

		/**
		 * Equality looks at the name alone and ignores isGlobal, so two entries with the same name
		 * count as equal.
		 */
		public boolean equals(Object listObj) {
			if (listObj == this) {
				return true;
			}
			if (listObj instanceof listObject) {
				if (((listObject) listObj).name.equals(name)) {
					return true;
				}
			}
			return false;
		}

		public boolean isGlobal() {
			return isGlobal;
		}
	}

	/////////////////
	// IMPLEMENTATION
	public TerminalScriptsPanel(TerminalScriptMgr adapter) {
		///////////////////
		// Layout the panel

		super(new BorderLayout());
		
		///////////////////////////////////////////////////
		// Initialize the scripts editor member attributes
		_adapter = adapter;
		// Terminal type filters which scripts are listed and appears in the frame title.
		currentTerminalType = _adapter.getActiveTerminalType();
		originalTerminalType = currentTerminalType;
		originalStartupScript = _adapter.getStartupScript();
		// Model shared by the list box and by updateComponentFromState, which empties and refills
		// it on each rebuild.
		scripts = new DefaultListModel();

		//////////////////////////////////////////////////////
		// Layout the panel's client components too numerous to mention
		layoutClientPane();

		/////////////////////////////////////////////////////////////////////////////////
		// Get some initial values for the client components from the current adapter
		updateComponentFromState();

		//////////////////////////////////////////////
		// Render the client components for the screen
		refresh();

		//////////////////////////////
		// Reset the status bar message
		displayMessage(" ");

		///////////////////////////////////////////
		// Register this panel as a listener to the
		// current adapter in case of player events
		_adapter.addScriptListener(this);
	}

	/**
	 * Builds the components once; the constructor calls it before updateComponentFromState because
	 * that method reads and writes tfScriptName, the list model and the combo box.
	 */
	private void layoutClientPane()
	{
		GridBagConstraints gbLayout;

		/////////////////////
		// Create the frames

		clientPane = new JPanel( new GridBagLayout() );

		clientPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// GridLayout ignores the GridBagConstraints passed when components are added; with one row
		// fixed it adds columns as needed, so the list and the button column sit side by side in
		// equal widths.
		scriptNamesFrame = new JPanel( new GridLayout(1,1) );
		scriptNamesFrame.setBorder( BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				resBundle.getString("TRM201") + currentTerminalType,
				TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION,
				BorderTitleFont,
				Colors.borderTextForeground()
		));
		
		gbLayout = new GridBagConstraints();
		gbLayout.gridx = 0;
		gbLayout.gridy = GridBagConstraints.RELATIVE;
		gbLayout.anchor = GridBagConstraints.NORTHWEST;
		gbLayout.fill = GridBagConstraints.BOTH;
		gbLayout.weightx = 0.50;
		gbLayout.weighty = 0.0;
		
		lbGlobalScripts = new JList(scripts);
		spGlobalScripts = new JScrollPane(lbGlobalScripts);
		lbGlobalScripts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting a row copies its name into the text field, and losing the selection (including
		// when the model is emptied) clears it; either way the buttons are then re-evaluated.
		lbGlobalScripts.addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				String string = "";
				int index = lbGlobalScripts.getSelectedIndex();
				if (index >= 0) {
					listObject obj = (listObject) scripts.getElementAt(index);
					string = obj.toString();
					tfScriptName.setText( string );
				}
				else {
					tfScriptName.setText( "" );
				}
				updateButtonState();
			}
		});
		gbLayout.gridwidth = 2;
		scriptNamesFrame.add( spGlobalScripts, gbLayout );

		gbLayout.gridx = GridBagConstraints.RELATIVE;
		
		tfScriptName = new JTextField(10);
		tfScriptName.addActionListener(this);
		tfScriptName.requestFocus();

		btnRun = new JButton( resBundle.getString("TRM202") );
		btnRun.setMnemonic( resBundle.getMnemonic("TRM202") );
		btnRun.addActionListener(this);
		
		btnStop = new JButton( resBundle.getString("TRM203") );
		btnStop.setMnemonic( resBundle.getMnemonic("TRM203") );
		btnStop.addActionListener(this);
		
		btnRecord = new JButton( resBundle.getString("TRM204") );
		btnRecord.setMnemonic( resBundle.getMnemonic("TRM204") );
		btnRecord.addActionListener(this);
		
		btnStopRecord = new JButton( resBundle.getString("TRM205") );
		btnStopRecord.setMnemonic( resBundle.getMnemonic("TRM205") );
		btnStopRecord.addActionListener(this);
		
		btnEdit = new JButton( resBundle.getString("TRM206") );
		btnEdit.setMnemonic( resBundle.getMnemonic("TRM206") );
		btnEdit.addActionListener(this);
		
		btnDelete = new JButton( resBundle.getString("TRM207") );
		btnDelete.setMnemonic( resBundle.getMnemonic("TRM207") );
		btnDelete.addActionListener(this);
		
		// Text field on top and the six buttons below it, one per row, each spanning the column's
		// width.
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gridBag = new GridBagConstraints();
		gridBag.gridwidth = 1;
		gridBag.gridx = 0;
		gridBag.gridy = GridBagConstraints.RELATIVE;
		gridBag.fill = GridBagConstraints.BOTH;
		gridBag.insets = new Insets(1,3,1,3);
		gridBag.weightx = 0.50;
		gridBag.weighty = 0.0;
		
		panel.add(tfScriptName, gridBag);
		panel.add(btnRun, gridBag);
		panel.add(btnStop, gridBag);
		panel.add(btnRecord, gridBag);
		panel.add(btnStopRecord, gridBag);
		panel.add(btnEdit, gridBag);
		panel.add(btnDelete, gridBag);
		gbLayout.gridheight = 7;
		scriptNamesFrame.add( panel, gbLayout );
		gbLayout.gridwidth = 1;
		gbLayout.gridheight = 1;

		gbLayout.gridx = 0;
		gbLayout.gridy = GridBagConstraints.RELATIVE;
		gbLayout.gridwidth = 1;
		
		startupScriptFrame = new JPanel( new GridLayout(1,1) );
		startupScriptFrame.setBorder( BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				resBundle.getString("TRM209"),
				TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION,
				BorderTitleFont,
				Colors.borderTextForeground()
		));
		
		cbStartupScript = new JComboBox();
		cbStartupScript.addActionListener(this);
		startupScriptFrame.add( cbStartupScript );

		statusBar = new StatusBar();
		statusBar.setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));
		statusBarMessageAreaText = " ";
		statusBarMessageArea = new JLabel( statusBarMessageAreaText );
		statusBarHandle = statusBar.addComponent( statusBarMessageArea, 0 );
		
		clientPane.add( scriptNamesFrame, gbLayout );
		clientPane.add( statusBar, gbLayout );

		// Startup-script frame goes in column 2, row 0 of the client pane, to the right of the
		// script frame, at its own size since fill is NONE.
		gbLayout.gridx = 2;
		gbLayout.gridy = 0;
		gbLayout.gridheight = 1;
		gbLayout.gridwidth = 1;
		gbLayout.weightx = 1;
		gbLayout.fill = GridBagConstraints.NONE;
		clientPane.add( startupScriptFrame, gbLayout );

		// Preferred width is held to the minimum width while the preferred height is kept.
		clientPane.setPreferredSize( new Dimension( clientPane.getMinimumSize().width, clientPane.getPreferredSize().height ) );
		
		//
		// Add the client pane to the panels center area
		add( clientPane, BorderLayout.CENTER );
	}

	public void requestInitialFocus() {
		tfScriptName.requestFocus();
	}
	
	/**
	 * Defaults are set first, then the selection decides Run and Delete, then a non-empty name
	 * turns on Edit and Delete, and last player or recorder activity overrides. Example: no row
	 * selected, "abc" typed, nothing active gives Run off, Stop off, Record on, Stop Record off,
	 * Edit on, Delete on; with the player active Run, Record and Stop Record go off and Stop on,
	 * while Edit and Delete keep their earlier values.
	 */
	public void updateButtonState()
	{
		btnRun.setEnabled(true);
		btnStop.setEnabled(false);
		btnRecord.setEnabled(true);
		btnStopRecord.setEnabled(false);
		btnEdit.setEnabled(false);

		if (lbGlobalScripts.getSelectedIndex() < 0) {
			btnDelete.setEnabled(false);
			btnRun.setEnabled(false);
		}
		else {
			btnDelete.setEnabled(true);
			btnRun.setEnabled(true);
		}

		if ( !tfScriptName.getText().equals("") ) {
			btnEdit.setEnabled(true);
			btnDelete.setEnabled(true);
		}

		if( _adapter.isPlayerActive() ) {
			btnRun.setEnabled(false);
			btnStop.setEnabled(true);
			btnRecord.setEnabled(false);
			btnStopRecord.setEnabled(false);
		}
		else if( _adapter.isRecorderActive() ) {
			btnRecord.setEnabled(false);
			btnStopRecord.setEnabled(true);
			btnRun.setEnabled(false);
			btnStop.setEnabled(false);
		}
	}

	public void renderComponent()
	{
		updateButtonState();
		revalidate();
	}

	/**
	 * Nothing on this panel is checked, so it always reports the fields as valid.
	 */
	public boolean validateFields()
	{
		return( true );
	}

	public void refresh() {
		renderComponent();
	}

	/**
	 * Runs the name typed in the field, which need not be the selected row; the name is also kept
	 * in scriptName.
	 */
	public void actionRun() {
		scriptName = tfScriptName.getText();

		if ( !scriptName.equals("") ) {
			//////////////////////////////////////////
			// Attempt to run the script with the name
			// in the text field
			if (!_adapter.startPlayer( scriptName )) {
				// The player could not be started
				displayMessage( resBundle.getString("TRM210") );
			}
		}
		else {
			displayMessage( resBundle.getString("TRM211") );
		}
	}
	
	/**
	 * If the player and recorder are both active, only the player is stopped.
	 */
	public void actionStop() {
		if( _adapter.isPlayerActive() ) {
			_adapter.stopPlayer();
		}
		else if( _adapter.isRecorderActive() ) {
			_adapter.stopRecorder();
		}
		else {
			displayMessage( resBundle.getString("TRM212") );
		}
	}
	
	/**
	 * Name and timeout are read from the prompt after run returns; a null name starts nothing. The
	 * list is not rebuilt here, so a new recording appears only after actionStopRecord.
	 */
	public void actionRecord() {
		if( !_adapter.isRecorderActive() ) {
			TerminalScriptPrompt prompt =
				new TerminalScriptPrompt(
					null,
					_adapter,
					resBundle.getString("TRM300")
				);
			prompt.run();
			String prompted = prompt.getScriptName();
			int timeoutInterval = prompt.getTimeout();

			///////////////////////////////////////////////////////////
			// If the user did not cancel the get the name to save the
			// recorded terminal script under
			if( prompted != null ) {
				scriptName = prompted;
				if (!_adapter.startRecorder( scriptName, timeoutInterval )) {
					displayMessage( resBundle.getString("TRM213") );

					return;
				}
			}
		}
		else {
			displayMessage( resBundle.getString("TRM215") );
		}
	}
	
	/**
	 * The lists are rebuilt even when stopping fails or nothing was recording, so a finished
	 * recording shows up in the list and the startup combo.
	 */
	public void actionStopRecord() {
		if( _adapter.isRecorderActive() ) {
			if (!_adapter.stopRecorder()) {
				displayMessage( resBundle.getString("TRM214") );
			}
		}
		else {
			displayMessage( resBundle.getString("TRM216") );
		}

		updateComponentFromState();
		refresh();
	}
	
	/**
	 * Edits the typed name rather than the selected row; once run returns the lists are rebuilt to
	 * pick up any saved changes.
	 */
	public void actionEdit() {
		String scriptName = tfScriptName.getText();
		
		TerminalScriptEditor win = new TerminalScriptEditor( scriptName, _adapter );
		win.setModal(true);
		win.run();

		updateComponentFromState();
		refresh();
	}

	/**
	 * The selected row is removed from the model, but the manager deletes the name in the text
	 * field; these agree when the field was filled by selecting that row. With no selection
	 * nothing is removed, yet the startup script can still be cleared below.
	 */
	public void actionDelete() {
		String scriptToDelete = tfScriptName.getText();

		int index = lbGlobalScripts.getSelectedIndex();
		listObject obj;
		if (index >= 0) {
			obj = (listObject) scripts.getElementAt(index);
			scripts.removeElementAt(index);
			tfScriptName.setText("");

			if (scripts.size() <= 0) {
				tfScriptName.setText("");
			}
			lbGlobalScripts.repaint();
			
			_adapter.removeScript(scriptToDelete);
		}

		// Deleting the current startup script resets the manager's startup script to empty so it
		// never names a missing script.
		if( scriptToDelete.equals(currentStartupScript) ) {
			_adapter.setStartupScript("");
		}

		updateComponentFromState();
		refresh();
	}
	
	/**
	 * The status message is cleared first, so any message set by an action is the one left
	 * showing; button state is re-evaluated after every event.
	 */
	public void actionPerformed(ActionEvent ae) {
		displayMessage(" ");

		if ( ae.getSource() == btnRun ) {
			actionRun();
		}
		else if ( ae.getSource() == btnStop ) {
			actionStop();
		}
		else if ( ae.getSource() == btnRecord ) {
			actionRecord();
		}
		else if ( ae.getSource() == btnStopRecord ) {
			actionStopRecord();
		}
		else if ( ae.getSource() == btnDelete ) {
			actionDelete();
		}
		else if ( ae.getSource() == btnEdit ) {
			actionEdit();
		}
		else if ( ae.getSource() == tfScriptName ) {
			actionEdit();
		}
		else if ( ae.getSource() == cbStartupScript ) {
			// Combo events raised while the rebuild clears it are skipped; the none entry maps to
			// an empty name, and the manager is written only on a real change, which then also
			// marks the owning workspace as changed.
			if (!_noUpdate) {
				String newStartupScript = (String) cbStartupScript.getSelectedItem();
				if( newStartupScript.equals(_none) ) {
					newStartupScript = "";
				}
				if( !currentStartupScript.equals( newStartupScript ) ) {
					_adapter.setStartupScript( newStartupScript );
					// Value is read back from the manager rather than taken from the combo, so
					// later comparisons use what the manager actually stored.
					currentStartupScript = _adapter.getStartupScript();
					if( _adapter instanceof TerminalEmulatorAdapter ) {
						Workspace uwin = ((TerminalEmulatorAdapter)_adapter).getWorkspace();
						if( uwin != null ) {
							uwin.setWorkspaceChanged(true);
						}
					}
				}
			}
		}

		updateButtonState();
	}

	/**
	 * Retitles the script frame for the new type and optionally clears the startup script before
	 * rebuilding, since the list shows only scripts of the current type.
	 */
	public void updateTerminalType(String terminalType, boolean resetStartupScript) {
		currentTerminalType = terminalType;

		scriptNamesFrame.setBorder( BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),
			resBundle.getString("TRM201") + currentTerminalType,
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION,
			BorderTitleFont,
			Colors.borderTextForeground()
		));
		
		if ( resetStartupScript ) {
			_adapter.setStartupScript("");
		}

		updateComponentFromState();
		refresh();
	}

	public void updateComponentFromState()
	{
		// Emptying the list clears the selection, and its listener the text field, so the name is
		// read first.
		String nameToLookFor = tfScriptName.getText();

		///////////////////////////////////////////////
		// Remove the current script names from the UI
		scripts.removeAllElements();

		///////////////////////////////////////////////////////////
		// Add all the local script file names to the list display
		sortedArrayInitialization();
		// A script is listed only when its own name matches the key it is stored under and its
		// terminal type equals the current one.
		Enumeration scriptsEnum = _adapter.scripts();
		while(scriptsEnum.hasMoreElements()) {
			String scriptname = (String)scriptsEnum.nextElement();
			TerminalScript script = _adapter.getScript( scriptname );

			String scriptName = script.getName();
			String scriptType = script.getScriptTerminalType();
			if( scriptname.equals(scriptName) && scriptType.equals(currentTerminalType) )
				sortedArrayInsert( scriptname );
		}

		listObject object;
		
		/////////////////////////////////////////////
		// Add all the scripts from the sorted array (from previous sorted insert)
		for(int i = 0; i < sortedArrayCurrentCount; ++i) {
			object = new listObject(sortedArray[i], true);
			scripts.addElement(object);
		}
		// Emptying the array leaves the next rebuild starting from zero entries.
		sortedArrayClear();

		// Restores the selection after the rebuild, using the name read before it.
		if ( ! nameToLookFor.equals("") ) {
			listObject local;
			for (Enumeration scriptsEnum2 = scripts.elements(); scriptsEnum2.hasMoreElements(); ) {
				local = (listObject) scriptsEnum2.nextElement();
				if ( nameToLookFor.equals(local.name) ) {
					lbGlobalScripts.setSelectedValue(local, true);
					break;
				}
			}
		}
		
		/////////////////////////////////////////////////////
		// Get the 'startup' script as selected by the user
		// for the current terminal type
		currentStartupScript = _adapter.getStartupScript();

		///////////////////////////////////////////////////
		// Remove the 'startup' scripts from the UI
		_noUpdate = true;
		// Only the clearing and the none entry run with _noUpdate set; later addItem and
		// setSelectedItem calls do raise events, but they select the value already current, so
		// actionPerformed finds no change.
		if (cbStartupScript.getItemCount() > 0) {
			cbStartupScript.removeAllItems();
		}

		////////////////////////////////////////
		///// Add in the empty script name
        cbStartupScript.addItem( _none );
		_noUpdate = false;

        //////////////////////////////////////
		///// if the startup script is empty
		///// show the empty script in the list
		if ( currentStartupScript.equals("") ) {
			cbStartupScript.setSelectedItem( _none );
		}

		//////////////////////////////////////////
		///// Add the scripts to startup script list
		listObject local;
		String name; 
		// The combo gets the same sorted names as the list, after the none entry; the stored
		// startup script is reselected if it is among them, otherwise the combo stays on the none
		// entry.
		for ( Enumeration scriptsEnum2= scripts.elements(); scriptsEnum2.hasMoreElements(); ) {
			local = (listObject) scriptsEnum2.nextElement();
			name = local.toString();
			cbStartupScript.addItem( name );
			if ( currentStartupScript.equals(name) ) {
				cbStartupScript.setSelectedItem( name );
			}
		}
	}

	/**
	 * Converts the none label back to an empty name for callers.
	 */
	public String getStartupScript() {
		return _none.equals( currentStartupScript ) ? "" : currentStartupScript;
	}
	
	/**
	 * Only state 3 schedules a rebuild; every state event refreshes the buttons, since player and
	 * recorder activity decide which are enabled.
	 */
	public void scriptStateEvent(TerminalScript.StateEvent evt) {
		if( evt.getState() == 3 ) {
			deferredUpdate();
		}
		updateButtonState();
	}

	/**
	 * Prompt and message events need no response from this panel.
	 */
	public void scriptPromptEvent(TerminalScript.StateEvent evt) {
	}

	public void scriptMsgEvent(TerminalScript.StateEvent evt) {
	}

	// Refreshes the script lists shortly after a script state change, on the event thread
	private void deferredUpdate() {
		(new Thread() {
			// The wait runs on its own thread so the event thread is not blocked; an interrupted
			// sleep is ignored and the update simply runs sooner.
			public void run() {
				try {
					Thread.sleep(500L);
				}
				catch(Exception e) {
				}

				// The rebuild is posted to the event thread because Swing components must be
				// changed there.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateComponentFromState();
						refresh();
					}
				});
			}
		}).start();
	}

	private void displayMessage(String text) {
		statusBarMessageArea.setText(text);
	}

	/**
	 * Hides the panel, removes it as a listener from each control and from the manager, and nulls
	 * the references; most other methods dereference these fields, so nothing else may be called
	 * afterwards.
	 */
	public void cleanup() {
		setVisible( false );

		if ( btnRun != null ) {
			btnRun.removeActionListener(this);
			btnRun = null;
		}

		if ( btnStop != null ) {
			btnStop.removeActionListener(this);
			btnStop = null;
		}

		if ( btnRecord != null ) {
			btnRecord.removeActionListener(this);
			btnRecord = null;
		}

		if ( btnStopRecord != null ) {
			btnStopRecord.removeActionListener(this);
			btnStopRecord = null;
		}

		if ( btnEdit != null ) {
			btnEdit.removeActionListener(this);
			btnEdit = null;
		}
		
		if ( btnDelete != null ) {
			btnDelete.removeActionListener(this);
			btnDelete = null;
		}

		if ( tfScriptName != null ) {
			tfScriptName.removeActionListener(this);
			tfScriptName = null;
		}

		if ( cbStartupScript != null ) {
			cbStartupScript.removeActionListener(this);
			cbStartupScript = null;
		}

		clientPane.remove( statusBar );
		statusBar = null;
		statusBarHandle = null;
		statusBarMessageAreaText = null;
		
		clientPane.remove( scriptNamesFrame );
		scriptNamesFrame = null;

		clientPane.remove( startupScriptFrame );
		startupScriptFrame = null;
		
		_adapter.removeScriptListener(this);
		scripts = null;
		scriptName = null;
		_adapter = null;
	}

	/**
	 * Static fields are set in textual order, so kfwBundle is ready when this font is built;
	 * layoutClientPane uses it only at construction time.
	 */
	private static Font BorderTitleFont = new Font(
		kfwBundle.getString("font0007"), Font.PLAIN, 12
	);
	private javax.swing.JPanel clientPane;
	private javax.swing.JPanel scriptNamesFrame;
	private javax.swing.JTextField tfScriptName;
	private javax.swing.JScrollPane spGlobalScripts;
	private javax.swing.JList lbGlobalScripts;
	private javax.swing.JButton btnRun;
	private javax.swing.JButton btnStop;
	private javax.swing.JButton btnRecord;
	private javax.swing.JButton btnStopRecord;
	private javax.swing.JButton btnEdit;
	private javax.swing.JButton btnDelete;
	private javax.swing.JPanel startupScriptFrame;
	private javax.swing.JComboBox cbStartupScript;
	private StatusBar statusBar;
	private JLabel statusBarMessageArea;
	private String statusBarMessageAreaText;
	private java.lang.Object statusBarHandle;
	private DefaultListModel scripts;
	private TerminalScriptMgr _adapter;
	private String scriptName;
	private String currentTerminalType;
	private String currentStartupScript;
	private String originalTerminalType;
	private String originalStartupScript;
	/**
	 * Set while updateComponentFromState empties and seeds the combo so the resulting events do
	 * not change the startup script.
	 */
	private boolean _noUpdate = false;
	/**
	 * Instance initializers run right after the super call in the constructor, so this label is
	 * set before updateComponentFromState needs it.
	 */
	String _none = resBundle.getString("TRM217");
	
	//////////////////////////////////////////////////////////////////////////
	// NOTE The scripts are collected in a bounded, sorted back-end array   //
	// before they are added to the list box.                               //
	//////////////////////////////////////////////////////////////////////////
	
	////////////
	// CONSTANTS
	private int TERMINAL_SCRIPT_ENTRIES_MINIMUM = 0;
	/**
	 * The configured list size is clamped to the range 0..1024, and 256 is used when the setting
	 * is absent or unreadable.
	 */
	private int TERMINAL_SCRIPT_ENTRIES_MAXIMUM = 1024;
	private int TERMINAL_SCRIPT_ENTRIES_DEFAULT = 256;
	
	////////////
	// VARIABLES
	private int sortedArrayMaximumCount;
	/**
	 * Holds at most sortedArrayMaximumCount names in ascending order; slots at and beyond
	 * sortedArrayCurrentCount are null.
	 */
	private String[] sortedArray;
	private int sortedArrayCurrentCount;
	private int sortedArrayCurrentPtr;
	private boolean sortedArrayIsFull;

	private void sortedArrayInitialization() {
		// Example: a setting of "5000" gives 1024, "-3" gives 0 (so no scripts are listed), and a
		// non-numeric value gives 256.
		String value = CNPGlobalAppContext.getProperty( resBundle.getString("-5215") );
		if ( value != null ) {
			try {
				sortedArrayMaximumCount = new Integer( value ).intValue();
				if ( sortedArrayMaximumCount < TERMINAL_SCRIPT_ENTRIES_MINIMUM ) {
					sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_MINIMUM;
				}
				else if ( sortedArrayMaximumCount > TERMINAL_SCRIPT_ENTRIES_MAXIMUM ) {
					sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_MAXIMUM;
				}
			}
			catch( Exception e ) {
				sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_DEFAULT;
			}
		}
		else {
			sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_DEFAULT;
		}
		// A new array is allocated on every rebuild, so a changed setting takes effect on the next
		// refresh.
		sortedArray = new String[ sortedArrayMaximumCount ];
		for( int i = 0; i < sortedArray.length; ++i ) {
			sortedArray[i] = null;
		}
		sortedArrayCurrentCount = 0;
		sortedArrayIsFull = false;
	}
	
	/**
	 * Insertion sort by String.compareTo, which is case-sensitive, so uppercase names come before
	 * lowercase ones. Example: with [b, d] and count 2, inserting "c" stops at i=1, shifts d to
	 * index 2, stores c at 1 and makes the count 3. A name equal to an existing one goes after it,
	 * and once the array is full further names are dropped and sortedArrayIsFull is set.
	 */
	private void sortedArrayInsert(String name) {
		boolean insertedFlag = false;
		if( sortedArrayCurrentCount < sortedArrayMaximumCount ) {
			for( int i = 0; i < sortedArrayCurrentCount; ++i ) {
				if( name.compareTo( sortedArray[i] ) < 0 ) {
					for( int j = sortedArrayCurrentCount - 1; j >= i; j-- ) {
						sortedArray[j + 1] = sortedArray[j];
					}
					sortedArray[i] = name;
					sortedArrayCurrentCount++;
					insertedFlag = true;
					break;
				}
			}
			if( !insertedFlag ) {
				sortedArray[sortedArrayCurrentCount] = name;
				sortedArrayCurrentCount++;
			}
		}
		else {
			sortedArrayIsFull = true;
		}
	}
	
	/**
	 * Nulls only the used slots and resets the count and the full flag; the array itself is kept.
	 */
	private void sortedArrayClear() {
		for( int i = 0; i < sortedArrayCurrentCount; ++i ) {
			sortedArray[i] = null;
		}
		sortedArrayCurrentCount = 0;
		sortedArrayIsFull = false;
	}
}
