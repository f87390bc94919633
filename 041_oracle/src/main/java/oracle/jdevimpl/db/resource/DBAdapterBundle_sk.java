/*
 * Provides the text for thirteen connection and SSH error keys under the locale code sk. The _sk
 * suffix is how ResourceBundle.getBundle locates this class. On first lookup ListResourceBundle
 * calls getContents, copies the rows into its own key table, and serves getString from it; keys
 * not present here are passed to the parent bundle chain.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_sk extends ListResourceBundle {

  /**
   * Gives back the one static array, not a copy. A null key or value in it makes
   * ListResourceBundle throw NullPointerException.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Every row is a key followed by its message, with the key equal to a constant below. Two
   * messages carry a {0} argument marker that the bundle returns unchanged for the caller to fill.
   * Two others contain \n, so they display as two lines.
   */
  static final Object[][] contents =
  {
    {
      "ERROR_INVALID_URL",
      "Boli zadan\u00e9 neplatn\u00e9 inform\u00e1cie o pripojen\u00ed.\n" +
      "Skontrolujte form\u00e1t URL pre zadan\u00fd ovl\u00e1da\u010d."
    },
    {
      "ERROR_MISSING_PASS",
      "Heslo nem\u00f4\u017ee by\u0165 null alebo pr\u00e1zdne."
    },
    {
      "ERROR_SID_SERVICE_NAME",
      "Pripojenie po\u017eaduje SID alebo n\u00e1zov slu\u017eby"
    },
    {
      "ERROR_UNSUPPORTED_ORACLE_VERSION",
      "Nepodporovan\u00e1 verzia datab\u00e1zy Oracle."
    },
 {
      "ERROR_DRIVER_CLASS_NOT_FOUND",
      "Trieda ovl\u00e1da\u010da sa nena\u0161la. \n" +
      "Overte umiestnenie ovl\u00e1da\u010da"
    },
{
      "ERROR_INVALID_SUBTYPE",
      "Podtyp pripojenia {0} nie je rozpoznan\u00fd."
    },
        {
      "SSH_HOST_MISSING",
      "V URL pripojenia sa nena\u0161iel vzdialen\u00fd hostite\u013e."
    },
        {
      "SSH_HOST_MULTIPLE",
      "URL pripojenia mus\u00ed obsahova\u0165 len jeden n\u00e1zov hostite\u013ea pre SSH."
    },
        {
      "SSH_PORT_MISSING",
      "V URL pripojenia sa nena\u0161iel vzdialen\u00fd port."
    },
        {
      "SSH_PORT_MULTIPLE",
      "URL pripojenia mus\u00ed obsahova\u0165 len jeden port pre SSH."
    },
       {
      "SSH_URL_PARSE_FAILED",
      "Protokol SSH nie je podporovan\u00fd pre dan\u00fa adresu URL pripojenia."
    },
      {
      "SSH_NOT_SUPPORTED",
      "Protokol SSH nie je podporovan\u00fd pre dan\u00fd typ pripojenia."
    },
          {
      "SSH_INVALID_PORT",
      "{0} nie je platn\u00e9 \u010d\u00edslo portu."
    }
  };

  /**
   * Constants naming each key, holding exactly that name as their value. They are compile-time
   * constants, so referring classes get the value copied in at compile time.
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
