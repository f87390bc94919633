/*
 * Supplies the Norwegian text for connection-type display names and connection error messages
 * through the standard java.util.ResourceBundle lookup. ResourceBundle.getBundle loads this class
 * when the requested locale resolves to the "_no" suffix. It calls getContents to build its
 * key-to-value table and answers later getString calls from that table. A key not found here is
 * looked up in the parent bundle chain instead. The public String constants at the bottom repeat
 * every key as a compile-time constant, so callers can name keys without typing literals.
 */
package oracle.jdeveloper.cm;

import java.util.ListResourceBundle;

/**
 * Must stay public and keep the base name plus "_no" as its name, because ResourceBundle.getBundle
 * finds bundle classes by that name and creates them reflectively.
 */
public class ConnectionRtBundle_no extends ListResourceBundle {
  /**
   * The public no-argument constructor is what that reflective creation calls; removing it, or
   * giving it required parameters, stops the bundle from loading.
   */
  public ConnectionRtBundle_no() {
  }
  
  /**
   * Hands back the static array itself; ListResourceBundle reads it when first asked for a key and
   * builds its own map, so later edits to the array do not reach an instance that has already been
   * queried.
   */
  public Object[][] getContents() {
    return contents;
  }
  
  /**
   * Each row is a key followed by its Norwegian value. A null key or value makes
   * ListResourceBundle throw NullPointerException while it builds its table, and a key listed
   * twice would have its later row replace the earlier one. Values holding {0} or {1} are patterns
   * whose numbered markers the caller fills in, so those markers must survive any change to the
   * wording.
   */
  static final Object[][] contents = {
    
    { "WEBSPHERE_6_NAME",               "WebSphere Server 6.x" },
    { "WEBLOGIC_6_NAME",                "WebLogic Server 6.x" },
    { "WEBLOGIC_7_NAME",                "WebLogic Server 7.x" },
    { "WEBLOGIC_8_NAME",                "WebLogic Server 8.x" },
    { "WEBLOGIC_9_NAME",                "WebLogic Server 9.x" },
    { "WEBLOGIC_10_NAME",               "WebLogic Server 10.x" },
    { "OTHER_JDBC_NAME",                "JDBC-driver fra tredjepartsleverand\u00f8r" },
    { "ORACLE_LITE_NAME",               "Oracle Lite" },
    { "ORACLE_JDBC_NAME",               "Oracle (JDBC)" },
    { "OC4J_NAME",                      "Frittst\u00e5ende OC4J 10g" },
    { "ORACLE9IAS_REMOTE_DCM_NAME",     "Oracle9i Application Server" },
    { "ORACLE_AS_10G_NAME",             "Oracle Application Server 10g 10.1.2 (Windows)" },
    { "ORACLE_AS_10G_UNIX_NAME",        "Oracle Application Server 10g 10.1.2 (Unix)" },
    { "JNDI_NAME",                      "JNDI" }, 
    { "JDBC_ODBC_NAME",                 "JDBC-ODBC-bro" },
    { "FTP_NAME",                       "FTP" }, 
    { "J2EE_NAME",                      "Frittst\u00e5ende OC4J 11g" },
    { "OPMN_NAME",                      "Oracle Application Server 10g 10.1.3" },
    { "OPMN11_NAME",                    "Oracle Application Server 11g" },
    { "MAS_NAME",                       "Oracle Application Server 11g (MAS)" },
    { "BI_JDBC_NAME",                   "BI (JDBC)" },

    { "ERROR_NULL_DATASOURCE",          "Navnet p\u00e5 datakilden m\u00e5 angis" },
    { "ERROR_NULL_HOSTNAME",            "Vertsnavnet m\u00e5 angis" },
    { "ERROR_NULL_PORT",                "Porten m\u00e5 angis" },
    { "ERROR_NULL_DRIVER",              "Drivertypen m\u00e5 angis" },
    { "ERROR_NULL_SID",                 "SID- eller tjenestenavnet m\u00e5 angis" },
    { "ERROR_NULL_USER_PWD",            "Brukernavnet og passordet m\u00e5 angis" },
    { "ERROR_INVALID_URL",              "Ugyldig tilkoblingsinformasjon er angitt.\n" +
                                        "Verifiser URL-formatet for den angitte driveren." }, 
    { "TEST_STATUS_LABEL",              "Test tilkoblingsstatus" }, 
    { "TEST_FAILED",                    "Test mislyktes ({0}).  {1}" }, 
    { "ERROR_NO_JDK",              "Finner ikke en kj\u00f8rbar Java-fil p\u00e5 grunn av f\u00f8lgende unntak: {0}" },
    { "ERROR_NO_JDK_2",             "Kontroller JDK-innstillingen for prosjektet." },
    { "ERROR_NO_EM_HOSTNAME",       "Det er ikke angitt noe EM OC4J-vertsnavn i tilkoblingen." },
    { "ERROR_NO_EM_PORT",           "Det er ikke angitt noen EM OC4J HTTP-port i tilkoblingen." },
    { "ERROR_BAD_EM_PORT_NUMBER",   "Den angitte EM OC4J HTTP-porten er ikke et gyldig portnummer." },
    { "ERROR_BAD_NUMBER",           "Den angitte EM OC4J HTTP-porten er ikke et gyldig nummer." },    
    { "ERROR_MISSING_HOME",         "Det er ikke angitt noen Oracle-hjemmekatalog p\u00e5 den eksterne tjeneren i tilkoblingen. " +
                                    "Oracle-hjemmekatalogen er n\u00f8dvendig for \u00e5 identifisere iAS-forekomsten som er m\u00e5let." },
    { "ERROR_MISSING_USERNAME",     "Det er ikke angitt noe brukernavn i tilkoblingen." },
    { "ERROR_MISSING_PASSWORD",     "Det er ikke angitt noe passord i tilkoblingen." },
    { "CONNECTION_CANCELLED_ERROR", "Tilkobling avbrutt av bruker" }
  };
  
