package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import com.klg.jclass.swing.gauge.JCGauge;

import java.awt.Component;
import java.util.Vector;

/**
* This is a wrapper class for the JClass JCGauge component
*
*/
public abstract class JCGaugeComponent implements GaugeComponent {

	/*************************************************************************
	* FIELDS
	*************************************************************************/
	static Unit unit = null;

	/*************************************************************************
	* PROTECTED
	*************************************************************************/
	protected JCGauge baseGauge;

	/*************************************************************************
	* PUBLIC
	*************************************************************************/

	/*************************************************************************
	* Sets the header component for this gauge.
	*
	* @param header The JComponent object to use for the header.
	*************************************************************************/
	public void setHeader(javax.swing.JComponent header) {
		// Header and footer calls check only isValid, not baseGauge, so a subclass must assign
		// baseGauge before they are used. After dispose() setting a header is a no-op.
		if (isValid())
			baseGauge.setHeader(header);
	}

	/*************************************************************************
	* Gets the header component for this gauge.
	*
	* @return The header JComponent object for this gauge.
	*************************************************************************/
	public javax.swing.JComponent getHeader() {
		// Never returns null. Without a valid gauge a new empty JLabel is returned, a fresh one on
		// each call.
		if (isValid())
			return baseGauge.getHeader();

		return new javax.swing.JLabel();
	}

	/*************************************************************************
	* Sets the footer component for this gauge.
	*
	* @param footer The JComponent object to use for the footer.
	*************************************************************************/
	public void setFooter(javax.swing.JComponent footer) {
		if (isValid())
			baseGauge.setFooter(footer);
	}

	/*************************************************************************
	* Gets the footer component for this gauge.
	*
	* @return The footer JComponent object for this gauge.
	*************************************************************************/
	public javax.swing.JComponent getFooter() {
		// Same rule as getHeader(): after dispose() a new empty JLabel is returned.
		if (isValid())
			return baseGauge.getFooter();

		return new javax.swing.JLabel();
	}

	/*************************************************************************
	* Sets the minimum value represented by this gauge. The minimum value is
	* used internally to calculate the gauge's indicators.
	*
	* @param min The minimum value for this gauge.
	*************************************************************************/
	public void setMinimum(double min) {

		// Unlike getMinimum(), this skips the isValid check, so it still reaches the scale after
		// dispose(). A missing gauge or scale makes it a no-op.
		if (baseGauge != null) {
			com.klg.jclass.swing.gauge.JCScale scale = baseGauge.getScale();
			if (scale != null)
				scale.setMin(min);
		}
	}

	/*************************************************************************
	* Sets the maximum value represented by this gauge. The maximum value is
	* used internally to calculate the gauge's indicators.
	*
	* @param max The maximum value for this gauge.
	*************************************************************************/
	public void setMaximum(double max) {

		// Same checks as setMinimum(), so it is also applied after dispose().
		if (baseGauge != null) {
			com.klg.jclass.swing.gauge.JCScale scale = baseGauge.getScale();
			if (scale != null)
				scale.setMax(max);
		}
	}

	/*************************************************************************
	* Sets the value displayed by this gauge.
	* <p>
	* The value is applied to the first JCNeedle of the gauge, which is drawn
	* between the gauge's <code>minimum</code> and <code>maximum</code> values.
	*
	* @param value The value to display on this gauge.
	*************************************************************************/
	public void setValue(double value) {

		if (baseGauge != null) {
			// Only the first element that is a JCNeedle gets the value. Later needles keep theirs
			// and non-needle entries are skipped. A null or empty vector leaves the gauge
			// unchanged.
			Vector vec = baseGauge.getNeedles();
			if(vec != null) {
				for(int i=0, size=vec.size(); i<size; i++) {
					Object baseNeedle = vec.elementAt(i);
					if (baseNeedle instanceof com.klg.jclass.swing.gauge.JCNeedle) {
						com.klg.jclass.swing.gauge.JCNeedle needle =
							(com.klg.jclass.swing.gauge.JCNeedle)baseNeedle;
						needle.setValue(value);
						break;
					}
				}
			}
		}
	}

	/*************************************************************************
	* Sets the threshold value for this gauge.
	*
	* @param threshold The threshold value for this gauge.
	*************************************************************************/
	public void setThreshold(int threshold) {
		// default implementation does nothing
	}

