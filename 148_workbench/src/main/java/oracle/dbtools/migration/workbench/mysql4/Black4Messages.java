/*
 * Looks up localized strings for this package from a resource bundle that is loaded once, when the
 * class initializes.
 */
package oracle.dbtools.migration.workbench.mysql4;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Black4Messages {

	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.mysql4.Black4Messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("oracle.dbtools.migration.workbench.mysql4.Black4Messages"); //$NON-NLS-1$

	private Black4Messages() {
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
			// A missing key comes back as the key between exclamation marks, so Foo yields !Foo!
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
