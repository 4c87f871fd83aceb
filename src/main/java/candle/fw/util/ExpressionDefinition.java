package candle.fw.util;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A filter, query condition or situation formula: expression lists joined by their connectors
 * (OR between rows). {@link #toString()} gives the text the expression evaluator reads.
 */
public class ExpressionDefinition implements Serializable {

    private static final long serialVersionUID = 262144L;

    private final String name;
    private final Array lists = new Array();
    private boolean editable = true;

    /**
     * Constructs an empty definition.
     *
     * @param name the name
     */
    public ExpressionDefinition(String name) {
        this.name = name;
    }

    /** @return the name */
    public String name() {
        return name;
    }

    /**
     * Appends a list.
     *
     * @param list the list
     * @param connector the connector from the list to the next one, "AND" or "OR"
     */
    public void addExpression(ExpressionList list, String connector) {
        list.setConnector(connector);
        lists.add(list);
    }

    /**
     * Removes a list.
     *
     * @param list the list
     */
    public void removeExpression(ExpressionList list) {
        lists.remove(list);
    }

    /** @return an ArrayIterator over the lists, in order */
    public Enumeration elements() {
        return lists.begin();
    }

    /** @return false when the formula could not be broken down into editable lists */
    public boolean isEditable() {
        return editable;
    }

    /** @param editable whether the formula could be broken down into editable lists */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns the text of the definition: its lists joined by their connectors.
     *
     * @param parenthesize true to put each list in parentheses
     * @param useCaption true for captions and values as entered, false for table names and
     *            converted values
     * @param useSQL true for the evaluator's text of the predicates
     * @param useVisualOperator true for operators as "==", "&gt;" ...
     * @param withConnector true to append the last list's connector
     * @return the text, "" when no list has a predicate with a value
     */
    public String expressionString(boolean parenthesize, boolean useCaption, boolean useSQL,
            boolean useVisualOperator, boolean withConnector) {
        StringBuffer sb = new StringBuffer();
        String joining = null;
        for (Enumeration e = lists.elements(); e.hasMoreElements();) {
            ExpressionList list = (ExpressionList) e.nextElement();
            String text = list.expressionString(useSQL, useCaption, useVisualOperator);
            if (text.length() == 0)
                continue;
            if (joining != null)
                sb.append(' ').append(joining).append(' ');
            sb.append(parenthesize ? "(" + text + ")" : text);
            joining = list.connector();
        }
        if (withConnector && joining != null)
            sb.append(' ').append(joining);
        return sb.toString();
    }

    /** @return the text the expression evaluator reads, each list in parentheses */
    public String toString() {
        return expressionString(true, false, true, false, false);
    }
}
