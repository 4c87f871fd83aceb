package candle.fw.util;

import com.objectspace.jgl.BinaryPredicate;

import java.io.Serializable;

/**
 * Orders the expression lists of a {@link ThresholdDefinition} by id, the threshold severity,
 * highest first, so the most severe threshold of a row comes first.
 */
public class ExpressionListComparator implements BinaryPredicate, Serializable {

    private static final long serialVersionUID = 262144L;

    /**
     * @param first an ExpressionList
     * @param second an ExpressionList
     * @return true when first goes before second
     */
    public boolean execute(Object first, Object second) {
        return ((ExpressionList) first).id() > ((ExpressionList) second).id();
    }
}
