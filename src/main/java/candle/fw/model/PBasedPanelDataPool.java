package candle.fw.model;

import candle.fw.FW_Utility;
import candle.kjr.panel.PanelDataElement;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * Implementation of a panel data pool
 * 
 * <P>
 * <UL>
 * <LI><b>ACME:</b> N/A
 * <LI><b>PATTERN:</b> N/A
 * <LI><b>NOTES:</b> N/A
 * </UL>
 */

public class PBasedPanelDataPool extends PBasedModel implements PanelDataPool {
  static Unit unit = null;
  // Private array size definitions
  private static final int ELEMENTS = 3;
  // Index value definitions used in private methods.
  private static final int INITIAL_VALUE = 0;
  /**
   * These selectors are used only by the private getValue and setValue switches. ELEMENTS sizes
   * the Array given to each new PanelDataElement.
   */
  private static final int CURRENT_VALUE = 1;
  private static final int DEFAULT_VALUE = 2;

  // Value that uniquely identifies this class.
  private static final long serialVersionUID = 262144L;

  /**
   * Default constructor - sets name and alias property
   * @exception NullPointerException objectName or objectAlias is null (or empty string)
   * @pre parent is a valid parent object - can be <CODE>null</CODE>
   * @pre objectName is a valid object name - cannot be <CODE>null</CODE>
   * @pre objectAlias is a valid object alias - cannot be <CODE>null</CODE>
   * @post objectAlias is set to the value of <CODE>objectAlias</CODE>
   * @post objectName is set to the value of <CODE>oname</CODE>
   */
  public PBasedPanelDataPool(Object parent, String objectName, String objectAlias) {
    super(parent, objectName, objectAlias);
  }

  /**
   * Constructor - creates model object with specified name and alias property set to same value
   * @param objectName New and Alias name
   */
  public PBasedPanelDataPool(Object parent, String objectName) {
    super(parent, objectName);
  }

  /**
   * Constructor - sets model object name property
   * @param objectName New model object name
   * @pre objectName is a valid objectName
   * @exception NullPointerException objectName is null (or empty string)
   */
  public PBasedPanelDataPool(String objectName) {

    super(objectName);
  }

  /**
   * Default constructor - for support of persistence
   */
  public PBasedPanelDataPool() {
    super();
  }

  /**
   * Gets the default value associated with the specified property name.
   * @param _name Property name
   * @pre _name is valid
   * @post None
   * @return The default value of the element or null if specified property
   * doeesn't exist.
   */
  public Object getDefaultValue(String _name) {
    Object result = null;
    // Null is returned both for an unknown name and for a stored null default.
    result = getValue(DEFAULT_VALUE, _name);
    return result;
  }

  /**
   * Stores the default value of the specified property name.
   * @param _name Property name
   * @param _value Value to set as the default value.
   * @pre None 
   * @post None
   * @return None
   */
  public void setDefaultValue(String _name, Object _value) {
    // If no element exists for _name, a new PanelDataElement is created and added to the pool.
    setValue(DEFAULT_VALUE, _name, _value);
  }

  /**
   * Gets the current value associated with the specified property name.
   * @param _name Property name
   * @pre _name is valid
   * @post None
   * @return The current value of the element or null if specified property
   * doeesn't exist.
   */
  public Object getCurrentValue(String _name) {
    Object result = null;
    result = getValue(CURRENT_VALUE, _name);
    return result;
  }

  /**
   * Stores the current value of the specified property name.
   * @param _name Property name
   * @param _value Value to set as the current value.
   * @pre None 
   * @post None
   * @return None
   */
  public void setCurrentValue(String _name, Object _value) {
    setValue(CURRENT_VALUE, _name, _value);
  }

  /**
   * Gets the initial value associated with the specified property name.
   * @param _name Property name
   * @pre _name is valid
   * @post None
   * @return The initial value of the element or null if specified property
   * doeesn't exist.
   */
  public Object getInitialValue(String _name) {
    Object result = null;
    result = getValue(INITIAL_VALUE, _name);
    return result;
  }

  /**
   * Stores the initial value of the specified property name.
   * @param _name Property name
   * @param _value Value to set as the initial value.
   * @pre None 
   * @post None
   * @return None
   */
  public void setInitialValue(String _name, Object _value) {
    setValue(INITIAL_VALUE, _name, _value);
  }

  /**
   * Copies the default value to the current value for all entries.
   * @pre None 
   * @post Current values updated.
   * @return None
   */
  public void setCurrentValuesFromDefault() {
    Enumeration panelData = null;
    // Properties that are not a PanelDataElement are skipped: getValue returns null for them, and
    // setValue neither changes nor stores them.
    panelData = propertyElements();
    PropertyElement pe = null;
    String name = "";

    // Iterate through the panel data
    while (panelData.hasMoreElements()) {

      // Get name from key
      pe = (PropertyElement) panelData.nextElement();
      name = pe.getName();

      // Get data element from datapool & set values
      setValue(CURRENT_VALUE, name, getValue(DEFAULT_VALUE, name));

    }
  }

