package candle.fw.model;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.DList;

/**
 * The <CODE>PBasedList</CODE> model class is a model class whose member objects are represented by a <I>JGL DList</I>
 * class.
 * This class implements additional methods such as <I>insert</I>
 * 
 * <P>
 * <UL>
 * <LI><b>ACME:</b> N/A
 * <LI><b>PATTERN:</b> Model implemented as a container
 * <LI><b>NOTES:</b> N/A
 * </UL>
 */

public class PBasedList extends PBasedSequence {
  static Unit unit = null;
  // Value that uniquely identifies this class.
  private static final long serialVersionUID = 262144L;

  /**
   * Default constructor - sets name and alias property
   * @param parent Parent model object
   * @param oname Model object name
   * @param oalias Model object alias
   * @exception NullPointerException oname or oalias is null (or empty string)
   * @pre parent is a valid parent object - can be <CODE>null</CODE>
   * @pre oname is a valid object name - cannot be <CODE>null</CODE>
   * @pre oalias is a valid object alias - cannot be <CODE>null</CODE>
   * @post oalias is set to the value of <CODE>oalias</CODE>
   * @post oname is set to the value of <CODE>oname</CODE>
   */
  public PBasedList(Object parent, String oname, String oalias) {
    // init runs after the superclass constructor and installs a new empty DList in place of any
    // container set there.
    super(parent, oname, oalias);
    // JGL DList by default
    init();
  }

  /**
   * Constructor - creates model object with specified name and alias property set to same value
   * @param parent Parent model object
   * @param oname Object name
   * @pre oname is a valid objectName
   * @exception NullPointerException oname is null (or empty string)
   */
  public PBasedList(Object parent, String oname) {
    super(parent, oname);
    // JGL DList by default
    init();
  }

  /**
   * Constructor - sets model object name property
   * @param oname New model object name
   * @pre oname is a valid objectName
   * @exception NullPointerException oname is null (or empty string)
   */
  public PBasedList(String oname) {
    super(oname);
    // JGL DList by default
    init();
  }

  /**
   * Default constructor - for support of persistence
   */
  public PBasedList() {

    // The implicit superclass constructor runs first, then init installs the DList.
    init();
  }

  /**
   * Copy constructor.
   * @param source PBasedList
   * @pre source PBasedList is not <CODE>null</CODE>
   * @post <CODE>this</CODE> equals source and level will be deep
   * @exception NullPointerException None
   */
  public PBasedList(PBasedList source) {
    // init is not called here; the container comes from copy. true selects a deep copy.
    copy(source, true); // Default level is deep.
  }

  /**
   * Copy constructor.
   * @param source PBasedList
   * @pre <CODE>source</CODE> PBasedList is not <CODE>null</CODE>
   * @pre <CODE>copyDepth</CODE> is a valid copy depth
   * @post <CODE>this</CODE> equals source and the depth of the copy is specified by <CODE>copyDepth</CODE>
   * @exception NullPointerException None
   */
  public PBasedList(PBasedList source, boolean copyDepth) {
    copy(source, copyDepth);
  }

  /**
   * Function for inserting an object <CODE>_obj</CODE> at <CODE>_in</CODE>
   * position in the collection
   * @param _in Index position where to insert the object
   * @param _obj Object to store
   * @pre _in is a valid position
   * @pre The input object cannot be null
   * @post Object is inserted in the container
   * @return None
   */
  public void insert(int _in, Object _obj) {
    // The cast throws ClassCastException if a subclass has replaced the DList with another
    // container type through setContainer.
    if (_obj != null)
      ((com.objectspace.jgl.DList) getContainer()).insert(_in, _obj);
    else
      throw new NullPointerException();
  }

  /**
   * Return a shallow copy of the object.
   * @return clone - The PBasedList clone, null if the copy failed
   */
  public Object cloneShallow() throws CloneNotSupportedException {
    PBasedList result = null;

    // Any exception from the copy turns into a null result. CloneNotSupportedException is declared
    // but never thrown by this body.
    try {

      // Allocate new PBasedList and copy constructor will copy object.
      result = new PBasedList(this, false);

    } catch (Exception e) {
      result = null;

    }
    return result;
  }

  /**
   * Return a deep copy of the object.
   * @return clone - The PBasedList clone, null if the copy failed
   */
  public Object cloneDeep() throws CloneNotSupportedException {
    PBasedList result = null;

    // Same as cloneShallow, but with a deep copy of the container.
    try {

      // Allocate new PBasedList and copy constructor will copy object.
      result = new PBasedList(this, true);

    } catch (Exception e) {
      result = null;

    }
    return result;
  }

  /**
   * Initialize the container with a JGL DList when a class object is created in
   * one of the constructors.
   */
  private void init() {
    // Each instance gets its own new DList, so lists never share storage.
    this.setContainer(new com.objectspace.jgl.DList());
  }
}
