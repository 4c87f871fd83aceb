package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.FlyoverTipManager;
import candle.fw.pres.Navigator;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.ToolTipRenderer;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.AugmentedObject;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.OrderedMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
  * STreeCellRenderer is a tree cell renderer that decorates node icons with
  * event count glyphs and provides event flyover tooltips over those glyphs.
  */

@SuppressWarnings("serial")
public class STreeCellRenderer extends TreeCellRendererAdapter implements ToolTipRenderer, EventFlyoverRenderer.Manager
{
	/** Unit used for trace */
	static Unit unit = null;
	
	private static final SimpleDateFormat dFormatShort = new SimpleDateFormat(KfwBundle.getBundle().getString("KFW0092"));	//$NON-NLS-1$
	
	static int[] maxFieldSizes;
	
	static final int VISIBLE_FIELD_COUNT = 4;	
	
	// Element position in the max field array
	static final int EVENT_ID = 0;
	static final int EVENT_SOURCE = 1;
	static final int EVENT_TIME = 2;
	static final int EVENT_TEXT = 3;
	
	static final int TOP_BORDER = 10;
	static final int BOTTOM_BORDER = 10;
	static final int LEFT_BORDER = 10;
	static final int RIGHT_BORDER = 10;
	
	private static final int MAX_LIST_ROWS = 20;
	
	private static EventFlyoverRenderer eventFlyoverRenderer;
	private static Navigator navigator;
	
	/**
	 * The tooltip tracking state is static, so every renderer instance and tree shares one tracked
	 * row, tip location and showing flag.
	 */
	private static Point currentTipLocation;
	private static int currentTrackedRow = -1;
	private static boolean toolTipShowing = false;
    
	public STreeCellRenderer()
	{
	}

	public STreeCellRenderer(Adapter p_adapter)
	{
		super(p_adapter);
	}	

	/**
	 * Return the JToolTip instance to be used for displaying the tooltip.
	 * This method is called when the tooltip is being set up prior to display.
	 * @param component the component the event occurred over
	 */
	public JToolTip makeToolTip(JComponent component)
	{
		// Stays null until getToolTipText has created the flyover renderer.
		JToolTip toolTip = null;
		
		if (eventFlyoverRenderer != null)
		{
			toolTip = eventFlyoverRenderer.makeToolTip();
		}

		// Set the tooltip tracking flag(s)
		toolTipShowing = (toolTip != null);
		
		return toolTip;
	}

	/**
	 * Return the location at which to display the tooltip.
	 * @param component the component the event occurred over
	 * @param mevent the mouse event.
	 */
	public Point getToolTipPosition(JComponent component, MouseEvent mevent)
	{
		// Do not display a tooltip if no text has been set.
		if (getToolTipText() == null)
		{
			// Clearing the location and flag makes the next tip start again from the mouse
			// position.
			currentTipLocation = null;
			toolTipShowing = false;
			return null;
		}

		// Set the tip location to be the last location (for repainting purposes)
		Point toolTipLocation = currentTipLocation;
		
		// Set the mouse position for new/mouse moved events
		if (mevent.getID() == MouseEvent.MOUSE_MOVED || mevent.getID() == MouseEvent.MOUSE_ENTERED)
		{
			// If a row is currently tracked then display the tooltip
			if (((JTree)component).getRowForLocation(mevent.getX(),  mevent.getY()) > -1)
			{
	            // Only a tip that is not yet showing takes the mouse position. While it shows, the
	            // last location is kept, so the tip does not follow the mouse.
	            if (toolTipShowing == false)
	            {
					Point point = mevent.getPoint();	// Start the tip for one pixel up-left of current mouse position.
					point.x = point.x - 1;
					point.y = point.y - 1;
					toolTipLocation = point;
	            }
	    	}
		}

		currentTipLocation = toolTipLocation;
		
		return toolTipLocation;
	}

