/*
 * Vietnamese texts for the same log-handler failures, with the same keys and constants as the
 * German bundle. ResourceBundle picks this class for a Vietnamese locale, and any key missing here
 * is looked up in the parent bundle. The directory messages put the path at {1}, which
 * java.text.MessageFormat takes from the second argument; if the caller passes only one argument,
 * the placeholder is left in the text as written.
 */
package oracle.adf.share.logging.internal.resources;

import java.util.ListResourceBundle;

public class LogHandlerMessageBundle_vi extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  static final Object[][] contents = {
    { "NOT_DIRECTORY", "{1} kh\u00f4ng pha\u0309i la\u0300 th\u01b0 mu\u0323c" },
    { "CANNOT_CREATE_DIRECTORY", "kh\u00f4ng th\u00ea\u0309 ta\u0323o th\u01b0 mu\u0323c {1}" },
    { "CANNOT_WRITE_DIRECTORY", "kh\u00f4ng th\u00ea\u0309 ghi th\u01b0 mu\u0323c {1}" },
    { "DIR_ACCESS_DENIED", "\"y\u00eau c\u00e2\u0300u truy c\u00e2\u0323p va\u0300o th\u01b0 mu\u0323c ba\u0309n ghi {1} bi\u0323 t\u01b0\u0300 ch\u00f4\u0301i\"" },
    { "FAILED_ADD_ANALYTICSFILE_HANDLER", "Th\u00eam AnalyticsFileHandler kh\u00f4ng tha\u0300nh c\u00f4ng" },
    { "FAILED_TO_PUBLISH_MESSAGE", "BaseFileHandler.run(): Kh\u00f4ng \u0111\u0103ng \u0111\u01b0\u01a1\u0323c th\u00f4ng ba\u0301o" },
    { "FAILED_TO_ADD_PERFHANDLER", "Th\u00eam PerfFileHandler kh\u00f4ng tha\u0300nh c\u00f4ng" },
    { "FAILED_TO_ADD_INDEX_LOGGER", "Th\u00eam FileHandler kh\u00f4ng tha\u0300nh c\u00f4ng cho tri\u0300nh ghi chi\u0309 mu\u0323c." }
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
