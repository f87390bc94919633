/*
 * Looks up this package's localized strings from a resource bundle loaded once at class
 * initialization. It can optionally fill placeholders with MessageFormat.
 */
package oracle.dbtools.migration.teradata.offline;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	  private static final String BUNDLE_NAME = "oracle.dbtools.migration.teradata.offline.messages";

	  private static final ResourceBundle RESOURCE_BUNDLE =
	    ResourceBundle.getBundle( BUNDLE_NAME );
	  
	  private Messages() {
	  }
	  
	  public static String getString( String key, Object[] parms ) {
	    // Formatting is applied to the looked-up text, including the fallback text for a missing
	    // key.
	    return MessageFormat.format( Messages.getString( key ), parms );
	  }

	  public static String getString( String key ) {
	    try {
	      return RESOURCE_BUNDLE.getString( key );
	    } catch ( MissingResourceException e ) {
	      // A missing key yields the key wrapped in exclamation marks, for example "!foo!",
	      // instead of throwing.
	      return '!' + key + '!';
	    }
	  }

}
