package candle.fw.model;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Converts between the formula of a situation, query or filter as it is stored ("-17007", a
 * Sequence of String tokens) and the ExpressionDefinition that the editors work on, and gives
 * the attributes, table names and enumerated values the expressions name.
 * <p>
 * A formula is a list of expression lists joined by "*AND" or "*OR"; each list is "(" its
 * predicates joined by "*AND" or "*OR" ")"; a predicate with alternatives is itself "(" the
 * predicates ")"; a predicate is four tokens: "*" + function (e.g. "*VALUE"), the attribute,
 * "*" + operator (e.g. "*EQ" or "*=="), and the value. For example
 * <code>( *VALUE NT.CPU *GT 90 *AND *VALUE NT.DISK *LT 5 ) *OR ( *SIT *S1 *== 'TRUE' )</code>.
 * A formula nested deeper than that is read as far as it goes and marked not editable.
 */
public final class ExpressionHelper {

    /**
     * Adjusts a value of an attribute, for example to scale it or strip its quotes.
     */
    public interface ExpressionScrubber {

        /**
         * @param attribute the attribute
         * @param value the value
         * @return the adjusted value, or null when nothing changes
         */
        Object scrubValue(Attribute attribute, Object value);
    }

    private ExpressionHelper() {
    }

    //----------
    // Formula to definition

    /**
     * Reads a formula, looking up the captions of its attributes.
     *
     * @param formula the formula, may be null
     * @return the definition
     */
    public static ExpressionDefinition decomposeFormula(Sequence formula) {
        return decomposeFormula(formula, true);
    }

    /**
     * Reads a formula. Captions are looked up only when asked and unless the formula is a PBased
     * marked "SKIP".
     *
     * @param formula the formula, may be null
     * @param captions true to set each predicate's caption from its attribute
     * @return the definition; not editable when the formula is nested too deep or malformed
     */
    public static ExpressionDefinition decomposeFormula(Sequence formula, boolean captions) {
        return decomposeFormula(formula, captions, null);
    }

    /**
     * Reads a formula, each value through a scrubber. Each predicate keeps its attribute as
     * written for its table name, which a formula of table names is written back with.
     *
     * @param formula the formula, may be null
     * @param captions true to set each predicate's caption from its attribute
     * @param scrubber adjusts the values read, such as to scale them; null for none
     * @return the definition; not editable when the formula is nested too deep or malformed
     */
    public static ExpressionDefinition decomposeFormula(Sequence formula, boolean captions,
                                                        ExpressionScrubber scrubber) {
        ExpressionDefinition definition = new ExpressionDefinition("*FORMULA");
        if (formula == null) {
            return definition;
        }
        boolean lookup = captions
            && !(formula instanceof PBased && Boolean.TRUE.equals(((PBased) formula).getProperty("SKIP")));
        Vector tokens = new Vector();
        for (Enumeration e = formula.elements(); e.hasMoreElements(); ) {
            tokens.addElement(String.valueOf(e.nextElement()).trim());
        }
        Parser parser = new Parser(tokens, scrubber);
        Vector top = parser.group(0);
        boolean editable = parser.editable && parser.position == tokens.size();
        int id = 0;
        for (int i = 0; i < top.size(); i += 2) {
            Object item = top.elementAt(i);
            ExpressionList list = new ExpressionList(id++);
            if (item instanceof ExpressionPredicate) {
                addPredicate(list, (ExpressionPredicate) item, "AND", lookup);
            } else {
                Vector members = (Vector) item;
                for (int j = 0; j < members.size(); j += 2) {
                    Object member = members.elementAt(j);
                    String joining = connector(members, j + 1, "AND");
                    if (member instanceof ExpressionPredicate) {
                        addPredicate(list, (ExpressionPredicate) member, joining, lookup);
                    } else {
                        ExpressionPredicate complex = complex((Vector) member, lookup);
                        if (complex == null) {
                            editable = false;
                        } else {
                            complex.setFinalConnector(joining);
                            list.addPredicate(complex);
                        }
                    }
                }
            }
            definition.addExpression(list, connector(top, i + 1, "OR"));
        }
        definition.setEditable(editable);
        return definition;
    }

