package candle.fw.functions;

/**
 * Base of the situation functors that scan one string for another, such as ExpressionScanFunctor.
 * Its definition, like every functor's, comes from its property set.
 */
public class StringScan extends AbstractSituationFunctor {

    /**
     * Standard factory constructor.
     */
    public StringScan() {
    }
}
