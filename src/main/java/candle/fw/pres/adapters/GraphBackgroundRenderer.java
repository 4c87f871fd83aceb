package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvIcon;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.renderer.IlvFilterSDMRenderer;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Implements a <code>IlvSDMRenderer</code> to 
 * render graph background. A URL to a graph file or image -- eg, gif --
 * is supplied as the renderer parameter. This graphic objects are loaded and 
 * added as the background to the grapher. 
 */
public class GraphBackgroundRenderer extends IlvFilterSDMRenderer
{
    static Unit unit;
	private String _backgroundURL;

    public GraphBackgroundRenderer()
    {
	}
	
    public void setParameter(String parameter) 
    {
        _backgroundURL = parameter;       
    }
    
    public String getParameter() 
    {
        return _backgroundURL;
    }

    public void prepareRendering(IlvSDMEngine engine) 
    {
        // setParameter must have been called first, because a null _backgroundURL throws at
        // lastIndexOf.
        super.prepareRendering(engine);
 
        String extension = null;
        int index =  _backgroundURL.lastIndexOf(".");
        if (index != -1)
            extension = _backgroundURL.substring(index + 1);
        
        try {// assume it is a graph
            // The URL is first read as a graph file. Any exception, including a malformed URL,
            // falls back to loading it as an image.
            engine.getGrapher().read(new URL(_backgroundURL));
        } catch (Exception e) {
            try {// try as an image.
                IlvGraphic back = loadImage(engine, new URL(_backgroundURL));
                if (back != null) {
                    // The image goes on layer 0 and is made unselectable, so it cannot be picked
                    // like a graph object.
                    engine.getGrapher().addObject(back, 0, true);
                    engine.getGrapher().setSelectable(back, false);
                }
            } catch (Exception ex) 
            {
                // If both attempts fail, the error is only printed and rendering continues without
                // a background.
                ex.printStackTrace();
            }
        }
    }

    public void renderingDone(IlvSDMEngine engine) 
    {
        super.renderingDone(engine);
        try {
            // if possible, restore transformer to identity...
            IlvManagerView view = engine.getReferenceView();
            if (view != null)
            view.setTransformer(new IlvTransformer());
        } catch (Exception e) {e.printStackTrace();}
    }

    private IlvGraphic loadImage(IlvSDMEngine engine, URL imageURL)
    {
        MediaTracker	tr    = new MediaTracker(engine.getReferenceView());
        Image image = Toolkit.getDefaultToolkit().getImage(imageURL);
        tr.addImage(image, 0);
        // This blocks until the image loads or fails. A failed or interrupted load yields no
        // graphic.
        try{tr.waitForAll();} catch (InterruptedException e) {Thread.currentThread().interrupt(); return null;}
        if (tr.isErrorAny()) return null;
        IlvRect bbox = new IlvRect(0, 0, 0, 0);
        bbox.width = image.getWidth(engine.getReferenceView());
        bbox.height = image.getHeight(engine.getReferenceView());
            
        return new IlvIcon(imageURL, bbox);
    }
}