	/*************************************************************************
	* Gets the minimum value represented by this gauge.
	*
	* @return Gets the minimum value represented by this gauge.
	*************************************************************************/
	public double getMinimum() {
		// Returns -1 when there is no gauge or scale, or after dispose(). A scale whose minimum
		// really is -1 gives the same result.
		if (baseGauge != null && isValid) {
			com.klg.jclass.swing.gauge.JCScale scale = baseGauge.getScale();
			if (scale != null)
				return scale.getMin();
		}

		return -1;
	}

	/*************************************************************************
	* Gets the maximum value represented by this gauge.
	*
	* @return Gets the maximum value represented by this gauge.
	*************************************************************************/
	public double getMaximum() {
		// Same -1 result as getMinimum() when no scale is available or after dispose().
		if (baseGauge != null && isValid) {
			com.klg.jclass.swing.gauge.JCScale scale = baseGauge.getScale();
			if (scale != null)
				return scale.getMax();
		}

		return -1;
	}

	/*************************************************************************
	* Sets the increment value displayed by this gauge.
	*
	* @parameter increment The increment value displayed by this gauge.
	*************************************************************************/
	public void setIncrement(double increment) {

		if (baseGauge != null) {
			com.klg.jclass.swing.gauge.JCScale scale = baseGauge.getScale();
			if (scale != null) {
				// Every tick gets the same increment. Each element is cast to JCTick, so a tick
				// list holding anything else throws ClassCastException.
				Vector vec = scale.getTicks();
				for(int i=0, size=vec.size(); i<size; i++) {
					com.klg.jclass.swing.gauge.JCTick tick = (com.klg.jclass.swing.gauge.JCTick)vec.elementAt(i);
					tick.setIncrementValue(increment);
				}
			}
		}
	}

	/*************************************************************************
	* Gets the increment value displayed by this gauge.
	*
	* @return The increment value displayed by this gauge.
	*************************************************************************/
	public double getIncrement() {

		// Stays -1 when there is no gauge, no scale or no tick.
		double inc = -1;

		if (baseGauge != null) {
			com.klg.jclass.swing.gauge.JCScale scale = baseGauge.getScale();
			if (scale != null) {
				Vector vec = scale.getTicks();
				// Only the first tick is read. It matches the others as long as they were last set
				// through setIncrement(), which writes all of them.
				for(int i=0, size=vec.size(); i<size; i++) {
					com.klg.jclass.swing.gauge.JCTick tick = (com.klg.jclass.swing.gauge.JCTick)vec.elementAt(i);
					inc = tick.getIncrementValue();
					break;
				}
			}
		}

		return inc;
	}

	/*************************************************************************
	* Gets the value displayed by this gauge.
	*
	* @return The value to display on this gauge.
	*************************************************************************/
	public double getValue() {

		if (baseGauge != null) {
			// After dispose() this returns -1, even though setValue() still updates the needle. It
			// reads the same first JCNeedle that setValue() writes.
			if (isValid) {
				Vector vec = baseGauge.getNeedles();
				if(vec != null) {
					for(int i=0, size=vec.size(); i<size; i++) {
						Object baseNeedle = vec.elementAt(i);
						if (baseNeedle instanceof com.klg.jclass.swing.gauge.JCNeedle) {
							com.klg.jclass.swing.gauge.JCNeedle needle =
								(com.klg.jclass.swing.gauge.JCNeedle)baseNeedle;
							return needle.getValue();
						}
					}
				}
			}
		}

		return -1;
	}

	/*************************************************************************
	* Gets the threshold value for this gauge.
	*
	* @return Gets the threshold value for this gauge.
	*************************************************************************/
	public int getThreshold() {
		// Always 0. setThreshold() stores nothing, so this never reflects what was passed to it.
		return 0;
	}

	/*************************************************************************
	* The dispose() method is called when this object is about to be
	* destroyed and allows the object to perform and clean up.
	*************************************************************************/
	public void dispose() {
		// Only the flag changes and baseGauge is kept. From here on getComponent() returns null,
		// and the getters fall back to -1 or empty labels.
		isValid = false;
	}

	/*************************************************************************
	* @return A reference the component this interface describes. If null then
	* it has been disposed.
	*************************************************************************/
	public Component getComponent() {
		if (isValid)
			return baseGauge;
		return null;
	}

	public boolean isValid() {
		return isValid;
	}

	/*************************************************************************
	* PRIVATE
	*************************************************************************/
	private boolean isValid = true;
}