	/**
	 * Return the text to display in the tooltip.
	 * @param component the component the event occurred over
	 * @param mevent the mouse event.
	 */
	public String getToolTipText(JComponent component, MouseEvent mevent)
	{
		String toolTipText = getToolTipText();
		
		// Check whether any row identifier is under the mouse cursor
		int rowNumber = ((JTree)component).getRowForLocation(mevent.getX(),  mevent.getY());
		// On the first event over a new row, only the row is recorded and null is returned. The
		// text is computed on a later event over the same row, and once set it is returned
		// unchanged until the row changes.
		if (rowNumber > -1)
		{
			// Ensure the tooltip persists while the mouse stays on the same row
			if ((rowNumber == currentTrackedRow) && (toolTipText != null))
			{
				setToolTipText(toolTipText);	// set attribute
				
				return toolTipText;				// return current tooltip
			}
			
			// If this is the first time that the current node is tracked.
			if (rowNumber != currentTrackedRow)
			{
				currentTrackedRow = rowNumber;
			
				setToolTipText(null);	// set attribute
				
				return null;
			}
			
			// Determine whether the mouse is currently over the event count image
			Object selectedNode =  ((JTree)component).getPathForRow(rowNumber).getLastPathComponent();
			if (selectedNode instanceof PBased)
			{
			   	// Uses the same non-empty OrderedMap test as getTreeCellRendererComponent, so a
			   	// tip is offered only for nodes that can carry count glyphs.
			   	Object eventList = ((PBased)selectedNode).getProperty("-1029");

			   	if (eventList != null && eventList instanceof OrderedMap && ((OrderedMap)eventList).size() > 0)
			   	{
			   		// Get the renderer for the current node.  The renderer is a label containing 
			   		// the icon, text and optionally an event count image.
			   		Component renderer;	   		
					// The base renderer is configured for this row only to measure where its image
					// lies. All state flags are passed as false.
					renderer = super.getTreeCellRendererComponent((JTree)component, selectedNode, false, false, false, rowNumber, false);

				   	if (renderer instanceof JLabel)
				   	{
				   		Rectangle nodeBounds = ((JTree)component).getRowBounds(rowNumber);

				   		// Returns true if the specified point is within the image of the label	   		
				   		if (FW_Utility.pointOverLabelImage((JLabel)renderer, nodeBounds , mevent.getPoint()))
				   		{
						   	// The flyover renderer is created once and reused. Its navigator,
						   	// component and manager are refreshed on each use because the tree
						   	// under the mouse may sit in a different frame.
						   	if (toolTipText == null)
				   			{
				   				if (eventFlyoverRenderer == null)
				   				{
				   					eventFlyoverRenderer = new EventFlyoverRenderer();
				   				}
			   				
					   			// Keep the EventFlyoverRenderer's Navigator reference in line with the
					   			// frame that owns the event source.
					   			Component source = mevent.getComponent();
					   			navigator = CNPClientMgr.getNavigator(
					   				CNPClientMgr.findAppContext((Container)SwingUtilities.getRoot(source)));
			   			
				   				eventFlyoverRenderer.setNavigator(navigator);
				   				eventFlyoverRenderer.setComponent(source);
				   				eventFlyoverRenderer.setEventFlyoverManager(this);

				   				toolTipText = eventFlyoverRenderer.getToolTipText(selectedNode);
				   			}
				   		}
				   		else
				   		{
				   			// The mouse is not over the event count image.  We set to null to prevent mouse movement
				   			// outside the event count image from causing tooltip events to be passed on to Java
				   			// which would cause tooltips to be displayed (leaving no flyover tip for the image)
				   			toolTipText = null;
				   		}
				   	}
				   	else
				   	{
				   		// The renderer is not a label, so there is no event count image to hover over.
				   		toolTipText = null;
				   	}
			   	}
			   	else	// eventList null
			   	{
			   		// The node has no events, so there is no flyover tip to display.
			   		toolTipText = null;
			   	}
			}
			else	// selectedNode not instanceof PBased
			{
				toolTipText = null;
			}
		}
		else // rowNumber <= -1
		{
			toolTipText = null;
		}
		// Storing the result lets the next call on the same row return it without recomputing.
		setToolTipText(toolTipText);
		
		return toolTipText;
	}
	
	/**
	 * Enable or disable flyover tooltips that appear on hovering over event count
	 * indicators, by passing in a boolean to indicate the change in status of flyover tooltip.
	 * <p>
	 * @param enabled A boolean which indicates whether the flyover tooltip is enabled or not.
	 * <p>	
	 */
	public void setEventFlyoverEnabled(boolean enabled)
	{
		FlyoverTipManager.sharedInstance().setEnabled(enabled);
	}

