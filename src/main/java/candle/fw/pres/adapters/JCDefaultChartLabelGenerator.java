package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import com.klg.jclass.chart.JCLabelGenerator;

/*****************************************************************
 * This class describes the default label generator
 *****************************************************************/
public class JCDefaultChartLabelGenerator implements JCLabelGenerator
{

  static Unit unit = null;

 /**
  * JCDefaultChartLabelGenerator constructor
  */
  public JCDefaultChartLabelGenerator()
  {
    super();
  }

  /**
   * Returns no label for the given value.
   */
  public Object makeLabel(double value, int nArg)
  {    
    java.lang.Object retVal = null;
  	return retVal;
  }
}
