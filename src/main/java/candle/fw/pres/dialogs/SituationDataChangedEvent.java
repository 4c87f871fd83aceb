package candle.fw.pres.dialogs;

import java.util.EventObject;

/**
 * Tells a {@link SituationDataChangeListener} that a situation panel's data has changed. The
 * source is the panel's data pool.
 */
public class SituationDataChangedEvent extends EventObject
{
    /**
     * Constructs the event.
     *
     * @param source the data pool whose values changed
     */
    public SituationDataChangedEvent(Object source)
    {
        super(source);
    }
}
