/*
 * German texts for logger argument checks and for failures while logging, served by
 * ListResourceBundle from the static contents array, with constants that repeat each key.
 * NULL_MESSAGE and ADF_COMPONENT_NAME_MISSING take the first format argument at {0}, and the other
 * keys use no arguments.
 */
package oracle.adf.share.logging.resources;

import java.util.ListResourceBundle;

public class LoggerMessageBundle_de extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  static final Object[][] contents = {
    { "LOGGER_REQUIRED", "Logger erforderlich" },
    { "LOGGER_NAME_REQUIRED", "Loggername erforderlich" },
    { "CLASS_REQUIRED", "Klasse erforderlich" },
    { "PACKAGE_REQUIRED", "Package erforderlich" },
    { "NULL_MESSAGE", "Nullmeldung wird mit ADFLogger {0} protokolliert" },
    { "ADF_COMPONENT_NAME_MISSING", "Nehmen Sie den ADF-Komponentennamen in die Kontext-Map {0} auf." },
    { "EXCEPTION_LOGGING_A_MESSAGE", "Ausnahme beim Logging der Meldung aufgetreten." }
  };
  public static final String LOGGER_REQUIRED = "LOGGER_REQUIRED";
  public static final String LOGGER_NAME_REQUIRED = "LOGGER_NAME_REQUIRED";
  public static final String CLASS_REQUIRED = "CLASS_REQUIRED";
  public static final String PACKAGE_REQUIRED = "PACKAGE_REQUIRED";
  public static final String NULL_MESSAGE = "NULL_MESSAGE";
  public static final String ADF_COMPONENT_NAME_MISSING = "ADF_COMPONENT_NAME_MISSING";
  public static final String EXCEPTION_LOGGING_A_MESSAGE = "EXCEPTION_LOGGING_A_MESSAGE";
}
