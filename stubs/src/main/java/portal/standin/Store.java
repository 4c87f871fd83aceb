/*
 * Plain stand-in for the portal server (the server itself and the monitoring servers and agents
 * behind it can't be had): the in-memory store of the stand-in, seeded from its plain data file.
 *
 * Data file (portal/standin/portal.data on the class path):
 *   # comment
 *   [KIND name]        a record of the kind (USER, WORKPLACE, WORKSPACE, VIEW, NODE, QUERY,
 *   key = value        SITUATION, ...) named name, one property a line; a SET record is a
 *                      property set and a MODEL record a model (PBasedModel), both only
 *                      referenced from other records
 *   [ROWS name]        a table: the first line holds the column ids, each further line a row,
 *   col<TAB>col ...    cells separated by tabs
 * Values: text as written; i:<int>, l:<long>, d:<double>, b:<true|false>; @name the record named name (a
 * property set, for nested values); [v|v|...] an array (jgl Array) of such values, list:[v|v|...] a
 * PBasedList, obj:[v|v|...] a Java array (String[] when all are texts), tree:[@a>@b|@a>@c|...] a
 * PBasedTree of those edges (its first node the root); filter:[name|function|attribute|operator|
 * value] a view filter of one predicate, threshold:[name|severity|function|attribute|operator|
 * value] a view threshold; an empty value is "".
 */
package portal.standin;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.ThresholdDefinition;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records by kind, and tables of rows by name.
 */
final class Store {

    /** A table: its column ids and its rows (Arrays of cells). */
    static final class Table {
        final String[] columns;
        final List rows = new ArrayList();

        Table(String[] columns) {
            this.columns = columns;
        }

        int column(String id) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(id) || columns[i].endsWith("." + id)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final Map kinds = new LinkedHashMap();
    private final Map tables = new LinkedHashMap();

    /**
     * Reads the data file.
     *
     * @return the store
     * @exception IOException the file cannot be read
     */
    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/portal/standin/portal.data");
        if (in == null) {
            throw new IOException("portal/standin/portal.data is not on the class path");
        }
        try {
            return new Store(new BufferedReader(new InputStreamReader(in, "UTF-8")));
        } finally {
            in.close();
        }
    }

