/*
 * Provides the Polish translations of the database adapter's error messages through
 * ListResourceBundle. ResourceBundle.getBundle loads it for a Polish locale because the class name
 * ends in _pl. The static contents table feeds lookups, while the public constants repeat each key
 * so that code can refer to the messages without string literals.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_pl extends ListResourceBundle {
  /**
   * Returns the shared table as is; the base class turns it into its lookup map on the first call
   * to getObject or getString.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Every row is a key followed by its Polish text, and a key that appears twice would leave only
   * one message. For example, SSH_INVALID_PORT with argument abc gives "abc nie jest poprawnym
   * numerem portu."
   */
  static final Object[][] contents =
    {{"ERROR_INVALID_URL", "Podano niepoprawne informacje o połączeniu.\nProszę sprawdzić format adresu URL podanego programu obsługi."},
     {"ERROR_MISSING_PASS", "Hasło nie może mieć wartości Null ani być puste."},
     {"ERROR_SID_SERVICE_NAME", "Połączenie wymaga albo identyfikatora SID, albo nazwy usługi"},
     {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Nieobsługiwana wersja bazy danych Oracle"},
     {"ERROR_DRIVER_CLASS_NOT_FOUND", "Nie znaleziono klasy programu obsługi. \nProszę sprawdzić lokalizację programu obsługi"},
     {"ERROR_INVALID_SUBTYPE", "Podtyp {0} połączenia nie został rozpoznany."},
     {"SSH_HOST_MISSING", "W adresie URL połączenia nie znaleziono odległego hosta."},
     {"SSH_HOST_MULTIPLE", "URL połączenia może zawierać tylko jedną nazwę hosta dla SSH."},
     {"SSH_PORT_MISSING", "W adresie URL połączenia nie znaleziono odległego portu."},
     {"SSH_PORT_MULTIPLE", "URL połączenia może zawierać tylko jeden port dla SSH."},
     {"SSH_URL_PARSE_FAILED", "SSH nie jest obsługiwane dla podanego adresu URL połączenia."},
     {"SSH_NOT_SUPPORTED", "SSH nie jest obsługiwane dla podanego typu połączenia."},
     {"SSH_INVALID_PORT", "{0} nie jest poprawnym numerem portu."}
    };

  /**
   * Each constant holds its own name as its value, which must equal a key in contents for a lookup
   * through it to succeed.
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
   * This is the one SSH message with a {0} placeholder, so it needs an argument when formatted.
   */
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
