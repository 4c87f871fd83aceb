/*
 * Builds a fixed 150 by 112 panel showing the hotlog image with two toggle regions, Header near
 * the top and Footer near the bottom, placed by absolute rectangles.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Image map panel with header and footer toggle regions
 */
public class HotLogImageMapPanel extends ImageMapPanel
{
	static Unit unit = null;

	private static final long serialVersionUID = 0x40000L;
	public static final String	IMAGE_MAP_NAME = "HotLogImageMap";  //$NON-NLS-1$ 

	/**
	 * Constructor.
	 */
	public HotLogImageMapPanel()
	{
		// Debug point.
		Function function = null;

		setVisible(false);
		setName(IMAGE_MAP_NAME);
		// With no layout manager, each region keeps its rectangle: Header spans x 49 to 93 and y 3
		// to 22, Footer x 53 to 91 and y 88 to 110, inside the 112-pixel height.
		setLayout(null);
		setPreferredSize(new Dimension(150, 112)); 
		setImage("HOTLOG_IMAGE");
	
		int x = 49;
		int y =  3;
		int width = 44;
		int height = 19;		
	    add(new ToggleButtonImageRegion("Header", ResString.getString("HEADER_REGION_TIP"), new Rectangle(x, y, width, height)));

		x = 53;
		y = 88;
		width = 38;
		height = 22;		
	    add(new ToggleButtonImageRegion("Footer", ResString.getString("FOOTER_REGION_TIP"), new Rectangle(x, y, width, height)));
		
		setVisible(true);
	}

}
