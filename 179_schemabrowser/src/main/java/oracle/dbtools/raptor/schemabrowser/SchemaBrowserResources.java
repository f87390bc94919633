/*
 * Static front for one shared MessagesBase instance bound to this module's resource bundle. Each
 * static method forwards to the matching instance method of that single object. The string
 * constants are lookup keys whose text equals their own names; SBController, for example, passes
 * ERROR_NOT_SUPPORTED_CATALOGS and TITLE_NOT_SUPPORTED to getString to build its error dialog.
 * Callers never create instances, since the constructor is private.
 */
package oracle.dbtools.raptor.schemabrowser;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A utility class to load resources for the schema browser module
 */
public class SchemaBrowserResources extends MessagesBase {

  /**
   * Each key's text is its own name, so the bundle must define entries spelled exactly this way or
   * the lookup fails.
   */
  public static final String SCHEMA_FILTER_PANEL_VALIDATION = "SCHEMA_FILTER_PANEL_VALIDATION";
  public static final String ERROR_NOT_SUPPORTED_CATALOGS = "ERROR_NOT_SUPPORTED_CATALOGS";
  public static final String TITLE_NOT_SUPPORTED = "TITLE_NOT_SUPPORTED";
  public static final String SCHEMA_FILTER_PANEL_LABEL = "SCHEMA_FILTER_PANEL_LABEL";
  public static final String FILTER_CONTAINS_LABEL = "FILTER_CONTAINS_LABEL";
  public static final String SCHEMA_LABEL = "SCHEMA_LABEL";
  public static final String FILTER_LABEL_TEMPLATE = "FILTER_LABEL_TEMPLATE";
  public static final String TYPE_LIST_NAME = "TYPE_LIST_NAME";
  public static final String BUTTON_REOPEN = "BUTTON_REOPEN";
  public static final String FILTER_BEGINS_LABEL = "FILTER_BEGINS_LABEL";
  public static final String SCHEMA_LIST_NAME = "SCHEMA_LIST_NAME";
  public static final String SCHEMA_FILTER_DUMMY_LABEL = "SCHEMA_FILTER_DUMMY_LABEL";
  public static final String MESSAGE_LOADING = "MESSAGE_LOADING";
  public static final String FILTER_DUMMY_LABEL = "FILTER_DUMMY_LABEL";
  public static final String SCHEMA_BROWSER_MNEMONIC = "SCHEMA_BROWSER_MNEMONIC";
  public static final String SCHEMA_BROWSER_ICON = "SCHEMA_BROWSER_ICON";
  public static final String EDIT_BODY = "EDIT_BODY";
  public static final String TYPE_LABEL = "TYPE_LABEL";
  public static final String CLEAR_SCHEMA_FILTER = "CLEAR_SCHEMA_FILTER";
  public static final String SCHEMA_BROWSER_LABEL = "SCHEMA_BROWSER_LABEL";
  public static final String EXTENSION_DESCRIPTION = "EXTENSION_DESCRIPTION";
  public static final String FILTER_ENDS_LABEL = "FILTER_ENDS_LABEL";
  public static final String SCHEMA_FILTER_LABEL = "SCHEMA_FILTER_LABEL";
  public static final String CLEAR_FILTER_TEMPLATE = "CLEAR_FILTER_TEMPLATE";

  /**
   * The bundle base name is this class's own fully qualified name, and it is loaded with this
   * class's class loader.
   */
  private static final String BUNDLE_NAME =
    "oracle.dbtools.raptor.schemabrowser.SchemaBrowserResources";

  /**
   * Created eagerly when the class initialises, so every static call below can use it without a
   * null check.
   */
  private static final SchemaBrowserResources INSTANCE =
    new SchemaBrowserResources();

  private SchemaBrowserResources() {
    super(BUNDLE_NAME, SchemaBrowserResources.class.getClassLoader());
  }

  /**
   * Exposes the underlying ResourceBundle for callers that need raw access instead of single-key
   * lookups.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Alias for getString, so both names return the same text for a key.
   */
  public static String get(String key) {
    return SchemaBrowserResources.getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * The values are passed to formatImpl as the arguments that fill the text stored under the key.
   */
  public static String format(String key, Object... values) {
    return INSTANCE.formatImpl(key, values);
  }

  /**
   * Icon, image and integer lookups go through the same single instance, using keys such as
   * SCHEMA_BROWSER_ICON.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
