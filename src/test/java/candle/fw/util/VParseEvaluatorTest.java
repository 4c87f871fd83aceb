/*
 * Runs VParseEvaluator against one row held in a map. Each call builds a fresh evaluator, whose
 * symbol adapter reads that map and whose functor lookup knows only TWICE. TWICE is a proxy that
 * doubles its first argument and counts its calls. The tests cover comparison and boolean syntax,
 * missing attributes, functor calls with syntax checking on and off, and the offset, token and
 * line reported for bad input.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Evaluates expressions against one row of attribute values, as the filters and thresholds do.
 * The table candle/fw/vpevaluator.llrser must resolve from the working directory.
 */
public class VParseEvaluatorTest {

    /** A desktop client reads the parse table from its working directory. */
    @BeforeClass
    public static void desktopClient() {
        CNPGlobalAppContext.setBrowserClient(false);
    }

    /**
     * Filled by each test before parsing and read through the symbol adapter; calls counts the
     * times TWICE is evaluated, so it shows whether a parse ran the functor.
     */
    private final Map<String, Object> row = new HashMap<String, Object>();
    private int calls = 0;

    private VParseEvaluator evaluator() {
        EvaluatorSymbolAdapter symbols = new EvaluatorSymbolAdapter() {
            public Object getValue(String symbol) {
                // A quoted name such as 'CPU Busy' loses its quotes before the lookup; getType
                // does no such stripping.
                if (symbol.charAt(0) == '\'')
                    symbol = symbol.substring(1, symbol.length() - 1);
                return row.get(symbol);
            }

            public void setValue(String symbol, Object value) {
            }

            public Class getType(String symbol) {
                return row.containsKey(symbol) ? row.get(symbol).getClass() : null;
            }
        };
        // the portal's functors come from the server; this one doubles its argument
        final Functor twice = (Functor) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Functor.class}, (proxy, method, args) -> {
                    // The proxy answers only getEvaluator; every other Functor method returns
                    // null.
                    if (!method.getName().equals("getEvaluator"))
                        return null;
                    return (Functor.Evaluator) a -> {
                        calls++;
                        return Long.valueOf(2 * ((Number) ((Object[]) a)[0]).longValue());
                    };
                });
        // Any id other than TWICE looks up to null, which parse reports as a ParserErrorException
        // carrying that name.
        return new VParseEvaluator(symbols, id -> id.equals("TWICE") ? twice : null);
    }

    private boolean holds(String expression) {
        VParseEvaluator vpe = evaluator();
        vpe.parse(expression);
        return vpe.boolResult();
    }

    @Test
    public void comparesAttributesAndCombinesPredicates() {
        row.put("CPU Busy", Integer.valueOf(75));
        row.put("NAME", "srv1");
        assertTrue(holds("#'CPU Busy' GE 50 AND #'NAME' EQ 'srv1'"));
        assertFalse(holds("#'CPU Busy' > 80 || #NAME != \"srv1\""));
        // srv1 sorts before srv2, and 75 × 2 − 50 = 100, so both sides hold.
        assertTrue(holds(" (#NAME < 'srv2') && (#'CPU Busy' * 2 - 50 == 100)"));
        // 75 LE 75 holds, so its negation is false.
        assertFalse(holds("!(#'CPU Busy' LE 75)"));
        // a missing attribute equals nothing but null and orders against nothing
        assertFalse(holds("#GONE == 0 OR #GONE > 1"));
        assertTrue(holds("#GONE != 'x'"));
    }

    @Test
    public void callsFunctorsUnlessCheckingSyntax() {
        row.put("CPU", Integer.valueOf(75));
        VParseEvaluator vpe = evaluator();
        vpe.parse("TWICE(#CPU + 1)");
        // (75 + 1) × 2 = 152.
        assertEquals(Long.valueOf(152), vpe.getResult());
        vpe.setSyntaxCheck(true);
        // With syntax checking on, the expression is parsed without calling TWICE, so calls stays
        // at 1, from the first parse.
        vpe.parse("TWICE(#CPU) == 150");
        assertEquals(1, calls);
        try {
            evaluator().parse("NOSUCH(1) == 2");
            fail("unknown functor accepted");
        }
        catch (ParserErrorException e) {
            assertEquals("NOSUCH", e.tokenValue);
        }
    }

    @Test
    public void reportsWhereAMalformedExpressionFails() {
        row.put("CPU", Integer.valueOf(75));
        VParseEvaluator vpe = evaluator();
        try {
            vpe.parse("#CPU >= AND 3");
            fail("malformed expression accepted");
        }
        catch (ParserErrorException e) {
            // Offset 8 is where AND begins in "#CPU >= AND 3", after the eight characters "#CPU >=
            // ".
            assertEquals(8, e.offset);
            assertEquals("AND", e.tokenValue);
            assertEquals(1, e.line);
        }
        try {
            // 75 − 75 gives a zero divisor, which is reported as a parser error at the / token.
            vpe.parse("#CPU / (#CPU - 75)");
            fail("division by zero accepted");
        }
        catch (ParserErrorException e) {
            assertEquals("/", e.tokenValue);
        }
        // Empty input throws nothing and leaves a null result.
        vpe.parse("");
        assertNull(vpe.getResult());
    }
}
