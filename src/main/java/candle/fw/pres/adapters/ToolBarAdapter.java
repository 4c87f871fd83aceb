package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.ActionListDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Presentation adapter that manages a tool bar of action buttons, components and separators.
 */
public class ToolBarAdapter extends PresentationAdapter
{
    /**
     * This adapter's Kernel tracing mechanism.
     */
    static Unit unit = null;
    private Dimension defaultSeparatorSize = new Dimension (1, 0);
    private ActionDispatcher actionDispatcher;
    private Vector actionList;
    private JToolBarAdapter toolBar;
    /**
     * Sets whether spacing struts are horizontal or vertical.
     */
    private int orientation;

    /**
     * Creates a tool bar adapter for the given action list definition.
     */
    public static ToolBarAdapter make(ActionDispatcher theAD, ActionListDefinition theALD)
    {
        Unit tu = null;

        return make(theAD, theALD, SwingConstants.HORIZONTAL, (CNPAppContext)null);
    }
    
    /**
     * Creates a tool bar adapter for the given action list definition, bound to the given context.
     */
    public static ToolBarAdapter make(ActionDispatcher theActionDispatcher, ActionListDefinition theALD, CNPAppContext theContext)
    {
        Unit tu = null;
        
        return make(theActionDispatcher, theALD, SwingConstants.HORIZONTAL, theContext);
    }
    
    /**
     * Creates a tool bar adapter for the given action list definition, bound to the given context.
     */
    public static ToolBarAdapter make(ActionDispatcher theActionDispatcher, ActionListDefinition theALD, int theOrientation, CNPAppContext theContext)
    {
       Unit tu = null;
       
       ToolBarAdapter ret = null;
       
       ret = new ToolBarAdapter(theOrientation);
       if ( ret.getAppContext() == null && theContext != null )
          theContext.bindObject(ret);
       // The dispatcher has to be set before refreshFromModel, because updateComponentFromModel
       // looks up actions through it.
       ret.actionDispatcher = theActionDispatcher;
       ret.setModel(theALD);

       ret.refreshFromModel();
       
       return ret;
    }

    /**
     * Default constructor; creates a horizontal tool bar.
     */
    public ToolBarAdapter()
    {
       Unit tu = null;

       commonInit(SwingConstants.HORIZONTAL, (CNPAppContext)null);
    }
    
    /**
     * Creates a horizontal tool bar bound to the given context.
     */
    public ToolBarAdapter(CNPAppContext theContext)
    {
        Unit tu = null;

        commonInit(SwingConstants.HORIZONTAL, theContext);
    }

    public ToolBarAdapter(int theOrientation)
    {
      Unit tu = null;

      commonInit(theOrientation, (CNPAppContext)null);
    }

    public void commonInit(int theOrientation, CNPAppContext theContext)
    {
        Unit tu = null;

        // Binds to the context only when one is given and this adapter is not bound already.
        if ( getAppContext() == null && theContext != null )
           theContext.bindObject(this);

        toolBar = new JToolBarAdapter();
        // The SwingConstants value is used as the BoxLayout axis. HORIZONTAL (0) and VERTICAL (1)
        // match X_AXIS and Y_AXIS.
        toolBar.setLayout(new BoxLayout(toolBar, theOrientation));
        orientation = theOrientation;

        // A zero minimum size lets the tool bar shrink completely.
        toolBar.setMinimumSize(new Dimension(0, 0));
        toolBar.setBackground(SystemColor.menu);
        toolBar.setMargin(new Insets(0,0,0,0));
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
    }

    /**
     * Adds a button for the given action to the tool bar.
     *
     * @param theAction The action adapter to add.
     */
    public JButton addAction(ActionAdapter theAction)
    {
        Unit tu = null;

        return (JButton) addAction( theAction, null, null, false );
    }
    
