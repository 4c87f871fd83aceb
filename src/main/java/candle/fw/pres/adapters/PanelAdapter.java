package candle.fw.pres.adapters;

import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Presentation adapter whose component is a single JPanel.
 */
public class PanelAdapter extends PresentationAdapter {
	static Unit unit = null;
	private JPanel panel;

/**
 * Constructor that creates a JPanel and calls constructor of PresentationAdapter.
 */
public PanelAdapter() {
	super();
	Object obj = null;
	panel = new JPanel(new BorderLayout());
}
/**
 * Constructor that calls constructor of PresentationAdapter.
 */
public PanelAdapter(JPanel panel) {
	// The given panel's layout is kept; addComponent passes a BorderLayout constraint.
	super();
	Object obj = null;
	this.panel = panel;
}
/**
 * Returns the JPanel.
 */
public Object getComponent()
{
	Object obj = null;
	return panel;
}
/**
 * Returns false.
 */
public boolean isPopupEnabled() {
	return false;
}
/**
 * Sets the panel to null and calls super.cleanup().
 */
public void cleanup() {
	Object obj = null;
	// After cleanup getComponent returns null, and addComponent and removeComponent throw
	// NullPointerException.
	panel = null;
	super.cleanup();
}
public void addComponent(JComponent comp)
{
	Object obj = null;
	// BorderLayout lays out only the most recently added center component.
	panel.add(comp, BorderLayout.CENTER);
}
public void removeComponent(JComponent comp)
{
	Object obj = null;
	panel.remove(comp);
}
}
