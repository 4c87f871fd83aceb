/*
 * Builds a situation definition of two expression lists and turns it into a token formula with
 * createExpressionSet. It then reads that formula back with decomposeFormula and draws it into a
 * PBasedGraph with decomposeFormulaToGraph. The round trip is checked by comparing the
 * definitions' toString and the regenerated formula, and the graph by walking child nodes down
 * from the root. A formula nested three parentheses deep is read as not editable.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import org.junit.Test;

/**
 * Situation formulas written from the editor's definition, read back, and drawn as the graph
 * the predicate table walks.
 */
public class ExpressionHelperTest {

    private static ExpressionDefinition definition() {
        ExpressionDefinition definition = new ExpressionDefinition("S1");
        // The first list holds a CPU test and a disk test that carries an alternative predicate,
        // which becomes a branch in the graph; the second list refers to another situation.
        ExpressionList first = new ExpressionList(0);
        first.addPredicate(new ExpressionPredicate("VALUE", "NT.CPU", "GT", "90", "AND"));
        ExpressionPredicate disk = new ExpressionPredicate("VALUE", "NT.DISK", "LT", "5", "OR");
        disk.addExpressionPredicate(new ExpressionPredicate("VALUE", "NT.DISK", "EQ", "0", "AND"));
        first.addPredicate(disk);
        definition.addExpression(first, "OR");
        ExpressionList second = new ExpressionList(1);
        second.addPredicate(new ExpressionPredicate("SIT", "*S2", "==", "'TRUE'", "AND"));
        definition.addExpression(second, "OR");
        return definition;
    }

    @Test
    public void formulaRoundTripsThroughTheDefinition() {
        Sequence formula = ExpressionHelper.createExpressionSet(definition(), false, false);
        // The formula opens with a parenthesis, so the grouping is written out even with both
        // flags false.
        assertEquals("(", formula.front());
        ExpressionDefinition read = ExpressionHelper.decomposeFormula(formula, false);
        assertTrue(read.isEditable());
        assertEquals(definition().toString(), read.toString());
        // Writing the read definition again must give an equal token sequence, so a round trip
        // neither loses nor reorders tokens.
        assertEquals(formula, ExpressionHelper.createExpressionSet(read, false, false));
    }

    @Test
    public void graphHasOnePathPerListAndABranchPerAlternative() {
        PBasedGraph graph = new PBasedGraph();
        ExpressionHelper.decomposeFormulaToGraph(graph, null,
            ExpressionHelper.createExpressionSet(definition(), false, false));
        ExpressionGraphNode root = (ExpressionGraphNode) graph.rootNodes().nextElement();
        // One child per expression list, so definition() gives 2.
        assertEquals(2, graph.childNodeCount(root));
        ExpressionGraphNode cpu = (ExpressionGraphNode) graph.childNodeAt(root, 0);
        // Below the CPU predicate is the disk predicate's open connector, with one child for the
        // disk test and one for its alternative. Following the second branch reaches the close
        // connector, whose child is the true node.
        ExpressionGraphNode open = (ExpressionGraphNode) graph.childNodeAt(cpu, 0);
        assertTrue(open.isOpenConnector());
        assertEquals(2, graph.childNodeCount(open));
        ExpressionGraphNode close = (ExpressionGraphNode) graph.childNodeAt(graph.childNodeAt(open, 1), 0);
        assertTrue(close.isCloseConnector());
        assertTrue(((ExpressionGraphNode) graph.childNodeAt(close, 0)).isTrueNode());
    }

    @Test
    public void deeperNestingIsNotEditable() {
        // Three opening parentheses around a single predicate.
        Array formula = new Array(new Object[] { "(", "(", "(", "*VALUE", "A.B", "*EQ", "1", ")", ")", ")" });
        ExpressionDefinition read = ExpressionHelper.decomposeFormula(formula, false);
        assertFalse(read.isEditable());
    }
}