  /**
   * Copies the initial value to the current value for all entries.
   * @pre None 
   * @post Current values updated.
   * @return None
   */
  public void setCurrentValuesFromInitial() {
    Enumeration panelData = null;
    // Works the same way as setCurrentValuesFromDefault, but copies from the initial slot.
    panelData = propertyElements();
    PropertyElement pe = null;
    String name = "";

    // Iterate through the panel data
    while (panelData.hasMoreElements()) {

      // Get name & data
      pe = (PropertyElement) panelData.nextElement();
      name = pe.getName();

      // Get initial value from datapool & set current
      setValue(CURRENT_VALUE, name, getValue(INITIAL_VALUE, name));

    }
  }

  /**
   * Copies the current value to the initial value for all entries.
   * @pre None 
   * @post Initial values updated.
   * @return None
   */
  public void setInitialValuesFromCurrent() {
    Enumeration panelData = null;
    // After this runs, isModified reports false for every entry whose values compare equal.
    panelData = propertyElements();
    PropertyElement pe = null;
    String name = "";

    // Iterate through the panel data
    while (panelData.hasMoreElements()) {

      // Get name & data
      pe = (PropertyElement) panelData.nextElement();
      name = pe.getName();

      // Get current value from datapool & set initial
      setValue(INITIAL_VALUE, name, getValue(CURRENT_VALUE, name));

    }
  }

  /**
   * <STRONG>isDirty</STRONG> checks to see if any data items
   * in the datapool have been modified.
   * @pre None
   * @post None
   * @return True if modified, false otherwise
   */
  public boolean isDirty() {

    Enumeration panelData = null;
    // Each property name is cast to String.
    panelData = propertyNames();
    String name = null;
    boolean dirty = false;

    // Iterate through the element names
    while (panelData.hasMoreElements() && !dirty) {
      name = (String) panelData.nextElement();
      dirty = isModified(name);

    }
    return dirty;
  }

  /**
   * <STRONG>isModified</STRONG> checks to see if the data item
   * from the datapool has been modified.
   * @param name The element name to check
   * @pre name != null
   * @post None
   * @return True if modified, false otherwise
   */
  public boolean isModified(String name) {
    Object property = null;
    Object initialValue = null;
    Object currentValue = null;
    boolean dirty = false;

    // Get element data
    property = getProperty(name);
    // A property that is not a PanelDataElement is never reported as modified.
    if (property != null && property instanceof PanelDataElement) {
      // Get initial & current data
      initialValue = ((PanelDataElement) property).getInitialValue();
      currentValue = ((PanelDataElement) property).getCurrentValue();

      // Check if set
      if (currentValue != null && initialValue != null) {
        // Check if data are PBased
        if ((currentValue instanceof PBased) && (initialValue instanceof PBased)) {
          // The argument order differs between the two checks: current first for checkPBased,
          // initial first for checkObject. Either result is used directly as the dirty flag.
          dirty = FW_Utility.checkPBased((PBased) currentValue, (PBased) initialValue);

        } else {
          // Used when either value is not a PBased, including when exactly one of them is.
          dirty = FW_Utility.checkObject(initialValue, currentValue);
        }
      } else if ((currentValue == null && initialValue != null)
          || (currentValue != null && initialValue == null)) {
        // if one set and the other is not
        dirty = true;
      }
    }
    return dirty;
  }

  /**
   * Function for either getting the default, initial, or current value.
   * @param select which value to get.
   * @param _name element key
   * @pre None 
   * @post None
   * @return type of Object
   */
  private Object getValue(int select, String _name) {
    // Init data
    Object property = null;
    Object result = null;
    String valueType = "Unknown";

    // Get the element associated with the specified element name.
    property = getProperty(_name);

    // check
    if (property != null && property instanceof PanelDataElement) {

      // Get the value
      switch (select) {
      case INITIAL_VALUE:
        result = ((PanelDataElement) property).getInitialValue();
        valueType = "Initial";
        break;

      case CURRENT_VALUE:
        result = ((PanelDataElement) property).getCurrentValue();
        valueType = "Current";
        break;

      case DEFAULT_VALUE:
        result = ((PanelDataElement) property).getDefaultValue();
        valueType = "Default";
        break;
      }
    }
    // Null for a missing name, for a property that is not a PanelDataElement, or for a stored
    // null.
    return result;
  }

  /**
   * Function for either setting the default, initial, or current value.
   * @param select which value to set.
   * @param _name element key
   * @param _value value to store
   * @pre None 
   * @post None
   * @return void
   */
  private void setValue(int select, String _name, Object _value) {
    // Init data
    Object property = null;
    String valueType = "Unknown";

    // Get the element associated with the specified element name.
    property = getProperty(_name);
    if (property == null) {
      // A missing name gets a new three-slot element. It joins the pool only through the
      // putProperty below.
      property = new PanelDataElement(new Array(ELEMENTS));
    }

    // check
    if (property instanceof PanelDataElement) {

      // Set the value
      switch (select) {
      case INITIAL_VALUE:
        ((PanelDataElement) property).setInitialValue(_value);
        valueType = "Initial";
        break;

      case CURRENT_VALUE:
        ((PanelDataElement) property).setCurrentValue(_value);
        valueType = "Current";
        break;

      case DEFAULT_VALUE:
        ((PanelDataElement) property).setDefaultValue(_value);
        valueType = "Default";
        break;
      }
      // Put updated property back to PBased
      putProperty(_name, property);
    }
  }
}
