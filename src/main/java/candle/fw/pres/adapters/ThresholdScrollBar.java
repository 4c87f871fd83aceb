/*
 * Scroll bar that replaces an existing bar of a scroll pane, sharing that bar's model and taking
 * its scroll steps from the pane's viewport view. setUI installs a ThresholdScrollBarUI, and the
 * increment getters use the view's Scrollable sizes, so arrow and page steps follow the content.
 */
package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.plaf.ComponentUI;

public class ThresholdScrollBar extends JScrollBar{

	static Unit unit = null;

	/**
	 * Must be non-null, because both increment getters call sp.getViewport() without a check.
	 */
	private JScrollPane sp = null;
    private boolean unitIncrementSet;
    private boolean blockIncrementSet;

	
    public ThresholdScrollBar(JScrollBar scrollBar, JScrollPane sp) {
		// Orientation, value and range copy the given bar with a visible amount of 20, but
		// setModel then swaps in the given bar's own model, so the two bars move together.
		super(scrollBar.getOrientation(), scrollBar.getValue(),
				20, scrollBar.getMinimum(),
				scrollBar.getMaximum());
		Object result = null;
		this.setModel(scrollBar.getModel());
		this.sp = sp;
    }
    
	public void setUI(ThresholdScrollBarUI ui) {
		Object result = null;
		// Same steps as the standard setUI: uninstall the old delegate, install the new one,
		// announce the UI change, then relayout and repaint.
		if (this.ui != null) { 
			this.ui.uninstallUI(this);
		}
		ComponentUI oldUI = this.ui;
		this.ui = (ComponentUI) ui;
		if (this.ui != null) {
			 this.ui.installUI(this); 
		}
		firePropertyChange("UI", oldUI, (ComponentUI) ui);
		revalidate();
		repaint();
    }
    
    public int getBlockIncrement(){
		return getBlockIncrement(1);
    }

    public int getBlockIncrement(int dir){
		JViewport vp = sp.getViewport();
		// The value stored by setBlockIncrement is only used when there is no viewport.
		if(vp == null)
	    	return super.getBlockIncrement(dir);
	
		if (vp.getView() instanceof Scrollable) {
	    	Scrollable scrollable = (Scrollable) vp.getView();
	    	return scrollable.getScrollableBlockIncrement(vp.getViewRect(), getOrientation(), dir);
		} else if (getOrientation() == JScrollBar.VERTICAL) {
            return vp.getExtentSize().height;
		} else {       
            return vp.getExtentSize().width;
		}
    }

    public void setBlockIncrement(int blockIncremenet){
		blockIncrementSet = true;
		super.setBlockIncrement(blockIncremenet);
    }

    public int getUnitIncrement(){
		return getUnitIncrement(1);
    }


    public int getUnitIncrement(int dir){
		JViewport vp = sp.getViewport();
		// A value stored by setUnitIncrement is used only when the viewport is missing or its view
		// is not Scrollable.
		if (vp != null && vp.getView() instanceof Scrollable) {
            Scrollable scrollable = (Scrollable)vp.getView();
            return scrollable.getScrollableUnitIncrement(vp.getViewRect(), getOrientation(), dir);
		} else { 
			return super.getUnitIncrement(dir);
	    }
	}

	public void setUnitIncrement(int unitIncrement){
		unitIncrementSet = true;
		super.setUnitIncrement(unitIncrement);
	}

	private static final long serialVersionUID = 0x40000L; // Version ID for serialization

}
