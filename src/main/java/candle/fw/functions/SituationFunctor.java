package candle.fw.functions;

/**
 * Marks a functor that situations may use in their predicates.
 */
public interface SituationFunctor {
}
