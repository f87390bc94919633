/*
 * German texts for log-handler failures, which ResourceBundle looks up by the keys in contents;
 * the public constants repeat those key strings so callers need no literals. getContents returns
 * the static array itself, and ListResourceBundle reads it to answer key lookups. In the directory
 * messages the path sits at {1}, which java.text.MessageFormat fills from the second argument, not
 * the first.
 */
package oracle.adf.share.logging.internal.resources;

import java.util.ListResourceBundle;

public class LogHandlerMessageBundle_de extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  static final Object[][] contents = {
    { "NOT_DIRECTORY", "{1} ist kein Verzeichnis" },
    { "CANNOT_CREATE_DIRECTORY", "Verzeichnis {1} kann nicht erstellt werden" },
    { "CANNOT_WRITE_DIRECTORY", "In Verzeichnis {1} kann nicht geschrieben werden" },
    { "DIR_ACCESS_DENIED", "\"Zugriff auf Logverzeichnis {1} wurde abgelehnt\"" },
    { "FAILED_ADD_ANALYTICSFILE_HANDLER", "AnalyticsFileHandler kann nicht hinzugef\u00fcgt werden" },
    { "FAILED_TO_PUBLISH_MESSAGE", "BaseFileHandler.run(): Nachricht kann nicht ver\u00f6ffentlicht werden" },
    { "FAILED_TO_ADD_PERFHANDLER", "PerfFileHandler kann nicht hinzugef\u00fcgt werden" },
    { "FAILED_TO_ADD_INDEX_LOGGER", "FileHandler kann f\u00fcr Indexlogger nicht hinzugef\u00fcgt werden" }
  };
  public static final String NOT_DIRECTORY = "NOT_DIRECTORY";
  public static final String CANNOT_CREATE_DIRECTORY = "CANNOT_CREATE_DIRECTORY";
  public static final String CANNOT_WRITE_DIRECTORY = "CANNOT_WRITE_DIRECTORY";
  public static final String DIR_ACCESS_DENIED = "DIR_ACCESS_DENIED";
  public static final String FAILED_ADD_ANALYTICSFILE_HANDLER = "FAILED_ADD_ANALYTICSFILE_HANDLER";
  public static final String FAILED_TO_PUBLISH_MESSAGE = "FAILED_TO_PUBLISH_MESSAGE";
  public static final String FAILED_TO_ADD_PERFHANDLER = "FAILED_TO_ADD_PERFHANDLER";
  public static final String FAILED_TO_ADD_INDEX_LOGGER = "FAILED_TO_ADD_INDEX_LOGGER";
}
