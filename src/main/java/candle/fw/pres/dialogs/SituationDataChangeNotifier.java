package candle.fw.pres.dialogs;

/**
 * A panel handler that tells listeners when the user changes a situation's settings.
 */
public interface SituationDataChangeNotifier
{
    /** Adds a listener. */
    void addSituationDataChangeListener(SituationDataChangeListener listener);

    /** Removes a listener. */
    void removeSituationDataChangeListener(SituationDataChangeListener listener);
}
