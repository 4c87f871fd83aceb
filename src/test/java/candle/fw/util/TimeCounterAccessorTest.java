/*
 * Checks the conversions of time counter property -15040 of type kfw.TimeCounter through
 * ObjectTypeMgr, in both directions. The setup fixes the locale, selects the desktop client and
 * loads the packages first. The second test builds the accessor directly and passes a model that
 * holds a precision of one digit, so that days are cut to one decimal.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedModel;
import candle.fw.pres.ObjectTypeMgr;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A time counter shown as hh:mm:ss or as days converts to seconds and back, as the
 * TimeCounterAccessor check program does it through the object type of the server's package.
 */
public class TimeCounterAccessorTest {

    @BeforeClass
    public static void locale() {
        Locale.setDefault(Locale.US);
        CNPGlobalAppContext.setBrowserClient(false);
        // Called once, before any conversion looks up kfw.TimeCounter.
        ObjectTypeMgr.getPackages();
    }

    private static Object seconds(String shown) {
        return ObjectTypeMgr.toUnformattedProperty("kfw.TimeCounter", "-15040", "IGNORED", shown);
    }

    private static String shown(Object seconds) {
        return ObjectTypeMgr.getFormattedProperty("kfw.TimeCounter", "-15040", seconds);
    }

    @Test
    public void convertsTimesAndDaysToSecondsAndBack() {
        // 1:02:05 is 3600 + 120 + 5 = 3725; 25:30, with only two parts, is read as minutes and
        // seconds, 25 × 60 + 30 = 1530; 3 days is 3 × 86400 = 259200.
        assertEquals("3725", seconds("1:02:05"));
        assertEquals("1530", seconds("25:30"));
        assertEquals("259200", seconds("3 Days"));
        assertEquals("01:02:05", shown("3725"));
        assertEquals("3 days", shown("259200"));
        assertEquals("1 day", shown("86400"));
        // Text that is not a time passes through unchanged in both directions.
        assertEquals("no value", seconds("no value"));
        assertEquals("no value", shown("no value"));
    }

    @Test
    public void cutsDaysToTheDisplayPrecision() {
        PBasedModel precision = new PBasedModel();
        precision.putProperty("-2020", new Object[] { "1" });
        TimeCounterAccessor accessor = (TimeCounterAccessor) TimeCounterAccessor.make();
        // 1.57 days is cut to 1.5, not rounded to 1.6, and 1.5 × 86400 = 129600; 0.5 day gives
        // 43200.
        assertEquals("129600", accessor.toInternalValue(precision, "-15040", null, "1.57 days"));
        assertEquals("1.5 days", accessor.getDisplayValue(precision, "-15040", "129600"));
        assertEquals("43200", accessor.toInternalValue(precision, "-15040", null, "0.5 day"));
    }
}
