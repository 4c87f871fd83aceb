package candle.fw.functions;

import candle.fw.util.Functor;

import com.objectspace.jgl.Sequence;

import javax.swing.text.JTextComponent;

/**
 * A functor that can be edited within a predicate: it maps between the text of a predicate and
 * the function's argument, and turns a predicate into the expression text the evaluator reads.
 */
public interface FunctorEditor extends Functor {

    /**
     * @return the mapper of the functor's predicates, or null
     */
    PredicateMapper getPredicateMapper();

    /**
     * Maps between predicate text and function arguments.
     */
    interface PredicateMapper {

        /**
         * @param functor the functor
         * @param predicateString the value text of a predicate
         * @return the function argument
         */
        String mapPredicateValueToArgument(AbstractFunctor functor, String predicateString);

        /**
         * @param functor the functor, may be null
         * @param argument the function argument
         * @return the value text of a predicate
         */
        String mapFunctionArgumentToPredicate(AbstractFunctor functor, String argument);

        /**
         * @param functor the functor
         * @param parameter the attribute the predicate tests, e.g. "#'NAME'"
         * @param operator the operator, e.g. "EQ"
         * @param value the value
         * @return the expression text of the predicate
         */
        String mapPredicateToSQL(AbstractFunctor functor, String parameter, String operator, String value);
    }

    /**
     * Builds the component that edits a function argument, and reads the argument back.
     */
    interface Editor {

        /**
         * @param component a component made by getEditorComponent
         * @return the argument text entered into it
         */
        String toExpressionString(JTextComponent component);

        /**
         * @param parameters the function parameters
         * @return a new editing component
         */
        JTextComponent getEditorComponent(Sequence parameters);
    }
}
