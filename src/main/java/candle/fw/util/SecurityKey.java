package candle.fw.util;

import candle.kjr.trace.Unit;
import candle.kjr.util.EGG1;

/** SecurityKey provides functions to keep, and provide, the application security keys
* in a secure manner.  Authority keys consist of a (a)key string and a (b)value
* string.  To hide the strings an obfuscation is performed on the strings
* thereby not leaving them in a human readable form within the JVM (as would be
* possible with just the call to String)
* 
* In addition to the defined members of a key, this class contains:
* &quot;appId&quot;              is the application GUID, example - &quot;cnp&quot;,
*                         &quot;kntx&quot;,
*                         &quot;kos&quot;,
*                         &quot;ualrt&quot;
* &quot;appName&quot;            is application display string
* &quot;nodeId&quot;             is name of managed systems,
*                         usable as unique id (within application) for key entry
*/
public class SecurityKey
{
	static Unit unit = null;
	/** fixed definitions for cipher types */
	public static final int Clear = 0;
	/**
	 * Cipher ids are handed to EGG1 unchanged. For the flip argument of the getters, any value
	 * other than Clear means the cloaked form is returned.
	 */
	public static final int Cloaked = 1;

	/** fixed definitions for retrieval case types */
	static public final int MixedCase = 0;
	/**
	 * Any caseI other than UpperCase or LowerCase leaves the user id as stored.
	 */
	static public final int UpperCase = 1;
	static public final int LowerCase = 2;


	/** node identifier                   */
	private transient String nodeId;
	/** application id                    */
	private transient String appId;
	/** application display string        */
	private transient String appName;
	/** user identifier                   */
	private transient String userId;
	/** password                          */
	private transient String password;

	/** default constructor. */
    public SecurityKey()
	{
		init(null, null, null);
    }
	
	/** construct key based on provide key object contents
     * @param	other		- other SecurityKey object to initialize this instance
     */
    public SecurityKey(SecurityKey other)
	{
		init(other.appId, other.nodeId, other.appName);
		setUserId(other.userId);
		setPassword(other.password);
	}
	
	/** construct key based on provide appId
     * @param	appIdI	app id
     */
    public SecurityKey(String appIdI)
	{
		init(appIdI, null, null);
	}

	/** construct key based on provide appId and nodeId
     * @param	appIdI	app id
     * @param	nodeIdI	node id
     */
    public SecurityKey(String appIdI, String nodeIdI)
	{
		init(appIdI, nodeIdI, null);
	}

	/** construct key based on provide appId, nodeId and appName
     * @param	appIdI	app id
     * @param	nodeIdI	node id
     * @param	appNameI		app display name
     */
    public SecurityKey(String appIdI, String nodeIdI, String appNameI)
	{
		init(appIdI, nodeIdI, appNameI);
	}

	/** initialize members with string values
     * @param	appIdI	app id
     * @param	nodeIdI	node id
     * @param	appNameI		app display name
     */
    private void init(String appIdI, String nodeIdI, String appNameI)
	{
		// Constructors store null ids as empty strings, so equals can compare appId and nodeId
		// directly; the setters below store null as given.
		appId = ((appIdI != null) ? appIdI : "");
		nodeId = ((nodeIdI != null) ? nodeIdI : "");
		appName = ((appNameI != null) ? appNameI : "");
	}

	/** set cloaking cipher
     * @param	cipherI		- cipher ID to set (default set by construction)
     */
    public void setCipherType(int cipherI)
	{
		// Both values are read as clear text under the old cipher before cipherType changes, then
		// stored again under the new one. Switching first would decode the stored strings with the
		// wrong cipher.
		if (cipherType != cipherI) {
    		String tmpId  = getUserId(Clear);
	    	String tmpPwd = getPassword(Clear);
	    	cipherType = cipherI;
		    setUserId(tmpId);
	    	setPassword(tmpPwd);
			tmpId = tmpPwd = "";
		}
	}

	/** get current cloaking cipher
     * @return cipherType value
     */
    public int getCipherType()
	{
		return cipherType;
	}

	/** return clone of current object instance
     * @return  Object instance clone
     */
    public Object clone()
	{
		// copyObj takes the stored strings and cipherType together, so the clone decodes them
		// exactly as this key does.
		SecurityKey rc = new SecurityKey();
		if (rc != null)
			rc.copyObj(this);
		return rc;
	}

	/** copy contents of passed object to current object instance
     * @param referenceI  object to copy to current instance
     */
    public void copyObj(SecurityKey referenceI)
	{
		// Copies the stored, cloaked strings as they are. cipherType must travel with them, or
		// they would be decoded under a different cipher.
		appId = referenceI.appId;
		appName = referenceI.appName;
		nodeId = referenceI.nodeId;
		userId = referenceI.userId;
		password = referenceI.password;
		cipherType = referenceI.cipherType;
	}

