/*
 * Gives the worksheet code static access to its localized strings, images, icons, integers and
 * message formats, all read from one resource bundle. The String constants are the lookup keys,
 * and each constant's value is spelled exactly like its name. A single private instance is created
 * when the class initializes and receives the bundle name and this class's loader through the
 * MessagesBase constructor. Every static method delegates to one of that instance's inherited
 * *Impl methods. Callers never construct the class; they call the static methods with one of the
 * key constants.
 */
package oracle.dbtools.worksheet;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The lookup work is done by the inherited *Impl methods; this subclass fixes the bundle name and
 * exposes static wrappers around them.
 */
public class WorksheetResources extends MessagesBase {
 // --------------------------------------------------------------------
 // String Resource
 // --------------------------------------------------------------------
 public static final String EXPLAIN_PLAN = "EXPLAIN_PLAN";

/**
 * Each key's value equals its name. Renaming the Java constant alone changes nothing at runtime,
 * but editing the quoted string changes the key looked up in the bundle, so the bundle entry must
 * change with it.
 */
public static final String RUN_OUTPUT_AS_SCRIPT = "RUN_OUTPUT_AS_SCRIPT";

public static final String ENTER_BIND_VALUES = "ENTER_BIND_VALUES";

/**
 * All keys share one flat namespace. Nothing here ties a key to getString, getIcon, getImage or
 * getInteger, so the caller must choose the accessor that matches the kind of bundle entry.
 */
public static final String OR_ICON = "OR_ICON";

public static final String PRINT_FILE = "PRINT_FILE";

public static final String UNSHARED_WORKSHEET = "UNSHARED_WORKSHEET";

public static final String WORKSHEET_MENU_LINE_NUMBERS = "WORKSHEET_MENU_LINE_NUMBERS";

public static final String PRINT_ICON = "PRINT_ICON";

public static final String SQL_PATROLER_LABEL = "SQL_PATROLER_LABEL";

public static final String OWA_OUTPUT_CLEAR_ICON = "OWA_OUTPUT_CLEAR_ICON";

public static final String VDSQL_XPLAN_LABEL = "VDSQL_XPLAN_LABEL";

public static final String JOIN_ICON = "JOIN_ICON";

public static final String ROLLBACK_LABEL = "ROLLBACK_LABEL";

public static final String SQLTUNINGADVISOR = "SQLTUNINGADVISOR";

public static final String APPEND_NEXT_FROM_HISTORY_ACTION = "APPEND_NEXT_FROM_HISTORY_ACTION";

public static final String UNSHARED_WORKSHEET_ICON = "UNSHARED_WORKSHEET_ICON";

public static final String WORKSHEET_MENU_BOOKMARKS = "WORKSHEET_MENU_BOOKMARKS";

public static final String TABLE_ICON = "TABLE_ICON";

public static final String WORKSHEET_SAVE_TITLE = "WORKSHEET_SAVE_TITLE";

public static final String AUTOTRACE = "AUTOTRACE";

public static final String RED_ICON = "RED_ICON";

public static final String EXPLAIN = "EXPLAIN";

public static final String OWA_OUTPUT_CLEAR = "OWA_OUTPUT_CLEAR";

public static final String CASE_LABEL = "CASE_LABEL";

public static final String DBMS_OUTPUT_CLEAR = "DBMS_OUTPUT_CLEAR";

public static final String DATABASE_MENU_LABEL = "DATABASE_MENU_LABEL";

public static final String OTHER_XML = "OTHER_XML";

public static final String GRAY_ICON = "GRAY_ICON";

public static final String FORMAT_CLIPBOARD_LABEL = "FORMAT_CLIPBOARD_LABEL";

public static final String DBMS_OUTPUT_TOGGLE_ICON = "DBMS_OUTPUT_TOGGLE_ICON";

public static final String TITLE_ERROR_OPENING_WORKSHEET = "TITLE_ERROR_OPENING_WORKSHEET";

public static final String ERROR_OPENING_WORKSHEET = "ERROR_OPENING_WORKSHEET";

public static final String WORKSHEET_TIMING_FORMAT = "WORKSHEET_TIMING_FORMAT";

public static final String PI_ICON = "PI_ICON";

public static final String EXTENSION_NAME = "EXTENSION_NAME";

public static final String AUTOTRACE_MENUITEM = "AUTOTRACE_MENUITEM";

public static final String DBMS_OUTPUT_CLEAR_ICON = "DBMS_OUTPUT_CLEAR_ICON";

public static final String COMMIT_LABEL = "COMMIT_LABEL";

public static final String REPLACE_NEXT_FROM_HISTORY_ACTION = "REPLACE_NEXT_FROM_HISTORY_ACTION";

public static final String AUTOTRACE_LABEL = "AUTOTRACE_LABEL";

public static final String OWA_OUTPUT_TOGGLE = "OWA_OUTPUT_TOGGLE";

public static final String CLEAR_LABEL = "CLEAR_LABEL";

public static final String QUERYBUILDER_TAB_TITLE = "QUERYBUILDER_TAB_TITLE";

public static final String SAVE_FILE = "SAVE_FILE";

public static final String CLEAR_ICON = "CLEAR_ICON";

public static final String WORKSHEET_NEW = "WORKSHEET_NEW";

public static final String SAVE_ICON = "SAVE_ICON";

public static final String CHOOSE_EXISTING = "CHOOSE_EXISTING";

public static final String WORKSHEET_SAVE_PROMPT = "WORKSHEET_SAVE_PROMPT";

public static final String VDSQL_CHILD2_LABEL = "VDSQL_CHILD2_LABEL";

public static final String AND_ICON = "AND_ICON";

public static final String DBMS_MENU_LABEL = "DBMS_MENU_LABEL";

public static final String WORKSHEET_BOOKMARK_MARK = "WORKSHEET_BOOKMARK_MARK";

public static final String HISTORY_LABEL = "HISTORY_LABEL";

public static final String CODE_TEMPLATE_MENU = "CODE_TEMPLATE_MENU";

public static final String RUN_LABEL = "RUN_LABEL";

public static final String SIGMAKEYS_ICON = "SIGMAKEYS_ICON";

public static final String VIEW_ICON = "VIEW_ICON";

public static final String FORMAT_ICON = "FORMAT_ICON";

public static final String WORKSHEET_CODEADVICE_COLUMN = "WORKSHEET_CODEADVICE_COLUMN";

public static final String VDSQL_CHILD1_LABEL = "VDSQL_CHILD1_LABEL";

public static final String WORKSHEET_MENU_GUTTER = "WORKSHEET_MENU_GUTTER";

public static final String REPLACE_PREVIOUS_FROM_HISTORY_ACTION = "REPLACE_PREVIOUS_FROM_HISTORY_ACTION";

public static final String WORKSHEET_BOOKMARK_STYLE = "WORKSHEET_BOOKMARK_STYLE";

public static final String EMPTY_ICON = "EMPTY_ICON";

public static final String WORKSHEET_BOOKMARKS_COLUMN = "WORKSHEET_BOOKMARKS_COLUMN";

public static final String WORKSHEET_TAB_TITLE = "WORKSHEET_TAB_TITLE";

public static final String SIGMAFILTER_ICON = "SIGMAFILTER_ICON";

public static final String ICON_UNIONALL = "ICON_UNIONALL";

public static final String DBMS_OUTPUT_TOGGLE = "DBMS_OUTPUT_TOGGLE";

public static final String INDEX_ICON = "INDEX_ICON";

public static final String RUN_SCRIPT = "RUN_SCRIPT";

public static final String WORKSHEET_OVERWRITE_TITLE = "WORKSHEET_OVERWRITE_TITLE";

public static final String WORKSHEET_OVERWRITE_PROMPT = "WORKSHEET_OVERWRITE_PROMPT";

public static final String APPEND_PREVIOUS_FROM_HISTORY_ACTION = "APPEND_PREVIOUS_FROM_HISTORY_ACTION";

public static final String NEW_LABEL = "NEW_LABEL";

public static final String WORKSHEET_NEW_ICON = "WORKSHEET_NEW_ICON";

public static final String SQL_TUNING_ADVISOR = "SQL_TUNING_ADVISOR";

public static final String OWA_MENU_LABEL = "OWA_MENU_LABEL";

public static final String SQLTUNINGADVISOR_ICON = "SQLTUNINGADVISOR_ICON";

public static final String SQLTUNINGADVISOR_MENUITEM = "SQLTUNINGADVISOR_MENUITEM";

public static final String VDSQL_CHILD0_LABEL = "VDSQL_CHILD0_LABEL";

public static final String FORMAT_LABEL = "FORMAT_LABEL";

public static final String SCRIPT_OUTPUT = "SCRIPT_OUTPUT";

public static final String EXTENSION_OWNER = "EXTENSION_OWNER";

public static final String SELECT_CONNECTION = "SELECT_CONNECTION";

public static final String RUN_SCRIPT_ICON = "RUN_SCRIPT_ICON";

public static final String SEARCH_EXPLAIN_PLAN_LABEL = "SEARCH_EXPLAIN_PLAN_LABEL";

public static final String UNION_ICON = "UNION_ICON";

public static final String CASE_ICON = "CASE_ICON";

public static final String OWA_OUTPUT_TOGGLE_ICON = "OWA_OUTPUT_TOGGLE_ICON";

/**
 * Last key. Any new key must also exist in the bundle under the same string, because declaring the
 * constant adds nothing to the bundle.
 */
public static final String AUTOTRACE_ICON = "AUTOTRACE_ICON";



