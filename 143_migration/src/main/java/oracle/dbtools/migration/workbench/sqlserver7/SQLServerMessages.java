/*
 * Looks up text by key in the sqlservermessages bundle, loaded once at class initialization; a
 * missing key yields !key! instead of an exception.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SQLServerMessages {
	
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.sqlserver7.sqlservermessages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private SQLServerMessages() {
	}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
