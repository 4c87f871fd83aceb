package candle.fw.pres.adapters;

/**
 * The state of a filter table's check-box cell (row 0 of a filter grid): whether its column is
 * shown, and whether the user may change that.
 */
public class FilterState {

    private final boolean selected;
    private final boolean enabled;

    /**
     * @param selected true when the column is checked (shown)
     * @param enabled true when the check box may be changed
     */
    public FilterState(boolean selected, boolean enabled) {
        this.selected = selected;
        this.enabled = enabled;
    }

    /** @return true when the column is checked */
    public boolean isSelected() {
        return selected;
    }

    /** @return true when the check box may be changed */
    public boolean isEnabled() {
        return enabled;
    }

    /** @return the checked state, as a Boolean cell reads */
    public boolean booleanValue() {
        return selected;
    }
}
