/*
 * Resolves localized strings for this package from the messages bundle, which is loaded once when
 * the class initializes.
 */
package oracle.dbtools.migration.workbench.mysql5;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.mysql5.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("oracle.dbtools.migration.workbench.mysql5.messages"); //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Get the resource string.
	 * 
	 * @param key
	 *            the key.
	 * @return the value.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key absent from the bundle comes back as !key!, so a missing entry shows up in the
			// text rather than throwing.
			return '!' + key + '!';
		}
	}
}
