/*
 * Gives callers static, keyed access to the resource bundle whose base name equals this class's
 * fully qualified name. Each public constant is a bundle key. A caller passes a key to a static
 * accessor, which forwards it to the one private instance. That instance's inherited MessagesBase
 * helpers then produce the string, formatted text, image, icon or integer. The class keeps no
 * state of its own beyond that single instance, which is created during class initialization, so
 * no setup call is needed before any accessor.
 */
package oracle.dbtools.raptor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The private constructor and the INSTANCE field together mean only one object of this class
 * exists, and every public method is a static wrapper that delegates to it.
 */
public class ConnectionArb extends MessagesBase {

  /**
   * Each key literal is identical to its constant's name. Renaming a constant without touching its
   * literal keeps the old key, while editing a literal points every lookup at a different bundle
   * entry.
   */
  public final static String ICON_UNION = "ICON_UNION"; //$NON-NLS-1$
  public final static String DATA_FETCH_ERROR_TITLE = "DATA_FETCH_ERROR_TITLE"; //$NON-NLS-1$
  public final static String ICON_FORUDATE = "ICON_FORUDATE"; //$NON-NLS-1$
  public final static String IMPEXP_IMPORT_DLG_TITLE = "IMPEXP_IMPORT_DLG_TITLE"; //$NON-NLS-1$
  public final static String EDITRS_PLUR_ERR = "EDITRS_PLUR_ERR"; //$NON-NLS-1$
  public final static String PLAN_TABLE_CREATE_ERROR = "PLAN_TABLE_CREATE_ERROR"; //$NON-NLS-1$
  public final static String NEWPLSQL_TYPE = "NEWPLSQL_TYPE"; //$NON-NLS-1$
  public final static String IMPORT_TITLE = "IMPORT_TITLE"; //$NON-NLS-1$
  public final static String IMPEXP_BROWSE = "IMPEXP_BROWSE"; //$NON-NLS-1$
  public final static String EXPLAIN = "EXPLAIN"; //$NON-NLS-1$
  public final static String IMPORT_INSTRUCT = "IMPORT_INSTRUCT"; //$NON-NLS-1$
  public final static String IMPEXP_ERROR_CREATING_FILE = "IMPEXP_ERROR_CREATING_FILE"; //$NON-NLS-1$
  public final static String ENTER_SQL_STATEMENT = "ENTER_SQL_STATEMENT"; //$NON-NLS-1$
  public final static String DOWN_ALL_ARROW_GIF = "DOWN_ALL_ARROW_GIF"; //$NON-NLS-1$
  public final static String ICON_FIRSTROW = "ICON_FIRSTROW"; //$NON-NLS-1$
  public final static String GLOGIN_LABEL = "GLOGIN_LABEL"; //$NON-NLS-1$
  public final static String ONE_ROW_AFFECTED = "ONE_ROW_AFFECTED"; //$NON-NLS-1$
  public final static String EDITRSM_DELETE_ERR = "EDITRSM_DELETE_ERR"; //$NON-NLS-1$
  public final static String ROWS_AFFECTED = "ROWS_AFFECTED"; //$NON-NLS-1$
  public final static String RELATED_CONNS_LIST = "RELATED_CONNS_LIST"; //$NON-NLS-1$
  public final static String RDEP_DELETE = "RDEP_DELETE"; //$NON-NLS-1$
  public final static String IMPEXP_PROPS_FILTER_NAME = "IMPEXP_PROPS_FILTER_NAME"; //$NON-NLS-1$
  public final static String IMPEXP_BAD_IMPORT_FILE = "IMPEXP_BAD_IMPORT_FILE"; //$NON-NLS-1$
  public final static String RELATED_CONNS_TITLE = "RELATED_CONNS_TITLE"; //$NON-NLS-1$
  public final static String TABLE_GIF = "TABLE_GIF"; //$NON-NLS-1$
  public final static String EXPLAIN_COST = "EXPLAIN_COST"; //$NON-NLS-1$
  public final static String ICON_SORTJOIN = "ICON_SORTJOIN"; //$NON-NLS-1$
  public final static String DB_MENU_ACTION_CATEGORY = "DB_MENU_ACTION_CATEGORY"; //$NON-NLS-1$
  public final static String ICON_MERGECARTESIAN = "ICON_MERGECARTESIAN"; //$NON-NLS-1$
  /**
   * This is the only mixed-case key here; the literal reaches the accessors exactly as written,
   * with no case change.
   */
  public final static String RTSWriter = "RTSWriter"; //$NON-NLS-1$
  public final static String IMPEXP_EXPORT_SUCCESS_TEXT = "IMPEXP_EXPORT_SUCCESS_TEXT"; //$NON-NLS-1$
  public final static String ICON_INTERSECTION = "ICON_INTERSECTION"; //$NON-NLS-1$
  public final static String NEWPLSQL_NAME = "NEWPLSQL_NAME"; //$NON-NLS-1$
  public final static String BODY_FORMAT = "BODY_FORMAT"; //$NON-NLS-1$
  public final static String IMPEXP_FILE = "IMPEXP_FILE"; //$NON-NLS-1$
  public final static String ICON_VIEW = "ICON_VIEW"; //$NON-NLS-1$
  public final static String IMPEXP_JSON_FILTER_NAME = "IMPEXP_JSON_FILTER_NAME"; //$NON-NLS-1$
  public final static String SQL_VIEWER_RECONNECT_ADVISORY = "SQL_VIEWER_RECONNECT_ADVISORY"; //$NON-NLS-1$
  public final static String ICON_SQL = "ICON_SQL"; //$NON-NLS-1$
  public final static String ICON_UNIONALL = "ICON_UNIONALL"; //$NON-NLS-1$
  public final static String SCN_CHANGED_ERR_MSG = "SCN_CHANGED_ERR_MSG"; //$NON-NLS-1$
  public final static String ICON_BITMAP2 = "ICON_BITMAP2"; //$NON-NLS-1$
  public final static String ICON_BITMAP1 = "ICON_BITMAP1"; //$NON-NLS-1$
  public final static String IMPEXP_BAD_FILE_TITLE = "IMPEXP_BAD_FILE_TITLE"; //$NON-NLS-1$
  public final static String ICON_PROJECTION = "ICON_PROJECTION"; //$NON-NLS-1$
  public final static String SELECT_ON_DISCONNECT_OPTIONS_MSG = "SELECT_ON_DISCONNECT_OPTIONS_MSG"; //$NON-NLS-1$
  public final static String CONNECTION_HAS_TRANSACTIONS_MSG = "CONNECTION_HAS_TRANSACTIONS_MSG";
  public final static String ICON_SORT = "ICON_SORT"; //$NON-NLS-1$
  public final static String EDITRSM_FORMAT_ERR = "EDITRSM_FORMAT_ERR"; //$NON-NLS-1$
  public final static String ICON_NEWOPER = "ICON_NEWOPER"; //$NON-NLS-1$
  public final static String IMPORT_NO_CONNS = "IMPORT_NO_CONNS"; //$NON-NLS-1$
  public final static String OPTION_CANCEL_DISCONNECT = "OPTION_CANCEL_DISCONNECT";
  public final static String IMPEXP_IMPORT_WARNING_TITLE = "IMPEXP_IMPORT_WARNING_TITLE"; //$NON-NLS-1$
  public final static String IMPEXP_EXPORT_SUCCESS_TITLE = "IMPEXP_EXPORT_SUCCESS_TITLE"; //$NON-NLS-1$
  public final static String ICON_UPDATEAT = "ICON_UPDATEAT"; //$NON-NLS-1$
  public final static String RS_MODEL_ROW_COLUMN = "RS_MODEL_ROW_COLUMN"; //$NON-NLS-1$
  public final static String ICON_DELETEFROM = "ICON_DELETEFROM"; //$NON-NLS-1$
  public final static String EXECUTE_NO_STATEMENT = "EXECUTE_NO_STATEMENT"; //$NON-NLS-1$
  public final static String CMD_COMPLETED = "CMD_COMPLETED"; //$NON-NLS-1$
  public final static String EXPLAIN_PARTITION_STOP = "EXPLAIN_PARTITION_STOP"; //$NON-NLS-1$
  public final static String ICON_ANDEQU = "ICON_ANDEQU"; //$NON-NLS-1$
  public final static String EXPLAIN_PARTITION_START = "EXPLAIN_PARTITION_START"; //$NON-NLS-1$
  public final static String ICON_PARTITIONHASH = "ICON_PARTITIONHASH"; //$NON-NLS-1$
  public final static String EDITRSM_UPDATE_ERR = "EDITRSM_UPDATE_ERR"; //$NON-NLS-1$
  public final static String EXPLAIN_PARTITION_ID = "EXPLAIN_PARTITION_ID"; //$NON-NLS-1$
  public final static String IMPEXP_LABEL = "IMPEXP_LABEL"; //$NON-NLS-1$
  public final static String IMPEXP_BAD_FILE_ERROR = "IMPEXP_BAD_FILE_ERROR"; //$NON-NLS-1$
  public final static String ICON_FIXEDTABLE = "ICON_FIXEDTABLE"; //$NON-NLS-1$
  public final static String PLAN_TABLE_CREATE_ERROR_TITLE = "PLAN_TABLE_CREATE_ERROR_TITLE"; //$NON-NLS-1$
  public final static String SQL_VIEWER_CONNECTION_CHOICE_LABEL = "SQL_VIEWER_CONNECTION_CHOICE_LABEL"; //$NON-NLS-1$
  public final static String EXPLAIN_OPTIMIZER = "EXPLAIN_OPTIMIZER"; //$NON-NLS-1$
  public final static String ICON_CONNECTBY = "ICON_CONNECTBY"; //$NON-NLS-1$
  public final static String ICON_HASHJOIN = "ICON_HASHJOIN"; //$NON-NLS-1$
  public final static String EDITRS_SING_ERR = "EDITRS_SING_ERR"; //$NON-NLS-1$
  public final static String ICON_TABLEACCESS = "ICON_TABLEACCESS"; //$NON-NLS-1$
  public final static String GLOGIN_DIALOG_LABEL = "GLOGIN_DIALOG_LABEL"; //$NON-NLS-1$
  public final static String RDEP_COMMIT = "RDEP_COMMIT"; //$NON-NLS-1$
  public final static String ICON_SEQUENCE = "ICON_SEQUENCE"; //$NON-NLS-1$
  public final static String CONFIRM_REPLACE_CTN = "CONFIRM_REPLACE_CTN"; //$NON-NLS-1$
  public final static String ERROR_COMPILING_WHILE_DEBUGGING = "ERROR_COMPILING_WHILE_DEBUGGING"; //$NON-NLS-1$
  public final static String ICON_CONCATENATION = "ICON_CONCATENATION"; //$NON-NLS-1$
  public final static String OPENING_WORKSHEET = "OPENING_WORKSHEET"; //$NON-NLS-1$
  public final static String ICON_MERGEJOIN = "ICON_MERGEJOIN"; //$NON-NLS-1$
  public final static String ICON_PARTITION = "ICON_PARTITION"; //$NON-NLS-1$
  public final static String WORKING = "WORKING"; //$NON-NLS-1$
  public final static String EXPLAIN_BYTES = "EXPLAIN_BYTES"; //$NON-NLS-1$
  public final static String ICON_NESTEDLOOP = "ICON_NESTEDLOOP"; //$NON-NLS-1$
  public final static String CM_SOURCE_FINDER_MANAGER_RADIO_LABEL = "CM_SOURCE_FINDER_MANAGER_RADIO_LABEL"; //$NON-NLS-1$
  public final static String ICON_INDEX = "ICON_INDEX"; //$NON-NLS-1$
  public final static String RELATED_CONNS_TEXT = "RELATED_CONNS_TEXT"; //$NON-NLS-1$
  public final static String IMPEXP_EXPORT_FAILURE = "IMPEXP_EXPORT_FAILURE"; //$NON-NLS-1$
  public final static String SQL_VIEWER_CONNECTION_CHOICE_TITLE = "SQL_VIEWER_CONNECTION_CHOICE_TITLE"; //$NON-NLS-1$
  public final static String COMPILE_SELECTED = "COMPILE_SELECTED"; //$NON-NLS-1$
  public final static String EXPLAIN_OPERATION = "EXPLAIN_OPERATION"; //$NON-NLS-1$
  public final static String ICON_REMOTE = "ICON_REMOTE"; //$NON-NLS-1$
  public final static String SQL_VIEWER_NAME = "SQL_VIEWER_NAME"; //$NON-NLS-1$
  public final static String IMPEXP_XML_FILTER_NAME = "IMPEXP_XML_FILTER_NAME"; //$NON-NLS-1$
  public final static String ERROR_SAVING_WHILE_DEBUGGING = "ERROR_SAVING_WHILE_DEBUGGING"; //$NON-NLS-1$
  public final static String ICON_COUNT = "ICON_COUNT"; //$NON-NLS-1$
  public final static String RDEP_ROLLBACK = "RDEP_ROLLBACK"; //$NON-NLS-1$
  public final static String ICON_DOMAININDEX = "ICON_DOMAININDEX"; //$NON-NLS-1$
  public final static String ICON_FILTER = "ICON_FILTER"; //$NON-NLS-1$
  public final static String EXPORT_INSTRUCT = "EXPORT_INSTRUCT"; //$NON-NLS-1$
  public final static String IMPEXP_NEED_FILE_ERROR = "IMPEXP_NEED_FILE_ERROR"; //$NON-NLS-1$
  public final static String GLOGIN_FILE = "GLOGIN_FILE"; //$NON-NLS-1$
  public final static String PLAN_TABLE_DOES_NOT_EXIST_MESSAGE = "PLAN_TABLE_DOES_NOT_EXIST_MESSAGE"; //$NON-NLS-1$
  public final static String CONFIG_PANEL_VALIDATE_DATE_TIME = "CONFIG_PANEL_VALIDATE_DATE_TIME"; //$NON-NLS-1$
  public final static String ICON_INLISTITER = "ICON_INLISTITER"; //$NON-NLS-1$
  public final static String IMPEXP_EXISTING_FILE_TITLE = "IMPEXP_EXISTING_FILE_TITLE"; //$NON-NLS-1$
  public final static String EDITRS_ROW_ERR = "EDITRS_ROW_ERR"; //$NON-NLS-1$
  public final static String RDEP_INSERT = "RDEP_INSERT"; //$NON-NLS-1$
  public final static String RESULTS = "RESULTS"; //$NON-NLS-1$
  public final static String ICON_PARTITIONRANGE = "ICON_PARTITIONRANGE"; //$NON-NLS-1$
  public final static String IMPEXP_EXISTING_FILE_WARNING = "IMPEXP_EXISTING_FILE_WARNING"; //$NON-NLS-1$
  public final static String EXPLAIN_CARDINALITY = "EXPLAIN_CARDINALITY"; //$NON-NLS-1$
  public final static String IMPEXP_EXPORT_DLG_TITLE = "IMPEXP_EXPORT_DLG_TITLE"; //$NON-NLS-1$
  public final static String ICON_MINUS = "ICON_MINUS"; //$NON-NLS-1$
  public final static String PLAN_TABLE_DOES_NOT_EXIST_TITLE = "PLAN_TABLE_DOES_NOT_EXIST_TITLE"; //$NON-NLS-1$
  public final static String EXPORT_TITLE = "EXPORT_TITLE"; //$NON-NLS-1$

