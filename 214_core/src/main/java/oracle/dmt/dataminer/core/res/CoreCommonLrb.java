/*
 * Exposes common core text and images from one resource bundle through static methods that forward
 * to a single private instance of the shared message base. The public constants are lookup keys
 * whose values equal their names, and callers pass them to getString, format and the other
 * accessors. The instance is created during class initialization, so callers need no setup and
 * every call reads through the same object.
 */
package oracle.dmt.dataminer.core.res;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CoreCommonLrb
  extends MessagesBase
{
  /**
   * Holds the same bundle name that the constructor passes as a literal, so moving the bundle
   * means changing both.
   */
  private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.res.CoreCommonLrb";
  /**
   * Created once when the class initializes; the key constants below are compile-time constants,
   * so their position after this field does not affect their values.
   */
  private static final CoreCommonLrb INSTANCE = new CoreCommonLrb();
  /**
   * Each key's value is identical to its name, so a new key needs an entry with that exact name in
   * the bundle.
   */
  public static final String MODEL_NAME = "MODEL_NAME";
  public static final String MINIMUM = "MINIMUM";
  public static final String SOURCE = "SOURCE";
  public static final String APPLY = "APPLY";
  public static final String ALGORITHM = "ALGORITHM";
  public static final String REMOVE = "REMOVE";
  public static final String FIND = "FIND";
  public static final String VIEW_UP = "VIEW_UP";
  public static final String FEATURE = "FEATURE";
  public static final String COMMENT = "COMMENT";
  public static final String MSG_FILTER_NO_FILTER = "MSG_FILTER_NO_FILTER";
  public static final String MAXIMUM = "MAXIMUM";
  public static final String MSG_FILTER_DUPLICATE = "MSG_FILTER_DUPLICATE";
  public static final String MODEL = "MODEL";
  public static final String DATA_TYPE = "DATA_TYPE";
  public static final String FILTER = "FILTER";
  public static final String LEVEL = "LEVEL";
  public static final String MINIMUM_SHORT = "MINIMUM_SHORT";
  public static final String GENERAL = "GENERAL";
  public static final String OFF = "OFF";
  public static final String DATA_LENGTH = "DATA_LENGTH";
  public static final String YES = "YES";
  public static final String MAXIMUM_SHORT = "MAXIMUM_SHORT";
  public static final String METRIC = "METRIC";
  public static final String TYPE = "TYPE";
  public static final String COLUMN = "COLUMN";
  public static final String DETAILS = "DETAILS";
  public static final String LOCATION = "LOCATION";
  public static final String SYNONYM_UP = "SYNONYM_UP";
  public static final String SUMMARY = "SUMMARY";
  public static final String ON = "ON";
  public static final String IF = "IF";
  public static final String ID = "ID";
  public static final String ITEMS = "ITEMS";
  public static final String SELECTED = "SELECTED";
  public static final String MSG_FILTER_ERROR = "MSG_FILTER_ERROR";
  public static final String ADD = "ADD";
  public static final String MSG_OVERWRITE_FILE_WARNING = "MSG_OVERWRITE_FILE_WARNING";
  public static final String UNKNOWN = "UNKNOWN";
  public static final String TARGET = "TARGET";
  public static final String NAME = "NAME";
  public static final String ERROR = "ERROR";
  public static final String DISABLE = "DISABLE";
  public static final String WARNING = "WARNING";
  public static final String OWNER = "OWNER";
  public static final String DESCENDING = "DESCENDING";
  public static final String MSG_FILTER_ACTIVE = "MSG_FILTER_ACTIVE";
  public static final String NO = "NO";
  public static final String TABLE_UP = "TABLE_UP";
  public static final String ENABLE = "ENABLE";
  public static final String HINT = "HINT";
  public static final String BOTH = "BOTH";
  public static final String THEN = "THEN";
  public static final String ALL = "ALL";
  public static final String VALUE = "VALUE";
  public static final String ASCENDING = "ASCENDING";
  public static final String MINING_TYPE = "MINING_TYPE";
  public static final String COUNT = "COUNT";
  public static final String ITEM = "ITEM";
  public static final String INVERSE = "INVERSE";
  public static final String SETTINGS = "SETTINGS";
  public static final String ATTRIBUTE = "ATTRIBUTE";
  public static final String AVAILABLE = "AVAILABLE";
  public static final String MSG_FILTER_INCOMPLET = "MSG_FILTER_INCOMPLET";
  
  /**
   * Private so that INSTANCE stays the only object; it hands the bundle name and this class's own
   * loader to the base class.
   */
  private CoreCommonLrb()
  {
    super("oracle.dmt.dataminer.core.res.CoreCommonLrb", CoreCommonLrb.class.getClassLoader());
  }
  
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Shorter alias that delegates to getString and so returns exactly the same result.
   */
  public static String get(String key)
  {
    return getString(key);
  }
  
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }
  
  /**
   * Forwards the key and the argument array unchanged to the base formatting method; a call with
   * no arguments passes an empty array, not null.
   */
  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
  
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }
  
  /**
   * Returns the boxed Integer from the base lookup unchanged, with no conversion here.
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
