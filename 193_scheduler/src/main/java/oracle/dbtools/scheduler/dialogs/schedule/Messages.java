/*
 * Looks up localized text for the schedule dialogs in one resource bundle loaded when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, e.g. !TITLE!, instead
 * of throwing.
 */
package oracle.dbtools.scheduler.dialogs.schedule;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.dialogs.schedule.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
		// prevent instantiation
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
