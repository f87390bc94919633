/*
 * Supplies localized text for the SDK installer. Each public constant is a lookup key whose value
 * equals its own name. The static methods pass such keys to one eagerly created instance that is
 * bound to the SDKSMessages resource bundle. Callers never construct the class: getString, get,
 * format, getImage, getIcon and getInteger each forward to the matching MessagesBase method on
 * that shared instance. Keys and bundle entries must stay in step, because callers such as the
 * messenger pass literal key text like "SDK_FOUND" instead of the constants.
 */
package oracle.dbtools.sdks.installer.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SDKSMessages extends MessagesBase {
  /**
   * Each key string repeats its constant's name. Callers that pass the literal text depend on the
   * value, not the constant, so a constant may be renamed only if its value and the bundle
   * property stay unchanged.
   */
  public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION"; //$NON-NLS-1$
  public static final String TABLE_INSTALLED = "TABLE_INSTALLED"; //$NON-NLS-1$
  public static final String SDK_ALREADY_INSTALLED = "SDK_ALREADY_INSTALLED"; //$NON-NLS-1$
  public static final String DIR_CREATED_AT = "DIR_CREATED_AT"; //$NON-NLS-1$
  public static final String EXT_DESC = "EXT_DESC"; //$NON-NLS-1$
  public static final String NO_STABLE_VERSIONS_EXCEPTION = "NO_STABLE_VERSIONS_EXCEPTION"; //$NON-NLS-1$
  public static final String SUCCESSFUL_UNINSTALL_2 = "SUCCESSFUL_UNINSTALL_2"; //$NON-NLS-1$
  public static final String SUCCESSFUL_UNINSTALL_1 = "SUCCESSFUL_UNINSTALL_1"; //$NON-NLS-1$
  public static final String RM_SDK_INVALID = "RM_SDK_INVALID"; //$NON-NLS-1$
  public static final String FETCHING_LATEST = "FETCHING_LATEST"; //$NON-NLS-1$
  public static final String TABLE_YES = "TABLE_YES"; //$NON-NLS-1$
  public static final String DOWNLOADING_DEP_SPEC = "DOWNLOADING_DEP_SPEC"; //$NON-NLS-1$
  public static final String DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION = "DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION"; //$NON-NLS-1$
  public static final String SDK_NOT_FOUND = "SDK_NOT_FOUND"; //$NON-NLS-1$
  public static final String HELP_ERROR = "HELP_ERROR"; //$NON-NLS-1$
  public static final String ERROR_READING_DEPENDENCIES_EXCEPTION = "ERROR_READING_DEPENDENCIES_EXCEPTION"; //$NON-NLS-1$
  public static final String FAILED_PARSING_POM_EXCEPTION = "FAILED_PARSING_POM_EXCEPTION"; //$NON-NLS-1$
  public static final String INVALID_SDK = "INVALID_SDK"; //$NON-NLS-1$
  public static final String POM_DOWNLOADED = "POM_DOWNLOADED"; //$NON-NLS-1$
  public static final String CON_TIMEOUT_EXCEPTION = "CON_TIMEOUT_EXCEPTION"; //$NON-NLS-1$
  public static final String TABLE_SDK = "TABLE_SDK"; //$NON-NLS-1$
  public static final String DOWNLOADING_SDK_AND_DEPS = "DOWNLOADING_SDK_AND_DEPS"; //$NON-NLS-1$
  public static final String UPDATE_PROMPT = "UPDATE_PROMPT"; //$NON-NLS-1$
  public static final String FAILED_DOWNLOAD_POM_EXCEPTION = "FAILED_DOWNLOAD_POM_EXCEPTION"; //$NON-NLS-1$
  public static final String INVALID_SDK_OR_NOT_INSTALLED = "INVALID_SDK_OR_NOT_INSTALLED"; //$NON-NLS-1$
  public static final String DIRECTORY_NOT_CREATED_EXCEPTION = "DIRECTORY_NOT_CREATED_EXCEPTION"; //$NON-NLS-1$
  public static final String TABLE_NO = "TABLE_NO"; //$NON-NLS-1$
  public static final String TABLE_VERSION = "TABLE_VERSION"; //$NON-NLS-1$
  public static final String SDK_REMOVED = "SDK_REMOVED"; //$NON-NLS-1$
  public static final String AT_MESSAGE = "AT_MESSAGE"; //$NON-NLS-1$
  public static final String DIRECTORY_CREATED = "DIRECTORY_CREATED"; //$NON-NLS-1$
  public static final String USING_EXISTING_DIR = "USING_EXISTING_DIR"; //$NON-NLS-1$
  public static final String ALL_DEPS_DOWNLOADED = "ALL_DEPS_DOWNLOADED"; //$NON-NLS-1$
  public static final String ALL_DEPENDENCIES_DOWNLOADED = "ALL_DEPENDENCIES_DOWNLOADED"; //$NON-NLS-1$
  public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR"; //$NON-NLS-1$
  public static final String REMOVING_DIR = "REMOVING_DIR"; //$NON-NLS-1$
  public static final String TABLE_DOCS = "TABLE_DOCS"; //$NON-NLS-1$
  public static final String DOWNLOAD_MESSAGE_3 = "DOWNLOAD_MESSAGE_3"; //$NON-NLS-1$
  public static final String DOWNLOADED_POM = "DOWNLOADED_POM"; //$NON-NLS-1$
  public static final String DOWNLOADING_POM = "DOWNLOADING_POM"; //$NON-NLS-1$
  public static final String DOWNLOAD_MESSAGE_2 = "DOWNLOAD_MESSAGE_2"; //$NON-NLS-1$
  public static final String DOWNLOAD_MESSAGE_1 = "DOWNLOAD_MESSAGE_1"; //$NON-NLS-1$
  public static final String VERSION_NOT_SPEC = "VERSION_NOT_SPEC"; //$NON-NLS-1$
  public static final String DEP_DOWNLOADED = "DEP_DOWNLOADED"; //$NON-NLS-1$
  public static final String SDK_INSTALLED_SUCCESSFULLY = "SDK_INSTALLED_SUCCESSFULLY"; //$NON-NLS-1$
  public static final String COLON = "COLON"; //$NON-NLS-1$
  public static final String DOWNLOADING_DEPS = "DOWNLOADING_DEPS"; //$NON-NLS-1$
  public static final String SDK_REMOVAL_EXCEPTION = "SDK_REMOVAL_EXCEPTION"; //$NON-NLS-1$
  public static final String INSTALL_SUCCESSFUL_2 = "INSTALL_SUCCESSFUL_2"; //$NON-NLS-1$
  public static final String SDK_FOUND = "SDK_FOUND"; //$NON-NLS-1$
  public static final String FAILED_REQUEST = "FAILED_REQUEST"; //$NON-NLS-1$
  public static final String SDK_DOWNLOADED = "SDK_DOWNLOADED"; //$NON-NLS-1$
  public static final String INSTALL_SUCCESSFUL = "INSTALL_SUCCESSFUL"; //$NON-NLS-1$
  public static final String FAILED_FETCHING_VERSIONS_EXCEPTION = "FAILED_FETCHING_VERSIONS_EXCEPTION"; //$NON-NLS-1$
  public static final String DEPENDENCIES_MESSAGE = "DEPENDENCIES_MESSAGE"; //$NON-NLS-1$
  public static final String EXISTING_DIR_FOUND = "EXISTING_DIR_FOUND"; //$NON-NLS-1$
  /**
   * Fully qualified base name given to MessagesBase. It matches this class's own package and name,
   * so the standard bundle lookup looks for the properties file beside the class on the classpath.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.sdks.installer.help.SDKSMessages"; //$NON-NLS-1$
  /**
   * Created during class initialization, so the bundle is bound before any static accessor can
   * run. Every accessor below goes through this single instance.
   */
  private static final SDKSMessages INSTANCE = new SDKSMessages();

  /**
   * Private, so INSTANCE is the only instance. The class's own loader is passed, so the bundle is
   * resolved from the classpath that loaded this class.
   */
  private SDKSMessages() {
    super(BUNDLE_NAME, SDKSMessages.class.getClassLoader());
  }

  /**
   * Exposes the underlying bundle for callers that need raw access instead of one looked-up
   * string.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Alias of getString for shorter call sites; both return the same text for a given key.
   */
  public static String get(String key) {  // shorter
    return getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Arguments are passed to formatImpl by position, so their order must match the placeholder
   * indices in the bundle text. The messenger, for example, passes a color code, a name and the
   * reset code in that order for most keys.
   */
  public static String format(String key, Object ... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Icon, image and integer lookups all use the same key-to-bundle delegation as the string
   * methods.
   */
  public static Icon  getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }
  
  public static Integer  getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
