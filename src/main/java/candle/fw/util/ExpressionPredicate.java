package candle.fw.util;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * One condition of a filter, threshold, query or situation: a function applied to an attribute,
 * an operator and a value, e.g. VALUE of "#'GRP.ATTR'" EQ 5. The attribute is written as in the
 * expressions ("#" and quotes optional); {@link #id()} gives its bare name.
 * <p>
 * A predicate may be complex: further predicates added with {@link #addExpressionPredicate}
 * join it, each through the connector of the one before it (the first through this predicate's
 * connector). {@link #finalConnector()} joins the whole predicate to the next one of its list.
 * <p>
 * The text for the expression evaluator comes from {@link #formSQL()}; the text for display from
 * {@link #formPredicate(boolean, boolean, boolean, boolean)}.
 */
public class ExpressionPredicate implements Serializable {

    private static final long serialVersionUID = 262144L;

    /** The formatter of the VALUE function: attribute, operator, value. */
    private static final String VALUE_FORMATTER = "{1} {2} {3}";
    /** The formatter of other functions: function(attribute) operator value. */
    private static final String FUNCTION_FORMATTER = "{0}({1}) {2} {3}";

    private String function;
    private String attribute;
    private String operator;
    private String value;
    private String connector;
    private String finalConnector;
    private String tableName;
    private String captionName;
    private String convertedValue = "";
    private String sql;
    private String formatter;
    private boolean quick;
    private final Array complexPredList = new Array();

    /**
     * Constructs a predicate.
     *
     * @param function the function, e.g. "VALUE", "DATE", "SIT"
     * @param attribute the attribute, e.g. "#'GRP.ATTR'"
     * @param operator the operator, e.g. "EQ" or "=="
     * @param value the value as entered
     * @param connector the connector to the next predicate, "AND" or "OR"
     */
    public ExpressionPredicate(String function, String attribute, String operator, String value,
            String connector) {
        this.function = function;
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
        this.connector = connector;
    }

    /** @return the function, e.g. "VALUE" */
    public String function() {
        return function;
    }

    /**
     * Sets the function; the stored SQL text no longer applies and is dropped.
     *
     * @param function the function
     */
    public void setFunction(String function) {
        this.function = function;
        sql = null;
    }

    /** @return the attribute as written in the expression */
    public String attribute() {
        return attribute;
    }

    /**
     * @return the bare name of the attribute, without "#" and quotes: the id of the table column
     *         it tests, or a situation name
     */
    public String id() {
        String s = attribute == null ? "" : attribute.trim();
        if (s.startsWith("#"))
            s = s.substring(1);
        return unquote(s);
    }

    /** @return the plain text of the predicate alone: table name, operator as given, value */
    public String predicate() {
        return ownPredicate(false, false);
    }

    /** @return the operator as given */
    public String operator() {
        return operator;
    }

    /** @return the operator as shown to the user: "==", "!=", "&gt;", "&gt;=", "&lt;", "&lt;=" */
    public String visualOperator() {
        String[][] map = { { "EQ", "==" }, { "NE", "!=" }, { "GT", ">" }, { "GE", ">=" },
                { "LT", "<" }, { "LE", "<=" } };
        String op = operator == null ? "" : operator.trim();
        for (int i = 0; i < map.length; i++) {
            if (map[i][0].equalsIgnoreCase(op))
                return map[i][1];
        }
        return op;
    }

    /** @return the value as entered, never null */
    public String rawValue() {
        return value == null ? "" : value;
    }

    /** @return the value without the quotes around it */
    public String value() {
        return valueTranslate(rawValue());
    }

    /**
     * Sets the value; the stored SQL text no longer applies and is dropped.
     *
     * @param value the value as entered
     */
    public void setValue(String value) {
        this.value = value;
        sql = null;
    }

    /**
     * @param value a value text
     * @return the text without the single quotes around it
     */
    public String valueTranslate(String value) {
        return unquote(value == null ? "" : value.trim());
    }

    /** @return the value with attribute names converted to ids, or "" */
    public String convertedValue() {
        return convertedValue == null ? "" : convertedValue;
    }

    /** @param value the value with attribute names converted to ids */
    public void setConvertedValue(String value) {
        convertedValue = value;
    }

    /** @return the connector to the next predicate */
    public String connector() {
        return connector;
    }

    /** @param connector the connector to the next predicate, "AND" or "OR" */
    public void setConnector(String connector) {
        this.connector = connector;
    }

    /** @return the connector of the whole predicate to the next one of its list */
    public String finalConnector() {
        return finalConnector != null ? finalConnector : connector;
    }

    /** @param connector the connector of the whole predicate to the next one of its list */
    public void setFinalConnector(String connector) {
        finalConnector = connector;
    }

    /** @return the table name of the attribute, by default its bare name */
    public String tableName() {
        return tableName != null ? tableName : id();
    }

    /** @param name the table name of the attribute */
    public void setTableName(String name) {
        tableName = name;
    }

    /** @return the caption of the attribute, by default its bare name */
    public String captionName() {
        return captionName != null ? captionName : id();
    }

    /** @param name the caption of the attribute */
    public void setCaptionName(String name) {
        captionName = name;
    }

    /** @return the stored expression text, or "" */
    public String SQL() {
        return sql == null ? "" : sql;
    }

    /** @param sql the expression text, as a functor's mapper made it */
    public void setSQL(String sql) {
        this.sql = sql;
    }

    /**
     * @param formatter the MessageFormat pattern of the expression text, over {0} function,
     *            {1} attribute, {2} operator, {3} value
     */
    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    /** @return true for a quick filter or threshold, made from a table's popup menu */
    public boolean isQuick() {
        return quick;
    }

    /** @param quick whether this is a quick filter or threshold */
    public void setQuick(boolean quick) {
        this.quick = quick;
    }

    /** @return true when the function is SIT: the predicate tests an embedded situation */
    public boolean hasEmbededSit() {
        return "SIT".equals(function);
    }

    /** @return true when neither this predicate nor a joined one has a value */
    public boolean isEmpty() {
        return rawValue().trim().length() == 0 && complexPredList.isEmpty();
    }

    /** @return true when further predicates are joined to this one */
    public boolean isComplex() {
        return !complexPredList.isEmpty();
    }

    /** @return the predicates joined to this one, in order */
    public Array complexPredList() {
        return complexPredList;
    }

    /** @return the number of predicates, this one and the joined ones */
    public int predicateCount() {
        return 1 + complexPredList.size();
    }

    /**
     * Joins a predicate as an alternative (OR).
     *
     * @param predicate the predicate to join
     */
    public void addExpressionPredicate(ExpressionPredicate predicate) {
        addExpressionPredicate(predicate, "OR");
    }

    /**
     * Joins a predicate: the connector of the last predicate so far becomes connector.
     *
     * @param predicate the predicate to join
     * @param connector "AND" or "OR"
     */
    public void addExpressionPredicate(ExpressionPredicate predicate, String connector) {
        ExpressionPredicate last = complexPredList.isEmpty() ? this
                : (ExpressionPredicate) complexPredList.back();
        if (last == this && finalConnector == null)
            finalConnector = this.connector;
        last.setConnector(connector);
        complexPredList.add(predicate);
    }

    /**
     * Returns the text of the predicate for the expression evaluator: the stored SQL text when
     * there is one; else the formatter applied to function {0}, attribute {1}, operator {2} and
     * value {3} (by default "{1} {2} {3}" for VALUE); else the text the functor's predicate
     * mapper makes, or "{0}({1}) {2} {3}" without one. The predicates joined to this one follow,
     * each in parentheses after its connector.
     *
     * @return the text, "" for an empty predicate
     */
    public String formSQL() {
        StringBuffer sb = new StringBuffer(ownSQL());
        appendJoined(sb, true, false, false);
        return sb.toString().trim();
    }

    private String ownSQL() {
        if (SQL().length() > 0)
            return SQL();
        if (rawValue().trim().length() == 0)
            return "";
        String pattern = formatter;
        if (pattern == null && "VALUE".equals(function))
            pattern = VALUE_FORMATTER;
        if (pattern == null) {
            // other functions take the text their functor's mapper makes, as the table adapters do
            try {
                AbstractFunctor functor = (AbstractFunctor) FunctorMgr.getManager().getFunctor(function);
                FunctorEditor.PredicateMapper mapper = functor == null ? null : functor.getPredicateMapper();
                if (mapper != null)
                    return mapper.mapPredicateToSQL(functor, attribute, operator, rawValue());
            } catch (RuntimeException e) {
            }
            pattern = FUNCTION_FORMATTER;
        }
        return MessageFormat.format(pattern, new Object[] { function, attribute, operator, rawValue() });
    }

    /**
     * Returns the text of the predicate, with the predicates joined to it.
     *
     * @param useSQL true for the evaluator's text, as formSQL; the other flags then do not apply
     * @param useCaption true to show the attribute's caption and the value as entered; false
     *            to show its table name and the converted value, when there is one
     * @param withConnector true to append the final connector
     * @param useVisualOperator true to show the operator as "==", "&gt;" ...
     * @return the text, "" for an empty predicate
     */
    public String formPredicate(boolean useSQL, boolean useCaption, boolean withConnector,
            boolean useVisualOperator) {
        StringBuffer sb = new StringBuffer();
        if (useSQL) {
            sb.append(formSQL());
        } else {
            sb.append(ownPredicate(useCaption, useVisualOperator));
            appendJoined(sb, false, useCaption, useVisualOperator);
        }
        String text = sb.toString().trim();
        if (withConnector && text.length() > 0)
            text = text + " " + finalConnector();
        return text;
    }

    private String ownPredicate(boolean useCaption, boolean useVisualOperator) {
        if (rawValue().trim().length() == 0)
            return "";
        String name = useCaption ? captionName() : tableName();
        String text = useCaption || convertedValue().length() == 0 ? rawValue() : convertedValue();
        StringBuffer sb = new StringBuffer();
        if ("VALUE".equals(function))
            sb.append(name);
        else
            sb.append(function).append('(').append(name).append(')');
        sb.append(' ').append(useVisualOperator ? visualOperator() : operator).append(' ').append(text);
        return sb.toString();
    }

    private void appendJoined(StringBuffer sb, boolean useSQL, boolean useCaption,
            boolean useVisualOperator) {
        String joining = connector;
        for (Enumeration e = complexPredList.elements(); e.hasMoreElements();) {
            ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
            String text = useSQL ? p.formSQL() : p.formPredicate(false, useCaption, false, useVisualOperator);
            if (text.length() > 0) {
                if (sb.length() > 0)
                    sb.append(' ').append(joining).append(' ');
                sb.append('(').append(text).append(')');
            }
            joining = p.connector();
        }
    }

    /**
     * @return the display text of the predicate: captions, values as entered, visual operators
     */
    public String toString() {
        return formPredicate(false, true, false, true);
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'"))
            return s.substring(1, s.length() - 1);
        return s;
    }
}