 // --------------------------------------------------------------------
 // Constructor
 // --------------------------------------------------------------------
 private static final String
   BUNDLE_NAME = "oracle.dbtools.worksheet.WorksheetResources";

 /**
  * Built during class initialization, so the bundle is bound before any static accessor can run.
  * BUNDLE_NAME is a compile-time constant, so it is already set when this constructor reads it.
  */
 private static final WorksheetResources
   INSTANCE = new WorksheetResources();

 /**
  * Private, so INSTANCE is the only object of this class; it hands MessagesBase this class's own
  * class loader along with the bundle name.
  */
 private WorksheetResources() {
   super(BUNDLE_NAME, WorksheetResources.class.getClassLoader());
 }

 /**
  * Returns the bundle held by the shared instance, for callers that need raw ResourceBundle access
  * instead of the typed helpers.
  */
 public static ResourceBundle getBundle() {
   return INSTANCE.getResourceBundle();
 }

 /**
  * Delegates straight to getStringImpl; the result for an unknown key is decided there.
  */
 public static String getString(String key) {
   return INSTANCE.getStringImpl(key);
 }
 /**
  * Short alias that returns exactly what getString returns for the same key.
  */
 public static String get(String key) {
   return getString(key);
 }
 /**
  * Uses the same key space as getString; the image is resolved by the inherited getImageImpl.
  */
 public static Image getImage(String key) {
   return INSTANCE.getImageImpl(key);
 }

 /**
  * The varargs arrive as an Object array that is passed on unchanged. For example, format(key)
  * with no extra arguments passes an empty array, while format(key, (Object[]) null) passes null.
  */
 public static String format(String key, Object... args) {
   return INSTANCE.formatImpl(key, args);

 }
 
 /**
  * The parameter is named keyName, but it takes the same key constants as the other accessors.
  */
 public static Icon getIcon(String keyName) {
   return INSTANCE.getIconImpl(keyName);
 }
 
 /**
  * Returns a boxed Integer from getIntegerImpl, so callers that unbox it into an int rely on that
  * method not returning null.
  */
 public static Integer getInteger(String key) {
   return INSTANCE.getIntegerImpl(key);
 }

}
