package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Listens to whole-row and whole-column selections of a table adapter.
 */
public interface TableSelectionListener extends EventListener {

    /** @param event a row or a column was selected */
    void rowOrColumnSelected(TableSelectionEvent event);
}
