/*
 * Declares constants that implementing or importing classes share: a tracing switch, client
 * identification strings, a notice text and runtime support flags.
 */
package candle.fw;

public interface FW_Globals {
	/**
	 * Interface fields are implicitly public static final, so this switch is a compile-time
	 * constant.
	 */
	boolean IS_TRACING = false;
	String CLIENT_VERSION = "CJ196";
	String CLIENT_BUILD_LEVEL = "5243a";
	String IBMCopyright = "\n" + 
	"Licensed Materials - Property of Sample Vendor\n" + 
	"5724-C04\n" + 
	"Copyright Sample Vendor 2005 All Rights Reserved\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" + 	
	"disclosure restricted by GSA ADP Schedule Contract with\n" + 
	"Sample Vendor\n";
    boolean IS_JDK_1_3_1_SUPPORTED = true;
    boolean IS_JDK_1_4_2_SUPPORTED = false;
}
