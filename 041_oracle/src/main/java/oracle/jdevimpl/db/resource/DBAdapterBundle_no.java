/*
 * Holds the Norwegian messages for connection validation and SSH tunnel errors as a
 * ListResourceBundle. The _no class suffix lets ResourceBundle.getBundle match it to a Norwegian
 * locale. getContents hands the base class the static table from which it answers lookups, and the
 * constants below name the same keys for callers.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_no extends ListResourceBundle {
  /**
   * Gives back the static array directly; ListResourceBundle copies its pairs into its own map
   * when first queried.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Rows are key and message pairs, and the key column must stay identical across every language
   * bundle. Two messages contain \n, so they are shown on two lines. ERROR_INVALID_SUBTYPE and
   * SSH_INVALID_PORT each carry a {0} slot for one argument.
   */
  static final Object[][] contents =
    {{"ERROR_INVALID_URL", "Det er angitt ugyldig tilkoblingsinformasjon.\nKontroller URL-formatet for den angitte driveren."},
     {"ERROR_MISSING_PASS", "Passordet kan ikke være null eller tomt."},
     {"ERROR_SID_SERVICE_NAME", "En SID eller et tjenestenavn er nødvendig for tilkobling"},
     {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Oracle-databaseversjonen støttes ikke"},
     {"ERROR_DRIVER_CLASS_NOT_FOUND", "Finner ikke driverklassen. \nKontroller driverplasseringen"},
     {"ERROR_INVALID_SUBTYPE", "Undertypen {0} for tilkobling gjenkjennes ikke."},
     {"SSH_HOST_MISSING", "Finner ingen ekstern vert i tilkoblings-URL-adressen."},
     {"SSH_HOST_MULTIPLE", "En tilkoblings-URL-adresse kan bare inneholde ett vertsnavn for SSH."},
     {"SSH_PORT_MISSING", "Finner ingen ekstern port i tilkoblings-URL-adressen."},
     {"SSH_PORT_MULTIPLE", "En tilkoblings-URL-adresse kan bare inneholde én port for SSH."},
     {"SSH_URL_PARSE_FAILED", "SSH støttes ikke for den angitte tilkoblings-URL-adressen."},
     {"SSH_NOT_SUPPORTED", "SSH støttes ikke for den angitte tilkoblingstypen."},
     {"SSH_INVALID_PORT", "{0} er ikke et gyldig portnummer."}
    };

  /**
   * These strings repeat the row keys exactly; renaming one without its row makes getString throw
   * MissingResourceException unless a parent bundle supplies the key.
   */
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
  public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  
  /**
   * The SSH keys cover a missing or repeated host or port, a URL that could not be used for SSH,
   * an unsupported connection type and a bad port number.
   */
  public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
