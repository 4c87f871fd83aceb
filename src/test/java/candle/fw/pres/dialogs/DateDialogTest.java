package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Picking a date: the date dialog opens on the date of its field and hands back the date picked,
 * in the clock format. In the situation editor's grid the DATE function's value field is such a
 * field: the date picked lands in the predicate, which the saved situation evaluates, and a date
 * the function cannot read is refused.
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

    @Test(timeout = 60000)
    public void theDateFunctionOfAPredicateTakesTheDatePicked() throws Exception {
        final SituationPropertiesDialog dialog = CreateSitDialogTest.openEditor();
        CreateSitDialogTest.select(dialog, "WN_Processor_Critical");
        final JTable grid = CreateSitDialogTest.grid(dialog);
        CreateSitDialogTest.edit(grid, 0, "BUSY", "DATE", "> 12/25/06");
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));
        assertEquals("Array[(, *VALUE, #'WN_PROCESSOR.BUSY', *GT, 90, )]",
            CreateSitDialogTest.stored("WN_Processor_Critical").getProperty("-17007").toString());

        SwingUtilities.invokeAndWait(() -> grid.editCellAt(0, 0));
        final DateTextComponent field = (DateTextComponent)
            CreateSitDialogTest.find((Container) grid.getEditorComponent(), DateTextComponent.class);
        SwingUtilities.invokeLater(() -> field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0,
            0, 2, 2, 2, false, MouseEvent.BUTTON1)));
        final Window picker = CreateSitDialogTest.window("Select Date and Time");
        SwingUtilities.invokeAndWait(() -> {
            ((JCCalendarPopupAdapter) CreateUserDialogTest.named(picker, "DATE_DATE"))
                .setValue(new GregorianCalendar(2008, Calendar.FEBRUARY, 29, 13, 45, 0).getTime());
            CreateSitDialogTest.button(picker, "OK").doClick();
        });
        MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.call(() -> picker.isShowing() ? null : field.getText()));
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));
        assertEquals("Array[(, *DATE, #'WN_PROCESSOR.BUSY', *GT, 02/29/08 13:45:00, )]",
            CreateSitDialogTest.stored("WN_Processor_Critical").getProperty("-17007").toString());

        // a busy value is no date, so it counts as earlier than any: the event closes, and opens again
        MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.mark() == null ? "" : null);
        CreateSitDialogTest.edit(grid, 0, "BUSY", "< 02/29/08 13:45:00");
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));
        MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.mark());
    }
}
