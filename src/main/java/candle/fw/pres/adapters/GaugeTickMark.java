package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

/**
 * Represents Tick Mark object.
 * 
 */
public class GaugeTickMark implements Serializable
{
	static Unit unit;
	/**
	 * A fixed ID keeps serialized forms readable across builds that keep the same field layout.
	 */
	static final long serialVersionUID = -7481097780361815775L;
	/**
	 * Name of tick mark values.
	 */
	private String name;
	
	/**
	 * Type of tick mark values.
	 */
	private String type;
	
	/**
	 * Color of tick mark values.
	 */
	private String color;
	
	/**
	 * Whether to show label or not.
	 */
	private boolean showLabel;
	
	/**
	 * Color of label.
	 */
	private String labelColor;
	
	/**
	 * Label font.
	 */
	private Font labelFont;
	
	/**
	 * Tick mark values.
	 */
	private Vector tickValueVec;
	
	/**
	 * Selected attribute.
	 */
	private String selectedAttr;
	
	/**
	 * Flag indicating whether it has been changed or not.
	 */
	private boolean changed;
	
	/**
	 * Constructor.
	 */
	public GaugeTickMark()
	{
	}

	/**
	 * Constructor.
	 */
	public GaugeTickMark(String name, String type, String color, boolean showLabel, String labelColor, Font labelFont, Vector tickValueVec, String selectedAttr, boolean changed)
	{
		this.name = name;
		this.type = type;
		this.color = color;
		this.showLabel = showLabel;
		this.labelColor = labelColor;
		this.labelFont = labelFont; 
		this.tickValueVec = tickValueVec;
		this.selectedAttr = selectedAttr;
		this.changed = changed;
	}

	/**
	 * Equal method.
	 */
	public boolean equals(Object tickValueObject)
	{
		// Strings are compared after trimming, so " red" matches "red", and a null string matches
		// only another null.
		GaugeTickMark gaugeTickMark = null;
		if (tickValueObject instanceof GaugeTickMark)
			gaugeTickMark = (GaugeTickMark)tickValueObject;

		if (gaugeTickMark != null) 
		{

			String name = null;
			String type = null;
			String color = null;
			String labelColor = null;
			
			String otherName = null;
			String otherType = null;
			String otherColor = null;
			String otherLabelColor = null;
			
			if(this.name != null)
				name = this.name.trim();
			if(this.type != null)
				type = this.type.trim();
			if(this.color != null)
				color = this.color.trim();
			if(this.labelColor != null)
				labelColor = this.labelColor.trim();
			
			if(gaugeTickMark.getName() != null)
				otherName = gaugeTickMark.getName().trim();
			if(gaugeTickMark.getType() != null)
				otherType = gaugeTickMark.getType().trim();
			if(gaugeTickMark.getColor() != null)
				otherColor = gaugeTickMark.getColor().trim();
			if(gaugeTickMark.getLabelColor() != null)
				otherLabelColor = gaugeTickMark.getLabelColor().trim();
			
			//Compare the strings using the equals method.
			
			if ((name != null) && (otherName != null))
			{
				if (!name.equals(otherName))    
					return false;
			}
			else if ((name == null) && (otherName != null) ||
					(name != null) && (otherName == null))
				return false;
			
			if ((type != null) && (otherType != null))
			{
				if (!type.equals(otherType))    
					return false;
			}
			else if ((type == null) && (otherType != null) ||
					(type != null) && (otherType == null))
				return false;
			
			if ((color != null) && (otherColor != null))
			{
				if (!color.equals(otherColor))    
					return false;
			}
			else if ((color == null) && (otherColor != null) ||
					(color != null) && (otherColor == null))
				return false;
			
			if (showLabel != gaugeTickMark.getShowLabel())
				return false;
			
			if ((labelColor != null) && (otherLabelColor != null))
			{
				if (!labelColor.equals(otherLabelColor))    
					return false;
			}
			else if ((labelColor == null) && (otherLabelColor != null) ||
					(labelColor != null) && (otherLabelColor == null))
				return false;
			
			// Fonts match only when both refer to the same instance; an equal but separate Font
			// does not match.
			if (!(this.labelFont == gaugeTickMark.getLabelFont()))
				return false;
			
			// A null vector or selected attribute matches only another null. The vector is
			// compared element by element through the elements' own equals.
			if (tickValueVec == null ? gaugeTickMark.getTickMarkValues() != null : !tickValueVec.equals(gaugeTickMark.getTickMarkValues()))    
				return false;
			
			if (selectedAttr == null ? gaugeTickMark.getSelectedAttribute() != null : !selectedAttr.equals(gaugeTickMark.getSelectedAttribute()))    
				return false;
			
			// The changed flag takes part in equality, so marking a copy as changed makes it
			// unequal to the original.
			if (changed != gaugeTickMark.isChanged())
				return false;
			
			return true;
		}
		return false;
	}
	

