/*
 * Looks up strings in the messages bundle, which is loaded once when the class initializes. A
 * missing key returns the key wrapped in exclamation marks, so FOO becomes !FOO!.
 */
package oracle.dbtools.raptor.migration.applications;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.migration.applications.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
