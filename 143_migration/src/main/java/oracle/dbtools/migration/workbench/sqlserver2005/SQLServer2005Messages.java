/*
 * Returns text for a key from the sql2005messages resource bundle, which is loaded once when the
 * class initializes.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SQLServer2005Messages {

  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.sqlserver2005.sql2005messages";

  private static final ResourceBundle RESOURCE_BUNDLE =
          ResourceBundle.getBundle(BUNDLE_NAME);

  private SQLServer2005Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back as !key! instead of raising an exception.
      return '!' + key + '!';
    }
  }

}
