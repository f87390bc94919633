/*
 * Static helpers over VersionNumber: one truncates a version to four elements, the other orders
 * two version strings.
 */
package oracle.dbtools.rest.utils.version;

public class VersionFormat {
	private static final int MAX_VERSION_COMPARE = 4;
	
	
	public static VersionNumber getReleaseFormat(final String longVersion) {		
		VersionNumber versionNumber;
		
		// Each pass drops the last element, so "3.0.5.0.0" becomes 3.0.5.0.
		for(versionNumber = VersionNumber.valueOf(longVersion); versionNumber.size() > MAX_VERSION_COMPARE; versionNumber = versionNumber.modify().pop().build()) {}
		
		return versionNumber;
	}
	
	
	public static boolean isEarlierVersion(final String version, final String other) throws Exception {
		return VersionNumber.valueOf(version).isEarlierThan(other);
	}
}
