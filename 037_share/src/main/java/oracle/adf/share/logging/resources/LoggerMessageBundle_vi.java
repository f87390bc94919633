/*
 * Vietnamese texts for the logger's checks on required logger, name, class and package and for its
 * logging failures, keyed exactly like the German and Polish bundles. getContents hands back the
 * shared static array, from which ListResourceBundle answers lookups. NULL_MESSAGE and
 * ADF_COMPONENT_NAME_MISSING put one value at {0}, the first format argument; the remaining
 * messages take none.
 */
package oracle.adf.share.logging.resources;

import java.util.ListResourceBundle;

public class LoggerMessageBundle_vi extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  static final Object[][] contents = {
    { "LOGGER_REQUIRED", "B\u0103\u0301t bu\u00f4\u0323c pha\u0309i co\u0301 tri\u0300nh ghi" },
    { "LOGGER_NAME_REQUIRED", "B\u0103\u0301t bu\u00f4\u0323c pha\u0309i co\u0301 t\u00ean tri\u0300nh ghi" },
    { "CLASS_REQUIRED", "B\u0103\u0301t bu\u00f4\u0323c pha\u0309i co\u0301 l\u01a1\u0301p" },
    { "PACKAGE_REQUIRED", "B\u0103\u0301t bu\u00f4\u0323c pha\u0309i co\u0301 go\u0301i" },
    { "NULL_MESSAGE", "\u0110ang ghi th\u00f4ng ba\u0301o r\u00f4\u0303ng b\u0103\u0300ng ADFLogger {0}" },
    { "ADF_COMPONENT_NAME_MISSING", "Bao g\u00f4\u0300m t\u00ean tha\u0300nh ph\u00e2\u0300n ADF trong s\u01a1 \u0111\u00f4\u0300 ng\u01b0\u0303 ca\u0309nh {0}." },
    { "EXCEPTION_LOGGING_A_MESSAGE", "\u0110a\u0303 g\u0103\u0323p pha\u0309i ngoa\u0323i l\u00ea\u0323 khi ghi th\u00f4ng ba\u0301o." }
  };
  public static final String LOGGER_REQUIRED = "LOGGER_REQUIRED";
  public static final String LOGGER_NAME_REQUIRED = "LOGGER_NAME_REQUIRED";
  public static final String CLASS_REQUIRED = "CLASS_REQUIRED";
  public static final String PACKAGE_REQUIRED = "PACKAGE_REQUIRED";
  public static final String NULL_MESSAGE = "NULL_MESSAGE";
  public static final String ADF_COMPONENT_NAME_MISSING = "ADF_COMPONENT_NAME_MISSING";
  public static final String EXCEPTION_LOGGING_A_MESSAGE = "EXCEPTION_LOGGING_A_MESSAGE";
}
