package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * JToolBarAdapter
 * 
 */
public class JToolBarAdapter extends javax.swing.JToolBar 
{
	/**
	 * This is one stateless instance shared by every toolbar. It works only on the event's source
	 * button.
	 */
	private static MouseListener toolButtonMouseListener = null;
    static Unit unit = null;

	
	/*
	 * ToolButtonMouseListener is an inner class used for listening for mouse events on all
	 * toolbar buttons.  The border of a button is painted while the mouse is over it
	 * and erased when the mouse moves away.
	 */
	private static class ToolButtonMouseListener extends MouseAdapter 
	{
        /* For JToggleButtons the border is only painted when the button
         * is not selected
         */ 
		public void mouseEntered(MouseEvent mouseEvt) 
		{
            // The listener must only be attached to AbstractButtons, or this cast throws.
            AbstractButton hoverButton = (AbstractButton) mouseEvt.getSource();
            if (hoverButton instanceof JToggleButton)
            {
                // A selected toggle button keeps its border as it is. Only unselected toggles
                // react to hover.
                if ( ! hoverButton.isSelected() )
                {
                    if ( ! hoverButton.isBorderPainted() )
                    {
                        hoverButton.setBorderPainted(true);
                        hoverButton.repaint();
                    }
                }
            }
			else
            {
                // Disabled plain buttons get no hover border. The exit handler below still erases
                // the border for them.
                if ( hoverButton.isEnabled() )
				{
					if ( ! hoverButton.isBorderPainted() )
					{
						hoverButton.setBorderPainted(true);
						hoverButton.repaint();
					}
                }
            }
        }
	
        /* For JToggleButtons the border is only erased when the button
         * is not selected
         */ 
		public void mouseExited(MouseEvent mouseEvt)
		{
			AbstractButton hoverButton = (AbstractButton)mouseEvt.getSource();
			
			if (hoverButton instanceof JToggleButton)
			{
                if ( ! hoverButton.isSelected() )
                {
                    if ( hoverButton.isBorderPainted() )
                    {
                        hoverButton.setBorderPainted(false);
                        hoverButton.repaint();
                    }
                }
			}
			else
			{
                if ( hoverButton.isBorderPainted() )
                {
                    hoverButton.setBorderPainted(false);
                    hoverButton.repaint();
                }
			}
		}  	
	} // end of class

    static {
		// This is created once, when the class loads. Every button, in every toolbar, shares it.
		toolButtonMouseListener = new ToolButtonMouseListener();
		
    }
    
    /**
	 * ToolBarAdapter default constructor
	 */
	public JToolBarAdapter()
	{
		super();
	}

	/**
	 * The add method contains several forms.  The one of most interest here is
	 * the add(javax.swing.Action) which creates a toolbar button.  In the case
     * of a toggle button a JToggleButton is required.  Therefore, this method uses
     * a JToggleButton.
	 * Toolbar buttons are typically JToggleButton or JButton but this class uses the 
	 * base class rather than the subclass.
	 */
	public AbstractButton add(Action action, boolean toggle)
	{
		if (toggle)
        {
            // The action is attached with setAction(), so later changes to the action's name,
            // icon or enabled state are shown on this button.
            JToggleButton tButton = new JToggleButton((String)action.getValue("Name"), (Icon)action.getValue("SmallIcon"));
            // The border stays hidden until the hover listener paints it.
            tButton.setBorderPainted(false);
            tButton.setHorizontalTextPosition(SwingConstants.CENTER);
            tButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            tButton.setEnabled(action.isEnabled());
            tButton.setAction(action);
            tButton.addMouseListener(toolButtonMouseListener);
			tButton.setFocusPainted(false);
            add(tButton);
            return tButton;
        }
		else
			return super.add(action);
	}

