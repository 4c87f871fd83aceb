package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Picking a date: the date dialog opens on the date of its field and hands back the date picked,
 * in the clock format.
 */
public class DateDialogTest {

    @Test
    public void okHandsBackTheDatePicked() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        PBasedPanelDataPool pool = new PBasedPanelDataPool();
        pool.setInitialValue("DATE_SELECTED", "12/25/06 10:30:00");
        DateDialog dialog = new DateDialog(null, null, pool);
        JCCalendarPopupAdapter calendar = (JCCalendarPopupAdapter)
            CreateUserDialogTest.named((Container) dialog.getComponent(), "DATE_DATE");
        assertEquals(format.parse("12/25/06 10:30:00"), ((Calendar) calendar.getValue()).getTime());

        calendar.setValue(new GregorianCalendar(2008, Calendar.FEBRUARY, 29, 13, 45, 0).getTime());
        dialog.editOK(null);

        assertTrue(dialog.okPressed());
        assertEquals("02/29/08 13:45:00", pool.getCurrentValue("DATE_SELECTED"));
    }
}
