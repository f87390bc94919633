/*
 * Looks up localized strings for this package from its resource bundle, returning the key wrapped
 * in exclamation marks, such as "!Foo!", when no entry exists.
 */
package oracle.dbtools.migration.datamove.online;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.datamove.online.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
