/*
 * Looks up localized strings in the accessmessages bundle, which is loaded once when the class
 * initialises; a missing key returns the key wrapped in exclamation marks, such as !foo!, instead
 * of throwing.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AccessMessages {
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.plugin.accessmessages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME);

  private AccessMessages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
