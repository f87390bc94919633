package oracle.dbtools.transfer;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class TransferMessages extends MessagesBase {

  /**
   * Bundle base name resolved through this class's own loader.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.transfer.TransferMessages";
  /**
   * Created eagerly at class load, so every static accessor can rely on it.
   */
  private static final TransferMessages INSTANCE = new TransferMessages();

  private TransferMessages() {
    super(BUNDLE_NAME, TransferMessages.class.getClassLoader());
  }

  /**
   * Get the ResourceBundle.
   * 
   * @return the ResourceBundle instance
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Locate the named string.
   *
   * @param key
   *            the String key
   * @return the resulting string
   */
  public static String getString(final String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Short alias for getString with identical lookup.
   */
  public static String get(final String key) {
    return getString(key);
  }

  /**
   * Locate the named Image.
   *
   * @param key
   *            the String key
   * @return the resulting image
   */
  public static Image getImage(final String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Format the named string.
   *
   * @param key
   *            the String key
   * @param arguments
   *            the array of arguments use in the format
   * @return the formatted string
   */
  public static String format(final String key, final Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Icon lookup goes through the same bundle as the strings.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }

    /**
     * These constants are bundle keys, not display text; each must match a key in the bundle. Some
     * use dots and others underscores, and they must be kept exactly as written.
     */
    public static final String LocationTestInfo_PASS = "LocationTestInfo.PASS";   // NOI18N

    public static final String Oci_MD5_CHECK_FAILED = "Oci_MD5_CHECK_FAILED";   // NOI18N

    public static final String DbDirectory_CANT_FIND_SQL = "DbDirectory_CANT_FIND_SQL";   // NOI18N

    public static final String DbmsCloud_NO_CREDS_AVAIL = "DbmsCloud_NO_CREDS_AVAIL";   // NOI18N

    public static final String LocationTestInfo_NOT_FOUND = "LocationTestInfo.NOT_FOUND";   // NOI18N

    public static final String LocationTestInfo_NOT_ENABLED = "LocationTestInfo.NOT_ENABLED";   // NOI18N

    public static final String LocationTestInfo_NOT_FOUND_NO_PROMPT = "LocationTestInfo.NOT_FOUND_NO_PROMPT";   // NOI18N

    public static final String TransferControlTask_doPreprocessingOnTarget_noTgtDir = "TransferControlTask.doPreprocessingOnTarget.noTgtDir";   // NOI18N

    public static final String TransferUnsupportedOp = "TransferUnsupportedOp";   // NOI18N

    public static final String LocationTestInfo_FAIL = "LocationTestInfo.FAIL";   // NOI18N

    public static final String LocationTestInfo_NO_FACTORY = "LocationTestInfo.NO_FACTORY";   // NOI18N

    public static final String LocationTestInfo_USER_CANCELLED = "LocationTestInfo.USER_CANCELLED";   // NOI18N

    public static final String DbmsCloud_CONN_NOT_AVAILABLE = "DbmsCloud_CONN_NOT_AVAILABLE";   // NOI18N

    public static final String DbDirectory_FILE_NOT_FOUND = "DbDirectory_FILE_NOT_FOUND";   // NOI18N

    public static final String TransferControlTask_doPreprocessingOnTarget_noSpace = "TransferControlTask.doPreprocessingOnTarget.noSpace";   // NOI18N

    public static final String TransferControlTask_doPreprocessingOnTarget_warn = "TransferControlTask.doPreprocessingOnTarget.warn";   // NOI18N

    public static final String DbmsCloud_CON_REQ = "DbmsCloud_CON_REQ";   // NOI18N

    public static final String TransferControlTask_doPreprocessingOnTarget_noSpaceDetail = "TransferControlTask.doPreprocessingOnTarget.noSpaceDetail";   // NOI18N

}