    private Store(BufferedReader reader) throws IOException {
        // first the raw sections, then their values, so that a reference may point forward
        Map raw = new LinkedHashMap();
        List section = null;
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                section = new ArrayList();
                raw.put(line.trim().substring(1, line.trim().length() - 1).trim(), section);
            } else if (section != null) {
                section.add(line);
            }
        }
        Map named = new HashMap();
        // the record of each section; two kinds may hold records of the same name
        Map sections = new HashMap();
        for (Iterator i = raw.keySet().iterator(); i.hasNext(); ) {
            String header = (String) i.next();
            int space = header.indexOf(' ');
            if (header.startsWith("MODEL ")) {
                named.put(header.substring(space + 1), new PBasedModel());
                sections.put(header, named.get(header.substring(space + 1)));
            } else if (!header.startsWith("ROWS ")) {
                PropertySet record = new PropertySet();
                named.put(header.substring(space + 1), record);
                sections.put(header, record);
                records(header.substring(0, space)).add(record);
            }
        }
        // trees are built last: their nodes are compared by their properties, so they must be full
        List trees = new ArrayList();
        for (Iterator i = raw.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String header = (String) entry.getKey();
            String name = header.substring(header.indexOf(' ') + 1);
            List lines = (List) entry.getValue();
            if (header.startsWith("ROWS ")) {
                Table table = new Table(((String) lines.get(0)).split("\t"));
                for (int l = 1; l < lines.size(); l++) {
                    String[] cells = ((String) lines.get(l)).split("\t", -1);
                    Array row = new Array();
                    for (int c = 0; c < table.columns.length; c++) {
                        row.add(value(c < cells.length ? cells[c] : "", named));
                    }
                    table.rows.add(row);
                }
                tables.put(name, table);
            } else {
                MutablePBased record = (MutablePBased) sections.get(header);
                for (int l = 0; l < lines.size(); l++) {
                    String line = (String) lines.get(l);
                    int eq = line.indexOf('=');
                    String text = line.substring(eq + 1).trim();
                    if (text.startsWith("tree:")) {
                        trees.add(new Object[] {record, line.substring(0, eq).trim(), text});
                    } else {
                        record.putProperty(line.substring(0, eq).trim(), value(text, named));
                    }
                }
            }
        }
        for (Iterator i = trees.iterator(); i.hasNext(); ) {
            Object[] tree = (Object[]) i.next();
            ((MutablePBased) tree[0]).putProperty((String) tree[1], value((String) tree[2], named));
        }
    }

    private static Object value(String text, Map named) {
        int open = text.indexOf('[');
        if (open >= 0 && text.endsWith("]") && (open == 0 || text.charAt(open - 1) == ':')) {
            String kind = text.substring(0, open);
            List parts = split(text.substring(open + 1, text.length() - 1), '|');
            if (kind.equals("tree:")) {
                PBasedTree tree = new PBasedTree();
                for (int i = 0; i < parts.size(); i++) {
                    List edge = split((String) parts.get(i), '>');
                    Object from = value((String) edge.get(0), named);
                    tree.addNode(from);
                    if (edge.size() > 1) {
                        tree.addEdge(from, value((String) edge.get(1), named), null);
                    }
                }
                return tree;
            }
            Object[] values = new Object[parts.size()];
            boolean strings = true;
            for (int i = 0; i < values.length; i++) {
                values[i] = value((String) parts.get(i), named);
                strings &= values[i] instanceof String;
            }
            if (kind.equals("obj:")) {
                return strings ? Arrays.asList(values).toArray(new String[0]) : values;
            }
            if (kind.equals("filter:") || kind.equals("threshold:")) {
                return expression(kind, values);
            }
            Sequence sequence = kind.equals("list:") ? (Sequence) new PBasedList() : new Array();
            for (int i = 0; i < values.length; i++) {
                sequence.add(values[i]);
            }
            return sequence;
        }
        if (text.startsWith("@") && named.containsKey(text.substring(1))) {
            return named.get(text.substring(1));
        }
        if (text.startsWith("i:")) {
            return Integer.valueOf(text.substring(2));
        }
        if (text.startsWith("l:")) {
            return Long.valueOf(text.substring(2));
        }
        if (text.startsWith("d:")) {
            return Double.valueOf(text.substring(2));
        }
        if (text.startsWith("b:")) {
            return Boolean.valueOf(text.substring(2));
        }
        return text;
    }

    /**
     * @return the parts of a text between the separators outside brackets, trimmed (none for "")
     */
    private static List split(String text, char separator) {
        List parts = new ArrayList();
        int depth = 0;
        int from = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == separator && depth == 0) {
                parts.add(text.substring(from, i).trim());
                from = i + 1;
            }
        }
        if (text.trim().length() > 0 || !parts.isEmpty()) {
            parts.add(text.substring(from).trim());
        }
        return parts;
    }

    /**
     * @param kind "filter:" [name|function|attribute|operator|value] or "threshold:" [name|
     *            severity|function|attribute|operator|value]
     * @return the filter (ExpressionDefinition) or threshold (ThresholdDefinition) of one predicate
     */
    private static Object expression(String kind, Object[] v) {
        int at = kind.equals("filter:") ? 1 : 2;
        ExpressionList list = new ExpressionList();
        list.addPredicate(new ExpressionPredicate((String) v[at], (String) v[at + 1], (String) v[at + 2],
            (String) v[at + 3], "AND"));
        ExpressionDefinition definition = new ExpressionDefinition((String) v[0]);
        definition.addExpression(list, "OR");
        return at == 1 ? (Object) definition
            : new ThresholdDefinition((String) v[0], definition, Long.valueOf((String) v[1]));
    }

    /**
     * @param kind a kind of record
     * @return the live list of its records
     */
    List records(String kind) {
        List list = (List) kinds.get(kind);
        if (list == null) {
            list = new ArrayList();
            kinds.put(kind, list);
        }
        return list;
    }

    /**
     * @param kind a kind of record
     * @param key the property that names a record
     * @param value the name
     * @return the first record of the kind whose key holds the value, or null
     */
    PropertySet find(String kind, String key, Object value) {
        for (Iterator i = records(kind).iterator(); i.hasNext(); ) {
            PropertySet record = (PropertySet) i.next();
            if (value != null && value.equals(record.getProperty(key))) {
                return record;
            }
        }
        return null;
    }

    /**
     * Puts a record: it replaces the record of the kind whose key holds the same value.
     *
     * @param kind the kind
     * @param key the property that names a record
     * @param record the record
     */
    void put(String kind, String key, PropertySet record) {
        List list = records(kind);
        PropertySet old = find(kind, key, record.getProperty(key));
        if (old == null) {
            list.add(record);
        } else {
            list.set(list.indexOf(old), record);
        }
    }

    /**
     * Removes the record of the kind whose key holds the value.
     *
     * @return true when one was removed
     */
    boolean remove(String kind, String key, Object value) {
        return records(kind).remove(find(kind, key, value));
    }

    /**
     * @param name a table name
     * @return the table, or null
     */
    Table table(String name) {
        return (Table) tables.get(name);
    }

    /**
     * @return the names of the tables
     */
    java.util.Set tableNames() {
        return tables.keySet();
    }

    /**
     * @param record a record
     * @return a deep copy of it, for a reply that the client may change
     */
    static PropertySet copy(PropertySet record) {
        try {
            return (PropertySet) record.cloneDeep();
        } catch (CloneNotSupportedException e) {
            return new PropertySet(record);
        }
    }

    /**
     * @param record a record
     * @param names the property names kept, or null for all
     * @return a copy holding the named properties
     */
    static PropertySet project(PropertySet record, Array names) {
        PropertySet copy = copy(record);
        if (names != null) {
            for (Enumeration e = record.propertyNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                if (!names.contains(name)) {
                    copy.removeProperty(name);
                }
            }
        }
        return copy;
    }
}
