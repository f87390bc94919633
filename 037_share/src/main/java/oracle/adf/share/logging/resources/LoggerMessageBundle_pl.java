/*
 * Polish texts under the same seven keys as the other logger bundles, returned as the static
 * contents array and named by matching constants. ResourceBundle chooses this class for a Polish
 * locale and falls back to the parent bundle for any key not found here. Only NULL_MESSAGE and
 * ADF_COMPONENT_NAME_MISSING hold a placeholder, {0}, filled from the first argument.
 */
package oracle.adf.share.logging.resources;

import java.util.ListResourceBundle;

public class LoggerMessageBundle_pl extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  static final Object[][] contents = {
    { "LOGGER_REQUIRED", "Wymagany proces rejestruj\u0105cy (logger)" },
    { "LOGGER_NAME_REQUIRED", "Wymagana nazwa procesu rejestruj\u0105cego (logger)" },
    { "CLASS_REQUIRED", "Wymagana klasa" },
    { "PACKAGE_REQUIRED", "Wymagany pakiet" },
    { "NULL_MESSAGE", "Rejestrowanie wiadomo\u015bci o warto\u015bci Null z u\u017cyciem procesu ADFLogger {0}" },
    { "ADF_COMPONENT_NAME_MISSING", "Uwzgl\u0119dnij nazw\u0119 sk\u0142adnika ADF w mapowaniu kontekstowym {0}." },
    { "EXCEPTION_LOGGING_A_MESSAGE", "Napotkano wyj\u0105tek podczas rejestrowania komunikatu w dzienniku." }
  };
  public static final String LOGGER_REQUIRED = "LOGGER_REQUIRED";
  public static final String LOGGER_NAME_REQUIRED = "LOGGER_NAME_REQUIRED";
  public static final String CLASS_REQUIRED = "CLASS_REQUIRED";
  public static final String PACKAGE_REQUIRED = "PACKAGE_REQUIRED";
  public static final String NULL_MESSAGE = "NULL_MESSAGE";
  public static final String ADF_COMPONENT_NAME_MISSING = "ADF_COMPONENT_NAME_MISSING";
  public static final String EXCEPTION_LOGGING_A_MESSAGE = "EXCEPTION_LOGGING_A_MESSAGE";
}
