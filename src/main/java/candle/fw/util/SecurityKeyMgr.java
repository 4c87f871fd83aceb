package candle.fw.util;

import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.SList;

/** SecurityKeyMgr is a singleton class which serves up various keys
* within a given application context.
*/
public class SecurityKeyMgr
{
	static Unit unit = null;
	/** singleton constructor
     */
	private SecurityKeyMgr()
	{
		// Runs once, from the static initializer of self, which is declared after keys so the
		// store already exists.
		SingletonManager.add(this);
	}

	/** creates a new logon security arena key
     * @param userName  logon user name
     * @param pword     logon password
     * @return true if key was added or replaced
    */
    public static boolean addLogonSecurityKey(String userName, String pword)
	{
		int nodeId = 0;
		/** application id                   */
		String appId = "kfw";
		/** application display string       */
		String appName = KfwBundle.getBundle().getString("CNP_TEXT").trim();
		// The null nodeId becomes "", so the logon key is found again by appId "kfw" and an empty
		// nodeId; appName plays no part in matching.
		SecurityKey key = new SecurityKey(appId, null, appName);
		key.setUserId(userName);
		key.setPassword(pword);
		return addSecurityKey(key, true);		// overwrite if exists
	}

	/** read the logon security key; automatically fills in defaults
     * @param create passed on to the key lookup
     * @return SecurityKey for the input request; if not found, will create one
    */
    public static SecurityKey getLogonSecurityKey(boolean create)
	{
		/** application id                   */
		String appId = "kfw";
		/** application display string       */
		String appName = KfwBundle.getBundle().getString("CNP_TEXT").trim();
		// Same appId and nodeId as addLogonSecurityKey, so this finds the key stored there.
		return getSecurityKey(appId, null, appName, create);
	}

	/** read the specified security keys; automatically fills in defaults
     * @param appId  application name
     * @param nodeId node name
     * @param appName application display text
     * @param create passed on to the key lookup
     * @return SecurityKey for the input request; if not found, will create one
    */
    public static SecurityKey getSecurityKey(String appId, String nodeId, String appName, boolean create)
	{
		return getSecurityKey(new SecurityKey(appId, nodeId, appName), create);
	}

	/** read the specified security key; automatically fills in defaults
     * @param sKey  SecurityKey representing decired data
     * @param create not evaluated; a key that is not found is always stored
     * @return SecurityKey for the input request; if not found, will create one
    */
    public static SecurityKey getSecurityKey(SecurityKey sKey, boolean create)
	{
		boolean dupcheck = false;
		SecurityKey sk = null;

		try {
			// Any exception from the lookup leaves sk null, which is treated as not found.
			sk = (SecurityKey)keys.find(sKey).get();
		} catch (Exception e) {
			// intentionally left empty
		}
		if (sk == null)	// if the value is not found, it must be newly created
		{
			// The caller's own instance is stored, so later changes to it show in later lookups.
			sk = sKey;
			dupcheck = true;
			addSecurityKey(sk, true);
		}
		if (sk.getUserId() == null)
		{
			dupcheck = true;
		}
		return sk;
	}
	
	/** add the indicated security key to the keys storage object
     * @param sKey  SecurityKey to be added to the store
     * @param replace indicates key should be replaced if existing
     * @return true if key was added or replaced; otherwise false
    */
    public static boolean addSecurityKey(SecurityKey sKey, boolean replace)
	{
		boolean rc = false;

		if (sKey != null)
		{
			// A stored key with the same appId and nodeId counts as present.
			if (keys.contains(sKey) == false)
			{
				keys.add(sKey);
				rc = true;
			}
			else if (replace)
			{
				// Swaps the stored entry for the new instance, so its credentials take effect.
				keys.replace(sKey, sKey);
				rc = true;
			}
		}
		return rc;
	}

	/** removes the indicated security keys from keys storage
     * @param key  key to be removed
     * @return true if key was found and removed, otherwise false.
    */
    public static boolean deleteSecurityKey(SecurityKey key)
	{
		boolean rc = false;
		// remove returns how many entries were removed; any nonzero count means the key was found.
		if (key != null)
			if (keys.remove(key) != 0)
				rc = true;
		return rc;
	}

	/** basic object store for the keys   */
	static private SList keys = new SList();
	/** security singleton      		 */
	static private SecurityKeyMgr self = new SecurityKeyMgr();
	
	static final long serialVersionUID = 262144L;
}
