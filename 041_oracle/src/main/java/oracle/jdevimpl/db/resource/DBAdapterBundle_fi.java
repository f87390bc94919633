/*
 * Supplies Finnish text for the thirteen connection and SSH error keys, which
 * ResourceBundle.getBundle selects by the _fi suffix. Callers look a message up by key, either
 * through the constants below or by the literal key.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_fi extends ListResourceBundle
{
  /**
   * Called by ListResourceBundle when the bundle is first loaded, and the returned pairs become
   * its key map.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * The rows end without a trailing comma, unlike the Greek and Spanish tables, and either form is
   * valid Java. The {0} in the subtype and port messages is replaced by the single argument a
   * caller supplies when formatting.
   */
  static final Object[][] contents =
  {
    {"ERROR_INVALID_URL", "Määritetyt yhteyden tiedot ovat virheelliset.\n" +
          "Tarkista määritetyn ajurin URL-muoto."},
    {"ERROR_MISSING_PASS","Salasana ei voi olla null tai tyhjä." },
    {"ERROR_SID_SERVICE_NAME","Yhteys tarvitsee joko SID-tunnuksen tai palvelun nimen"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION",
                       "Oracle-tietokannan versiota ei tueta"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND","Ohjainluokkaa ei löydy. \n" +
          "Tarkista ohjaimen sijainti"},
    {"ERROR_INVALID_SUBTYPE", "Yhteyden alityyppiä {0} ei tunnisteta."},
    {"SSH_HOST_MISSING", "Yhteyden URL-osoitteesta ei löytynyt etäpääkonetta."},
    {"SSH_HOST_MULTIPLE", "Yhteyden URL-osoitteessa saa olla vain yksi SSH:n pääkoneen nimi."},
    {"SSH_PORT_MISSING", "Yhteyden URL-osoitteesta ei löytynyt etäporttia."},
    {"SSH_PORT_MULTIPLE", "Yhteyden URL-osoitteessa saa olla vain yksi SSH:n portti."},
    {"SSH_URL_PARSE_FAILED", "SSH:ta ei tueta määritetylle yhteyden URL-osoitteelle."},
    {"SSH_NOT_SUPPORTED", "SSH:ta ei tueta määritetylle yhteystyypille."},
    {"SSH_INVALID_PORT", "{0} ei ole sallittu portin numero."}
  };
  
  /**
   * Constant values match the keys in contents one for one, thirteen of each. The space before the
   * semicolon on the ERROR_MISSING_PASS line changes nothing.
   */
  public final static String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public final static String ERROR_MISSING_PASS = "ERROR_MISSING_PASS" ;
  public final static String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public final static String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public final static String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public final static String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  public final static String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public final static String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public final static String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public final static String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public final static String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public final static String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public final static String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
