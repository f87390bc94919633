/*
 * Supplies the default English texts for database-connection and SSH error messages, plus static
 * helpers to look them up. getBundle loads the bundle for the current locale once through
 * ResourceBundle and keeps it in a static field. get and res read one text by key, and format
 * fills {0}-style placeholders using MessageFormat. The key constants mirror the first column of
 * the contents table, so callers can use names instead of raw strings.
 */
package oracle.jdevimpl.db.resource;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class DBAdapterBundle extends ListResourceBundle {

  /**
   * ResourceBundle.getBundle creates bundle classes through this public no-argument constructor.
   */
  public DBAdapterBundle() {
  }

  public Object[][] getContents() 
  {
    return contents;
  }
  
  /**
   * Holds the bundle resolved on the first getBundle call, so it stays tied to the default locale
   * of that moment even if the locale changes later.
   */
  private static ResourceBundle instance;
  
  public final static ResourceBundle getBundle() 
  {
    if (instance == null) 
    {
	  // Lookup runs from most to least specific locale: with default de_DE it tries
	  // DBAdapterBundle_de_DE, then DBAdapterBundle_de, then this class, which is also the parent
	  // for any key a translation lacks.
	  instance = ResourceBundle.getBundle("oracle.jdevimpl.db.resource.DBAdapterBundle");
    }
    return instance;
  }
  
  public static String get(String key) 
  {
    // An unknown key throws MissingResourceException rather than returning null.
    return getBundle().getString(key);
  }
  
  public static String res(String key) 
  {
    return get(key);
  }
  
  public static String format(String pattern, Object ... arguments) 
  {
    // The first argument is a key, not a pattern: format(SSH_INVALID_PORT, "abc") yields "abc is
    // not a valid port number."
    return MessageFormat.format(get(pattern), arguments);
  }
  
  static final Object [][] contents = 
  {
    {"ERROR_INVALID_URL", "Invalid connection information specified.\n"
				+ "Verify the URL format for the specified driver."},
    {"ERROR_MISSING_PASS", "Password cannot be null or empty."},
    {"ERROR_SID_SERVICE_NAME", "Connection requires either a SID or Service Name"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Unsupported Oracle database version"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND", "Driver class not found. " + "\n" 
                                + "Verify the Driver location"},
    {"ERROR_INVALID_SUBTYPE", "The connection subtype {0} is not recognized."},
    {"SSH_HOST_MISSING", "No remote host was found in the connection url."},
    {"SSH_HOST_MULTIPLE", "A connection url must only contain one host name for SSH."},
    {"SSH_PORT_MISSING", "No remote port was found in the connection url."},
    {"SSH_PORT_MULTIPLE", "A connection url must only contain one port for SSH."},
    {"SSH_URL_PARSE_FAILED", "SSH is not supported for the given connection url."},
    {"SSH_NOT_SUPPORTED", "SSH is not supported for the given connection type."},
    {"SSH_INVALID_PORT", "{0} is not a valid port number."}
  };
  
  /**
   * Each constant's value equals its own key in the table above.
   */
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
  public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
