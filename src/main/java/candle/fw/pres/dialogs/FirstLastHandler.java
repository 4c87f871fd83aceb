/*
 * Drives a panel where the user picks none, FIRST or LAST plus a count, and stores the choice as a
 * string such as FIRST(10). beforePanelBuilt registers a producer that builds the count spinner.
 * afterPanelBuilt looks up the three radio buttons and selects None. setData loads the initial
 * string from the pool into the controls, and getData writes setFunctionString's result back under
 * the same key.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.klg.jclass.util.swing.JCSpinNumberBox;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FirstLastHandler extends CPanelBaseHandler implements KfwIds, ChangeListener
{
	private static Unit unit = null;
	private CPanel cPanel = null;
	private JPanel rootPanel;
	private PBasedPanelDataPool thePool;
	private JRadioButton none = null;
	private JRadioButton first = null;
	private JRadioButton last = null;
	private JCSpinNumberBox count = null;
	private static final String FIRST_FUNCTION = "FIRST";
	private static final String LAST_FUNCTION = "LAST";
	
	private Bundle bundle;
	
	
	public FirstLastHandler() 
	{
		bundle = KfwBundle.getBundle();
	}

    public void beforePanelBuilt(CPanelDialog dialog) 
	{
		Object otrace = null;
		
		super.beforePanelBuilt(dialog);
		// Registered before the panel is built, so the "Count" component comes from this producer,
		// which also sets the count field.
		dialog.add(new NumberSpinnerProducer(this), "Count");
	} 

    public void afterPanelBuilt() 
	{
		Object otrace = null;
		
		super.afterPanelBuilt();

        cPanel = tPanel();
		rootPanel = (JPanel)cPanel.getComponent("Root");
        none = ((JRadioButton)cPanel.getComponent("None"));
        first = ((JRadioButton)cPanel.getComponent("First"));
        last = ((JRadioButton)cPanel.getComponent("Last"));
		none.addChangeListener(this);
		// Selecting None starts the spinner disabled through stateChanged, which relies on count
		// having been built by the producer.
		none.setSelected(true);
		
	} 
	
	private static class NumberSpinnerProducer extends CPanelComponentProducer 
	{

		private final FirstLastHandler outer;

		public NumberSpinnerProducer(FirstLastHandler o) 
		{
			outer = o;
			name = "Count";
		}

		public JComponent build(CPanelTreeNode node, 
								CPanelDialog dialog, 
								boolean editable, 
								CPanel panel) 
		{
			outer.count = new JCSpinNumberBox();
			// Counts range from 1 to 999 and start at 10.
			outer.count.setValueRange(new Integer(1), new Integer(999));
			outer.count.setContinuousScroll(true);
			outer.count.setEditable(true);
			outer.count.setValue(new Integer(10));
			return outer.count;
		}
	}

	public void stateChanged(ChangeEvent e) 
	{
		Object otrace = null;
		
		// Only None disables the spinner; First or Last enables it.
		if (none.isSelected()) 
		{
			count.setEnabled(false);
		}
		else 
		{
			count.setEnabled(true);
		}
	}
    
	public void setData(Object data)
	{
		Object otrace = null;
		String stringValue = null;
		String nString = null;
		Integer countInt = null;

		if (data instanceof PBasedPanelDataPool) 
		{
			thePool = (PBasedPanelDataPool)data;
			super.setData(data);
 
			stringValue = (String)thePool.getInitialValue("-17032");
			if(stringValue != null)
	    	{
				if(stringValue.indexOf(LAST_FUNCTION) > -1) 
				{
					last.setSelected(true);
				}
				if(stringValue.indexOf(FIRST_FUNCTION) > -1) 
				{
					first.setSelected(true);
				}
				// The count is the trimmed text between the first "(" and the first ")", so "LAST(
				// 25 )" selects Last and sets the spinner to 25; the value must hold both
				// parentheses around an integer.
				nString = stringValue.substring(stringValue.indexOf("(") + 1,stringValue.indexOf(")")).toString().trim();
				countInt = new Integer(nString);
				count.setValue(countInt);
			}
		}
	}
	
	public void getData()
	{
		Object otrace = null;

		super.getData();
		// Stored under the key setData reads; with None selected the stored value is null.
		thePool.setCurrentValue("-17032", setFunctionString()) ;
	}
	
	public String setFunctionString()
	{
		Object otrace = null;
		StringBuffer buf = new StringBuffer();
		String stmpexp = null;

        // First gives FIRST(n) and Last gives LAST(n), where n is the spinner value, e.g.
        // LAST(10); with neither selected the result is null.
        if(first.isSelected()) 
        {
        	buf.append(FIRST_FUNCTION);
        	buf.append("(");
			buf.append(count.getValue());
			buf.append(")");
			stmpexp = buf.toString();
   		}
        if(last.isSelected()) 
        {
        	buf.append(LAST_FUNCTION);
        	buf.append("(");
        	buf.append(count.getValue());
            buf.append(")");
            stmpexp = buf.toString();
        }
		return stmpexp;
	}

	public void cleanup()
	{
		Object otrace = null;
		
	    // The panel is cleaned up before the fields are cleared, and the listener comes off None
	    // before it is nulled.
	    cPanel.cleanup();
	    if (none != null)
		    none.removeChangeListener(this);
		cPanel = null;
		thePool = null;
		rootPanel = null;
		bundle = null;
		none = null;
		first = null;
		last = null;
	    count = null;
	    super.cleanup();
	}
    
}
