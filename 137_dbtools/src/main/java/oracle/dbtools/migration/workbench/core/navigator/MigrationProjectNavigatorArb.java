package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Static access to the project navigator's labels, prompts, and icons through one private shared
 * instance.
 */
public class MigrationProjectNavigatorArb extends MessagesBase {

  /**
   * Target Label Name for Navigator
   */
  public static final String TARGET = "TARGET";

  /**
   * Rename Project Prompt Tip
   */
  public static final String RENAME_PROJECT_PROMPT = "RENAME_PROJECT_PROMPT";

  /**
   * Delete Warning Dialog Title
   */
  public static final String DELETE_TITLE = "DELETE_TITLE";

  /**
   * Rename Failure Dialog Title
   */
  public static final String FAILED_RENAME_TITLE = "FAILED_RENAME_TITLE";

  /**
   * Application Edit File Command
   */
  public static final String APPLICATION_FILE_EDIT_CMD = "APPLICATION_FILE_EDIT_CMD";

  /**
   * Refresh Target Data Statistics Command
   */
  public static final String REFRESH_TARGET_DATA_STATISTICS = "REFRESH_TARGET_DATA_STATISTICS";

  /**
   * Duplicate Name Error Message
   */
  public static final String FAILED_DUPLICATE_NAME_MESSAGE = "FAILED_DUPLICATE_NAME_MESSAGE";

  /**
   * Refresh Statistics
   */
  public static final String REFRESH_TARGET_STATISTICS = "REFRESH_TARGET_STATISTICS";

  /**
   * New Project Title
   */
  public static final String NEW_PROJECT_TITLE = "NEW_PROJECT_TITLE";

  /**
   * Application Scan
   */
  public static final String APPLICATION_SCAN_CMD = "APPLICATION_SCAN_CMD";

  /**
   * Select Repository Message
   */   
  public static final String MIG_PRJ_SELECT_REPO_MSG = "MIG_PRJ_SELECT_REPO_MSG";

  /**
   * Key for the Analyse command label.
   */
  public static final String ANALYSE = "ANALYSE";

  /**
   * Bad Name Error Message
   */
  public static final String BAD_NAME_MESSAGE = "BAD_NAME_MESSAGE";

  /**
   * Delete Warning Prompt
   */
  public static final String DELETE_PROMPT = "DELETE_PROMPT";

  /**
   * Key for the navigator root node label.
   */
  public static final String MIG_PRJ_NAV_ROOT_LABEL = "MIG_PRJ_NAV_ROOT_LABEL";

  /**
   * Key for the navigator label.
   */
  public static final String MIG_PRJ_NAV_LABEL = "MIG_PRJ_NAV_LABEL";

  /**
   * Converted Database Folder Label
   */
  public static final String CONVERTED_DATABASE_OBJECT_FOLDER_LABEL =
      "CONVERTED_DATABASE_OBJECT_FOLDER_LABEL";

  /**
   * Key for the Refresh command label.
   */
  public static final String REFRESH_CMD = "REFRESH_CMD";

  /**
   * New Project Command
   */
  public static final String NEW_PROJECT_CMD = "NEW_PROJECT_CMD";

  /**
   * Rename Project Dialog Title
   */
  public static final String RENAME_PROJECT_TITLE = "RENAME_PROJECT_TITLE";

  /**
   * Closing Node Message
   */
  public static final String MIG_PRJ_NAV_CLOSING_NODE = "MIG_PRJ_NAV_CLOSING_NODE";

  /**
   * ERROR CONNECTING
   */
  public static final String ERROR_CONNECTING = "ERROR_CONNECTING";

  /**
   * Source Tooltip
   */
  public static final String SOURCE_TIP = "SOURCE_TIP";
  /**
   * MODEL Label Name for Navigator
   */
  public static final String MODEL = "MODEL";

  /**
   * Delete Command
   */
  public static final String DELETE_CMD = "DELETE_CMD";

  /**
   * Rename Project Command
   */
  public static final String RENAME_PROJECT_CMD = "RENAME_PROJECT_CMD";

  /**
   * Generation Page/Tab
   */
  public static final String GENERATE_PAGE = "GENERATE_PAGE";

