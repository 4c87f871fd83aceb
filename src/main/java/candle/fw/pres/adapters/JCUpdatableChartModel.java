package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Unit;

import com.klg.jclass.chart.ChartDataSupport;

import java.util.Vector;

/**
 * This extension of the JCLabelledChartModel class requires a new
 * implementation of the constructor because it has to support the management
 * of trace data which updates as it becomes available rather than appearing
 * all at once.
 *
 * Additional methods are provided for obtaining a new updated data point,
 * cloning the chart model when it is used in situations requiring a "preview",
 * that is, a separate copy of the data visualization, cleaning out the data
 * contained in the chart prior to a shutdown, etc.
 */
public class JCUpdatableChartModel extends JCLabelledChartModel implements candle.fw.pres.adapters.ChartConstants
{    
    // Trace unit
    static Unit unit = null;

    // Duration between successive updates from the realtime trace as
    // reported in the filtered data model which contains the trace
    private int refreshRate;

    // The total time span shown in the realtime chart display; divided
    // by refreshRate it gives the number of data points the chart holds.
    private int duration;
 
    // Index within the chart of the earliest points represented
    private int firstDataPoint; 
    // Index within the chart of the most recent point represented
    private int lastDataPoint;

    // Boolean flag set when this chart model is used to show a realtime trace
    private boolean isRealTime;

