/*
 * Formats chart values as plain decimal labels, taking the number of fraction digits from the
 * index argument.
 */
package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import com.klg.jclass.chart.JCLabelGenerator;

import java.text.DecimalFormat;

/**************************************************************************
 * Formats a double using rounding and DecimalFormat
 ***************************************************************************/
public class JCChartLabelGenerator implements JCLabelGenerator
{
    static Unit unit = null;
	/**
	 * JCChartLabelGenerator constructor
	 */
  public JCChartLabelGenerator()
  {
    super();
  }

  public Object makeLabel(double value, int index) 
  { 

    java.lang.Object retVal = null;
    DecimalFormat df = new DecimalFormat();
    // Setting both the minimum and the maximum to index fixes the digit count, and grouping is
    // off. For example, 1234.567 with index 2 gives 1234.57, and with index 0 it gives 1235, using
    // the default locale's decimal symbol.
    df.setMaximumFractionDigits(index);
    df.setMinimumFractionDigits(index);
    df.setGroupingUsed(false);
    String labelText = df.format(value);
    retVal = labelText;
    return retVal;
  }
}
