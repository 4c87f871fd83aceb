package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedList;
import candle.fw.pres.dialogs.EditButtonPanel;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 *  Dialog window with an edit button panel and help/cancel
 *  key bindings.
 */
public class DialogAdapter extends WindowAdapter implements EditListener
{
	static Unit unit = null;
	
	/**
	 *  Default constructor with no parent and an empty button mask.
	 */
	public DialogAdapter()
	{
		this( new JDialog(), 0, false);
		init(null, null);
	}


	/** 
	 * Constructor with no parent. Snackbar buttons will be based
	 * on the button mask filter.
	 * @param buttonMask  filter for button options
	 * @param modal	 	  flag to create a modal dialog
	 */
	public DialogAdapter(int buttonMask, boolean modal)
	{
		this(new JDialog((Frame)null, modal), buttonMask, false);
		init(null, null);
	}


	/** 
	 * Constructor with a parent Container. Snackbar buttons will be based
	 * on the button mask filter.
	 * @param parent 	  the parent container
	 * @param buttonMask  filter for button options
	 * @param modal	   flag to create a modal dialog
	 */
	public DialogAdapter(Container parent, int buttonMask, boolean modal)
	{
		this(new JDialog(getFrame(parent), modal), buttonMask, false);
		init(null, parent);
	}


	/** Constructor.
	 * @param parent      the parent container
	 * @param modal       flag to create a modal dialog
	 * @param buttonMask  filter for button options
	 * @param center      flag to set dialog in center of parent
	 */
	public DialogAdapter(Container parent, boolean modal, int buttonMask, boolean center)
	{
		this(new JDialog(getFrame(parent), modal), buttonMask, center);
		init(null, parent);
	}

	/** Constructor.
	 * @param parent      the parent dialog
	 * @param modal       flag to create a modal dialog
	 * @param buttonMask  filter for button options
	 * @param center      flag to set dialog in center of parent
	 */
	public DialogAdapter(Dialog parent, boolean modal, int buttonMask, boolean center)
	{
		this(new JDialog(parent, modal), buttonMask, center);
		init(null, parent);
	}


	/** Constructor.
	 * @param parent      the parent container
	 * @param title 	  text for the dialog title bar
	 * @param modal       flag to create a modal dialog
	 * @param buttonMask  filter for button options
	 * @param center      flag to set dialog in center of parent
	 */
	public DialogAdapter(Container parent, String title, boolean modal, int buttonMask, boolean center)
	{
		this(new JDialog(getFrame(parent), title, modal), buttonMask, center);
		init(null, parent);
	}

	/** Constructor.
	 * @param parent      the parent container
	 * @param title 	  text for the dialog title bar
	 * @param modal       flag to create a modal dialog
	 * @param buttonMask  filter for button options
	 * @param center      flag to set dialog in center of parent
	 * @param content     container for decorated panel components
	 */
	public DialogAdapter(Container parent, String title, boolean modal, int buttonMask, boolean center, JPanel content)
	{
		this(new JDialog(getFrame(parent), title, modal), buttonMask, center);
		init(content, parent);
	}


	/** Constructor.
	 * @param dialog		the subclass dialog
	 * @param buttonMask	filter for button options
	 * @param modal		flag to create a modal dialog
	 */
	private DialogAdapter(JDialog dialog, int buttonMask, boolean modal)
	{
		// Every public constructor calls init right after this, because init needs dialog and
		// buttonPanel to be set already.
		super(modal);
		this.dialog = dialog;
		// The adapter joins the static list before its content is built.
		addDialogAdapter(this);
		// Closing the window disposes the JDialog. cleanup is a separate call.
		dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		// Set here before init runs, so init adds the button panel when called from the
		// constructors.
		buttonPanel = new EditButtonPanel(buttonMask);
	}


