package candle.fw.pres;

import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Threshold Map
 */
public class ThresholdMap implements KfwIds
{
    //----- Trace Unit Definition -----
    static Unit unit = (Unit) null;

    /**
     * putThreshold keeps this list in descending severity order. emptyThreshold is appended after
     * the initial entries. The list starts with capacity 5 and grows by 3.
     */
    static Vector list = new Vector(5, 3);

    private static Bundle bundle = KfwBundle.getBundle();
    
    private static Color informational = new Color(0xff, 0xcc, 0xcc);

    /**
     * This is a separate instance from the Critical entry put into the list below. Only
     * Threshold.equals decides whether the two match.
     */
    static final Threshold defThreshold = new Threshold("Critical", ResString.getString("Critical"), Color.red, Color.white, 90, ResImage.getImage("Critical"), bundle.getImage("KFWd039"));

    static final Threshold emptyThreshold = new Threshold(" ", " ", Color.white, 0);

    /**
     * Static initializers run in textual order, so list, bundle, informational and both fields
     * above already exist when this block runs.
     */
    static 
    {
        putThreshold(new Threshold("Critical", ResString.getString("Critical"), Color.red, Color.white, 90, ResImage.getImage("Critical"), bundle.getImage("KFWd039")));
        putThreshold(new Threshold("Warning", ResString.getString("Warning"), Color.yellow, 30, ResImage.getImage("Warning"), bundle.getImage("KFWd040")));
        putThreshold(new Threshold("Informational", ResString.getString("Informational"), informational, 25, ResImage.getImage("Informational"), bundle.getImage("KFWd041")));

        // This entry is appended directly rather than through putThreshold, so it goes to the end
        // whatever its severity.
        list.addElement(emptyThreshold);
    }

    /**
     * Constructor
     */
    public ThresholdMap() 
    {
    }

    /**
     * Store a threshold.
     *
     * @param  aThreshold  threshold.
     *
     * @return Threshold or null.
     */
    public static Threshold putThreshold(Threshold aThreshold)
    {
        // A new threshold is inserted before the first entry with a lower severity, so equal
        // severities keep their arrival order. Example: with 90, 30, 25 listed, a level 50
        // threshold stops at index 1, giving 90, 50, 30, 25.
        Threshold result = null;

        Enumeration        entries = thresholdElements();
        int                added = 0;

        while (entries.hasMoreElements()) 
        {
            Threshold aThresh = (Threshold)entries.nextElement();

            // Check for duplicate keys.
            if (aThresh.equals(aThreshold)) 
            {
                // The equality check only sees entries ahead of the insertion point. An equal
                // entry found there makes the call return null and leaves the list unchanged.
                added = -1;
                break;
            }
            // See if it goes here.
            if (aThresh.severityLevel().intValue() < aThreshold.severityLevel().intValue())
                break;

            added++;
        }

        if (added >= 0) 
        {
            list.insertElementAt(aThreshold, added);
            result = aThreshold;
        }

        return result;
    }
    
    /**
     * Get a Threshold from a given threshold ID
     *
     * @param  aId           Threshold's ID.
     *
     * @return Threshold or null.
     */
    public static Threshold getThresholdForID(String aId)
    {
        Threshold result = null;
    
        // The ID is first mapped to a string through ResString, and that string is matched against
        // each threshold's id(). An unmapped ID yields null.
        String threshName = ResString.getString(aId);
        if (threshName != null)
            result = getThreshold(threshName);
    
        return result;
    }
    
    /**
     * Get a Threshold with a given name.
     *
     * @param  aName       Threshold's name.
     *
     * @return Threshold or null.
     */
    public static Threshold getThreshold(String aName)
    {
        Enumeration        entries = thresholdElements();
        Threshold        result = null;
    
        while (entries.hasMoreElements()) 
        {
            Threshold eachThresh = (Threshold)(entries.nextElement());
    
            // The match ignores case, and the first match in list order wins.
            if (eachThresh.id().equalsIgnoreCase(aName)) 
            {
                result = eachThresh;
                break;
            }
        }
    
        return result;
    }

    /**
     * Get the default Threshold.
     *
     * @return Threshold.
     */
    public static Threshold getDefaultThreshold() 
    {
        return defThreshold;
    }

    /**
     * Get the null Threshold.
     *
     * @return Threshold.
     */
    public static Threshold getNullThreshold() 
    {
        return emptyThreshold;
    }

    /**
     * Get an enumeration of the Threshold objects.
     *
     * @return Enumeration.
     */
    public static Enumeration thresholdElements() 
    {
        return list.elements();
    }

