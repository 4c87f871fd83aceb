/*
 * Keeps process-wide user state in static fields and wraps the "USER" requests built by
 * RequestFactory. Permission cross references are loaded from a report query on first need, into
 * one table that maps each entry to its permissions and another that maps each permission back to
 * its entries. A translation map for permission terms is filled lazily from the resource bundle in
 * the same way. The list, get, put, add and remove methods each build a request, set the current
 * user on it, execute it and call cleanup before they return or rethrow. putUser reads the current
 * user's id, so a current user must be set before it runs.
 */
package candle.fw.model;

import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SecurityKey;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class UserManager {
    static Unit unit=null; 

//===================================================================
    public static User getCurrentUser(){
       return currentUser;
    } 

    /**
     * Swaps in the new current user and returns the previous one. It also loads the permission
     * cross references if no earlier call has, so the first user switch runs the report query.
     */
    public static synchronized User setCurrentUser(User usr) {
        User priorUser = currentUser;
        currentUser = usr;
        Enumeration props=null;
        if (permissionXRef==null)
          loadPermissionXRef();
        return priorUser;
    }

    /**
     * Returns the permissions listed for an entry from the report's first column, or null if that
     * entry never appeared. The tables are loaded on first use.
     */
    public static synchronized Array getPermissionXRef(String className) {
        Enumeration props=null;
        if (permissionXRef==null)
          loadPermissionXRef();
        return (Array)permissionXRef.get(className);
    }
    
    /**
     * Reverse lookup that returns every entry that listed the given permission, or null if none
     * did. Both tables are built by the same load, so a null check on either one is enough to
     * trigger it.
     */
    public static synchronized Array getDependentXRef(String className) {
        Enumeration props=null;
        if (permissionBackXRef==null)
          loadPermissionXRef();
        return (Array)permissionBackXRef.get(className);
    }
    
    /**
     * Rebuilds both tables from scratch. Each row (entry, permission) is appended to both sides:
     * rows (A,P1), (A,P2), (B,P1) give A→[P1,P2] and B→[P1] in the forward table, and P1→[A,B] and
     * P2→[A] in the back table. Duplicate rows give duplicate list items. The tables are assigned
     * before the query runs, so a failure leaves them empty but non-null, and later lookups return
     * null without retrying the query.
     */
    private static synchronized void loadPermissionXRef() {
        Enumeration props=null;
        permissionXRef = new Hashtable();
        permissionBackXRef = new Hashtable();
//---------------------------------------------------------------------                 
        PBasedRequest request=null;
        PBasedTable tbl = null;    
        int count=0;
        try {
          request = (PBasedRequest)RequestFactory.makeRequest("REPORT", 0,
                                                      "REPORT", "USER_ADMIN_XREF_QUERY" );
          request.execute();
          tbl = (PBasedTable)request.getResult();
          count = tbl.getRowCount();
          String entry;
          String perm;
          Array ai;
          for (int i=0;i<count;i++) {
            entry = (String)tbl.getCell(i,0);
            perm = (String)tbl.getCell(i,1);
            ai = (Array) permissionXRef.get(entry);  // is the list there yet?
            if (ai==null) {  //- no, need to add, make a list and add entry
              ai = new Array();
              ai.pushBack(perm);
              permissionXRef.put(entry,ai);
            } else {
              ai.pushBack(perm);
            }
            ai = (Array) permissionBackXRef.get(perm);
            if (ai==null) {  //- no, need to add, make a list and add entry
              ai = new Array();
              ai.pushBack(entry);
              permissionBackXRef.put(perm,ai);
            } else {
              ai.pushBack(entry);
            }
          }
        } catch (Exception e) {
          // a failed query leaves the cross references empty
        } finally {
          // Cleanup runs in finally, so the request is released whether execute, getResult or the
          // cell reads throw.
          if (request!=null)
            request.cleanup();
        }
    }

    private static void _dumpCrossRef(String name, Hashtable tb) {
       Function tout=null;
        Enumeration entries=tb.keys();
        tout.print(name);
        while (entries.hasMoreElements()) {
          String s =(String)entries.nextElement();
          Array nextrow=(Array)tb.get(s);
          tout.print("...Key: "+s);
          Enumeration perms = nextrow.elements();
          while (perms.hasMoreElements())
            tout.print("......"+(String)perms.nextElement());
        }
    }        
    //==================================================================================
    //--  Utility informational methods
    public static String[] getKeyParts (String key) {
        String[] keyparts=null;
        if (key != null) {
          keyparts = new String[KEY_PART_COUNT];
          StringTokenizer st = new StringTokenizer(key, KEY_SEPARATOR, false);
          try {
             keyparts[KEY_REALM_INDEX] = st.nextToken();
             keyparts[KEY_OBJECTID_INDEX] = st.nextToken();
             keyparts[KEY_OBJECTNAME_INDEX] = st.nextToken();
             keyparts[KEY_PERMISSION_INDEX] = st.nextToken();
          } catch (NoSuchElementException nsee) {
             for (int i=0; i<KEY_PART_COUNT; i++)
               if (keyparts[i] == null) keyparts[i] = "*";
          }
        }
        return keyparts;
    }
    
    public static String getFullKey (String[] keyparts) {
        StringBuffer buf = new StringBuffer();
        if (keyparts!= null) {
          int last = KEY_PART_COUNT - 1;
          for (int i=0; i<KEY_PART_COUNT; i++) {
            buf.append(keyparts[i]);
            if (i!=last)
              buf.append(KEY_SEPARATOR);
          }
        }
        return buf.toString();
    }

    private static HashMap translationMap=null;
// generate or access the permission to string mapping

  @SuppressWarnings("unchecked")
public static synchronized String translateTerm(String permission) {
     String x=null;
     if (translationMap == null) loadPermissionTranslationMap();
     x = (String) translationMap.get(permission);
     if (x==null) x=permission;
     return x;
  }

// reads numbered "KFWuadm" bundle entries of the form name=text until one has no '='
  private static synchronized void loadPermissionTranslationMap() {

    String token=null;
    String nval=null;
    int k=0;
    Bundle bundle = KfwBundle.getBundle();
    translationMap = new HashMap();
    boolean doit=true;
    int idx=0;
    String key="KFWuadm";
    String kval=null;
    String kname=null;

    // Keys are tried in order as KFWuadm0, KFWuadm1 and so on, so any entries after the first gap
    // are never read. The value is split at its first '=', so "READ=Read access" maps READ to
    // "Read access", and any later '=' stays in the text.
    while (doit) {
       kval=new StringBuffer(key).append(idx++).toString();
       token = bundle.getString(kval);
       k=token.indexOf("=");
       if (k>=0) {
         nval=token.substring(0,k);
         kname=token.substring(k+1);
         translationMap.add(nval,kname);
       } else {
         doit=false;
       }
    }
  }

//=================================================================================
//-- user objects
private static Hashtable permissionXRef = null;
private static Hashtable permissionBackXRef = null;
private static User currentUser=null;
private static String lastUserAddReq=null;
private static String lastUserAdded=null;
public static User defaultUser=null;
//================================================================================

// =============== list users ======================
public static synchronized Array getUsers() {
    // Lists all users with request code 0 on "*" and the -12106 flag set to false. Any failure to
    // create or execute the request becomes FailedOperationException, after the request is cleaned
    // up.
    Array userArray = new Array();
    User user;
    Enumeration users;
    
    PBasedRequest request = null;
    try {
       PropertySet userSel = null;
       userSel = new PropertySet();
       userSel.putProperty("-12106",new Boolean(false));
       request = RequestFactory.makeRequest("USER", 0,
                                                "USER", "*", userSel);
       //--  Set default user and application for this request
       request.setUser(getCurrentUser());
       request.execute();
    }  catch (RequestException re) {
        if (request!=null)
          request.cleanup();
        throw new FailedOperationException();
    } catch (Exception e) {
        if (request!=null)
          request.cleanup();
        throw new FailedOperationException();  //NOTE: Improve this single point of failure!
    }
    Object result = request.getResult();
    // Clearing the cached default user makes the next getDefaultUser call fetch and register it
    // again.
    defaultUser=null;
    
    // Only nested PropertySet values become users, so a result that is not a PropertySet gives an
    // empty array. Each user is marked not dirty because it matches the stored state.
    if (result instanceof PropertySet) {
      Object subObject;
      users = ((PropertySet)result).propertyElements();
      while (users.hasMoreElements()) {
        subObject = ((PropertyElement)users.nextElement()).getValue();
        if (subObject instanceof PropertySet) {
          PropertySet u = (PropertySet)subObject;
          user = new User((String) u.getProperty("-12000"));
          user.setName((String) u.getProperty("-1022",""));
          user.setDescription((String) u.getProperty("-1023", ""));
          user.setLastModUser((String) u.getProperty("-1041", ""));
          user.setLastModDate((String) u.getProperty("-1040", ""));
          user.setDirty(false);
          userArray.add(user);
      
        }
      }
    }
    if (request!=null) 
     request.cleanup();
    return (userArray);
    
}


/**
 * Fetches one user with request code 0 and passes allprops as the -12106 flag. A RequestException,
 * or a result that is not a PropertySet, yields null; any other exception becomes
 * FailedOperationException. Unlike getUsers, this copies the full property set and the -2012
 * permissions, which default to an empty set, into the user.
 */
public static User getUser(String userId, boolean allprops) {
    User user=null;
    Object result=null;
    PBasedRequest request=null;
    boolean failed=false;
    PropertySet propset;

// -- do CL data retrieval
     propset=new PropertySet();
     propset.putProperty("-12106",new Boolean(allprops));
    try {
       request = RequestFactory.makeRequest("USER", 0,
                                            "USER", userId, propset);
       //--  Set default user and application for this request
       request.setUser(getCurrentUser());
       request.execute();
    } catch (RequestException re) {
       failed=true;
    } catch (Exception e) {
        if (request!=null) 
          request.cleanup();
        throw new FailedOperationException();  //NOTE: Improve this single point of failure!
    }

    if (!failed) {
      result = request.getResult();
      if ((result!=null) && (result instanceof PropertySet)) {
        propset=(PropertySet)result;
        propset.propertyElements();
            user = new User((String) propset.getProperty("-12000"));
            user.setProperties(propset.getProperties());
            user.setName((String) propset.getProperty("-1022",""));
            user.setDescription((String) propset.getProperty("-1023",""));
            user.setLastModUser((String) propset.getProperty("-1041",""));
            user.setLastModDate((String) propset.getProperty("-1040",""));
            user.setPermissions((PropertySet) propset.getProperty("-2012",new PropertySet()));
            user.setDirty(false);
      }
    }
    if (request!=null)
      request.cleanup();
    return user;
}

/**
 * Stores the user with request code 1 and reports a request failure only through the returned
 * flag.
 */
public static boolean putUser(User user) {
    boolean success = true;
    PBasedRequest request=null;
    String userId = user.getUserId();  
    PropertySet userSel = new PropertySet();
    userSel.putProperty("USER",user.toPropertySet());
    try {
       request = RequestFactory.makeRequest("USER", 1,
                                                       "USER", userId, userSel);

       //--  Set default user and application for this request
       request.setUser(getCurrentUser());
       request.execute();
    } catch (RequestException re) {
        success = false;
    } catch (Exception e) {
        success = false;
    }
    
    // When the stored user is the current one, a copy replaces the current user. The copy gets
    // -12104 set if it holds the ADMINMODE permission, author mode follows its AUTHORMODE
    // permission, and SystemStateMgr fires a change event. This happens even when the request
    // failed.
    if (currentUser.getUserId().equals(userId)) {
       User cuser = new User(user);
       if (cuser.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
         cuser.putProperty("-12104",true);
       }
       setCurrentUser(cuser);
       CNPGlobalAppContext.setAuthorModeEnabled(cuser.isPermitted("KFW/WORKSPACE/*/AUTHORMODE"));
       SystemStateMgr.fireCurrentUserChanged();
    }
    
    if (request!=null) 
      request.cleanup();
      
    // getDefaultUser may issue its own request here. If the saved user is the default user, the
    // cached default is replaced by a copy of it.
    if (defaultUser==null) getDefaultUser();
    if (userId.equals(defaultUser.getUserId())) {
      defaultUser = new User(user);
    }
    
    return success;
}

/**
 * Creates the user with request code 10. Both last-added fields are reset to empty strings only
 * after execute succeeds, so a RequestException leaves the earlier values in place. On success, a
 * -12000 value in the result records that value together with the requested id passed through
 * SecurityKey.deCloak.
 */
public static boolean addUser(User user) {
    boolean success = true;
    PBasedRequest request = null;
    PropertySet userSel = new PropertySet();
    userSel.putProperty("USER",user.toPropertySet());

    try {
       request = RequestFactory.makeRequest("USER", 10,
                                                       "USER", user.getUserId(), userSel);

       //--  Set default user and application for this request
       request.setUser(getCurrentUser());
       request.execute();
       
       lastUserAddReq="";
       lastUserAdded="";
       
       Object result=null;
       PropertySet pset=null;
       result = request.getResult();          
       if ((result!=null)&&(result instanceof PropertySet)) {
         pset = (PropertySet)result;
         if (pset.getProperty("-12000")!=null) {
           lastUserAdded=new String((String)pset.getProperty("-12000"));
           lastUserAddReq = new String(SecurityKey.deCloak(user.getUserId()));               
         } 
       }
    } catch (RequestException re) {
        success = false;
    } catch (Exception e) {
        if (request!=null)
          request.cleanup();
        throw new FailedOperationException();  //NOTE: Improve this single point of failure!
    }
    
    if (request!=null) 
     request.cleanup();
    return success;
}

/**
 * Returns null until some addUser call has executed its request. The pair holds copies of the
 * requested id and the added value, in that order.
 */
public static Pair getLastUserAdded() {
  Pair result=null;
 if (lastUserAddReq!=null)
   result=new Pair(new String(lastUserAddReq),new String(lastUserAdded)); 
 return result;
}

/**
 * On the first call, or after getUsers clears the field, this fetches the "_ USER _" entry with
 * all properties. If that gives null, it falls back to a copy of the current user, and the
 * instance is then registered with SingletonManager.
 */
public static synchronized User getDefaultUser() {
   if (defaultUser==null) {
      defaultUser = getUser("_ USER _",true);
      if (defaultUser==null) defaultUser=new User(getCurrentUser());
      SingletonManager.add(defaultUser);
   }
   return defaultUser;
}


/**
 * Removes the user with request code 2 and an empty property set. A RequestException returns
 * false; any other exception becomes FailedOperationException after cleanup.
 */
public static boolean removeUser(String userId) {
    boolean success = true;   
    PBasedRequest request=null;
    try {
       request = RequestFactory.makeRequest("USER", 2,
                                                 "USER", userId, new PropertySet());         
       //--  Set default user and application for this request
       request.setUser(getCurrentUser());
       request.execute();
    } catch (RequestException re) {
        success = false;
    } catch (Exception e) {
        if (request!=null)
          request.cleanup();
        throw new FailedOperationException();  //NOTE: Improve this single point of failure!
    }
    
    if (request!=null) 
     request.cleanup();
    return success;
}

    /**
     * Positions used by getKeyParts and getFullKey. KEY_PART_COUNT sets the array length and must
     * exceed every index.
     */
    public static int KEY_REALM_INDEX      = 0;
    public static int KEY_OBJECTID_INDEX   = 1;
    public static int KEY_OBJECTNAME_INDEX = 2;
    public static int KEY_PERMISSION_INDEX = 3;
    public static int KEY_PART_COUNT       = 4;
    
    public static String KEY_SEPARATOR      = "/";
    
}
