package oracle.dbtools.cpat;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Holds the messages and their lookup keys for the summary printed after a run. It follows the
 * same singleton pattern as CpatResources but uses a separate bundle, so its keys must be defined
 * in that bundle rather than in CpatResources.
 */
public class PostProcessorResources extends MessagesBase  {
  /**
   * This base name must match where this class's properties files sit. A mismatch makes every
   * lookup through this class fail, even though the key constants still compile.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.cpat.PostProcessorResources";

  /**
   * The singleton instance of this class.
   */
  private static final PostProcessorResources INSTANCE = new PostProcessorResources();

  /**
   * Instantiate this class.
   */
  @SuppressWarnings("synthetic-access")
  private PostProcessorResources() {
    super(BUNDLE_NAME, PostProcessorResources.class.getClassLoader());
  }

  /**
   * Gets the resource bundle for the current locale.
   *
   * @return resource bundle for the current locale
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Retrieve a string resource.
   *
   * @param key
   *          key of the resource
   * @return value of the resource
   */
  public static String getString(final String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Retrieve a string resource.
   *
   * @param key
   *          key of the resource
   * @return value of the resource
   */
  public static String get(final String key) {
    return getString(key);
  }

  /**
   * Retrieve a formatted string resource.
   *
   * @param key
   *          key of the resource
   * @param arguments
   *          message format arguments
   * @return formatted value of the resource
   */
  public static String format(final String key, final Object... arguments) {
    // The arguments fill the placeholders in the stored pattern for this key.
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Retrieve an integer resource.
   *
   * @param key
   *          key of the resource
   * @return value of the resource converted to an integer
   */
  public static Integer getInteger(final String key) {
    // The stored text is converted to an Integer, so the value under this key must be numeric
    // text.
    return INSTANCE.getIntegerImpl(key);
  }

  /**
   * Each constant's value must match a key in the PostProcessorResources bundle exactly. Renaming
   * a constant's value without also changing the bundle breaks that message.
   */
  public static final String POST_BLOCK_REPORT_DESC = "POST_BLOCK_REPORT_DESC";

  public static final String POST_BANNER_CHECKS = "POST_BANNER_CHECKS";

  public static final String POST_PROPERTY_FILE_LOCATION = "POST_PROPERTY_FILE_LOCATION";

  public static final String POST_NUM_SOURCE_SCHEMAS_IN_DB = "POST_NUM_SOURCE_SCHEMAS_IN_DB";

  public static final String POST_BLOCK = "POST_BLOCK";

  public static final String POST_NUM_SCHEMAS_ANALYZED = "POST_NUM_SCHEMAS_ANALYZED";

  public static final String POST_FATAL_CHECKS = "POST_FATAL_CHECKS";

  public static final String POST_PASSING_CHECKS = "POST_PASSING_CHECKS";

  public static final String POST_BLOCKING_CHECKS = "POST_BLOCKING_CHECKS";

  public static final String POST_INFO = "POST_INFO";

  public static final String POST_PASS_REPORT_DESC = "POST_PASS_REPORT_DESC";

  public static final String POST_BANNER = "POST_BANNER";

  public static final String POST_INFO_REPORT_DESC = "POST_INFO_REPORT_DESC";

  public static final String POST_SUPPLY_MODEL = "POST_SUPPLY_MODEL";

  public static final String POST_REPORT_LOCATIONS = "POST_REPORT_LOCATIONS";

  public static final String POST_OVERALL = "POST_OVERALL";

  public static final String POST_BANNER_NO_VERSION = "POST_BANNER_NO_VERSION";

  public static final String POST_WARN_REPORT_DESC = "POST_WARN_REPORT_DESC";

  public static final String POST_NUM_CHECKS_RUN = "POST_NUM_CHECKS_RUN";

  public static final String POST_PASS = "POST_PASS";

  public static final String POST_FATAL = "POST_FATAL";

  public static final String POST_ANALYSED_REP = "POST_ANALYSED_REP";

  public static final String POST_FATAL_REPORT_DESC = "POST_FATAL_REPORT_DESC";

  public static final String POST_OVERALL2 = "POST_OVERALL2";

  public static final String POST_INFO_CHECKS = "POST_INFO_CHECKS";

  public static final String POST_WARN = "POST_WARN";

  public static final String POST_RELEVANT_OBJECTS = "POST_RELEVANT_OBJECTS";

  public static final String POST_TEMPORARY_PERMANENT_VERSION = "POST_TEMPORARY_PERMANENT_VERSION";

  public static final String POST_WARNING_CHECKS = "POST_WARNING_CHECKS";
}
