/*
 * Static lookup of panel UI strings from the messages bundle, which is loaded once when the class
 * initializes. A missing key comes back wrapped in exclamation marks, for example "!TITLE!",
 * instead of throwing.
 */
package oracle.dbtools.sqlmonitor.panels;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "oracle.dbtools.sqlmonitor.panels.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
