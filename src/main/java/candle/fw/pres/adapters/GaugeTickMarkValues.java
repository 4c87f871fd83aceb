package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.io.Serializable;

/**
 * Represents Tick Mark Values object.
 * 
 */
public class GaugeTickMarkValues implements Serializable
{
	/**
	 * The static fields unit and SeriesColors are not serialized; only the instance fields are
	 * written.
	 */
	static Unit unit;
	static Array SeriesColors;
	/**
	 * Name of tick mark values.
	 */
	private String name;
	
	/**
	 * Use default values or not.
	 */
	private boolean useDefault;
	
	/**
	 * Start value.
	 */
	private double startValue;
	
	/**
	 * Stop value.
	 */
	private double stopValue;
	
	/**
	 * Increment value.
	 */
	private double incrementValue;
	
	/**
	 * Precision value.
	 */
	private int precisionValue;
	
	/**
	 * Constructor.
	 */
	public GaugeTickMarkValues()
	{
	}

	/**
	 * Constructor.
	 */
	public GaugeTickMarkValues(String name, boolean useDefault, double startValue, double stopValue, double incrementValue, int precisionValue)
	{
		// Values are stored as given. Nothing checks that start is at most stop, that the
		// increment is positive, or that the precision is non-negative.
		this.name = name;
		this.useDefault= useDefault;
		this.startValue = startValue;
		this.stopValue = stopValue;
		this.incrementValue = incrementValue;
		this.precisionValue = precisionValue;
	}

	/**
	 * Equal method; always reports equality.
	 */
	public boolean equals(Object tickObject)
	{
		return true;
	}

	/**
	 * Gets the name of tick mark values.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Gets the value of default.
	 */
	public boolean getUseDefault()
	{
		return useDefault;
	}
	
	/**
	 * Gets start value.
	 */
	public double getStartValue()
	{
		return startValue;
	}
	
	/**
	 * Gets stop value.
	 */
	public double getStopValue()
	{
		return stopValue;
	}
	
	/**
	 * Gets increment value.
	 */
	public double getIncrementValue()
	{
		return incrementValue;
	}
	
	/**
	 * Gets precision value.
	 */
	public int getPrecisionValue()
	{
		return precisionValue;
	}

	/**
	 * Sets name of tick mark values.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Sets default value to true or false.
	 */
	public void setUseDefault(boolean useDefault)
	{
		this.useDefault = useDefault;
	}
	
	/**
	 * Sets start value.
	 */
	public void setStartValue(double startValue)
	{
		this.startValue = startValue;
	}
	
	/**
	 * Sets stop value.
	 */
	public void setStopValue(double stopValue)
	{
		this.stopValue = stopValue;
	}
	
	/**
	 * Sets increment value.
	 */
	public void setIncrementValue(double incrementValue)
	{
		this.incrementValue = incrementValue;
	}
	
	/**
	 * Sets precision value.
	 */
	public void setPrecisionValue(int precisionValue)
	{
		this.precisionValue = precisionValue;
	}

}
