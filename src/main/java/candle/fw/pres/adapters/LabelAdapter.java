package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Unit;

import javax.swing.JLabel;

/**
 * LabelAdapter
 * 
 */
public class LabelAdapter extends PresentationAdapter
{
	static Unit unit = null;

	private JLabel label;

	/**
	 * Constructor.
	 */
	public LabelAdapter()
	{
		super();
		// The placeholder text stays until the state supplies a label property.
		label = new JLabel("Default Label");
	}

	/**
	 * Initialize the adapter.
	 * @return Object; the presentation object
	 */
	public Object initialize(MutablePBased state) throws InvalidObjException
	{
		// A null state skips the base initialization but still returns the adapter.
		if (state != null)
			super.initialize(state);
		// This returns the adapter itself; the JLabel comes from getComponent().
		return this;
	}

	/**
	 * Return the presentation JLabel.
	 * @return Object; the presentation object
	 */
	public Object getComponent()
	{
		return label;
	}
	
	/**
	 * Return the layout component we manage.
	 * @return Object we manage the layout for.
	 */
	public Object getLayoutComponent()
	{
		return super.getLayoutComponent();
	}

	/**
	 * Register the component listeners on the contained label.
	 */
	public void registerComponentListeners()
	{
		super.registerComponentListeners();
	}

	/**
	 * Deregister the component listeners on the contained label.
	 */
	public void deregisterComponentListeners()
	{
		super.deregisterComponentListeners();
	}

	/**
	 * Cause the Label to be updated from our state object.
	 */
	public void updateComponentFromState()
	{
		String label_text = null;

		label_text = (String) this.getProperty("-1022");

		// A missing property leaves the current text in place rather than blanking it.
		if (label_text != null)
		{
			label.setText(label_text);
		}
	}

	/**
	 * Update our component object from the model object.
	 * 
	 * @param model
	 *            PBasedModel, the model for this presentation object.
	 */
	public void updateComponentFromModel(PBasedModel model)
	{
		// There is no component model for this adapter, so we do nothing here.
		// The adapter will always
		// reflect the state object.
	}

	public void updateStateFromComponent()
	{
		// Nothing to do - a label has no state to update
	}

	public void updateModelFromComponent()
	{
		// There is no component model for this adapter, so we do nothing here
	}

	/**
	 * Clean up all resources before destroying this object.
	 */
	public void cleanup()
	{
		super.cleanup();
		// After cleanup, getComponent() returns null.
		label = null;
	}
}
