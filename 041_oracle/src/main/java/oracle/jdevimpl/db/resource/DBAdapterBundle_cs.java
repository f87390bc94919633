/*
 * Holds the Czech texts for the database-connection and SSH error keys, chosen by ResourceBundle
 * when the resolved locale's language is cs. The class only hands its two-column table to
 * ListResourceBundle, which indexes it by key on first lookup. The DBAdapterBundle base class
 * becomes the parent, so a key missing here resolves to the English text.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_cs extends ListResourceBundle {

  /**
   * ResourceBundle.getBundle needs this public no-argument constructor to create the class
   * reflectively.
   */
  public DBAdapterBundle_cs() {
  }

  public Object[][] getContents() 
  {
    // Returns the shared static table itself, and ListResourceBundle reads it when it builds its
    // key map.
    return contents;
  }


  /**
   * Row order has no meaning because lookup is by key, and {0} marks where DBAdapterBundle.format
   * inserts an argument, such as the port text in SSH_INVALID_PORT.
   */
  static final Object [][] contents = 
  {
    {"ERROR_INVALID_URL", "Byly zadány neplatné informace o připojení.\n"
				+ "Zkontrolujte formát adresy URL pro zadaný ovladač."},
    {"ERROR_MISSING_PASS", "Heslo nesmí mít hodnotu null ani být prázdné."},
    {"ERROR_SID_SERVICE_NAME", "Připojení vyžaduje kód SID nebo název služby."},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Nepodporovaná verze databáze Oracle"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND", "Třída ovladače nebyla nalezena. " + "\n" 
                                + "Zkontrolujte umístění ovladače"},
    {"ERROR_INVALID_SUBTYPE", "Podřízený typ připojení {0} nebyl rozpoznán."},
    {"SSH_HOST_MISSING", "V adrese URL pro připojení nebyl nalezen žádný vzdálený hostitel."},
    {"SSH_HOST_MULTIPLE", "Adresa URL pro připojení smí obsahovat pouze jeden název hostitele pro SSH."},
    {"SSH_PORT_MISSING", "V adrese URL pro připojení nebyl nalezen žádný vzdálený port."},
    {"SSH_PORT_MULTIPLE", "Adresa URL pro připojení smí obsahovat pouze jeden port pro SSH."},
    {"SSH_URL_PARSE_FAILED", "SSH není podporováno pro danou adresu URL pro připojení."},
    {"SSH_NOT_SUPPORTED", "SSH není podporováno pro daný typ připojení."},
    {"SSH_INVALID_PORT", "{0} není platné číslo portu."}
  };
  
  /**
   * These carry the same key names as the base class, so either set of constants can be passed to
   * DBAdapterBundle.get.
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
