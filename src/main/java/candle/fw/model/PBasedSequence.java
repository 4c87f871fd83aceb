package candle.fw.model;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

/**
 * A model whose members are kept in order in a JGL Sequence (an Array or a DList, set by the
 * derived class). It is itself a Sequence, and it can sort its members on one of their
 * properties.
 */
public abstract class PBasedSequence extends PBasedContainer implements Sequence {

    private static final long serialVersionUID = 262144L;

    /** Sort order: smallest key first. */
    public static final int ASCENDING = 1;

    /** Sort order: largest key first. */
    public static final int DESCENDING = 0;

    /**
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     * @param name the name ("-1022")
     */
    protected PBasedSequence(Object id, String type, String name) {
        super(id, type, name);
    }

    /**
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     */
    protected PBasedSequence(Object id, String type) {
        super(id, type);
    }

    /**
     * @param type the object type ("-1021")
     */
    protected PBasedSequence(String type) {
        super(type);
    }

    /**
     * Constructs an empty sequence.
     */
    protected PBasedSequence() {
    }

    private Sequence sequence() {
        return (Sequence) getContainer();
    }

    //----------
    // Sequence

    public Object at(int index) {
        return sequence().at(index);
    }

    public void put(int index, Object object) {
        sequence().put(index, object);
    }

    public Object front() {
        return sequence().front();
    }

    public Object back() {
        return sequence().back();
    }

    public void pushFront(Object object) {
        sequence().pushFront(object);
    }

    public void pushBack(Object object) {
        sequence().pushBack(object);
    }

    public Object popFront() {
        return sequence().popFront();
    }

    public Object popBack() {
        return sequence().popBack();
    }

    /**
     * @param object the element to find
     * @return the index of the first element equal to object, or -1
     */
    public int indexOf(Object object) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Object element = at(i);
            if (object == null ? element == null : object.equals(element)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    public int count(Object object) {
        int count = 0;
        int size = size();
        for (int i = 0; i < size; i++) {
            if (object.equals(at(i))) {
                count++;
            }
        }
        return count;
    }

    public int replace(Object target, Object source) {
        if (target == null || source == null) {
            throw new NullPointerException();
        }
        int count = 0;
        int size = size();
        for (int i = 0; i < size; i++) {
            if (target.equals(at(i))) {
                put(i, source);
                count++;
            }
        }
        return count;
    }

    public int remove(Object object) {
        return remove(object, size());
    }

    /**
     * Removes at most count elements equal to object.
     *
     * @return the number removed
     */
    public int remove(Object object, int count) {
        int removed = 0;
        for (int i = 0; i < size() && removed < count; ) {
            if (object.equals(at(i))) {
                removeAt(i);
                removed++;
            } else {
                i++;
            }
        }
        return removed;
    }

    /**
     * Removes the elements equal to object between two positions (both included).
     *
     * @return the number removed
     */
    public int remove(int first, int last, Object object) {
        int removed = 0;
        for (int i = Math.min(last, size() - 1); i >= first; i--) {
            if (object.equals(at(i))) {
                removeAt(i);
                removed++;
            }
        }
        return removed;
    }

    public Object remove(Enumeration position) {
        return sequence().remove(unwrap(position));
    }

    public int remove(Enumeration first, Enumeration last) {
        return sequence().remove(unwrap(first), unwrap(last));
    }

    /**
     * Removes the element at an index.
     *
     * @param index the position
     * @return the removed element
     */
    protected Object removeAt(int index) {
        ForwardIterator position = getContainer().start();
        position.advance(index);
        return sequence().remove(position);
    }

    private static Enumeration unwrap(Enumeration position) {
        return position instanceof PBasedContainer.Iterator ? ((PBasedContainer.Iterator) position).iter : position;
    }

    //----------
    // Sorting

    /**
     * Sorts the elements on the value of a property, in ascending or descending order.
     *
     * @param id the property (or column) whose values are compared
     * @param order ASCENDING, or DESCENDING for any other value
     */
    public void sort(final Object id, final int order) {
        sort(new Comparator() {
            public int compare(Object a, Object b) {
                int c = compareValues(sortKey(a, id), sortKey(b, id));
                return order == ASCENDING ? c : -c;
            }
        });
    }

    /**
     * Sorts the elements on the value of a property: a value goes before another when the
     * predicate holds for the pair.
     *
     * @param id the property (or column) whose values are compared
     * @param predicate the ordering of two values
     */
    public void sort(final Object id, final BinaryPredicate predicate) {
        sort(new Comparator() {
            public int compare(Object a, Object b) {
                Object ka = sortKey(a, id);
                Object kb = sortKey(b, id);
                return predicate.execute(ka, kb) ? -1 : (predicate.execute(kb, ka) ? 1 : 0);
            }
        });
    }

    private void sort(Comparator comparator) {
        Object[] elements = new Object[size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = at(i);
        }
        Arrays.sort(elements, comparator);
        for (int i = 0; i < elements.length; i++) {
            put(i, elements[i]);
        }
    }

    /**
     * Returns the value an element is sorted on: the element at index id of a Sequence element
     * (a table's row, PBased or not), the property id of a PBased element, else the element
     * itself.
     */
    protected Object sortKey(Object element, Object id) {
        if (element instanceof Sequence && id instanceof Number) {
            return ((Sequence) element).at(((Number) id).intValue());
        }
        if (element instanceof PBased && id != null) {
            return ((PBased) element).getProperty(id.toString());
        }
        return element;
    }

    /**
     * Compares two values: null first, numbers by value, comparable values of one class by
     * their order, others by their text.
     */
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * Returns the type of the values of a name: Number, Date or String, from the first element
     * that has a value for it.
     *
     * @param name the property (or column) name
     * @return the type, or null when no element has a value of that name
     */
    public Class getType(String name) {
        for (ForwardIterator i = start(); i.hasMoreElements(); i.advance()) {
            Object value = getValue(name, i, false);
            if (value != null) {
                return valueType(value);
            }
        }
        return null;
    }

    static Class valueType(Object value) {
        if (value instanceof Number) {
            return Number.class;
        }
        return value instanceof java.util.Date ? java.util.Date.class : String.class;
    }

    /**
     * @return a shallow copy
     */
    public Object clone() {
        try {
            return cloneShallow();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
