package candle.fw.model.filters;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedSequence;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.algorithms.Copying;

/**
 * The <B>SortFilter</B> class represents a sort filter to arrange
 * a <I>Vector</I> or <I>ForwardIterator</I> container's elements in ascending or descending
 * order according to their key.
 * <P>
 * In order to use within the <I>PBasedOperator</I> thaumaturgic construction,
 * this class implements <I>FactoryBased</I>.
 * As a result, it is also indirectly persistable.
 * <P>
 * The <B>SortFilter</B> is executed against a <I>Vector of NamedValueContainer</I>
 * objects by calling the <I>execute()</I> method.
 * The result of its application is a sorted <I>ForwardIterator</I> container.
 * <P>
 * <B>Note:</B>
 *  The behaviour which results if the <I>NamedValueContainer</I> is not
 *  a <I>PBasedSequence</I> is application-dependent and the result is undefined.
 *
 */
public class SortFilter implements Filter, FactoryBased {
    static Unit unit=null;

//  Private data
    private Object id;
    /**
     * The constructors set exactly one of sequence and predicate. initialize can set both or
     * neither, and when both are set execute and equals use sequence.
     */
    private Integer sequence;
    private BinaryPredicate predicate;
//  Manifest constants
    private static final int ID = 0;
    private static final int PREDICATE = 1;
    private static final int SEQUENCE = 2;

//  Constant data
    private static final long serialVersionUID = 262144;

/**
 * Create a <B>SortFilter</B> object from a property name and a custom sort
 * <I>Predicate</I> function object.
 * The client owns the input function object argument and is responsible for its memory management.
 *
 * @param id the ID of the property to be sorted against.
 * @param predicate the custom functor to be used to order the results.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied predicate is null.
 */
    public SortFilter(Object id, BinaryPredicate predicate) {

        if (id == null || predicate == null)
            throw new NullPointerException();

        this.id = id;
        this.predicate = predicate;
        this.sequence = null;
    }

/**
 * This method is similar to the <I>SortFilter(Object, BinaryPredicate)</I> method,
 * except that an integer sort direction is passed to specify ascending or descending order.
 *
 * @param id the ID of the property to be sorted against.
 * @param sequence a sort order directive (<I>Sequence.ASCENDING</I> or <I>Sequence.DESCENDING</I>).
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied predicate is null.
 */
    public SortFilter(Object id, int sequence) {

        if (id == null)
            throw new NullPointerException();

        this.id = id;
        this.predicate = null;
        // Any int is accepted. toString labels 1 as Ascending and every other value as Descending.
        this.sequence = new Integer(sequence);
    }

/**
 * This constructor, like others, is provided to support thaumaturic object instantiation.
 */
    public SortFilter() {
    }

/**
 * Rehydrates this object from the sort definition property of the PBased argument.
 * The definition is an array holding the property identifier, the predicate and the
 * sort sequence, in that order.
 *
 * @param source a PBased object which may be used to initialize or rehydrate an object.
 * @return returns <I>this</I> method, after the object has been initialized or rehydrated.
 * @exception InvalidObjException could thrown if the property-defined state of this object
 *   is invalid.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or array is null.
 */
    public Object initialize(MutablePBased source) throws InvalidObjException {

        if (source == null)
            throw new NullPointerException();

        Object value = null;
        // -4058 must be an Array of at least three elements: id, BinaryPredicate and Integer. A
        // wrong element type throws ClassCastException. Unlike the constructors, null elements are
        // not rejected here. When the property is absent the current state is kept.
        if ((value = source.getProperty("-4058")) != null) {
            Array data = (Array)value;
            id = data.at(ID);
            predicate = (BinaryPredicate) data.at(PREDICATE);
            sequence = (Integer) data.at(SEQUENCE);
        }

        return this;
    }

/**
 * Copy the source argument of a <I>Vector</I> of <I>NamedValueContainer</I> objects to the
 * target <I>ForwardIterator</I> container, and sort it in place.
 * <P>
 * If a sort sequence was supplied, the result is sorted on the property given by the id
 * in that sequence.
 * Otherwise, the predicate is used to sort the result set.
 * <P>
 * <B>Note:</B>
 *  The behaviour which results if the <I>NamedValueContainer</I> is not
 *  a <I>PBasedSequence</I> is application-dependent and the result is undefined.
 *
 * @param sourceData a vector of key-value pair containers which is sorted by the filter.
 * @param resultData an empty, traversable, unique-value container which is used to store the results.
 * @return returns a <I>ForwardIterator</I> container referencing the 0th element of the resultant
 *   container.
 * @exception FailedOperationException not thrown in this implementation.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or array is null.
 */
    public ForwardIterator execute(NamedValueContainer sourceData, NamedValueContainer resultData) throws FailedOperationException {

        if (sourceData == null || resultData == null)
            throw new NullPointerException("Required argument is null");

        // Only a PBasedSequence source is copied and sorted. Any other source leaves resultData
        // untouched, and the returned iterator covers whatever it already held. The casts below
        // also require resultData to be a PBasedSequence.
        if (sourceData instanceof PBasedSequence) {
            Copying.copy(sourceData, resultData);
            // sequence takes priority over predicate. With neither set, the copy is returned
            // unsorted.
            if (sequence != null)
                ((PBasedSequence)resultData).sort(id, sequence.intValue());
            else if (predicate != null)
                ((PBasedSequence)resultData).sort(id, predicate);
        }

        return resultData.start();
    }

/**
 * Returns the <I>String</I> representation of this object's value.
 *
 * @return an <I>String</I> representation of this object's value.
 */
    public String toString() {
        StringBuffer x = new StringBuffer();
        // The first line carries the hash code, which is derived from the id.
        x.append(getClass().getName() + "@" + Integer.toHexString(hashCode()) + "\r\n");
        if (id != null)
            x.append(id.toString());
        if (predicate != null)
            x.append(" ").append(predicate.toString());
        if (sequence != null) {
            x.append(" ").append(sequence.toString());
            x.append("(");
            if (sequence.intValue() == 1)
                x.append("Ascending");
            else
                x.append("Descending");
            x.append(")");
        }
        return x.toString();
    }

/**
 * There may be times when a <I>SortFilter</I> object is cloned.
 * <P>
 * Cloning is supported in support of the <I>PBasedOperator</I> thaumaturgic construction.
 * Persistence operations are provided by other classes.
 * <P>
 * Note: These object factory concrete classes generally do not allow cloning.
 * <P>
 * Needs work: There appears to be a documentation inconsistency with respect to this statement
 * and the declaration of CloneNotSupportedException.
 *
 * @return returns a new <I>SortFilter</I> object with the same state as the input
 *   argument <I>this</I> object.
 * @exception CloneNotSupportedException this method may throw this exception.
 */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

/**
 * Construct a shallow copy of the input argument object graph and return it to the caller.
 * <P>
 * Cloning is supported in support of the <I>PBasedOperator</I> thaumaturgic construction.
 * Persistence operations are provided by other classes.
 * <P>
 * Note: This method creates a new object, and assigns the state of the new object to be
 *  the same as the source object.
 * <P>
 * Note: These object factory concrete classes generally do not allow cloning.
 *
 * @return returns a new <I>SortFilter</I> object with the same state as the input
 *   argument <I>this</I> object.
 * @exception CloneNotSupportedException this method may throw this exception.
 */
    public Object cloneShallow() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

/**
 * Construct a deep copy of the input argument object graph and return it to the caller.
 * <P>
 * Cloning is supported in support of the <I>PBasedOperator</I> thaumaturgic construction.
 * Persistence operations are provided by other classes.
 * <P>
 * Note: This method creates a new object, and assigns the state of the new object to be
 *  the same as the source object.
 * <P>
 * Note: These object factory concrete classes generally do not allow cloning.
 *
 * @return returns a new <I>SortFilter</I> object with the same state as the input
 *   argument <I>this</I> object.
 * @exception CloneNotSupportedException this method may throw this exception.
 */
    public Object cloneDeep() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

/**
 * This method provides the content-specific comparison of two <I>SortFilter</I> objects.
 *
 * @param raw raw Java <I>Object</I> reference object to which <I>this</I> object is compared.
 * @return Returns <I>true</I> if the object represents a <I>SortFilter</I> object,
 *   and its contents compare to the contents of <I>this</I> object.
 */
    public boolean equals(Object raw) {

        SortFilter filter = null;

        if (raw instanceof SortFilter)
            filter = (SortFilter)raw;

        // Equal when the ids match and, if this filter has a sequence, the other's getSequence
        // value matches; the other's predicate is not compared. Without a sequence, both
        // predicates must be equal. A null id never compares equal.
        return (id != null && filter != null &&
                id.equals(filter.getId()) &&
                (sequence != null ? sequence.intValue() == filter.getSequence() :
                 predicate != null && predicate.equals(filter.getPredicate())));
    }

/**
 * The purpose of this method is to return a hashCode that is unique to, and consistent
 * with, the contents of the <I>this</I> object.
 * <P>
 * This implementation derives the hash code from the id alone, since equals may match
 * filters whose sequence or predicate differ.
 *
 * @return Returns an <I>int<I> value which is consistent with and unique to the object state.
 */
    public int hashCode() {
        return (id == null ? 0 : id.hashCode());
    }

//  Get the ID property identifier
    public Object getId() {
        return id;
    }

//  Get the sort sequence
    public int getSequence() {
        // Returns 0 when no sequence is set.
        int rc = 0;
        if (sequence != null)
            rc = sequence.intValue();
        return rc;
    }

//  Get the sort predicate functor
    public BinaryPredicate getPredicate() {
        return predicate;
    }
}
