/*
 * Supplies the Dutch wording of the database adapter's connection and SSH error messages as a
 * ListResourceBundle. ResourceBundle.getBundle picks it for a Dutch locale because of the _nl
 * class suffix. Lookups go through the static contents table, and the public String constants hold
 * the key strings so that callers do not repeat literals.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_nl extends ListResourceBundle {
  /**
   * Returns the static table unchanged; the base class reads it once, lazily, to build its
   * key-to-message map.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Keys must be spelled exactly as in the other locale bundles, or a Dutch lookup falls back to
   * the parent bundle or fails with MissingResourceException. For example, ERROR_INVALID_SUBTYPE
   * with argument X formats to "Het verbindingssubtype X wordt niet herkend."
   */
  static final Object[][] contents =
    {{"ERROR_INVALID_URL", "Ongeldige verbindingsgegevens opgegeven.\nControleer de notatie van de URL voor de opgegeven driver."},
     {"ERROR_MISSING_PASS", "Het wachtwoord mag niet leeg of NULL zijn."},
     {"ERROR_SID_SERVICE_NAME", "Voor de verbinding is een SID of servicenaam vereist."},
     {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Niet-ondersteunde Oracle databaseversie"},
     {"ERROR_DRIVER_CLASS_NOT_FOUND", "Driverklasse is niet gevonden. \nControleer de locatie van de driver."},
     {"ERROR_INVALID_SUBTYPE", "Het verbindingssubtype {0} wordt niet herkend."},
     {"SSH_HOST_MISSING", "Er is geen externe host gevonden in de verbindings-URL."},
     {"SSH_HOST_MULTIPLE", "Een verbindings-URL mag slechts één hostnaam voor SSH bevatten."},
     {"SSH_PORT_MISSING", "Er is geen externe poort gevonden in de verbindings-URL."},
     {"SSH_PORT_MULTIPLE", "Een verbindings-URL mag slechts één poort voor SSH bevatten."},
     {"SSH_URL_PARSE_FAILED", "SSH wordt niet ondersteund voor de gegeven verbindings-URL."},
     {"SSH_NOT_SUPPORTED", "SSH wordt niet ondersteund voor het gegeven verbindingstype."},
     {"SSH_INVALID_PORT", "{0} is geen geldig poortnummer."}
    };

  /**
   * Each constant's value equals its own name and matches a row key in contents, so
   * getString(ERROR_INVALID_URL) returns the two-line message split at its \n.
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
  /**
   * The matching message starts with {0}, which the caller fills with the rejected port text.
   */
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
