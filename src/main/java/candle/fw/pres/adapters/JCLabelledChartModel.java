package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Unit;

import com.klg.jclass.chart.LabelledChartDataModel;
import com.objectspace.jgl.Sequence;

import java.util.Vector;

/**
* This class uses a PBasedTable as the data source for a time chart's
* multiple dimension model as well as a Historian's history table as a data
* source for time lables.
*/
public class JCLabelledChartModel extends JCChartModel implements LabelledChartDataModel {

	/*************************************************************************
	* GLOBALS
	*************************************************************************/
	static Unit unit = null;

	/*************************************************************************
	* PROTECTED
	*************************************************************************/
	/** Historical data vector for time lable rows. */
	protected Vector histVector = null;

	/*************************************************************************
	* PUBLIC
	*************************************************************************/
	/*************************************************************************
	* CONSTRUCTOR
	*
	* Create a data set and load the data.
	*************************************************************************/
	public JCLabelledChartModel() {
	}

	/*************************************************************************
	* Create a one dimensional data set and load the data.
	*
	* @param table					The PBasedTable that will provide the data
	* @param minValue			 The minumum Value before chart is filled.
	* @param maxValue			 The maximum Value before chart is filled.
	* @param iDepLimit 		  The max number of Y points.
	* @param iPointID			 The Column ID to pull X data from.
	* @param row					The row ID in the data table.
	* @param first				The first element that should be displayed in
	*	the chart.
	* @param last				 The Last element that should be displayed in
	*	the chart.
	*
	* @throws NullPointerException
	*************************************************************************/
	protected JCLabelledChartModel(PBasedTable table, double minValue, double maxValue,
		int iDepLimit, int iPointID, String row, int first, int last)
		throws NullPointerException {

		super(table, minValue, maxValue, iDepLimit, iPointID, row, first, last);
	}

	/*************************************************************************
	* The TableView that this LabelledChartDataModel is based on.
	*
	* @param unfiltered The unfiltered DetailTableModel
   * @param labels The historical time label table.
   * @param base The name of the RowSetEntry.
	* @param xColumn				 The column ID used as data values for the X axis
	* @param yColumn				 The Column ID used as data values for the Y axis
	* @param sRow					The name or ID of the row for the array of Y
	*	 values.
	* @param modelType			 The type of the model (1 or 2 dim)
	* @param categories			The size of the first array (categories)
	* @param filtered			  Filtering flag passed on to JCChartModel.
	*
	* @throws NullPointerException
	*************************************************************************/
	public JCLabelledChartModel(PBasedTable unfiltered, PBasedTable labels, String base,
		int xColumn, int yColumn, String sRow, int modelType, int categories, boolean filtered)
		throws NullPointerException {

		super(unfiltered, labels, base, xColumn, yColumn, sRow, modelType, categories, filtered);
	}

	//=========================================================================
	// Implement LabelledChartDataModel methods
	//=========================================================================

	/*************************************************************************
	* This model has no data source name.
	*
	* @return Always null.
	*************************************************************************/
	public String getDataSourceName() {
		return null;
	}

	/*************************************************************************
	* Return the formatted category values used as the point labels.
	*
	* @return The point labels.
	*************************************************************************/
	public String[] getPointLabels() {

		String[] pointLabels = null;

		// Returns null when there is no filtered model, no rows, no series attributes or no
		// category column. Any exception is swallowed, and whatever array was built so far is
		// returned.
		try {
			// get the filtered model
			if (filteredModel == null)
				return pointLabels;

			// nothing to label if the filtered model is empty
			int rowCount = filteredModel.getRowCount();
			if (rowCount <= 0)
				return pointLabels;
			int columnCount = attributeList.size();
			if (attributeList == null || columnCount <= 0)
				return pointLabels;

			// attribute to use to format the cells
         Attribute attribute = null;
			PBasedTable table = null;
			int columnID = -1;

			// get the first table that is available for labelling
         if (categoryFilteredIndex >= 0) {
				table = filteredModel;
				columnID = categoryFilteredIndex;
			}
         else if (categoryUnfilteredIndex >= 0) {
				table = unfilteredModel;
				columnID = categoryUnfilteredIndex;
			}

			// if there isn't an available table, return null
			if (table == null)
				return pointLabels;

			// get the attribute from the table column
			attribute = (Attribute)table.getColumn(columnID);

         // Get the time zone property that applies to this chart
         String timeZone = null;
         PBasedModel props = null;
         // The property is read from the chosen table and passed on through a new PBasedModel.
         // When it is absent, format() gets null props.
         timeZone = (String) table.getProperty("-1655");
         if (timeZone != null){
            props = new PBasedModel();
            props.putProperty("-1655", timeZone);
         }

			// allocate the label array
			rowCount = table.getRowCount();
			// A table with no rows leaves the array null and the loop does not run.
			if (rowCount > 0)
				pointLabels = new String[rowCount];

			// get each name
			for (int number=0; number<rowCount; number++) {
				// get the cell
				Object cell = table.getCell(number, columnID);
				// If format() throws partway through, the remaining entries stay null.
				pointLabels[number] = attribute.format(cell, false, props, true, false);
			}
		}
		catch (Exception e) {
		}

		return pointLabels;
	}

	/*************************************************************************
	* Return Decoded Labels for the Series specified.
	*
	* @return The Series labels.
	*************************************************************************/
	public String[] getSeriesLabels() {
		String[] labels = null;

		if (attributeList != null) {
			int count = attributeList.size();
			labels = new String[count];
			Attribute attribute = null;
			String string = null;
			for (int i=0; i<count; i++) {
				// Labels come from the "-16009" property with control characters removed, whereas
				// getSeriesNames() returns the "-1022" property as is. The array length always
				// equals attributeList.size().
				labels[i] = ChartUtility.removeControlCharacters(
					(String)((Attribute)attributeList.elementAt(i)).getProperty("-16009"), true);
			}
		}

		return labels;
	}

