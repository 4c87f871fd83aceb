/*
 * Checks, under the US locale, that AgeAccessor reads an age in days, hours and minutes as minutes
 * and formats it back to the same text.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An age shown as days, hours and minutes converts to minutes and back.
 */
public class AgeAccessorTest {

    @BeforeClass
    public static void locale() {
        // Set once for the class, so the words parsed and shown do not depend on the machine's
        // locale.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void convertsAnAgeToMinutesAndBack() {
        AgeAccessor accessor = (AgeAccessor) AgeAccessor.make();
        Object minutes = accessor.toInternalValue(null, null, null, "1 day, 1 hour, 5 minutes");
        // 1 day, 1 hour, 5 minutes is 1440 + 60 + 5 = 1505.
        assertEquals(Integer.valueOf(1505), minutes);
        assertEquals("1 day, 1 hour, 5 minutes", accessor.getDisplayValue(null, null, minutes));
    }
}