  /**
   * The base name matches this class's own package and name. A static final String set from a
   * literal is a compile-time constant, so it already holds its value when INSTANCE is built on
   * the next line.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ConnectionArb";
  /**
   * Created eagerly during class initialization, so the first call to any static method here
   * constructs it. Reading a key constant alone does not initialize the class, because those
   * fields are compile-time constants.
   */
  private static final ConnectionArb INSTANCE = new ConnectionArb();

  /**
   * Private so that INSTANCE stays the only object; it passes the base name and the loader that
   * loaded this class up to MessagesBase, which carries out the lookups.
   */
  private ConnectionArb() {
    super(BUNDLE_NAME, ConnectionArb.class.getClassLoader());
  }

  /**
   * Exposes whatever ResourceBundle MessagesBase holds for this instance, for callers that need
   * the whole bundle rather than one value.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Forwards the key unchanged; for example getString(WORKING) ends in
   * INSTANCE.getStringImpl("WORKING"), and the handling of an unknown or null key is left to
   * MessagesBase.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Alias that goes through getString, so both names return the same result for the same key.
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * Passes the key straight to getImageImpl and returns its Image as is.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * The varargs reach formatImpl as one array; for example format(ROWS_AFFECTED, 3) passes key
   * "ROWS_AFFECTED" with args {3}, and a call with no extra arguments passes an empty array.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Passes the key straight to getIconImpl and returns its Icon as is.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Returns a boxed Integer rather than an int. If getIntegerImpl yields null, a caller that
   * unboxes the result gets a NullPointerException.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
