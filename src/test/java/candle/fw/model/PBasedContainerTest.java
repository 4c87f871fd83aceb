/*
 * Builds small lists, tables and trees of PBasedModel objects and checks container operations on
 * them. Lookups compare members against a template set. Sorting and filtering write into a new
 * container and leave the source as it was. A tree places children with a comparator and answers
 * property lookups along the path from the root.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.filters.SortFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;

import org.junit.Test;

/**
 * Containers of models: finding members by their properties, the sort filter, the filter
 * sequence applied to a table, and trees ordered as their edges are added.
 */
public class PBasedContainerTest {

    /**
     * The names are not in sorted order (beta, alpha, gamma), so sorts and finds show their
     * effect; the third model differs in its second argument.
     */
    private static PBasedList systems() {
        PBasedList list = new PBasedList();
        list.add(new PBasedModel("n2", "NODE", "beta"));
        list.add(new PBasedModel("n1", "NODE", "alpha"));
        list.add(new PBasedModel("n3", "NODELIST", "gamma"));
        return list;
    }

    /**
     * Joins each element's -1022 value with single spaces and trims the end, so an order can be
     * asserted as one string.
     */
    private static String names(Enumeration e) {
        StringBuffer names = new StringBuffer();
        while (e.hasMoreElements()) {
            names.append(((PBased) e.nextElement()).getProperty("-1022")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void membersAreFoundByTheirProperties() {
        PBasedList list = systems();
        PropertySet template = new PropertySet();
        template.putProperty("-1021", "NODE");
        // A one-property template matches every member holding that value, in list order; adding a
        // second property narrows the match to one.
        assertEquals("beta alpha", names(list.find(template)));
        template.putProperty("-1022", "alpha");
        assertEquals("n1", list.findFirst(template).getProperty("-1020"));
        // contains matches a model built from only the first two arguments, so the third plays no
        // part here, while a different second argument does.
        assertTrue(list.contains(new PBasedModel("n3", "NODELIST")));
        assertFalse(list.contains(new PBasedModel("n3", "NODE")));
    }

    @Test
    public void sortFilterOrdersACopyOnAProperty() throws Exception {
        PBasedList source = systems();
        PBasedList result = new PBasedList();
        // The result container is filled from the source, and the source keeps its own order, as
        // the next assertion checks.
        new SortFilter("-1022", PBasedSequence.ASCENDING).execute(source, result);
        assertEquals("alpha beta gamma", names(result.elements()));
        assertEquals("beta alpha gamma", names(source.elements()));

        result = new PBasedList();
        new SortFilter("-1022", PBasedSequence.DESCENDING).execute(source, result);
        assertEquals("gamma beta alpha", names(result.elements()));
    }

    @Test
    public void filterSequenceCopiesTheTableWithoutAlerts() throws Exception {
        PBasedTable table = new PBasedTable("t1", "REPORT", null);
        table.addColumn(new PBasedModel("NODE.NAME", "Attribute", "Name"));
        PBasedArray row = new PBasedArray(new Array(new Object[] { "srv1" }));
        // The row carries an extra Array under -1030, which the filtered copy does not keep.
        row.putProperty("-1030", new Array());
        table.add(row);

        // An empty filter set still yields a new table with the same id, columns and cells.
        PBasedTable filtered = (PBasedTable) FilterSequencer.filter(table, new PropertySet());
        assertTrue(filtered != table);
        assertEquals("t1", filtered.getProperty("-1020"));
        assertEquals(1, filtered.getColumnCount());
        assertEquals("srv1", filtered.getCell(0, 0));
        assertNull(((PBased) filtered.getRow(0)).getProperty("-1030"));
    }

    @Test
    public void treeKeepsChildrenInOrderAndInheritsPathProperties() {
        PBasedTree tree = new PBasedTree();
        PBasedModel root = new PBasedModel("root", "ROOT", "Enterprise");
        root.putProperty("-1032", "affinity");
        tree.add(root);
        LessCollator order = new LessCollator();
        // Children are ordered by LessCollator on -1022, so Alpha comes before Beta even though it
        // is added second.
        tree.addEdge(root, new PBasedModel("b", "NODE", "Beta"), null, order, PBasedGraph.TO_NODE, "-1022");
        tree.addEdge(root, new PBasedModel("a", "NODE", "Alpha"), null, order, PBasedGraph.TO_NODE, "-1022");
        PBasedModel leaf = new PBasedModel("c", "NODE", "Gamma");
        // The parent is a fresh model equal to the Beta child, so edges find nodes by equality,
        // not identity.
        tree.addEdge(new PBasedModel("b", "NODE"), leaf, null);

        assertEquals("Alpha Beta", names(tree.childNodes(root)));
        assertEquals(root, tree.getRootNode());
        // The leaf has no -1032 of its own; the value comes from the root along the path root,
        // Beta, leaf, which is three nodes long.
        assertEquals("affinity", tree.getPathPropertyForModel(leaf, "-1032"));
        assertEquals(3, tree.getPathForNode(leaf).length);

        // Removing Beta with true also takes its child, leaving only the root and Alpha.
        tree.removeNode(new PBasedModel("b", "NODE"), true);
        assertEquals(2, tree.nodeCount());
        assertEquals("Alpha", names(tree.childNodes(root)));
    }
}
