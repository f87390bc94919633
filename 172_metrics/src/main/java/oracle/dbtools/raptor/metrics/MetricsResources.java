/*
 * Gives the metrics code static access to one localized message bundle. A single private instance
 * is built when the class loads, using the bundle base name and this class's loader. Every public
 * static method forwards its key to a matching lookup on that instance, inherited from
 * MessagesBase. The constants are the keys callers pass, and each holds its own name as text, so a
 * constant and the key it names read the same.
 */
package oracle.dbtools.raptor.metrics;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MetricsResources extends MessagesBase
{
  /**
   * Each key constant's value is exactly its own name, e.g. METRICS_TB_ZOOM_IN holds
   * "METRICS_TB_ZOOM_IN". That text is what the lookup methods below pass on, so a new key should
   * keep the same pairing and match the entry name used in the bundle the constructor names.
   */
  public static final String METRICS_CONSOLE_CONNECTED = "METRICS_CONSOLE_CONNECTED";
  public static final String METRICS_SQLMON_REPORT_INTERRUPTED = "METRICS_SQLMON_REPORT_INTERRUPTED";
  public static final String METRICS_TB_ZOOM_IN = "METRICS_TB_ZOOM_IN";
  public static final String METRICS_CONSOLE_SOURCE_UPDATED = "METRICS_CONSOLE_SOURCE_UPDATED";
  public static final String METRICS_GENERATION_SUCCESS = "METRICS_GENERATION_SUCCESS";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_UPDATED = "METRICS_CONSOLE_SOURCE_TYPE_UPDATED";
  public static final String METRICS_LABEL_CONNECTING = "METRICS_LABEL_CONNECTING";
  public static final String METRICS_CONSOLE_SOURCE_ID = "METRICS_CONSOLE_SOURCE_ID";
  public static final String METRICS_CONSOLE_EDIT_DIALOG_TITLE = "METRICS_CONSOLE_EDIT_DIALOG_TITLE";
  public static final String METRICS_PERFORM_TASK = "METRICS_PERFORM_TASK";
  public static final String METRICS_TB_PAN_DOWN = "METRICS_TB_PAN_DOWN";
  public static final String METRICS_CONSOLE_PINNED = "METRICS_CONSOLE_PINNED";
  public static final String METRICS_CONSOLE_JOB_UPDATED = "METRICS_CONSOLE_JOB_UPDATED";
  public static final String METRICS_TB_ZOOM_OUT = "METRICS_TB_ZOOM_OUT";
  public static final String METRICS_LABEL_RUNNING_JOB = "METRICS_LABEL_RUNNING_JOB";
  public static final String METRICS_TB_PAN_UP = "METRICS_TB_PAN_UP";
  public static final String METRICS_TB_SAVE_SNAPSHOT = "METRICS_TB_SAVE_SNAPSHOT";
  public static final String METRICS_CONSOLE_POOL_SIZE = "METRICS_CONSOLE_POOL_SIZE";
  public static final String METRICS_CONSOLE_UPDATE_WARNING = "METRICS_CONSOLE_UPDATE_WARNING";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_RESET = "METRICS_CONSOLE_SOURCE_TYPE_RESET";
  public static final String METRICS_LABEL_UNABLE_TO_CONNECT = "METRICS_LABEL_UNABLE_TO_CONNECT";
  public static final String METRICS_CONSOLE_JOB_NOT_CHANGED = "METRICS_CONSOLE_JOB_NOT_CHANGED";
  public static final String METRICS_SAVE_IMAGE_TITLE = "METRICS_SAVE_IMAGE_TITLE";
  public static final String METRICS_CONSOLE_TABLE_HEADER_ATTRIBUTE = "METRICS_CONSOLE_TABLE_HEADER_ATTRIBUTE";
  public static final String METRICS_CONSOLE_ICON = "METRICS_CONSOLE_ICON";
  public static final String METRICS_CONSOLE_PROPERTY_EDITOR_RESET = "METRICS_CONSOLE_PROPERTY_EDITOR_RESET";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_NOT_CHANGED = "METRICS_CONSOLE_SOURCE_TYPE_NOT_CHANGED";
  public static final String METRICS_CONSOLE_CONNECTION_EXCEPTION = "METRICS_CONSOLE_CONNECTION_EXCEPTION";
  public static final String METRICS_TB_PAN_RIGHT = "METRICS_TB_PAN_RIGHT";
  public static final String METRICS_CONSOLE_CONNECTION_NAME = "METRICS_CONSOLE_CONNECTION_NAME";
  public static final String METRICS_CONSOLE_UPDATE_INFORMATION = "METRICS_CONSOLE_UPDATE_INFORMATION";
  public static final String METRICS_TB_PAN_LEFT = "METRICS_TB_PAN_LEFT";
  public static final String METRICS_TB_SAVE_REPORT = "METRICS_TB_SAVE_REPORT";
  public static final String METRICS_LABEL_CHECKING_SOURCE = "METRICS_LABEL_CHECKING_SOURCE";
  public static final String METRICS_SNAPSHOT_FORMAT_NOT_SUPPORTED = "METRICS_SNAPSHOT_FORMAT_NOT_SUPPORTED";
  public static final String METRICS_CONSOLE_SOURCE_TYPES = "METRICS_CONSOLE_SOURCE_TYPES";
  public static final String METRICS_CONSOLE_DEFAULT_INTERVAL = "METRICS_CONSOLE_DEFAULT_INTERVAL";
  public static final String METRICS_CONSOLE_JOB_TYPE_RESET = "METRICS_CONSOLE_JOB_TYPE_RESET";
  public static final String METRICS_CONSOLE_CONNECTION_TYPES = "METRICS_CONSOLE_CONNECTION_TYPES";
  public static final String METRICS_CONSOLE_UPDATE_SOME_FAILED = "METRICS_CONSOLE_UPDATE_SOME_FAILED";
  public static final String METRICS_TASK_SUCCESS_TITLE = "METRICS_TASK_SUCCESS_TITLE";
  public static final String METRICS_LOADING = "METRICS_LOADING";
  public static final String METRICS_CONSOLE_CONNECTIONS = "METRICS_CONSOLE_CONNECTIONS";
  public static final String METRICS_GENERATION_FAILURE = "METRICS_GENERATION_FAILURE";
  public static final String METRICS_CONSOLE_UPDATE_ALL_SUCCESSFUL = "METRICS_CONSOLE_UPDATE_ALL_SUCCESSFUL";
  public static final String METRICS_PROPERTY_DISABLED = "METRICS_PROPERTY_DISABLED";
  public static final String METRICS_LABEL_CONNECTING_SOURCE = "METRICS_LABEL_CONNECTING_SOURCE";
  public static final String METRICS_CONSOLE_JOB_TYPE_NOT_CHANGED = "METRICS_CONSOLE_JOB_TYPE_NOT_CHANGED";
  public static final String METRICS_CONSOLE_ITEM_PATH = "METRICS_CONSOLE_ITEM_PATH";
  public static final String METRICS_CONSOLE_TITLE = "METRICS_CONSOLE_TITLE";
  public static final String METRICS_CONSOLE_TABLE_HEADER_VALUE = "METRICS_CONSOLE_TABLE_HEADER_VALUE";
  public static final String METRICS_JOB_INTERVAL_OFF = "METRICS_JOB_INTERVAL_OFF";
  public static final String METRICS_PROPERTY_MINIMUM_CONNECT_INTERVAL = "METRICS_PROPERTY_MINIMUM_CONNECT_INTERVAL";
  public static final String METRICS_CONSOLE_LABEL_DEFAULT = "METRICS_CONSOLE_LABEL_DEFAULT";
  public static final String METRICS_ALL_FILES_FILTER_NAME = "METRICS_ALL_FILES_FILTER_NAME";
  public static final String METRICS_TASK_ERROR_TITLE = "METRICS_TASK_ERROR_TITLE";
  public static final String METRICS_CONSOLE_JOB_TYPE_PATH = "METRICS_CONSOLE_JOB_TYPE_PATH";
  public static final String METRICS_CONSOLE_DISABLED = "METRICS_CONSOLE_DISABLED";
  public static final String METRICS_CONSOLE_MENU_EDIT = "METRICS_CONSOLE_MENU_EDIT";
  public static final String METRICS_SNAPSHOT_SUCCESS = "METRICS_SNAPSHOT_SUCCESS";
  public static final String METRICS_TB_MOUSE_PAN_ZOOM = "METRICS_TB_MOUSE_PAN_ZOOM";
  public static final String METRICS_LABEL_ADJUSTING_SOURCE = "METRICS_LABEL_ADJUSTING_SOURCE";
  public static final String METRICS_CONSOLE_CONNECTION_TYPE = "METRICS_CONSOLE_CONNECTION_TYPE";
  public static final String METRICS_CONSOLE_CONNECT_INTERVAL = "METRICS_CONSOLE_CONNECT_INTERVAL";
  public static final String METRICS_SNAPSHOT_FAILURE = "METRICS_SNAPSHOT_FAILURE";
  public static final String METRICS_CONSOLE_NOTHING_RUNNING = "METRICS_CONSOLE_NOTHING_RUNNING";
  public static final String METRICS_COPY_LABEL = "METRICS_COPY_LABEL";
  public static final String METRICS_CONSOLE_DEFAULT_DISABLED = "METRICS_CONSOLE_DEFAULT_DISABLED";
  public static final String METRICS_PROPERTY_MINIMUM_JOB_INTERVAL = "METRICS_PROPERTY_MINIMUM_JOB_INTERVAL";
  public static final String METRICS_PROPERTY_CONNECTION_COUNT = "METRICS_PROPERTY_CONNECTION_COUNT";
  public static final String METRICS_CONSOLE_SOURCE_RESET = "METRICS_CONSOLE_SOURCE_RESET";
  public static final String METRICS_CONSOLE_SOURCE_NOT_CHANGED = "METRICS_CONSOLE_SOURCE_NOT_CHANGED";
  public static final String METRICS_IMAGE_FILES_FILTER_NAME = "METRICS_IMAGE_FILES_FILTER_NAME";
  public static final String METRICS_SQL_FAILURE = "METRICS_SQL_FAILURE";
  public static final String METRICS_CONSOLE_LABEL = "METRICS_CONSOLE_LABEL";
  public static final String METRICS_CONSOLE_RUN_INTERVAL = "METRICS_CONSOLE_RUN_INTERVAL";
  public static final String METRICS_CONSOLE_JOB_PATH = "METRICS_CONSOLE_JOB_PATH";
  public static final String METRICS_CONSOLE_PROPERTY_EDITOR_USED_DEFAULT = "METRICS_CONSOLE_PROPERTY_EDITOR_USED_DEFAULT";
  public static final String METRICS_CONSOLE_ITEM_TYPE_PATH = "METRICS_CONSOLE_ITEM_TYPE_PATH";
  public static final String METRICS_TASK_FAILURE = "METRICS_TASK_FAILURE";
  public static final String METRICS_TB_ZOOM_TO_FIT = "METRICS_TB_ZOOM_TO_FIT";
  public static final String METRICS_LABEL_ERROR = "METRICS_LABEL_ERROR";
  public static final String METRICS_LABEL_DISCONNECTING_SOURCE = "METRICS_LABEL_DISCONNECTING_SOURCE";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_PATH = "METRICS_CONSOLE_SOURCE_TYPE_PATH";
  public static final String METRICS_CONSOLE_JOB_TYPE_UPDATED = "METRICS_CONSOLE_JOB_TYPE_UPDATED";
  public static final String METRICS_SQL_SUCCESS = "METRICS_SQL_SUCCESS";
  public static final String METRICS_CONSOLE_RUN_ELAPSED_TIME = "METRICS_CONSOLE_RUN_ELAPSED_TIME";
  public static final String METRICS_CONSOLE_JOB_RESET = "METRICS_CONSOLE_JOB_RESET";
  public static final String METRICS_CONSOLE_CHANGE_CLASS = "METRICS_CONSOLE_CHANGE_CLASS";
  public static final String METRICS_CONSOLE_RUN_STATUS = "METRICS_CONSOLE_RUN_STATUS";
  /**
   * Holds the same base name the constructor passes as a literal, so if the bundle is renamed both
   * places have to be changed to stay equal.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.metrics.MetricsResources";
  /**
   * Created eagerly during class initialization, so any static method called later finds INSTANCE
   * non-null. Being static final, it is shared by every caller and never replaced.
   */
  private static final MetricsResources INSTANCE = new MetricsResources();

  /**
   * Private, so the only object of this class in the shown code is INSTANCE, and outside code
   * reaches the bundle only through the static methods.
   */
  private MetricsResources()
  {
    // Hands MessagesBase the bundle base name together with the class loader that loaded
    // MetricsResources.
    super("oracle.dbtools.raptor.metrics.MetricsResources", MetricsResources.class.getClassLoader());
  }

  /**
   * Returns the ResourceBundle held by the singleton, for callers that need the whole bundle
   * rather than one key at a time.
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Forwards the key unchanged to the singleton's string lookup, for example
   * getString(METRICS_LOADING), and returns whatever that lookup yields.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Short alias that calls getString, so get(key) and getString(key) always return the same result
   * for the same key.
   */
  public static String get(String key)
  {
    return getString(key);
  }

  /**
   * Resolves the key through the singleton's image lookup and returns the AWT Image it produces.
   */
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Varargs arrive as an Object array and are passed on as one. So format(METRICS_SQL_FAILURE)
   * with no extra arguments hands formatImpl an empty array, while format(key, a, b) hands it {a,
   * b} in that order.
   */
  public static String format(String key, Object... args)
  {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Works the same way as getImage, but asks the singleton for a Swing Icon instead of an AWT
   * Image.
   */
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Returns the singleton's Integer lookup for the key as a boxed value. If that lookup yields
   * null, auto-unboxing the result into an int throws NullPointerException, so callers should
   * check before unboxing.
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
