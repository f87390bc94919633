/*
 * Supplies the Vietnamese text for connection-type display names and connection error messages
 * through the standard java.util.ResourceBundle lookup. ResourceBundle.getBundle loads this class
 * when the requested locale resolves to the "_vi" suffix. It calls getContents to build its
 * key-to-value table and serves getString calls from it, falling back to the parent bundle chain
 * for keys not listed here. The key set is the same as in the Norwegian bundle, and the public
 * String constants repeat every key so callers can refer to keys by name.
 */
package oracle.jdeveloper.cm;

import java.util.ListResourceBundle;

/**
 * Must stay public and keep the base name plus "_vi" as its name, since ResourceBundle.getBundle
 * locates bundle classes by that name and creates them reflectively.
 */
public class ConnectionRtBundle_vi extends ListResourceBundle {
  /**
   * This public no-argument constructor is what that reflective creation calls; without it the
   * bundle cannot be loaded.
   */
  public ConnectionRtBundle_vi() {
  }
  
  /**
   * Hands back the static array itself; ListResourceBundle reads it on the first key lookup and
   * keeps its own map afterwards.
   */
  public Object[][] getContents() {
    return contents;
  }
  
  static final Object[][] contents = {
    
    { "WEBSPHERE_6_NAME",               "WebSphere Server 6.x" },
    { "WEBLOGIC_6_NAME",                "WebLogic Server 6.x" },
    { "WEBLOGIC_7_NAME",                "WebLogic Server 7.x" },
    { "WEBLOGIC_8_NAME",                "WebLogic Server 8.x" },
    { "WEBLOGIC_9_NAME",                "WebLogic Server 9.x" },
    { "WEBLOGIC_10_NAME",               "WebLogic Server 10.x" },
    { "OTHER_JDBC_NAME",                "Tri\u0300nh \u0111i\u00ea\u0300u khi\u00ea\u0309n JDBC b\u00ean th\u01b0\u0301 ba" },
    { "ORACLE_LITE_NAME",               "Oracle Lite" },
    { "ORACLE_JDBC_NAME",               "Oracle (JDBC)" },
    { "OC4J_NAME",                      "Standalone OC4J 10g" },
    { "ORACLE9IAS_REMOTE_DCM_NAME",     "Oracle9i Application Server" },
    { "ORACLE_AS_10G_NAME",             "Oracle Application Server 10g 10.1.2 (Windows)" },
    { "ORACLE_AS_10G_UNIX_NAME",        "Oracle Application Server 10g 10.1.2 (Unix)" },
    { "JNDI_NAME",                      "JNDI" }, 
    { "JDBC_ODBC_NAME",                 "JDBC-ODBC Bridge" },
    { "FTP_NAME",                       "FTP" }, 
    { "J2EE_NAME",                      "Standalone OC4J 11g" },
    { "OPMN_NAME",                      "Oracle Application Server 10g 10.1.3" },
    { "OPMN11_NAME",                    "Oracle Application Server 11g" },
    { "MAS_NAME",                       "Oracle Application Server 11g (MAS)" },
    { "BI_JDBC_NAME",                   "BI (JDBC)" },

    { "ERROR_NULL_DATASOURCE",          "Ba\u0323n pha\u0309i chi\u0309 \u0111i\u0323nh t\u00ean ngu\u00f4\u0300n d\u01b0\u0303 li\u00ea\u0323u" },
    { "ERROR_NULL_HOSTNAME",            "Ba\u0323n pha\u0309i chi\u0309 \u0111i\u0323nh t\u00ean ma\u0301y chu\u0309" },
    { "ERROR_NULL_PORT",                "Ba\u0323n pha\u0309i chi\u0309 \u0111i\u0323nh c\u00f4\u0309ng" },
    { "ERROR_NULL_DRIVER",              "Ba\u0323n pha\u0309i chi\u0309 \u0111i\u0323nh loa\u0323i tri\u0300nh \u0111i\u00ea\u0300u khi\u00ea\u0309n" },
    { "ERROR_NULL_SID",                 "Ba\u0323n pha\u0309i chi\u0309 \u0111i\u0323nh t\u00ean di\u0323ch vu\u0323 ho\u0103\u0323c SID" },
    { "ERROR_NULL_USER_PWD",            "Ba\u0323n pha\u0309i chi\u0309 \u0111i\u0323nh t\u00ean ng\u01b0\u01a1\u0300i du\u0300ng va\u0300 m\u00e2\u0323t kh\u00e2\u0309u" },
    { "ERROR_INVALID_URL",               "Th\u00f4ng tin k\u00ea\u0301t n\u00f4\u0301i \u0111a\u0303 chi\u0309 \u0111i\u0323nh kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323.\nHa\u0303y xa\u0301c minh \u0111i\u0323nh da\u0323ng URL cho tri\u0300nh \u0111i\u00ea\u0300u khi\u00ea\u0309n \u0111a\u0303 chi\u0309 \u0111i\u0323nh." },
    { "TEST_STATUS_LABEL",              "Ki\u00ea\u0309m tra tra\u0323ng tha\u0301i k\u00ea\u0301t n\u00f4\u0301i" }, 
    { "TEST_FAILED",                    "Ki\u00ea\u0309m tra kh\u00f4ng tha\u0300nh c\u00f4ng ({0}).  {1}" }, 
    { "ERROR_NO_JDK",        "Kh\u00f4ng th\u00ea\u0309 ti\u0300m ra ch\u01b0\u01a1ng tr\u00ecnh java c\u00f3 th\u1ec3 th\u1ef1c thi do ngo\u1ea1i l\u1ec7 sau \u0111\u00e2y: {0}"},
    { "ERROR_NO_JDK_2",      "Vui l\u00f2ng ki\u1ec3m tra c\u00e0i \u0111\u1eb7t JDK c\u1ee7a d\u1ef1 \u00e1n."},
    { "ERROR_NO_EM_HOSTNAME",       "Kh\u00f4ng c\u00f3 t\u00ean m\u00e1y ch\u1ee7 No EM OC4J n\u00e0o \u0111\u01b0\u1ee3c ch\u1ec9 \u0111\u1ecbnh trong k\u1ebft n\u1ed1i."},
    { "ERROR_NO_EM_PORT",           "Kh\u00f4ng c\u00f3 c\u1ed5ng EM OC4J HTTP n\u00e0o \u0111\u01b0\u1ee3c ch\u1ec9 \u0111\u1ecbnh trong k\u1ebft n\u1ed1i."},
    { "ERROR_BAD_EM_PORT_NUMBER",   "C\u1ed5ng EM OC4J HTTP \u0111\u00e3 ch\u1ec9 \u0111\u1ecbnh kh\u00f4ng c\u00f3 s\u1ed1 c\u1ed5ng h\u1ee3p l\u1ec7."},
    { "ERROR_BAD_NUMBER",           "C\u1ed5ng EM OC4J HTTP \u0111\u00e3 ch\u1ec9 \u0111\u1ecbnh kh\u00f4ng c\u00f3 s\u1ed1 c\u1ed5ng h\u1ee3p l\u1ec7."},
    { "ERROR_MISSING_HOME",         "Kh\u00f4ng c\u00f3 th\u01b0 m\u1ee5c Oracle Home n\u00e0o tr\u00ean m\u00e1y ch\u1ee7 t\u1eeb xa \u0111\u01b0\u1ee3c ch\u1ec9 \u0111\u1ecbnh trong k\u1ebft n\u1ed1i. B\u1eaft bu\u1ed9c ph\u1ea3i c\u00f3 th\u01b0 m\u1ee5c Oracle Home \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh b\u1ea3n \u1ee9ng d\u1ee5ng iAS \u0111\u00edch."},
    { "ERROR_MISSING_USERNAME",     "Kh\u00f4ng c\u00f3 t\u00ean ng\u01b0\u1eddi d\u00f9ng n\u00e0o \u0111\u01b0\u1ee3c ch\u1ec9 \u0111\u1ecbnh trong k\u1ebft n\u1ed1i."},
    { "ERROR_MISSING_PASSWORD",     "Kh\u00f4ng c\u00f3 m\u1eadt kh\u1ea9u n\u00e0o \u0111\u01b0\u1ee3c ch\u1ec9 \u0111\u1ecbnh trong k\u1ebft n\u1ed1i."},
    { "CONNECTION_CANCELLED_ERROR",   "K\u1ebft n\u1ed1i b\u1ecb h\u1ee7y b\u1edfi ng\u01b0\u1eddi d\u00f9ng" }
  };
  
