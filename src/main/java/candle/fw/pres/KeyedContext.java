package candle.fw.pres;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A context whose model is a table whose rows are told apart by key columns (the key
 * definition), so that the rows that events bring can be matched with the rows of the model.
 */
public class KeyedContext extends Context {

    /** The ids of the key columns. */
    protected PBasedList keyDefinition;

    /** The events received and not closed yet, by key. */
    protected Hashtable eventsNonClosed = new Hashtable();

    private Hashtable events;

    public KeyedContext() {
        super();
    }

    public KeyedContext(ContextGroup group) {
        super(group);
    }

    public KeyedContext(ContextGroup group, Adapter adapter) {
        super(group, adapter);
    }

    /** @return the event descriptors of this context, or null */
    public Hashtable getEvents() {
        return events;
    }

    /** @param events the event descriptors of this context */
    public void setEvents(Hashtable events) {
        this.events = events;
    }

    /** Forgets the events received and not closed yet. */
    public void clearHashtable() {
        if (eventsNonClosed == null)
            eventsNonClosed = new Hashtable();
        else
            eventsNonClosed.clear();
    }

    /** Stops aging the events out of the model; a keyed context ages none itself. */
    protected void stopAgingTimer() {
    }

    /**
     * Restores the model with a request, on the calling thread.
     *
     * @param request the request
     */
    protected void restoreModel(PBasedRequest request) {
        super.restoreModel(request, 0);
    }

    /** Sets the ids of the key columns; a keyed context of its own has none. */
    public void setDefaultKeyDefinition() {
        keyDefinition = new PBasedList();
    }

    /**
     * Transforms the rows of an inbound event table into rows of the table this context shows:
     * each column of the model takes the inbound column of the same id, null where there is
     * none. With key columns, the rows of the model are kept, but those with the key of an
     * inbound row, which takes their place; without, the inbound rows are all. Without a model
     * table the inbound table is returned as it is.
     *
     * @param inbound the event's table
     * @param event the event
     * @param emptyTableAction what an empty inbound table means to the caller
     * @param keepRows true to keep the inbound rows (false returns the columns only)
     * @return the transformed table, of the inbound table's type
     */
    protected PBasedTable transformTable(PBasedTable inbound, MappedEvent event,
                                         String emptyTableAction, boolean keepRows) {
        PBasedModel model = getModel();
        if (!(model instanceof PBasedTable) || inbound == null)
            return inbound;
        if (keyDefinition == null)
            setDefaultKeyDefinition();
        PBasedTable target = (PBasedTable) model;
        Sequence columns = target.getColumns();
        PBasedTable result = new PBasedTable(inbound.getProperty("-1020"),
            (String) inbound.getProperty("-1021"), columns);
        if (!keepRows)
            return result;
        int[] from = new int[target.getColumnCount()];
        for (int c = 0; c < from.length; c++) {
            Object column = target.getColumn(c);
            Pair found = inbound.locateColumn(column instanceof PBased
                ? ((PBased) column).getProperty("-1020") : column);
            from[c] = found == null ? -1 : ((Integer) found.second).intValue();
        }
        Vector rows = new Vector();
        Vector keys = new Vector();
        for (int r = 0; keyDefinition.size() > 0 && r < target.getRowCount(); r++) {
            rows.addElement(target.getRow(r));
            keys.addElement(key(target, r));
        }
        for (int r = 0; r < inbound.getRowCount(); r++) {
            PBasedArray row = new PBasedArray();
            for (int c = 0; c < from.length; c++)
                row.add(from[c] < 0 ? null : inbound.getCell(r, from[c]));
            int at = keyDefinition.size() == 0 ? -1 : keys.indexOf(key(inbound, r));
            if (at < 0) {
                rows.addElement(row);
                keys.addElement(key(inbound, r));
            } else {
                rows.setElementAt(row, at);
            }
        }
        for (int r = 0; r < rows.size(); r++)
            result.addRow((Sequence) rows.elementAt(r));
        return result;
    }

    /** @return the values of the key columns of a row, as one text */
    private String key(PBasedTable table, int row) {
        StringBuffer key = new StringBuffer();
        Enumeration ids = keyDefinition.elements();
        while (ids.hasMoreElements()) {
            Pair found = table.locateColumn(ids.nextElement());
            key.append(found == null ? null : table.getCell(row, ((Integer) found.second).intValue()))
                .append('|');
        }
        return key.toString();
    }

    /** @return the values that an object holds under the ids of the key columns, as one text */
    private String key(PBased object) {
        StringBuffer key = new StringBuffer();
        Enumeration ids = keyDefinition.elements();
        while (ids.hasMoreElements())
            key.append(object.getProperty((String) ids.nextElement())).append('|');
        return key.toString();
    }

    /**
     * Removes a row from the model: the row itself, or the row whose key an object holds (such
     * as an event of a console's popup menu). The views are shown the model without it.
     *
     * @param object the row, or an object with the values of its key columns
     */
    public void removeObject(Object object) {
        PBasedModel model = getModel();
        if (!(model instanceof PBasedTable))
            return;
        if (keyDefinition == null)
            setDefaultKeyDefinition();
        PBasedTable table = (PBasedTable) model;
        PBasedTable rest = new PBasedTable(table.getProperty("-1020"), (String) table.getProperty("-1021"),
            table.getColumns());
        for (int r = 0; r < table.getRowCount(); r++) {
            boolean keyed = object instanceof PBased && keyDefinition.size() > 0;
            if (table.getRow(r) != object && !(keyed && key(table, r).equals(key((PBased) object))))
                rest.addRow(table.getRow(r));
        }
        setModel(rest);
    }
}
