/*
 * Fills and configures a sort-by panel built by the panel framework. afterPanelBuilt looks up
 * three attribute combo boxes and their ascending and descending radio buttons by component name,
 * and puts the localized "none" entry into each combo. setData then reads the pool's stored sort
 * list and the attributes of one group, adds each attribute's name to all three combos, preselects
 * the one matching the stored sort key, and disables the second and third levels. The static
 * getSortingColumn reads the attribute array that setData stores in a static field, so it only
 * finds names after some instance's setData has run; cleanup clears that field again.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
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
import javax.swing.JRadioButton;

public class SortByPanelHandler extends CPanelBaseHandler implements KfwIds {

	private static Unit unit = null;

	private CPanel cPanel = null;
    private Bundle bundle = KfwBundle.getBundle();
    private JPanel rootPanel = null;

	private PBasedPanelDataPool thePool = null;
	/**
	 * Shared by every instance: written by setData, read by the static getSortingColumn and set to
	 * null by cleanup.
	 */
	private static Array attrib = null;

	private JComboBox firstSort = null;
	private JComboBox secondSort = null;
	private JComboBox thirdSort = null;
	private JRadioButton asc1 = null;
	private JRadioButton asc2 = null;
	private JRadioButton asc3 = null;
	private JRadioButton des1 = null;
	private JRadioButton des2 = null;
	private JRadioButton des3 = null;
	private static final String YES = "YES";
	/**
	 * Field initializers run in textual order, so bundle must stay declared above this line or
	 * getString would be called on null.
	 */
	private final String NONE = bundle.getString("NONE_W");

	//-------------------------------------------------------------------------
	// Method area
	//-------------------------------------------------------------------------

	public void beforePanelBuilt(CPanelDialog dialog) {
		super.beforePanelBuilt(dialog);
	}

	public void afterPanelBuilt() {
		super.afterPanelBuilt();

		// <<<<Retrieve panel reference - one can also use getPanelBuilder(); 
		cPanel = tPanel();

		// <<<<Root panel
		rootPanel = (JPanel) cPanel.getComponent("Root");
		// >>>>

		// <<<<User defined variables
		firstSort = (JComboBox) cPanel.getComponent("Sort_By_Attribute");
		secondSort = (JComboBox) cPanel.getComponent("Sort_By_Attribute2");
		thirdSort = (JComboBox) cPanel.getComponent("Sort_By_Attribute3");
		asc1 = (JRadioButton) cPanel.getComponent("Ascending1");
		asc2 = (JRadioButton) cPanel.getComponent("Ascending2");
		asc3 = (JRadioButton) cPanel.getComponent("Ascending3");
		des1 = (JRadioButton) cPanel.getComponent("Descending1");
		des2 = (JRadioButton) cPanel.getComponent("Descending2");
		des3 = (JRadioButton) cPanel.getComponent("Descending3");

		// Default order for level one; setData may switch it to des1 when the stored order is not
		// "YES".
		asc1.setSelected(true);

		firstSort.addItem(NONE);
		// Limits the visible drop-down rows to three before the list scrolls.
		firstSort.setMaximumRowCount(3);

		secondSort.addItem(NONE);
		secondSort.setMaximumRowCount(3);

		thirdSort.addItem(NONE);
		thirdSort.setMaximumRowCount(3);

		// >>>>

		cPanel.invalidate();
		// Re-lays out and redraws the panel after the combos received their first item.
		cPanel.validate();
		cPanel.repaint();
	}

	public void setData(Object data) {
		Enumeration e = null;
		PropertySet cur = null;
		String sortBy = null;
		String order = new String();

		// Only a PBasedPanelDataPool replaces thePool and is passed on to the base handler; any
		// other object leaves the earlier pool in place.
		if (data instanceof PBasedPanelDataPool) {
			thePool = (PBasedPanelDataPool) data;
			super.setData(data);
		}

		// Each loop pass overwrites sortBy and order, so with several entries only the last one
		// counts; with no entries sortBy stays null and no attribute gets preselected.
		Array sorts = (Array) thePool.getCurrentValue("-2550");

		if (sorts != null) {
			e = sorts.elements();

			if (e != null) {
				while (e.hasMoreElements()) {
					cur = (PropertySet) e.nextElement();
					sortBy = (String) cur.getProperty("-16003");
					order = (String) cur.getProperty("-2551");
				}
			}
		}

		String n = (String) thePool.getCurrentValue("-16002");
		// The group is the text after the first dot, e.g. "a.b.c" gives "b.c"; without a dot
		// indexOf returns -1 and substring(0) keeps the whole string.
		String grp = n.substring(n.indexOf(".") + 1);

		attrib = Attribute.getAttributesInGroup((String) thePool.getCurrentValue("-1028"), grp, true);

		if (attrib != null) {
			e = attrib.elements();

			if (e != null) {
				while (e.hasMoreElements()) {
					Attribute a = (Attribute) e.nextElement();

					if (a != null) {
						// Attributes whose "-1022" name starts with "*" are left out of all three
						// combos and can never be preselected.
						if (!((String) a.getProperty("-1022")).startsWith("*")) {
							firstSort.addItem((String) a.getProperty("-1022"));
							secondSort.addItem((String) a.getProperty("-1022"));
							thirdSort.addItem((String) a.getProperty("-1022"));

							// A match on the "-1020" property selects that name in the first combo
							// only; order "YES" selects ascending, any other value descending.
							if (a.getProperty("-1020").equals(sortBy)) {
								firstSort.setSelectedItem(a.getProperty("-1022"));

								if (order.equals(YES)) {
									asc1.setSelected(true);
								} else {
									des1.setSelected(true);
								}
							}
						}
					}
				}
			}
		}

		// only the first sort level is supported
		secondSort.setEnabled(false);
		thirdSort.setEnabled(false);
		asc2.setEnabled(false);
		des2.setEnabled(false);
		asc3.setEnabled(false);
		des3.setEnabled(false);
	}

	/**
	 * Appends the "-16002" value, a dot and the "-16003" value of every attribute whose "-1022"
	 * name equals attrName, e.g. "T" and "C" give "T.C"; several matches are joined with no
	 * separator, and no match or a null attrib gives "".
	 */
	public static String getSortingColumn(String attrName) {
		Enumeration e = null;
		Attribute a = null;
		StringBuffer sb = new StringBuffer();

		if (attrib != null) {
			e = attrib.elements();

			if (e != null) {
				while (e.hasMoreElements()) {
					a = (Attribute) e.nextElement();

					if (a != null) {
						if (((String) a.getProperty("-1022")).equals(attrName)) {
							sb.append((String) a.getProperty("-16002")).append(".").append((String) a.getProperty("-16003"));
						}
					}
				}
			}
		}

		return (sb.toString());
	}

	public void getData() {
		super.getData();
	}

	public void cleanup() {
		// Also clears the static attrib, so afterwards getSortingColumn returns "" for every
		// caller until setData runs again.
		cPanel.cleanup();
		cPanel = null;
		thePool = null;
		firstSort = null;
		secondSort = null;
		thirdSort = null;
		asc1 = null;
		asc2 = null;
		asc3 = null;
		des1 = null;
		des2 = null;
		des3 = null;
		attrib = null;
		bundle = null;

		super.cleanup();
	}
}
