package candle.fw.util;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedArray;
import candle.fw.model.filters.ExpressionSelector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Filters built as the table views build them (a list for each row of the filter table, complex
 * predicates in its cells) and applied to a table through the expression selector. The table
 * candle/fw/vpevaluator.llrser must resolve from the working directory.
 */
public class ExpressionDefinitionTest {

    /** A desktop client reads the parse table from its working directory. */
    @BeforeClass
    public static void desktopClient() {
        CNPGlobalAppContext.setBrowserClient(false);
    }

    private static PBasedArray table() {
        PBasedArray table = new PBasedArray();
        table.add(ExpressionTest.row("srv1", 95));
        table.add(ExpressionTest.row("srv2", 5));
        table.add(ExpressionTest.row("db1", 97));
        table.add(ExpressionTest.row("db2", 50));
        return table;
    }

    private static String select(ExpressionDefinition filter) {
        PBasedArray selected = new PBasedArray();
        new ExpressionSelector(filter).execute(table(), selected);
        return ExpressionTest.names(selected);
    }

    private static ExpressionPredicate predicate(String attribute, String operator, String value) {
        return new ExpressionPredicate("VALUE", attribute, operator, value, "AND");
    }

    @Test
    public void rowsOfTheFilterAreAlternativesOfTheirCells() {
        // a cell holding CPU > 90 or CPU < 10, and a cell on the name, in one row
        ExpressionPredicate extreme = predicate("#CPU", "GT", "90");
        extreme.addExpressionPredicate(predicate("#CPU", "LT", "10"));
        extreme.setFinalConnector("AND");
        ExpressionList row = new ExpressionList();
        row.addPredicate(extreme);
        row.addPredicate(predicate("#NAME", "NE", "'db1'"));
        ExpressionList other = new ExpressionList();
        other.addPredicate(predicate("#'NAME'", "==", "'db2'"));
        ExpressionDefinition filter = new ExpressionDefinition("FilterExpression");
        filter.addExpression(row, "OR");
        filter.addExpression(other, "OR");

        assertEquals("#CPU GT 90 OR (#CPU LT 10)", extreme.formSQL());
        assertEquals("((#CPU GT 90 OR (#CPU LT 10)) AND #NAME NE 'db1') OR (#'NAME' == 'db2')",
                filter.toString());
        assertEquals("(CPU > 90 OR (CPU < 10)) AND NAME != db1 OR NAME == db2",
                filter.expressionString(false, true, false, true, false).replace("'", ""));
        assertEquals("srv1 srv2 db2", select(filter));
    }

    @Test
    public void aFilterThatCannotBeEvaluatedPassesEveryRow() {
        ExpressionList row = new ExpressionList();
        row.addPredicate(predicate("#CPU", "GE", "(("));
        ExpressionDefinition filter = new ExpressionDefinition("FilterExpression");
        filter.addExpression(row, "OR");
        assertEquals("srv1 srv2 db1 db2", select(filter));
    }
}
