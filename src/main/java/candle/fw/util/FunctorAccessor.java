package candle.fw.util;

/**
 * Gives the {@link VParseEvaluator} the functors that an expression calls by name.
 */
public interface FunctorAccessor {
    /**
     * Returns the functor with the given id, or null when there is none.
     */
    public Functor getFunctor(String a_id);
}
