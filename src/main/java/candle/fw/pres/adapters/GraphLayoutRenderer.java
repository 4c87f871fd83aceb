package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSDMRenderer;
import ilog.views.sdm.renderer.graphlayout.IlvGraphLayoutRenderer;

/**
 * Sets the graphic property "_accepted" of nodes based on the 
 * node property "LayoutFixed" when node graphics are added. 
 *
 */
public class GraphLayoutRenderer extends IlvGraphLayoutRenderer
{
	static Unit unit;
	/**
    * Constructs an IlvGraphLayoutRenderer.
	 */
	public GraphLayoutRenderer() {}

	/**
    * Constructs an IlvGraphLayoutRenderer with a specified renderer.
    */
	public GraphLayoutRenderer(IlvSDMRenderer renderer)
	{
		super(renderer);
	}

	/**
    * Adds a graphic object as a node to the grapher.
    * @param engine The SDM engine.
    * @param node The node object.
    * @param grObj The graphic object.
    */
	public void addNodeGraphic(IlvSDMEngine engine, Object 
															  node, IlvGraphic grObj, boolean defaultLayout) 
	{
		// add a property "_accepted" for this node
		boolean fixed =
			IlvRendererUtil.getGraphicPropertyAsBoolean(engine,
														node,
														"LayoutFixed",
														null, false);

  
		 // A node without "LayoutFixed" counts as false and gets "_accepted" FALSE. The property
		 // is set before the base renderer adds the node.
		 if(fixed)
			grObj.setProperty("_accepted" , Boolean.TRUE);
		else
			grObj.setProperty("_accepted" , Boolean.FALSE);

		super.addNodeGraphic( engine, node, grObj, defaultLayout );
	}

  
}