	/*************************************************************************
	* Return Decoded Labels for the Series specified.
	*
	* @param seriesID The index of the series in the 2-dim. Vector
   *
	* @return The Series label.
	*************************************************************************/
	public String getSeriesLabel(int seriesID) {
		String label = null;

		if (attributeList != null) {
			int count = attributeList.size();
			Attribute attribute = null;
			// seriesID must lie between 0 and size()-1, otherwise elementAt() throws
			// ArrayIndexOutOfBoundsException.
			attribute = (Attribute)attributeList.elementAt(seriesID);
			if (attribute != null)
				label = ChartUtility.removeControlCharacters(
					(String)attribute.getProperty("-16009"), true);
		}

		return label;
	}

	/*************************************************************************
	* Return Non-decoded Labels for the Series specified.
	*
	* @return The Series names.
	*************************************************************************/
	public String[] getSeriesNames() {
		String[] names = null;

		if (attributeList != null) {
			int count = attributeList.size();
			names = new String[count];
			Attribute attribute = null;
			String string = null;
			for (int i=0; i<count; i++) {
				names[i] = (String)((Attribute)attributeList.elementAt(i)).getProperty("-1022");
			}
		}

		return names;
	}

	/*************************************************************************
	 * Return a non-decoded label for the Series.
	 *
    * @param seriesID The index of the series in the 2-dim. Vector
   *
	* @return The Series name.
	 *************************************************************************/
	public String getSeriesName(int seriesID) {
		String name = null;

		if (attributeList != null) {
			int count = attributeList.size();
			Attribute attribute = null;
			// Same bounds rule as getSeriesLabel(). Here the name keeps its control characters.
			attribute = (Attribute)attributeList.elementAt(seriesID);
			if (attribute != null)
				name = (String)attribute.getProperty("-1022");
		}

		return name;
	}

	/*************************************************************************
	* Return a string representation of this object
	*************************************************************************/
	public String toString() {
      String str = null;
		StringBuffer buf = new StringBuffer();

		// Get the Point Labels
		int numTicks = filteredModel.getRowCount();
		String[] pointLabels = getPointLabels();
		if (pointLabels != null) {
			buf.append("Point Labels:\n");
			for (int i=0; i<numTicks; i++) {
				buf.append("pointLabels["+i+"]="+pointLabels[i]+"\n");
			}
		}
		// Get the Series Labels
		int numSeries = attributeList.size();
		String[] seriesLabels = getSeriesLabels();
		if (seriesLabels != null) {
			buf.append("Series Labels:\n");
			for (int i=0; i<numSeries; i++) {
				buf.append("seriesLabels["+i+"]="+seriesLabels[i]+"\n");
			}
		}

		str = buf.toString();
		return str;
	}

	/*************************************************************************
	* Return the historical time lables.
	*
	* @return The time lables.
	*************************************************************************/
	public Vector getHistoricalTimeLabels() {
		return histVector;
	}

	/*************************************************************************
	* Build the historical time lables.
	*	@param table The HistoryTable we want load time lables from.
	* @param unfilteredTable The table the time label values are read from.
	* @param sourceID The Column ID used to pull the data.
	*************************************************************************/
	public void buildHistoricalTimeLabels(PBasedTable table,  PBasedTable unfilteredTable, int sourceID) {
		PBasedTable historyTable = null;

		// If either table is null, the previous histVector is left as it was.
		if (table == null || unfilteredTable == null)
			return;

		historyTable = table;	// get the historyTable that will provide values.

		Sequence row  = null;
		int rowCount = historyTable.getRowCount();
		int unfilteredRowCount = unfilteredTable.getRowCount();

		// If they already have a vector re-use it, else create new
		if (histVector != null) {
			histVector.removeAllElements();
		}
		else {
			histVector = new Vector(); // must be initially empty
		}

		Object cacheToken = null;			   // Reference to a cache object
		//--------------------------------------------------------------------
		// Iterate over the history table rows and create vectors of the
		// time label.
		//--------------------------------------------------------------------

		for(int i=0; i<rowCount; i++) {
			// Get each row
			row = historyTable.getRow(i);

			if(row instanceof PBased) {
				// Rows that are not PBased, lack a Number in this property, or map outside the
				// table add nothing. As a result histVector can hold fewer entries than the
				// history table has rows.
				Object object = ((PBased)row).getProperty("-1020");

				if(object == null || !(object instanceof Number)) {
					// don't process nulls, or non-number values
					continue;
				}

				cacheToken = object; // get cache value

				// go get index the the unfilteredTableModel
				int cacheId = ((Number)cacheToken).intValue();
				// cacheId counts back from Integer.MAX_VALUE onto the last unfiltered row. With 10
				// rows, MAX_VALUE maps to row 9 and MAX_VALUE-3 to row 6, while MAX_VALUE-12 gives
				// -3 and is skipped.
				int offset = unfilteredRowCount - 1 - (Integer.MAX_VALUE - cacheId);

				object = null;
				if (offset >= 0)
					object = unfilteredTable.getCell(offset, sourceID);

				// Null cells are not added.
				if(histVector != null && object != null) {
					histVector.addElement(object);

				}
			}
		}
	}

	public void cleanup() {
		// Emptied before being dropped, so any caller still holding the Vector also sees it empty.
		if (histVector != null) {
			histVector.removeAllElements();
			histVector = null;
		}
		super.cleanup();	// call base DataModel cleanup
	}
}
