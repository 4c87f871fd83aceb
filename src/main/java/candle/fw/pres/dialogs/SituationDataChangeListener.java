package candle.fw.pres.dialogs;

import java.util.EventListener;

/**
 * Listens for changes that the user makes to a situation's settings in a panel.
 */
public interface SituationDataChangeListener extends EventListener
{
    /**
     * The panel's data has changed.
     *
     * @param event holds the panel's data pool as its source
     */
    void situationDataChanged(SituationDataChangedEvent event);
}
