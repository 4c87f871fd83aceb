package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;

import java.awt.Color;
import java.io.Serializable;

/**
 * The series model class.  These objects define a series label, series name
 * and a series color used for the series.
 */
public class ChartSeries implements Serializable
{
	/**
	 * Each entry is red-green-blue, 0-255, separated by dashes. The order decides which colors are
	 * offered first.
	 */
	public static String[] DefaultColors = {
			/* Yellow */         "255-250-10" ,  
			/* Blue */           "2-149-250"  ,
			/* Salmon */		 "255-140-133", "0-205-154",
			/* GreenBlue */      "137-252-243",
		    /* Orange */         "255-159-0",
			/* PaleViolet */     "207-155-255",   "0-6-255",
			/* Green Neon */     "3-250-0",       "160-5-250",
			/* Red Neon */       "255-2-0",       "121-14-5",
								 "204-255-204",   "255-204-255",
								 "153-153-0",     "255-0-255",
								 "255-204-0",     "102-153-153",
								 "255-102-0",     "0-0-153",
								 "153-0-153",     "255-255-204",
								 "153-51-0",      "0-102-102",
								 "204-255-255",   "102-51-0",
								 "255-204-204",   "0-102-153",
								 "153-102-102",   "255-153-255",
								 "102-102-153",   "0-100-48" 
		};
	static Array SeriesColors = null;
	static Unit unit = null;
	/**
	 * Parsed once at class load. SeriesColors index i matches DefaultColors[i].
	 */
	static 
	{
		SeriesColors = new Array(DefaultColors.length);
		for (int i = 0; i < DefaultColors.length; i++)
		{
			SeriesColors.put(i, Colors.parseColor(DefaultColors[i])); 
		}
	}
	/**
	 * The series name 
	 */
	protected String name = null;
	/**
	 * The series label
	 */
	protected String label = null;
	/**
	 * The color string in rgb format where red green and blue components are
	 * separated by dashes.
	 */
	protected String color = null;
	static final long serialVersionUID = -7481097780361815775L;

	public ChartSeries()
	{
	}
	
	public ChartSeries(String name, String label, String color)
	{
		setName(name);
		setLabel(label);
		setColor(color);
	}
	
	/**
	 * Two series are equal when name, label and color each match, with two nulls counting as
	 * equal.
	 */
	public boolean equals(Object o)
	{
		boolean tk = false;
		if (o instanceof ChartSeries)
		{
			ChartSeries series = (ChartSeries)o;
			boolean bColor = false; 
			boolean bLabel = false;
			boolean bName  = false;
			String tkColor = series.getColor();
			String tkLabel = series.getLabel();
			String tkName = series.getName();
			if (color != null && tkColor != null)
			{
				if (color.equals(tkColor)) bColor = true;
			}
			else if (color == null && tkColor == null) bColor = true;
			if (label != null && tkLabel != null)
			{
				if (label.equals(tkLabel)) bLabel = true;
			}
			else if (label == null && tkLabel == null) bLabel = true;
			if (name != null && tkName != null)
			{
				if (name.equals(tkName)) bName = true;
			}
			else if (name == null && tkName == null) bName = true;
			if (bColor && bLabel && bName) tk = true;
		}
		return(tk);
	}
	
	/**
	 * Used to set the series name
	 * @param s the series name
	 */
	public void setName(String s)
	{
		// The setters trim, so " cpu " and "cpu" end up equal.
		if (s != null)
		{
			name = s.trim();
		}
		else name = null;
	}
	
	/**
	 * Used to set the series label
	 * @param s the series label
	 */
	public void setLabel(String s)
	{
		if (s != null)
		{
			label = s.trim();
		}
		else label = null;
	}

	/**
	 * Used to set the color.
	 * @param s the color
	 */
	public void setColor(String s)
	{
		if (s != null)
		{
			color = s.trim();
		}
		else color = null;
	}
	
	/**
	 * @return the series name
	 */
	public String getName()
	{
		return(name);
	}
	
	/**
	 * @return the series label
	 */
	public String getLabel()
	{
		return(label);
	}
	
	/**
	 * @return the series color
	 */
	public String getColor()
	{
		return(color);
	}
	
	/**
	 * Return an unused default color
	 * @param a is an arrays of used colors 
	 * @return an unused colors
	 */
	static Array getAvailableColors(Array a)
	{
		// Returns the default colors not in a, in table order, matched by Color.equals, so a must
		// hold Color objects. If a is null or empty, or every default is used, all defaults are
		// returned instead, so the result is never empty.
		int i = 0;
		Array available = null;
		if (a != null && a.size() > 0)
			{
				available = new Array();
				boolean bFound = false;
				for (i = 0; i < DefaultColors.length; i++)
				{
					int lcv = 0;
					bFound = false;
					Color c = (Color)SeriesColors.at(i);
					for (lcv = 0; lcv < a.size(); lcv++)
					{
						if (c.equals(a.at(lcv)))
						{
							bFound = true;
							break;
						}
					}
					if (!bFound) available.add(c);
				}
			}
		if(available == null || available.size() == 0) available = (Array)SeriesColors.clone();
		return(available);
	}
	
	
}
