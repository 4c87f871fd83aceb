package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 *  Utility methods that facilitate dealing with ManagedSystemList Based Objects.
 */
public class ManagedSystemListHelper {

    private static Unit unit = (Unit)null;

    /**
     *  returns the list of ManagedSystemLists as a PropertySet Array
     *  @param type the type of list (-16600, -16601 or -16602).
     *  @param affinity Affinity string used to filter the returned ManagedSystemLists
     *  @return PBased containing an Array of MSLs; null if none are found or something goes wrong
     *  @exception IllegalArgumentException thrown if type is invalid
     */
    public static PBased GetManagedSystemLists(String type, String affinity)
        throws IllegalArgumentException {
        final Function function = (Function)null;
        // Delegates with filterNodes true, so the NODELIST is narrowed whenever a non-empty
        // affinity is given.
        return GetManagedSystemLists(type, affinity, true);
    }

    /**
     *  returns the list of ManagedSystemLists as a PropertySet Array
     *  @param type the type of list (-16600, -16601 or -16602).
     *  @param affinity Affinity string used to filter the returned ManagedSystemLists
     *  @param filterNodes filter NODELIST using affinity
     *  @return PBased containing an Array of MSLs; null if none are found or something goes wrong
     *  @exception IllegalArgumentException thrown if type is invalid
     */
    public static PBased GetManagedSystemLists(String type, String affinity, boolean filterNodes)
        throws IllegalArgumentException {
        final Function function = (Function)null;
        PBased result = null;
        if(type == null || type.length() == 0) {
            throw new IllegalArgumentException("type argument invalid");
        }
        // Only these three type codes are accepted; any other value throws before a request is
        // built.
        if (
            type.equals("-16601") ||
            type.equals("-16602") ||
            type.equals("-16600")
           ) {  // ok
        } else throw new IllegalArgumentException("type argument invalid");
        
        // Every failure from here on is swallowed, and the caller gets null.
        try {
            PBasedRequest request = 
                RequestFactory.makeRequest(
                    "MANAGEDSYSTEMS",
                    0, 
                    type,
                    "");
            // A null or empty affinity sends the request without the "-1032" constraint.
            if (affinity != null && affinity.length() > 0) {
                Affinity a = new Affinity(affinity);
                request.putConstraint("-1032", a.systems().toString());
            }
            request.execute();
            result = (PBased)request.getResult();
            
            if (result != null) {
            	// As with the constraint, a null or empty affinity leaves NODELIST unfiltered.
            	if (filterNodes && affinity != null && affinity.length() > 0) {
            		Array nodelist = (Array)result.getProperty("NODELIST");
            		Array rValue = new Array();
               		// A missing NODELIST is stored as an empty Array, so after filtering the
               		// result always carries a NODELIST, possibly empty.
               		if (nodelist == null) {
               			nodelist = new Array();
                		((MutablePBased)result).putProperty("NODELIST", nodelist);
               		}
            		final Enumeration e = nodelist.elements();
            		for ( ; e != null && e.hasMoreElements(); ) {
            			PropertySet elem = (PropertySet)e.nextElement();
            			String sysname = (String)elem.getProperty("-1020");
            			String affString = (String)elem.getProperty("-1032");
            			// An element without "-16605" throws here, which stops the filter and
            			// makes the method return null.
            			int pid = ((Integer)elem.getProperty("-16605")).intValue();
            			
            			// Only elements whose "-16605" value is 3 can be kept; every other element
            			// is dropped from NODELIST.
            			if (pid == 3) {
                			Affinity affMSN = null;
                			Affinity affNew = null;
                			
            				// Features and versions are cleared from both sides, so the match
            				// ignores them. If either Affinity cannot be built, the element is
            				// dropped.
            				try {
            					affMSN = new Affinity(affString);
            					affMSN.clearAllFeatures();	//remove features
            					affMSN.clearAllVersions();	//remove versions
                				affNew = new Affinity(affinity);
                				affNew.clearAllFeatures();
                				affNew.clearAllVersions(); 	
            				}
            				catch(Exception e1) {
            				} 
            							
            				if (affMSN != null && affNew != null) {
            					if (affMSN.equals(affNew)) {
            						rValue.pushBack(elem);
            					}
            				}
            			}
            		}
            		((MutablePBased)result).putProperty("NODELIST", rValue);
            	}
            }
        } catch ( final Exception e ) {
            result = null;
        }
        return result;
    }

    /**
     *  returns the ManagedSystemList as a PBased property set or null
     *  @param name the name of the desired list
     *  @return the PBased MSL or null if not found or something goes wrong
     */
    public static PBased GetManagedSystemList(String name) {
        PBased result = null;
        try {
            // Reads a single list by name under "-16604"; any exception gives null.
            PBasedRequest request = 
                RequestFactory.makeRequest(
                    "MANAGEDSYSTEMS",
                    0, 
                    "-16604",
                    name);
            request.execute();
            result = (PBased)request.getResult();
        } catch ( final Exception e ) {
            // null
        }
        return result;
    }

    /**
     *  stores a ManagedSystemList
     *  @param name the name of the list
     *  @param value the MSL
     *  @return true on success, false if the request failed
     */
    public static boolean PutManagedSystemList(String name, PBased value) {
        final Function function = (Function)null;
        // Starts true and becomes false only if the request throws, so true means that no
        // exception was raised.
        boolean result = true;
        try {
            PBasedRequest request = 
                RequestFactory.makeRequest(
                    "MANAGEDSYSTEMS",
                    1, 
                    "-16604",
                    name);
            request.setObject(value);
            request.execute();
        } catch ( final Exception e ) {
            result = false;
        }
        return result;
    }

    /**
     *  removes a ManagedSystemList
     *  @param name the name of the list
     *  @return true on success, false if the request failed
     */
    public static boolean RemoveManagedSystemList(String name) {
        final Function function = (Function)null;
        // As in PutManagedSystemList, only a thrown exception reports false.
        boolean result = true;
        try {
            PBasedRequest request = 
                RequestFactory.makeRequest(
                    "MANAGEDSYSTEMS",
                    2, 
                    "-16604",
                    name);
            request.execute();
        } catch ( final Exception e ) {
            result = false;
        }
        return result;
    }

}
