package candle.fw.pres.dialogs;

/**
 * The row-limit page of a table's properties: a {@link LimitsPanel} that keeps only the first or
 * the last rows of the table shown.
 */
public class LimitsEditAdapter extends SortEditAdapter {

    /** The row-limit page. */
    public LimitsEditAdapter() {
        super(new LimitsPanel(), "LIMITS");
    }
}
