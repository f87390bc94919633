/*
 * Gives static, key-based access to the datapump extension's general messages bundle, such as help
 * errors, failed requests and version text, through one private instance created at class
 * initialization. Every static accessor delegates to the inherited implementation on that
 * instance.
 */
package oracle.dbtools.extension.datapump.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Messages extends MessagesBase {
  /**
   * This key contains a dot, so it must match the bundle entry exactly and cannot be derived from
   * the constant's name.
   */
  public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
  public static final String SEE_HELP_EXPORT = "SEE_HELP_EXPORT";
  public static final String FAILED_REQUEST = "FAILED_REQUEST";
  public static final String SEE_HELP_DATAPUMP = "SEE_HELP_DATAPUMP";
  public static final String EXT_DESC = "EXT_DESC";
  public static final String HELP_ERROR = "HELP_ERROR";
  public static final String SEE_HELP_IMPORT = "SEE_HELP_IMPORT";

  private static final String BUNDLE_NAME =
      "oracle.dbtools.extension.datapump.help.Messages";

  /**
   * Built during class initialization under this class's own base name and loader, so all
   * accessors read the same bundle.
   */
  private static final Messages INSTANCE = new Messages();

  private Messages() {
    super(BUNDLE_NAME, Messages.class.getClassLoader());
  }

  public static java.util.ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return getString(key);
  }

  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
