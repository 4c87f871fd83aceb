package candle.fw.util;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Provides a container for related groups of client-defined <b>Thresholds</b>.
 * ThresholdDefinitions are composed of one or many sorted sets of ExpressionLists, a.k.a.
 * each object represents a logical filter of one of more Attributes (e.g. System Columns in a DB table).
 * <br><br>
 * A ThresholdDefinition is a kind of client-defined Threshold definition.
 *
 * @see ExpressionPredicate
 * @see ExpressionList
 */
public class ThresholdDefinition implements Serializable, EvaluatorSymbolAdapter
{
	static Unit unit = null;
	/**
	 * flag indicates that the filter was system generated
	 * and cannot be modified by the end-user
	 */
	private boolean _systemGenerated = false;

	/**
	 * Set by evaluate and read back by getValue and getType while the evaluator resolves symbols;
	 * null before the first evaluate.
	 */
	private transient NamedValueContainer _tableIn;
	private transient ForwardIterator _inputIter;
	/** name of the threshold definition. */
	private String _name;

	/**
	 * collection of the client's ExpressionList objects for
	 * associated filter, a.k.a. a possible set of <b>And'd</b>
	 * filters that have been joined with <b>Or</b>.
	 */
	private OrderedSet _exprList;

	private static final long serialVersionUID = 262144L;

	public ThresholdDefinition(String nameI)
	{
		// Lists are ordered by ExpressionListComparator, and duplicates are allowed.
		this (nameI, new ExpressionListComparator(), true);
	}

	/**
	 * Generate new ThresholdDefinition object based on specified _name, comparator
	 * and allowDups flag. If comparator arg is null then a NullPointerException is thrown.
	 */
	public ThresholdDefinition(String nameI, BinaryPredicate compI, boolean allowDupsI) throws NullPointerException
	{
		// nameI must be non-null too, as new String(nameI) throws on null.
		if(compI == null)
		{
			throw new NullPointerException("Comparator must be specified");
		}
		_exprList = new OrderedSet(compI, allowDupsI);
		_name = new String(nameI);
	}

	/**
	 * Generate new ThresholdDefinition object based on a name,
	 * the expression lists of an ExpressionDefinition and an id
	 */
	public ThresholdDefinition(String nameI, ExpressionDefinition fDefI, Long idI)
	{
		this (nameI, new ExpressionListComparator(), true);
		// Every list gets the same id from idI, which must be non-null. The lists themselves are
		// changed, not copied, and addExpression also resets their connector.
		int ctr = idI.intValue();
		ArrayIterator iter2 = (ArrayIterator)fDefI.elements();
		while(iter2.hasMoreElements()) {
			ExpressionList elist = (ExpressionList)iter2.get();
			elist.setId(ctr);
			addExpression(elist);
			iter2.advance();
		}
	}

	public void setSystemGenerated(boolean flagI)
	{
		_systemGenerated = flagI;
	}
	public boolean isSystemGenerated()
	{
		return _systemGenerated;
	}

	/**
	 * clean up all the expression list.
	 */
	public void finalize()
	{
		if (_exprList != null)
		{
			_exprList.clear();
			_exprList = null;
		}
		_name = null;
	}

	/** generate enumerated list of ExpressionList's */
	public Enumeration elements()
	{
		return _exprList.elements();
	}

	/** generates fragment of predicate list with SQL specific formations. */
	public String formSQL()
	{
		// Both formSQL and toString produce the SQL form; the predicate form is reached only
		// through _toString(false).
		return _toString(true);
	}

	/** generate resultant exepression list */
	public String toString()
	{
		return _toString(true);
	}

