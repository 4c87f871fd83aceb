package candle.fw.util;

/**
 * A function that expressions, situations and queries can call by name, such as VALUE, DATE,
 * BETWEEN or FORMAT. Its definition comes from the portal server; {@link #getEvaluator} does the
 * work.
 */
public interface Functor {

    /**
     * @return the identifying name of the function, e.g. "DATE"
     */
    Object getId();

    /**
     * @return the display name
     */
    String getName();

    /**
     * @param type a value type
     * @return true when the function applies to values of that type
     */
    boolean isTypeSupported(Class type);

    /**
     * @return true when the function works on all the values of a column
     */
    boolean isColumnFunction();

    /**
     * @param context the context, e.g. a Hashtable of the editing adapter and attribute
     * @return true when the function may be used there
     */
    boolean isSupportedInContext(Object context);

    /**
     * @return the evaluator that computes the function, or null
     */
    Evaluator getEvaluator();

    /**
     * Computes a function from its arguments.
     */
    interface Evaluator {

        /**
         * @param arguments the arguments, usually an Object[]
         * @return the result
         * @throws IllegalArgumentException when the arguments do not fit the function
         */
        Object execute(Object arguments);
    }

    /**
     * Compares function results; a functor definition may name a class of this type.
     */
    interface Comparator {
    }
}
