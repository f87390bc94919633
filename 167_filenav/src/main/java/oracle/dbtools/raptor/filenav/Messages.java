package oracle.dbtools.raptor.filenav;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the files navigator, from the messages bundle of this package.
 */
public class Messages {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.filenav.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /** The text of key; a missing key shows as !key!. */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
