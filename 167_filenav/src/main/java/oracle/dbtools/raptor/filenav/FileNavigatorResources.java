/*
 * Gives static access to the file navigator's resource bundle through one shared instance. The
 * string constants are bundle keys, and each static getter forwards its key to the matching
 * MessagesBase method, so strings, formatted messages, images, icons and integers all come from
 * the same bundle.
 */
package oracle.dbtools.raptor.filenav;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class FileNavigatorResources extends MessagesBase {
  public static final String ROOT_NAME = "ROOT_NAME";
  public static final String TAG_SQL = "TAG_SQL";
  public static final String PROJECT_PATHS_LABEL = "PROJECT_PATHS_LABEL";
  public static final String PROVIDER_LABEL = "PROVIDER_LABEL";
  public static final String FILE_NAVIGATOR_MNEMONIC = "FILE_NAVIGATOR_MNEMONIC";
  public static final String CLEAR_RECENT_FILES = "CLEAR_RECENT_FILES";
  public static final String SQL_PATROLLER = "SQL_PATROLLER";
  public static final String PROVIDER_NAVIGABLE_LABEL = "PROVIDER_NAVIGABLE_LABEL";
  public static final String REMOVE_RECENT_FILE = "REMOVE_RECENT_FILE";
  public static final String RECENT_FILES_LABEL = "RECENT_FILES_LABEL";
  public static final String CLEAR_RECENT_FILES_TEXT = "CLEAR_RECENT_FILES_TEXT";
  public static final String FILE_NAVIGATOR_LABEL = "FILE_NAVIGATOR_LABEL";
  public static final String OBFUSCATE = "OBFUSCATE";
  public static final String FILES_ICON = "FILES_ICON";
  public static final String LOADING_LABEL = "LOADING_LABEL";
  private static final String BUNDLE_NAME =
    "oracle.dbtools.raptor.filenav.FileNavigatorResources";
  /**
   * Created during class initialization; the bundle is looked up through the class loader that
   * loaded this class.
   */
  private static final FileNavigatorResources INSTANCE =
    new FileNavigatorResources();
  private FileNavigatorResources() {
    super(BUNDLE_NAME, oracle.dbtools.raptor.filenav.FileNavigatorResources.class.getClassLoader());
  }
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  /**
   * Alias of getString.
   */
  public static String get(String key) {
    return getString(key);
  }

  public static Image getImage(String key) {
      return INSTANCE.getImageImpl(key);
  }

  /**
   * The values fill the placeholders of the message stored under key.
   */
  public static String format(String key, Object... values) {
      return INSTANCE.formatImpl(key, values);
  }
  
  public static Icon getIcon(String key){
      return INSTANCE.getIconImpl(key);
  }
  
  public static Integer getInteger(String key){
      return INSTANCE.getIntegerImpl(key);
  }
}
