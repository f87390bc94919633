/*
 * Reads localized text from a resource bundle loaded once when the class initializes; a key absent
 * from the bundle comes back as itself between exclamation marks, so "X" yields "!X!".
 */
package oracle.dbtools.migration.workbench.postgresql;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BlackMessages {

	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.postgresql.blackmessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private BlackMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
