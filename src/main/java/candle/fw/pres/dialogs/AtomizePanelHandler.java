/*
 * Fills a combo box with a placeholder entry followed by the strings from the pool's "PBasedList"
 * array, preselects the pool's current item, and writes the chosen item back to the same pool key.
 * afterPanelBuilt must run before setData, because it looks up the label and combo box that
 * setData fills, and getData relies on the pool kept by setData.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 This is the Java bean supporting the Atomize panel.  This is a typical item selection dialog with 
 a group label and a combo box.
 **/
public class AtomizePanelHandler extends CPanelBaseHandler implements KfwIds {

	private static Unit unit;
	private static final Bundle bundle          = KfwBundle.getBundle();

    private CPanel    cPanel = null;
    private JLabel    groupLabel;
    private JComboBox itemList;

	private static final String NA           = bundle.getString("KFWj149");

	private PBasedPanelDataPool thePool;

	/**
	 * Class constructors
	 **/
	public AtomizePanelHandler() {
		super();
		Object _fn = null; 		
	}

	public void afterPanelBuilt() {
		Object _fn = null; 		
	    super.afterPanelBuilt();

	    cPanel    = tPanel();
	    groupLabel = (JLabel)cPanel.getComponent("GROUP_NAME");
	    itemList = (JComboBox)cPanel.getComponent("ITEM_LIST");
	}

	public void setData(Object o) {
		Object _fn = null; 		
		if (!(o instanceof PBasedPanelDataPool))
		   return;

		thePool = (PBasedPanelDataPool)o;
		super.setData(o);

		// The group label comes from key "-17028". The current choice comes from key "-17027", and
		// that same key receives the result in getData.
		groupLabel.setText((String)thePool.getInitialValue("-17028"));
		String currentItem = (String)thePool.getInitialValue("-17027");
		if (currentItem == null)
		   currentItem = NA;

		String theItem = null;
		// The placeholder is always added first, so it sits at index 0, which is the fallback that
		// setSelectedIndex(0) picks when no list string matches the current item.
		itemList.addItem(NA);
		Array items =(Array)thePool.getInitialValue("PBasedList");
		if (items != null) {
          Enumeration choices = items.elements();
          String itemStr;
          while (choices.hasMoreElements()) {
	         itemStr = (String)choices.nextElement();
	         // Matching is exact string equality, so a current value of "abc" will not select a
	         // list entry "ABC" or "abc ".
	         if(itemStr.equals(currentItem))
		    theItem = itemStr;
	         itemList.addItem(itemStr);
		}

		// This selection step runs only when the pool holds a list; without one, the combo box
		// contains just the placeholder.
		if (theItem != null)
		   itemList.setSelectedItem(theItem);
		else itemList.setSelectedIndex(0);
	    }
	}

	public void getData() {
		Object _fn = null; 		
	   super.getData();

	   Object theItem = itemList.getSelectedItem();
	   // Choosing the placeholder stores an empty string rather than the placeholder text.
	   if(theItem.equals(NA))
	      theItem = "";
	   thePool.setCurrentValue("-17027", theItem);
	}

	public void cleanup() {
		Object _fn = null; 		
		super.cleanup();

	    if(cPanel != null) {
	       cPanel.cleanup();
	       cPanel = null;
            }

	    thePool = null;
	    itemList = null;
	    groupLabel = null;
	    thePool = null;
	}
}