	/** simple boolean check for identical expressions nested in list. */
	public boolean equals(Object objI)
	{
		boolean flag = false;
		ThresholdDefinition fdef = null;
		if(objI instanceof ThresholdDefinition) {
			fdef = (ThresholdDefinition)objI;
		}

		// Two definitions with no lists never compare equal, since flag starts false and the loop
		// does not run.
		if(fdef != null && name().equals(fdef.name()) &&
			toString().equals(fdef.toString())) {
			Enumeration iter1 = elements();
			Enumeration iter2 = fdef.elements();
			while(iter1.hasMoreElements() == true) {
				ExpressionList elist1 = (ExpressionList)iter1.nextElement();
				ExpressionList elist2 = (ExpressionList)iter2.nextElement();
				flag = elist1.equals(elist2);
				if(flag == false) {
					return flag;
				}
			}
		}
		return flag;
	}

	/** builds the expression string of all lists, SQL specific if requested. */
	public String _toString(boolean sqlSpecificI)
	{
		// Lists [a, b] and [c] build to "a AND b OR (c)" when a's connector is AND (inner spacing
		// aside). The first list is bare; each later one is parenthesised and preceded by the
		// previous list's connector.
		String retVal = new String();
		String connector = new String();

		boolean begFilter = true;

		OrderedSetIterator setIter = (OrderedSetIterator)elements();
		while(setIter.hasMoreElements() == true) {
			ExpressionList elist = (ExpressionList)setIter.get();
			String tmpFilter = null;
			if(begFilter == false) {
				retVal = retVal + " " + connector + " (";
				connector = new String();
			}
			ArrayIterator elemIter = (ArrayIterator)elist.elements();
			while(elemIter.hasMoreElements() == true) {
				ExpressionPredicate expr = (ExpressionPredicate)elemIter.get();
				String tmpPred = null;
				if(sqlSpecificI == true) {
					tmpPred = expr.formSQL();
				}
				else {
					tmpPred = expr.formPredicate(false, false, false, false);
				}
				// Blank predicates are skipped and leave the pending connector unchanged, so the
				// next kept predicate joins with the last kept one's connector.
				if(tmpPred.trim().length() > 0) {
					retVal  = retVal + " " + connector + " " + tmpPred;
					connector = expr.connector();
				}

				elemIter.advance();
			}
			if(begFilter == true) {
				begFilter = false;
			}
			else {
				retVal = retVal + ")";
			}
			// The last predicate's connector is dropped here; the list's own connector joins it to
			// the next list.
			connector = elist.connector();

			setIter.advance();
		}

		retVal = retVal.trim();
		int len = retVal.length();
		String patornOr = new String(" OR");
		String patornAnd = new String(" AND");
		// Only one trailing connector is removed, with AND checked first.
		if(retVal.endsWith(patornAnd) == true)
		{
			retVal = retVal.substring(0, len - patornAnd.length());
		}
		else if(retVal.endsWith(patornOr) == true)
		{
			retVal = retVal.substring(0, len - patornOr.length());
		}
		return retVal;
	}

	/** adds an individual ExpressionList object to the set. */
	public void addExpression(ExpressionList elistI) throws NullPointerException
	{
		if(elistI == null)
		{
			throw new NullPointerException("ExpressionList cannot be null");
		}
		// Lists whose text is empty are dropped silently. Kept ones are forced to connector OR, so
		// the lists act as alternatives.
		if(elistI.toString().length() > 0) {
			elistI.setConnector("OR");
			_exprList.add(elistI);
		}
	}

	/** removes an individual ExpressionList object from set. */
	public void removeExpression(ExpressionList elistI) throws NullPointerException
	{
		if(elistI == null)
		{
			throw new NullPointerException("Arguments cannot be null");
		}
		_exprList.remove(elistI);
	}

	/** returns ExpressionList name. */
	public String name() { return _name; }

