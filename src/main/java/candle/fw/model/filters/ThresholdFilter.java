package candle.fw.model.filters;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.fw.util.ThresholdDefinition;
import candle.fw.util.ThresholdResult;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Copying;

/**
 * The <B>ThresholdFilter</B> class represents a descriptor to evaluate a 
 * <I>NamedValueContainer</I> against an <I>ThresholdDef</I> object.
 * <P>
 * In order to use within the <I>PBasedOperator</I> thaumaturgic construction,
 * this class implements <I>FactoryBased</I>.
 * As a result, it is also indirectly persistable.
 * <P>
 * The <B>ThresholdFilter</B> is executed against a <I>NamedValueContainer</I>
 * by calling the <I>execute()</I> method.
 * The result of its application is a traversable, unique-value container.
 * <P>
 * <B>Note:</B>
 *  The behaviour which results if the <I>NamedValueContainer</I> is not 
 *  contained in a <I>PBasedSequence</I> is application-dependent and the result is undefined. 
 *
 */
public class ThresholdFilter implements Filter, FactoryBased {
    static Unit unit=null;
    

//  Private data
    private ThresholdDefinition thresholdDef;

//  Constant data
    private static final long serialVersionUID = 262144;

/**
 * Create a <B>ThresholdFilter</B> object from a required <I>ThresholdDefinition</I>.
 * The client owns the input threshold definition and is responsible for its memory management.
 *
 * @param thresholdDef the threshold definition used to evaluate the elements.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ThresholdFilter(ThresholdDefinition thresholdDef) {

        if (thresholdDef == null)
          throw new NullPointerException();

        // The definition is stored by reference, so later changes to it change this filter.
        this.thresholdDef = thresholdDef;
    }    	

/**
 * A <B>ThresholdFilter</B> can also be created directly from an input <I>ThresholdDefinition</I> string expression.
 *
 * @param thresholdDef a set of parens-bounded, comma-seperated strings which define the expression
 *   used to evaluate the elements.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ThresholdFilter(String thresholdDef) {
        if (thresholdDef == null)
            throw new NullPointerException();

        this.thresholdDef = new ThresholdDefinition(thresholdDef);
    }

/**
 * This constructor, like others, is provided to facilitate the instantiation of
 * an <I>ThresholdFilter</I> object from other PBased objects.
 * Other than the additional need to do the required type checking on the input argument,
 * it functions like the other constructors.
 * The client owns the input argument and is responsible for its memory management.
 *
 * @param thresholdDef an <I>ThresholdDefinition</I> object or string descriptor which is used to define the expression.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ThresholdFilter(Object thresholdDef) {

        if (thresholdDef == null)
            throw new NullPointerException();

        // A ThresholdDefinition is shared by reference, and only a String is parsed into a new
        // definition. Any other type is rejected with IllegalArgumentException.
        if (thresholdDef instanceof ThresholdDefinition) {
        		this.thresholdDef = (ThresholdDefinition)thresholdDef;
        }
        else if (thresholdDef instanceof String){
        	this.thresholdDef = new ThresholdDefinition((String)thresholdDef);
        } else {
            throw new IllegalArgumentException("Object argument not of proper type");
        }
    }

/**
 * This method is a null-initialized constructor which is provided as a support method for
 * thaumaturics behaviour.
 * It should not have been included in the interface!
 */
    public ThresholdFilter() {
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

        if (source == null)
            throw new NullPointerException();


        Object value = null;
        // -4055 must hold a ThresholdDefinition or the cast throws ClassCastException. When it is
        // absent the current definition is kept.
        if ((value = source.getProperty("-4055")) != null) {
          thresholdDef = (ThresholdDefinition)value;
        }

        return this;
    }

/**
 * Pass the source argument of <I>NamedValueContainer</I> objects through the
 * <I>ThresholdDef</I> threshold test.
 * <P>
 *   Each entry is processed as follows:
 *   <OL>
 *   <LI> if no thresholdDef is set, the alert-related data [-1030] is removed from the entry
 *        and the entry is copied through directly.
 *   <LI> if the evaluation yields threshold results, a copy of the entry is added to the
 *        result container, with the matched predicate data stored as alert-related data [-1030].
 *   <LI> otherwise the entry is copied through directly.
 *   </OL>
 * <P>
 * If processing fails for any reason, the <I>sourceData</I> is copied directly to the
 * <I>resultData</I> object.
 * <P>
 * <B>Note:</B>
 *  The behaviour which results if any of the objects contained in the <I>sourceData</I> 
 *  container is not a <I>NamedValueContainer</I> is application-dependent and the result 
 *  is undefined.
 *
 * @param sourceData a container of key-value pair containers from which elements are selected.
 * @param resultData a key-value pair container into which the selected elements are added.
 * @return returns a <I>ForwardIterator</I> object which traverses the
 *   elements which satisfy the selection criteria.
 * @exception FailedOperationException could occur if one of the callbacks could not be
 *   retrieved successfully, or its execution return value was anything other than successful.
 * @exception NullPointerException could occur if a required argument is null, or if
 *   any method, function or argument within the supplied expression is null.
 */
    public ForwardIterator execute(NamedValueContainer sourceData, NamedValueContainer resultData) throws FailedOperationException {

        if (sourceData == null || resultData == null)
            throw new NullPointerException();
         
        ForwardIterator sourceIterator = null;
        
    	try {

            // An empty source produces no iterator, so the loop is skipped and resultData is
            // returned as passed in.
            if (sourceData.size()>0)
              sourceIterator = (ForwardIterator)sourceData.elements();
            Container next=null;
            // evaluate gets the whole container plus the iterator at the current element. get()
            // then reads the element the iterator points to after evaluate returns, and advance
            // runs once at the end of each pass.
            while (sourceIterator!=null && sourceIterator.hasMoreElements()) {
              Array results = null;
              // -- test the threshold
              if (thresholdDef != null)
                results = thresholdDef.evaluate(sourceData, sourceIterator, FunctorMgr.getManager()); 
              
                next = (Container)sourceIterator.get();
                if (thresholdDef == null)
                  {
                  // Without a definition, -1030 is removed from the source element itself, not
                  // from a copy, before it is added.
                  if(next instanceof MutablePBased)
                    ((MutablePBased)next).removeProperty("-1030");
                  resultData.add(next);
                }
                else {
                  // A null result means no match and the element is added as is. A non-null but
                  // empty result still produces a copy with an empty -1030 list.
                  if (results != null)  // -- add the threshold info to the PBAsed
                  {
                    // Matched elements go into a new PBasedArray that holds a shallow clone of the
                    // element's properties plus its contents. -1030 is then written on the copy,
                    // not on the source element.
                    PBasedArray nextPB = new PBasedArray();
                    if(next instanceof PBased)
                      nextPB.setProperties((PBased)ObjectCloneHelper.cloneShallow(((PBased)next).getProperties()));
                    Copying.copy(next, nextPB);
                    Array actData = new Array();
                    nextPB.putProperty("-1030",actData);
                    ThresholdResult thresholdResult;
                    // Each ThresholdResult adds one pair per predicate id: (predicate id, (result
                    // id, predicates)). For example, two results with 2 and 1 predicate ids give 3
                    // pairs, in result order. All pairs from one result share the same predicates
                    // object.
                    for (int i=0;i<results.size();i++) {
                      thresholdResult = (ThresholdResult)results.at(i);
                      for (int k=0;k<thresholdResult.predicateIDS.size();k++) {
                        actData.add( new Pair(thresholdResult.predicateIDS.at(k),new Pair(new Integer(thresholdResult.id), thresholdResult.predicates)));
                      }
                    }
                    resultData.add(nextPB);
                  }


                  else {
                   resultData.add(next);
                  }

                }
              sourceIterator.advance();
            }

    	} catch (Exception e) {
             // Any exception falls back here, including a ClassCastException from an element that
             // is not a Container. Clearing first drops the elements already added, so the result
             // holds exactly the source. Source elements whose -1030 was already removed stay
             // without it.
             resultData.clear();
             Copying.copy(sourceData, resultData);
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
        x.append(getClass().getName() + "@" + Integer.toHexString(hashCode()) + "\r\n");
        if (thresholdDef != null)
            x.append(thresholdDef.toString());
        return x.toString();
    }

/**
 * There may be times when an <I>ThresholdFilter</I> object is cloned.
 * <P>
 * Cloning is supported in support of the <I>PBasedOperator</I> thaumaturgic construction.
 * Persistence operations are provided by other classes.
 * <P>
 * Note: These object factory concrete classes generally do not allow cloning.
 * <P>
 * Needs work: There appears to be a documentation inconsistency with respect to this statement
 * and the declaration of CloneNotSupportedException.
 *
 * @return returns a new <I>ThresholdFilter</I> object with the same state as <I>this</I> object.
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
 * @return returns a new <I>ThresholdFilter</I> object with the same state as the input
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
 * @return returns a new <I>ThresholdFilter</I> object with the same state as the input
 *   argument <I>this</I> object.
 * @exception CloneNotSupportedException this method may throw this exception.
 */
    public Object cloneDeep() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

/**
 * This method provides the content-specific comparison of two <I>ThresholdFilter</I> objects.
 * <P>
 * The comparison is delegated to the underlying threshold definitions.
 *
 * @param raw raw Java <I>Object</I> reference object to which <I>this</I> object is compared.
 * @return Returns <I>true</I> if the object represents an <I>ThresholdFilter</I> object,
 *   and its contents compare to the contents of <I>this</I> object.
 */
    public boolean equals(Object raw) {

	// A filter whose thresholdDef is null compares unequal to every object.
	return raw instanceof ThresholdFilter && thresholdDef != null &&
	       thresholdDef.equals(((ThresholdFilter)raw).thresholdDef);
    }

/**
 * The purpose of this method is to return a hashCode that are unique to, and consistent with,
 * the contents of the <I>this</I> object.
 * <P>
 * If one attempted to provide an implementation for this method,
 * the contents of the underlying expression would have to be checked.
 * As expressions are instantiated from and decomposed into a tree of function objects,
 * this would require a recursive descent walk of the tree, so all filters share one hash code,
 * consistent with <I>equals()</I>.
 *
 * @return Returns an <I>int<I> value which is consistent with and unique to the object state.
 */
    public int hashCode() {
        return 0;
    }
}