    private static void addPredicate(ExpressionList list, ExpressionPredicate predicate,
                                     String joining, boolean lookup) {
        predicate.setConnector(joining);
        if (lookup) {
            setCaptionNameFromTableName(predicate);
        }
        list.addPredicate(predicate);
    }

    /** Makes one predicate of a group of alternatives; null when the group nests further. */
    private static ExpressionPredicate complex(Vector members, boolean lookup) {
        ExpressionPredicate first = null;
        for (int j = 0; j < members.size(); j += 2) {
            if (!(members.elementAt(j) instanceof ExpressionPredicate)) {
                return null;
            }
            ExpressionPredicate p = (ExpressionPredicate) members.elementAt(j);
            if (lookup) {
                setCaptionNameFromTableName(p);
            }
            if (first == null) {
                first = p;
            } else {
                first.addExpressionPredicate(p, connector(members, j - 1, "OR"));
            }
        }
        return first;
    }

    private static String connector(Vector items, int index, String otherwise) {
        return index < items.size() ? (String) items.elementAt(index) : otherwise;
    }

    /**
     * Reads tokens into nested Vectors: items (an ExpressionPredicate or a Vector) alternate
     * with their connectors ("AND", "OR").
     */
    private static final class Parser {
        final Vector tokens;
        final ExpressionScrubber scrubber;
        int position;
        boolean editable = true;

        Parser(Vector tokens, ExpressionScrubber scrubber) {
            this.tokens = tokens;
            this.scrubber = scrubber;
        }

        String next() {
            return position < tokens.size() ? (String) tokens.elementAt(position++) : null;
        }

        Vector group(int depth) {
            if (depth > 2) {
                editable = false;
            }
            Vector items = new Vector();
            while (position < tokens.size() && !")".equals(tokens.elementAt(position))) {
                if ("(".equals(tokens.elementAt(position))) {
                    position++;
                    items.addElement(group(depth + 1));
                    if (!")".equals(next())) {
                        editable = false;
                    }
                } else {
                    String function = next();
                    String attribute = next();
                    String operator = next();
                    String value = next();
                    if (value == null) {
                        editable = false;
                        break;
                    }
                    ExpressionPredicate p = new ExpressionPredicate(strip(function), attribute,
                        strip(operator), scrub(scrubber, attribute, value), "AND");
                    p.setTableName(attribute);
                    items.addElement(p);
                }
                String joining = position < tokens.size() ? (String) tokens.elementAt(position) : null;
                if ("*AND".equals(joining) || "*OR".equals(joining)) {
                    position++;
                    items.addElement(strip(joining));
                } else {
                    break;
                }
            }
            return items;
        }

        private static String strip(String token) {
            return token != null && token.startsWith("*") ? token.substring(1) : token;
        }
    }

    //----------
    // Definition to formula

    /**
     * Writes a definition as a formula. Predicates without a value are left out.
     *
     * @param definition the definition
     * @param toServerNames true to write each attribute by its table name, false as written
     * @param toEnumeration true to write the stored value of an enumerated text
     * @return the formula, an Array of String tokens
     */
    public static Sequence createExpressionSet(ExpressionDefinition definition, boolean toServerNames,
                                               boolean toEnumeration) {
        return createExpressionSet(definition, toServerNames, toEnumeration, null);
    }

