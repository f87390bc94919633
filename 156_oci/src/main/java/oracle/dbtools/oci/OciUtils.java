/*
 * Static helpers for profile-based Properties lookups that fall back to a DEFAULT entry, and for
 * expanding a leading tilde to the user's home directory.
 */
package oracle.dbtools.oci;

import java.util.Properties;

public class OciUtils {
	
	public static String getInheritedProperty(Properties properties, String profile, String property) {
    	String DEFAULT = "DEFAULT";
    	// Keys are plain concatenations without a separator, so profile "prod" and property "key"
    	// look up "prodkey".
    	String item = properties.getProperty(profile + property);
    	if (item == null) {
    	    item = properties.getProperty(DEFAULT + property);
    	}
    	return item;
    };
    
    public static String substituteHomeDirectory(String filePath) {
    	
    	if (filePath.startsWith(("~"))) {
    		// Only the first character is replaced, so "~/x" becomes the home path followed by
    		// "/x".
    		return System.getProperty("user.home") + filePath.substring(1);
    	} else {
    		return filePath;
    	}    
    };
}