  /**
   * Each constant's value equals its own name and one key in contents; a constant with no matching
   * row here or in a parent bundle makes getString throw MissingResourceException.
   */
  public static final String WEBSPHERE_6_NAME = "WEBSPHERE_6_NAME";
  public static final String WEBLOGIC_6_NAME = "WEBLOGIC_6_NAME";
  public static final String WEBLOGIC_7_NAME = "WEBLOGIC_7_NAME";
  public static final String WEBLOGIC_8_NAME = "WEBLOGIC_8_NAME";
  public static final String WEBLOGIC_9_NAME = "WEBLOGIC_9_NAME";
  public static final String WEBLOGIC_10_NAME = "WEBLOGIC_10_NAME";
  public static final String OTHER_JDBC_NAME = "OTHER_JDBC_NAME";
  public static final String ORACLE_LITE_NAME = "ORACLE_LITE_NAME";
  public static final String ORACLE_JDBC_NAME = "ORACLE_JDBC_NAME";
  public static final String OC4J_NAME = "OC4J_NAME";
  public static final String ORACLE9IAS_REMOTE_DCM_NAME = "ORACLE9IAS_REMOTE_DCM_NAME";
  public static final String ORACLE_AS_10G_NAME = "ORACLE_AS_10G_NAME";
  public static final String ORACLE_AS_10G_UNIX_NAME = "ORACLE_AS_10G_UNIX_NAME";
  public static final String JNDI_NAME = "JNDI_NAME";
  public static final String JDBC_ODBC_NAME = "JDBC_ODBC_NAME";
  public static final String FTP_NAME = "FTP_NAME";
  public static final String J2EE_NAME = "J2EE_NAME";
  public static final String OPMN_NAME = "OPMN_NAME";
  public static final String OPMN11_NAME = "OPMN11_NAME";
  public static final String MAS_NAME = "MAS_NAME";
  public static final String BI_JDBC_NAME = "BI_JDBC_NAME";
  public static final String ERROR_NULL_DATASOURCE = "ERROR_NULL_DATASOURCE";
  public static final String ERROR_NULL_HOSTNAME = "ERROR_NULL_HOSTNAME";
  public static final String ERROR_NULL_PORT = "ERROR_NULL_PORT";
  public static final String ERROR_NULL_DRIVER = "ERROR_NULL_DRIVER";
  public static final String ERROR_NULL_SID = "ERROR_NULL_SID";
  public static final String ERROR_NULL_USER_PWD = "ERROR_NULL_USER_PWD";
  /**
   * The ERROR_INVALID_URL value holds an embedded newline, so it prints as two lines.
   */
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String TEST_STATUS_LABEL = "TEST_STATUS_LABEL";
  /**
   * TEST_FAILED takes two arguments, {0} inside the parentheses and {1} after them, while
   * ERROR_NO_JDK takes only {0}.
   */
  public static final String TEST_FAILED = "TEST_FAILED";
  public static final String ERROR_NO_JDK = "ERROR_NO_JDK";
  public static final String ERROR_NO_JDK_2 = "ERROR_NO_JDK_2";
  public static final String ERROR_NO_EM_HOSTNAME = "ERROR_NO_EM_HOSTNAME";
  public static final String ERROR_NO_EM_PORT = "ERROR_NO_EM_PORT";
  public static final String ERROR_BAD_EM_PORT_NUMBER = "ERROR_BAD_EM_PORT_NUMBER";
  public static final String ERROR_BAD_NUMBER = "ERROR_BAD_NUMBER";
  /**
   * The ERROR_MISSING_HOME value is joined from two literals with +, which the compiler folds into
   * one constant string; the trailing space in the first literal is what separates its two
   * sentences.
   */
  public static final String ERROR_MISSING_HOME = "ERROR_MISSING_HOME";
  public static final String ERROR_MISSING_USERNAME = "ERROR_MISSING_USERNAME";
  public static final String ERROR_MISSING_PASSWORD = "ERROR_MISSING_PASSWORD";
  /**
   * As static final Strings set from literals, these constants are inlined into calling classes at
   * compile time, so changing a value here only takes effect in callers once they are recompiled.
   */
  public static final String CONNECTION_CANCELLED_ERROR = "CONNECTION_CANCELLED_ERROR";
}
