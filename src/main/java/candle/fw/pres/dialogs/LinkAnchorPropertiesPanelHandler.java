/*
 * Handles the link anchor properties panel, adding nothing beyond CPanelBaseHandler and the KfwIds
 * constants it implements.
 */
package candle.fw.pres.dialogs;

import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

public class LinkAnchorPropertiesPanelHandler
	extends CPanelBaseHandler
	implements KfwIds
{
	/**
	 * LinkAnchorPropertiesPanelHandler constructor method.
	 */
	public LinkAnchorPropertiesPanelHandler()
	{
	}
	
	private static Unit unit = null;
}
