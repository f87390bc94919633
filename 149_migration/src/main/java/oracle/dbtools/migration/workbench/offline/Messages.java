/*
 * Looks up text by key in one resource bundle loaded when the class initializes; the array form
 * then fills MessageFormat placeholders such as {0} with the given arguments.
 */
package oracle.dbtools.migration.workbench.offline;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.offline.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.offline.messages");

  private Messages() {}

  public static String getString(String key, Object[] arguments)
  {
    return MessageFormat.format(getString(key), arguments);
  }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {}
    // A missing key never throws: key "title" yields "!title!".
    return '!' + key + '!';
  }
}
