/*
 * Supplies the message text for thirteen connection and SSH error keys under the locale code ro.
 * ResourceBundle.getBundle picks this class by the _ro suffix on the base name, then
 * ListResourceBundle calls getContents on first lookup and builds its key table from the rows.
 * getString answers from that table, and a key absent here is looked up in the parent bundle chain
 * that getBundle sets up.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_ro extends ListResourceBundle {

  /**
   * Returns the shared static array itself on every call, not a copy. ListResourceBundle throws
   * NullPointerException if any key or value in it is null.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is {key, message}, and its key string equals one of the constants below. The bundle
   * leaves the {0} in two messages as written, so the caller must substitute the value. An
   * embedded \n puts two messages on two lines.
   */
  static final Object[][] contents =
  {
    {
      "ERROR_INVALID_URL",
      "Au fost specificate informa\u0163ii de conectare nevalide.\n" +
      "Verifica\u0163i formatul URL-ului pentru driverul specificat."
    },
    {
      "ERROR_MISSING_PASS",
      "Parola nu poate fi nul\u0103 sau goal\u0103."
    },
    {
      "ERROR_SID_SERVICE_NAME",
      "Conectarea necesit\u0103 fie un SID, fie un nume al serviciului"
    },
    {
      "ERROR_UNSUPPORTED_ORACLE_VERSION",
      "Versiune BD Oracle neacceptat\u0103 "
    },
 {
      "ERROR_DRIVER_CLASS_NOT_FOUND",
      "Clasa driverului nu a fost g\u0103sit\u0103. \n" +
      "Verifica\u0163i loca\u0163ia driverului"
    },
{
      "ERROR_INVALID_SUBTYPE",
      "Subtipul de conexiune {0} nu este recunoscut."
    },
        {
      "SSH_HOST_MISSING",
      "Nu a fost g\u0103sit\u0103 nicio gazd\u0103 la distan\u0163\u0103 \u00een URL-ul de conectare."
    },
        {
      "SSH_HOST_MULTIPLE",
      "Un URL de conectare trebuie s\u0103 con\u0163in\u0103 doar un nume de gazd\u0103 pt. SSH."
    },
        {
      "SSH_PORT_MISSING",
      "Nu a fost g\u0103sit niciun port la distan\u0163\u0103 \u00een URL-ul de conectare."
    },
        {
      "SSH_PORT_MULTIPLE",
      "Un URL de conectare trebuie s\u0103 con\u0163in\u0103 doar un port pt. SSH."
    },
       {
      "SSH_URL_PARSE_FAILED",
      "SSH nu este acceptat pt. URL-ul de conectare dat."
    },
      {
      "SSH_NOT_SUPPORTED",
      "SSH nu este acceptat pt. tipul de conexiune dat."
    },
          {
      "SSH_INVALID_PORT",
      "{0} nu este un num\u0103r valid de port."
    }
  };

  /**
   * Each constant's value is its own key name, so callers can refer to a key by a field instead of
   * a string literal. As compile-time constants they are copied into the classes that use them.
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
