/*
 * Returns the message text for thirteen connection and SSH error keys under the locale code sv.
 * ResourceBundle.getBundle resolves this class through its _sv suffix. ListResourceBundle reads
 * getContents once, on the first lookup, to fill its key table, and answers getString from that
 * table; a key not listed here falls back to the parent bundle chain.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_sv extends ListResourceBundle {

  /**
   * Returns the static array itself on each call. ListResourceBundle throws NullPointerException
   * for a null key or value in it.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Rows are key and message pairs, and each key matches a constant below. The bundle does not
   * replace the {0} marker in two of the messages, so the caller has to supply that value. The \n
   * in two messages breaks each across two lines.
   */
  static final Object[][] contents =
  {
    {
      "ERROR_INVALID_URL",
      "Ogiltig anslutningsinformation har angetts.\n" +
      "Verifiera URL-formatet f\u00f6r den angivna drivrutinen."
    },
    {
      "ERROR_MISSING_PASS",
      "L\u00f6senordet f\u00e5r inte vara null eller tomt."
    },
    {
      "ERROR_SID_SERVICE_NAME",
      "Anslutningen kr\u00e4ver antingen ett SID eller tj\u00e4nstenamn"
    },
    {
      "ERROR_UNSUPPORTED_ORACLE_VERSION",
      "Oracle-databasversionen hanteras inte"
    },
 {
      "ERROR_DRIVER_CLASS_NOT_FOUND",
      "Drivrutinsklassen hittades inte. \n" +
      "Verifiera drivrutinsplatsen"
    },
{
      "ERROR_INVALID_SUBTYPE",
      "Anslutningsdeltypen {0} k\u00e4nns inte igen."
    },
        {
      "SSH_HOST_MISSING",
      "Ingen fj\u00e4rrv\u00e4rd hittades i anslutnings-url:en."
    },
        {
      "SSH_HOST_MULTIPLE",
      "En anslutnings-url f\u00e5r endast inneh\u00e5lla ett v\u00e4rdnamn f\u00f6r SSH."
    },
        {
      "SSH_PORT_MISSING",
      "Ingen fj\u00e4rrport hittades i anslutnings-url:en."
    },
        {
      "SSH_PORT_MULTIPLE",
      "En anslutnings-url f\u00e5r endast inneh\u00e5lla en port f\u00f6r SSH."
    },
       {
      "SSH_URL_PARSE_FAILED",
      "SSH st\u00f6ds inte f\u00f6r den angivna anslutnings-url:en."
    },
      {
      "SSH_NOT_SUPPORTED",
      "SSH st\u00f6ds inte f\u00f6r den angivna anslutningstypen."
    },
          {
      "SSH_INVALID_PORT",
      "{0} \u00e4r inte ett giltigt portnummer."
    }
  };

  /**
   * Key constants whose values are their own names. Being compile-time constants, they are inlined
   * into any class that uses them.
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
