package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterLayoutDispatcher;
import candle.fw.pres.AdapterLayoutEvent;
import candle.fw.pres.AdapterLayoutListener;
import candle.fw.pres.AdapterLayoutNotifier;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.DeviceMap;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

//////////////////////////////////////////////////////////////////////////////

/**
 * This is a two way splitter adapter which manages two adapters at any one
 * time.
 */
//////////////////////////////////////////////////////////////////////////////
public class SplitterAdapter
extends PresentationAdapter
implements ActionAdapterListener, AdapterLayoutNotifier
{
    static Unit unit = null;
    static Unit unit2 = null;

    ///////////////////////////////////////////////////////////////////////////
    // tuning constants
    ///////////////////////////////////////////////////////////////////////////
    /** Factor orientation contents left */
    static final Float ALIGNX = new Float(0.0);
    /** Factor orientation contents top */
    static final Float ALIGNY = new Float(0.0); // top

    /** Divider size in device pixels */
    static final int SPLIT_DIVIDER_SIZE = 2;

    /** Useful constants. */
    static final Cursor horizontalCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    static final Cursor verticalCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
    static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    ///////////////////////////////////////////////////////////////////////////
    // attributes
    ///////////////////////////////////////////////////////////////////////////
    /** The GUI component the effective occupant of this adapter. */
    JSplitPane splitPane;

    ///////////////////////////////////////////////////////////////////////////
    // the two children of the split pane
    ///////////////////////////////////////////////////////////////////////////

    /** The left pane child. */
    private Adapter leftAdapter;

    /** The right pane child. */
    private Adapter rightAdapter;
    
    /** The layout adapter listener */
    private AdapterLayoutDispatcher adapterLayoutDispatcher;
    
    /** The split pane listener. */
    private PropertyChangeListener splitPaneListener;

    /** The toolbar for the left child. */
    private ToolBarAdapter leftToolBarAdapter;

    /** The toolbar for the right child. */
    private ToolBarAdapter rightToolBarAdapter;

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Factory creation.
     *
     * @return an instance of a SplitterAdapter object.
     */
    ///////////////////////////////////////////////////////////////////////////
    static public SplitterAdapter make()
    {
      
        // create a new visual
        return new SplitterAdapter();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Ctor. for this adapter.
     */
    ///////////////////////////////////////////////////////////////////////////
    public SplitterAdapter()
    {
        super();
      
        // Tell the toolbar that we are a splittable pane - this stops new panes
        // being able to be dropped into this adapter
        putProperty("-4062", true);    

        splitPane = new JSplitPane();
        // With continuous layout off, the children are resized only when a drag ends, so the
        // divider location changes once per drag.
        splitPane.setContinuousLayout(false);
  
        // add a mouse listener so we can update the selected adapter
        for( int nChild = 0; nChild < splitPane.getComponentCount(); ++nChild )
        {
            Component ci = splitPane.getComponent(nChild);
            // Only a BasicSplitPaneDivider child gets the listener. Pressing the divider then
            // selects this adapter.
            if( ci instanceof BasicSplitPaneDivider )
            {
                ci.addMouseListener(new MouseAdapter() 
                {
                    public void mousePressed(MouseEvent me)
                    {
                        // select this adapter
                        resignUIEvent(me);
                    } 
                });
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Add a component to this adapter. If the child has toolbars, its layout
     * component is wrapped in a panel together with the toolbars.
     *
     * @param child  a child window to be contained in this adapter.
     *
     * @see candle.fw.pres.Adapter#addComponent
     */
    ///////////////////////////////////////////////////////////////////////////
    public void addComponent(Adapter child)
    {
        Box toolBarPanel = null; 
        Component content = null;

        // Any index other than 0 is treated as the right side when the toolbar fields are set. The
        // switch below only places indexes 0 and 1 into the split pane.
        int nLocation = getAdapterIndex(child);
        try
        {
            ToolBarAdapter childToolBar = null;
            //
            // Only create a custom tool bar if the pane is splittable (e.g. not
            // a navigator)
            //
            if( ((PresentationAdapter)child).isSplittable() == true )
            {
                childToolBar = createToolBar((PresentationAdapter)child);
                if( childToolBar != null )
                {
                    JComponent toolBar = (JComponent) childToolBar.getLayoutComponent();
                    // The toolbar cannot be squeezed below its preferred width when the divider
                    // moves.
                    toolBar.setMinimumSize(toolBar.getPreferredSize());
                    
                    if( nLocation == 0 ) 
                        leftToolBarAdapter = childToolBar;
                    
                    else
                        rightToolBarAdapter = childToolBar;
                }
            }

            // Clean up if the childtoolbar is null
            if( childToolBar == null )
            {
                if( nLocation == 0 ) 
                    leftToolBarAdapter = null;
                else
                    rightToolBarAdapter = null;
            }

            // Now add the tool bars from the child
            ToolBarAdapter myToolBar = ((PresentationAdapter)child).buildToolBar();

            //
            // Create custom toolbar panel
            //
            toolBarPanel = Box.createHorizontalBox();
            
            if( myToolBar != null )
            {
                
                // The child's own toolbar sits on the left, followed by a 6 pixel gap.
                toolBarPanel.add( (Component)myToolBar.getLayoutComponent() );
                toolBarPanel.add (Box.createHorizontalStrut(6));
                
            }
            
            if( childToolBar != null )
            {
                // Glue pushes the splitter's own toolbar to the far right of the strip.
                toolBarPanel.add(Box.createHorizontalGlue());
                toolBarPanel.add((Component)childToolBar.getLayoutComponent());
                
            }
            
            if (myToolBar == null && childToolBar == null )
            {
                // 
                // no toolbar - use the child's layout component directly
                //
                content = (Component) ((PresentationAdapter)child).getLayoutComponent();
                // With no toolbars the child's component goes in directly and no toolbar strip is
                // kept, so showToolBar skips this side.
                toolBarPanel = null;

            }
            else
            {
                //
                // Creating a toolbar, so make sure that a panel will be inserted
                // as the middle component of the splitpane
                //
                JPanel panel = new JPanel( new BorderLayout() );
                panel.setBackground(SystemColor.menu);
                panel.add((Component) ((PresentationAdapter)child).getLayoutComponent(), BorderLayout.CENTER);
                // The wrapper panel cannot shrink below the splitter toolbar's preferred size.
                if( childToolBar != null )
                    panel.setMinimumSize(((Component)childToolBar.getLayoutComponent()).getPreferredSize());

                content = panel; // set the content to the panel
                    
               
            }
            
            switch(nLocation)
            {
            case 0: // left
                splitPane.setLeftComponent(content);
                leftAdapter = child;
                leftToolBarPanel = toolBarPanel;
                break;
                
            case 1: // right
                splitPane.setRightComponent(content);
                rightAdapter = child;
                rightToolBarPanel = toolBarPanel;
                break;
            }

            // Use the toolbar visible state of the workplace unless the
            // toolbar toggle is ignored, in which case the toolbar is shown
            boolean visible = true;

            // "-19002" on the workplace decides visibility, defaulting to true when unset.
            if( ignoreToolBarToggle() == false ) {
                    visible =  ((Boolean)Workplace.getWorkplace().getProperty(
                        "-19002",
                        new Boolean(true))).booleanValue();
            }
            // This applies visibility to both sides, not only the side just added.
            showToolBar(visible);            
        }
        catch( Exception e )
        {
            // ignored
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /* Shows or hides the toolbar panels.
     * @param show  Display or hide toolbar.
     */
    ///////////////////////////////////////////////////////////////////////////

    protected void showToolBar(boolean show) {

        // A nested splitter has no strip of its own and passes the call down to its children.
        if (leftAdapter instanceof SplitterAdapter) {
            ((SplitterAdapter)leftAdapter).showToolBar(show);
        } else {
            showToolBar( splitPane.getLeftComponent(), 
                         leftToolBarPanel, show);
        }

        if (rightAdapter instanceof SplitterAdapter) {
            ((SplitterAdapter)rightAdapter).showToolBar(show);
        } else {
            showToolBar( splitPane.getRightComponent(), 
                         rightToolBarPanel, show);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /* Shows or hides a toolbar panel.
     * @param component   Component container of toolbar i.e. JPanel
     * @param toolBarPanel Toolbar panel to display or hide.
     * @param show  Display or hide toolbar.
     */
    ///////////////////////////////////////////////////////////////////////////

    private void showToolBar(Component component, Box toolBarPanel, boolean show) {

        if ((component != null) && (toolBarPanel != null) && 
            (component != null) ) {
            // The cast holds because a strip is only recorded when the side's content is the
            // BorderLayout wrapper panel. Adding the same strip to NORTH again just keeps it in
            // place.
            if (show)
                ((JPanel) component).add(toolBarPanel, BorderLayout.NORTH);
            else
                ((JPanel) component).remove(toolBarPanel);
  
            // The panel must be invalidated and revalidated so the area freed or taken by the
            // strip is redistributed before repainting.
            component.invalidate();
            component.validate();
            component.repaint();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Add a component to this adapter. This overloads addComponent
     * to add a new component to this adapter at the given array
     * location.
     *
     * @param component the primary GUI component of the adapter to add.
     * @param location  the GUI component array location.
     *
     * @see Adapter#addComponent
     */
    ///////////////////////////////////////////////////////////////////////////
    public void addComponent(Component component, int location)
    {
        // This overload only swaps the visible component. The adapter and toolbar fields are left
        // as they were.
        switch(location)
        {
        case 0: // left
            {
                splitPane.setLeftComponent(component);
                break;
            }

        case 1: // right
            {
                splitPane.setRightComponent(component);
                break;
            }
        }
    }
  
    ///////////////////////////////////////////////////////////////////////////
    /**
     * This overloads addComponent to add a new component to this
     * adapter at the given array location. It also remembers the
     * adapter which can be located using the getAdapter method.
     *
     * @param component the primary GUI component of the adapter to add.
     * @param adapter   the adapter to add.
     * @param location  the GUI component array location.
     *
     * @see Adapter#addComponent
     */
    ///////////////////////////////////////////////////////////////////////////
    public void addComponent(Component component, Adapter adapter, int location)
    {
        switch(location)
        {
        case 0: // left
            {
                splitPane.setLeftComponent(component);
                leftAdapter = adapter;
                break;
            }

        case 1: // right
            {
                splitPane.setRightComponent(component);
                rightAdapter = adapter;
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Remove a component from this adapter.
     *
     * @param adapter  the adapter to remove.
     *
     * @see Adapter#removeComponent(int)
     */
    ///////////////////////////////////////////////////////////////////////////
    public void removeComponent(Adapter adapter)
    {
        int nLocation = getAdapterIndex(adapter);
        removeComponent(nLocation);
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Remove a component from this adapter and put a message panel in its
     * place.
     *
     * @param location the position of the GUI component in this adapter.
     *
     * @see Adapter#removeComponent(int)
     */
    ///////////////////////////////////////////////////////////////////////////
    public void removeComponent(int location)
    {
        // Create a message
        bundle.getString("KFWm014");
        JLabel messageLabel = 
            new JLabel( bundle.getString("KFWm014"));

        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        // Glue on both sides of the label keeps the message centred in the space.
        messagePanel.add( Box.createVerticalGlue() );
        messagePanel.add( Box.createHorizontalGlue() );
        messagePanel.add( messageLabel );
        messagePanel.add( Box.createVerticalGlue() );
        messagePanel.add( Box.createHorizontalGlue() );

        switch(location)
        {
        case 0: // left
            if( splitPane != null )
            {
                Component left = splitPane.getLeftComponent();
                if( left != null )
                {
                    // The message panel takes the removed component's size so the divider stays
                    // where it was.
                    Dimension s = left.getSize();
                    messagePanel.setMinimumSize(s);
                    messagePanel.setPreferredSize(s);
                    splitPane.remove(left);

                    // The removed component's children are detached from it.
                    if( left instanceof Container )
                        ((Container)left).removeAll();

                    splitPane.setLeftComponent(messagePanel);
                    // The slot's adapter is cleared only when a component was there. An empty side
                    // is left untouched.
                    leftAdapter = null;

                    if( leftToolBarAdapter != null )
                    {
                        leftToolBarAdapter.cleanup();
                        leftToolBarAdapter = null;
                    }
                }
            }
            break;

        case 1: // right
            if( splitPane != null )
            {
                Component right = splitPane.getRightComponent();
                if( right != null )
                {
                    Dimension s = right.getSize();
                    messagePanel.setMinimumSize(s);
                    messagePanel.setPreferredSize(s);
                    splitPane.remove(right);

                    if( right instanceof Container )
                        ((Container)right).removeAll();

                    splitPane.setRightComponent(messagePanel);
                    rightAdapter = null;

                    if( rightToolBarAdapter != null )
                    {
                        rightToolBarAdapter.cleanup();
                        rightToolBarAdapter = null;
                    }
                }
            }
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Add an adapter to this adapter at the given location.
     *
     * @param adapter      an adapter.
     * @param location     location constraint.
     */
    ///////////////////////////////////////////////////////////////////////////
    public void addAdapter(Adapter adapter, int location)
    {
        // call the base class method to keep the adapter list correct
        // and to add the component
        addAdapter( adapter,  new Integer(location));
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * This adapters implementation of layout propagates the setting of
     * the Component size down the Adapter hierarchy, finally being
     * applied to the Component.
     *
     * @param bRelayoutContained indicates whether to relayout the contained
     * components, the propagation coming from the parent.
     *
     * @see PresentationAdapter#layout
     */
    ///////////////////////////////////////////////////////////////////////////
    public void layout(boolean bRelayoutContained)
    {
        // record the divider size temporarily before doing the layout
        setDividerSize(getDividerSize());
        // This is the stored divider location, converted to device pixels. It is read before
        // doLayout so that the divider is restored from the state model and not from wherever
        // layout leaves it.
        int nDividerSize = getDividerLocation();

        // layout the adapter to set the size
        splitPane.doLayout();

        // a zero divider size pushes the divider to the far end
        if( getDividerSize() == 0 )
        {
            // A zero divider size means one pane is collapsed. The divider is pushed as far right
            // or down as the pane allows, rather than restored from the state model.
            // The divider listener is detached for this move and added again below.
            deregisterComponentListeners();
            splitPane.setDividerLocation(Integer.MAX_VALUE);
        }
        else
            setDividerLocation(nDividerSize);

        // relayout the children if required
        if( bRelayoutContained == true )
            layoutChildren();

        // add the listeners
        registerComponentListeners();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Set the frame's orientation (0 or 1) and record it in the state.
     *
     * @param nOrientation the frame orientation.
     */
    ///////////////////////////////////////////////////////////////////////////
    public void setOrientation(int nOrientation)
    {
        // set the new orientation
        setSplitPaneOrientation(nOrientation);

        // record the new property
        getState().putProperty("-4002", nOrientation);
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Set the orientation which is the relative position of the LEFT and
	 * RIGHT components in the splitpane.
	 * 
	 * @param nOrientation the new orientation for the components.
	 */
    ///////////////////////////////////////////////////////////////////////////
    private void setSplitPaneOrientation(int nOrientation)
    {
        // set the divider line orientation
        switch(nOrientation)
        {
        case 0:
            splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            break;

        case 1:
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Get the frame orientation.
     *
     * @return the orientation (0 or 1).
     */
    ///////////////////////////////////////////////////////////////////////////
    public int getOrientation()
    {
        // This throws if "-4002" was never recorded, so setOrientation must run before any divider
        // location is read or stored.
        return ((Integer)getState().getProperty("-4002")).intValue();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**.
	 * Gets the size div in device pixels
	 * 
     *
     * @return the div size in device pixels
     */
    ///////////////////////////////////////////////////////////////////////////
    public int getDividerSize()
    {
        int nSize = SPLIT_DIVIDER_SIZE;

        // store the default size if none is recorded yet
        Number childSize = (Number)getState().getProperty("-4102");
        // The first read stores the default in the state model, so even a getter leaves "-4102"
        // set afterwards.
        if( childSize == null )
            getState().putProperty("-4102", nSize);
        else
            nSize = childSize.intValue();

        return nSize;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**.
	 * Sets the size div in device pixels
	 * 
     *
     * @param nSize the div size in device pixels.
     */
    ///////////////////////////////////////////////////////////////////////////
    public void setDividerSize(int nSize)
    {
        // bound the size to >= 0
        if( nSize < 0 )
            nSize = 0;

        // Negative sizes are stored as 0. For example, -3 is recorded and applied as 0.
        getState().putProperty("-4102",
                               nSize);
        splitPane.setDividerSize(nSize);
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the location of the divider in device pixels.
	 * @param nLocation device based divider location
	 */
    ///////////////////////////////////////////////////////////////////////////
    public void setDividerLocation(int nLocation)
    {
        // set the new divider location
        splitPane.setDividerLocation(nLocation);

        // set the divider as world coordinate based location
        setDividerLocationState(nLocation);
    }
    
    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Stores the location of the divider in world coordinates.
	 * @param nLocation - device based divider location
	 */
    ///////////////////////////////////////////////////////////////////////////
    private void setDividerLocationState(int nLocation)
    {
        // set the new divider location
        nLocation = dividerLocationToWorld(nLocation);
        getState().putProperty("-4101",
                               nLocation);
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the location of the divider in device pixels. The state model has the
	 * divider location as a world-coordinate corresponding to the width or
	 * height depending on the frame orientation.
	 * 
	 * @return the location of the divider in device pixels.
	 */
    ///////////////////////////////////////////////////////////////////////////
    public int getDividerLocation()
    {
        int nLocation = 0;

        Integer childLocation = (Integer)getState().getProperty("-4101");

        // default the divider position to 0 if not available
        if( childLocation != null )
            nLocation = childLocation.intValue();

        // A missing "-4101" places the divider at device pixel 0.
        return dividerLocationToDevice(nLocation);
    }
   
    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Converts the world-coordinate for the divider to device pixels as a
	 * function of the orientation of the frame
	 * 
	 * @param nLocation  the world-coordinate based location of the divider
	 * @return the device based location as a function of orientation
	 */
    ///////////////////////////////////////////////////////////////////////////
    private int dividerLocationToDevice(int nLocation)
    {
        int nDeviceLocation = 0;

        // convert the location according to the orientation
        switch(getOrientation())
        {
        case 0:
            // Orientation 0 lays panes out side by side, so the location is a width and uses the x
            // scale. Orientation 1 uses the y scale. Any other value gives 0.
            nDeviceLocation = DeviceMap.scale(nLocation,DeviceMap.scaleToDev_x);
            break;

        case 1:
            nDeviceLocation = DeviceMap.scale(nLocation,DeviceMap.scaleToDev_y);
            break;
        }

        return nDeviceLocation;
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Converts the device pixels location of the divider to world-coordinates as
	 * a function of the frame orientation
	 * 
	 * @param nLocation the device based location of the divider.
	 * @return the world-coordinate based location of the divider.
	 */
    ///////////////////////////////////////////////////////////////////////////
    private int dividerLocationToWorld(int nLocation)
    {
        int nDeviceLocation = 0;

        // convert the location according to the orientation
        switch(getOrientation())
        {
        case 0:
            nDeviceLocation = DeviceMap.scale(nLocation,DeviceMap.scaleToWorld_x);
            break;

        case 1:
            nDeviceLocation = DeviceMap.scale(nLocation,DeviceMap.scaleToWorld_y);
            break;
        }

        // handle non 1 - 1 mappings!
        nDeviceLocation += (nLocation - dividerLocationToDevice(nDeviceLocation));

        return nDeviceLocation;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Override of the update method. Applies the orientation from the state.
     */
    ///////////////////////////////////////////////////////////////////////////
    public void updateComponentFromState()
    {
        MutablePBased state = getState();
        if( state != null )
        {
            // update the orientation
            setSplitPaneOrientation( ((Integer)state.getProperty(
                   "-4002")).intValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Registers the adapters listeners with the component. This includes a
	 * PropertyChange listener which has been attached to the split pane to
	 * update the adapter's state model if the divider position changes.
	 */
    ///////////////////////////////////////////////////////////////////////////
    public void registerComponentListeners()
    {
        // add listeners if not already added
        if( splitPaneListener == null )
        {
            // add the divider listener
            splitPaneListener = new SplitPaneListener();
            // JSplitPane fires LAST_DIVIDER_LOCATION_PROPERTY from setDividerLocation whenever the
            // previous location differs. Once this listener is attached, any programmatic move
            // also rewrites "-4101" and sets the divider size back to SPLIT_DIVIDER_SIZE. A
            // divider collapsed to size 0 therefore becomes visible again on its first move. The
            // check above keeps the listener from being added twice.
            splitPane.addPropertyChangeListener(splitPaneListener);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * De-registers the adapters listeners with the component.
	 */
    ///////////////////////////////////////////////////////////////////////////
    public void deregisterComponentListeners()
    {
        // de-register the divider property listener
        if( splitPaneListener != null && splitPane != null )
        {
            // Once cleanup has cleared splitPane, this does nothing.
            splitPane.removePropertyChangeListener(splitPaneListener);
            splitPaneListener = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Gets the component associated with this pres.
     *
     * @return the visual look associated with this adapter.
     * @see candle.fw.pres.Adapter#getComponent
     */
    ///////////////////////////////////////////////////////////////////////////
    public Object getComponent()
    {
        return splitPane;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Gets the layout component encapsulated by this adapter.
     *
     * @return the visual look associated with this adapter.
     * @see candle.fw.pres.Adapter#getComponent
     */
    ///////////////////////////////////////////////////////////////////////////
    public Object getLayoutComponent()
    {
       return splitPane;
    }

   ///////////////////////////////////////////////////////////////////////////
    /**
     * Indicates that this adapter cannot itself be split.
     *
     * @see Adapter#isSplittable
     */
    ///////////////////////////////////////////////////////////////////////////
    public boolean isSplittable()
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Build a custom toolbar for the pane. The set of options depends on whether
	 * or not the pane is a navigator pane and whether the toolbar has been
	 * selected.
	 * 
	 * @return ToolBar to be displayed within the SplitterAdapter Panel.
	 * @param adapter splittable panel adapter which this toolbar is associated
	 *          with
	 */
    ///////////////////////////////////////////////////////////////////////////
    private ToolBarAdapter createToolBar(PresentationAdapter adapter)
    { 
        // Create a new toolbar adapter
        ToolBarAdapter toolBarAdapter = new ToolBarAdapter( getAppContext() );

        // Check for the toolbar options on the inner adapters
        Object  toolBarProperty = getProperty("-4065");

        // Set focus action for navigators
        if( adapter.isNavigator() )
            toolBarAdapter.addAction( new ActionAdapter(this, 
                                                          1045, 
                                                          bundle.getString("KFWz001600"),
                                                          new ImageIcon( bundle.getImage("KFWz001525" ) )));

        /////////////////////////////////////////////////////////////////////////
        // Add a vertical split action
        /////////////////////////////////////////////////////////////////////////
        ActionAdapter actionAdapter = 
            new ActionAdapter(this,
                              1000,
                              ResString.getString("SPLIT_VERTICAL"),
                              new ImageIcon(
                                   ResImage.getImage("SPLIT_VERTICAL")));

        // Make sure that the action is enabled
        if( CNPGlobalAppContext.isAuthorModeEnabled() && 
            adapter.shouldActionBeEnabled(1000) )
        {
            // Split actions need both author mode and the pane's own approval. The "-4065" check
            // below can still turn them off.
            actionAdapter.setEnabled(true);
        }
        else
            actionAdapter.setEnabled(false);

        // Disable the button if it has been put in the max/restore toolbar
        if( toolBarProperty != null )
            actionAdapter.setEnabled(false); 

        // Add the adapter to the tool bar
        toolBarAdapter.addAction(actionAdapter);

        
        /////////////////////////////////////////////////////////////////////////
        // Add a horizontal split action
        /////////////////////////////////////////////////////////////////////////
        actionAdapter = new ActionAdapter(this,
                                          1005,
                                          ResString.getString("SPLIT_HORIZONTAL"),
                                          new ImageIcon(
                                               ResImage.getImage("SPLIT_HORIZONTAL")));

        // Make sure that the action is enabled
        if( CNPGlobalAppContext.isAuthorModeEnabled() && 
            adapter.shouldActionBeEnabled(1005) )
        {
            actionAdapter.setEnabled(true);
        }
        else
            actionAdapter.setEnabled(false);

        // Disable the button if it has been put in the max/restore toolbar
        if( toolBarProperty != null )
            actionAdapter.setEnabled(false); 

        // Add the adapter to the tool bar
        toolBarAdapter.addAction(actionAdapter);
        
        
        //////////////////////////////////////////////////////////////////////////////
        // Now add the maximize or restore if the pane is NOT a navigator pane
        //////////////////////////////////////////////////////////////////////////////
        

        if( adapter.isNavigator() == false )
        {
            // When "-4065" is present the pane is shown maximized, so it gets restore (1040).
            // Otherwise it gets maximize (1035). Navigators get neither.
            if( toolBarProperty != null )
            {
                
                actionAdapter = 
                    new ActionAdapter(this,
                                      1040,
                                      bundle.getString( "KFWc0073" ),
                                      new ImageIcon(
                                           bundle.getImage( "KFWd038" )));
                
            }
            else
            {
                actionAdapter = 
                    new ActionAdapter(this,
                                      1035,
                                      bundle.getString( "KFWc0072" ),
                                      new ImageIcon(
                                           bundle.getImage( "KFWd037" )));
                
            }
            
            // Make sure the button is enabled
            actionAdapter.setEnabled(adapter.shouldActionBeEnabled(actionAdapter.getAction()));
            
            // Add the zoom 
            toolBarAdapter.addAction(actionAdapter);
        }

        // The separator divides the split and zoom buttons from the remove button.
        toolBarAdapter.addSeparator();

        /////////////////////////////////////////////////////////////////////////
        // Now the remove pane action
        /////////////////////////////////////////////////////////////////////////
        actionAdapter =
            new ActionAdapter(this,
                              1010,
                              ResString.getString("SPLIT_REMOVE"),
                              new ImageIcon(
                                   ResImage.getImage("SPLIT_REMOVE")));

        // Make sure that the action is enabled
        if( CNPGlobalAppContext.isAuthorModeEnabled() && 
            adapter.shouldActionBeEnabled(1010) )
        {
            actionAdapter.setEnabled(true);
        }
        else
        {
            actionAdapter.setEnabled(false);
        }

        // Disable the button if it has been put in the max/restore toolbar
        if( toolBarProperty != null )
            actionAdapter.setEnabled(false); 

        // Add the adapter to the tool bar
        toolBarAdapter.addAction(actionAdapter);

        // Return the new tool bar
        return toolBarAdapter;
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * The toolbar properties need to be updated when the authoring mode is
	 * changed so that the splitter option does not get enabled when authoring is
	 * turned off.
	 */
    ///////////////////////////////////////////////////////////////////////////
    public void updateToolBarOptions()
    { 
        // Update the tool bars
        if( rightToolBarAdapter != null )
            updateToolBarOptions(rightToolBarAdapter);
        
        if( leftToolBarAdapter != null )
            updateToolBarOptions(leftToolBarAdapter);
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the toolbar options based on the authoring mode.
	 * 
	 * @param toolBar
	 *          The toolbar adapter to update.
	 */
    ///////////////////////////////////////////////////////////////////////////
    private void updateToolBarOptions(ToolBarAdapter toolBar)
    {   
        // Go through each of the items and modify the enabled state iff the 
        // item is a split or remove action
        Enumeration actions = toolBar.getActions();
        PresentationAdapter adapter = (PresentationAdapter)
            (toolBar == leftToolBarAdapter ? leftAdapter : rightAdapter);
        if( actions != null )
        {
            while( actions.hasMoreElements() )
            {
                // Only the two split actions and remove follow author mode. Focus, maximize and
                // restore keep their state.
                ActionAdapter actionItem = (ActionAdapter)actions.nextElement();

                // Only update the split panel options for the toolbar
                if( actionItem.getAction() == 1005 ||
                    actionItem.getAction() == 1000 ||
                    actionItem.getAction() == 1010 )
                {
                    // Modify the item
                    if( CNPGlobalAppContext.isAuthorModeEnabled() &&
                        adapter != null &&
                        adapter.shouldActionBeEnabled(actionItem.getAction()) &&
                        getProperty("-4065") == null )
                        actionItem.setEnabled(true);
                    else
                        actionItem.setEnabled(false);
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    /**
     * Implementation of ActionAdapterListener. Alert the adapter that an action
     * has been performed on it by the user.
     *
     * @param actionEvent  The ActionAdapterEvent created by an action.
     * @see candle.fw.pres.ActionAdapterListener#actionPerformed(ActionAdapterEvent)
     */
    ///////////////////////////////////////////////////////////////////////////
    public void actionPerformed(ActionAdapterEvent actionEvent)
    { 
        ActionEvent ae = actionEvent.getActionEvent();

        ////////////////////////////////////////////////////////////////
        // If it is a horizontal or vertical split, do the
        // split on the appropriate panel.
        ////////////////////////////////////////////////////////////////
        Component selectedPane = getComponent(0);

        Component source = (Component)ae.getSource();

        Workspace workspace = getWorkspace();

        // Determine the location of the menu item event
        int position;
        // The position is that of the pane the event came from. The left component itself, or
        // anything nested inside it (such as its toolbar button), gives 0. Every other source is
        // treated as the right pane.
        if( selectedPane == source  )
            position = 0;
        else
        if( selectedPane instanceof Container && 
            ((Container)selectedPane).isAncestorOf(source)  )
        {
            position = 0;
        }
        else
        {
            position = 1;
            selectedPane = getComponent(1);
        }
 
        // Do the required action, this method is a redirector for the 
        // splitter class
        switch( actionEvent.getAction() )
        {
        case 1000: // split vertical
        case 1005: // split horizontal

            if (workspace != null)
                workspace.setWorkspaceChanged(true);
                    
            // The busy indicator covers the split, with an interim notification in effect, and is
            // cleared afterwards.
            UIFeedbackMgr.setForegroundBusy((Component)getComponent(),  
                                            true,  // busy
                                            true); // an interim notification is in effect
            
            // Do the split action on the appropriate panel
            splitPanel(actionEvent.getAction(),selectedPane,position );
                    
            UIFeedbackMgr.setForegroundBusy((Component)getComponent(),  
                                            false,  // busy
                                            true); // an interim notification is in effect
            break;
            
        case 1010: // remove panel
            // Closing a navigator does not mark the workspace as changed.
            if( ((PresentationAdapter)getAdapter(position)).isNavigator() == false &&
                workspace != null )
            {
                workspace.setWorkspaceChanged(true);
            }
            
            closePanel(position);
            
            break;
            
        case 1040: // restore
        {
            Adapter pa = getAdapter(position);
            if( pa == null )
                break;
                
            // Only allow maximize/restore for visual adapters
            Workspace paneWorkspace = pa.getWorkspace();
            // Maximize and restore go through the pane's own workspace, and only for presentation
            // adapters.
            if( paneWorkspace != null && pa instanceof PresentationAdapter )
            {
                paneWorkspace.restoreAdapter((PresentationAdapter) pa, true);
                paneWorkspace.setWorkspaceChanged(true);
            }
            
            break;
        }
            
        case 1035: // maximize
        {
            Adapter pa = getAdapter(position);
            if( pa == null )
                break;
                
            // Only allow maximize/restore for visual adapters
            Workspace paneWorkspace = pa.getWorkspace();
            if( paneWorkspace != null && pa instanceof PresentationAdapter )
            {
                paneWorkspace.maximizeAdapter((PresentationAdapter) pa);
                paneWorkspace.setWorkspaceChanged(true);
            }
            
            break;
        }
            
        case 1045: // set focus
        {
            PresentationAdapter pa = (PresentationAdapter)getAdapter(position);
            // Set focus only acts on a navigator, which it hides through its workspace.
            if( pa != null && pa.isNavigator() == true )
            {  
                // Indicate a busy state
                UIFeedbackMgr.setForegroundBusy((Component)getComponent(),
                                                true,  // busy
                                                true); // an interim notification is in effect
                
                // hide the navigator
                Workspace paneWorkspace = pa.getWorkspace();
                if( paneWorkspace != null && pa instanceof PresentationAdapter )
                {
                    paneWorkspace.hideNavigator();
                    paneWorkspace.setWorkspaceChanged( true );
                }
                
                // Finally, reset the busy state
                UIFeedbackMgr.setForegroundBusy((Component)getComponent(),  
                                                false, // busy
                                                true); // an interim notification is in effect
            }
            break;
        }
        }   

    }

   
    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the pane at the specified location (0 left, 1 right) or null if
	 * there is currently no pane in that location.
	 * 
	 * @param position
	 *          the location to get the pane.
	 * @return The pane at the specified location or null.
	 */
    ///////////////////////////////////////////////////////////////////////////
    public Component getComponent( int position )
    {
        Component panel = null;
        switch( position )
        {
        case 0:
            // Positions other than 0 and 1 return null.
            panel = splitPane.getLeftComponent();
            break;

        case 1:
            panel = splitPane.getRightComponent();
            break;
        }

        // Return the panel
        return (panel);
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Initiates a split operation on this frame based on the action.
     *
     * @param action The split action.
     * @param  selectedPane The component which the splitpane will be inserted near to.
     * @param position The location of the selected pane.
     * @see SplitterAdapter#actionPerformed(ActionAdapterEvent) 
     */
    ///////////////////////////////////////////////////////////////////////////
    private void splitPanel(int action, Component selectedPane, int position  )
    {
        // Get the component whose location will used to determine the split
        Dimension panelSize = selectedPane.getSize();

        Adapter adapter1 = null;

        Adapter panelAdapter = getAdapter(position);
        Adapter otherAdapter = null;

        // The other adapter is whichever of the two slots the split pane is not in.
        if( panelAdapter == leftAdapter )
            otherAdapter = rightAdapter;
        else
            otherAdapter = leftAdapter;

        // Every SplitterAdapter puts "-4062" as true in its constructor, so a nested splitter in
        // the other slot always blocks recycling.
        boolean isOtherGhostAdapter = ((Boolean)otherAdapter.getProperty("-4062",
                                          new Boolean( false ))).booleanValue();

        //
        // The new adapter is a clone of the existing one, or a dummy panel
        // adapter if the split pane is a navigator.
        //
        
        // This is true iff the panel which has been split is a navigator 
        // AND the other adapter is NOT splittable - in this case we can just
        // reuse this splitter and hook the new adapter in at this location
        boolean recycleAdapterShell = false;
        
        // The split reuses this splitter only when the pane being split is a navigator and the
        // other pane is neither splittable nor marked with "-4062". In that case the other pane is
        // dropped from this splitter. The navigator and a new placeholder then fill slots 0 and 1
        // here, instead of nesting a new splitter.
        if( ((PresentationAdapter)panelAdapter).isNavigator() == true &&
            ((PresentationAdapter)otherAdapter).isSplittable() == false &&
            isOtherGhostAdapter == false )
        {
            recycleAdapterShell = true;
        }
        
        // Remove the pane from the panel
        try
        {  
            // Recycling drops the other pane instead of the split pane, because the split pane
            // stays in this splitter.
            if( recycleAdapterShell == true )
            {
                 // First detach it from the layout adapter listener
                if( adapterLayoutDispatcher != null )
                    adapterLayoutDispatcher.adapterRemoved(new AdapterLayoutEvent(this,otherAdapter));

                // Remove the other adapter from the list
                removeAdapter(otherAdapter);
            }
            else
            {
                // Remove the left/right panel adapter from the list
                removeAdapter(panelAdapter); 
            }
            
            if (((PresentationAdapter)panelAdapter).isNavigator())
            {
                // A navigator is never cloned. It is split against a new splittable placeholder
                // panel that shares its workspace.
                adapter1 = createDummyAdapter(panelAdapter.getWorkspace().getContextGroup(), true);
                adapter1.setWorkspace(panelAdapter.getWorkspace());
            }
            else 
            {
                // Clone the selected adapter
                adapter1 = (Adapter) panelAdapter.cloneDeep();
                adapter1.setWorkspace(panelAdapter.getWorkspace());
                adapter1.updateComponentFromModel();
                Context ctx = adapter1.getContext();
                
                // Set the caption names according to the ctx so they are unique
                if( ctx != null )
                {
                    // The copy gets its own caption ("-1022") and ID ("-1020"), both generated
                    // from the original by the context, so the two panes can be told apart. It is
                    // then registered with that context.
                    adapter1.putProperty("-1022",
                                         ctx.generateNewAdapterName(panelAdapter));
                    adapter1.putProperty("-1020", 
                                         ctx.generateNewAdapterID(panelAdapter));
               
                    ctx.addAdapter(adapter1);
                }
            }
        }
        catch( Exception e )
        {
            // ignored
        }

        // When no copy or placeholder could be made, nothing is inserted and no layout events are
        // sent.
        if (adapter1 != null)
        {

            // Create the new splitter adapter
            SplitterAdapter splitter = null;
            if( recycleAdapterShell == true )
                splitter = this;
            else
                splitter = SplitterAdapter.make();

            JSplitPane splitterPane = (JSplitPane) splitter.getLayoutComponent();

            switch( action )
            {
            case 1000: // split vertical
                // Orientation 0 is JSplitPane.HORIZONTAL_SPLIT, meaning side by side with a
                // vertical divider line, which is why "split vertical" uses it. The orientation
                // must be recorded first, because setDividerLocation converts through
                // getOrientation.
                splitter.setOrientation( 0 );
                splitter.addAdapter(adapter1, 1 );
                // The original pane always goes to slot 0 and the copy or placeholder to slot 1,
                // so the new pane appears to the right of, or below, the original.
                splitter.addAdapter(panelAdapter, 0);

                // If we are not recycling the parent then add it
                if( recycleAdapterShell == false )
                    addAdapter(splitter, position);

                // This splitter is laid out first so the new splitter has a real size before its
                // divider is placed.
                layout(true);
                // The divider starts at half the width of the pane that was split. For example, a
                // 600 pixel wide pane gives 300.
                splitter.setDividerLocation(panelSize.width/2);

                break;

            case 1005: // split horizontal
                splitter.setOrientation( 1 );
                splitter.addAdapter( adapter1, 1 );
                splitter.addAdapter( panelAdapter, 0 );

                // If we are not recycling the parent then add it
                if( recycleAdapterShell == false )
                    addAdapter(splitter, position);

                layout(true);
                // Same as the vertical case, but halving the height. For example, a 400 pixel high
                // pane gives 200.
                splitter.setDividerLocation(panelSize.height/2);

                break;
            }

            // Notify the layout listeners
            if( adapterLayoutDispatcher != null )
            {
                // Announce the new splitter pane adapter if necessary
                if( recycleAdapterShell == false )
                    adapterLayoutDispatcher.adapterAdded(
                        new AdapterLayoutEvent(this, splitter,this));
                
                // Add the first child pane
                adapterLayoutDispatcher.adapterAdded(
                   new AdapterLayoutEvent(this,adapter1,splitter));
                
                // Propagate to the children of the new adapter
                Enumeration children = ((PresentationAdapter)adapter1).getAdapters();
                // The order of events is: new splitter added (only when not recycling), then the
                // new pane, then each of its children, then the original pane reparented under the
                // new splitter.
                if( children != null )
                {
                    while( children.hasMoreElements() )
                    {
                        adapterLayoutDispatcher.adapterAdded(
                            new  AdapterLayoutEvent(this,
                                       (Adapter)children.nextElement(),adapter1));
                        
                    }
                }
                
                // Reparent the original adapter
                if( recycleAdapterShell == false )
                    adapterLayoutDispatcher.adapterReparented(
                        new AdapterLayoutEvent(this,panelAdapter,splitter,this));               
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * This function returns whether this is the last non-panel presentation
     * adapter on the workspace.
     */
    ///////////////////////////////////////////////////////////////////////////
    private boolean isLastPanel()
    {
        boolean isLastPanel = false;
        if( workspace == null )
            workspace = getWorkspace();

        // Now go through the list of remaining adapters and see how many
        // presentation adapters there are that are not panel adapters
        Enumeration adapterList = workspace.getContextGroup().findAllAdapters();
        
        int count = 0;
        if( adapterList != null )
        {
            Object adapter = null;
            while( adapterList.hasMoreElements() )
            {
                adapter = adapterList.nextElement();
                // Placeholder PanelAdapters do not count, so panes replaced by a placeholder are
                // ignored.
                if( adapter != null && 
                    adapter instanceof PresentationAdapter && 
                    (PresentationAdapter) adapter instanceof PanelAdapter == false )
                    count++;
            }
        }
        
        // The result is true only for exactly one remaining non-panel presentation adapter. A
        // count of zero also gives false.
        if( count == 1 )
            isLastPanel = true;
        
        // Return the result
        return( isLastPanel );

    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Closes the panel at the given position, either replacing it with a
     * dummy panel or removing this splitter.
     *
     * @param position the position of the removed pane
     *
     * @see SplitterAdapter#actionPerformed(ActionAdapterEvent)
     */
    ///////////////////////////////////////////////////////////////////////////
    private void closePanel(int position )
    {
        // Indicate a busy state
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(),  
                                       true, // busy
                                       true); // an interim notification is in effect
        
        
        PresentationAdapter parent = null;
        PresentationAdapter pres1 = null;
        PresentationAdapter pres2 = null;
        if( position == 0 )
        {
            pres1 = (PresentationAdapter)getAdapter(0);
            pres2 = (PresentationAdapter)getAdapter(1);
        }
        else
        {
            pres1 = (PresentationAdapter)getAdapter(1);
            pres2 = (PresentationAdapter)getAdapter(0);
        }
      
        PresentationAdapter closePanel = pres1;

        // The parent of the splitter pane is the containing application adapter.
        parent = (PresentationAdapter)getParent(); 

        // This call closes the panel
        if( closePanel.closeAdapter() == false )
        {
            // If the pane being removed is the last non-panel pane on the
            // workspace, replace it rather than removing the splitter

            boolean isLastPanel = false;
            if( workspace == null )
                workspace = getWorkspace();
            
            if( workspace != null )
            {
                Navigator nav = workspace.getNavigator();
                // The last-pane count is only taken when the navigator's layout adapter has
                // "-10111". Without it, isLastPanel stays false.
                if( nav != null && nav.getLayoutAdapter().containsProperty("-10111") )
                {
                    isLastPanel = isLastPanel();
                }
            }

            // 
            // 1: Check to see if the remaining pane is a navigator and the
            //    parent is a frame adapter
            // 2: Check to see if this is the last non-panel pane
            // 
            if( (pres2.isNavigator() == true &&
                parent instanceof FrameAdapter == true) ||
                isLastPanel == true )
            {            
                // The splitter is kept and the closed pane is replaced by a placeholder in two
                // cases. The first is when the pane that remains is a navigator directly under a
                // FrameAdapter. The second is when the closed pane is the last non-panel pane.
                // Otherwise the splitter collapses and the remaining pane takes its place in the
                // parent.
                closeLastPane(closePanel,position);
            }
            else
            {               
                //
                // We are closing a splittable pane
                //
                closePane(closePanel, pres2);
                
                // The remaining pane is pointed at this splitter's old parent after closePane has
                // moved it there.
                pres2.
                     setParent(parent); 
            }
        }
        
        // Finally, reset the busy state
        UIFeedbackMgr.setForegroundBusy((Component)parent.getComponent(),  
                                        false, // busy
                                        true); // an interim notification is in effect
    } 

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * closePane removes one of the children panes of the SplitterAdapter, and
	 * attaches the other to the parent of this adapter. The
	 * adapterLayoutDispatcher propagates the necessary events to reflect these
	 * changes.
	 * 
	 * @param pres1
	 *          Panel to be removed
	 * @param pres2
	 *          Remaining panel adapter to be attached to the parent of this
	 *          adapter.
	 */
    ///////////////////////////////////////////////////////////////////////////
    private void closePane(PresentationAdapter pres1,
                           PresentationAdapter pres2 )
    {
     
        // Get the parent frame adapter
        PresentationAdapter parent;

        // Set the layout constraints of this splitter on the remaining panel
        pres2.setLayoutConstraints(getLayoutConstraints());
        
        // The parent of the splitter pane is the containing application adapter.
        parent = (PresentationAdapter)getParent();
    
        // The remaining pane was given this splitter's layout constraints before being added to
        // the parent, so it lands in the slot the splitter held. This splitter is removed before
        // the pane is added, then the parent renders and lays out.
        if( parent != null )
        {
            // Remove this panel from the parent component.
            parent.removeAdapter( this );

            // Add the layout component
            parent.addAdapter( pres2 );
       
            parent.render();
      
            // Re-initialize the layout of the parent.
            parent.layout(false);
        }

        Context context = pres1.getContext();
        
        // Remove the adapter from the context - so that it can be garbage
        // collected
        if( context != null )
            context.removeAdapter(pres1);

        if( adapterLayoutDispatcher != null )
        {
            // Remove the closed pane
            AdapterLayoutEvent event = 
                new AdapterLayoutEvent(this,pres1);
            // Listeners are told in this order: closed pane removed, remaining pane reparented,
            // splitter removed. The closed pane is only ended after all three events.
            adapterLayoutDispatcher.adapterRemoved(event);
          
            // Under a FrameAdapter the reparent event carries null as the new parent, not the
            // frame.
            if( parent instanceof FrameAdapter )
                event = new AdapterLayoutEvent(this, pres2,null ,this);
            else
                event = new AdapterLayoutEvent(this, pres2, parent, this);
            adapterLayoutDispatcher.adapterReparented(event);

            // Remove the splitter pane
            event = new AdapterLayoutEvent(this,this);
            adapterLayoutDispatcher.adapterRemoved(event);
        }
    
        // End the adapter
        pres1.end();
        
         // Clean up the toolbars
        if( leftToolBarAdapter != null )
            leftToolBarAdapter.cleanup();
        
        if( rightToolBarAdapter != null )
            rightToolBarAdapter.cleanup();
        
        leftToolBarPanel = null;
        rightToolBarPanel = null;

        // remove the children
        if( leftAdapter != null )
            removeAdapter(leftAdapter);
        
        if( rightAdapter != null )
            removeAdapter(rightAdapter);
        
        leftAdapter = null;
        rightAdapter = null;
        

        // Finalise on the splitter to do any adapter linkage cleanup
        end();
    }

    ///////////////////////////////////////////////////////////////////////////
	/**
	 * This handles closing the last panel on the workspace ie replaces it with a
	 * panel that lets the user select a new pane to put in that position.
	 * 
	 * @param pres
	 *          last non-navigator panel on the workspace
	 * @param position
	 *          position in the splitter pane
	 */
    ///////////////////////////////////////////////////////////////////////////
    private void closeLastPane(PresentationAdapter pres,
                               int position )
    {
        Context context = pres.getContext();
        ContextGroup  contextGroup = context.getContextGroup();
        
        // Remove the adapter from the context
        if( context != null )
            context.removeAdapter(pres);
            
        // Create a new panel
        PresentationAdapter panelAdapter = 
            createDummyAdapter(contextGroup,false);
        
        // Update the layout position data
        panelAdapter.setLayoutConstraints( pres.getLayoutConstraints());
        
        // Update the layout structure by sending the appropriate events to 
        // the listeners
        if( adapterLayoutDispatcher != null )
        {
            // The removal event is sent while the closed pane is still a child here, before
            // removeAdapter and end.
            AdapterLayoutEvent event = new AdapterLayoutEvent(this,pres);
            adapterLayoutDispatcher.adapterRemoved(event);
        }

        // Remove it and end it
        removeAdapter(pres);
        pres.end();

        // Clean up the toolbars as appropriate
        if( position == 0 )
        {
            // Only the toolbar on the closed side is cleaned up. The other side keeps its toolbar.
            if( leftToolBarAdapter != null )
            {
                leftToolBarAdapter.cleanup();
                leftToolBarAdapter = null;
            }

            leftAdapter = null;
        }
        else
        {
            if( rightToolBarAdapter != null )
            {
                rightToolBarAdapter.cleanup();
                rightToolBarAdapter = null;
            }

            rightAdapter = null;
        }

        // Add the new panel with the same constraints
        addAdapter(panelAdapter,position);
        if( adapterLayoutDispatcher != null )
        {
            AdapterLayoutEvent event = 
                new AdapterLayoutEvent(this,panelAdapter,this,null);
            adapterLayoutDispatcher.adapterReparented(event);
        }
        
        // A zero divider size makes the following layout push the divider to the far end, leaving
        // the placeholder collapsed until the divider is dragged.
        setDividerSize(0);

        // Re-initialize the layout of the parent.
        PresentationAdapter parent =  (PresentationAdapter)getParent(); 
       
        // The layout(true) call lays out this splitter again with the zero divider size.
        parent.layout(true);
        parent.render();  
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * createDummyAdapter builds an empty panel adapter with its own context.
     */
    ///////////////////////////////////////////////////////////////////////////
    public PresentationAdapter createDummyAdapter(ContextGroup contextGroup,
                                                  boolean splittable )
    {
        // A placeholder is an empty PanelAdapter with its own context.
        PresentationAdapter panelAdapter = new PanelAdapter();

        // bind the adapter to the application context
        if( appContext != null )
            appContext.bindObject(panelAdapter);

        // Make this splittable as required
        panelAdapter.setSplittable(splittable);

        // Set a dummy context based on the input parameters      
        Context newContext = new Context( contextGroup, panelAdapter );    
        // The placeholder's context is given an empty request.
        newContext.setModelRequest(new PBasedRequest(), true);
        panelAdapter.setContext(newContext);

        // The new panel should register the component listeners
        panelAdapter.registerComponentListeners();

        return panelAdapter;
    }

    ///////////////////////////////////////////////////////////
	/**
	 * Implements the AdapterLayoutNotifier interface. Registers the listener
	 * with the AdapterLayoutDispatcher, creating the dispatcher if needed.
	 * 
	 * @param listener
	 *          requesting an adapter change event
	 */
    ///////////////////////////////////////////////////////////
    public void addAdapterLayoutListener(AdapterLayoutListener listener)
    {
        // The dispatcher is created on the first non-null listener. Until then no layout events
        // are sent.
        if( listener != null )
        {
            // Create the dispatcher if it has not been created already
            if( adapterLayoutDispatcher == null )
                adapterLayoutDispatcher = new AdapterLayoutDispatcher();
            
            // Add the listener to the dispatcher
            adapterLayoutDispatcher.addListener( listener );
        }
    }

    ////////////////////////////////////////////////////////
    /**
     * Removes the listener from the dispatch broadcaster
     */
    ////////////////////////////////////////////////////////
    public void removeAdapterLayoutListener(AdapterLayoutListener listener)
    {
        // A null listener, or no dispatcher yet, makes this a no-op.
        if( listener != null && adapterLayoutDispatcher != null )
            adapterLayoutDispatcher.removeListener(listener);
    }
   
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Cleanup any dependencies.
     * @see candle.fw.pres.PresentationAdapter#cleanup
     * @see candle.fw.pres.Adapter#cleanup
     */
    ///////////////////////////////////////////////////////////////////////////
    public void cleanup()
    {
        // remove these adapters from context
        removeAndEndAllAdapters();

        /////////////////////////////
        // super does most of the housekeeping.
        /////////////////////////////
        super.cleanup();

        // Clean up the toolbars of non-navigator children
        if( leftAdapter != null && 
            ((PresentationAdapter)leftAdapter).isNavigator() == false )
        {
            // Clean up the toolbar, & the component
            if( leftToolBarAdapter != null )
              leftToolBarAdapter.cleanup();

            // A navigator child keeps its reference and toolbar here. Only non-navigator children
            // are cleared.
            leftAdapter = null;
            leftToolBarAdapter = null;
        }

        if( rightAdapter != null && 
            ((PresentationAdapter)rightAdapter).isNavigator() == false )
        {
            if( rightToolBarAdapter != null )
                rightToolBarAdapter.cleanup();

            rightAdapter = null;
            rightToolBarAdapter = null;
        }

        // Clean up the adapter dispatcher
        if( adapterLayoutDispatcher != null )
        {
            adapterLayoutDispatcher.removeAllListeners();
            adapterLayoutDispatcher = null;
        }

        // Clean up the component
        if( splitPane != null )
        {
            // After this, splitPane is null and any method that touches it directly will throw.
            splitPane.removeAll();
            splitPane = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * @return the index of the component (0 left, 1 right) in this 
     * adapter. Returns -1 if the index could not be determined.
     */
    ///////////////////////////////////////////////////////////////////////////
    private int getAdapterIndex( Adapter a )
    {
        int nIndex = -1;

        // The index is the Integer layout constraint set when the adapter was added here, 0 for
        // left and 1 for right. Without a constraint it is -1.
        Integer location = (Integer)((PresentationAdapter)a).getLayoutConstraints();
        if( location != null )
          nIndex = location.intValue();

        return(nIndex);
    }
   
    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Getter which returns the reference to the adapter contained within this
	 * adapter at the specified location. Location 0 returns the left adapter,
	 * any other location the right adapter.
	 * 
	 * @param nLocation
	 *          the location of the adapter to be returned.
	 */
    ///////////////////////////////////////////////////////////////////////////
    public Adapter getAdapter(int nLocation )
    { 
        // Any location other than 0 returns the right adapter.
        Adapter  adapter = null;

        // Look at the correct locations
        if( nLocation == 0 )
           adapter = leftAdapter;
        else
           adapter = rightAdapter;

        return(adapter);
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * A PropertyChangeListener which updates the position of the divider
     * in the state model.
     */
    ///////////////////////////////////////////////////////////////////////////
    class SplitPaneListener implements PropertyChangeListener
    {
        ///////////////////////////////////////////////////////////////////////////
        /**
         * PropertyChange listener which checks for the divider
         * location property change. The divider location is stored in world -
         * coordinates in the state model.
         *
         * @param event
         *          The event from the splitpane.
         */
        ///////////////////////////////////////////////////////////////////////////
        public void propertyChange(PropertyChangeEvent event)
        {
            // Check for a divider location change
            if( event.getPropertyName().equals(JSplitPane.LAST_DIVIDER_LOCATION_PROPERTY) )
            {
                // get the new divider location
                int nDividerLocation = splitPane.getDividerLocation();

                // update the state model
                setDividerLocationState( nDividerLocation );

                // Reset the divider size in device pixels
                setDividerSize(SPLIT_DIVIDER_SIZE);

            }
            else if( event.getPropertyName().equals("ancestor") )
            {
                // nothing to do when the adapter is attached
            }
        }
    }

    /**
     * These are the toolbar strips shown above each side's content, or null when that side has no
     * toolbar.
     */
    private Box leftToolBarPanel = null;
    private Box rightToolBarPanel = null;
    private Bundle bundle = KfwBundle.getBundle();
} // end class SplitterAdapter