    /**
     * Get an enumeration of the name for each Threshold whose severity
     * level is at least the specified value.
     *
     * @param  aThreshValue          minimum severity level.
     *
     * @return an Enumeration for the threshold names.
     */
    public static Enumeration thresholdKeys(int aThreshValue) 
    {
        Enumeration        entries = thresholdElements();
        Vector                keys = new Vector(5, 3);

        while (entries.hasMoreElements()) 
        {
            Threshold eachThresh = (Threshold)entries.nextElement();
    
            // This relies on the descending order: every entry after the first one below the limit
            // is lower too. Example: a limit of 30 yields the names of the 90 and 30 entries from
            // the initial list.
            if (eachThresh.severityLevel().intValue() < aThreshValue) 
                break;
    
            keys.addElement(eachThresh.name());
        }
    
        return keys.elements();
    }

    /**
     * Test if a Threshold object is in the list.
     *
     * @param  aThreshold objects either as a Threshold.
     *
     * @return boolean true = present.
     *                 false = Not present.
     */
    public static boolean contains(Threshold aThreshold) 
    {
        return list.contains(aThreshold);
    }

    /**
     * Test for an empty Threshold object list.
     *
     * @return boolean true = empty.
     *                 false = not empty.
     */
    public static boolean isEmpty() 
    {
        return list.isEmpty();
    }

    /**
     * Get the size of the Threshold object list.
     *
     * @return int the size of the Threshold object list.
     */
    public static int size() 
    {
        return list.size();
    }

    /**
     * Get a Threshold with a given severity level.
     *
     * @param  aLevel        severity level.
     *
     * @return Threshold or null.
     */
    public static Threshold getThreshold(int aLevel) 
    {
        Enumeration        entries = thresholdElements();
        Threshold        result = null;
 
        while (entries.hasMoreElements()) 
        {
            Threshold eachThresh = (Threshold)entries.nextElement();

            if (eachThresh.severityLevel().intValue() == aLevel) 
            {
                result = eachThresh;
                break;
            }
        }
 
        // If not found in the list create a generic threshold.
        if (result == null && aLevel >= 0) 
        {
            // With no match, a non-negative level gets a new UserDefined threshold on every call,
            // and it is not added to the list. Negative levels return null.
            String userdef = ResString.getString("UserDefined");
            result = new Threshold(userdef, Color.blue, Color.white, aLevel, ResImage.getImage("UserDefined"));
        }
        return result;
    }

    /**
     * Get a Threshold with a given severity level.
     *
     * @param  aLevel        severity level.
     *
     * @return Threshold or null.
     */
    public static Threshold getThreshold(Integer aLevel) 
    {
        // A null Integer fails here on unboxing with a NullPointerException.
        return getThreshold(aLevel.intValue());
    }

    /**
     * Get a Threshold with a given backgound color.
     *
     * @param  aColor        background color.
     *
     * @return Threshold or null.
     */
    public static Threshold getThreshold(Color aColor) 
    {
        Enumeration        entries = thresholdElements();
        Threshold        result = null;

        while (entries.hasMoreElements()) 
        {
            Threshold eachThresh = (Threshold)entries.nextElement();
            // Color.equals compares the RGB value including alpha. The first match wins.
            if (eachThresh.backgroundColor().equals(aColor)) 
            {
                 result = eachThresh;
                 break;
            }
        }

        return result;
    }

    /**
     * Get a Threshold with a various criteria.
     *
     * @param  aCriteria   criteria value.
     *
     * @return Threshold or null.
     */
    public static Threshold getThreshold(Object aCriteria) 
    {
        // Any other type, and null, returns null.
        Threshold result = null;

        // Map various types of the "key" onto a threshold.
        if (aCriteria instanceof String) 
            result = getThreshold((String)aCriteria);
        else if (aCriteria instanceof Color) 
            result = getThreshold((Color)aCriteria);
        else if (aCriteria instanceof Integer) 
            result = getThreshold((Integer)aCriteria);

        return result;
    }

    /**
     * Returns an empty string when the list is empty. When two names tie in length, the earlier
     * one is kept.
     */
    public static String getLongestName() 
    {
        Enumeration        entries = thresholdElements();
        String            temp = new String("");
    
        while (entries.hasMoreElements()) 
        {
            Threshold eachThresh = (Threshold)entries.nextElement();
            if (eachThresh.name().length() > temp.length()) 
                temp = eachThresh.name();
        }
    
        return temp;
    }
}
