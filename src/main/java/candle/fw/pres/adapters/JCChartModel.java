package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Unit;

import com.klg.jclass.chart.EditableChartDataModel;

import java.util.Vector;

/*****************************************************************
 * This class describes the JCChartModel, which reads the Attribute
 * values from a filtered PBasedTable.
 *****************************************************************/
public class JCChartModel implements EditableChartDataModel
{
    static Unit unit = null;

    /**
     * The array of xSeries values.
     */
    protected double[] xData;

    /**
     * The array of ySeries values.
     */
    protected double[][] yData;

    /**
     * The number of rows in the filtered model.
     */
    protected int modelRowNum;

    /**
     * The number of columns in the filtered model.
     */
    protected int modelColNum;

    /**
     * The number of xSeries values.
     */
    protected int xDataNum;

    /**
     * The number of ySeries rows.
     */
    protected int yDataRowNum;

    /**
     * The number of ySeries columns.
     */
    protected int yDataColNum;

    /**
     * The filtered PBasedTable.
     */
    protected PBasedTable filteredModel;

    /**
     * The unfiltered PBasedTable.
     */
    protected PBasedTable unfilteredModel;

    /**
     * True if this chart is a preview chart.
     */
    protected boolean isPreview;

    /**
     * The name of the category attribute column.
     */
    protected String categoryColumnName;

    /**
     * The index of the category attribute column in unfiltered model.
     */
    protected int categoryUnfilteredIndex;

    /**
     * The index of the category attribute column in filtered model.
     */
    protected int categoryFilteredIndex;

    /**
     * The name of the history attribute column.
     */
    protected String historyColumnName;

    /**
     * The index of the history attribute column in unfiltered model.
     */
    protected int historyUnfilteredIndex;

    /**
     * The index of the history attribute column in filtered model.
     */
    protected int historyFilteredIndex;

    /**
     * The list of attribute in the model.
     */
    protected Vector attributeList;
    
    protected double min;
    protected double max;

    /**
     * JCChartModel constructor
     */
  public JCChartModel()
  {
    super();
  }

  /**
   * Constructor that only records the model and the category column.
   */
  protected JCChartModel(PBasedTable model, double min, double max, int xColCount,
                         int yColCount, String categoryColumnName, int categoryUnfilteredIndex,
                         int categoryFilteredIndex)
    throws NullPointerException
  {
    // Neither constructor path builds x or y data, so the arrays and attributeList stay null.
    if(model==null)
    {
      filteredModel = null;
      return;
    }
    filteredModel = model;

    modelRowNum = filteredModel.getRowCount();
    modelColNum = filteredModel.getColumnCount();

    // -1 marks the y dimensions as not computed.
    yDataRowNum = -1;
    yDataColNum = -1;
    this.categoryColumnName = categoryColumnName;
    this.categoryUnfilteredIndex = categoryUnfilteredIndex;
    this.categoryFilteredIndex = categoryFilteredIndex;

    this.min = 0;
    this.max = Double.MAX_VALUE;
  }

