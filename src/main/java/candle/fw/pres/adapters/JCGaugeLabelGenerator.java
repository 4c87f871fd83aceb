package candle.fw.pres.adapters;

import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.klg.jclass.swing.gauge.GaugeConstraint;
import com.klg.jclass.swing.gauge.JCAbstractScale;
import com.klg.jclass.swing.gauge.JCCircularGauge;
import com.klg.jclass.swing.gauge.JCGauge;
import com.klg.jclass.swing.gauge.JCLabelGenerator;
import com.klg.jclass.swing.gauge.JCTick;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JLabel;

/**
* JCGaugeLabelGenerator creates a Label.  This label is used in Dial and
* Circular Gauges.  It generates a label that has a transparent background
* and only shows the need ticks.
*/
public class JCGaugeLabelGenerator implements JCLabelGenerator {

	/*************************************************************************
	* FIELDS
	*************************************************************************/
	static Unit    unit  = null;

	/*************************************************************************
	* PRIVATE
	*************************************************************************/
	private Color color = null;
	private Font  font  = null;
	/**
	 * 0 leaves labels unrotated. Any other value installs a RotatedLabelUI built with that value.
	 */
	private int   iOrientation = 0;
	private int   precision = 0;
	private static Bundle bundle = KfwBundle.getBundle();

	/*************************************************************************
	* PUBLIC
	*************************************************************************/

	/*************************************************************************
	* Set the label color.
	*************************************************************************/
	public void setLabelColor(Color col) {
		color = col;
	}

	/*************************************************************************
	* Set the label font.
	*************************************************************************/
	public void setLabelFont(Font f) {
		font  = f;
	}

	/*************************************************************************
	* Set the label orientation.
	*************************************************************************/
	public void setLabelOrientation(String ori) {
		// ori must not be null. It is matched against localized bundle strings, and text matching
		// neither leaves the current orientation unchanged.
		if (ori.equals(bundle.getString("KFWz001414")))
			iOrientation = 0;
		else if (ori.equals(bundle.getString("KFWz001415")))
			iOrientation = 3;
	}

	/*************************************************************************
	* Set the precision to show.
	*************************************************************************/
	public void setPrecision(int p) {
		// Used as both the minimum and maximum fraction digits. For example, precision 2 shows
		// 3.14159 as 3.14 and 3 as 3.00.
		precision = p;
	}

	/*************************************************************************
	* Return a JLabel.  If a JLabel cannot be created return an empty JLabel.
	*
	* @param tick Reference to the Tick that this label is being generated for.
	* @param offset Current value of the Tick.
	* @param constraint Reference for the GaugeConstraint that this LabelGenerator
	* is responsible for (ie: the hub label or a tick mark).
	*
	* @return JComponent (contained by a GaugeConstraint) to be drawn in the
	* graphics window covered by given constraint.
	*************************************************************************/
	public javax.swing.JComponent makeLabel(JCTick tick, double offset,
		GaugeConstraint constraint){

		double      max  = 0.0;
		String      sVal = "";
		double      val  = offset;
		JCCircularGauge.GaugeType type = null;

		// Any failure here, such as a missing gauge or a scale that is not a JCAbstractScale,
		// yields an empty label instead of an exception.
		try {
			JCGauge gauge = constraint.getGauge();
			max = ((JCAbstractScale)(gauge.getScale())).getMax();
			if (gauge instanceof JCCircularGauge)
				type = ((JCCircularGauge)gauge).getGaugeType();

			// round the value to the displayed precision before comparing it
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(precision);
			df.setMinimumFractionDigits(precision);
			df.setGroupingUsed(false);
			sVal = df.format(offset);
			val = df.parse(sVal).doubleValue();
		}
		catch (Exception e) {
			return new JLabel("");
		}

		// Compared after rounding. With precision 0 on a FULL_CIRCLE gauge whose maximum is 100, a
		// tick at 99.6 rounds to 100 and also gets no label.
		if (val>=max && type!=null && type==JCCircularGauge.GaugeType.FULL_CIRCLE) {
			JLabel EmptyLabel = new JLabel("");
			return EmptyLabel;
		}
		else {
			JLabel Label = new JLabel(sVal);
			if (color != null)
				Label.setForeground(color);
			if (font  != null)
				Label.setFont(new Font(font.getFontName(), font.getStyle(), font.getSize()));
			if (iOrientation != 0) {
				RotatedLabelUI rui = new RotatedLabelUI(iOrientation);
				Label.setUI(rui);
			}
			return Label;
		}
	}
}
