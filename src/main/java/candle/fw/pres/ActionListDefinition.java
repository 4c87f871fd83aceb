package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import java.util.BitSet;

/**
* This subclass of PBasedList holds the definition of an action list:
* actions, separators and layout constraints, each described by a
* property set.
*/
public class ActionListDefinition extends PBasedList implements FactoryBased {
	
	/** Unit for this class. */
	static Unit unit = null;
	
	/**
	 * Flag that identifies that the action indicated by the property
	 * is selectable, i.e. can be treated as an on/off property.
	 */
	public static final int SELECTABLE = 16;
	
	/**
	 * Constructs an empty ActionListDefinition.
	 */
	public ActionListDefinition() {
		super();
    }
	
	/**
	 * Constructs an ActionListDefinition instance with the supplied id
	 * and designer id.
	 *
	 * @param instanceID_ Tag that can be used set an id on this
	 * instance that can be used to distinguish between multiple
	 * instances of this class.
	 * @param typeID_ The type this list is to declare.
	 * @param designerID_ The ID of the instance that is responsible for
	 * creating these data.
	 */
	public ActionListDefinition(Object instanceID_,
								String typeID_,
								String designerID_) {
		//Let the super class do most of the error checking.		
		super(instanceID_, typeID_, designerID_);
    }
	
	public Object initialize(MutablePBased rawActionList) throws InvalidObjException {		
		// Only a PBasedList source is deep-copied into this list; any other input leaves it as it
		// was.
		if (rawActionList instanceof PBasedList) {
			//Deep copy of the supplied list into this one.
			copy((PBasedList) rawActionList, true);
    	}

		// The list itself is returned as the constructed object.
		return this;
	}
		
	/**
	 * Adds an property element describing a layout constraint.
	 */
	public void addLayoutConstraint() {
		PropertySet separatorDefinition = new PropertySet();
		// Every entry records its kind under "-1021". Layout constraints, separators and actions
		// each use their own value.
		separatorDefinition.putProperty("-1021", "-4003");		
		add(separatorDefinition);
	}
	
	/**
	 * Adds an object describing a separator that separates block-wise
	 * listed items.
	 */
	public void addSeparator() {
		PropertySet separatorDefinition = new PropertySet();
		// A separator without "-3005" carries no width.
		separatorDefinition.putProperty("-1021", "-14010");		
		add(separatorDefinition);
	}
	
	/**
	 * Adds an object describing a separator that separates block-wise
	 * fixed space.
	 *
	 * @param width The size of the separator.
	 */
	public void addSeparator(int width) {
		PropertySet separatorDefinition = new PropertySet();
		separatorDefinition.putProperty("-1021", "-14010");
		// The width is stored as given, with no range check.
		separatorDefinition.putProperty("-3005", width);		
		add(separatorDefinition);
	}
	
	/**
	 * This method inserts, at the supplied index in the existing list,
	 * an object describing a separator that separates block-wise
	 * listed items.
	 *
	 * @param index The index of where in the existing list to insert
	 * the object decribing a separator into.
	 */
	public void insertSeparator(int index) {
		PropertySet separatorDefinition = new PropertySet();
		separatorDefinition.putProperty("-1021", "-14010");		
		insert(index, separatorDefinition);
	}
	
	/**
	 * This method inserts, at the supplied index in the existing list,
	 * an object describing a separator that separates block-wise
	 * fixed space.
	 *
	 * @param index The index of where in the existing list to insert
	 * the object decribing a separator into.
	 * @param width The size of the separator.
	 */
	public void insertSeparator(int index, int width) {
		PropertySet separatorDefinition = new PropertySet();
		separatorDefinition.putProperty("-1021", "-14010");
		separatorDefinition.putProperty("-3005", width);		
		insert(index, separatorDefinition);
	}
	
	public void setResourceID(String actionID) {
		// This sets the property on the list itself, not on an entry.
		this.putProperty("-1020", actionID); 
	}
	
	/**
	 * The new entry is returned so that callers can add further properties to it.
	 */
	public MutablePBased addAction(int actionID) {
		PropertySet action = new PropertySet();
		//Indicate that this is an action.
		action.putProperty("-1021", "-11000");
		//Put in the action ID.
		action.putProperty("-1020", actionID);
		//Add it to the action list.
		this.add(action);
		
		return action;
	}
	
	/**
	 * Insertion follows PBasedList.insert for the index; the entry has the same shape as one from
	 * addAction.
	 */
	public MutablePBased insertAction(int index, int actionID) {
		PropertySet action = new PropertySet();
		action.putProperty("-1021", "-11000");
		action.putProperty("-1020", actionID);
		//Add it to the action list.
		this.insert(index, action);
		
		return action;
	}
	
	/**
	 * This method is similar to <code>addAction</code>, except that it
	 * marks the action as selectable.
	 *
	 * @param actionID The identifier of the action.
	 */
	public MutablePBased addSelectableAction(int actionID) {
		PropertySet action = new PropertySet();
		//Indicate that this is an action.
		BitSet propertyFlags = new BitSet();

		//Mark the action as selectable.
		propertyFlags.set(ActionListDefinition.SELECTABLE);
		// SELECTABLE is a bit index in the flags of the "-1021" element (bit 16), not a mask
		// value. Testing it needs BitSet.get(16), not a bitwise AND with 16.
		PropertyElement element = new PropertyElement("-1021", "-11000", propertyFlags);
		action.putPropertyElement(element);
		
		//Put in the action ID.
		action.putProperty("-1020", actionID);
		//Add it to the action list.
		this.add(action);
		
		return action;
	}
	
	/**
	 * This method is similar to <code>insertAction</code>, except that
	 * it marks the action as selectable.
	 *
	 * @param index The index of where in the existing list to insert
	 * the action.
	 * @param actionID The identifier of the action.
	 */
	public MutablePBased insertSelectableAction(int index, int actionID) {
		PropertySet action = new PropertySet();
		//Indicate that this is an action.
		BitSet propertyFlags = new BitSet();

		//Mark the action as selectable.
		propertyFlags.set(ActionListDefinition.SELECTABLE);
		// The entry has the same shape as one from addSelectableAction; only its position differs.
		PropertyElement element = new PropertyElement("-1021", "-11000", propertyFlags);
		action.putPropertyElement(element);
		
		//Put in the action ID.
		action.putProperty("-1020", actionID);
		//Add it to the action list.
		this.insert(index, action);
		
		return action;
	}
}
