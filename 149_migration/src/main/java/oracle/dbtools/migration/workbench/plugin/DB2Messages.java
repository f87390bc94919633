/*
 * Looks up text by key in one resource bundle loaded when the class initializes, with no argument
 * formatting.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DB2Messages
{
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.plugin.db2messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.plugin.db2messages");

  private DB2Messages() {}

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {}
    // A missing key is returned marked instead of throwing, so key "x" gives "!x!".
    return '!' + key + '!';
  }
}