	/**
	 * Build the dialog content and key bindings.
	 * @param contentPane  client panel, or null for a default decorated panel
	 * @param parent       parent container used to find the application context
	 */
	protected void init(JPanel contentPane, Container parent)
	{
		// Main content pane
		JPanel mainPane = (JPanel)dialog.getContentPane();
		// A null contentPane gets a default BorderLayout panel with a 5,5,5,4 empty border.
		if (contentPane == null)
		{
			// Decorated panel
			contentPane = new JPanel(new BorderLayout());
			contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 4));
		}

		// window setting
		setWindow(dialog);
		// set contentPane to window
		setContentPane(mainPane);
		// set Content pane
		setClientPane(contentPane);
		// Bind to context
		if(parent != null)
		{
			// Without a parent, no application context is looked up.
			bind(parent);
		}

		// Add button panel if given
		if (buttonPanel != null)
		{
			// Register listener
			buttonPanel.addEditListener(this);
			// Add button panel
			JPanel buttons = new JPanel(new BorderLayout());
			// Buttons sit at SOUTH and the client pane in CENTER, so the client pane takes the
			// remaining space.
			buttons.add(buttonPanel.getComponent(), BorderLayout.SOUTH);

			// Add content pane in outer pane
			buttons.add(contentPane, BorderLayout.CENTER);
			mainPane.add(buttons, BorderLayout.CENTER);
		}
		else
		{
			// Add content pane in outer pane
			mainPane.add( contentPane, BorderLayout.CENTER );
		}
		
		// Setup key bindings
		helpAction = new HelpHandler(this);
		cancelAction   = new CancelHandler(this);
		// WHEN_IN_FOCUSED_WINDOW makes the keys work whichever child has focus. F1 maps to help,
		// and both Escape and Shift+Escape map to cancel.
		mainPane.registerKeyboardAction(helpAction, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		mainPane.registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		mainPane.registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_MASK, false), JComponent.WHEN_IN_FOCUSED_WINDOW);


		// Initialize super objects
		super.initialize();
	}


	/**
	 * Find application context for this dialog.
	 * @param container		Container used to find the context
	 */
	private void bind(Container container)
	{
		// Does nothing once appContext is set. If no context is found, the adapter stays unbound.
		if (container != null && appContext == null)
		{
			CNPAppContext rc = CNPClientMgr.findAppContext(container);
			if (rc != null) rc.bindObject( this );
		}
	}


	/**
	 * Set the Window title.
	 * @param title  new text for the Window title.
	 */
	public void setTitle(String title)
	{
		dialog.setTitle(title);
	}


	/**
	 * Set the the image used for the dialog icon.
	 *
	 * @param image  Image used for icon
	 */
	public void setImage(Image image)
	{
		//virtual
	}


	/**
	 * Set the the flag indicating that the dialog is resizable.
	 *
	 * @param resizable  flag indicating that that the dialog is resizable
	 */
	public void setResizable(boolean resizable)
	{
		dialog.setResizable(resizable);
	}


	/**
	 * Check the modal flag.
	 * @return a modal flag
	 */
	public boolean isModal()
	{
		return dialog.isModal();
	}


	/**
	 * Change the modal flag.
	 * @param flag modal flag
	 */
	public void setModal(boolean flag)
	{
		dialog.setModal(flag);
	}


	/**
	 * Set the location of the panel to a suitable place.
	 * @param  fp    first choice for location.
	 * @param  owner top level component owner.
	 */
	public void setSuitableLocation(Point fp, Component owner)
	{
		// Uses the window's current size, so call this after the dialog has been sized.
		Point pos = FW_Utility.getSuitableLocation(fp, getWindow().getSize(), owner);
		dialog.setLocation(pos);
	}


	/**
	 * Add window listener.
	 * @param listener	Listener reference
	 */
	public void addWindowListener(WindowListener listener)
	{
		Window window = getWindow();
		// Does nothing when there is no window.
		if(window != null)
			window.addWindowListener(listener);
	}


	/**
	 * Remove window listener.
	 * @param listener	Listener
	 */
	public void removeWindowListener(WindowListener listener)
	{
		Window window = getWindow();
		if(window != null)
			window.removeWindowListener(listener);
	}


	/**
	 *  Return component to get initial focus.
	 *
	 *  @return Component with initial focus.
	 */
	protected Component getInitialFocusComponent()
	{
		// Default focus goes to the dialog itself; subclasses override this to pick a child.
		return dialog;
	}


	/**
	 *  Get the button panel.
	 */
	public EditButtonPanel getButtonPanel()
	{
		return buttonPanel;
	}


	/**
	 *  Cleanup this objects references
	 */
	public void cleanup()
	{
		// The superclass is cleaned first, then the adapter leaves the static list so the lookups
		// no longer return it. The edit listener is removed before the panel is cleaned up.
		super.cleanup();
		removeDialogAdapter(this);
		if(buttonPanel != null)
		{
			buttonPanel.removeEditListener(this);
			buttonPanel.cleanup();
			buttonPanel = null;
		}
		// Methods that use dialog must not be called after cleanup; they would throw
		// NullPointerException.
		dialog = null;
		cancelAction   = null;
		helpAction     = null;
	}


	/**
	 * To be overridden. Action was triggered from SnacBar OK.
	 * @param event Event object.
	 */
	public void editOK(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from Snackbar Cancel.
	 * @param event Event object.
	 */
	public void editCancel(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from SnacBar Apply.
	 *
	 * @param event Event object.
	 */
	public void editApply(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from SnacBar Test.
	 *
	 * @param event Event object.
	 */
	public void editTest(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from SnacBar Help.
	 *
	 * @param event Event object.
	 */
	public void editHelp(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from SnacBar Reset.
	 *
	 * @param event Event object.
	 */
	public void editReset(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from SnacBar Default.
	 *
	 * @param event Event object.
	 */
	public void editDefault(EditEvent event)
	{
		//  virtual
	}


	/**
	 * To be overridden. Action was triggered from SnacBar ActionChooser.
	 *
	 * @param event Event object.
	 */
	public void editAction(EditEvent event)
	{
		//  virtual
	}


	/** 
	 * Key Triggered : Help
	 */	
	public static class HelpHandler extends AbstractAction
		implements ActionListener
	{
		/**
		 * The handler keeps its adapter reachable for as long as it stays registered on the pane.
		 */
		private final DialogAdapter owner;
		
		/** Object constructor */
		public HelpHandler(DialogAdapter parent)
		{
			owner = parent;
		}
	
		/**
		 * Action Listener override
		 */
		public void actionPerformed(ActionEvent event)
		{
			// Exceptions from building the event or from editHelp are discarded, so the key press
			// has no further effect.
			try
			{
				EditEvent wrapped = new EditEvent(owner.buttonPanel);
				owner.editHelp(wrapped);
			}
			catch(Exception e) 
			{
			}
		}
	}
	

	/** 
	 * Key Trigger: Cancel
	 */	
	public static class CancelHandler extends AbstractAction
		implements ActionListener
	{
		private final DialogAdapter owner;
		
		/** Object constructor */
		public CancelHandler(DialogAdapter parent)
		{
			owner = parent;
		}
	
		/**
		 * Action Listener override
		 */
		public void actionPerformed(ActionEvent event)
		{
			// As in HelpHandler, exceptions from building the event or from editCancel are
			// discarded.
			try
			{
				EditEvent wrapped = new EditEvent(owner.buttonPanel);
				owner.editCancel(wrapped);
			}
			catch(Exception e) 
			{
			}
		}
	}
	
	
	/**
	 * DialogAdapter list size
	 * @return DialogAdapter list size
	 */
	public static int getDialogAdapterListSize()
	{
		// 0 until the first adapter is created.
		int size = 0;
		if(dialogAdapterList != null)
			size = dialogAdapterList.size();
		return size;
	}

	
	/**
	 * DialogAdapter list iterator
	 * @return DialogAdapter list enumeration, or null if there is no list
	 */
	public static Enumeration getDialogAdapters()
	{
		// Null, not an empty enumeration, until the first adapter is created, so callers must
		// check.
		Enumeration result = null;
		if(dialogAdapterList != null)
		{
			result = dialogAdapterList.elements();
		}
		return result;
	}
	

	/**
	 * Get the first element in the DialogAdapter list
	 * @return first element
	 */
	public static DialogAdapter getFirstDialogAdapter()
	{
		DialogAdapter rc = null;
		if(dialogAdapterList != null)
		{
			// Null only before any adapter exists. The list is never reset to null, so it may be
			// empty here after removals.
			rc = (DialogAdapter)dialogAdapterList.front();
		}
		return rc;
	}
	

	/**
	 * Get the last element in the DialogAdapter list
	 * @return last element
	 */
	public static DialogAdapter getLastDialogAdapter()
	{
		DialogAdapter rc = null;
		if(dialogAdapterList != null)
		{
			rc = (DialogAdapter)dialogAdapterList.back();
		}
		return rc;
	}
	
	
	/**
	 * Add a DialogAdapter to list.
	 * This method should not be used outside this class.
	 * @param node DialogAdapter
	 */
	public static void addDialogAdapter(DialogAdapter node)
	{
		if(dialogAdapterList == null)
		{
			// Created lazily and shared by all adapters.
			dialogAdapterList = new PBasedList();
		}
		// IdenticalTo compares references, so the same instance is listed only once while distinct
		// adapters are always added.
		if(!dialogAdapterList.contains(node,new IdenticalTo()))
			dialogAdapterList.add(node);
	}

	
	/**
	 * Remove from list.
	 * This method should not be used outside this class.
	 * @param node  DialogAdapter
	 */
	public static void removeDialogAdapter(DialogAdapter node)
	{
		if(dialogAdapterList != null)
		{
			dialogAdapterList.remove(node);
		}
	}
	
	
	/**
	 * Get DialogAdapter associated with a component.
	 * @param component Component
	 * @return the DialogAdapter
	 */
	public static DialogAdapter findDialogAdapter(Container component)
	{
		Enumeration enumeration = getDialogAdapters();
		DialogAdapter result = null;
		while(enumeration != null && enumeration.hasMoreElements())
		{
			DialogAdapter item = (DialogAdapter)enumeration.nextElement();
			// Matches by reference to getComponent(), which must be a Container. The first match
			// in list order wins, and null means no match.
			Container test = (Container)item.getComponent();
			if(test != null && test == component)
			{
				result = item;
				break;
			}
		}
		return result;
	}


	/** Tracking of all DialogAdapter objects (static) */
	private static PBasedList dialogAdapterList = null;

	/** Dialog contained in this DialogAdapter */
	protected JDialog dialog;

	/** ButtonPanel contained in this DialogAdapter */
	protected EditButtonPanel buttonPanel;

	/** Key Trigger: help */
	private AbstractAction helpAction;

	/** Key Trigger: cancel */
	private AbstractAction cancelAction;

}
