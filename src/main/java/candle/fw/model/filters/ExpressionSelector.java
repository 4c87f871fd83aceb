package candle.fw.model.filters;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.util.Expression;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.algorithms.Copying;

/**
 * The <B>ExpressionSelector</B> class represents a descriptor to select elements from a 
 * <I>NamedValueContainer</I> based on an <I>ExpressionDefinition</I> object.
 * <P>
 * In order to use within the <I>PBasedOperator</I> thaumaturgic construction,
 * this class implements <I>FactoryBased</I>.
 * As a result, it is also indirectly persistable.
 * <P>
 * The <B>ExpressionSelector</B> is executed against a <I>NamedValueContainer</I>
 * by calling the <I>execute()</I> method.
 * The result of its application is a traversable, unique-value container.
 * <P>
 * <B>Note:</B>
 *  The behaviour which results if the <I>NamedValueContainer</I> is not 
 *  a <I>PBasedSequence</I> is application-dependent and the result is undefined. 
 *
 */
public class ExpressionSelector implements Filter, FactoryBased {
    static Unit unit=null;

//  Private data
    private Expression expression;

//  Constant data
    private static final long serialVersionUID = 262144;

/**
 * Create a <B>ExpressionSelector</B> object from a required <I>ExpressionDescriptor</I>.
 * The client owns the input expression descriptor and is responsible for its memory management.
 *
 * @param definition a descriptor which defines the expression used to select the elements.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ExpressionSelector(ExpressionDefinition definition) {
        // The expression is rebuilt from the definition's string form, and the selector keeps no
        // reference to the definition.
        if (definition == null)
            throw new NullPointerException();

        expression = new Expression(definition.toString());
    }

/**
 * This method is similar to the <I>ExpressionSelector(ExpressionDescriptor)</I> method,
 * except that a pre-built <I>Expression</I> object is the input.
 * The client owns the input expression descriptor and is responsible for its memory management.
 *
 * @param expression a descriptor which defines the expression used to select the elements.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ExpressionSelector(Expression expression) {
        if (expression == null)
            throw new NullPointerException();

        // The expression is re-parsed from its string form rather than shared, so the two
        // selectors hold separate Expression objects.
        this.expression = new Expression(expression.toString());
    }

/**
 * An <I>ExpressionSelector</I> can also be created directly from an input string expression.
 *
 * @param definition a set of parens-bounded, comma-seperated strings which define the expression
 *   used to select the elements.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ExpressionSelector(String definition) {
        if (definition == null)
            throw new NullPointerException();

        expression = new Expression(definition);
    }

/**
 * This constructor, like others, is provided to facilitate the instantiation of
 * an <I>ExpressionSelector</I> object from other PBased objects.
 * Other than the additional need to do the required type checking on the input argument,
 * it functions like the other constructors.
 * The client owns the input argument and is responsible for its memory management.
 *
 * @param value a string, <I>ExpressionDefinition</I> or <I>Expression</I> which is used to define the expression.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ExpressionSelector(Object value) {
        if (value == null)
            throw new NullPointerException();
        // Strings are parsed directly, while definitions and expressions go through toString as in
        // the typed constructors. Any other type is rejected with IllegalArgumentException.
        if (value instanceof String)
            expression = new Expression((String)value);
        else if ((value instanceof ExpressionDefinition) || (value instanceof Expression))
            expression = new Expression(value.toString());
        else
            throw new IllegalArgumentException("Object argument not of proper type");
    }


/**
 * This method is a null-initialized constructor which is provided as a support method for
 * thaumaturics behaviour.
 * It should not have been included in the interface!
 */
    public ExpressionSelector() {
    }

/**
 * The normal object state creation implementation of this method returns <I>this</I> object.
 * <P>
 * In addition, it rehydrates itself according to the contents of the PBased argument.
 * <P>
 * Needs work: Add an implementation flag to the method.
 *
 * @param source a PBased object which may be used to initialize or rehydrate an object.
 * @return returns <I>this</I> method, after the object has been initialized or rehydrated.
 * @exception InvalidObjException could thrown if the property-defined state of this
 *   object is invalid.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or array is null.
 */
    public Object initialize(MutablePBased source) throws InvalidObjException {

        // The no-argument constructor leaves expression null, and such a selector passes every
        // element through until this method supplies -4051.
        if (source == null)
            throw new NullPointerException();

        Object value = null;
        // Only -4051 is read, and it must hold an ExpressionDefinition or the cast throws
        // ClassCastException. When it is absent the current expression is kept.
        if ((value = source.getProperty("-4051")) != null) {
            expression = new Expression(((ExpressionDefinition)value).toString());
        }

        return this;
    }

/**
 * Pass the source argument of <I>NamedValueContainer</I> objects through the
 * selector expression descriptor, and add the selected elements into the <I>resultData</I>
 * object, which should be an empty, unique-value, traversable <I>ForwardIterator</I> container.
 * <P>
 * If the evaluation of the expression fails for any reason, the <I>sourceData</I> is copied
 * directly to the <I>resultData</I> object.
 * <P>
 * <B>Note:</B>
 *  The behaviour which results if the <I>NamedValueContainer</I> is not
 *  a <I>PBasedSequence</I> is application-dependent and the result is undefined.
 *
 * @param sourceData a key-value pair container from which the elements are selected.
 * @param resultData a key-value pair container into which the elements are selected.
 * @return Returns a <I>ForwardIterator</I> object which traverses the
 *   elements which satisfy the selection criteria.
 * @exception FailedOperationException could occur if one of the callbacks could not be
 *   retrieved successfully, or its execution return value was anything other than successful.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ForwardIterator execute(NamedValueContainer sourceData, NamedValueContainer resultData) throws FailedOperationException {

        // Both containers are required even when there is no expression.
        if (sourceData == null || resultData == null)
            throw new NullPointerException();

        try {

            // Without an expression every source element passes through unchanged.
            if (expression != null) {
                expression.evaluate(sourceData, resultData, FunctorMgr.getManager());
            }
            else {
                Copying.copy(sourceData, resultData);
            }
        }

        catch (FailedOperationException e) {
            // Clearing first discards any partial selection written before the failure, so the
            // fallback holds exactly the source elements. Only FailedOperationException is caught;
            // any other exception from evaluate propagates and can leave resultData partly filled.
            resultData.clear();
            Copying.copy(sourceData, resultData);
        }

        // The iterator starts at the first element of resultData, whichever branch filled it.
        return resultData.start();
    }

/**
 * Returns the <I>String</I> representation of this object's value.
 *
 * @return an <I>String</I> representation of this object's value.
 */
    public String toString() {
        StringBuffer x = new StringBuffer();
        // The first line carries the identity hash, so two selectors that compare equal still
        // print differently.
        x.append(getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "\r\n");
        if (expression != null)
            x.append(expression.toString());
        return x.toString();
    }

/**
 * There may be times when an <I>ExpressionSelector</I> object is cloned.
 * <P>
 * Cloning is supported in support of the <I>PBasedOperator</I> thaumaturgic construction.
 * Persistence operations are provided by other classes.
 * <P>
 * Note: These object factory concrete classes generally do not allow cloning.
 * <P>
 * Needs work: There appears to be a documentation inconsistency with respect to this statement
 * and the declaration of CloneNotSupportedException.
 *
 * @return returns a new <I>ExpressionSelector</I> object with the same state as <I>this</I> object.
 * @exception CloneNotSupportedException this method may throw this exception.
 */
    public Object clone() throws CloneNotSupportedException {
        // All three clone methods always throw, so a selector is never copied by cloning.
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
 * @return returns a new <I>ExpressionSelector</I> object with the same state as the input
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
 * @return returns a new <I>ExpressionSelector</I> object with the same state as the input
 *   argument <I>this</I> object.
 * @exception CloneNotSupportedException this method may throw this exception.
 */
    public Object cloneDeep() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

/**
 * This method provides the content-specific comparison of two <I>ExpressionSelector</I> objects.
 * <P>
 * The comparison is delegated to the underlying expressions.
 *
 * @param raw raw Java <I>Object</I> reference object to which <I>this</I> object is compared.
 * @return Returns <I>true</I> if the object represents an <I>ExpressionSelector</I> object,
 *   and its contents compare to the contents of <I>this</I> object.
 */
    public boolean equals(Object raw) {

        // A selector whose expression is null compares unequal to every object.
        return raw instanceof ExpressionSelector && expression != null &&
               expression.equals(((ExpressionSelector)raw).expression);
    }

/**
 * The purpose of this method is to return a hashCode that are unique to, and consistent with,
 * the contents of the <I>this</I> object.
 * <P>
 * If one attempted to provide an implementation for this method,
 * the contents of the underlying expression would have to be checked.
 * As expressions are instantiated from and decomposed into a tree of function objects,
 * this would require a recursive descent walk of the tree.
 *
 * @return Returns an <I>int<I> value which is consistent with and unique to the object state.
 */
    public int hashCode() {
        return 0;
    }
}
