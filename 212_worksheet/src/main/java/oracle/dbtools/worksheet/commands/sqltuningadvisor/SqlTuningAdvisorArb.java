/*
 * Gives static access to the tuning advisor's localized strings, images, icons and integers
 * through one private MessagesBase instance bound to the bundle named by BUNDLE_NAME. The public
 * constants are resource keys passed to these static methods; for example, the action provider
 * passes them to getString for its dialog titles and messages.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SqlTuningAdvisorArb
  extends MessagesBase
{
  /**
   * Each constant holds a key equal to the constant's own name, so callers can use either the
   * constant or the literal text.
   */
  public static final String LABEL_SQL_SET_STATEMENT = "LABEL_SQL_SET_STATEMENT";
  public static final String LABEL_SQL_STATEMENT = "LABEL_SQL_STATEMENT";
  public static final String TABLE_COL_RATIONALE_NAME = "TABLE_COL_RATIONALE_NAME";
  public static final String LABEL_COMPLETION_STATUS = "LABEL_COMPLETION_STATUS";
  public static final String TAB_NAME_OVERVIEW = "TAB_NAME_OVERVIEW";
  public static final String SQL_EXECUTION_COMPLETED = "SQL_EXECUTION_COMPLETED";
  public static final String STATISTICS_NODE_NAME = "STATISTICS_NODE_NAME";
  public static final String STATISTICS_FOLDER_ICON = "STATISTICS_FOLDER_ICON";
  public static final String LABEL_RUN_SCRIPT = "LABEL_RUN_SCRIPT";
  public static final String LABEL_SCOPE = "LABEL_SCOPE";
  public static final String TITLE_SQL_RESULT = "TITLE_SQL_RESULT";
  public static final String REPORT_STRING_STATISTICS = "REPORT_STRING_STATISTICS";
  public static final String ACTION_REQUIRED_TITLE = "ACTION_REQUIRED_TITLE";
  public static final String REPORT_STRING_RESTRUCTURE_SQL = "REPORT_STRING_RESTRUCTURE_SQL";
  public static final String RESTRUCTURE_SQL_NODE_NAME = "RESTRUCTURE_SQL_NODE_NAME";
  public static final String LABEL_TUNING_TASK_NAME = "LABEL_TUNING_TASK_NAME";
  public static final String REPORT_STRING_EXPLAIN_PLAN = "REPORT_STRING_EXPLAIN_PLAN";
  public static final String LABEL_COMPREHENSIVE = "LABEL_COMPREHENSIVE";
  public static final String SQLPROFILE_FOLDER_ICON = "SQLPROFILE_FOLDER_ICON";
  public static final String SqlTuningAdvisor_currentUser = "SqlTuningAdvisor_currentUser";
  public static final String TABLE_COL_RECOMMENDATIONS_NAME = "TABLE_COL_RECOMMENDATIONS_NAME";
  public static final String NO_SQLSET_PRIVILEGE_ERR = "NO_SQLSET_PRIVILEGE_ERR";
  public static final String TABLE_COL_FINDINGS_NAME = "TABLE_COL_FINDINGS_NAME";
  public static final String SQL_PROFILE_NODE_NAME = "SQL_PROFILE_NODE_NAME";
  public static final String INDEXES_NODE_NAME = "INDEXES_NODE_NAME";
  public static final String SqlTuningAdvisorPanel_NAME = "SqlTuningAdvisorPanel_NAME";
  public static final String LABEL_OPEN_WORKSHEET = "LABEL_OPEN_WORKSHEET";
  public static final String LABEL_TUNING_TASK_OWNER = "LABEL_TUNING_TASK_OWNER";
  public static final String LABEL_WORKLOAD_TYPE = "LABEL_WORKLOAD_TYPE";
  public static final String REPORT_STRING_OBJECT_ID = "REPORT_STRING_OBJECT_ID";
  public static final String SQLRESTRUCT_FOLDER_ICON = "SQLRESTRUCT_FOLDER_ICON";
  public static final String TAB_NAME_DETAIL = "TAB_NAME_DETAIL";
  public static final String SQLROOT_FOLDER_ICON = "SQLROOT_FOLDER_ICON";
  public static final String INDEXES_FOLDER_ICON = "INDEXES_FOLDER_ICON";
  public static final String REPORT_STRING_SQL_PROFILE = "REPORT_STRING_SQL_PROFILE";
  public static final String ROOT_NODE_NAME = "ROOT_NODE_NAME";
  public static final String REPORT_STRING_FINDING_SECTION = "REPORT_STRING_FINDING_SECTION";
  public static final String LABEL_COMPLETED = "LABEL_COMPLETED";
  public static final String NO_ADVISOR_PRIVILEGE_ERR = "NO_ADVISOR_PRIVILEGE_ERR";
  public static final String REPORT_STRING_INDEXES = "REPORT_STRING_INDEXES";
  /**
   * Base name of the resource bundle; the constructor passes the same literal to the superclass.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisorArb";
  /**
   * Created when the class loads; every static accessor below delegates to it.
   */
  private static final SqlTuningAdvisorArb INSTANCE = new SqlTuningAdvisorArb();
  
  /**
   * Private so that INSTANCE stays the only instance; the bundle is located through this class's
   * own loader.
   */
  private SqlTuningAdvisorArb()
  {
    super("oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisorArb", SqlTuningAdvisorArb.class.getClassLoader());
  }
  
  /**
   * Exposes the underlying bundle held by the shared instance for callers that need it directly.
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }
  
  /**
   * Looks up the text for a key through the shared instance; the action provider uses it for
   * dialog titles and message patterns.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Shorter alias for getString that returns the same result.
   */
  public static String get(String key)
  {
    return getString(key);
  }
  
  /**
   * Image, icon and integer lookups follow the same pattern: the key is handed to the matching
   * method of the shared instance.
   */
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }
  
  /**
   * Looks up the pattern for the key and fills it with args in one call, instead of calling
   * getString followed by MessageFormat.
   */
  public static String format(String key, Object... args)
  {
    return INSTANCE.formatImpl(key, args);
  }
  
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }
  
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
