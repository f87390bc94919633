/*
 * Looks up workbench texts by key in one resource bundle, loaded once at class initialization; a
 * key the bundle lacks yields the key marked rather than an exception.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static access to the workbench messages bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key FOO gives "!FOO!", so the gap shows on screen instead of failing.
			return '!' + key + '!';
		}
	}
}
