/*
 * Exercises the functors that FunctorMgr holds once QueryModelMgr.make has connected. Each functor
 * is looked up by its class, checked to come back the same from getFunctor for its own id, and its
 * evaluator is run on argument arrays. Other tests cover the SQL text the date mapper writes for a
 * condition and the null answer for an id that no functor has.
 */
package candle.fw.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.util.Functor;

import java.util.Calendar;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The functors that FunctorMgr loads from the portal server (the stand-in server of stubs/),
 * found by id and run on given values, as the expression evaluator runs them.
 */
public class FunctorMgrTest {

    /**
     * Runs once before all tests, because the functor list depends on the connection that
     * QueryModelMgr.make sets up.
     */
    @BeforeClass
    public static void connect() throws Exception {
        QueryModelMgr.make();
    }

    /** The functor of the given class, checked to be found again by its id. */
    private static Functor.Evaluator evaluator(Class type) {
        FunctorMgr mgr = FunctorMgr.getManager();
        // Scans all loaded functors in order; the first whose class is exactly type wins, so a
        // subclass of type does not match.
        for (Enumeration e = mgr.getFunctors().elements(); e.hasMoreElements();) {
            AbstractFunctor functor = (AbstractFunctor) e.nextElement();
            if (functor.getClass() == type) {
                // The lookup by id must return the very instance found by the scan, not merely an
                // equal one.
                assertSame(functor, mgr.getFunctor((String) functor.getId()));
                return functor.getEvaluator();
            }
        }
        // fail throws, so the return after it is only there to satisfy the compiler.
        fail("no functor " + type.getName());
        return null;
    }

    private static Object run(Class type, Object[] arguments) {
        return evaluator(type).execute(arguments);
    }

    @Test
    public void functorsFoundByIdRunOnTheGivenValues() {
        // Two calls with different argument orders and flag values, expected to give opposite
        // results.
        assertEquals(Boolean.TRUE, run(BetweenFunctor.class, new Object[] { 5, 10, 1, Boolean.FALSE }));
        assertEquals(Boolean.FALSE, run(BetweenFunctor.class, new Object[] { 10, 1, 10, Boolean.TRUE }));

        Calendar c = Calendar.getInstance();
        // clear() resets every field, including the time of day, so the date set next does not
        // depend on when the test runs.
        c.clear();
        c.set(2021, Calendar.MARCH, 1);
        // "1200101000000000" is the time stamp of 1 January 2020
        assertEquals(Boolean.TRUE, run(DateFunctor.class, new Object[] { c.getTime(), "GT", "1200101000000000" }));
        // The operator is given once as a word and once as a symbol; the calendar date is later
        // than the stamp, so GT holds and <= does not.
        assertEquals(Boolean.FALSE, run(DateFunctor.class, new Object[] { c.getTime(), "<=", "1200101000000000" }));

        // {0} and {1} are filled from the arguments that follow the pattern, in order.
        assertEquals("a-b", run(FormatFunctor.class, new Object[] { "{0}-{1}", "a", "b" }));

        PropertySet server = new PropertySet();
        server.putProperty("NAME", "srv1");
        assertEquals("srv1", run(GetPropertyFunctor.class, new Object[] { server, "NAME" }));

        assertEquals(Boolean.TRUE, run(ExpressionScanFunctor.class, new Object[] { "abc", "b" }));
        try {
            // An empty scan string is rejected with IllegalArgumentException rather than treated
            // as matching.
            run(ExpressionScanFunctor.class, new Object[] { "abc", "" });
            fail("empty scan string accepted");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void aDateConditionTakesTheTrimmedValue() {
        DateFunctor.Mapper dates = new DateFunctor.Mapper();
        // The spaces around the value are trimmed before it is quoted into the DATE call, while a
        // value of only spaces yields no condition at all.
        assertEquals("DATE(#T, 'GT', '1200101000000000') EQ 1",
                dates.mapPredicateToSQL(null, "#T", "GT", " 1200101000000000 "));
        assertEquals("", dates.mapPredicateToSQL(null, "#T", "GT", "  "));
    }

    @Test
    public void anUnknownIdFindsNothing() {
        assertNull(FunctorMgr.getManager().getFunctor("NO_SUCH_FUNCTION"));
    }
}
