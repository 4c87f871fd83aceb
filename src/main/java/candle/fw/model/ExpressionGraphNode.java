package candle.fw.model;

import java.io.Serializable;

/**
 * A node of the graph of a situation formula (see ExpressionHelper.decomposeFormulaToGraph):
 * the "*IF" root, a predicate, the opening or closing connector of a group of alternative
 * predicates, or the TRUE node that ends every path.
 */
public class ExpressionGraphNode implements Serializable {

    private static final long serialVersionUID = 262144L;

    /** The "*IF" root. */
    public static final int IF = 0;
    /** A predicate; its target is the ExpressionPredicate. */
    public static final int PREDICATE = 1;
    /** Opens a group of alternative predicates, one branch each. */
    public static final int OPEN_CONNECTOR = 2;
    /** Closes a group of alternative predicates. */
    public static final int CLOSE_CONNECTOR = 3;
    /** The end of every path. */
    public static final int TRUE = 4;

    private int kind;
    private Object target;

    /**
     * @param kind IF, PREDICATE, OPEN_CONNECTOR, CLOSE_CONNECTOR or TRUE
     * @param target the predicate of a PREDICATE node, else null
     */
    public ExpressionGraphNode(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** @return the predicate of a predicate node, else null */
    public Object target() {
        return target;
    }

    /** @return true for the "*IF" root */
    public boolean isIfNode() {
        return kind == IF;
    }

    /** @return true for a predicate node */
    public boolean isPredicateNode() {
        return kind == PREDICATE;
    }

    /** @return true for the opening connector of alternatives */
    public boolean isOpenConnector() {
        return kind == OPEN_CONNECTOR;
    }

    /** @return true for the closing connector of alternatives */
    public boolean isCloseConnector() {
        return kind == CLOSE_CONNECTOR;
    }

    /** @return true for the TRUE node */
    public boolean isTrueNode() {
        return kind == TRUE;
    }

    public String toString() {
        switch (kind) {
        case IF:
            return "*IF";
        case PREDICATE:
            return String.valueOf(target);
        case OPEN_CONNECTOR:
            return "(";
        case CLOSE_CONNECTOR:
            return ")";
        default:
            return "TRUE";
        }
    }
}
