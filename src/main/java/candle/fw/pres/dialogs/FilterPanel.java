package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.FilterTableAdapter;
import candle.kjr.trace.Unit;

/** Provides an edit dialog for filter definitions.
 * Uses a {@link FilterTableAdapter} to support the editing functionality.
 */
public class FilterPanel extends BaseFilterPanel {
	
	// Class variables
	static Unit unit = null;
	
	// Instance variables
    private FilterTableAdapter 		filterGrid;
	
	/** Construct instance of <code>FilterPanel</code> from factory.
	 * @return new instance of <code>FilterPanel</code>
	 */
	public static FilterPanel make() { 
		Unit trace = unit;
		return (new FilterPanel()); 
	}


    /** Constructor that sends "filter" info to {@link BaseFilterPanel}.
     */
	public FilterPanel() {
        // "FILTERS" is the key handed to BaseFilterPanel.
        super( "FILTERS" );
		Unit trace = unit;
    }


    /** Provide custom initialize method to bind adapters.
     * @param propSet		set of properties to initialize
     */
    public Object initialize(MutablePBased propSet)
    	throws InvalidObjException
    {
        super.initialize(propSet);
        Unit trace = unit;
        // This binds whatever createEditGrid last stored, which is null if it has not been called.
        bindAdapter(filterGrid);
        return this;
    }
    
    /** Create a {@link FilterTableAdapter},
     * used to support the table/grid display of the filter attributes.
     * @return a new "edit grid" {@link BasicEditTableAdapter} object.
     */
    public BasicEditTableAdapter createEditGrid() {
		Unit trace = unit;
		// The grid is kept so getEditGrid and cleanup can reach it. Each call replaces the
		// previous grid.
		filterGrid = (FilterTableAdapter)FilterTableAdapter.make();
        return filterGrid;
	}
    
    /** Return the existing edit grid ({@link FilterTableAdapter} used internally).
     * @return the current edit grid
     */
    protected BasicEditTableAdapter getEditGrid() {
    	return this.filterGrid;
    }


    /** Reset the model, notify grid.
     */
    public void updateFromEditState() {
    	Unit trace = unit;
    	if ( getDataTable() != null ) {
	        PBasedModel uModel = getEditModel();
	        getDataTable().setModel( uModel );
	        getDataTable().updateComponentFromModel();
	    }
        // The grid is linked back to this panel on every update, even when there is no data table.
        if ( filterGrid != null )
            filterGrid.setEditAdapter(this);
    }
    

    /** Unregister all clients and clean up all references to
     * the fields. Each component is expected to perform 
     * similar actions on its fields.
     */
    public void cleanup() {
		Unit trace = unit;
		super.cleanup();
        if ( filterGrid != null ){
	        // The back reference is detached before end(). The null check makes a repeat call skip
	        // the grid.
	        filterGrid.setEditAdapter(null);
    	    filterGrid.end();
  	        filterGrid = null;
	    }
    }

}
