/*
 * Looks up localized report strings by key in a resource bundle loaded once when the class
 * initializes; a missing key never throws.
 */
package oracle.dbtools.raptor.report;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Convenience for managing i18n
 */
public class Messages {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.report.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() { }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back marked, e.g. "Foo.1" becomes "!Foo.1!".
      return '!' + key + '!';
    }
  }
}
