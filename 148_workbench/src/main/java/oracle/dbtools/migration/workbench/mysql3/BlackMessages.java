/*
 * Looks up text from one resource bundle that is loaded once, when the class initializes, and
 * returns the key wrapped in exclamation marks if the bundle lacks it.
 */
package oracle.dbtools.migration.workbench.mysql3;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BlackMessages {
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.mysql3.blackmessages";

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private BlackMessages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // For key foo a missing entry yields !foo!, so callers never see MissingResourceException.
      return '!' + key + '!';
    }
  }
}
