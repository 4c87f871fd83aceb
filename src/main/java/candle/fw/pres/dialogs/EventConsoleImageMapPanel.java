package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;
import candle.kjr.trace.Unit;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Locale;

/**
 * The image shown for the event console.
 * This image has active regions for header and footer.
 */
 public class EventConsoleImageMapPanel extends ImageMapPanel
{
	static Unit unit = null;
	
	private static final long serialVersionUID = 0x040000;
	public static final String IMAGE_MAP_NAME = "EventConsoleImageMap";
	/**
	 * Constructs a new 'EventConsoleImageMapPanel' that shows the header and
	 * footer states of the event console.
	 */
	public EventConsoleImageMapPanel()
	{
		super();
		Locale locale=null;
		// Hidden while the image and regions are set up, then shown at the end.
		setVisible(false);
		
		setName(IMAGE_MAP_NAME);
		// With no layout manager, each region is placed by its own Rectangle (x, y, width, height)
		// in pixels inside the 150x112 preferred area.
		setLayout(null);
		setPreferredSize(new Dimension(150,112));
		
    		setImage("EVENTCONSOLE_IMAGE");
    		
		//
		// The regions that need to be highlighted and updated when header
		// and footer states are changed.
		//
		add(new ToggleButtonImageRegion("Header",ResString.getString("HEADER_REGION_TIP"),
		new Rectangle ( 49,3, 44,19))
		);
		add(new ToggleButtonImageRegion("Footer",ResString.getString("FOOTER_REGION_TIP"),
			new Rectangle (53,88, 38,22))
		);
		setVisible(true);
	}

	}
