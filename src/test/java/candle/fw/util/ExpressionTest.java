/*
 * Builds a three-row table of NAME and CPU models and runs Expression over it. The rows that match
 * are copied into an output array, whose names are joined with spaces for comparison. row and
 * names are shared with ExpressionDefinitionTest. Malformed text fails in evaluate with
 * FailedOperationException, and in validate with a ParserErrorException that gives the offset.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;

import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Filters the rows of a table through an expression, as the expression selector does. The table
 * candle/fw/vpevaluator.llrser must resolve from the working directory.
 */
public class ExpressionTest {

    /** A desktop client reads the parse table from its working directory. */
    @BeforeClass
    public static void desktopClient() {
        // Must run before any expression is parsed, so the parse table is found in the working
        // directory.
        CNPGlobalAppContext.setBrowserClient(false);
    }

    static PBasedModel row(String name, int cpu) {
        PBasedModel row = new PBasedModel();
        row.putProperty("NAME", name);
        row.putProperty("CPU", Integer.valueOf(cpu));
        return row;
    }

    private static PBasedArray table() {
        PBasedArray table = new PBasedArray();
        table.add(row("srv1", 75));
        table.add(row("srv2", 20));
        table.add(row("db1", 90));
        return table;
    }

    /**
     * Gives the names in output order, with the trailing space trimmed; an empty output gives "".
     */
    static String names(PBasedArray rows) {
        StringBuffer names = new StringBuffer();
        for (Enumeration e = rows.elements(); e.hasMoreElements();)
            names.append(((PBasedModel) e.nextElement()).getProperty("NAME")).append(' ');
        return names.toString().trim();
    }

    @Test
    public void selectsTheRowsThatMatch() {
        PBasedArray output = new PBasedArray();
        // srv1 (75) passes both tests, srv2 (20) fails the CPU test, and db1 (90) fails the name
        // test, so only srv1 is left.
        new Expression("#'CPU' GE 50 AND #'NAME' NE 'db1'").evaluate(table(), output, null);
        assertEquals("srv1", names(output));

        Expression either = new Expression();
        // The second expression joins with OR, giving CPU < 30 OR NAME == 'db1': srv2 (20) and db1
        // match, and srv1 (75) does not.
        either.addExpression("#CPU < 30", Expression.ConnectorType.AND);
        either.addExpression("#NAME == 'db1'", Expression.ConnectorType.OR);
        output = new PBasedArray();
        either.evaluate(table(), output, null);
        assertEquals("srv2 db1", names(output));
    }

    @Test
    public void rejectsAMalformedExpression() {
        try {
            new Expression("#CPU >> 3").evaluate(table(), new PBasedArray(), null);
            fail("malformed expression evaluated");
        }
        catch (FailedOperationException e) {
        }
        try {
            Expression.validate(table(), "(#CPU > 3", null);
            fail("malformed expression validated");
        }
        catch (ParserErrorException e) {
            // 9 is the length of "(#CPU > 3", the end of the input, where the closing parenthesis
            // is still awaited.
            assertEquals(9, e.offset);
        }
    }
}
