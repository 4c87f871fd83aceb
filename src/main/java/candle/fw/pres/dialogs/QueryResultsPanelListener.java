package candle.fw.pres.dialogs;

/**
 * Listens to a {@link QueryResultsSourcePanelHandler}: told when the user picks how the sources of
 * a query's results are chosen, and when the assigned sources change.
 */
public interface QueryResultsPanelListener extends DistributionPanelListener
{
    /**
     * The system decides the sources.
     *
     * @param selected true when this mode is chosen
     */
    void implicitSelectionMode(boolean selected);

    /**
     * The user assigns the sources.
     *
     * @param selected true when this mode is chosen
     */
    void explicitSelectionMode(boolean selected);

    /**
     * All the sources of the application are offered.
     *
     * @param showAll true to offer them all
     */
    void showAllForApplication(boolean showAll);
}
