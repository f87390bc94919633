/*
 * Gives the rest of the extension static, locale-aware access to one message bundle. A single
 * instance is created eagerly, and each lookup is handed to the inherited MessagesBase helpers.
 * Callers pass one of the key constants below to getString, get, format or getInteger. Class
 * initialization creates the instance before any static method can run, and nothing here changes
 * it afterwards.
 */
package oracle.dbtools.cpat;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Extends MessagesBase to reuse its lookup implementations. The private constructor and static
 * methods mean that callers never hold an instance.
 */
public class CpatResources extends MessagesBase  {
  /**
   * Base name handed to MessagesBase together with this class's loader. It equals this class's
   * fully qualified name.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.cpat.CpatResources";

  /**
   * The singleton instance of this class.
   */
  private static final CpatResources INSTANCE = new CpatResources();

  /**
   * Instantiate this class.
   */
  @SuppressWarnings("synthetic-access")
  private CpatResources() {
    // Passes this class's own loader so that the bundle is resolved from the loader that loaded
    // this module, not from whichever loader the calling thread carries.
    super(BUNDLE_NAME, CpatResources.class.getClassLoader());
  }

  /**
   * Gets the resource bundle for the current locale.
   *
   * @return resource bundle for the current locale
   */
  public static ResourceBundle getBundle() {
    // Exposes the whole bundle for callers that need to enumerate keys or hand it to another API,
    // rather than fetch one string.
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
    // Every string lookup ends here. Both get and getString reach getStringImpl on the shared
    // instance, so they always return the same text for a key.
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
    // Alias kept for shorter call sites. It adds no behaviour beyond forwarding to getString.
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
    // The arguments array is passed through unchanged, so format(CPPAR_INVALID_OPT, "-x") hands
    // formatImpl an array of length one. A call with no arguments gives it an empty array, not
    // null.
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
    // Returns the Integer from getIntegerImpl unchanged. Unboxing it into an int at the call site
    // throws NullPointerException if that result is null.
    return INSTANCE.getIntegerImpl(key);
  }

  /**
   * Each key constant holds its own name as its value, so the field and the bundle entry share one
   * spelling. Renaming only the field is harmless, but changing the string breaks the lookup
   * against the bundle.
   */
  public static final String CPPAR_INVALID_CMD = "CPPAR_INVALID_CMD";

  public static final String CP_EXEC = "CP_EXEC";

  public static final String HTML_SOURCE_VERSION = "HTML_SOURCE_VERSION";

  public static final String CPPAR_INVALID_OPT = "CPPAR_INVALID_OPT";

  /**
   * Keys ending in a CPAT number are scattered through this list rather than grouped, so search
   * for the full key instead of relying on position.
   */
  public static final String CPPRE_CPAT1009 = "CPPRE_CPAT1009";

  public static final String CPEXE_CPAT_ARG_ERR = "CPEXE_CPAT_ARG_ERR";

  public static final String HTML_DETAIL_TITLE = "HTML_DETAIL_TITLE";

  public static final String HTML_COMMAND_LINE = "HTML_COMMAND_LINE";

  public static final String HTML_SOURCE_NAME = "HTML_SOURCE_NAME";

  public static final String CPPRE_OPERATION = "CPPRE_OPERATION";

  public static final String HTML_DETAIL_RESULT = "HTML_DETAIL_RESULT";

  public static final String CPPRE_OUTDIR_NOT_CREATE = "CPPRE_OUTDIR_NOT_CREATE";

  public static final String HTML_DETAIL_SCOPE = "HTML_DETAIL_SCOPE";

  public static final String HTML_ANALYZED = "HTML_ANALYZED";

  public static final String CP_HELP_SYNTAX = "CP_HELP_SYNTAX";

  public static final String CP_HELP_EXAMPLES = "CP_HELP_EXAMPLES";

  public static final String HTML_VERSION = "HTML_VERSION";

  public static final String CPPRE_PROP_FILE_NOT_FILE = "CPPRE_PROP_FILE_NOT_FILE";

  public static final String HTML_SOURCE_SID = "HTML_SOURCE_SID";

  public static final String CPPAR_INVALID_VALUE = "CPPAR_INVALID_VALUE";

  public static final String CPPAR_MISSING_OPT_VALUE = "CPPAR_MISSING_OPT_VALUE";

  public static final String HTML_SOURCE_HOST = "HTML_SOURCE_HOST";

  public static final String HTML_REPORT_DATE = "HTML_REPORT_DATE";

  public static final String CPMOD_FILE_NOT_RENAME = "CPMOD_FILE_NOT_RENAME";

  public static final String HTML_CHECK_NAME_TITLE = "HTML_CHECK_NAME_TITLE";

  public static final String CP_GEN = "CP_GEN";

  public static final String CPPRE_INVALID_SCHEMA = "CPPRE_INVALID_SCHEMA";

