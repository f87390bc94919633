/*
 * Looks up text by key in one resource bundle, loaded when the class initializes; a key missing
 * from the bundle comes back wrapped in exclamation marks.
 */
package oracle.dbtools.migration.capture;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message bundle.
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.capture.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "abc" returns "!abc!" rather than throwing.
			return '!' + key + '!';
		}
	}
}
