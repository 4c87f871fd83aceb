/*
 * Fills three group-by combo boxes of a built panel with the attribute names that belong to the
 * pool's current column. It preselects, in the first box, the attribute matching the last entry of
 * the pool's current grouping. afterPanelBuilt looks up the boxes, so it must run before setData.
 * The attribute list is kept in a static field, which lets the static getGroupingColumn turn a
 * chosen name back into a qualified column. Only the first box stays enabled.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class GroupByPanelHandler extends CPanelBaseHandler 
	                             implements KfwIds 
{
	private static Unit unit = null;
	
	private CPanel   cPanel      = null;
	private Bundle   bundle      = KfwBundle.getBundle();
	
	private JPanel   rootPanel;

	private PBasedPanelDataPool thePool;
	/**
	 * Shared by all instances: each setData replaces it and cleanup clears it, so
	 * getGroupingColumn sees the list from the latest call.
	 */
	private static Array attrib;
	
	private JComboBox firstGroup  = null;
	private JComboBox secondGroup = null;
	private JComboBox thirdGroup  = null;
	
	private final String NONE = bundle.getString("NONE_W");
	
	public GroupByPanelHandler()
	{
		super();
	}
	
	public void beforePanelBuilt(CPanelDialog dialog)
	{
		super.beforePanelBuilt(dialog);
	}

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		
		cPanel = tPanel();

		rootPanel = (JPanel)cPanel.getComponent("Root");
				
		firstGroup  = (JComboBox)cPanel.getComponent("Group_By_Attribute");
		secondGroup = (JComboBox)cPanel.getComponent("Group_By_Attribute2");
		thirdGroup  = (JComboBox)cPanel.getComponent("Group_By_Attribute3");
		
		firstGroup.addItem(NONE);
		firstGroup.setMaximumRowCount(3);
		secondGroup.addItem(NONE);
		secondGroup.setMaximumRowCount(3);
		thirdGroup.addItem(NONE);
		thirdGroup.setMaximumRowCount(3);
		
		cPanel.invalidate();
		cPanel.validate();
		cPanel.repaint();
	}
		
	public void setData(Object data)
	{	
		if (data instanceof PBasedPanelDataPool)
		{
			thePool = (PBasedPanelDataPool)data;
			super.setData(data);
		}
		
		// Only the last element survives the loop: for a grouping of [A, B], selectedGroup ends as
		// B. A null grouping leaves it null, and then nothing is preselected.
		Array groupBy = (Array) thePool.getCurrentValue("-2552");
		String selectedGroup = null;

		if (groupBy != null)
		{
			Enumeration cols = groupBy.elements();
			if (cols != null)
			{
				while (cols.hasMoreElements())
				{
					selectedGroup = (String) cols.nextElement();
				}
			}
		}

		String columnName = (String) thePool.getCurrentValue("-16002");
		// Keeps the part after the first dot: "T.COL" gives "COL". With no dot, indexOf returns
		// -1, so the whole string is kept.
		columnName = columnName.substring(columnName.indexOf(".") + 1);
				
		attrib = Attribute.getAttributesInGroup((String)thePool.getCurrentValue("-1028"), columnName, true);

		// Clearing first keeps repeated setData calls from stacking entries, and NONE is re-added
		// so it stays the first choice.
		firstGroup.removeAllItems();
		firstGroup.addItem(NONE);
		secondGroup.removeAllItems();
		secondGroup.addItem(NONE);
		thirdGroup.removeAllItems();
		thirdGroup.addItem(NONE);

		if (attrib != null)
		{
			Enumeration e = attrib.elements();
			
			if (e != null)
			{
				while (e.hasMoreElements())
				{
					Attribute a = (Attribute)e.nextElement();
					
					// Names starting with "*" are left out. The match on -1020 below selects by
					// the -1022 name that was just added.
					if (a != null && !((String)a.getProperty("-1022")).startsWith("*"))
					{
						firstGroup.addItem((String)a.getProperty("-1022"));
						secondGroup.addItem((String)a.getProperty("-1022"));
						thirdGroup.addItem((String)a.getProperty("-1022"));
						
						if (a.getProperty("-1020").equals(selectedGroup))
						{
							firstGroup.setSelectedItem(a.getProperty("-1022"));
						}
					}
				}
			}
		}
		
		// Only the first grouping can be chosen
		secondGroup.setEnabled(false);
		thirdGroup.setEnabled(false);
	}
	
	/**
	 * Looks up the attribute whose -1022 name equals the argument in the list stored by setData,
	 * and returns its -16002 and -16003 values joined by a dot. With no match or no list it
	 * returns an empty string.
	 */
	public static String getGroupingColumn(String attribute)
	{
		StringBuffer groupingColumn = new StringBuffer();
		
		if (attrib != null)
		{
			Enumeration e = attrib.elements();
			
			if (e != null)
			{
				while (e.hasMoreElements())
				{
					Attribute a = (Attribute)e.nextElement();
					
					if (a != null && ((String)a.getProperty("-1022")).equals(attribute))
					{
						groupingColumn.append((String)a.getProperty("-16002")).append(".").
									   append((String)a.getProperty("-16003"));
					}
				}
			}
		}

		return groupingColumn.toString();
	}
	
	public void getData()
	{
		super.getData();
	}
	
	public void cleanup()
	{
		cPanel.cleanup();
		cPanel		= null;
		thePool	    = null;
		firstGroup  = null;
		secondGroup = null;
		thirdGroup	= null;
		bundle		= null;
		attrib		= null;
		
		super.cleanup();
	}
	
}
