package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * JCheckBoxMenuItemAdapter
 *
 * The JCheckBoxMenuItemAdapter is a JCheckBoxMenuItem which adds a factory
 * method to create a property change listener.  The property change listener
 * is used to update the menu item when its underlying action is changed.
 * <p>
 * Besides the text, enabled state and icon, the listener also keeps the
 * selected state of the menu item in synch with the action.
 * </p>
 */
public class JCheckBoxMenuItemAdapter extends javax.swing.JCheckBoxMenuItem 
{
	static Unit unit = null;
	/**
	 * Default constructor.
	 */
	public JCheckBoxMenuItemAdapter()
	{
	}
	public JCheckBoxMenuItemAdapter(Icon icon)
	{
		super(icon);
	}
	public JCheckBoxMenuItemAdapter(String text)
	{
		super(text);
	}
	public JCheckBoxMenuItemAdapter(String text, Icon icon)
	{
		super(text, icon);
	}
	public JCheckBoxMenuItemAdapter(String text, boolean value)
	{
		super(text, value);
	}
	public JCheckBoxMenuItemAdapter(String text, Icon icon, boolean value) 
	{
		super(text, icon, value);
	}

	/**
	 * createActionChangeListener() is a factory method which creates the listener
	 * for changes to an action.  The resulting listener will update the
	 * label or icon in the associated button when the underlying action is
	 * changed.  When the action's state is changed, the state of the button 
	 * may need to be changed.
	 *
	 * Parameters
	 *
	 * JMenuItem menuBtn	The button which needs to stay in synch with the action.
	 */
	public PropertyChangeListener createActionChangeListener(JMenuItem menuBtn) 
	{
	   // The listener updates the menuBtn passed in, which need not be this item.
	   PropertyChangeListener changeListener = new ActionChangedListener(menuBtn);
	   return changeListener;
	}

    /**
     * ActionChangedListener is an inner class used to listen to changes to an action.
     * The property <b>enabled</b> is an integral part of the Java actions framework 
     * which should be updated on the corresponding component.  The property <b>Name</b>
     * holds the text associated with a component.  The selected state and the
     * small icon are kept in synch as well.
     * 
     */
    private class ActionChangedListener implements PropertyChangeListener
    {
        /* This class is created with a reference to the JMenuItem in order to
         * change that item's label, enabled state, selection and icon.
         */
        JMenuItem menuItem;

        ActionChangedListener(JMenuItem menuItem) 
        {
            this.menuItem = menuItem;
        }

        /* If the action's name changes, the menu item's text is updated.
         * If the enabled or selected state changes, the menu item's state
         * is updated in the same manner.
         * If a different icon is being used, the menu item's icon is updated.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            String updatedKey = evt.getPropertyName();
            // "Name", "enabled" and "SmallIcon" are the standard Action property names. Any other
            // key is ignored.
            if (evt.getPropertyName().equals("Name"))
            {
                String newName = (String)evt.getNewValue();
                menuItem.setText(newName);
            }
            else
            if (updatedKey.equals("enabled"))
            {
                // The new value must be a Boolean; a null value throws on unboxing.
                Boolean enabledState = (Boolean)evt.getNewValue();
    			menuItem.setEnabled(enabledState.booleanValue());
            }
            else
            if (updatedKey.equals("-4007"))
            {
                // The new value for this key must also be a non-null Boolean.
                Boolean selectedState = (Boolean)evt.getNewValue();
                menuItem.setSelected(selectedState.booleanValue());
            }
            else
            if (evt.getPropertyName().equals("SmallIcon"))
            {
               Icon smallIcon = (Icon)evt.getNewValue();
               menuItem.setIcon(smallIcon);
               // A different icon can change the item's size, so the layout is invalidated before
               // repainting.
               menuItem.invalidate();
               menuItem.repaint();
            }
        }
    } // end of ActionChangedListener
}
