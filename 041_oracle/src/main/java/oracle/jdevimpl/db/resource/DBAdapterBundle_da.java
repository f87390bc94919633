/*
 * Holds the Danish texts for the same connection and SSH error keys, returned by ResourceBundle
 * when the resolved locale's language is da. ListResourceBundle turns the table into a key map.
 * DBAdapterBundle serves as parent for any key this table lacks.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_da extends ListResourceBundle {

  /**
   * Kept public and argument-free so that ResourceBundle.getBundle can create the class by name.
   */
  public DBAdapterBundle_da() {
  }

  public Object[][] getContents() 
  {
    return contents;
  }


  /**
   * Several texts contain an apostrophe, as in URL'en. MessageFormat treats an apostrophe as a
   * quote mark, so these texts come out intact through DBAdapterBundle.get or res, while format
   * would remove the apostrophe.
   */
  static final Object [][] contents = 
  {
    {"ERROR_INVALID_URL", "Ugyldige forbindelsesoplysninger er angivet.\n"
				+ "Verificér URL-formatet for den angivne driver."},
    {"ERROR_MISSING_PASS", "Adgangskode må ikke være NULL eller tom."},
    {"ERROR_SID_SERVICE_NAME", "Forbindelsen kræver enten et SID eller servicenavn"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Ikke-understøttet Oracle-databaseversion"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND", "Driverklassen blev ikke fundet. " + "\n" 
                                + "Verificér driverens placering"},
    {"ERROR_INVALID_SUBTYPE", "Forbindelsesundertypen {0} blev ikke genkendt."},
    {"SSH_HOST_MISSING", "Ingen fjernvært blev fundet i forbindelses-URL'en."},
    {"SSH_HOST_MULTIPLE", "En forbindelses-URL må kun indeholde ét værtsnavn til SSH."},
    {"SSH_PORT_MISSING", "Ingen fjernport blev fundet i forbindelses-URL'en."},
    {"SSH_PORT_MULTIPLE", "En forbindelses-URL må kun indeholde én port til SSH."},
    {"SSH_URL_PARSE_FAILED", "SSH understøttes ikke for den givne forbindelses-URL."},
    {"SSH_NOT_SUPPORTED", "SSH understøttes ikke for den givne forbindelsestype."},
    {"SSH_INVALID_PORT", "{0} er ikke et gyldigt portnr."}
  };
  
  /**
   * Each value equals its key, so these constants can be used in place of the base class ones when
   * calling DBAdapterBundle.get.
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
