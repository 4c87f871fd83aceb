package candle.fw.pres.dialogs;

import candle.fw.functions.DateFunctor;
import candle.kjr.panel.CPanelBaseHandler;

import javax.swing.text.JTextComponent;

/**
 * Panel handler for the time span dialog (KFW012): stores the panel's values in the pool and
 * refuses a start or end time that is not a date, as TimeSpanDialog.editOK expects.
 */
public class TimeSpanPanelHandler extends CPanelBaseHandler {

    public void getData() {
        super.getData();
        DateFunctor.Mapper dates = new DateFunctor.Mapper();
        try {
            // blank text passes: the span is open on that side
            dates.mapFunctionArgumentToPredicate(null, ((JTextComponent) tPanel().getComponent("TIME_SPAN_START_TIME")).getText());
            dates.mapFunctionArgumentToPredicate(null, ((JTextComponent) tPanel().getComponent("TIME_SPAN_END_TIME")).getText());
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