    /**
     * Writes a definition as a formula, each value through a scrubber.
     *
     * @param definition the definition
     * @param toServerNames true to write each attribute by its table name, false as written
     * @param toEnumeration true to write the stored value of an enumerated text
     * @param scrubber adjusts the values written, such as to unscale them; null for none
     * @return the formula, an Array of String tokens
     */
    public static Sequence createExpressionSet(ExpressionDefinition definition, boolean toServerNames,
                                               boolean toEnumeration, ExpressionScrubber scrubber) {
        Array formula = new Array();
        String listJoin = null;
        for (Enumeration lists = definition.elements(); lists.hasMoreElements(); ) {
            ExpressionList list = (ExpressionList) lists.nextElement();
            Array tokens = new Array();
            String join = null;
            for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
                ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
                if (p.isEmpty()) {
                    continue;
                }
                if (join != null) {
                    tokens.pushBack("*" + join);
                }
                if (p.isComplex()) {
                    tokens.pushBack("(");
                    writePredicate(tokens, p, toServerNames, toEnumeration, scrubber);
                    String inner = p.connector();
                    for (Enumeration c = p.complexPredList().elements(); c.hasMoreElements(); ) {
                        ExpressionPredicate alternative = (ExpressionPredicate) c.nextElement();
                        tokens.pushBack("*" + (inner == null ? "OR" : inner));
                        writePredicate(tokens, alternative, toServerNames, toEnumeration, scrubber);
                        inner = alternative.connector();
                    }
                    tokens.pushBack(")");
                } else {
                    writePredicate(tokens, p, toServerNames, toEnumeration, scrubber);
                }
                join = p.finalConnector() == null ? "AND" : p.finalConnector();
            }
            if (tokens.size() > 0) {
                if (listJoin != null) {
                    formula.pushBack("*" + listJoin);
                }
                formula.pushBack("(");
                for (Enumeration t = tokens.elements(); t.hasMoreElements(); ) {
                    formula.pushBack(t.nextElement());
                }
                formula.pushBack(")");
                listJoin = list.connector() == null ? "OR" : list.connector();
            }
        }
        return formula;
    }

    private static void writePredicate(Array tokens, ExpressionPredicate p, boolean toServerNames,
                                       boolean toEnumeration, ExpressionScrubber scrubber) {
        String value = p.rawValue();
        if (toEnumeration) {
            String stored = tryToConvertEnumerationToValue(p.attribute(), p.value());
            if (!stored.equals(p.value())) {
                value = stored;
            }
        }
        tokens.pushBack("*" + p.function());
        tokens.pushBack(toServerNames ? p.tableName() : p.attribute());
        tokens.pushBack("*" + p.operator());
        tokens.pushBack(scrub(scrubber, p.attribute(), value));
    }

    /** @return a value of an attribute as a scrubber adjusts it, or as it is */
    private static String scrub(ExpressionScrubber scrubber, String attribute, String value) {
        Object scrubbed = scrubber == null ? null : scrubber.scrubValue(getAttribute(attribute), value);
        return scrubbed == null ? value : String.valueOf(scrubbed);
    }

    //----------
    // Formula to graph

    /**
     * Builds the graph of a formula: under the "*IF" root, one path per expression list, its
     * predicates one after the other; a predicate with alternatives opens a connector with one
     * branch per alternative, closed by a closing connector; every path ends at one TRUE node.
     *
     * @param graph the graph that receives the nodes
     * @param parent the node the paths hang from, or null to add a new "*IF" root
     * @param formula the formula
     */
    public static void decomposeFormulaToGraph(PBasedGraph graph, Object parent, Sequence formula) {
        Object root = parent != null ? parent : new ExpressionGraphNode(ExpressionGraphNode.IF, null);
        ExpressionGraphNode end = new ExpressionGraphNode(ExpressionGraphNode.TRUE, null);
        graph.addNode(root);
        ExpressionDefinition definition = decomposeFormula(formula);
        boolean any = false;
        for (Enumeration lists = definition.elements(); lists.hasMoreElements(); ) {
            Object previous = root;
            for (Enumeration e = ((ExpressionList) lists.nextElement()).elements(); e.hasMoreElements(); ) {
                ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
                if (p.isComplex()) {
                    ExpressionGraphNode open = new ExpressionGraphNode(ExpressionGraphNode.OPEN_CONNECTOR, null);
                    ExpressionGraphNode close = new ExpressionGraphNode(ExpressionGraphNode.CLOSE_CONNECTOR, null);
                    graph.addEdge(previous, open, null);
                    Vector alternatives = new Vector();
                    alternatives.addElement(p);
                    for (Enumeration c = p.complexPredList().elements(); c.hasMoreElements(); ) {
                        alternatives.addElement(c.nextElement());
                    }
                    for (int i = 0; i < alternatives.size(); i++) {
                        ExpressionGraphNode node = new ExpressionGraphNode(ExpressionGraphNode.PREDICATE,
                            alternatives.elementAt(i));
                        graph.addEdge(open, node, null);
                        graph.addEdge(node, close, null);
                    }
                    previous = close;
                } else {
                    ExpressionGraphNode node = new ExpressionGraphNode(ExpressionGraphNode.PREDICATE, p);
                    graph.addEdge(previous, node, null);
                    previous = node;
                }
            }
            if (previous != root || !any) {
                graph.addEdge(previous, end, null);
                any = true;
            }
        }
        if (!any) {
            graph.addEdge(root, end, null);
        }
    }

    //----------
    // Attributes and values

    /**
     * Returns the attribute an expression names: "#'TABLE.COLUMN'" (marks optional) names an
     * attribute of the catalog; "*NAME" names an embedded situation, described by a text
     * attribute of that id.
     *
     * @param attribute the attribute as written
     * @return the attribute, or null when it is unknown or the catalog cannot be read
     */
    public static Attribute getAttribute(String attribute) {
        if (attribute == null) {
            return null;
        }
        String id = Attribute.bareName(attribute);
        if (id.startsWith("*")) {
            Attribute situation = new Attribute();
            situation.putProperty("-1020", id);
            situation.putProperty("-1022", id.substring(1));
            situation.putProperty("-16000", id);
            situation.putProperty("-16002", id);
            situation.putProperty("-16009", id.substring(1));
            situation.putProperty("-16005", new Long(4));
            return situation;
        }
        try {
            return Attribute.getAttribute(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @param attribute the attribute as written
     * @return its table name "TABLE.COLUMN", or the bare name when the attribute is unknown
     */
    public static String convertToTableName(String attribute) {
        Attribute a = getAttribute(attribute);
        if (a != null && a.getProperty("-16002") != null && a.getProperty("-16003") != null) {
            return a.getProperty("-16002") + "." + a.getProperty("-16003");
        }
        return Attribute.bareName(attribute);
    }

    /**
     * Sets the caption of a predicate from the attribute its table name names; an unknown
     * attribute leaves it unchanged.
     *
     * @param predicate the predicate
     */
    public static void setCaptionNameFromTableName(ExpressionPredicate predicate) {
        Attribute a = getAttribute(predicate.tableName());
        if (a != null) {
            Object caption = a.getProperty("-16009");
            if (caption == null) {
                caption = a.getProperty("-1022");
            }
            if (caption != null) {
                predicate.setCaptionName(caption.toString());
            }
        }
    }

    /**
     * @param attribute the attribute as written
     * @param value a stored value
     * @return the text of the value when the attribute is enumerated, else the value
     */
    public static String tryToConvertValueToEnumeration(String attribute, String value) {
        Attribute a = getAttribute(attribute);
        return a != null && a.isEnumerated() && value != null ? a.format(value, false) : value;
    }

    /**
     * @param attribute the attribute as written
     * @param text the text of an enumerated value
     * @return the stored value when the attribute is enumerated, else the text
     */
    public static String tryToConvertEnumerationToValue(String attribute, String text) {
        Attribute a = getAttribute(attribute);
        return a != null && a.isEnumerated() && text != null ? String.valueOf(a.unFormat(text)) : text;
    }

    /**
     * @param format a MessageFormat pattern over {0}, or null
     * @param value the value
     * @return the value's text, through the pattern when one is given and it applies
     */
    public static String convertValueToDisplayString(String format, Object value) {
        if (value == null) {
            return null;
        }
        if (format != null) {
            try {
                return MessageFormat.format(format, new Object[] { value });
            } catch (IllegalArgumentException e) {
                // not a pattern for this value
            }
        }
        return value.toString();
    }
}
