/*
 * Holds the German texts for the connection and SSH error keys, which ResourceBundle picks when
 * the resolved locale's language is de, for example de_DE or de_AT. The class only supplies its
 * table to ListResourceBundle for lookup by key. The DBAdapterBundle base class is the parent, so
 * a key missing here would return the English text.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_de extends ListResourceBundle {

  /**
   * ResourceBundle.getBundle can create this class by name only through a public no-argument
   * constructor.
   */
  public DBAdapterBundle_de() {
  }

  public Object[][] getContents() 
  {
    return contents;
  }


  /**
   * The \n in ERROR_INVALID_URL and ERROR_DRIVER_CLASS_NOT_FOUND splits each message into two
   * lines, as in English. The {0} in ERROR_INVALID_SUBTYPE and SSH_INVALID_PORT is filled in by
   * DBAdapterBundle.format.
   */
  static final Object [][] contents = 
  {
    {"ERROR_INVALID_URL", "Ungültige Verbindungszeichenfolge angegeben.\n"
				+ "Prüfen Sie das URL-Format für den angegebenen Treiber."},
    {"ERROR_MISSING_PASS", "Kennwort darf nicht Null oder leer sein."},
    {"ERROR_SID_SERVICE_NAME", "Verbindung erfordert SID oder Service-Name"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Nicht unterstützte Oracle-Datenbankversion"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND", "Treiberklasse nicht gefunden. " + "\n" 
                                + "Prüfen Sie den Treiberspeicherort"},
    {"ERROR_INVALID_SUBTYPE", "Der Verbindungssubtyp {0} ist unbekannt."},
    {"SSH_HOST_MISSING", "Kein Remote-Host in Verbindungs-URL gefunden."},
    {"SSH_HOST_MULTIPLE", "Eine Verbindungs-URL darf nur einen Hostnamen für SSH enthalten."},
    {"SSH_PORT_MISSING", "Kein Remote-Port in Verbindungs-URL gefunden."},
    {"SSH_PORT_MULTIPLE", "Eine Verbindungs-URL darf nur einen Port für SSH enthalten."},
    {"SSH_URL_PARSE_FAILED", "SSH wird für die angegebene Verbindungs-URL nicht unterstützt."},
    {"SSH_NOT_SUPPORTED", "SSH wird für den angegebenen Verbindungstyp nicht unterstützt."},
    {"SSH_INVALID_PORT", "{0} ist keine gültige Portnummer."}
  };
  
  /**
   * These constants hold the same key strings as the base class and are interchangeable with them.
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
