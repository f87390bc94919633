package oracle.dbtools.migration.workbench.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides a simple helper to get messages from the properties file.
 *
 */
public class Message
{
  /**
   * The bundle is loaded when the class is first used; if it is missing, class initialization
   * fails.
   */
  private static final String       BUNDLE_NAME     = "oracle.dbtools.migration.workbench.plugin.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Create an instance, although it won't be called
   */
  private Message()
  {
  }

  /**
   * Get a message
   * Returns the key surrounded with !!'s if no match exists
   */
  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key gives "!key!" instead of throwing, so absent entries show up in the UI.
      return '!' + key + '!';
    }
  }
}
