/*
 * Gives static access to localized text, images, icons and integers from the resource bundle named
 * after this class. Each static method forwards its key to one shared instance, whose inherited
 * methods do the lookup, so callers need no object and no setup order.
 */
package oracle.dbtools.raptor.datatools;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DataToolsArb extends MessagesBase {
  /**
   * Each key constant's value is the same as its own name.
   */
  public static final String IMPORT_FILE = "IMPORT_FILE";
  public static final String DEFAULT_EXPORT_NAME = "DEFAULT_EXPORT_NAME";
  public static final String CR = "CR";
  public static final String HEADER = "HEADER";
  public static final String WHITESPACE = "WHITESPACE";
  public static final String PLATFORM_DEFAULT = "PLATFORM_DEFAULT";
  public static final String ENV_DEFAULT = "ENV_DEFAULT";
  public static final String BEFORE = "BEFORE";
  public static final String DEFAULT = "DEFAULT";
  public static final String LF = "LF";
  public static final String NONE = "NONE";
  public static final String TERM_OTHER = "TERM_OTHER";
  public static final String SPACE = "SPACE";
  public static final String AFTER = "AFTER";
  public static final String TAB = "TAB";
  public static final String FILE_FORMAT_DEFAULT = "FILE_FORMAT_DEFAULT";
  public static final String CRLF = "CRLF";

  private static final String BUNDLE_NAME =
    "oracle.dbtools.raptor.datatools.DataToolsArb";

  /**
   * Built eagerly when the class initializes; the private constructor keeps it as the only
   * instance.
   */
  private static final DataToolsArb INSTANCE = new DataToolsArb();

  private DataToolsArb() {
    // Passing this class's own loader lets the bundle be found beside the class.
    super(BUNDLE_NAME, DataToolsArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Same as getString, under a shorter name.
   */
  public static String get(String key) {
    return getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
