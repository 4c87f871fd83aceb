/*
 * Builds a row of right-aligned Swing buttons from a bit mask or a list of entries, and turns
 * their clicks into edit events for registered listeners. The mask constructor converts the mask
 * into Integer constants and hands them to setButtonPanel. setButtonPanel creates the buttons,
 * attaches one shared ButtonActionListener to each, records them in buttons and gives them all the
 * same size. The listener compares the click source with the named button fields and calls the
 * matching EditDispatcher method, or editAction for any other button. cleanup detaches everything
 * and nulls the fields, after which getButton returns null and both setEnabled methods do nothing.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.EditDispatcher;
import candle.fw.pres.EditEvent;
import candle.fw.pres.EditListener;
import candle.fw.pres.EditNotifier;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public  class   EditButtonPanel implements EditNotifier
{
	static   Unit  unit = null;
	
	/**
	 * EditButtonPanel constructor comment.
	 */
	public EditButtonPanel()
	{
		// 15 is OKAY|CANCEL|APPLY|HELP (1+2+4+8), so the default panel shows OK, Cancel, Apply and
		// Help.
		this(15);  	
		Locale locale=null; 
	    
	}
	/**
	 * EditButtonPanel constructor comment.
	 */
	public EditButtonPanel(int buttonMask)
	{
		Locale locale=null;        		        		
		// These three must exist before setButtonPanel runs, because it appends to buttons and
		// attaches bal to every new button.
		buttonList = new Array();
		buttons = new Vector() ;
		bal = new ButtonActionListener();
		
		// Right-aligned flow with 6 pixel horizontal and 7 pixel vertical gaps between buttons.
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,6,7));
    
		// Create the buttons requested.
		// Set the handlers etc.
	
		if ((buttonMask & EditButtonPanel.OKAY) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.OKAY));
		}		
        if ((buttonMask & EditButtonPanel.CANCEL) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.CANCEL));
		} 
        if ((buttonMask & EditButtonPanel.APPLY) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.APPLY));
		} 	
		if ((buttonMask & EditButtonPanel.TEST) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.TEST));
		}
		if ((buttonMask & EditButtonPanel.RESET) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.RESET));
		}
		if ((buttonMask & EditButtonPanel.DEFAULT) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.DEFAULT));
		}
			
		if ((buttonMask & EditButtonPanel.HELP) != 0 )
		{
			buttonList.add(new Integer(EditButtonPanel.HELP));
		}				
		// The method can also be called again later with another list; new buttons are appended to
		// the same panel and vector.
		setButtonPanel ( buttonList );
	}
	/**
	 *  Lay out the buttons passed in buttonList.  Each element of buttonList should either be a
	 *  JButton or an Integer holding an EditButtonPanel button constant, in any order
	 */

   	public void setButtonPanel (Array buttonList)
	{
		boolean doHelpButton = false;


		JButton  b = null;
		Bundle bundle = KfwBundle.getBundle ();
		
		// On an empty list it returns before the sizing pass, so buttons added by an earlier call
		// keep their current size.
		if  ( buttonList.size () <=0 )
			return;
		
		Enumeration de = buttonList.elements();
		while( de.hasMoreElements() )
		{
			Object obj = de.nextElement() ;
			
			if ( obj instanceof Integer )
			{	
				// Only the single-bit constants have cases; a combined value such as OK_CANCEL (3)
				// matches none and creates nothing.
				switch (((Integer)obj).intValue())
				{
					case EditButtonPanel.OKAY:
						// If OKAY appears again, this replaces the ok field, so the earlier OK
						// button no longer matches in the listener and its clicks fall through to
						// editAction.
						ok = new JButton (ResString.getString ("OK"));
						ok.setFocusPainted(true);
						buttonPanel.add(ok);
						ok.addActionListener (bal);
						buttons.addElement(ok);   
						break;
					case EditButtonPanel.CANCEL:
						cancel = new JButton (ResString.getString ("CANCEL"));						
						buttonPanel.add(cancel)  ;	
						cancel.addActionListener (bal); 
						buttons.addElement(cancel);											        
						break;
					case EditButtonPanel.APPLY:
						apply =  new JButton (ResString.getString ("APPLY"));
						apply.setMnemonic (bundle.getMnemonic ("KFWv0001"));
						buttonPanel.add(apply) ; 
						apply.addActionListener (bal); 
						buttons.addElement(apply);						        
						break;
					case EditButtonPanel.TEST:
						test =  new JButton (ResString.getString ("TEST"));
			 			test.setMnemonic (bundle.getMnemonic ("KFWv0002"));
			 			buttonPanel.add(test) ; 
						test.addActionListener(bal);
						buttons.addElement(test);						       
						break;
					case EditButtonPanel.RESET:
						reset  = new JButton (ResString.getString ("RESET"));
						reset.setMnemonic(bundle.getMnemonic("KFWv0003"));
						buttonPanel.add(reset) ; 
						reset.addActionListener(bal);
						buttons.addElement(reset);	
                        break;	
                        	
                    case EditButtonPanel.DEFAULT:
						defaultButton = new JButton (ResString.getString ("DEFAULT"));
						buttonPanel.add(defaultButton) ; 
						defaultButton.addActionListener(bal);
						buttons.addElement(defaultButton);	
                        break;   
						
											           
					case EditButtonPanel.HELP:
						// Help is only noted here and created after the loop, so it always ends up
						// last, at the far right, whatever its position in the list.
						doHelpButton = true;
						break;	                      					
			
				}	
			}
			// A caller-supplied button is added in list order but is not stored in a named field,
			// so its clicks reach listeners through editAction with the button as context.
			if ( obj  instanceof JButton)
			{	
				b = (JButton)obj;			
				buttonPanel.add(b); 
				b.addActionListener(bal);
				buttons.addElement(b);	
			}                                  
		}              
		//
		// Create the 'help' button if requested.
		//
		if ( doHelpButton )
		{
			help = new JButton (ResString.getString ("HELP"));
			help.setMnemonic(bundle.getMnemonic("KFWv0004"));				 
			buttonPanel.add(help)  ;
			help.addActionListener(bal); 			
			buttons.addElement(help);	
		}			
	
		// A copy of the static minimum is widened, so the shared 75x23 value is not changed.
		// Example: preferred sizes 60x21 and 88x25 give a common size of 88x25; two 50x20 buttons
		// both become 75x23.
		Dimension maxButtonSize = new Dimension(minimumButtonSize);

		for (int i=0; i < buttons.size(); i++)
		{
			// buttons holds every button added so far, including those from earlier calls, so all
			// of them are resized together.
			Dimension _buttonSize = ((JButton)buttons.elementAt(i)).getPreferredSize();
			if (_buttonSize.width > maxButtonSize.width)
				maxButtonSize.width = _buttonSize.width;
			if (_buttonSize.height > maxButtonSize.height)
				maxButtonSize.height = _buttonSize.height;
		}
		
		

		for (int i=0; i < buttons.size(); i++)
		{
			JButton _b = ((JButton)buttons.elementAt(i));
			_b.setPreferredSize(maxButtonSize); 
		}
	}
	public void addEditListener (EditListener c)
	{
		Locale locale=null;
		// The dispatcher is created on the first listener. Until then, clicks have no effect,
		// because every branch in the action listener checks it for null.
		if (editDispatcher == null)
			editDispatcher = new EditDispatcher();
			
		editDispatcher.addListener (c);
	}
	public void removeEditListener (EditListener c)
	{
		// Removing a listener before any was added does nothing.
		if (editDispatcher != null)
			editDispatcher.removeListener (c);
	}
	/**
	 * Dispatches by identity against the named button fields, and the first match wins. Any
	 * exception thrown by a listener is printed to the error stream.
	 */
	class ButtonActionListener implements ActionListener {
		public void actionPerformed (ActionEvent ae) {
			Locale locale=null; 
			try
			{        	
				Object source;                    
				source = ae.getSource();
				// Matching is by object identity. Each named branch returns after dispatching, so
				// a named button never also produces editAction. Every event carries this panel as
				// its source.
				if (source == ok)
				{
					if (editDispatcher != null)
						editDispatcher.editOK (new EditEvent (EditButtonPanel.this));	    	    
					return;
				}                    
				if (source == cancel)
				{
					if (editDispatcher != null)
						editDispatcher.editCancel (new EditEvent (EditButtonPanel.this));              
					return;
				}
				if (source == help)
				{
					if (editDispatcher != null)
						editDispatcher.editHelp (new EditEvent (EditButtonPanel.this));              
					return;
				}  
				if (source == apply)
				{
					if (editDispatcher != null)
						editDispatcher.editApply(new EditEvent (EditButtonPanel.this));              
					return;
				}          
				if (source == test)
				{
					if (editDispatcher != null)
						editDispatcher.editTest (new EditEvent (EditButtonPanel.this));              
					return;
				}                     
				if (source == defaultButton)
				{
					if (editDispatcher != null)
						editDispatcher.editDefault (new EditEvent (EditButtonPanel.this));              
					return;
				}
				if (source == reset)
				{
					if (editDispatcher != null)
						editDispatcher.editReset (new EditEvent (EditButtonPanel.this));              
					return;
				}
				// Any other source, such as a caller-supplied JButton or a replaced named button,
				// yields editAction with the clicked component as context.
				if (editDispatcher != null) {
					EditEvent ee = new EditEvent (EditButtonPanel.this);
					ee.setContext(source);
					editDispatcher.editAction(ee);
				}                                                                                                               

			}
			catch (Exception e) {
				// The exception is only printed, so a failing listener does not propagate back
				// into Swing's event handling.
				e.printStackTrace();
			}		
		}
	}
	public void cleanup()
	{
		Locale locale=null;
		// The shared listener is detached before each button leaves the panel. If cleanup is
		// called a second time, every field is already null and nothing changes.
		if (buttons != null)
		{
			Enumeration de = buttons.elements();
			while  ( de.hasMoreElements())
			{
				JButton btn = (JButton) de.nextElement() ; 
				btn.removeActionListener(bal);
				// Clears any child components inside the button itself; the button is then removed
				// from the panel on the next line.
				btn.removeAll();
				buttonPanel.remove(btn);
			}

			buttons.removeAllElements();
			buttons = null;
		}


		if (buttonList != null)
		{
			buttonList.clear();
			buttonList = null;
		}

		if (buttonPanel != null)
			buttonPanel.removeAll();

		ok  = null;
		cancel  = null;
		apply = null;
		test   = null;
		defaultButton   = null;
		reset    = null;
		help     = null;
		
		editDispatcher = null;
		bal = null;
		buttonPanel = null;
		
	}
	/**
	 * Returns null after cleanup; getLayoutComponent returns the same panel.
	 */
	public Component getComponent()
	{
		return buttonPanel;
	}
	public Component getLayoutComponent ()
	{
		return buttonPanel;
	}
	public JButton getButton(int buttonID)
	{
		JButton b  ;
		b = null;

		if  ( buttonPanel != null)
		{
			// Bits are checked in the order OKAY, CANCEL, APPLY, HELP, TEST, DEFAULT, RESET, and
			// only the first set bit counts; for example, CANCEL|HELP (10) returns cancel. The
			// result is null if that button was never created.
			if (( (buttonID & EditButtonPanel.OKAY) != 0)) 
			{
				b = ok;
			}
			else
			{
				if (((buttonID & EditButtonPanel.CANCEL))!= 0) 
				{
					b = cancel;
				}
				else
				{	
					if (( (buttonID & EditButtonPanel.APPLY))!= 0)
					{
						b = apply;
					}
					else
					{	
						if  ((buttonID & EditButtonPanel.HELP) !=0)
							b = help;
						else
							if  ((buttonID & EditButtonPanel.TEST) !=0)
								b = test;
							else
								if  ((buttonID & EditButtonPanel.DEFAULT) !=0)
									b = defaultButton;
								else
									if  ((buttonID & EditButtonPanel.RESET) !=0)
										b = reset;       
					}
				}
			}
		}
		return b;
	}
	/**
	 * Set to the specified value the enabled property for all the buttons present.
	 */
	public void  setEnabled(boolean enabled)
	{
		if  ( buttonPanel != null)
		{
			// Acts on every child of the panel, including caller-supplied buttons, while the mask
			// variant below only reaches the named fields.
			Component compList[]= buttonPanel.getComponents();
			for (int i=0; i<compList.length ; i++)
				compList[i].setEnabled (enabled);
		}
	}
	/**
	 * Set the enabled property of the buttons selected by the given mask.
	 */
	public void setEnabled ( int  buttonID, boolean  enabled)
	{
		if  ( buttonPanel != null)
		{
			// Each bit is handled on its own, so one call can change several buttons; bits for
			// buttons that were never created are skipped.
			if (  ((buttonID & EditButtonPanel.OKAY) != 0) && ok != null)
				ok.setEnabled(enabled);

			if  (((buttonID & EditButtonPanel.CANCEL)) != 0 && cancel != null)
				cancel.setEnabled(enabled); 

			if  ((( buttonID & EditButtonPanel.APPLY) != 0) && apply != null)
				apply.setEnabled(enabled); 

			if  ((buttonID & EditButtonPanel.HELP) !=0 && help != null)
				help.setEnabled(enabled); 

			if  ((buttonID & EditButtonPanel.TEST) !=0 && test != null)
				test.setEnabled(enabled); 

			if  ((buttonID & EditButtonPanel.DEFAULT) !=0 && defaultButton != null)
				defaultButton.setEnabled(enabled); 

			if  ((buttonID & EditButtonPanel.RESET) !=0 && reset != null)
				reset.setEnabled(enabled); 
		}
	}

	private JPanel buttonPanel;
	
	private EditDispatcher editDispatcher;
	private ButtonActionListener bal;
	
	private JButton ok;
	private JButton cancel;
	private JButton apply;
	private JButton help;

	private JButton test;
	private JButton defaultButton;
	private JButton reset;
    
	/**
	 * All buttons in insertion order, both named and caller-supplied; it drives the sizing pass
	 * and cleanup.
	 */
	private Vector buttons = null;
	/**
	 * The list built by the mask constructor; the setButtonPanel parameter of the same name
	 * shadows it, so a list passed there is not stored.
	 */
	private Array buttonList = null;
	
	/**
	 * Shared by all instances; changing it affects only panels laid out afterwards.
	 */
	static Dimension minimumButtonSize = new Dimension(75,23);
	//
	// Button type constants.
	//
	public static final int OKAY    = (1 << 0);
	/**
	 * Each constant is a distinct bit, so they can be OR'd into one mask.
	 */
	public static final int CANCEL  = (1 << 1);
	public static final int APPLY   = (1 << 2);
	public static final int HELP    = (1 << 3);
	public static final int TEST    = (1 << 4);
	public static final int DEFAULT = (1 << 5);
	public static final int RESET   = (1 << 6);
	// Predefined button combos
	public static final int NO_BUTTONS = 0;
	/**
	 * These combined values are meant for the constructor's mask; as Integer entries in a
	 * setButtonPanel list they create no buttons.
	 */
	public static final int OK = OKAY;
	public static final int OK_CANCEL = OK | CANCEL;
	public static final int OK_CANCEL_HELP = OK_CANCEL | HELP;
	public static final int OK_HELP = OK | HELP;
	public static final int OK_APPLY_TEST = OK | APPLY | TEST;
	public static final int OK_CANCEL_APPLY_HELP = OK_CANCEL | APPLY | HELP;
	public static final int OK_CANCEL_TEST_HELP = OK_CANCEL | TEST | HELP;
	public static final int OK_CANCEL_APPLY_HELP_TEST = OK_CANCEL_TEST_HELP | APPLY;
	public static final int OK_CANCEL_APPLY_HELP_DEFAULT_RESET = OK_CANCEL_APPLY_HELP | DEFAULT | RESET;
}