  /**
   * Constructor for attribute level preview chart.
   */
  public JCChartModel(PBasedTable model,
                      PBasedTable unfilteredModel,
                      String categoryColumnName,
                      int categoryUnfilteredIndex,
                      int categoryFilteredIndex,
                      String historyColumnName,
                      int historyUnfilteredIndex,
                      int historyFilteredIndex,
                      boolean isPreview)
    throws NullPointerException
  {
    if(model==null)
    {
      filteredModel = null;
      return;
    }
    filteredModel = model;
    this.unfilteredModel = unfilteredModel;
    this.categoryColumnName = categoryColumnName;
    this.categoryUnfilteredIndex = categoryUnfilteredIndex;
    this.categoryFilteredIndex = categoryFilteredIndex;
    this.historyColumnName = historyColumnName;
    this.historyUnfilteredIndex = historyUnfilteredIndex;
    this.historyFilteredIndex = historyFilteredIndex;
    this.isPreview = isPreview;
    
    min = 0;
    max=Double.MAX_VALUE;

    modelRowNum = filteredModel.getRowCount();
    modelColNum = filteredModel.getColumnCount();

    int i = 0;
    int j = 0;
    int yaxisVal = 0;
    int sCount = -1;

    xDataNum = -1;
    // With no rows there is still one x point, and every y value at that point is
    // Double.MAX_VALUE.
    if(modelRowNum==0)
    {
      xDataNum = yDataColNum = 1;
    }
    else
    {
      xDataNum = yDataColNum = modelRowNum;
    }
    yDataRowNum = -1;

    xData = new double[xDataNum];

    for(i=0; i<xDataNum; i++)
    {
      // x values are 1-based positions, so three rows give 1, 2 and 3.
      xData[i] = i + 1;
    }

    // There is one series per column, leaving out category and history. History is left out only
    // when its name differs from category. For example, 5 columns with distinct category and
    // history columns give 3 series.
    if(this.categoryColumnName!=null&&this.categoryColumnName.length()>0&&
        this.categoryFilteredIndex>=0)
      yaxisVal = modelColNum - 1;
    else
      yaxisVal = modelColNum;

    if(this.historyColumnName!=null&&this.historyColumnName.length()>0)
    {
      if(!this.historyColumnName.equals(this.categoryColumnName))
      { // if category and history are not the same

        if(this.historyFilteredIndex>=0)
          yaxisVal--;
      }
    }

    yDataRowNum = yaxisVal;

    if(xDataNum>=0)
      attributeList = new Vector(xDataNum);

    // yData is allocated only when there is at least one series.
    if(yDataRowNum>0)
      yData = new double[yDataRowNum][yDataColNum];

    sCount = -1;

    for(i=0; i<modelColNum; i++)
    {
      // Each column that remains becomes one series, in column order.
      if(i==this.categoryFilteredIndex||i==this.historyFilteredIndex)
      {
        continue;
      }

      Attribute a = (Attribute)filteredModel.getColumn(i);
      attributeList.addElement(a);

      sCount++;

      for(j=0; j<yDataColNum; j++)
      {
        if(modelRowNum==0)
        {
          yData[sCount][j] = Double.MAX_VALUE;
        }
        else
        {
          // getCell(j, i) reads row j of column i, so yData[s][j] holds row j's value. Cells that
          // are not numbers leave 0.
          Object cellObject = filteredModel.getCell(j, i);
          if(cellObject instanceof Number)
          {
            // The number is parsed back from the attribute's formatted text. Text that is not a
            // double is decoded as a long, and a failure there propagates.
            String numberString = a.formatNumber(cellObject, false, false, false);
            try
            {
              yData[sCount][j] = Double.parseDouble(numberString);
            }
            catch(java.lang.NumberFormatException nfe)
            {
              yData[sCount][j] = Long.decode(numberString).doubleValue();
            }
          } // column is type Number
        }
      }
    }
  }

  /**
   * Sets a data item.
   */
  public boolean setDataItem(int xIndex, int yIndex, double value)
  {
    boolean result = false;
    // xIndex selects the series and yIndex the point. Only negative indexes are rejected, so
    // larger ones throw ArrayIndexOutOfBoundsException.
    if(xIndex>=0&&yIndex>=0)
    {
      yData[xIndex][yIndex] = value;
      result = true;
    }
    return result;
  }

  /**
   * Returns the array of x series values.
   */
  public double[] getXSeries(int seriesIndex)
  {
    // All series share one x array, and seriesIndex is ignored.
    return xData;
  }

  /**
   * Returns the array of y series values.
   */
  public double[] getYSeries(int seriesIndex)
  {
    return yData[seriesIndex];
  }

  /**
   * Returns the number of series in this model.
   */
  public int getNumSeries()
  {
    // The count of kept attribute columns, which equals the number of rows in yData.
    int result = 0;
    result = attributeList.size();
    return result;
  }

  /**
   * Returns the list of attributes in the model
   */
  public Vector getAttributeList()
  {
    return attributeList;
  }

  /**
   * A string representation of this model.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    int i = 0, j = 0;

    if(xData!=null)
    {
      for(i=0; i<xDataNum; i++)
      {
        buffer.append("xData[").append(i).append("]=").append(xData[i]).append("\n");
      }
    }

    if(yData!=null)
    {
      for(j=0; j<yDataRowNum; j++)
      {
        for(i=0; i<yDataColNum; i++)
        {
          buffer.append("yData[").append(j).append("][").append(i).append("]=").
              append(yData[j][i]).append("\n");
        }
      }
    }

    return buffer.toString();
  }
  
  public double getMin()
  {
	  return min;
  }
  
  public double getMax()
  {
	  return max;
  }

  /**
   * Returns the filtered PBasedTable.
   */
  protected PBasedTable getModel()
  {
    return filteredModel;
  }

  /**
   * Perform internal cleanup.
   */
  public void cleanup()
  {
    // After cleanup the model holds no data, and getNumSeries would throw because attributeList is
    // null.
    if(filteredModel != null)
      filteredModel.clear();
    if(unfilteredModel != null)
      unfilteredModel.clear();
    categoryColumnName = null;
    historyColumnName = null;
    xData = null;
    int j;
    if(yData!=null){
	  for(j=0; j<yDataRowNum; j++){
		  yData[j] = null;
	  }
    }
    yData = null;
    if(attributeList != null){
    	attributeList.removeAllElements();
    	attributeList = null;
    }
  }

}
