/*
 * Looks up strings in this package's messages bundle, loaded once when the class initializes. A
 * missing key returns the key wrapped in exclamation marks, for example "!MSG_X!", instead of
 * throwing.
 */
package oracle.dbtools.migration.workbench.plugin.access;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
   private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.plugin.access.messages"; //$NON-NLS-1$
   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
         .getBundle(BUNDLE_NAME);

   private Messages()
   {
   }

   public static String getString(String key)
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         return '!' + key + '!';
      }
   }
}
