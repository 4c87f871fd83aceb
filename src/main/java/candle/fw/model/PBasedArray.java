package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;

import java.util.Enumeration;

/**
 * An array for PropertySets; Properties belonging to contained elements can be
 * aggregated into a single property set by using this derived PropertySet.
 */
public class PBasedArray
    extends PBasedSequence {

    private static final long serialVersionUID = 262144L;

    //----------
    // Diagnostic

    static Unit unit = (Unit)null;

    /**
     * Constructs an empty array.
     */
    public PBasedArray() {
        // Every constructor other than the copying ones installs a backing Array through init.
        PBasedArray.this.init(null);
    }

    /**
     * Constructs a special derived PropertySet class that aggregates properties
     * from component objects.
     *
     * @param component the object to delegate property searches to
     * @param families names for aggregate family searches
     * @param names additional names passed to the superclass
     */
    public PBasedArray(Object component, String families, String names) {
        super(component, families, names);
        PBasedArray.this.init((Array)null);
    }

    /**
     * Constructs a special derived PropertySet class that aggregates properties
     * from component objects.
     *
     * @param component the object to delegate property searches to
     * @param families names for aggregate family searches
     */
    public PBasedArray(Object component, String families) {
        super(component, families);
        PBasedArray.this.init((Array)null);
    }

    /**
     * Constructs a special derived PropertySet class that aggregates properties
     * from component objects.
     *
     * @param families names for aggregate family searches
     */
    public PBasedArray(String families) {
        super(families);
        PBasedArray.this.init((Array)null);
    }

    /**
     * Constructs a special derived PropertySet class that aggregates properties
     * from component objects.
     *
     * @param component the object to delegate property searches to
     * @param families names for aggregate family searches
     * @param children the initial elements for the array
     */
    public PBasedArray(Object component, String families, Array children) {
        super(component, families);
        // A null children gets a new empty Array.
        PBasedArray.this.init(children);
    }

    /**
     * Constructs a special derived PropertySet class that aggregates properties
     * from component objects.
     *
     * @param children the initial elements for the array
     */
    public PBasedArray(Array children) {
        PBasedArray.this.init(children);
    }

    /**
     * Constructs a PBasedArray that is a copy of the given PBasedArray.
     * The new array is a deep copy.
     *
     * @param pba The PBasedArray to copy.
     */
    public PBasedArray(PBasedArray pba) {
        // Copies deeply by default; the two-argument form allows a shallow copy.
        PBasedArray.this.copy(pba, true);
    }

    /**
     * Constructs a PBasedArray that is a copy of the given PBasedArray,
     * specifying whether or not the copy is deep.
     *
     * @param pba The PBasedArray to copy.
     * @param deep Flag indicating whether or not the copy should be deep.
     */
    public PBasedArray(PBasedArray pba, boolean deep) {
        PBasedArray.this.copy(pba, deep);
    }

    /**
     * Inserts an element at the specified position.
     *
     * @param position insertion point for the element
     * @param child the element to insert
     */
    public void insert(int position, Object child) {
        // Null elements are rejected; position is passed straight to the Array.
        if (child != null) {
            ((Array)getContainer()).insert(position, child);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Removes an element from a specified position.
     *
     * @param position the index of the element to remove
     * @return the removed element
     */
    public Object remove(int position) {
        return ((Array)getContainer()).remove(position);
    }

    public Object cloneShallow()
                    throws CloneNotSupportedException {
        PBasedArray result = null;
        try {
            // Any failure while copying is swallowed and gives null instead of throwing.
            result = new PBasedArray(this, false);
        } catch (Exception ignore) {}
        return result;
    }

    /**
     * Clones this PBasedSequence in a deep way, i.e., everything in the
     * PBasedSequence, including all the elements of its container, are cloned.
     *
     * @return a deep clone of this object
     * @exception CloneNotSupportedException Not supported
     */
    public Object cloneDeep()
                    throws CloneNotSupportedException {
        PBasedArray result = null;
        try {
            result = new PBasedArray(this, true);
        } catch (Exception ignore) {}
        return result;
    }

    /**
     * Grows the underlying array so it can hold the specified number of
     * elements beyond its current size.
     *
     * @param required the number of additional elements to make room for
     */
    public void ensureCapacity(int required) {
        // required is room beyond the current size: with 5 elements, ensureCapacity(3) asks the
        // Array for capacity 8. Zero does nothing and negative values throw.
        if (required < 0) {
            throw new IllegalArgumentException();
        }
        if (required > 0) {
            Container elements = getContainer();
            if (elements != null) {
                ((Array)elements).ensureCapacity(required + elements.size());
            }
        }
    }

    //---------------------
    // Initialization Utils

    private void init(Array container) {
        // null means starting with a new empty Array.
        if (container == null) {
            setContainer(new Array());
        } else {
            setContainer(container);
        }
    }

    //---------
    // Diagnostic

    public void dump(String title, boolean detailed) {
        final Function function = (Function)null;
        if (title == null || title.length() <= 0) title = "PBasedArray";
        Enumeration e = elements();
        if (e == null) {
            function.print(title + " is empty");
        } else {
            function.print(title + " element count: " + size());
            int n = 0;
            while (e.hasMoreElements()) {
                PBased element = (PBased)e.nextElement();
                function.print("*** " + title + "[" + n + "] *** ");
                function.print(element.toString());
                n++;
            }
        }
    }
}
