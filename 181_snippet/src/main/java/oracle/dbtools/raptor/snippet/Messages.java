package oracle.dbtools.raptor.snippet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.snippet.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /**
   * @param key the key for the desired string
   * @return the string for the given key
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      // A missing key returns the key wrapped in '!' marks, never null and never throws, so an
      // absent entry shows up visibly in the UI.
      return '!' + key + '!';
    }
  }
}