  /**
   * Analyse Message
   */
  public static final String ANALYSE_MESSAGE = "ANALYSE_MESSAGE";

  /**
   * New Capture Command
   */
  public static final String NEW_CAPTURE_CMD = "NEW_CAPTURE_CMD";

  /**
   * Data Movement Page
   */
  public static final String DATAMOVE_PAGE = "DATAMOVE_PAGE";

  /**
   * Compare To Original Application File Command
   */
  public static final String APPLICATION_FILE_COMPARE_TO_ORIGINAL_CMD =
      "APPLICATION_FILE_COMPARE_TO_ORIGINAL_CMD";

  /**
   * Target Tooltip
   */
  public static final String TARGET_TIP = "TARGET_TIP";

  /**
   * New Project Description Prompt
   */
  public static final String NEW_PROJECT_DESCRIPTION = "NEW_PROJECT_DESCRIPTION";

  /**
   * SOURCE Label Name for Navigator
   */
  public static final String SOURCE = "SOURCE";

  /**
   * Key for the tooltip of the repository selection prompt.
   */
  public static final String MIG_PRJ_SELECT_REPO_TIP = "MIG_PRJ_SELECT_REPO_TIP";

  /**
   * Confirmation Title
   */
  public static final String CONFIRM_TITLE = "CONFIRM_TITLE";

  /**
   * Converted Page/Tab
   */
  public static final String CONVERTED_PAGE = "CONVERTED_PAGE";

  /**
   * Translation Page/Tab
   */
  public static final String TRANSLATE_PAGE = "TRANSLATE_PAGE";

  /**
   * The bundle name.
   */
  private static final String BUNDLE_NAME =
      "oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb";

  /**
   * Created when the class loads; every static accessor goes through this one instance.
   */
  private static final MigrationProjectNavigatorArb INSTANCE =
      new MigrationProjectNavigatorArb();    

  private MigrationProjectNavigatorArb() {
    // Uses this class's own class loader so the bundle is found on the same path as the class.
    super( BUNDLE_NAME,
           MigrationProjectNavigatorArb.class.getClassLoader() );
  }

  /**
   * Returns the resource bundle used by this class.
   * @return the resource bundle
   */
  public static ResourceBundle getBundle() {
    // Gives callers the raw bundle for lookups the typed helpers below do not cover.
    return INSTANCE.getResourceBundle();
  }

  /**
   * Gets the {@link String} identified by {@code key}.
   * @param key a key in the corresponding resource file/bundle
   * @return string for the key
   */
  public static String getString( String key ) {
    // Lookup and missing-key handling are left to the base class.
    return INSTANCE.getStringImpl( key );
  }

  /**
   * A shortcut for {@link #getString(String)}.
   * @param key a key in the corresponding resource file/bundle
   * @return string for the key
   */
  public static String get( String key ) {
    // Same result as getString; provided as a shorter name.
    return getString( key );
  }

  /**
   * Gets the {@link Image} identified by {@code key}.
   * @param key a key in the corresponding resource file/bundle
   * @return image for the key
   */
  public static Image getImage( String key ) {
    // Returns an image resource for the key; resolution is done by the base class.
    return INSTANCE.getImageImpl( key );
  }

  /**
   * Gets the formatted message identified by {@code key}.
   * @param key a key in the corresponding resource file/bundle
   * @param params additional arguments needed by the message format
   *               specified by the message identified by {@code key}.
   * @return formatted string for the key
   */
  public static String format( String key, Object... params ) {
    // The params are applied to the message pattern stored under the key.
    return INSTANCE.formatImpl( key, params );
  }

  /**
   * Gets the {@link Icon} identified by {@code key}.
   * @param key a key in the corresponding resource file/bundle
   * @return icon for the key
   */
  public static Icon getIcon( String key ) {
    // Returns an icon resource for the key; resolution is done by the base class.
    return INSTANCE.getIconImpl( key );
  }

  /**
   * Gets the {@link Integer} identified by {@code key}.
   * @param key a key in the corresponding resource file/bundle
   * @return {@code Integer} for the key
   */
  public static Integer getInteger( String key ) {
    // Returns an integer resource for the key, parsed by the base class.
    return INSTANCE.getIntegerImpl( key );
  }

}