	/**
	 * Configures the renderer based on the passed in components.
	 * Nodes that carry events get their icon decorated with event count glyphs.
	 *
	 * @param tree	The JTree
	 * @param value	The value object associated with the tree node
	 * @param sel		A boolean indicating whether the tree node is selected
	 * @param expanded	A boolean indicating whether the tree node is expanded or not
	 * @param leaf		A boolean indicating whether the tree node is a leaf node
	 * @param row		An integer indicating which row the tree node is on
	 * @param hasFocus	A boolean indicating whether the tree node has focus
	 * 
	 * @return	The component for the JTree node.  The component is a JLabel.
	 */ 
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean sel,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus)
	{
		// super.getTreeCellRendererComponent basically defines the default renderer component
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		// Values that are not PBased keep the plain icon set by the base class.
		if (value instanceof PBased == false)
		{
			return this;
		}
		PBased node = (PBased) value;
		Icon icon = getIcon();
		if (!isEnabled())
		{
			icon = getDisabledIcon();
		}

		//
		// For nodes that contain events, we decorate the node icon with an event count icon overlay
		//
		AugmentedImageIcon icon2 = null;
		Object eventList = node.getProperty("-1029");
		if (eventList != null && eventList instanceof OrderedMap && ((OrderedMap)eventList).size() > 0)
		{
			// The first key of the OrderedMap is a threshold id; decorate only if that threshold is known.
			Enumeration e = ((OrderedMap)eventList).keys();		
			if (e != null && e.hasMoreElements())
			{
				// The keys of the event list are expected to be Integer threshold ids.
				Integer thresholdId = (Integer) e.nextElement();
				
				Object thresholdMap;
				thresholdMap = ThresholdMap.getThreshold(thresholdId);
				
				if (thresholdMap != null)
				{
					try
					{
						// The first time we hit this condition for a given node, icon will be an ImageIcon and we
						// add the first event count icon.  Successive times, icon will be an AugmentedImageIcon
						// and we add the next event count icon (using the next available glyph).
						Object eventCounts = node.getProperty("-1042");
						if (eventCounts != null && eventCounts instanceof AugmentedObject)
						{
							AugmentedObject augmentedObject = (AugmentedObject)eventCounts;
			
							// With a plain icon the glyphs start at slot 0. With an already
							// decorated icon they continue after the last filled slot.
							int glyphNumber = 0;		// 0 to pass first Image icon to AugmentedImage
							if (icon instanceof AugmentedImageIcon)	// Successive events - added the new icon
							{
								icon2 = (AugmentedImageIcon)icon;
								// Find the first free glyph slot
								for (glyphNumber = 0; glyphNumber < Integer.MAX_VALUE; glyphNumber++)
								{
									if (icon2.getGlyph(glyphNumber).getGlyph() == null)
										break;	// use this glyph for the next event img in the node icon
								}
							}
							else	// issue first event - create a new glyph
							{
								// Requires an ImageIcon. Any other icon type throws, and the catch
								// below leaves the plain icon.
								icon2 = new AugmentedImageIcon(((ImageIcon)icon).getImage());
							}
				
							Enumeration elements = augmentedObject.glyphs();
							while (elements.hasMoreElements())
							{
								AugmentedImageIcon.Glyph currGlyph = (AugmentedImageIcon.Glyph) elements.nextElement();
								icon2.setGlyph(glyphNumber, currGlyph);
								glyphNumber++;
							}
						}
					}
					catch (Exception e2)
					{ 
						// Fall back to the plain icon if the decoration cannot be built.
						icon2 = null;
					}
				}
			}
		}
		
		if (icon2 != null)
		{
			setIcon(icon2);
			// The disabled icon gets the same decoration so disabled rows still show the counts.
			setDisabledIcon(icon2);
		}
		
		return this;
	}
	
	/**
	 * Lets collaborators in the package reset the shared tracked row.
	 */
	void setCurrentTrackedRow(int row)
	{
		currentTrackedRow = row;
	}
	
	/**
	 * Lets collaborators in the package reset the shared tip location.
	 */
	void setCurrentTipLocation(Point point)
	{
		currentTipLocation = point;
	}
}
