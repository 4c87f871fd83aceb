package candle.fw.functions;

/**
 * The comparison operators a predicate on a function's result may use, in the form the
 * expression evaluator and the functors' evaluators read.
 */
public final class Operator {

    /** Equal. */
    public static final String OP_EQ = "EQ";
    /** Not equal. */
    public static final String OP_NE = "NE";
    /** Greater than. */
    public static final String OP_GT = "GT";
    /** Greater than or equal. */
    public static final String OP_GE = "GE";
    /** Less than. */
    public static final String OP_LT = "LT";
    /** Less than or equal. */
    public static final String OP_LE = "LE";

    private Operator() {
    }
}