    /**
     * See addAction(ActionAdapter theAction).
     */
    public JToggleButton addAction(ActionAdapter theAction, boolean theToggleFlag)
    {
        Unit tu = null;

        return (JToggleButton) addAction( theAction, null, null, theToggleFlag );
    }
    
    /**
     * See addAction(ActionAdapter theAction).
     */
    public AbstractButton addAction(ActionAdapter theAction, Float theXAlignment, Float theYAlignment, boolean theToggleFlag)
    {
        Unit tu = null;

        if (theAction == null)
        {
            throw new IllegalArgumentException();
        }
        
        // A true toggle flag gives a JToggleButton, otherwise a JButton. The typed overloads cast
        // on that basis.
        AbstractButton btn = toolBar.add(theAction, theToggleFlag);
        theAction.setComponent(btn);
        
        ResourceGroup res = theAction.getResourceGroup();
        
        if (actionList == null)
        {
            actionList = new Vector();
        }
        
        actionList.addElement(theAction);

        if (theXAlignment != null) btn.setAlignmentX(theXAlignment.floatValue());

        // With no Y alignment given, buttons are centred at 0.5; the X alignment is left alone.
        if (theYAlignment != null)
        {
            btn.setAlignmentY(theYAlignment.floatValue());
        }
        else btn.setAlignmentY(0.5f);
        
        String toolTipStr = theAction.getShortText();

        // An empty short text clears the tooltip rather than showing a blank one.
        if ( toolTipStr != null && toolTipStr.length() > 0 )
           btn.setToolTipText(toolTipStr);
        else
           btn.setToolTipText(null);

        btn.setIcon(res.getIcon());
        btn.setBackground(SystemColor.menu);
        btn.setMargin(new Insets(0,0,0,0));

        // Each added item is followed by a 1-pixel strut along the tool bar axis, so items sit 1
        // pixel apart.
        if (orientation == SwingConstants.HORIZONTAL)
            toolBar.add(Box.createHorizontalStrut(1));
        else
            toolBar.add(Box.createVerticalStrut(1));

        return btn;
    }
   
    /**
     * See addAction(ActionAdapter theAction).
     * We don't attempt to reposition the component in any way.
     */
    public void addComponent(Component theComponent)
    {
        Unit tu = null;

        if (theComponent == null)
        {
            throw new IllegalArgumentException();
        }
        
        toolBar.add(theComponent);

        if (orientation == SwingConstants.HORIZONTAL)
            toolBar.add(Box.createHorizontalStrut(1));
        else
            toolBar.add(Box.createVerticalStrut(1));
    }
    
    /**
     * See addAction(ActionAdapter theAction).
     */
    public void addComponent(JComponent theComponent)
    {
        Unit tu = null;

        addComponent(theComponent, null, null);
    }
    
    /**
     * See addAction(ActionAdapter theAction).
     */
    public void addComponent(JComponent theComponent, Float theXAlignment, Float theYAlignment)
    {
        Unit tu = null;

        if (theComponent == null)
        {
            throw new IllegalArgumentException();
        }
        
        if (theXAlignment != null) theComponent.setAlignmentX(theXAlignment.floatValue());

        // Default centring applies only to buttons.
        if (theYAlignment != null)
        {
            theComponent.setAlignmentY(theYAlignment.floatValue());
        }
        else if (theComponent instanceof AbstractButton) theComponent.setAlignmentY(0.5f);

        theComponent.setBackground(SystemColor.menu);
        toolBar.add(theComponent);

        if (orientation == SwingConstants.HORIZONTAL)
            toolBar.add(Box.createHorizontalStrut(1));
        else
            toolBar.add(Box.createVerticalStrut(1));
    }
    
    /**
     * Removes a component added by addComponent or addAction, with the strut that follows it.
     */
    public void removeComponent(Component theComponent)
    {
        int i = toolBar.getComponentIndex(theComponent);
        if (i < 0) return;
        if (i + 1 < toolBar.getComponentCount() && toolBar.getComponent(i + 1) instanceof Box.Filler)
            toolBar.remove(i + 1);
        toolBar.remove(i);
    }
    
