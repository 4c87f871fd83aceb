/*
 * Builds ThresholdDefinitions from one-predicate expression lists and evaluates them row by row
 * over a NAME and CPU table. The helper evaluate turns the matching list ids of each row into
 * text. The tests cover a definition holding two lists with different ids, a list whose first
 * predicate is blank, and a definition left without lists, whose evaluation throws.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;

import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Thresholds built from expression definitions, as the event views build them, and evaluated on
 * the rows of a table. The table candle/fw/vpevaluator.llrser must resolve from the working
 * directory.
 */
public class ThresholdDefinitionTest {

    /** A desktop client reads the parse table from its working directory. */
    @BeforeClass
    public static void desktopClient() {
        CNPGlobalAppContext.setBrowserClient(false);
    }

    /**
     * Same shape as ExpressionTest.row: one model per row, with NAME and an Integer CPU.
     */
    private static PBasedModel row(String name, int cpu) {
        PBasedModel row = new PBasedModel();
        row.putProperty("NAME", name);
        row.putProperty("CPU", Integer.valueOf(cpu));
        return row;
    }

    /**
     * One list holding the single predicate "#attribute operator value", wrapped in a definition
     * named T.
     */
    private static ExpressionDefinition definition(String attribute, String operator, String value) {
        ExpressionList list = new ExpressionList();
        list.addPredicate(new ExpressionPredicate("VALUE", "#" + attribute, operator, value, "AND"));
        ExpressionDefinition definition = new ExpressionDefinition("T");
        definition.addExpression(list, "AND");
        return definition;
    }

    /** The ids of the lists that match each row, most severe first, e.g. "30,25 ". */
    private static String evaluate(ThresholdDefinition thresholds, PBasedArray table) {
        // Each row adds its ids joined by commas, then one space even when nothing matched. Four
        // rows thus always give four fields, and an empty field is an extra space.
        StringBuffer sb = new StringBuffer();
        ForwardIterator rows = table.start();
        while (rows.hasMoreElements()) {
            // The iterator marks the row being evaluated; a null result is read as no match.
            Array results = thresholds.evaluate(table, rows, FunctorMgr.getManager());
            for (int i = 0; results != null && i < results.size(); i++)
                sb.append(i > 0 ? "," : "").append(((ThresholdResult) results.at(i)).id);
            sb.append(' ');
            rows.advance();
        }
        return sb.toString();
    }

    @Test
    public void listsTakeTheSeverityAndAreEvaluatedPerRow() {
        ExpressionDefinition critical = definition("CPU", "GT", "90");
        ExpressionList list = (ExpressionList) critical.elements().nextElement();
        list.addPredicate(new ExpressionPredicate("VALUE", "#NAME", "EQ", "'web'", "AND"));
        // The Long becomes the id of the definition's list; the list taken from warn keeps its id
        // 25 and is joined with OR, as the toString below shows.
        ThresholdDefinition thresholds = new ThresholdDefinition("cpu", critical, Long.valueOf(30));
        Enumeration lists = new ThresholdDefinition("warn", definition("CPU", "GE", "50"), Long.valueOf(25)).elements();
        thresholds.addExpression((ExpressionList) lists.nextElement());

        assertEquals("#CPU GT 90 AND #NAME EQ 'web' OR (  #CPU GE 50)", thresholds.toString());
        ExpressionList first = (ExpressionList) thresholds.elements().nextElement();
        assertEquals(30, first.id());
        assertEquals("OR", first.connector());

        PBasedArray table = new PBasedArray();
        table.add(row("web", 95));
        table.add(row("db", 95));
        table.add(row("web", 60));
        table.add(row("web", 10));
        // web 95 matches both lists (30,25); db 95 fails the name, so only 25; web 60 gives 25;
        // web 10 matches neither, leaving an empty field.
        assertEquals("30,25 25 25  ", evaluate(thresholds, table));

        ForwardIterator rows = table.start();
        // Evaluated without a functor manager; the result names the predicates' attributes, and
        // gives their text, without the # marks.
        ThresholdResult result = (ThresholdResult) thresholds.evaluate(table, rows, null).at(0);
        assertEquals(0, result.index);
        assertEquals("CPU", result.predicateIDS.at(0));
        assertEquals("NAME", result.predicateIDS.at(1));
        assertEquals("CPU GT 90 AND NAME EQ 'web'", result.predicates);
    }

    @Test
    public void aBlankFirstPredicateLeavesTheListToTheOthers() {
        // The first predicate has a blank value, so CPU > 90 alone decides: web 95 gives 30, and
        // db 10 gives nothing.
        ExpressionDefinition critical = definition("NAME", "EQ", "");
        ((ExpressionList) critical.elements().nextElement()).addPredicate(new ExpressionPredicate("VALUE", "#CPU", "GT", "90", "AND"));
        PBasedArray table = new PBasedArray();
        table.add(row("web", 95));
        table.add(row("db", 10));
        assertEquals("30  ", evaluate(new ThresholdDefinition("cpu", critical, Long.valueOf(30)), table));
    }

    @Test(expected = FailedOperationException.class)
    public void aDefinitionWithoutListsCannotBeEvaluated() {
        PBasedArray table = new PBasedArray();
        table.add(row("web", 95));
        ThresholdDefinition empty = new ThresholdDefinition("none");
        // a list whose predicates have no value is dropped
        empty.addExpression((ExpressionList) definition("CPU", "GT", "").elements().nextElement());
        assertFalse(empty.elements().hasMoreElements());
        empty.evaluate(table, table.start(), null);
    }
}
