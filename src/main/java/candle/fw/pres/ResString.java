/*
 * Holds one string fetched from ResMgr when the object is built, keyed by a "String" ResID that
 * the constructors store on the Resource base, and the static getters fetch strings without
 * creating a wrapper.
 */
package candle.fw.pres;

import candle.kjr.trace.Unit;

import java.util.MissingResourceException;

/** 
 * ResString class: encapsulates a resource string.
 *
 */
public class ResString extends Resource {
    private String value;

    static Unit unit = null;

    public ResString(ResID id) throws MissingResourceException {
	super(id);
	value = ResMgr.getString(id);
    }

    /**
     * The string constructors build a "String" ResID themselves and store it through setResID,
     * because the base is created without one. A missing string throws MissingResourceException
     * out of the constructor.
     */
    public ResString(String type) throws MissingResourceException {
	ResID resId = new ResID("String", type);
	setResID(resId);
	value = ResMgr.getString(resId);
    }

    public ResString(String type, String reskey) throws MissingResourceException {
	ResID resId = new ResID("String", type, reskey);
	setResID(resId);
	value = ResMgr.getString(resId);
    }

    public String getString() {
	return value;
    }

    /**
     * Passes straight to ResMgr, so nothing is stored.
     */
    public static String getString(ResID resId) throws MissingResourceException {
	return(ResMgr.getString(resId));
    }

    public static String getString(String type) throws MissingResourceException {
	return(ResMgr.getString(type));
    }

    public static String getString(String type, String reskey) throws MissingResourceException {
	return(ResMgr.getString(type, reskey));
    }
}