  public static final String HTML_SOURCE_SCHEMAS = "HTML_SOURCE_SCHEMAS";

  public static final String CPPRE_CD_NOT_WRITABLE = "CPPRE_CD_NOT_WRITABLE";

  public static final String CPPRE_OPTS_CONFLICT = "CPPRE_OPTS_CONFLICT";

  public static final String HTML_SOURCE_CREATED = "HTML_SOURCE_CREATED";

  public static final String CPPRE_OUTDIR_NOT_DIRECTORY = "CPPRE_OUTDIR_NOT_DIRECTORY";

  public static final String HTML_DETAIL_HEADING = "HTML_DETAIL_HEADING";

  public static final String CP_PARSE = "CP_PARSE";

  public static final String CPPRE_NAME_VALUE = "CPPRE_NAME_VALUE";

  public static final String HTML_SOURCE_USER = "HTML_SOURCE_USER";

  public static final String CPCMD_JSON_DELETE = "CPCMD_JSON_DELETE";

  public static final String HTML_DETAIL_NAME = "HTML_DETAIL_NAME";

  public static final String CPPAR_INVALID_OPT_OPERATION = "CPPAR_INVALID_OPT_OPERATION";

  public static final String CPPRE_OPTION_SETTINGS = "CPPRE_OPTION_SETTINGS";

  public static final String HTML_DETAIL_SQL_SHOW = "HTML_DETAIL_SQL_SHOW";

  public static final String HTML_DETAIL_ACTION = "HTML_DETAIL_ACTION";

  public static final String HTML_DETAIL_IMPACT = "HTML_DETAIL_IMPACT";

  public static final String HTML_MAIN_HEADING = "HTML_MAIN_HEADING";

  public static final String CPPRE_PROPS_FILE_NOT_VALID = "CPPRE_PROPS_FILE_NOT_VALID";

  public static final String CPPRE_CD_NOT_DIRECTORY = "CPPRE_CD_NOT_DIRECTORY";

  public static final String HTML_DETAIL_ISSUE = "HTML_DETAIL_ISSUE";

  public static final String CPPRE_OUTDIR_NOT_WRITABLE = "CPPRE_OUTDIR_NOT_WRITABLE";

  public static final String HTML_CHECKS_TITLE = "HTML_CHECKS_TITLE";

  public static final String CPPAR_INVALID_OPT_VALUE = "CPPAR_INVALID_OPT_VALUE";

  public static final String CPPRE_PROP_FILE_NOT_EXIST = "CPPRE_PROP_FILE_NOT_EXIST";

  public static final String CPCMPD_CONN = "CPCMPD_CONN";

  public static final String CPPRE_OUTDIR_NOT_EXIST = "CPPRE_OUTDIR_NOT_EXIST";

  public static final String CPPRE_INVALID_VALUE = "CPPRE_INVALID_VALUE";

  public static final String CP_PREPROCESS = "CP_PREPROCESS";

  public static final String CPPRE_CD_NOT_EXIST = "CPPRE_CD_NOT_EXIST";

  /**
   * The bare CP key is the shortest here. It is a complete key in its own right, not a prefix that
   * other keys are built from.
   */
  public static final String CP = "CP";

  public static final String HTML_DETAIL_SQL = "HTML_DETAIL_SQL";

  public static final String CPPRE_INVALID_SCHEMA_NAME = "CPPRE_INVALID_SCHEMA_NAME";

  public static final String CPPRE_CPAT1010 = "CPPRE_CPAT1010";

  public static final String CP_HELP = "CP_HELP";

  public static final String CPPRE_TARGET_TYPE_ERR = "CPPRE_TARGET_TYPE_ERR";

  public static final String HTML_MAIN_TITLE = "HTML_MAIN_TITLE";

  public static final String CPPRE_PROP_FILE_NOT_READABLE = "CPPRE_PROP_FILE_NOT_READABLE";

  public static final String HTML_CHECK_OBJECT_TITLE = "HTML_CHECK_OBJECT_TITLE";

  public static final String CPEXEC_INFORMATIONAL_MESSAGE = "CPEXEC_INFORMATIONAL_MESSAGE";

  public static final String HTML_DETAIL_TARGET = "HTML_DETAIL_TARGET";

  public static final String HTML_CHECK_SUMMARY = "HTML_CHECK_SUMMARY";

  /**
   * The only key in this list without a CP or HTML prefix. Filtering keys by those prefixes would
   * therefore miss it.
   */
  public static final String ARGS_CLEARED = "ARGS_CLEARED";

  public static final String CPPRE_INVALID_LIST = "CPPRE_INVALID_LIST";

  public static final String CPPRE_CPAT1011 = "CPPRE_CPAT1011";

  /**
   * This class never checks that these keys exist in the bundle, so a new constant also needs a
   * matching bundle entry.
   */
  public static final String CPPRE_CPAT1012 = "CPPRE_CPAT1012";
}
