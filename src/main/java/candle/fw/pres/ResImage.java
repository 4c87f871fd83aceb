/*
 * Holds one image fetched from ResMgr when the object is built, keyed by an "Image" ResID that the
 * constructors store on the Resource base, and the static getters fetch images without creating a
 * wrapper.
 */
package candle.fw.pres;

import candle.kjr.trace.Unit;

import java.awt.Image;
import java.util.MissingResourceException;

/** 
 * ResImage class: encapsulates a resource image.
 *
 */
public class ResImage extends Resource {
    private Image image;

    static Unit unit = null;

    public ResImage(ResID id) throws MissingResourceException {
	super(id);
	image = ResMgr.getImage(id);
    }

    /**
     * The string constructors build an "Image" ResID themselves and store it through setResID,
     * because the base is created without one. A missing image throws MissingResourceException out
     * of the constructor.
     */
    public ResImage(String type) throws MissingResourceException {
	ResID resId = new ResID("Image", type);
	setResID(resId);
	image = ResMgr.getImage(resId);
    }

    public ResImage(String type, String reskey) throws MissingResourceException {
	ResID resId = new ResID("Image", type, reskey);
	setResID(resId);
	image = ResMgr.getImage(resId);
    }

    public Image getImage() {
	return image;
    }

    /**
     * Passes straight to ResMgr, so nothing is stored.
     */
    public static Image getImage(ResID resId) throws MissingResourceException {
	return(ResMgr.getImage(resId));
    }

    public static Image getImage(String type) throws MissingResourceException {
	return(ResMgr.getImage(type));
    }

    public static Image getImage(String type, String reskey) throws MissingResourceException {
	return(ResMgr.getImage(type, reskey));
    }
}
