package candle.fw.model;

import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Structure used for passing events an event notification mechanism.  An event
 * is characterized by a set of fields type, source, and text along with
 * ancillary information supplied by the supplier.  The extra information can
 * take three forms: a sequence of Objects, a sequence of DefaultrProperties
 * instances, or a table with a type and columns.
 */
public final class MappedEvent
    implements java.io.Serializable {

    /**
     * Fixed value, so serialized events stay readable as long as the serialized fields stay
     * compatible.
     */
    static final long serialVersionUID = 262144L;

    static Unit unit = (Unit)null;

    /**
     * Required.  Not null.
     */
    public String                  id;
    
    /**
     * Optional.
     */
    public String                  CTtimeStamp;

    /**
     * Optional.
     */
    public String                  text;

    /**
     * Optional.
     */
    public String                  stateName;

    /**
     * Optional.
     */
    public Date                    timeStamp;

    /**
     * Required.  Not null.
     */
    public String                  type;

    /**
     * Required.  Not null.
     */
    public int                     severity;

    /**
     * Required.  Not null.
     */
    public String                  sourceId;

    /**
     * Required.  Not null.
     */
    public String                  supplierId;

    /**
     * Required.  Not null.
     */
    public Sequence                data;

    /**
     * Required.  Not null.
     */
    public PBasedTable             dataTable;

    /**
     * Optional.
     */
    public Sequence                extra;

    /**
     * Optional.
     */
    public Sequence                extraMap;

    /**
     * Optional.
     */
    public String                  extraType;

    /**
     * Optional.
     */
    public PBasedTable             extraTable;

    /**
     * Optional.
     */
    public Object                  userArea;

    /**
     * Shared by all instances. Entries are never removed, and a type whose lookup failed is not
     * cached, so it is looked up again next time.
     */
    private static Vector          typeMap = new Vector();

    //------------
    // Constructor

    /**
     * Constructs an MappedEvent instance.
     */
    public MappedEvent() { }

    /**
     * Returns the event data as a PBasedTable, building and caching it
     * on first use.
     *
     * @return the event data as a table
     */
    public final PBasedTable mapDataToTable() {
        final Function function = (Function)null;
        // Built only once. Later changes to data are not reflected until dataTable is set back to
        // null.
        if (dataTable == null) {
            final PBasedTable table = new PBasedTable();
            mapDataToTable(table);
            dataTable = table;
        }
        return dataTable;
    }

    /**
     * Maps the event data into the specified table.
     *
     * @param table the table to map into
     */
    public final void mapDataToTable(PBasedTable table) {
        final Function function = (Function)null;
        // Rows are cleared but existing columns are kept; columns are taken from type only when
        // the table has none.
        table.clear();
        if (table.getColumns() == null) {
            table.setColumns(getTypeDescription(type, true));
        }
        // The table carries a reference back to this event under "-1025".
        table.putProperty("-1025", this);
        // data must be non-null here.
        table.ensureRowCapacity(data.size());
        Object element;
        for (Enumeration enumeration = data.elements();
             enumeration.hasMoreElements(); ) {
            element = enumeration.nextElement();
            // Arrays become PBasedArray rows and other Sequences are added as they are; any other
            // element is skipped without notice.
            if (element instanceof Array) {
                table.add(new PBasedArray((Array)element));
            } else if (element instanceof Sequence) {
                table.add((Sequence)element);
            }
        }
    }

    /**
     * Returns the extra event data as a PBasedTable, building and caching it
     * on first use.
     *
     * @return the extra event data as a table
     */
    public final PBasedTable mapExtraToTable() {
        final Function function = (Function)null;
        if (extraTable == null) {
            final PBasedTable table = new PBasedTable();
            mapExtraToTable(table);
            extraTable = table;
            // extraType is stored even when it is null.
            extraTable.putProperty("-1021", extraType);
        }
        return extraTable;
    }

    /**
     * Maps the extra event data into the specified table.
     *
     * @param table the table to map into
     */
    public final void mapExtraToTable(PBasedTable table) {
        final Function function = (Function)null;
        table.clear();
        // Without an extraType, a table that has no columns stays without them.
        if (table.getColumns() == null &&
            extraType != null && extraType.length() > 0) {
            table.setColumns(getTypeDescription(extraType, true));
        }
        // extra becomes at most one row; a null or empty extra leaves the table with no rows.
        if (extra != null && extra.size() > 0) {
            if (extra instanceof Array) {
                table.add(new PBasedArray((Array)extra));
            } else {
                table.add(extra);
            }
        }
    }

    /**
     * Returns a string representation of this object.
     *
     * @return the stringified object
     */
    public final String toString() {
        final Function function = (Function)null;
        final StringBuffer buffer = (StringBuffer)null;
  
        return super.toString();
    }

    private final Array getTypeDescription(String type, boolean allProps) {
        Array ad = null;
        // The probe has a null second. TypePair equality compares only first, so the probe matches
        // a cached pair whatever its value or owner.
        int index = typeMap.indexOf(new TypePair(this, type, null));
        if (index == -1) {
            // On FailedOperationException nothing is cached and null is returned as the column
            // description.
            try {
                ad = Attribute.getAttributesInGroup(null, type, allProps);
                typeMap.addElement(new TypePair(this, type, ad));
            } catch (FailedOperationException exc) {
            }
        } else {
            TypePair pair = (TypePair)typeMap.elementAt(index);
            ad = (Array)pair.second;
        }
        return ad;
    }

    //-----------
    // Inner class

    private static
    class TypePair
        extends Pair {

        private final MappedEvent owner;

        /**
         * Constructs a TypePair with the given key and value.
         * @param first The primary element.
         * @param second The secondary element.
         */
        public TypePair(MappedEvent owner, Object first, Object second) {
            super(first, second);
            this.owner = owner;
        }

        /**
         * Determines whether this pair is equal to the given pair.
         * @param object The pair to compare to.
         * @return True if keys are equal.
         */
        public boolean equals(Object object) {
            if(this == object) return true;
            if(getClass() != object.getClass()) return false;

            // Only the key takes part in equality; owner and second are ignored.
            if(((TypePair) object).first.equals(this.first)) return true;
            else return false;
        }
    }
}
