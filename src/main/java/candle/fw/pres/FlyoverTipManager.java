package candle.fw.pres;

/**
 * Holds the settings of the event flyover tips, the tooltips shown over the event indicators of
 * the navigator: whether they are shown and their delays (in milliseconds), apart from the
 * settings of the ordinary tooltips.
 */
public class FlyoverTipManager {

    private static final FlyoverTipManager sharedInstance = new FlyoverTipManager();

    private boolean enabled = true;
    private int initialDelay;
    private int reshowDelay;
    private int dismissDelay;

    private FlyoverTipManager() {
    }

    /** @return the one flyover tip manager */
    public static FlyoverTipManager sharedInstance() {
        return sharedInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public void setInitialDelay(int delay) {
        initialDelay = delay;
    }

    public int getReshowDelay() {
        return reshowDelay;
    }

    public void setReshowDelay(int delay) {
        reshowDelay = delay;
    }

    public int getDismissDelay() {
        return dismissDelay;
    }

    public void setDismissDelay(int delay) {
        dismissDelay = delay;
    }
}