  /**
   * Each constant's value equals its own name and one key in contents; a key missing both here and
   * from every parent bundle makes getString throw MissingResourceException.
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
   * Unlike the Norwegian bundle, this ERROR_INVALID_URL value is a single literal, and the \n
   * inside it splits the message into two lines.
   */
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String TEST_STATUS_LABEL = "TEST_STATUS_LABEL";
  /**
   * The {0} and {1} markers in TEST_FAILED, and the {0} in ERROR_NO_JDK, are positional arguments
   * supplied by the caller and must keep their numbers in any new wording.
   */
  public static final String TEST_FAILED = "TEST_FAILED";
  public static final String ERROR_NO_JDK = "ERROR_NO_JDK";
  public static final String ERROR_NO_JDK_2 = "ERROR_NO_JDK_2";
  public static final String ERROR_NO_EM_HOSTNAME = "ERROR_NO_EM_HOSTNAME";
  public static final String ERROR_NO_EM_PORT = "ERROR_NO_EM_PORT";
  public static final String ERROR_BAD_EM_PORT_NUMBER = "ERROR_BAD_EM_PORT_NUMBER";
  /**
   * In this bundle ERROR_BAD_EM_PORT_NUMBER and ERROR_BAD_NUMBER map to identical text.
   */
  public static final String ERROR_BAD_NUMBER = "ERROR_BAD_NUMBER";
  public static final String ERROR_MISSING_HOME = "ERROR_MISSING_HOME";
  public static final String ERROR_MISSING_USERNAME = "ERROR_MISSING_USERNAME";
  public static final String ERROR_MISSING_PASSWORD = "ERROR_MISSING_PASSWORD";
  /**
   * These static final String constants are inlined into callers at compile time, so renaming a
   * key means changing both the constant and its row in contents, and then recompiling the
   * callers.
   */
  public static final String CONNECTION_CANCELLED_ERROR = "CONNECTION_CANCELLED_ERROR";
}
