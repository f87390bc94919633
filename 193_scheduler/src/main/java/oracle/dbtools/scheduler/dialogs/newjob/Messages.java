/*
 * Looks up localized text in the newjob messages bundle, which is loaded once when the class
 * initializes.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.dialogs.newjob.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, so "X" returns "!X!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
