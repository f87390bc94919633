/*
 * Looks up the object viewers' texts in a resource bundle that is loaded once, when the class
 * initialises.
 */
package oracle.dbtools.raptor.oviewer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Convenience for managing i18n: the object viewers' texts.
 */
public class Messages {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.oviewer.Messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() { }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back as, for example, "!title!" instead of throwing, so the gap shows
      // on screen.
      return '!' + key + '!';
    }
  }
}