	/** content equivalence method.
     * @param	compare	- other SecurityKey object to compare to this instance
     */
    public boolean equals(Object compare)
	{
		// Identity is appId plus nodeId only. Keys that differ just in appName, user id or
		// password are equal, and the manager's lookups match on this.
		if (((SecurityKey)compare).appId.equals(appId) &&
			((SecurityKey)compare).nodeId.equals(nodeId))
			return true;
		else
			return false;
	}

	/** hash code consistent with equals (appId plus nodeId only).
     * @return hash code value
     */
    public int hashCode()
	{
		int h = (appId != null) ? appId.hashCode() : 0;
		return (31 * h) + ((nodeId != null) ? nodeId.hashCode() : 0);
	}

	/** defines logon user id
     * @param 	userName	- user name
     */
	public void setUserId(String userName)
	{
		// Null or empty names are stored as "", so userId is null only before the first call.
		userId = cloak(userName, cipherType);
	}

	/** get logon user id as stored
     *	@return string - cloaked user id string
     */
    public final String getUserId()
	{
		// Returns the cloaked form; null until setUserId has been called.
		return userId;
	}

	/** get user id name
     *	@return logon user ID name
     */
    public String getUserId(int flip)
	{
		return getUserId(MixedCase, flip);		// default to mixedcase
	}

	/** get user id name
     * @param 	caseI	- case retrieval type
     *	@return logon user ID name
     */
    public String getUserId(int caseI, int flip)
	{
		String rc = "";

		// Case is changed on the clear text, and only then cloaked again when flip is not Clear.
		String tmp = deCloak(userId, cipherType);
		switch (caseI) {
			case UpperCase:
				tmp = tmp.toUpperCase();
				break;
			case LowerCase:
				tmp = tmp.toLowerCase();
				break;
			default:
				break;
		}
		rc = (flip == Clear) ? tmp : cloak(tmp, cipherType);
		return rc;
	}

	/** defines logon password
     * @param 	pword	- password
     */
    public void setPassword(String pword)
	{
		password = cloak(pword, cipherType);
	}

	/** get logon password
     * @param flip      - Clear for clear text, otherwise the cloaked value
     * @return password value
     */
    public String getPassword(int flip)
	{
		String rc = "";
		// Any flip other than Clear returns the stored cloaked string untouched.
		rc = (flip == Clear) ? deCloak(password, cipherType) : password;
		return rc;
	}

	/** clear text string to obfuscated string (default cloaked cipher)
     * @param	string	clear text string to cloak
     * @return  cloaked string
     */
    public static String cloak(String string)
	{
		return cloak(string, Cloaked);
	}

	/** clear text string to obfuscated string
     * @param	string	clear text string to cloak
     * @param	cipherI	cipher to use
     * @return  cloaked string
     */
    public static String cloak(String string, int cipherI)
	{
		String rc = "";

		// Null and empty input give "" without reaching EGG1.
		if ((string != null) && (string.length() > 0))
		{
			String tmp = string;
			// The Cloaked form carries a space on each side, which deCloak trims. The trim also
			// removes the value's own leading and trailing whitespace, so " ab " comes back as
			// "ab".
			if (cipherI == Cloaked) {
				StringBuffer buf = new StringBuffer(" ");
				buf.append(tmp).append(" ");
				tmp = buf.toString();
			}		
			rc = EGG1.scramble(tmp, cipherI);
		}
		return rc;
	}

	/** obfuscated string to clear text string (default cloaked cipher)
     * @param	string	obfuscated string to decloak
     * @return  clear text string
     */
    public static String deCloak(String string)
	{
		return deCloak(string, Cloaked);
	}

	/** obfuscated string to clear text string
     * @param	string	obfuscated string to decloak
     * @param	cipherI	cipher used for decloaking obfuscated string
     * @return  clear text string
     */
    public static String deCloak(String string, int cipherI)
	{
		String rc = "";

		if ((string != null) && (string.length() > 0))
		{
			rc = EGG1.unScramble(string, cipherI);
			// Only Cloaked strings are trimmed; Clear input comes back with its spaces.
			if (cipherI == Cloaked)
				rc = rc.trim();			// trim off the added delimiters
		}
		return rc;
	}

	/** setter for nodeId member
     * @param nodeIdI	node id
     */
	public void setNodeId(String nodeIdI)
	{
		// Unlike the constructors, stores null as given.
		nodeId = nodeIdI;
	}
	/** getter for nodeId member
     * @return current nodeId string
     */
	public String getNodeId()
	{
		return nodeId;
	}

	/** setter for appId member
     * @param appIdI	app id
     */
	public void setAppId(String appIdI)
	{
		appId = appIdI;
	}
	/** getter for appId member
     * @return current appId string
     */
	public String getAppId()
	{
		return appId;
	}

	/** setter for appName member
     * @param appNameI	application name
     */
	public void setAppName(String appNameI)
	{
		appName = appNameI;
	}
	/** getter for appName member
     * @return current appName string
     */
	public String getAppName()
	{
		return appName;
	}

    /** stream/local serialization id */
	static final long serialVersionUID = 262144L;
	/** current cipher type */
	private transient int cipherType = Cloaked;		// default cipher type to use
}
