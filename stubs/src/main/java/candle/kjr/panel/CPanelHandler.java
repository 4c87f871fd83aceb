/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): the callbacks of a panel's
 * handler class.
 */
package candle.kjr.panel;

/**
 * The class named by a panel definition. The CPanel creates it and calls it while the panel is
 * built, filled, read and released.
 */
public interface CPanelHandler {

    /** Called before the components are built; producers may be registered on dialog. */
    void beforePanelBuilt(CPanelDialog dialog);

    /** Called once all components are built. */
    void afterPanelBuilt();

    /** Hands the panel its data (usually a PanelDataPool) and shows it. */
    void setData(Object data);

    /** Moves the panel's values back into its data. */
    void getData();

    /** Called by the owner once the data has been loaded. */
    void afterDataLoaded();

    /** Releases the handler. */
    void cleanup();
}