    /**
     * Adds a one-pixel strut.
     */
    public void addSeparator()
    {
        Unit tu = null;

        addSeparator(1);
    }
    
    /**
     * Adds a strut of the given size in the tool bar's orientation; a negative size adds a standard tool bar separator.
     */
    public void addSeparator(int theXSize)
    {
        Unit tu = null;

        if (theXSize < 0)
            toolBar.addSeparator();
        else
        {
            if (orientation == SwingConstants.HORIZONTAL)
                toolBar.add(Box.createHorizontalStrut(theXSize));
            else
                toolBar.add(Box.createVerticalStrut(theXSize));
        }
    }
    
    /**
     * Adds an image separator of the given size.
     */
    public void addSeparator(Dimension theSize)
    {
        Unit tu = null;

        JLabel separator = new JLabel();
        separator.setPreferredSize(theSize);
        separator.setBackground(SystemColor.menu);

        // The separator image depends on the orientation. A null size leaves Swing to size the
        // label from its icon.
        if (orientation == SwingConstants.HORIZONTAL)
            separator.setIcon(new ImageIcon(ResImage.getImage("KFWd058", "FW")));
        else
            separator.setIcon(new ImageIcon(ResImage.getImage("KFWd059", "FW")));

        toolBar.add(separator);
    }
    
    /**
     * Returns the tool bar component.
     */
    public Object getComponent()
    {
        Unit tu = null;

        return toolBar;
    }
    
    /**
     * Returns an Enumeration of the action adapters added to this tool bar, or null if none were added.
     */
    public Enumeration getActions()
    {
        if (actionList != null)
            return actionList.elements();
        else
            return null;
    }
    
    /**
     * A description of the particular format of each object placed in the enumeration appears in ActionListDefinition.
     */
    public void updateComponentFromModel(PBasedModel theNewModel)
    {
       // Does nothing until a model is set. Entries are appended to whatever the tool bar already
       // holds. Entry kinds "-11000" (action), "-4003" (glue) and "-14010" (separator) are read
       // from "-1021", and any other kind is ignored.
       Unit tu = null;

       PBasedModel pbm = null;
       ActionAdapter aa = null;

       if (this.model != null)
       {
          pbm = theNewModel;
          
          Enumeration e = ((PBasedContainer) pbm).elements();
          PBased pb = null;
          String s = null;
          Integer i = null;
           
          while ( e.hasMoreElements() )
          {
             pb = (PBased) e.nextElement();
             s = (String) pb.getProperty("-1021");
             if (s != null)
             {
                if ( s.equals("-11000") )
                {
                   aa = actionDispatcher.getAction( (Integer) pb.getProperty("-1020") );
                   // Action ids the dispatcher does not know are skipped.
                   if (aa != null)
                        addAction(aa);
                }
                else if ( s.equals("-4003") )
                {
                   if (orientation == SwingConstants.HORIZONTAL)
                      toolBar.add(Box.createHorizontalGlue());
                   else
                      toolBar.add(Box.createVerticalGlue());
                }
                else if ( s.equals("-14010") )
                {
                    i = (Integer) pb.getProperty("-3005");
                    // With no "-3005" size, null cannot become an int, so this calls the Dimension
                    // overload and adds an image separator.
                    if (i != null)
                        addSeparator(i.intValue());
                    else
                        addSeparator(null);
                }
             }
          }
       }
    }
   
    /**
     * Releases the tool bar and the action adapters.
     */
    public void cleanup()
    {
        Unit tu = null;

        // After cleanup, getActions returns null and the dispatcher is released.
        super.cleanup();

        if (toolBar != null)
        {
            toolBar.cleanup();
            toolBar = null;
        }

        if (actionList != null)
        {
            cleanupActionAdapters(actionList);
            actionList.removeAllElements();
            actionList = null;
        }

        actionDispatcher = null;
    }
}
