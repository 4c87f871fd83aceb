package candle.fw.pres.adapters;

import java.util.EventObject;

/**
 * Tells a {@link TableSelectionListener} that a whole row or a whole column of a table adapter was
 * selected, through its row header or its column header.
 */
public class TableSelectionEvent extends EventObject {

    /** A row was selected. */
    public static final int ROW = 0;
    /** A column was selected. */
    public static final int COLUMN = 1;

    private final int type;
    private final int selection;

    /**
     * @param source the table adapter
     * @param type ROW or COLUMN
     * @param selection the view index of the row or column
     */
    public TableSelectionEvent(Object source, int type, int selection) {
        super(source);
        this.type = type;
        this.selection = selection;
    }

    /** @return ROW or COLUMN */
    public int getType() {
        return type;
    }

    /** @return the view index of the selected row or column */
    public int getSelection() {
        return selection;
    }
}
