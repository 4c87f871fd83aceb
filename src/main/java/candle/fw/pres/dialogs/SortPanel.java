/*
 * Lets the user switch sorting on, pick one column name and choose ascending or descending order,
 * kept in the edit state as a three-element array. setEditAdapter must run first: it takes the
 * table and state from the adapter, fills the list from the columns' "-1022" names and lays out
 * the controls disabled. updateStateFromComponent writes [activate flag, column name or "",
 * ascending flag] under "-4058" of the node stored at "-4050", creating that node when absent, and
 * updateComponentFromState reads the same array back. The activate checkbox listener enables or
 * disables the list and order buttons.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/** A Sort panel. */
public class SortPanel extends SettingsPanel
implements ActionListener{

	static Unit unit = null;

	/** the first column */
	private transient JCheckBox activateCB;
	private transient JList attrList;
	/** the second column */
	private transient ButtonGroup group; 
	private transient JRadioButton asndButton;
	private transient JRadioButton dsndButton;

	// Sort settings
	private transient boolean isActivate;
	private transient boolean isAscending;
	private transient String sortAttrName;

	/** Create a Sort panel.*/
	public SortPanel(){
	}

	/** Set the edit adapter and build the panel from its table model.*/
	public void setEditAdapter(EditAdapter theEditAdapter){
		PBasedTable table = null;

		// A model that is not a PBasedTable leaves table null, so the check below throws
		// NullPointerException; a null edit state does the same.
		if(theEditAdapter.getEditModel() instanceof PBasedTable){
			table = (PBasedTable) theEditAdapter.getEditModel();
		}

		state = (PBasedModel) theEditAdapter.getEditState();

		if(state == null || table == null) throw new NullPointerException();

		title = new String("Sort");
		/*******************************
		 *        Layout interface
		 )}-----+------(                                                                         
		 | activate 
		 | )}--------------+---------------(    
		 | | Sorting Column|  Order         |   
		 | | <selection> | )}---(         |   
		 | |             | ((*)) (  )     |   
		 | |             | (  ) (o)       |   
		 | |             | )}------(      |   
		 | )}-------------+----------------(
		 |  
		 *******************************/

		//source node
		activateCB = new JCheckBox("Activate Sorting", false);
		// actionPerformed identifies the checkbox by this name, so both strings must stay equal.
		activateCB.setName("SortPanel.activateCB");
		activateCB.addActionListener(this);
		activateCB.setBorder(new EmptyBorder(10, 10, 5, 5));

		/*******************************
		 *        node filter
		 *******************************/
		JPanel filter = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filter.setBorder(BorderFactory.createTitledBorder("Sorting Attribute"));
		Vector allAttr = new Vector();
		String defAttr = null;
		// Columns without a "-1022" name are skipped; the first named column becomes the default
		// selection, and a table with no named columns gives an empty list with nothing selected.
		for(int i = 0, colCount=table.getColumnCount(); i< colCount ; i++){
			String name = (String) ((PBased)table.getColumn(i)).getProperty("-1022");
			if(name != null){
				allAttr.addElement(name);
				if(defAttr == null) defAttr = name;
			}
		}
		attrList = new JList(allAttr);
		attrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if(defAttr !=null) attrList.setSelectedValue(defAttr,true);
		filter.add(attrList);

		/*******************************/
		//node order

		JPanel order = new JPanel(new GridLayout(2,1));
		order.setBorder(BorderFactory.createTitledBorder("Order"));
		// The group makes the two order buttons mutually exclusive.
		group = new ButtonGroup();
		asndButton = new JRadioButton("Ascending", true);
		group.add(asndButton);
		dsndButton = new JRadioButton("Decending", false);
		group.add(dsndButton);
		order.add(asndButton);
		order.add(dsndButton);

		/*******************************
		 *        layout
		 *******************************/

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);
		setBorder(new EmptyBorder(5,5,5,5));

		int y = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		add(this, activateCB, gbl, gbc, 1, y, 2, 1); // normal

		y=2; 
		Dimension scrollSize = new Dimension(120,160);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 1;
		filter.setMaximumSize(scrollSize);
		add(this, filter, gbl, gbc, 1, y, 1, 6); // normal
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 1;
		order.setMaximumSize(scrollSize);
		add(this, order, gbl, gbc, 2, y, 1, 6); 

		//peg the extra space to the right bottom corner.
		gbc.fill = GridBagConstraints.BOTH;
		add(this, Box.createRigidArea(new Dimension(5,5)), gbl, gbc, 3, y, 0, 6);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipady = 0;
		add(this, Box.createRigidArea(new Dimension(5,5)), gbl, gbc, 1, y+5, 0, 0);

		// Preferred, minimum and maximum are all 240x200, so the layout never resizes this panel.
		Dimension scp = new Dimension(240, 200);
		setPreferredSize(scp);
		setMinimumSize(scp);
		setMaximumSize(scp);

		// Controls start disabled to match the unchecked activate box.
		showControls(false);
	}

	/**
	 * Update the edit state from the dialog component.
	 */
	public void updateStateFromComponent(){
		if(state == null)return;

		isActivate = activateCB.isSelected();
		isAscending = asndButton.isSelected();
		//save state
		try{
			// If reading the selection throws, sortAttrName keeps the value from the previous
			// update.
			sortAttrName = (String) attrList.getSelectedValue();
		}catch(Exception e){}

		MutablePBased node = (MutablePBased) state.getProperty("-4050");

		Array sortSetting = new Array();
		sortSetting.add(new Boolean(isActivate));
		// Element order is activate, name, ascending; updateComponentFromState casts by these
		// positions, and a null name is stored as "" so slot 1 always holds a String.
		sortSetting.add(new String(sortAttrName != null ? sortAttrName : ""));
		sortSetting.add(new Boolean(isAscending));

		// An existing node is updated in place; otherwise a new PropertySet holding the array is
		// stored at "-4050".
		if(node != null){
			node.putProperty("-4058", sortSetting);
		}else{
			node = new PropertySet();
			node.putProperty("-4058", sortSetting);
			state.putProperty("-4050", node);
		}
	}

	/**
	 * update dialog component from the edit state.
	 */
	public void updateComponentFromState(){
		if(state == null) return;

		//hardcoded default setting
		isActivate = false;
		isAscending = true;
		sortAttrName = (String) attrList.getSelectedValue();

		// whether a sort setting exists
		MutablePBased node = (MutablePBased) state.getProperty("-4050");
		Array sortSetting = null; 

		if( node != null){
			sortSetting = (Array) node.getProperty("-4058");
		}
		if(sortSetting != null && sortSetting.size() >= 3){
			isActivate = ((Boolean)sortSetting.at(0)).booleanValue();
			sortAttrName = (String)sortSetting.at(1);
			isAscending = ((Boolean)sortSetting.at(2)).booleanValue();
		}
		// update UI
		activateCB.setSelected(isActivate);
		// set attribute
		if(sortAttrName!=null && sortAttrName.length()>0){
			try{
				attrList.setSelectedValue(sortAttrName,true);
			}catch(Exception ex){}
		}

		asndButton.setSelected(isAscending);
		// Both buttons are set explicitly so the pair always shows the stored order.
		dsndButton.setSelected(!isAscending);

		// List and order buttons are usable only while sorting is activated.
		showControls(isActivate);
	}

	void showControls(boolean b){
		asndButton.setEnabled(b);
		dsndButton.setEnabled(b);
		attrList.setEnabled(b);
	}

	public void actionPerformed(ActionEvent evt){
		Component comp = (Component) evt.getSource();
		String cn = comp.getName(); //component's name
		// Only the activate checkbox registers this listener; the name check keeps other sources
		// from toggling the controls.
		if(cn.equals("SortPanel.activateCB")){ //show controls
			showControls(((JCheckBox)comp).isSelected());
		}
	}
}
