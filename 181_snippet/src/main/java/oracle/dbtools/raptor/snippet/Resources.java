/*
 * Exposes one resource bundle, loaded through this class's own class loader, through static
 * accessors that all delegate to a single private instance and the lookup methods it inherits.
 * Callers pass one of the key constants below to fetch strings, formatted text, images, icons or
 * integers.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Resources extends MessagesBase {
  public static final String EXTENSION_NAME = "EXTENSION_NAME";
  public static final String SNIPPET_ICON = "SNIPPET_ICON";
  public static final String ADD_ACTION = "ADD_ACTION";
  public static final String NEW_ICON = "NEW_ICON";
  public static final String NEW_SNIPPET = "NEW_SNIPPET";
  public static final String SNIPPET_VIEW_MENU = "SNIPPET_VIEW_MENU";
  public static final String EXTENSION_OWNER = "EXTENSION_OWNER";
  public static final String EDIT_ICON = "EDIT_ICON";
  public static final String SAVE_ACTION = "SAVE_ACTION";
  public static final String EDIT_ACTION = "EDIT_ACTION";
  public static final String SNIPPET_TITLE = "SNIPPET_TITLE";
  public static final String DATABASE_MENU_LABEL = "DATABASE_MENU_LABEL";
  public static final String EDIT_ACTION_DESCRIPTION = "EDIT_ACTION_DESCRIPTION";

  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.snippet.Resources";
  /**
   * Created when the class is initialized, so every static accessor shares the same bundle.
   */
  private static final Resources INSTANCE = new Resources();

  private Resources () {
    super(BUNDLE_NAME, Resources.class.getClassLoader ());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString (final String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Alias for getString that returns the same result.
   */
  public static String get (String key) {
    return getString (key);
  }

  public static Image getImage (final String key) {
    return INSTANCE.getImageImpl(key);
  }

  public static String format (final String key, final Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  public static Icon getIcon (final String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger (final String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
