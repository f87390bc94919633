/*
 * Exposes the report navigator's resource bundle through static lookups for strings, formatted
 * messages, images, icons and integers, each keyed by one of the name constants declared here. A
 * single private instance is built when the class loads, using this class's own class loader.
 * Every static method forwards to the matching implementation method inherited from MessagesBase,
 * so lookup and fallback behaviour live there.
 */
package oracle.dbtools.raptor.report.addin;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Access to the report navigator resource bundle: strings, images, icons
 * and integers looked up by key.
 */

public class  RepNav extends oracle.dbtools.raptor.utils.MessagesBase {

  /**
   * Each constant's value equals its own name, so a key can be given as the constant or as the
   * literal; ReportAddin, for one, reads its icons through these.
   */
  public static final String REP_OBJ = "REP_OBJ";
  public static final String PDF_COLUMN_LAYOUT_PREF_SEARCH = "PDF_COLUMN_LAYOUT_PREF_SEARCH";
  public static final String REPORT_SCRIPT_ICON = "REPORT_SCRIPT_ICON";
  public static final String OPEN_ACTION = "OPEN_ACTION";
  public static final String REPORT_TABLE_ICON = "REPORT_TABLE_ICON";
  public static final String PDF_COLUMN_LAYOUT_PREF = "PDF_COLUMN_LAYOUT_PREF";
  public static final String ADD_REPORT_ACTION = "ADD_REPORT_ACTION";
  public static final String PDF_SECURITY_PREF_SEARCH = "PDF_SECURITY_PREF_SEARCH";
  public static final String DATABASE_MENU_LABEL = "DATABASE_MENU_LABEL";
  public static final String TITLE_NAME2 = "TITLE_NAME2";
  public static final String REPORT_ROOT_ICON = "REPORT_ROOT_ICON";
  public static final String EXTENSION_NAME = "EXTENSION_NAME";
  public static final String BACK_ACTION = "BACK_ACTION";
  public static final String COPY_ACTION = "COPY_ACTION";
  public static final String MONITOR_SESSIONS_LABEL = "MONITOR_SESSIONS_LABEL";
  public static final String EXPORT_ACTION = "EXPORT_ACTION";
  public static final String PDF_PREF = "PDF_PREF";
  public static final String STANDALONE_TITLE_NAME = "STANDALONE_TITLE_NAME";
  public static final String ADD_FOLDER_ACTION = "ADD_FOLDER_ACTION";
  public static final String REPORT_DBMS_ICON = "REPORT_DBMS_ICON";
  public static final String PDF_BLOB_PREF = "PDF_BLOB_PREF";
  public static final String PDF_CELL_LAYOUT_PREF = "PDF_CELL_LAYOUT_PREF";
  public static final String REPORT_CHART_ICON = "REPORT_CHART_ICON";
  public static final String PDF_TABLE_LAYOUT_PREF = "PDF_TABLE_LAYOUT_PREF";
  public static final String CREATE_REPORT_ACTION = "CREATE_REPORT_ACTION";
  public static final String PDF_SECURITY_PREF = "PDF_SECURITY_PREF";
  public static final String EDIT_ACTION = "EDIT_ACTION";
  public static final String OPEN_NEW_ACTION = "OPEN_NEW_ACTION";
  public static final String REPORT_CODE_ICON = "REPORT_CODE_ICON";
  public static final String BACK_ICON = "BACK_ICON";
  public static final String PACKAGED_TITLE_NAME = "PACKAGED_TITLE_NAME";
  public static final String PASTE_ACTION = "PASTE_ACTION";
  public static final String TAB_NAME = "TAB_NAME";
  public static final String TITLE_NAME = "TITLE_NAME";
  public static final String HTML_ACTION = "HTML_ACTION";
  public static final String PDF_CELL_LAYOUT_PREF_SEARCH = "PDF_CELL_LAYOUT_PREF_SEARCH";
  public static final String PDF_BLOB_PREF_SEARCH = "PDF_BLOB_PREF_SEARCH";
  public static final String REP_DBA = "REP_DBA";
  public static final String PDF_HEADER_FOOTER_PREF_SEARCH = "PDF_HEADER_FOOTER_PREF_SEARCH";
  public static final String PDF_TABLE_LAYOUT_PREF_SEARCH = "PDF_TABLE_LAYOUT_PREF_SEARCH";
  public static final String REP_USER = "REP_USER";
  public static final String REPORT_GAUGE_ICON = "REPORT_GAUGE_ICON";
  public static final String CREATE_REPORT_ICON = "CREATE_REPORT_ICON";
  public static final String PDF_HEADER_FOOTER_PREF = "PDF_HEADER_FOOTER_PREF";
  public static final String REPORTS_PREFS = "REPORTS_PREFS";
  public static final String REP_CMD_LABEL = "REP_CMD_LABEL";
  public static final String PDF_PREF_SEARCH = "PDF_PREF_SEARCH";
  public static final String EXTENSION_OWNER = "EXTENSION_OWNER";
  public static final String REPORT_FOLDER_ICON = "REPORT_FOLDER_ICON";
  public static final String CUT_ACTION = "CUT_ACTION";
  public static final String REPORT_ICON = "REPORT_ICON";
  public static final String DELETE_ACTION = "DELETE_ACTION";
  public static final String IMPORT_ACTION = "IMPORT_ACTION";
	

  /**
   * The bundle's base name is this class's own fully qualified name.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.report.addin.RepNav"; //$NON-NLS-1$
  /**
   * Assigned during class initialization, so any static method called from outside finds it set.
   */
  private static final RepNav INSTANCE = new RepNav();

  private RepNav() {
        // The bundle is searched through the loader that loaded RepNav itself.
        super(BUNDLE_NAME, RepNav.class.getClassLoader());
    }

  /**
   * Gives raw ResourceBundle access to callers that need more than keyed lookups.
   */
  public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

  public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

  /**
   * Short alias: the same key gives the same result as getString.
   */
  public static String get(String key) {
        return getString(key);
    }

  public static Image getImage(String key) {
      return INSTANCE.getImageImpl(key);
    }

  /**
   * The args are handed on as the varargs array; with no arguments, an empty array is passed.
   */
  public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

  /**
   * The *_ICON keys above are meant for this lookup, e.g. REPORT_ICON.
   */
  public static Icon getIcon(String key) {
      return INSTANCE.getIconImpl(key);
    }

  /**
   * Integer values come from the same bundle and the same key space as the strings.
   */
  public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }



}
