/*
 * Looks up strings in the navigator messages bundle, which is loaded once when the class
 * initializes; a missing key returns the key wrapped in exclamation marks, such as "!FOO!",
 * instead of throwing.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.navigator.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    String value = null;
    try {
      value = RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      value = "!" + key + "!";
    }
    return value;
  }
}
