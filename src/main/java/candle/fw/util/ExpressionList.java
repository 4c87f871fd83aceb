package candle.fw.util;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * One row of a filter, threshold or situation: predicates joined by their connectors (AND
 * within a row). A threshold row carries the severity of its threshold as its id.
 * {@link #connector()} joins the list to the next list of its definition.
 */
public class ExpressionList implements Serializable {

    private static final long serialVersionUID = 262144L;

    private final Array predicates = new Array();
    private int id;
    private String name;
    private String connector = "OR";
    private boolean quick;

    /**
     * Constructs an empty list with id 0.
     */
    public ExpressionList() {
    }

    /**
     * Constructs an empty list.
     *
     * @param id the id, the severity of a threshold
     */
    public ExpressionList(int id) {
        this.id = id;
    }

    /**
     * Constructs an empty list.
     *
     * @param id the id, the severity of a threshold
     * @param name the name, the threshold's name
     */
    public ExpressionList(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** @return the id, the severity of a threshold */
    public int id() {
        return id;
    }

    /** @param id the id, the severity of a threshold */
    public void setId(int id) {
        this.id = id;
    }

    /** @return the name, or null */
    public String name() {
        return name;
    }

    /** @return the connector to the next list */
    public String connector() {
        return connector;
    }

    /** @param connector the connector to the next list, "AND" or "OR" */
    public void setConnector(String connector) {
        this.connector = connector;
    }

    /** @return true for a quick filter or threshold */
    public boolean isQuick() {
        return quick;
    }

    /** @param quick whether the list is a quick filter or threshold */
    public void setQuick(boolean quick) {
        this.quick = quick;
    }

    /**
     * Appends a predicate; a predicate already in the list is not added twice.
     *
     * @param predicate the predicate
     */
    public void addPredicate(ExpressionPredicate predicate) {
        for (Enumeration e = predicates.elements(); e.hasMoreElements();) {
            if (e.nextElement() == predicate)
                return;
        }
        predicates.add(predicate);
    }

    /**
     * Removes a predicate.
     *
     * @param predicate the predicate
     */
    public void remove(ExpressionPredicate predicate) {
        predicates.remove(predicate);
    }

    /** @return the number of predicates */
    public int size() {
        return predicates.size();
    }

    /** @return an ArrayIterator over the predicates, in order */
    public Enumeration elements() {
        return predicates.begin();
    }

    /**
     * Returns the text of the list: the predicates with their connectors.
     *
     * @param useSQL true for the evaluator's text
     * @param useCaption true for captions and values as entered
     * @param useVisualOperator true for operators as "==", "&gt;" ...
     * @return the text, "" when no predicate has a value
     */
    public String expressionString(boolean useSQL, boolean useCaption, boolean useVisualOperator) {
        StringBuffer sb = new StringBuffer();
        String joining = null;
        for (Enumeration e = predicates.elements(); e.hasMoreElements();) {
            ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
            String text = p.formPredicate(useSQL, useCaption, false, useVisualOperator);
            if (text.length() == 0)
                continue;
            if (joining != null)
                sb.append(' ').append(joining).append(' ');
            sb.append(p.isComplex() ? "(" + text + ")" : text);
            joining = p.finalConnector();
        }
        return sb.toString();
    }

    /** @return the plain text of the list: table names, converted values, operators as given */
    public String toString() {
        return expressionString(false, false, false);
    }
}
