/*
 * Looks up this package's localized strings in a bundle loaded once at class initialization; a
 * missing key returns as !key!, e.g. Foo gives !Foo!, instead of throwing.
 */
package oracle.dbtools.migration.datamove;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.datamove.messages"; //$NON-NLS-1$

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
