package candle.fw.pres.dialogs;

/**
 * A page of the user administration dialog, told when its tab is shown and left.
 */
public interface UserPanelHandler
{
    /**
     * The page's tab has been selected.
     */
    void panelActivated();

    /**
     * Another tab has been selected after this page's.
     */
    void panelDeactivated();
}
