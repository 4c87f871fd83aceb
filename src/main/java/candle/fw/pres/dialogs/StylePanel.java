/*
 * Provides the style settings editor for an adapter. init builds a scroll pane holding a base
 * panel, with the image map column on the left and a settings area on the right.
 * updateFromEditState finds the adapter type definition from the edit def's type and, on its first
 * successful call, creates the image map and its viewer by class name and listens to the viewer. A
 * region selection reaches actionPerformed, which turns the region's action command into a page
 * class name through the definition's command set; createSettingsPage then builds and initializes
 * that TabbedSettingsPanel, and the page is shown in the settings pane.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.SpeedometerAdapter;
import candle.fw.pres.adapters.ThermometerAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * This class provides the style settings panel. It shows an image map of the
 * adapter's regions; selecting a region shows the matching settings page.
 */
public class StylePanel extends EditAdapter implements ChartConstants,
                                                       ActionListener
{
    static Unit unit = null;

    /**
     * Construction runs init, so the returned panel already has its layout, but it has no image
     * map until updateFromEditState runs.
     */
    public static StylePanel make()
    {
        StylePanel answer = null;

        answer = new StylePanel();

        return answer;
    }
    
    /** Constructor calls on init() to construct various panels and layouts.
     */
    public StylePanel() throws NullPointerException
    {
        // init must run here because getComponent and getLayoutComponent return scrollPane, and
        // updateFromEditState adds to mapPane; both are null until init creates them.
        init();
    }
    /**
     * {@inheritDoc}
     */
    public void updateFromEditState()
    {
        // The edit def supplies only the type key; the def field is taken from the adapter type
        // table, not from the edit def.
        MutablePBased ed = getEditDef();
        AdapterType adapterType = null;
        String type = null;
        if (ed != null)
        {
            type = (String)ed.getProperty("-1021");
        }
        if (type != null)
        {
            // If the edit def is null, has no type, or the type is not in the table, def keeps its
            // earlier value (null on the first call), and the map setup below is then skipped.
            adapterType = AdapterTypeTable.getAdapterType(type);
            if (adapterType != null)
            {
                def = (PBasedModel)adapterType.getAdapterTypeDef();
            }
        }
        String mapName = null;
        String selectedAreaId = null;
        PropertySet cmds = null;
        if (def != null)
        {
            // The definition gives three values: the map class name, the id of the region to
            // select at first, and the command set that actionPerformed later uses to turn a
            // region's command into a page name.
            mapName = (String)def.getProperty("-4244");
            selectedAreaId = (String)def.getProperty("-4246");
            cmds = (PropertySet)def.getProperty("-4245");

            // the map viewer is only built once
            if (mapName != null && mapViewer == null)
            {
                // mapName must be a simple class name in this package, because the map class is
                // created from it by name. An exception from creating either object ends the update.
                try
                {
                    // construct a class of the specified type and cast
                    // it to the required base class.
                    String className = "candle.fw.pres.dialogs." + mapName;
                    // Both objects are created by fully qualified class name; a failed creation or
                    // a failed cast raises an exception that the catch below handles.
                    map = (ImageMapPanel)ObjectFactory.make(className);
                    mapViewer = (ImageMapViewerPanel)ObjectFactory.make("candle.fw.pres.dialogs.ImageMapViewerPanel");
                    
                    // With this listener in place, region selections in the viewer arrive at
                    // actionPerformed.
                    mapViewer.addActionListener(this);
                }
                catch (Exception exception)
                {
                    // When either creation fails, mapViewer stays null, so a later call to this
                    // method tries the whole setup again.
                    return;
                }
                if (mapPane != null)
                {
                    // Any earlier content of the map pane is cleared before the viewer goes in.
                    mapPane.removeAll();                    
                }
                mapPane.add(mapViewer, BorderLayout.CENTER);
                // The map is attached to the viewer first, then the region named by the
                // definition's selected-area value is marked as selected.
                mapViewer.setImageMap(map);
                map.selectImageRegion(selectedAreaId);
            }
        }
    }

    public void init()
    {
        // basePane holds leftPane2 in its WEST region and rightPane in its CENTER region.
        basePane = new JPanel(new BorderLayout());
        // the basepane is a BorderLayout, we want a 4 pixel border
        // around the components
        basePane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

        // set up the scrollPane last.. put the basePane in it. Don't want
        // too many layers of border!
        scrollPane = new JScrollPane(basePane);
        // Vertical scrolling is turned off; horizontal scrolling keeps the JScrollPane default,
        // which shows a bar only when needed.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // the leftpane is a layout of the mappane, etc.. containing the clickmap
        JPanel leftPane = new JPanel();
        // Outer empty border gives 4 pixels of spacing; the inner etched border draws a line
        // around the map column.
        leftPane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(4,4,4,4), BorderFactory.createEtchedBorder()));
        // Y_AXIS stacks the 4-pixel strut above the map pane.
        leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));

        // the leftpane2 is a layout of the leftpane, placed on the left side
        // of the borderlayout.
        JPanel leftPane2 = new JPanel(new BorderLayout());
        // Putting leftPane in the NORTH region of this wrapper keeps it at its preferred height at
        // the top, so it does not stretch to the full height of the west side.
        leftPane2.add(leftPane, BorderLayout.NORTH);

        // finally, mappane is where the clickmap image resides
        mapPane = new JPanel(new BorderLayout());


        // settings panel holds the selected settings page
        settingsPane = new JPanel();
        // settingsPane keeps the JPanel default FlowLayout until actionPerformed gives it a
        // GridBagLayout.
        settingsPane.setBorder(BorderFactory.createEmptyBorder());

        leftPane.add(Box.createVerticalStrut(4));
        leftPane.add(mapPane);

        rightPane = new JPanel(new BorderLayout());
        rightPane.setBorder(BorderFactory.createEmptyBorder());
        // In the WEST region the settings pane keeps its preferred width instead of filling
        // rightPane.
        rightPane.add(settingsPane, BorderLayout.WEST);

        basePane.add(leftPane2, BorderLayout.WEST);
        basePane.add(rightPane, BorderLayout.CENTER);
    }

    /**
     * {@inheritDoc}
     */
    public void validate() throws InvalidObjException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public Object getComponent()
    {
        // Returns the same scroll pane as getLayoutComponent; it is null before init and after
        // cleanup.
        return scrollPane;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public Object getLayoutComponent()
    {
        return scrollPane;
    }

    /**
     * {@inheritDoc}
     */
    public void updateComponentFromState()
    {
    }

    /**
     * {@inheritDoc}
     */
    public void updateStateFromComponent()
    {
    }

    /**
     * {@inheritDoc}
     */
    public void updateComponentFromModel(PBasedModel mod)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void cleanup()
    {
        // Superclass cleanup runs first, then this panel's own parts are released.
        super.cleanup();
    
        // Cleanup component panels, models, etc.
        if (map != null)
        {
            map.cleanup();
        }
        if (mapViewer != null)
        {
            // The listener is removed before the viewer is emptied, so no region event reaches
            // this panel while it is being torn down.
            mapViewer.removeActionListener(this);
            mapViewer.removeAll();
            mapViewer.setImageMap(null);
        }
        if (mapPane != null)
        {
            mapPane.removeAll();
        }
        if (tabbedPage != null)
        {
          // TabbedSettingsPanel.cleanup removes its tabs and drops its edit def and state
          // references.
          tabbedPage.cleanup();
        }
        if (basePane != null)
        {
            basePane.removeAll();
        }
        if (rightPane != null)
        {
            rightPane.removeAll();
        }
        if (settingsPane != null)
        {
            settingsPane.removeAll();
        }
        if (basePane != null)
        {
            scrollPane.removeAll();
        }
        // Once every reference is dropped, the panel cannot be shown again without another call to
        // init.
        tabbedPage = null;
        basePane = null;
        settingsPane = null;
        rightPane = null;
        def = null;
        mapSize = null;
        scrollPane = null;
        map = null;
        mapViewer = null;
        mapPane = null;
        
        // Detaches the client adapter, which createSettingsPage uses to pick gauge tick models.
        setClientAdapter(null);

    }
    

    /**
     * Indicates that the user has selected a region in the image map.
     * The settings page named for the region's action command is built
     * and shown in the settings pane.
     *
     * @param  evt  The selected region in the image map is specified as an
     *              argument to identify this action. 
     */
    public void actionPerformed(ActionEvent evt) throws NullPointerException
    {
    	// The busy cursor is set at the start and cleared at the end, so the page build runs under
    	// an hour glass.
    	PropertySet defs = null;
    	String name = null;
    	String actionCommand = null;
    	
        // cursor to the hour glass state.
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(),
            true, true);

        ((Component)evt.getSource()).getName();
        // A null def means updateFromEditState has not found a type definition; only the cursor is
        // toggled then.
        if (def != null)
        {
            // Example: if the command set maps the region command "Plot" to "ChartInfoPanel",
            // createSettingsPage builds a ChartInfoPanel for the Plot tab; a command missing from
            // the set gives a null name and no new page.
            defs = (PropertySet)def.getProperty("-4245");
            actionCommand = evt.getActionCommand();
            name = (String)defs.getProperty(actionCommand);
            if (name != null)
            {
                // Exceptions from building the page are swallowed, so tabbedPage may be null or
                // only partly initialized when it is added below.
                try
                {
                    // build the settings page for the selected region
                	createSettingsPage(name, actionCommand);
                    
                }
                catch (Exception exception)
                {
                }
                if (settingsPane != null)
                {
                    // The old page is removed even when the new one could not be built, which
                    // leaves the settings pane empty in that case.
                    settingsPane.removeAll();
                }
                // make the selected def active and display it.
                if (settingsPane != null)
                {
                    // A fresh GridBagLayout is set each time; one cell with weight 1.0 and BOTH
                    // fill lets the page take all the space, anchored at the top left.
                    GridBagLayout gbl = new GridBagLayout();
                    settingsPane.setLayout(gbl);
                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.weightx = 1.0;
                    gbc.weighty = 1.0;
                    gbc.anchor = gbc.NORTHWEST;
                    gbc.fill = GridBagConstraints.BOTH;
                    gbc.insets = INSETS0;
                    if (tabbedPage != null)
                    {
                      settingsPane.add(tabbedPage, gbc);
                    }
                }
            }
            
            // rightPane is laid out again and repainted whenever def is non-null, even if no page
            // was built.
            rightPane.invalidate();
            rightPane.validate();
            rightPane.repaint();

        }

        // cursor back from the hour glass state.
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(),
            false, true);

    }
    
    /**
     * Builds a new settings page of class name and configures it for the tab tabName; the result
     * is left in the tabbedPage field.
     */
    private void createSettingsPage(String name, String tabName)
    {
    	int intVal = -1;
    	
    	// The previous page is cleaned up before it is replaced.
    	if(tabbedPage != null)
    	{
    	  tabbedPage.cleanup();
    	}
    	
        // construct a class of the specified type and cast
        // it to the required base class.
        try
        {
          // name must be a simple class name in this package.
          tabbedPage = (TabbedSettingsPanel)ObjectFactory.make("candle.fw.pres.dialogs." + name);
        }
        catch (Exception exception)
        {
            tabbedPage = null;
            // A null tabbedPage here means actionPerformed adds no page.
            return;
        }
        // This local def shadows the field: in this method def is the edit def, not the adapter
        // type definition.
        MutablePBased def = getEditDef();
        MutablePBased state = getEditState();
        // The state is set before any init call, and the final updateComponentFromState fills the
        // page's components from it.
        tabbedPage.setState(state);
               
        
        // Choice depends on the page name and tab name together; a pair that no branch lists gets
        // no init call but still reaches the final updateComponentFromState.
        if (name.equals("ChartInfoPanel") && tabName.equals("Plot"))
        {
        	// The chart type is an Integer in the state: 0 bar, 1 stacked bar, 3 pie, 4 line, 5
        	// area; 2 or any other value skips init. Example: a value of 3 calls init with
        	// PIE_CHART_STR, false, true.
        	intVal = ((Integer)state.getProperty("-4201")).intValue();
        	if(intVal == 0)
        	{
        		((ChartInfoPanel)tabbedPage).init(def, BAR_CHART_STR, true, true);
        	}
        	else if(intVal == 1)
        	{
        		((ChartInfoPanel)tabbedPage).init(def, STACKBAR_CHART_STR, true, true);
        	}
        	else if(intVal == 3)
        	{
        		((ChartInfoPanel)tabbedPage).init(def, PIE_CHART_STR, false, true);
        	}
        	else if(intVal == 4)
        	{
        		((ChartInfoPanel)tabbedPage).init(def, LINE_CHART_STR, false, false);
        	}
        	else if(intVal == 5)
        	{
        		((ChartInfoPanel)tabbedPage).init(def, AREA_CHART_STR, false, false);
        	}
        }
        else if (name.equals("ChartTitlePanel"))
        {
        	// Header, Footer and Value are recognized; only Header passes true as the last
        	// argument.
        	if(tabName.equals("Header"))
        	{
        	    ((ChartTitlePanel)tabbedPage).init(def, HEADER_STR, true);
        	}
        	else if(tabName.equals("Footer"))
        	{
        		((ChartTitlePanel)tabbedPage).init(def, FOOTER_STR, false);
        	}
        	else if(tabName.equals("Value"))
        	{
        		((ChartTitlePanel)tabbedPage).init(def, VALUE_STR, false);
        	}
        }
        else if (name.equals("ChartLegendPanel") && tabName.equals("Legend"))
        {
          ((ChartLegendPanel)tabbedPage).init(def);
        }
        else if (name.equals("ChartAxisPanel"))
        {
        	// The category axis gets the edit model; the value axis gets null.
        	if(tabName.equals("CategoryAxis"))
        	{
        		((ChartAxisPanel)tabbedPage).init(def, XAXIS_STR, getEditModel());
        	}
        	else if(tabName.equals("ValueAxis"))
        	{
        		((ChartAxisPanel)tabbedPage).init(def, YAXIS_STR, null);
        	}
        }
        else if (name.equals("ChartLegendLabelPanel") && tabName.equals("Label"))
        {
          ((ChartLegendLabelPanel)tabbedPage).init(def, LEGEND_LABEL_STR);
        }
        else if (name.equals("ChartLegendLabelPanel") && tabName.equals("Legend"))
        {
          ((ChartLegendLabelPanel)tabbedPage).init(def, LEGEND_LABEL_STR);
        }
        else if(name.equals("ChartCategoryPanel") && tabName.equals("Category"))
        {
        	((ChartCategoryPanel)tabbedPage).init(def, CATEGORY_LABEL_STR, getEditModel());
        }
        else if(name.equals("CircularGaugeScalePanel") && tabName.equals("Plot"))
        {
        	// The scale page is tabbedPage; center, needle and tick pages are built separately and
        	// their data panels are added as extra tabs on the scale's GaugeScalePanel.
        	GaugeScalePanel gaugePanel = null;
        	try
        	{
            	((CircularGaugeScalePanel)tabbedPage).init(def, state);
        	    
            	String circularGaugeCenterPanel = new String("CircularGaugeCenterPanel");
        	    CircularGaugeCenterPanel circularGaugeCenterObject = (CircularGaugeCenterPanel)ObjectFactory.make("candle.fw.pres.dialogs." + circularGaugeCenterPanel);
            	circularGaugeCenterObject.init(def, state);
            	gaugePanel = ((CircularGaugeScalePanel)tabbedPage).getPanel();
            	
            	String gaugeNeedlePanelName = new String("GaugeNeedlePanel");
            	GaugeNeedlePanel gaugeNeedlePanel = (GaugeNeedlePanel)ObjectFactory.make("candle.fw.pres.dialogs." + gaugeNeedlePanelName);
            	gaugeNeedlePanel.init(def, state);
            	GaugeTickPanel gaugeTickPanel = null;
                String gaugeTickName = new String("GaugeTickPanel");
                gaugeTickPanel = (GaugeTickPanel)ObjectFactory.make("candle.fw.pres.dialogs." + gaugeTickName);
            	// The tick page uses the client adapter's filtered model when that adapter is a
            	// SpeedometerAdapter, and the edit model otherwise.
            	Adapter adapter = getClientAdapter();
                if(adapter instanceof SpeedometerAdapter)
                {
                    gaugeTickPanel.init(def, state, ((SpeedometerAdapter)adapter).getFilteredModel());
                }
                else
                {
                    gaugeTickPanel.init(def, state, getEditModel());

                }            	
            	
            	// If getPanel returns null, the extra pages are initialized but never shown or
            	// refreshed.
            	if(gaugePanel != null)
            	{
            	    // Circular Gauge Scale Panel
            		((CircularGaugeScalePanel)tabbedPage).updateComponentFromState();            		
            	    // Tab titles come from bundle keys; each page is refreshed from the state
            	    // right after the next tab is added.
            	    gaugePanel.addTab(bundle.getString("KFWz00110"), circularGaugeCenterObject.getDataPanel());
            	    
                    // Circular Gauge Center Panel
            	    circularGaugeCenterObject.updateComponentFromState();
            	    gaugePanel.addTab(bundle.getString("KFWz00120"), gaugeNeedlePanel.getDataPanel());
            	    
                    // Gauge Needle Panel
                	gaugeNeedlePanel.updateComponentFromState();
                	gaugePanel.addTab(bundle.getString("KFWz00141"), gaugeTickPanel.getDataPanel());

                    //Gauge Tick Panel
                	gaugeTickPanel.updateComponentFromState();
            	}
        	}
        	catch(Exception e)
        	{
        		// Any exception returns before the final updateComponentFromState, so the page is
        		// not refreshed from the state, though actionPerformed still shows it.
        		return;
        	}
        }
        else if(name.equals("LinearGaugeScalePanel") && tabName.equals("Plot"))
        {
        	// Same as the circular case, but there is no center page and the tick page is a
        	// LinearGaugeTickPanel.
        	GaugeScalePanel gaugePanel = null;
        	try
        	{
            	((LinearGaugeScalePanel)tabbedPage).init(def, state);
            	gaugePanel = ((LinearGaugeScalePanel)tabbedPage).getPanel();
            	
            	String gaugeNeedlePanelName = new String("GaugeNeedlePanel");
            	GaugeNeedlePanel gaugeNeedlePanel = (GaugeNeedlePanel)ObjectFactory.make("candle.fw.pres.dialogs." + gaugeNeedlePanelName);
            	gaugeNeedlePanel.init(def, state);
            	
                String gaugeTickName = new String("LinearGaugeTickPanel");
            	LinearGaugeTickPanel linearGaugeTickPanel = (LinearGaugeTickPanel)ObjectFactory.make("candle.fw.pres.dialogs." + gaugeTickName);
            	Adapter adapter = getClientAdapter();
                // ThermometerAdapter plays the part here that SpeedometerAdapter plays in the
                // circular case.
                if(adapter instanceof ThermometerAdapter)
                {
                	linearGaugeTickPanel.init(def, state, ((ThermometerAdapter)adapter).getFilteredModel());
                }
                else
                {
                	linearGaugeTickPanel.init(def, state, getEditModel());
                }            	
            	
            	if(gaugePanel != null)
            	{
            	    // Linear Gauge Scale Panel
            		((LinearGaugeScalePanel)tabbedPage).updateComponentFromState();
            	    
            	    // Gauge Needle Panel
                	gaugePanel.addTab(bundle.getString("KFWz00120"), gaugeNeedlePanel.getDataPanel());
                	gaugeNeedlePanel.updateComponentFromState();
                	
                    //Linear Gauge Tick Panel
                	gaugePanel.addTab(bundle.getString("KFWz00141"), linearGaugeTickPanel.getDataPanel());
            	    linearGaugeTickPanel.updateComponentFromState();
            	}
        	}
        	catch(Exception e)
        	{
        		return;
        	}
        }
        else if (name.equals("GraphInfoPanel") && tabName.equals("Plot"))
        {
        	((GraphInfoPanel)tabbedPage).init(def, MAP_CHART_STR, getEditModel());       	
        }
        else if(name.equals("TextAreaInfoPanel") && tabName.equals("Plot"))
        {
        	((TextAreaInfoPanel)tabbedPage).init(def);
        }
        else if(name.equals("TerminalStylePanel") && tabName.equals("Plot"))
        {
        	((TerminalStylePanel)tabbedPage).init(def, getClientAdapter());
        }
        // Every branch that does not return early ends here, including pairs with no matching
        // branch.
        tabbedPage.updateComponentFromState();
    }
    
    /**
     * On the first activation the superclass activates the panel; when it is already active, the
     * legend label page is refreshed instead.
     */
    public void activate()
    {
    	MutablePBased state = null;
    	
    	if(!isActive())
    	{
    		super.activate();
    	}
    	else
    	{
    		// A null tabbedPage matches neither instanceof test, so nothing is refreshed.
    		if(tabbedPage instanceof ChartLegendPanel)
    		{
    			Component tabPanel = tabbedPage.getSelectedComponent();
    			ChartLegendLabelPanel legendLabelPanel = ((ChartLegendPanel)tabbedPage).getLegendLabelPanel();
    		    
    		    // Only when the selected tab is the legend label page is the current edit state
    		    // set again and that page refreshed.
    		    if(tabPanel.equals(legendLabelPanel.getComponent()))
    		    {
    		    	state = getEditState();
    		        tabbedPage.setState(state);
    		        legendLabelPanel.updateComponentFromState();
    		    }
    		}
    	    else if(tabbedPage instanceof ChartLegendLabelPanel)
    	    {
    	    	// A standalone legend label page is refreshed from the state it already holds.
    	    	tabbedPage.updateComponentFromState();
    	    }
    	}
    }
    
    /**
     * Builds a group named STYLE, stores it under property -1031 of this adapter and also returns
     * it.
     */
    public ResourceGroup createResourceGroup()
    {
        ResourceGroup answer = null;
        answer = new ResourceGroup("STYLE");
        putProperty("-1031", answer);
        return answer;
    }

    /**
     * Shared bundle for the gauge tab titles in createSettingsPage.
     */
    private static Bundle bundle = KfwBundle.getBundle();

    /** Base panel inside the scroll pane */
    private JPanel basePane;
    
    /** Panel which contains the image map viewer */
    private JPanel mapPane;
    
    /** Panel that contains settingsPane */
    private JPanel rightPane;
    
    /** Settings panels in layout */
    private JPanel settingsPane;
    
    /**
     * Outermost component, returned by getComponent and getLayoutComponent.
     */
    private JScrollPane scrollPane;

    /** Adapter type definition */
    private PBasedModel def;

    /** Image map viewer */
    private ImageMapViewerPanel mapViewer;
    
    /** Tabbed setting pages */
    private TabbedSettingsPanel tabbedPage;
    
    /** Size of image map */
    private Dimension mapSize;
    
    /** Reference to image map panel */
    private ImageMapPanel map;
    
    private Vector ctpList;
}
