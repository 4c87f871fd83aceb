package candle.fw.pres.dialogs;

/**
 * A time stamp column offered by the time span dialog: the name the user sees and the attribute
 * ("#TABLE.COLUMN") that a time span constraint is put on.
 */
public class TimeSpanTimeColumn
{
    private final String displayName;
    private final String attributeName;

    /**
     * Constructs the column.
     *
     * @param displayName   the column's caption
     * @param attributeName the attribute the constraint names
     */
    public TimeSpanTimeColumn(String displayName, String attributeName)
    {
        this.displayName = displayName;
        this.attributeName = attributeName;
    }

    /** Returns the column's caption. */
    public String displayName()
    {
        return displayName;
    }

    /** Returns the attribute the constraint names. */
    public String attributeName()
    {
        return attributeName;
    }
}