	/**
	 * Hash code consistent with equals.
	 */
	public int hashCode()
	{
		int h = 17;
		h = 31 * h + (name == null ? 0 : name.trim().hashCode());
		h = 31 * h + (type == null ? 0 : type.trim().hashCode());
		h = 31 * h + (color == null ? 0 : color.trim().hashCode());
		h = 31 * h + (showLabel ? 1 : 0);
		h = 31 * h + (labelColor == null ? 0 : labelColor.trim().hashCode());
		h = 31 * h + (tickValueVec == null ? 0 : tickValueVec.hashCode());
		h = 31 * h + (selectedAttr == null ? 0 : selectedAttr.hashCode());
		h = 31 * h + (changed ? 1 : 0);
		return h;
	}

	/**
	 * Gets the name of tick mark values.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Gets the type of tick mark values.
	 */
	public String getType()
	{
		return type;
	}
	
	/**
	 * Gets the color of tick mark values.
	 */
	public String getColor()
	{
		return color;
	}
	
	/**
	 * Whether to show the label or nor.
	 */
	public boolean getShowLabel()
	{
		return showLabel;       
	}
	
	/**
	 * Gets the color of label.
	 */
	public String getLabelColor()
	{
		return labelColor;    
	}
	
	/**
	 * Gets the font of label.
	 */
	public Font getLabelFont()
	{
		return labelFont;    
	}
	
	/**
	 * Gets tick mark values.
	 */
	public Vector getTickMarkValues()
	{
		return tickValueVec;       
	}
	
	/**
	 * Gets selected attribute.
	 */
	public String getSelectedAttribute()
	{
		return selectedAttr;       
	}
	
	/**
	 * Gets if it has been changed or not.
	 */
	public boolean isChanged()
	{
		return changed;
	}
	
	/**
	 * Sets name of tick mark values.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Sets type of tick mark values.
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * Sets color of tick mark values.
	 */
	public void setColor(String color)
	{
		this.color = color;
	}

	/**
	 * Sets if label will be shown or not.
	 */
	public void setShowLabel(boolean showLabel)
	{
		this.showLabel = showLabel;
	}
	
	/**
	 * Sets color of label.
	 */
	public void setLabelColor(String labelColor)
	{
		this.labelColor = labelColor;
	}
	
	/**
	 * Sets label font.
	 */
	public void setLabelFont(Font labelFont)
	{
		this.labelFont = labelFont;
	}
	
	/**
	 * Sets tick mark values.
	 */
	public void setTickMarkValues(Vector tickValueVec)
	{
		this.tickValueVec = tickValueVec;
	}
	
	/**
	 * Sets selected attribute.
	 */
	public void setSelectedAttribute(String attr)
	{
		this.selectedAttr = attr;
	}
	
	/**
	 * Sets changed or not.
	 */
	public void setChanged(boolean changed)
	{
		this.changed = changed;       
	}

}