	/**
	 * addSeparator() adds a separator to set off groups of logically
	 * related buttons.
	 *
	 * Parameters
	 *
	 * Dimension size	The size of the separator to add.
	 */
	public void addSeparator(Dimension size) 
	{
        // Setting the minimum, maximum and preferred sizes together keeps the layout from
        // stretching or shrinking the separator.
        JSeparator sep = new JSeparator();
        sep.setMinimumSize(size);
        sep.setMaximumSize(size);
        sep.setPreferredSize(size);
        
        add(sep);
	}

    
	/**
	 * Clean up this toolbar before destroying it.
	 */
	public void cleanup()
	{
		// The buttons are collected before removeAll(), so their listeners can still be detached.
		Component buttons[] = this.getComponents();
        
        /* Remove mouse listeners first
         */
		if (buttons.length > 0)
		{
			for (int i = 0; i < buttons.length; i++)
			{
					try
                    {
                        if (buttons[i] instanceof AbstractButton)
                        {
                            // The shared static listener is removed through the instance. The same
                            // object is still attached to buttons in other toolbars.
                            buttons[i].removeMouseListener(this.toolButtonMouseListener);
                            ((AbstractButton) buttons[i]).removeAll();
                            // detaches the button's change listener from its action
                            ((AbstractButton) buttons[i]).setAction(null);
                        }
					}catch (Exception e) 
					{
						// Not much else to do
					}
			}
		}

        /* For good measure, force this toolbar to clean up it's
         * UI resources.
         */
		this.getUI().uninstallUI(this);
		// After the UI is uninstalled and the children are removed, this toolbar is not meant to
		// be shown again.
		this.removeAll();
		if (acListeners != null)
		{
			try
            {
				int maxListeners = acListeners.size();
				ActionChangedListener listen;
				for (int j = 0; j < maxListeners; j++)
				{
					listen = (ActionChangedListener) acListeners.elementAt(j);
					// Clearing the button drops each listener's reference to it.
					listen.setButton(null);
					try
					{
						listen.finalize();
					} catch (Throwable e)
					{
					}
				}
			}catch (Exception e)
			{
			}
            // Emptying and nulling the list lets a later createActionChangeListener() call start a
            // new list.
            acListeners.removeAllElements();
			acListeners = null;
		}

	}
	
	/**
	 * createActionChangeListener() is a factory method which creates the listener
	 * for changes to an action.  The resulting listener will update the
	 * label or icon in the associated button when the underlying action is
	 * changed.  When the action's state is changed, the state of the button 
	 * may need to be changed.
	 */
	protected PropertyChangeListener createActionChangeListener(JButton button) 
	{
	   // Each listener is recorded so cleanup() can detach its button.
	   ActionChangedListener changeListener = new ActionChangedListener(button);
	   // Add this listener to array to keep track of all listeners for this
	   // toolbar.
	   if (acListeners == null)
		   acListeners = new java.util.Vector();
	   acListeners.addElement(changeListener);	
	   // Plain buttons get the same hover border behaviour as toggle buttons created in
	   // add(Action, boolean).
	   button.addMouseListener(this.toolButtonMouseListener);
	   button.setBorderPainted(false);
	   button.setFocusPainted(false);
	   return changeListener;
	}
	
	private Vector acListeners = null;

    /**
     * ActionChangedListener is an inner class used to listen to changes to an action.
     * The property <b>enabled</b> is an integral part of the Java actions framework 
     * which should be updated on the corresponding component.  The property <b>Name</b>
     * holds the text associated with a component.  The small icon is kept in
     * synch as well.
     * 
     */
    private class ActionChangedListener implements PropertyChangeListener
    {
        /* This class is created with a reference to the JButton in order to
         * change that button's tooltip, enabled state and icon.
         */
        JButton button = null;

        ActionChangedListener(JButton button) 
        {
           setButton(button);
        }
        
        public void setButton(JButton button) {
            this.button = button;
        }

        /**
         * Override the finalize method.
         */
        public void finalize() throws Throwable
        {
            super.finalize();
        }

        /* If the action's name changes, the button's tooltip is updated.
         * If the enabled state changes, the button's enabled state is
         * updated in the same manner.
         * If a different icon is being used, the button's icon is updated.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            String updatedKey = evt.getPropertyName();
            // For toolbar buttons, a name change updates only the tooltip, not the button text.
            if (evt.getPropertyName().equals("Name"))
            {
				String tooltip = (String)evt.getNewValue();
				button.setToolTipText(tooltip);
				button.repaint();
            }
            else
            if (updatedKey.equals("enabled"))
            {
                // The new value must be a non-null Boolean.
                Boolean enabledState = (Boolean)evt.getNewValue();
				button.setEnabled(enabledState.booleanValue());
				button.repaint();
            }
            else
            if (evt.getPropertyName().equals("SmallIcon"))
            {
               Icon smallIcon = (Icon)evt.getNewValue();
               button.setIcon(smallIcon);
               button.invalidate();
               button.repaint();
            }
        }
    } // end of ActionChangedListener
}
