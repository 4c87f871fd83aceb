package candle.fw.model;

import candle.fw.FW_Utility;
import candle.fw.util.SecurityKey;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.util.Date;
import java.util.Enumeration;

/**
 * Support for <code>User</code> objects.
 */

public class User extends PBasedModel implements FactoryBased {

    static Unit unit = null;

    private static Array AppMap = null;

    private PropertySet permissions;

    public static class UserAppEntry extends Pair {
        private String appName;
        private String appMask;

        public UserAppEntry(Pair pair) {
            super(pair.first, pair.second);
        }

        public UserAppEntry(String appName, String appMask) {
            super(appName, appMask);
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof UserAppEntry) {
                return first.equals(((UserAppEntry) obj).first);
            }
            return false;
        }

        public String toString() {
            return (String) first;
        }

        public String getAppName() {
            return (String) first;
        }

        public String getAppMask() {
            return (String) second;
        }
    }

    /* ///////////////////////////////////////////////////////////////////////////////
     * Static Methods.
     */

    public static boolean arePermissionsDifferent(User user1, User user2) {
        PropertySet ps1 = null;
        PropertySet ps2 = null;
        if (!user1.getAllowedApplications().equals(user2.getAllowedApplications())) {
            return true;
        }
        if (!assignedViewEqual(user1.getAssignedViews(), user2.getAssignedViews())) {
            return true;
        }
        ps1 = user1.getPermissions();
        ps2 = user2.getPermissions();
        if ((ps1 == null) || (ps2 == null)) {
            return true;
        }
        Enumeration realms;
        Enumeration oids;
        Enumeration oNames;
        Enumeration perms;
        PropertyElement realm;
        PropertyElement oid;
        PropertyElement oName;
        PropertyElement perm;
        String[] keyElems = new String[UserManager.KEY_PART_COUNT];

        for (int pass = 0; pass < 2; pass++) {
        realms = (pass == 0 ? ps1 : ps2).propertyElements();

        while (realms.hasMoreElements()) {
            realm = (PropertyElement) realms.nextElement();
            keyElems[UserManager.KEY_REALM_INDEX] = realm.getName();

            oids = ((PropertySet) realm.getValue()).propertyElements();
            while (oids.hasMoreElements()) {
                oid = (PropertyElement) oids.nextElement();
                keyElems[UserManager.KEY_OBJECTID_INDEX] = oid.getName();

                oNames = ((PropertySet) oid.getValue()).propertyElements();
                while (oNames.hasMoreElements()) {
                    oName = (PropertyElement) oNames.nextElement();
                    keyElems[UserManager.KEY_OBJECTNAME_INDEX] = oName.getName();

                    perms = ((PropertySet) oName.getValue()).propertyElements();
                    while (perms.hasMoreElements()) {
                        perm = (PropertyElement) perms.nextElement();
                        keyElems[UserManager.KEY_PERMISSION_INDEX] = perm.getName();

                        //// compare
                        if (user1.isPermitted(keyElems) != user2.isPermitted(keyElems)) {
                            return true;
                        }
                    }
                }
            }
        }
        }

        return false;
    }

    public static boolean assignedViewEqual(Array view1, Array view2) {
        boolean retval = false;
        if (view1 == null || view2 == null) {
            retval = view1 == view2;
        } else if (view1.size() != view2.size()) {
            retval = false;
        } else {
            Enumeration enewView1 = view1.elements();
            Enumeration enewView2 = view2.elements();
            PropertySet psView1 = null;
            PropertySet psView2 = null;
            retval = true;
            while (retval && enewView1.hasMoreElements()) {
                psView1 = (PropertySet) enewView1.nextElement();
                psView2 = (PropertySet) enewView2.nextElement();
                if (psView1.getProperty("-1020", new String("")).equals(psView2.getProperty("-1020")) &&
                        psView1.getProperty("-1022", new String("")).equals(psView2.getProperty("-1022")) &&
                        psView1.getProperty("-5004", new String("")).equals(psView2.getProperty("-5004"))) {
                    retval = true;
                } else {
                    retval = false;
                }

            }
        }
        return retval;
    }

    public static synchronized Array GetAllowedApplications(User user) {
        Array retval = new Array();
        UserAppEntry appEntry;

        if (AppMap == null) {
            AppMap = Affinity.getApplicationMap();
            // Sort
            Array sortedList = new Array();
            Enumeration elements = AppMap.elements();
            while (elements.hasMoreElements()) {
                sortedList.add(elements.nextElement());
            }
            Sorting.sort(sortedList, new LessString());
            elements = sortedList.elements();
            AppMap.clear();
            while (elements.hasMoreElements()) {
                AppMap.pushBack(elements.nextElement());
            }
            sortedList.clear();
            sortedList = null;
        }

        Affinity token = null;
        Affinity userAffinity = null;
        try {
            userAffinity = new Affinity(user.getAllowedApplications());
            Enumeration appEnum = AppMap.elements();
            for (; appEnum.hasMoreElements();) {
                appEntry = new UserAppEntry((Pair) appEnum.nextElement());
                try {
                    token = new Affinity(appEntry.getAppMask());
                    if (!token.allClear() && userAffinity.superSetOf(token)) {
                        retval.pushBack(appEntry);
                    }
                } catch (Exception e2) {
                    // entries whose mask cannot be evaluated are skipped
                }
            }

        } catch (Exception e) {
            // an unusable user affinity yields no allowed applications
        }
        return retval;
    }

    /* ///////////////////////////////////////////////////////////////////////////////
     * Convenience Accessor Methods.  Wraps the getProperty(), putProperty().
     */

    /**
     * Returns the user id.
     * NOTE: the user id is stored cloaked, therefore it is de-cloaked here.
     */
    public String getUserId() {
        return SecurityKey.deCloak((String) getProperty("-12000"));
    }

    public void setUserId(String userId) {
        // The user id is stored in cloaked form.
        putProperty("-12000", SecurityKey.cloak(userId));
    }

    public String getPatternUId() {
        return (String) getProperty("-12103");
    }

    public String getName() {
        return (String) getProperty("-1022");
    }

    public String getDescription() {
        return (String) getProperty("-1023");
    }

    public String getLastModDate() {
        return (String) getProperty("-1040");
    }

    public String getLastModUser() {
        return (String) getProperty("-1041");
    }

    public void setName(String name) {
        if (!name.equals(getName())) {
            setDirty(true);
        }
        putProperty("-1022", name);
    }

    public String getAllowedApplications() {
        return (String) getProperty("-1032");
    }

    /**
     * Determines whether the given application affinity is covered by the
     * user's allowed applications.
     */
    public boolean isApplicationAllowed(String app) {
        Affinity token = null;
        Affinity userAffinity = null;
        String userApps = (String) getProperty("-1032");
        boolean retval = false;
        try {
            userAffinity = new Affinity(userApps);
            token = new Affinity(app);
            retval = userAffinity.superSetOf(token) ? true : false;
        } catch (Exception e) {
            // an unparsable affinity means the application is not allowed
        }
        return retval;
    }

    public void setAllowedApplications(String allowedApps) {
        if (!allowedApps.equals(getAllowedApplications())) {
            setDirty(true);
        }
        putProperty("-1032", allowedApps);
    }

    public Array getAssignedViews() {
        return (Array) getProperty("-12107");
    }

    public void setAssignedViews(Array assignedViews) {
        if (!assignedViewEqual(getAssignedViews(), assignedViews)) {
            setDirty(true);
        }
        putProperty("-12107", assignedViews);
    }

    public void setDescription(String description) {
        if (!description.equals(getDescription())) {
            setDirty(true);
        }
        putProperty("-1023", description);
    }

    public void setLastModified() {
        setLastModUser(UserManager.getCurrentUser().getUserId());
        setLastModDate(FW_Utility.ctTimeStampFromDate(new Date()));
    }


    public void setLastModDate(String lastModDate) {
        putProperty("-1040", lastModDate);
    }


    public void setLastModUser(String lastModUser) {
        putProperty("-1041", lastModUser);
    }


    /* ///////////////////////////////////////////////////////////////////////////////
     * Realm: Permission Access Methods.
     */


    /**
     * Determines if a permission is granted for this user.
     *
     * @param key The permission key in the format "RealmKey/ObjectTypeKey/ObjectNameKey/PermissionKey".
     *     e.g. "COMMON/CORP_OBJECT_TYPE/CORP_OBJECT_NAME_PERSON/DOCUMENT".
     * @return <code>true</code> if the permission has been granted; <code>false</code> otherwise.
     * NOTE: This method will cascade through all cross reference items associated with the
     *       specified key.
     */
    public boolean isPermitted(String key) {
        return isPermitted(key, true);
    }

    /**
     * Determines if a permission is granted for this user.
     *
     * @param key The permission key in the format "RealmKey/ObjectTypeKey/ObjectNameKey/PermissionKey".
     *     e.g. "COMMON/CORP_OBJECT_TYPE/CORP_OBJECT_NAME_PERSON/DOCUMENT".
     * @param followXRef When <code>true</code> and the key's own value grants the permission,
     *      every permission in the cross reference array ('Grants') must be granted as well.
     *      When <code>false</code>, only the key's stored value is used.
     * @return <code>true</code> if the permission has been granted; <code>false</code> otherwise.
     *      A key that cannot be split into parts is treated as granted.
     */
    public boolean isPermitted(String key, boolean followXRef) {
        boolean result = true;
        String tok[] = UserManager.getKeyParts(key);
        if (tok != null) {
            result = isPermitted(tok, followXRef);
        }
        return result;
    }


    /**
     * Determines if a permission is granted for this user.
     * The cross reference application process is assumed.
     *
     * @param keyElems Individual key parts for the permission.
     *     e.g. &quot;{ REALM_KEY };{ OBJECT_TYPE_KEY };{ OBJECT_NAME_KEY };{ PERMISSION }&quot;
     * @return Boolean <code>true</code> if the key has been granted; <code>false</code> otherwise.
     */
    public boolean isPermitted(String[] keyElems) {
        return isPermitted(keyElems, true);
    }


    /**
     * Determines if a permission is granted for this user.
     * A permission without a stored value is treated as granted.
     *
     * @param keyElems Individual key parts for the permission.
     *     e.g. &quot;{ REALM_KEY };{ OBJECT_TYPE_KEY };{ OBJECT_NAME_KEY };{ PERMISSION }&quot;
     * @param followXRef - if <code>true</code> applies cross reference permissions.
     * @return Boolean <code>true</code> if the key has been granted; <code>false</code> otherwise.
     */
    public boolean isPermitted(String[] keyElems, boolean followXRef) {
        boolean result = true;

        // Obtain the core/direct permission object, or null if not found.
        Object permObj = getPermissionObject(keyElems);
        if (permObj != null) {

            // Get true/false result from the permission value.
            if (permObj instanceof Boolean) {
                result = ((Boolean) permObj).booleanValue();
            } else if (permObj instanceof String) {
                String tmp = ((String) permObj).toUpperCase();
                if (tmp.length() > 0) {
                    result = tmp.charAt(0) == 'T';
                }
            }

            // Apply cross reference grants, if needed.
            if (result && followXRef) {

                // Append the REALIN/OT/ON part for the key prefix for the permission.
                String fullKey = UserManager.getFullKey(keyElems);

                // Get the cross reference array for the given permission key.
                Array xRef = UserManager.getPermissionXRef(fullKey);

                // Go through the granted permissions - abort at the first False result.
                if (xRef != null) {
                    Enumeration refElems = xRef.elements();
                    while (result && refElems.hasMoreElements()) {
                        String grantedPermission = (String) refElems.nextElement();

                        // Compute the result for the currently granted permission (recursive call).
                        result = this.isPermitted(grantedPermission, followXRef);

                        // Result remains true for an empty cross reference array.
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns 'mutability' status for this permission.
     * A permission whose string value has 'I' as second character is immutable.
     *
     * @return <code>true</code> if the permission is mutable; <code>false</code> if it is immutable.
     */
    public boolean isMutablePermission(String[] keyElems) {
        boolean isMutable = true;

        // Obtain the core/direct permission object, or null if not found.
        Object permObj = getPermissionObject(keyElems);
        if (permObj != null) {

            // Get mutable/immutable result from the permission value.
            if (permObj instanceof String) {
                String tmp = ((String) permObj).toUpperCase();
                if (tmp.length() > 1) {
                    isMutable = (tmp.charAt(1) != 'I');
                }
            }
        }
        return isMutable;
    }

    private Object getPermissionObject(String[] keyElems) {
        Object retObj = null;
        PropertySet realmSet;
        PropertySet objectTypeSet;
        PropertySet objectNameSet;
        // permissionElement property: No propertySet for permission

        // Traverse REALM, (ENTITY_TYPE), ENTITY_NAME hierarchy.
        if (permissions != null) {
            // Traverse REALM with fall through to wild card ("*").
            realmSet = findMostSpecific(permissions, keyElems[UserManager.KEY_REALM_INDEX]);
            if (realmSet != null) {

                // Traverse OBJECT_TYPE with fall through to wild card ("*").
                objectTypeSet = findMostSpecific(realmSet, keyElems[UserManager.KEY_OBJECTID_INDEX]);
                if (objectTypeSet != null) {

                    // Traverse OBJECT_NAME with fall through to wild card ("*").
                    objectNameSet = findMostSpecific(objectTypeSet, keyElems[UserManager.KEY_OBJECTNAME_INDEX]);
                    if (objectNameSet != null) {

                        // Within the entity name property set, look up the permission (no fall through).
                        // The permission value is a String or a Boolean.
                        // If the property is not found, null is returned.
                        retObj = objectNameSet.getProperty(keyElems[UserManager.KEY_PERMISSION_INDEX]);
                    }
                }
            }
        }
        return retObj;
    }

    /**
     * Sets a permission value for this user.
     *
     * @param key The permission key in the format "RealmKey/ObjectTypeKey/ObjectNameKey/PermissionKey".
     *     e.g. "COMMON/CORP_OBJECT_TYPE/CORP_OBJECT_NAME_PERSON/DOCUMENT".
     * @param allowed true to grant this permission; false otherwise.
     */
    public void setPermission(String key, boolean allowed) {
        setPermission(key, allowed, false);
    }


    /**
     * Sets a permission value for this user.
     *
     * @param key The permission key in the format "RealmKey/ObjectTypeKey/ObjectNameKey/PermissionKey".
     *     e.g. "COMMON/CORP_OBJECT_TYPE/CORP_OBJECT_NAME_PERSON/DOCUMENT".
     * @param allowed true to grant this permission; false otherwise.
     * @param followXRef When <code>true</code>, the cross reference array ('Grants' or 'Dependents' if not allowed)
     *      is traversed, and the same method is called recursively for the items in the array with the same allowed value
     *      that was passed to the caller.
     */
    public void setPermission(String key, boolean allowed, boolean followXRef) {
        if (key != null) {
            String[] tokens = UserManager.getKeyParts(key);
            if (tokens != null) {
                setPermission(tokens, allowed, followXRef);
            }
        }
    }


    public void setPermission(String[] keyElems, boolean allowed, boolean followXRef) {
        PropertySet realmSet;
        PropertySet objectTypeSet;
        PropertySet objectNameSet;
        Object oldPermVal;
        // permissionElement property: No propertySet for permission.

        if (permissions != null) {
            // Traverse REALM with fall through to wild card ("*").
            realmSet = findMostSpecific(permissions, keyElems[UserManager.KEY_REALM_INDEX]);
            if (realmSet != null) {

                // Traverse OBJECT_TYPE with fall through to wild card ("*").
                objectTypeSet = findMostSpecific(realmSet, keyElems[UserManager.KEY_OBJECTID_INDEX]);
                if (objectTypeSet != null) {

                    // Traverse OBJECT_NAME with fall through to wild card ("*").
                    objectNameSet = findMostSpecific(objectTypeSet, keyElems[UserManager.KEY_OBJECTNAME_INDEX]);
                    if (objectNameSet != null) {

                        // Within the object name property set, set the permission as a Boolean.
                        String permName = keyElems[UserManager.KEY_PERMISSION_INDEX];
                        oldPermVal = objectNameSet.getProperty(permName);
                        objectNameSet.putProperty(permName, new Boolean(allowed));

                        // Indicate that the object has been modified.
                        if (oldPermVal instanceof Boolean) {
                            if (((Boolean) oldPermVal).booleanValue() != allowed) {
                                setDirty(true);
                            }
                        } else if (oldPermVal instanceof String) {
                            if ((((String) oldPermVal).length() > 0 && ((String) oldPermVal).toUpperCase().charAt(0) != 'T') == allowed) {
                                setDirty(true);
                            }
                        }

                        // Apply cross reference grants, if needed.
                        if (followXRef) {

                            // Append the REALIN/OT/ON part for the key prefix for the permission.
                            String fullKey = UserManager.getFullKey(keyElems);

                            // Get the cross reference for the given permission key unless we're manipulating a
                            // 'not allowed' type permission, in which case we get the cross reference dependent.
                            Array xRef;

                            if (allowed) {
                                xRef = UserManager.getPermissionXRef(fullKey);
                            } else {
                                xRef = UserManager.getDependentXRef(fullKey);
                            }

                            // Go through all referenced permissions.
                            if (xRef != null) {
                                Enumeration refElems = xRef.elements();
                                while (refElems.hasMoreElements()) {
                                    String grantedPermission = (String) refElems.nextElement();

                                    // Recursive set permission - will apply the same cross reference chain.
                                    setPermission(grantedPermission, allowed, true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Given a propertyset for a specific realmKey, objecttype, or objectname,
     * return the most specific property set for the corresponding key value.
     * If no specific object is found, then the "all purpose" wildcard is used.
     * (i.e. "*" object).
     */
    private PropertySet findMostSpecific(PropertySet pSet, String key) {
        PropertySet retPS;
        key = nullToWild(key);

        // Find the most specific PropertySet.
        retPS = (PropertySet) pSet.getProperty(key);
        if (retPS == null && key != "*") {

            // Try the '*' wildcard.
            retPS = (PropertySet) pSet.getProperty("*");
        }
        return retPS;
    }

    private String nullToWild(String key) {
        return (key == null || key.length() == 0) ? "*" : key;
    }


    /* ///////////////////////////////////////////////////////////////////////////////
     * Construction/initialization.
     */

    /**
     * Initializes this User from a (bean) mutable set.
     *
     * @param beanIn The bean being used as the base.
     * @return This object itself, fully initialized.
     */
    public Object initialize(MutablePBased beanIn)
            throws InvalidObjException {
        /////
        ///// Copy the bean properties.
        ////
        setProperties(beanIn.getProperties());

        /////
        ///// Move the permissions set into its own member variable.
        ////
        setPermissions((PropertySet) getProperty("-2012"));
        removeProperty("-2012");

        return this;
    }


    /**
     * Constructor for a new user.
     */

    public User() {
        super("USER");
    }


    /**
     * Constructor for a new user.
     *
     * @param userId The ID of the user.
     */
    public User(String userId) {
        super("USER");
        String s = "";
        if (userId != null) {
            s = new String(userId);
        }
        putProperty("-12000", s);
    }


    /**
     * Constructor for a new user.
     *
     * @param userId The ID of the user.
     * @param patternUId The pattern user ID.
     */
    public User(String userId, String patternUId) {
        super("USER");
        String s = "";
        if (userId != null) {
            s = new String(userId);
        }
        putProperty("-12000", s);

        s = "";
        if (patternUId != null) {
            s = new String(patternUId);
        }
        putProperty("-12103", s);
    }


    /**
     * Copy constructor.
     */
    public User(User srcUser) {
        super("USER");
        setProperties(srcUser.getProperties());
        if (srcUser.permissions != null) {
            this.permissions = new PropertySet();
            setPermissions(srcUser.getPermissions());
        }
        setDirty(false);
    }


    /* ///////////////////////////////////////////////////////////////////////////////
     * Other instance members.
     */

    private boolean isDirty = false;

    /**
     * Used to determine if user has been changed.
     *
     * @return <code>true</code> if the user has been modified.
     */
    public boolean isDirty()  {
        return isDirty;
    }

    public void setDirty(boolean i)  {
        isDirty = i;
    }


    /**
     * Set the permissions set of user.
     *
     * @param permissionIN Permissions set.
     */
    public void setPermissions(PropertySet permissionIN) {
        this.permissions = new PropertySet();
        if (permissionIN != null) {
            this.permissions.setProperties(permissionIN.getProperties());
        }
    }


    /**
     * Return the permission set for this User.
     *
     * @return The full permissions set.
     */
    public final PropertySet getPermissions() {
        return this.permissions;
    }


    /**
     * Provides a complete view of this user fully initialized, as a PropertySet.
     */
    public PropertySet toPropertySet() {
        PropertySet ps = new PropertySet();
        ps.setProperties(this.getProperties());

        if (permissions != null) {
            ps.putProperty("-2012", permissions);
        }
        return ps;
    }


    /**
     * Permissions dump, mostly for debugging.
     */
    public void dumpPermissions() {
        PropertySet realm;
        PropertySet objectType;
        PropertySet objectName;
        PropertyElement p;
        Enumeration realms;
        Enumeration objectTypes;
        Enumeration objectNames;
        Enumeration perms;
        String realmName;
        String objectTypeName;
        String objectNameName;
        String permName;

        Function fn = null;

        // Traverse outermost (realms) elements.
        PropertySet permission = getPermissions();
        fn.print("------ Permissions Dump for User: " + getUserId() + " ------");
        if (permission != null) {
            realms = permission.propertyElements();
            while (realms.hasMoreElements()) {

                // Get realm and corresponding object type set.
                p = (PropertyElement) realms.nextElement();
                realmName = p.getName();
                realm = (PropertySet) p.getValue();

                // Traverse object types.
                objectTypes = realm.propertyElements();
                while (objectTypes.hasMoreElements()) {

                    // Get object type and corresponding object name set.
                    p = (PropertyElement) objectTypes.nextElement();
                    objectTypeName = p.getName();
                    objectType = (PropertySet) p.getValue();

                    // Traverse entity names.
                    objectNames = objectType.propertyElements();
                    while (objectNames.hasMoreElements()) {

                        // Get entity name and corresponding permission set.
                        p = (PropertyElement) objectNames.nextElement();
                        objectNameName = p.getName();
                        objectName = (PropertySet) p.getValue();

                        // Traverse permission set.
                        perms = objectName.propertyElements();
                        while (perms.hasMoreElements()) {

                            // Get permission name and value.
                            p = (PropertyElement) perms.nextElement();
                            permName = p.getName();
                            String value = p.getValue().toString();
                            fn.print(realmName + "/" + objectTypeName + "/" + objectNameName + "/" + permName + " = " + value);
                        }
                    }
                }
            }
            fn.print("------ End of Permissions Dump ------");
        }
    }


    /**
     * Standard toString().
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("User Object: UserId=");
        sb.append(getUserId()).append(", Name= ").append(getName()).append(", Description=").
        append(getDescription()).append(", Last Mod Date=").append(getLastModDate()).
        append(", Last Mod User=").append(getLastModUser()).append(", isDirty=").append(this.isDirty);

        return sb.toString();
    }
}