	/**
	 * evaluates each expression list against the current input row and
	 * returns the results of the matching lists, or null if none matched.
	 */
	public Array evaluate(NamedValueContainer tableInI, ForwardIterator iterI, FunctorAccessor objAccessorI) throws FailedOperationException
	{
		Array thresholdResultList = null;
		// Null input throws. An empty set throws FailedOperationException rather than returning
		// null.
		if(tableInI == null || iterI == null) {
			throw new NullPointerException();
		}
		else if(_exprList.isEmpty() == true) {
			throw new FailedOperationException("No Thresholds defined");
		}
		// save for use by local functor object
		_tableIn = tableInI;
		// Kept in fields because the evaluator calls back into getValue and getType on this
		// object.
		_inputIter = iterI;

		Object value = null;
		int ctr = 0;
		// get the input container iterator pointer; should at beginning of file
		value = _inputIter.get();

		// iterate through the definitions, i.e check each separate OR, QuickFilter by appling ANDs from appended Expressions
		ForwardIterator rowIter = (ForwardIterator)_exprList.elements();
		VParseEvaluator vparseOb = new VParseEvaluator(this, objAccessorI);
		// loop through each Threshold in the set.
		try {
			while (rowIter.hasMoreElements() == true)
			{
				ExpressionList elist = (ExpressionList)rowIter.get();
				ThresholdResult result = new ThresholdResult();
				result.id = elist.id();
				// index is the list's position in set order, counting lists that did not match.
				result.index = ctr;
				result.predicateIDS = new Array();
				result.predicates = null;
				// append all the predicate strings building the condition statement
				StringBuffer sql = new StringBuffer();
				ArrayIterator expIter = (ArrayIterator)elist.elements();
				String prevConnector = "";
				// walk down list of ExpressionsPredicates within this Threshold
				while (expIter.hasMoreElements() == true)
				{
				 	ExpressionPredicate expr = (ExpressionPredicate)expIter.get();
				 	// The connector written before a predicate is the one from the previous kept
				 	// predicate.
				 	if (prevConnector.length() == 0)
				 		prevConnector = expr.connector();
				 	if(expr.predicate().length() > 0)
				 	{
				 		result.predicateIDS.add(expr.id());
					 	if (sql != null)
				 		{
				 			if (sql.length() > 0)
				 				sql.append(" ").append(prevConnector).append(" ");
				 			sql.append(" (").append(expr.formSQL()).append(") ");
				 		}
				 		prevConnector = expr.connector();
				 	}
					expIter.advance();
				}
				// A list with no non-blank predicates builds no condition and always matches.
				boolean accepted = true;
				if ((sql != null) && (sql.toString().equals("") == false))
				{
					try {
						String criteria_s = sql.toString();
	      				vparseOb.parse(criteria_s);
	      				accepted = vparseOb.boolResult();
		      		} catch (Exception ex) {
		      			// an expression that cannot be evaluated counts as matching
		      			accepted = true;
		      		}
	      		}
	      		if (accepted == true)
		      	{
		      		if (thresholdResultList == null)
		      			thresholdResultList = new Array();
		      		// for this <Threshold>, append concatenated string to list
		  			result.predicates = elist.toString();
		      		thresholdResultList.add(result);
		      	}

				ctr++;
				rowIter.advance();
			}
		}
		catch (Exception ex)
		{
			throw new FailedOperationException();
		}

		// Returns null, not an empty Array, when no list matched.
		return thresholdResultList;
	}

	public Object getValue(String symbol)
	{
		Object result_OB = null;
		// get rid of quotes
		String symbol_s = new String(symbol);
		// A symbol starting with a quote loses its first and last characters, so 'CPU' becomes
		// CPU.
		if (symbol.charAt(0) == '\'')
			symbol_s = symbol.substring(1, symbol.length() - 1);

		try {
			// A failed lookup is passed on as "" rather than null.
			result_OB = _tableIn.getValue(symbol_s, _inputIter);
		} catch (Exception ex) {
			result_OB = "";
		}
		result_OB = Expression.getObjectValue(result_OB, symbol_s);
		return result_OB;
	}

	/**
	 * Symbols are read-only during evaluation.
	 */
	public void setValue(String symbolI, Object valueI)
	{
	}

	public Class getType(String symbolI)
	{
		Class rc = null;
		try {
			// Returns null when the type cannot be resolved.
			rc = _tableIn.getType(symbolI);
		} catch (Exception ex) {
		}
		return rc;
	}

}