    ////////////////////////////////////////////////////////////////////////
    //
    // JCUpdatableChartModel()
    //
    //	Constructor - prepares the model for a realtime trace display.
    //
    //	Inputs:
    //
    //	PBasedTable filteredModel		Filtered model containing the trace data
    //
    //  double startTime                Not used
    //
    // 	double endTime					Not used
    //
    //	Outputs:
    //
    //	None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public JCUpdatableChartModel(PBasedTable filteredModel, double startTime,
         double endTime, int refreshRate, int duration, 
         String categoryColumnName, int categoryUnfilteredIndex,
         int categoryFilteredIndex) throws NullPointerException
    {
        // Builds the realtime model. The y table is sized from the filtered model's columns, and
        // the x axis is sized from duration / refreshRate. A null filteredModel leaves both arrays
        // unallocated, so getNumRows() and getNumColumns() return 0.
        super();
        if (filteredModel == null)
        {
            // No data arrays are allocated on this path. Only the mode flags are set.
            this.filteredModel = null;
            isRealTime = true;
            isPreview = false;
        }
        else
        {
            this.filteredModel = filteredModel;
            this.unfilteredModel = null;

            this.categoryColumnName = categoryColumnName;
            this.categoryUnfilteredIndex = categoryUnfilteredIndex;
            this.categoryFilteredIndex = categoryFilteredIndex;

            isRealTime = true;
            isPreview = false;

            // refreshRate must not be zero, because it is the divisor on the x-axis size below.
            this.refreshRate = refreshRate;
            this.duration = duration;
            histVector = null; 
            historyColumnName = null;
            // This must be set to -1 before buildAttributeList() runs. Otherwise a stale history
            // index would make that method skip a column.
            historyFilteredIndex = -1;
            historyUnfilteredIndex = -1; 

            // Integer division gives the number of points the chart holds. For example, duration
            // 60 and refreshRate 5 give 12 points; duration 62 with the same rate also gives 12.
            xDataNum = duration / refreshRate;
            modelRowNum = this.filteredModel.getRowCount();
            modelColNum = this.filteredModel.getColumnCount();

            // Allocate the data arrays needed
            initXData(xDataNum);
            buildAttributeList();
            // The category column is excluded from the series. For example, 4 filtered columns
            // with a category column give 3 series.
            int seriesNum = modelColNum;
            if (categoryFilteredIndex >= 0)
                seriesNum -= 1;
            initDataTable(seriesNum, xDataNum);
            if (xDataNum > 0)
                xData[0] = 0.0;
            Attribute column = null;
            int nextSeries = 0;

            // Load the model values from the filtered data source
            for (int nextCol=0; nextCol<modelColNum; nextCol++)
            {
                // This skips the category column so it does not become a series.
                if ((categoryFilteredIndex < 0) || 
                     (nextCol != categoryFilteredIndex))
                {
                    column = (Attribute)this.filteredModel.getColumn(nextCol);
                    for (int nextRow=0; nextRow<modelRowNum; nextRow++)
                    {
                         formatAndSetRowData(column, nextRow, nextCol, 
                                             nextSeries, nextRow);
                    }
                    nextSeries++;
                }
            }
            // Reset the chart data markers
            firstDataPoint = 0;
            lastDataPoint = 0;
        }
    } 

    // Constructor used for historical (non realtime) data
    public JCUpdatableChartModel(PBasedTable filteredModel, 
	     PBasedTable unfilteredModel, String categoryColumnName, 
         int categoryUnfilteredIndex, int categoryFilteredIndex,
         String historyColumnName, int historyFilteredIndex, 
         int historyUnfilteredIndex, boolean isPreview) 
         throws NullPointerException
    {
        // Builds the historical model. Chart data is only built when a history column is present
        // and valid. Any failed check below returns early with the data arrays left as super()
        // created them.
        super();
        // A null filteredModel leaves the model empty and sets no other field.
        if (filteredModel == null)
            this.filteredModel = null;
        else
        {
            this.filteredModel = filteredModel;

            this.unfilteredModel = unfilteredModel;

            this.categoryColumnName = categoryColumnName;
            this.categoryUnfilteredIndex = categoryUnfilteredIndex;
            this.categoryFilteredIndex = categoryFilteredIndex;

            this.historyColumnName = historyColumnName;
            this.historyFilteredIndex = historyFilteredIndex;
            this.historyUnfilteredIndex = historyUnfilteredIndex; // might be -1

            this.isRealTime = false;
            this.isPreview = isPreview;

            modelRowNum = this.filteredModel.getRowCount();
            modelColNum = this.filteredModel.getColumnCount();
            this.unfilteredModel.getRowCount();
            // When filteredModel is non-null, unfilteredModel must not be null, because it is
            // dereferenced here.
            int unfilteredColNum = this.unfilteredModel.getColumnCount();

            // Make sure the historyColumn is still present!
            if ((this.historyUnfilteredIndex >= unfilteredColNum) ||
               (this.historyUnfilteredIndex < 0) ||
               (this.historyFilteredIndex >= modelColNum) ||
               (historyColumnName == null))
                return;
            // Reaching here means the history index lies inside the unfiltered model and a history
            // name is set.
            Attribute histAtt = (Attribute)this.unfilteredModel.getColumn(
                                   historyUnfilteredIndex);
            // The column's format property must be a Number, or the cast on the next line throws.
            // Only a value of 8 lets construction continue.
            Object property = histAtt.getProperty("-16005");
            long propertyFormat = ((Number)property).longValue();
            if ((propertyFormat != 8L) || 
                (historyColumnName.length() <= 0))
            { // The history column is gone or did not exist
                return;
            }
            // Allocate the data arrays needed - want to reuse the arrays if
            // at all possible
            if (xData != null)
                xData = null;

            // Time axis labels
            xDataNum = modelRowNum;
            // The x values are plain row indices 0..n-1. The readable time labels come from
            // buildHistoricalTimeLabels() further down.
            xData= new double [xDataNum];
            for (int nextRow=0; nextRow<xDataNum; nextRow++)
                 xData[nextRow] = nextRow;

            // Create or clear the dataTable
            clearDataTable();
            int nextSeries = 0;

            // If we have a Time History then it resides in a particular column
            // and should not be included in the chart data 
            if ((historyColumnName.length() > 0) &&
                (historyFilteredIndex >= 0 )) 
            {
                // The history column is always excluded from the series. The category column is
                // removed as well, unless it is absent or is the history column itself. For
                // example, 5 columns with history 0 and category 2 give 3 series; with category 0
                // they give 4.
                if ((categoryFilteredIndex < 0) || 
                    (categoryFilteredIndex == historyFilteredIndex))
                {
                    yDataRowNum = modelColNum - 1;
                }
                else
                    yDataRowNum = modelColNum - 2;
            } else
            {
                yDataRowNum = modelColNum;
                if (categoryFilteredIndex >= 0)
                    yDataRowNum -= 1;
            }
            // There is one chart column per filtered row, so every row becomes a data point.
            yDataColNum = modelRowNum;
            createDataTable(yDataRowNum, yDataColNum);

            // Copy the data from the filtered model into the chart data 
            Attribute column = null;
            // This starts at -1 because it is incremented before each use, so the first kept
            // column becomes series 0.
            nextSeries = -1;
            for (int nextCol=0; nextCol<modelColNum; nextCol++)
            {
                // These skips must match the yDataRowNum calculation above, or nextSeries will
                // overrun the table.
                if ((nextCol == historyFilteredIndex) ||
                    (nextCol == categoryFilteredIndex))
                    continue; 
                nextSeries += 1; 
                column = (Attribute)this.filteredModel.getColumn(nextCol);
                for (int nextRow=0; nextRow<modelRowNum; nextRow++)
                {
                    formatAndSetRowData(column, nextRow, nextCol, 
                                             nextSeries,  nextRow);
                } 
            }
            if ((historyColumnName != null && historyColumnName.length() > 0) &&
                (historyUnfilteredIndex >= 0)) 
            {
                // This runs only with a non-empty history name and a valid unfiltered index.
                buildHistoricalTimeLabels(this.filteredModel, this.unfilteredModel, 
                                          historyUnfilteredIndex);
            }

            // This runs after the history and category indices are set, so the list holds only the
            // charted columns in series order.
            buildAttributeList(); // Filtered column indices
            firstDataPoint = 0;
            // This must come after createDataTable(), which sets lastDataPoint to -1. Here every
            // point is filled, so the last valid index is yDataColNum - 1.
            lastDataPoint = yDataColNum - 1;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // cloneDeep()
    //
    //	Method to generate a complete logical duplicate of this chart.
    //	This method is provided so that if the current chart is re-purposed
    //	for other use (e.g. a "preview" rendering when other rendering types
    //	are being shown in the editor main body), the populated chart data 
    //	is not lost when another chart is created to replace this one.
    //	At this lower level, we do the best job possible of copying the data.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public JCUpdatableChartModel cloneDeep(boolean isPreview)
    {
        // Save general chart attributes
        JCUpdatableChartModel newModel = null;
        // These values only satisfy the realtime constructor's signature; that constructor does
        // not read them.
        double startTime = getStartTime();
        double endTime = getEndTime();
        // The realtime constructor sizes the copy's arrays from the same filtered model. The
        // fields it sets differently are overwritten below.
        // A historical model has no refresh rate, so its copy is sized from its row count.
        int rate = (refreshRate != 0) ? refreshRate : 1;
        int span = (refreshRate != 0) ? duration : modelRowNum;
        newModel = new JCUpdatableChartModel(filteredModel, startTime,
                                             endTime, rate, span,
                                             categoryColumnName, 
                                             categoryUnfilteredIndex,
                                             categoryFilteredIndex);

        // Preview flag and x data
        newModel.setIsPreview(isPreview);
        // The x values go into a fresh array, so appending to the copy does not alter the
        // original.
        newModel.xDataNum = xDataNum;
        newModel.xData = new double[xDataNum];
        for (int i=0; i<xDataNum; i++)
            newModel.xData[i] = xData[i];
        // The yData array values
        for (int i=0; i<yDataRowNum; i++)
        {
            // Each series row is reallocated so the copy owns its y values.
            newModel.yData[i] = new double [yDataColNum];
            for (int j=0; j<yDataColNum; j++)
                 newModel.yData[i][j] = yData[i][j];
        }

        // Other attributes from JCLabelledChartModel
        if (attributeList != null)
        {
            try
            {
                // Vector.clone() is shallow. Both models share the same Attribute objects.
                newModel.attributeList = (Vector)attributeList.clone();
            } catch (Exception e) { /* Degraded data shown - fine */ }
        }
        if (histVector != null)
        {
            try
            {
                // This is also shallow: the elements are shared.
                newModel.histVector = (Vector)histVector.clone();
            } catch (Exception e) { /* Degraded data shown - fine */ }
        }
        if (unfilteredModel != null)
        {
            try
            {
                // A failure is swallowed, and the copy keeps the unfilteredModel the constructor
                // left it.
                newModel.unfilteredModel = (PBasedTable)unfilteredModel.cloneDeep();
            } catch (Exception e) { /* Degraded data shown - fine */ }
        }
        newModel.modelRowNum = modelRowNum;
        newModel.modelColNum = modelColNum;
        newModel.yDataRowNum = yDataRowNum;
        newModel.yDataColNum = yDataColNum;
 
        // And metadata specific to JCUpdatableChartModel
        newModel.firstDataPoint = firstDataPoint;
        newModel.lastDataPoint = lastDataPoint;
        newModel.refreshRate = refreshRate;
        newModel.duration = duration;
        // This overrides the true value set by the realtime constructor, so a copy of a historical
        // model stays historical.
        newModel.isRealTime = isRealTime;
        newModel.historyFilteredIndex = historyFilteredIndex;
        newModel.historyUnfilteredIndex = historyUnfilteredIndex;
        newModel.categoryColumnName = categoryColumnName;
        newModel.categoryUnfilteredIndex = categoryUnfilteredIndex;
        newModel.categoryFilteredIndex = categoryFilteredIndex;
        newModel.max = max;
        newModel.min = min;

        return (newModel);
    }

    ///////////////////////////////////////////////////////////////////////
    //	
    // initData() 
    //
    //  Allocate the x data and the data table.
    // 
    // Inputs:
    //
    //  int seriesNum -- Number of series (rows of the data table)
    //
    //  int colNum -- Number of data points per series
    //
    // Outputs: 
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public void initData (int seriesNum, int colNum)
    {
        // x data is allocated before the table. The table holds seriesNum rows of colNum points
        // each.
        initXData(colNum);
        initDataTable(seriesNum, colNum);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // initXData()
    //
    //	Create the xData instance variable which holds the independent values
    //	(in most cases, time stamps) associated with the chart
    //
    //	Inputs:
    //
    //	int size			Number of x values
    //
    //	Outputs:
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    private void initXData(int size)
    {
        xDataNum = size;
        if (xData != null)
            xData = null;
        // Double.MAX_VALUE marks "no value" in both xData and yData. The getters also return it
        // when there is no data.
        xData = new double [xDataNum];
        for (int nextRow=0; nextRow<xDataNum; nextRow++)
            xData[nextRow] = Double.MAX_VALUE;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // buildAttributeList()
    //
    //	Used by the constructor to load an attribute list containing the 
    //  columns of interest.
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    private void buildAttributeList()
    {
        Attribute column = null;
        // With no filtered model, the list is left as it is.
        if (filteredModel != null)
        {
            // modelColNum is refreshed from the model as a side effect.
            modelColNum = filteredModel.getColumnCount();
            // The existing Vector is reused, so anyone holding a reference to it sees the new
            // contents.
            if (attributeList != null)
                attributeList.removeAllElements();
            else
                attributeList = new Vector();

            for (int nextCol=0; nextCol<modelColNum; nextCol++)
            {
                // Skipping these columns keeps the list in step with the series numbering.
                if ((nextCol == historyFilteredIndex) ||
                    (nextCol == categoryFilteredIndex))
                    continue;

                column = (Attribute)filteredModel.getColumn(nextCol);
                attributeList.addElement(column);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // clearDataTable()
    //
    //	Release the dataTable used by the chart.
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    private void clearDataTable()
    {
         if (yData != null)
         {
             // This drops the row references before the table itself. yDataRowNum is left
             // unchanged.
             for (int nextRow=0; nextRow<yDataRowNum; nextRow++)
                  yData[nextRow] = null;
             yData = null;
         }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // createDataTable()
    //
    //	Allocate a new dataTable used by the chart.
    //
    //	Inputs:
    //
    //	int rows			Number of rows in the dataTable
    //
    //  int cols			Number of columns in the dataTable
    //
    //	Outputs:
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    private void createDataTable(int rows, int cols)
    {
        // The sizes are recorded here because the getters and loops use these fields, not the
        // array lengths.
        yDataRowNum = rows;
        yDataColNum = cols;
        yData = new double [yDataRowNum][yDataColNum];
        for (int nextRow=0; nextRow<yDataRowNum; nextRow++)
        {
            for (int nextCol=0; nextCol<yDataColNum; nextCol++)
                 yData[nextRow][nextCol] = Double.MAX_VALUE;
        }
        // A value of -1 means the next appended point goes to index 0.
        lastDataPoint = -1; // No data point set yet
    }

    private void initDataTable (int rows, int cols)
    {
        // Any existing table is dropped before a new one of the requested size is built.
        clearDataTable();
        createDataTable(rows, cols); 
    }

    ///////////////////////////////////////////////////////////////////////
    //	
    // getNumSeries() 
    //
    //  Return the number of rows (separately graphed objects) in the new model. 
    // 
    // Inputs:
    //
    //  None
    //
    // Outputs: 
    //
    //  int numRows -- Number of rows in the vector
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getNumSeries()
    { 
        // This returns 0 when there is no filtered model.
        int seriesNum = 0;
        if (filteredModel != null)
        { 
            // The result is computed from the model's current column count, with the same
            // exclusions as the historical constructor. For example, 5 columns with history 0 and
            // category 2 give 3.
            if (historyFilteredIndex >= 0)
            {
                seriesNum = filteredModel.getColumnCount() - 1;
                if ((categoryFilteredIndex >= 0) && 
                    (categoryFilteredIndex != historyFilteredIndex))
                    seriesNum -= 1; // Remove category column
            }
            else
            {
                seriesNum = filteredModel.getColumnCount();
                if (categoryFilteredIndex >= 0)
                    seriesNum -= 1; // Remove category column
            }
        }
        return seriesNum;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getNumRows()
    //
    //	JCLChartDataModel method providing the number of rows in the
    //	y-data table
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  Number of rows in the data table
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getNumRows()
    {
        // This returns 0 whenever the table has been released by reset() or cleanup().
        int rows = 0;
        if (yData != null)
            rows = yDataRowNum;
        return(rows);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getNumColumns()
    //
    //	JCLChartDataModel method providing the number of columns in the
    //	y-data table
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  Number of columns in the data table
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getNumColumns()
    {
        int cols = 0;
        if (yData != null)
            cols = yDataColNum;
        return(cols);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getXData()
    //
    //	Return the independent value (time stamp) at the specified column.
    //
    //	Inputs:
    //
    //	int col				Index into the x data
    //
    //	Outputs:
    //
    //  The x value at that index, or Double.MAX_VALUE if there is no x data
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public double getXData(int col)
    {
        double time = Double.MAX_VALUE;
        // col is not range-checked, so callers must keep it below xDataNum.
        if ((xData != null) && (xDataNum > 0))
             time = xData[col];
        return (time);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // appendDataItems()
    //
    //	This method is used to support real time trace display.  There are
    //  two modes of operation, one in which the advent of new data
    //  results in the chart display "wrapping" (the oldest data point is
    //  shifted out so that the new point becomes visible on the right end
    //  of the display), and the other in which the new point is added after
    //  the existing ones (the display grows until the data arrays are full).
    //
    //  The chart is notified through the fireChartDataEvent interface.
    // 
    //	INPUTS:
    //
	//	newTable				The table holding the new data values,
    //                          one per series.
    //
    //  xValue                  The x value (time stamp) of the new data.
    //
    //  wrapData                Boolean indicating whether the oldest data
    //                          point is to be shifted out.
    //
    //	Outputs:
    //
    //  True when the data was shifted.
    //
    ////////////////////////////////////////////////////////////////////
    //
    public boolean appendDataItems (PBasedTable newTable, double xValue, 
                                    boolean wrapData)
    {

        // The new table replaces the filtered model. Only its row 0 is read, and its columns must
        // keep the layout that modelColNum and the skipped indices were set from.
        this.filteredModel = newTable;
        ChartDataSupport support;
        boolean isShifted = false;
		int seriesNum, dataPoint;
        Attribute column = null;
        if (filteredModel != null)
        {
            // A shift happens when wrapping is requested or when the next index would fall past
            // the end of the array. For example, with xDataNum 12 and lastDataPoint 11, the data
            // shifts and the new point lands at 11. With wrapping and lastDataPoint 4, the count
            // stays at 5 and the new point lands at 4.
            if (wrapData || ((lastDataPoint + 1) >= xDataNum))
                isShifted = true;
            
            if (isShifted)
            {
                // Both the x data (time stamps) and the y data (chart
                // values) are shifted left by one point.
                for (dataPoint=0; dataPoint<lastDataPoint; dataPoint++)
                     xData[dataPoint] = xData[dataPoint + 1]; 
                // The vacated slot is marked empty until the new point is written into it.
                xData[lastDataPoint] = Double.MAX_VALUE;

                // Shift the values of each series
                for (seriesNum=0; seriesNum<yDataRowNum; seriesNum++)
                {
                    for (dataPoint=0; dataPoint<lastDataPoint; dataPoint++)
                         yData[seriesNum][dataPoint] = yData[seriesNum][dataPoint + 1];
                    yData[seriesNum][lastDataPoint] = Double.MAX_VALUE; 
                }
                // After the shift, the new point reuses the slot freed at the end.
                lastDataPoint -= 1;
            }

            // Update the chart model relevant data values
            dataPoint = 0;
			// The new point goes one past the last valid one. A lastDataPoint of -1 maps to index
			// 0.
			if (lastDataPoint >= -1)
			  dataPoint += (lastDataPoint + 1);
            xData[dataPoint] = xValue;
            column = null;
            int nextSeries = 0;
            // modelColNum is not refreshed from newTable, so that table must have the same column
            // count as before.
            for (int nextCol=0; nextCol<modelColNum; nextCol++)
            {
                if ((nextCol != historyFilteredIndex) &&
                    (nextCol != categoryFilteredIndex))
                {
                    column = (Attribute)filteredModel.getColumn(nextCol);
                    formatAndSetRowData(column, 0, nextCol, nextSeries++, dataPoint);
                }
            }

            // Notify the chart of the changes
            lastDataPoint = dataPoint;
            if (isShifted)
            {
                try
                {
                    support = new ChartDataSupport(this);
                    // A shift changes every point, so it fires a different event type from a plain
                    // append. Both cover 0 through lastDataPoint.
                    support.fireChartDataEvent(12,
                           0, lastDataPoint);
                } catch (Exception e)
                { /* Chart update errors are ignored */ }
            }
            else
            {
                try
                {
                    support = new ChartDataSupport(this);
                    support.fireChartDataEvent(11,
                           0, lastDataPoint);
                } catch (Exception e)
                { /* Chart update errors are ignored */ }
            }
        }
        return isShifted;
    }

    /**
     * Converts one cell to a double through the column's own number formatting and stores it at
     * [seriesNum][dataPoint].
     */
    public void formatAndSetRowData (Attribute column, int filteredRow, 
	                                 int filteredCol, int seriesNum, int dataPoint)
    {
        Double dblValue = null;

        Object cellValue = filteredModel.getCell(filteredRow, filteredCol);
        String sVal = null;
        try
        {
            // If formatting throws, sVal stays null and the previous value at this point is kept.
            sVal = column.formatNumber(cellValue, false, false, false);
        } catch (Exception e) { /* Graph default value */ }
        if (sVal != null)
        {
            try
            {
                // If parsing throws, the point is marked empty with Double.MAX_VALUE.
                dblValue = Double.valueOf(sVal);
            } catch (Exception e) 
            { 
                // Non-numeric value: mark the data point as empty
                yData[seriesNum][dataPoint] = Double.MAX_VALUE; 
            }
        }
        if (dblValue != null)
            yData[seriesNum][dataPoint] = dblValue.doubleValue();
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // reset()
    //	
    // Notify the chart and clear out all data.
    //
    // Params:
    //
    // Outputs:
    //
    //////////////////////////////////////////////////////////////////////////
    //
    public void reset()
    {
        ChartDataSupport support;
        try
        {
            support = new ChartDataSupport(this);
            // The event fires before the data is dropped. If anything in this block throws, the
            // remaining clearing is skipped.
            support.fireChartDataEvent(12,
                    0, xDataNum);

            // Reset the chart to the "start up" state (no data)
            lastDataPoint = -1; 

            // ...and clear out the old data
            xData = null;
            clearDataTable();
		} catch (Exception e)
        {
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        Attribute column;
        String value;

        // attributeList must be non-null here.
        int numCols = attributeList.size();
        for (int i=0; i<numCols; i++)
        {
             column = (Attribute)attributeList.elementAt(i);
             value = (String)column.getProperty("-1022");
             buffer.append("attributeList[" + i + "] = " + value + "\n"); 
        }
        double time;
        if (xData != null)
        {
            // Only the x values between the first and last data points are listed, but every y
            // cell is listed, including empty ones.
            for (int i=firstDataPoint; i<=lastDataPoint; i++)
            {
                time = xData[i];
                buffer.append("xData: " + time + "\n");
            }
        } 
        if (yData != null)
        {
            for (int i=0; i<yDataRowNum; i++)
            {
                for (int j=0; j<yDataColNum; j++)
                {
                    buffer.append("yData[" + i + "][" + j + "]=" + yData[i][j] + "\n");
                }
            }
        }  
        if (histVector != null)
        {   
            buffer.append("histVector: " + histVector.toString() + " ");
        }

        return buffer.toString();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // setRefreshRate()
    //
    // 	Setter for the refreshRate parameter.
    //
    //	Inputs:
    //
    //	int refreshRate		New value of the refreshRate parameter
    //
    //	Outputs:
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public void setRefreshRate(int refreshRate)
    {
        this.refreshRate = refreshRate;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getRefreshRate()
    //
    // 	Getter for the refreshRate parameter.
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  The current value of the refreshRate parameter
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getRefreshRate()
    {
        return(refreshRate);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // setDuration()
    //
    // 	Setter for the duration parameter.
    //
    //	Inputs:
    //
    //	int duration		New value of the duration parameter
    //
    //	Outputs:
    //
    //  None.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getDuration()
    //
    // 	Getter for the duration parameter.
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  The current value of the duration parameter
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getDuration()
    {
        return(duration);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getMaxDataPoints()
    //
    // 	Getter for the maxDataPoints parameter - that is, the maximum number of 
    //  points which can be accommodated "simultaneously" on the chart display
	//  without resorting to wrapping earlier data off the left hand side of 
	//  the display.
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  The maximum number of data points
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getMaxDataPoints()
    {
        return(xDataNum); // maxDataPoints
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getFirstDataPoint()
    //
    // 	Getter for the firstDataPoint parameter
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  The current value of the firstDataPoint parameter
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getFirstDataPoint()
    {
        return(firstDataPoint);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getLastDataPoint()
    //
    // 	Getter for the lastDataPoint parameter
    //
    //	Inputs:
    //
    //	None.
    //
    //	Outputs:
    //
    //  The current value of the lastDataPoint parameter
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public int getLastDataPoint()
    {
        return(lastDataPoint);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getStartTime()
    //
    // 	This method returns the lowest X axis value.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public double getStartTime()
    {
        double minTime = Double.MAX_VALUE;
        if ((xData != null) & (xDataNum > 0))
            minTime = xData[0];
        return (minTime);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getEndTime()
    //
    // 	This method returns the highest X axis value.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public double getEndTime()
    {
        // In realtime mode this reads the last slot, which stays Double.MAX_VALUE until the array
        // has filled.
        double maxTime = Double.MAX_VALUE;
        if ((xData != null) && (xDataNum > 0))
            maxTime = xData[xDataNum - 1];
        return (maxTime);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getCurrentTime()
    //
    // 	This method returns the last valid value of the X axis points.
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public double getCurrentTime()
    {
        double curTime = Double.MAX_VALUE;
        // This needs at least one point; with lastDataPoint at -1 the index is out of range.
        if ((xData != null) && (xDataNum > 0))
            curTime = xData[lastDataPoint];
        return (curTime);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // getIsPreview()
    //
    // 	Getter for boolean indicating whether this chart model is being used
    //  to generate a "preview" rendering (that is, an alternate depiction of
    //  this data using another rendering type requested by the user)
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public boolean getIsPreview()
    {
        return (isPreview);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // setIsPreview()
    //
    // 	Method used to set the boolean indicating whether this chart model is 
    //  being used to generate a "preview" rendering.
    //
	//	Inputs
	//
	//	boolean isPreview		True when we are generating a "preview" rendering
	//
    ///////////////////////////////////////////////////////////////////////
    //
    public void setIsPreview(boolean isPreview)
    {
        this.isPreview = isPreview;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // cleanup()
    //
	//	This method releases the data held by the current object
    //
    ///////////////////////////////////////////////////////////////////////
    //
    public void cleanup()
    {
        // After this, the getters report no data: getNumRows() returns 0 and the time getters
        // return Double.MAX_VALUE.
        clearDataTable();
        xData = null;
        if (histVector != null)
        {
            histVector = null;
        }
        // In a model built by the historical constructor, this is the caller's own table, so
        // clearing it empties the table for the caller too.
        if (unfilteredModel != null)
            unfilteredModel.clear();
		super.cleanup();
	}
}
