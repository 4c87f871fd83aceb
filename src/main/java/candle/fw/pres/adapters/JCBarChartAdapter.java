/*
 * Configures a JClass bar chart on top of JCChartAdapter and keeps it in step with its PBasedModel
 * state. The constructor picks chart type 0 with 3D off. setUp then either builds a two-series
 * delta bar layout when chartType is 2 or only restyles the grid lines. registerComponentListeners
 * attaches a BarChartPropertyListener that reapplies the chart type or the 3D settings when their
 * property changes and passes every other property to the inherited listener.
 * deregisterComponentListeners should run before cleanup, because cleanup drops the listener
 * reference that deregistration needs.
 */
package candle.fw.pres.adapters;

import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCBarChartFormat;
import com.klg.jclass.chart.JCChartStyle;

import java.awt.SystemColor;

/*****************************************************************
 * This class is a bar chart adapter for the JClass Chart component.
 *****************************************************************/
public class JCBarChartAdapter extends JCChartAdapter
{
    
  static Unit unit = null;
  /**
   * Starts at 1 and is shared by all instances; the constructor adds one only after the chart type
   * and 3D settings were applied without an exception.
   */
  static int objCount = 1;
 /**
  * Holds the exact listener added in registerComponentListeners so deregistration can remove that
  * same instance; it is null before registration and after cleanup.
  */
 private JCChartAdapter.ChartPropertyListener listener;
   private double min;
   private double max;

  /*****************************************************************
   * Sets up the JClass Chart object.
   *****************************************************************/
  public JCBarChartAdapter() throws Exception
  {
    super();
    try
    {
    setChartType(0);
    set3D(false,
           15,10,15);
  	objCount++;
  	 listener = null;
  	  min = 0;
  	  max=Double.MAX_VALUE;
  	  
    }
    catch(Exception ex)
    {
      // Rethrown unchanged, so a failure while applying the chart type or 3D settings reaches the
      // caller.
      throw ex;
    	
    }
    
  }
  
  public void setUp()
  {
    super.setUp();
    // Type 2 gets the delta layout; every other type only recolors the X and Y grid lines to the
    // system control shadow color.
    if(chartType==2)
      setUpDeltaBar();
    else
    {
      ChartDataView cdv = chart.getDataView(0);
      JCAxis xAxis, yAxis;
      xAxis = cdv.getXAxis();
      yAxis = cdv.getYAxis();
      JCChartStyle gridStyle;
      gridStyle = xAxis.getGridStyle();
      JCChartStyle gridYStyle;
      gridYStyle = yAxis.getGridStyle();
      gridStyle.setLineColor(SystemColor.controlShadow);
      gridYStyle.setLineColor(SystemColor.controlShadow);
    }
  }

  public void setUpDeltaBar()
  {
    ChartDataView cdv = chart.getDataView(0);
    JCBarChartFormat bChartFormat = (JCBarChartFormat)cdv.getChartFormat(9);
    if(bChartFormat!=null)
      bChartFormat.setClusterOverlap(33);
    // Labels the first two series, so the data view must hold at least two series when the chart
    // type is 2.
    cdv.getSeries(0).setLabel("Prior Value");
    cdv.getSeries(1).setLabel("Current Value");
    JCAxis xAxis, yAxis;
    xAxis = cdv.getXAxis();
    yAxis = cdv.getYAxis();
    xAxis.setAnnotationMethod(3);
    xAxis.setPlacement(1);
    JCChartStyle gridYStyle;
    gridYStyle = yAxis.getGridStyle();
    gridYStyle.setLineColor(SystemColor.controlShadow);
  }
  public void setInfoFromState()
  {
    // Passes the same 3D arguments as the no-argument overload, so a full state load and a single
    // 3D property change give the same effect.
    setChartTypeFromState();
    set3DEffectFromState(15,
        15,10);
  }

  public void set3DEffectFromState()
  {
    set3DEffectFromState(15,
         15,10);
  }

  public void registerComponentListeners()
  {
    super.registerComponentListeners();
    PBasedModel model = (PBasedModel)getState();
    if(model!=null)
    {
 	 // The inherited listeners are registered first, and the bar listener is stored as it is
 	 // added.
 	 model.addPBasedListener(listener = new BarChartPropertyListener());
    }
  }

  public void deregisterComponentListeners()
  {
    PBasedModel model = (PBasedModel)getState();
    // Skipped when there is no model or nothing was registered; the bar listener is removed before
    // the inherited listeners.
    if(model!=null&&listener!=null)
 	 model.removePBasedListener(listener);
    super.deregisterComponentListeners();
  }

  public void cleanup()
  {
    super.cleanup();
    listener = null;
  }
  
  public class BarChartPropertyListener extends JCChartAdapter.ChartPropertyListener
  {

    public void propertyChanged(PBasedEvent evt)
    {
      if(evt!=null)
      {
        String propID = null;
        // The changed property's id is read from element -15030. The two ids checked here trigger
        // a reread from state, and any other id goes to the inherited handler.
        propID = (String)evt.getPropertyElement("-15030").getValue();

        if(propID.equals("-4201"))
          setChartTypeFromState();
        else if(propID.equals("-4202"))
          set3DEffectFromState();
        else
          super.propertyChanged(evt);
      }
    }

    public void propertyAdded(PBasedEvent evt)
    {
      // Additions and removals are routed through propertyChanged, so they dispatch on the same
      // ids.
      propertyChanged(evt);
    }

    public void propertyRemoved(PBasedEvent evt)
    {
      propertyChanged(evt);
    }
  }

}
