package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 *  Settings panel used to set row limit properties
 *  on a table.
 */

public class LimitsPanel extends SettingsPanel 
	implements ActionListener, KeyListener {

	//Declare Trace Strings
	static Unit unit = null;

	private transient JCheckBox activateCB;
	private transient JTextField rowCountField;
	private transient ButtonGroup group;
	private transient JRadioButton firstButton;
	private transient JRadioButton lastButton;

	// Model data
	private transient boolean isActivate;
	private transient boolean isFirst;
	private transient Integer rowCount;
	
	/**
	 *  LimitPanel default constructor
	 */
	public LimitsPanel()
	{
	}
	/**
	 * Set the EditAdapter for this SettingsPanel.
	 * The EditAdapter is used to communicate with the Editor.
	 * LimitsPanel sets the EditState variable.
	 *
	 * @param adapter EditAdapter 
	 */
	public void setEditAdapter(EditAdapter adapter) {
		
		PBasedTable table = null;
		// A model that is not a PBasedTable leaves table null, which ends in the exception below.
		if (adapter.getEditModel() instanceof PBasedTable) {
			table = (PBasedTable)adapter.getEditModel();
		}
		// initialize our properties
		// we only allow the state model
		state = (PBasedModel) adapter.getEditState();
		// Both an edit state and a table model are needed; the table is only used for this check.
		if (state == null || table == null)
			throw new NullPointerException();	
			
		title = new String("Limits");

		// add checkbox for activating limits
		activateCB = new JCheckBox("Activate Filter Limits",false);
		activateCB.setName("LimitsPanel.activateCB");
		activateCB.addActionListener(this);

		// JPanel for entering the number of rows
		// on which to limit
		JPanel countPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		countPanel.setBorder(BorderFactory.
			createTitledBorder("Count"));
		// Starts at 20, the same default updateComponentFromState uses; 8 is the visible width in
		// columns.
		rowCountField = new JTextField(Integer.toString(20),8);
		rowCountField.setHorizontalAlignment(JTextField.RIGHT);
		countPanel.add(rowCountField);
		
		// JPanel to hold radio buttons that allow 
		// the user to select the position to limit
		JPanel positionPanel = new JPanel();
		positionPanel.setBorder(BorderFactory.
			createTitledBorder("Position"));
		positionPanel.setLayout
			(new BoxLayout(positionPanel,BoxLayout.Y_AXIS));

		positionPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		positionPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
		
		// group the radio buttons as only one can be chosen
		group = new ButtonGroup();
		firstButton = new JRadioButton("First", true);
		group.add(firstButton);
		lastButton = new JRadioButton("Last", false);
		group.add(lastButton);
		positionPanel.add(firstButton);
		positionPanel.add(Box.createRigidArea(new Dimension(5,5)));
		positionPanel.add(lastButton);

		//
		// pack the panels and activation checkbox in LimitsPanel
		// use the GridBagLayout to do so
		//
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);

		this.setBorder(new EmptyBorder(5, 5, 5, 5));

		// set the anchor for all components
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// default is to not fill components
		gbc.fill = GridBagConstraints.NONE;
		// default padding
		gbc.ipadx = 5;
		gbc.ipady = 5;
		// set the weight so that the glue will fill
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		// row1 - add the checkbox to enable limits

		SettingsPanel.add(this, 
				activateCB, gbl, gbc, 1, 1,2,1);

		// row2 - add the position and count panels
		// position panel ajusts to height

		// set up a panel with indented spaces around
		// the radio buttons, same size as countPanel
		Dimension panelMaxSize = new Dimension(120, 160);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		positionPanel.setMaximumSize(panelMaxSize);

		// position panel col1 row2
		SettingsPanel.add(this, 
				positionPanel, gbl, gbc, 1, 2,1,6);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		countPanel.setMaximumSize(panelMaxSize);
		// count panel col2 row2
		SettingsPanel.add(this, 
				countPanel, gbl, gbc, 2, 2,1,6);

		// row2 col3 - add filler
		gbc.fill = GridBagConstraints.BOTH;
		SettingsPanel.add(this, 
			Box.createRigidArea(new Dimension (5, 5)), gbl, gbc, 3, 2, 0, 6);	

		// vertical filler down the page
		gbc.fill = GridBagConstraints.BOTH;
		// The filler row gets no vertical padding, unlike the rows above.
		gbc.ipady = 0;
		SettingsPanel.add(this, 
			Box.createRigidArea(new Dimension (5, 5)), gbl, gbc, 1, 8, 0, 0);	


		//
	    // set default and max sizes for this panel
	    //
	    Dimension panelSize = new Dimension(240, 200);
	    this.setPreferredSize(panelSize);
	    this.setMinimumSize(panelSize);
	    this.setMaximumSize(panelSize);

		// initialze the enable/disable state
		showControls(false);

		// add listeners
		rowCountField.addKeyListener(this);
	}

	 /**
   	  * Updates the model from the values in the GUI
      * Sets the isActivate, isFirst & rowCount
      * members and save them in he state object PList
      */
	public void updateStateFromComponent() {

    	// Return if the state is null and can't operate.
	    if (state == null)
			return;

		// get values out of controls
		isActivate = activateCB.isSelected();
		isFirst = firstButton.isSelected();
		try {
			// Text that does not parse, such as an empty field, stores 10 and not the displayed
			// default of 20.
			rowCount = Integer.valueOf(rowCountField.getText());
		} catch (Exception ne) {
			rowCount = new Integer(10);
		}
		
		// Get the Limits sub PList reference
	    MutablePBased limitList = (MutablePBased)state.getProperty("-4050");
	    // The order is shared with updateComponentFromState: index 0 is the activate flag, 1 is
	    // true for First and false for Last, 2 is the row count.
	    Array values  = new Array();
	    values.add (new Boolean(isActivate));
	    values.add (new Boolean(isFirst));
	    values.add (new Integer(rowCount.intValue()));
	  	// An existing Limits list under "-4050" is reused so its other properties are kept;
	  	// otherwise a new one is created.
	  	if (limitList != null) {
			limitList.putProperty("-4059", values);
	  	} else {
			MutablePBased newLimitList = new PropertySet();
			newLimitList.putProperty ("-4059", values);
			state.putProperty("-4050", newLimitList);
	  	}

	}

	/**
 	* Updates the GUI from the values in the state
    * Gets the isActivate, isFirst & rowCount
    * members and sets values into objects of the GUI
    */
	public void updateComponentFromState() {

    	// Return if the state is null and can't operate.
	    if (state == null)
			return;

		// set defaults
		isActivate = false;
		isFirst = true;
		rowCount = new Integer(20);

		Array values = null;
		MutablePBased limitList = (MutablePBased)state.getProperty("-4050");
		if (limitList != null) {
			values = (Array)limitList.getProperty  ("-4059");
		}

	  	// Fewer than three stored values keep the defaults: off, First, 20 rows.
	  	if (values != null && values.size() >= 3) {
		   	// Get the values into the GUI
		    isActivate = ((Boolean)values.at(0)).booleanValue();
		    isFirst    = ((Boolean)values.at(1)).booleanValue();
		    rowCount   = (Integer)values.at(2);
	  	}
	
		activateCB.setSelected(isActivate);
		if (rowCount != null)
		 	try
		  	{
				rowCountField.setText(rowCount.toString());
		  	}
			catch(Exception ne)
		  	{
				// ignore, the field keeps its current value
			}
	  
	  	firstButton.setSelected(isFirst);
	  	// Both buttons are set explicitly so the group always ends up matching isFirst.
	  	lastButton.setSelected(!isFirst);
	  	// The count field and the position buttons are enabled only while limits are active.
	  	showControls(isActivate);
	}
  	
	/**
	* Enable the radio buttons if the activate checkbox is checked
    * Disable the radio buttons if the activate checkbox is not checked
    */	
	void showControls(boolean on) {

		firstButton.setEnabled(on);
		lastButton.setEnabled(on);
		rowCountField.setEnabled(on);

	} 
 

	/* 
	 * Handler for the enable/disable checkbox for limits
	 */
	public void actionPerformed (ActionEvent e)
	{
		Component c = (Component)e.getSource();
		// The checkbox is told apart by the name given to it in setEditAdapter.
		if (c.getName().equals("LimitsPanel.activateCB"))
			showControls(((JCheckBox)c).isSelected());
	}
	
	public void keyPressed (KeyEvent e) {
	}
	
	public void keyReleased (KeyEvent e) {
	}
	
	/*
	 * Handler for keypress events on the rowCount JTextField
	 */
	public void keyTyped (KeyEvent e) {
		 // make sure we handle key typed events on rowCount TextField
		if (e.getSource() == rowCountField) {
			// make sure the only key typed is a digit
			char charTyped = e.getKeyChar();
			String text = rowCountField.getText();
			int len = text.length();

			// make sure only digits, at most seven, are typeable
			if ((charTyped < '0' || charTyped > '9') || (len > 6)) {
				// Consuming drops the typed character; the code below removes one character from
				// the existing text only where that text already breaks the rule.
				e.consume();
				// find the character that is out of bounds
				int index = (charTyped < '0' || charTyped > '9') ? text.indexOf(charTyped) : -1;
				if (index == -1 && len > 7) {
					// field is just length > maximum
					index = 6;
				}
				// be sure we found a vioalation and
				// use the cached string to set to 
				// legitimate values
				if (index >= 0) {
					String newText = new String(text.substring(0, index));
					int caret  = rowCountField.getCaretPosition();
					index++;
					// When the removed character was the last one, nothing is appended.
					if (index <= text.length())
						newText += new String(text.substring(index, text.length()));
					rowCountField.setText(newText);
						// The caret moves back one for the removed character and never goes below
						// 0.
						if (caret > 0)
				 		caret--;
					rowCountField.setCaretPosition(caret);
					rowCountField.getToolkit().beep();
				}
			}
		}
	}
}
