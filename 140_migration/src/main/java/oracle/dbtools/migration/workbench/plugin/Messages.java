package oracle.dbtools.migration.workbench.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides a simple helper to get messages from the properties file.
 */
public class Messages
{
  /**
   * Reads the "accessmessages" bundle, which is separate from the "messages" bundle used by
   * Message.
   */
  private static final String       BUNDLE_NAME     = "oracle.dbtools.migration.workbench.plugin.accessmessages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Create an instance, although it won't be called
   */
  private Messages()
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
      // A missing key gives "!key!" instead of throwing.
      return '!' + key + '!';
    }
  }
}
