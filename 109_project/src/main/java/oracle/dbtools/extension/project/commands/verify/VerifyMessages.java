/*
 * Holds the message keys for the verify feature and looks up their texts from a resource bundle.
 * Each constant's value equals its own name and is used as a lookup key. A single eagerly built
 * instance, tied to the bundle named in BUNDLE_NAME and to this class's class loader, does the
 * work. The static methods all delegate to that instance through MessagesBase, so callers never
 * create or hold a VerifyMessages object. The keys fall into families by prefix, such as
 * DUPLICATEENTRIES_, STAGESRCDIFFS_, SOFTOBJECTISOLATION_ and STAGECHANGELOGFILESVALID_. The
 * verify command itself uses IGNORED_PARAMETER, SERVICE_NOT_FOUND and BAD_LIST_FLAGS.
 */
package oracle.dbtools.extension.project.commands.verify;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class VerifyMessages extends MessagesBase {

  /**
   * A key's text comes from the bundle, not from this string, so renaming a constant's value needs
   * the matching bundle entry renamed too.
   */
  public static final String NO_CONTEXT = "NO_CONTEXT";
  public static final String STAGECHANGELOGFILESVALID_CROSSREFERENCEDFILE = "STAGECHANGELOGFILESVALID_CROSSREFERENCEDFILE";
  public static final String NON_PUBLIC_SETTINGS_INFO = "NON_PUBLIC_SETTINGS_INFO";
  public static final String DUPLICATEENTRIES_TIMES = "DUPLICATEENTRIES_TIMES";
  public static final String STAGECHANGELOGFILESVALID_UNREADABLEFILE = "STAGECHANGELOGFILESVALID_UNREADABLEFILE";
  public static final String DUPLICATEENTRIES_CHANGELOG_OK = "DUPLICATEENTRIES_CHANGELOG_OK";
  public static final String SOFTOBJECTISOLATION_CHANGES_SOFTOBJECTS_OK = "SOFTOBJECTISOLATION_CHANGES_SOFTOBJECTS_OK";
  public static final String STAGECHANGELOGFILESVALID_MISSINGFILES = "STAGECHANGELOGFILESVALID_MISSINGFILES";
  public static final String DUPLICATEENTRIES_CHANGELOG_DUPLICATES = "DUPLICATEENTRIES_CHANGELOG_DUPLICATES";
  public static final String SOFTOBJECTISOLATION_CHANGES_SOFTOBJECTS_KO = "SOFTOBJECTISOLATION_CHANGES_SOFTOBJECTS_KO";
  public static final String SOFTOBJECTISOLATION_CODE_PRESENT_ERROR = "SOFTOBJECTISOLATION_CODE_PRESENT_ERROR";
  public static final String STAGECHANGELOGFILESVALID_GENERATED_FORMAT = "STAGECHANGELOGFILESVALID_GENERATED_FORMAT";
  public static final String STAGECHANGELOGFILESVALID_CROSSREFERENCEDFILES = "STAGECHANGELOGFILESVALID_CROSSREFERENCEDFILES";
  public static final String DUPLICATEENTRIES_GENERATED_FORMAT = "DUPLICATEENTRIES_GENERATED_FORMAT";
  /**
   * Formatted with two arguments by VerifyCommand: the ignored option's name and the list flag
   * that overrides it.
   */
  public static final String IGNORED_PARAMETER = "IGNORED_PARAMETER";
  public static final String SOFTOBJECTISOLATION_VALUE = "SOFTOBJECTISOLATION_VALUE";
  public static final String STAGESRCDIFFS_ALL_REPRESENTED_IN_DIST = "STAGESRCDIFFS_ALL_REPRESENTED_IN_DIST";
  public static final String SOFTOBJECTISOLATION_CODE_ABSENT = "SOFTOBJECTISOLATION_CODE_ABSENT";
  public static final String STAGESRCDIFFS_MODIFIED_MISSING = "STAGESRCDIFFS_MODIFIED_MISSING";
  public static final String STAGESRCDIFFS_BRANCH_NOT_FOUND = "STAGESRCDIFFS_BRANCH_NOT_FOUND";
  public static final String STAGESRCDIFFS_SRC_ERRORS = "STAGESRCDIFFS_SRC_ERRORS";
  public static final String NON_PUBLIC_SETTINGS = "NON_PUBLIC_SETTINGS";
  public static final String STAGESRCDIFFS_DIST_ERROR = "STAGESRCDIFFS_DIST_ERROR";
  public static final String SOFTOBJECTISOLATION_CODE_ABSENT_ERROR = "SOFTOBJECTISOLATION_CODE_ABSENT_ERROR";
  public static final String DUPLICATEENTRIES_RELEASECHANGELOG = "DUPLICATEENTRIES_RELEASECHANGELOG";
  public static final String STAGESRCDIFFS_ADDED_MISSING = "STAGESRCDIFFS_ADDED_MISSING";
  public static final String DUPLICATEENTRIES_TICKETCHANGELOG = "DUPLICATEENTRIES_TICKETCHANGELOG";
  public static final String STAGECHANGELOGFILESVALID_MISSINGFILE = "STAGECHANGELOGFILESVALID_MISSINGFILE";
  public static final String STAGESRCDIFFS_DIST_ERRORS = "STAGESRCDIFFS_DIST_ERRORS";
  public static final String BAD_DIRECT_CALL = "BAD_DIRECT_CALL";
  public static final String DUPLICATEENTRIES_CHANGELOG_DUPLICATE = "DUPLICATEENTRIES_CHANGELOG_DUPLICATE";
  public static final String STAGESRCDIFFS_SRC_ERROR = "STAGESRCDIFFS_SRC_ERROR";
  /**
   * VerifyCommand formats this key with one argument, which is either a service name or a group
   * name.
   */
  public static final String SERVICE_NOT_FOUND = "SERVICE_NOT_FOUND";
  public static final String BAD_VERSION = "BAD_VERSION";
  public static final String DUPLICATEENTRIES_ISSUE_READING_FILE = "DUPLICATEENTRIES_ISSUE_READING_FILE";
  public static final String SOFTOBJECTISOLATION_CODE_PRESENT_CONTENT_KO = "SOFTOBJECTISOLATION_CODE_PRESENT_CONTENT_KO";
  public static final String STAGESRCDIFFS_SRC_MISSING = "STAGESRCDIFFS_SRC_MISSING";
  public static final String STAGESRCDIFFS_ALL_REPRESENTED_IN_SRC = "STAGESRCDIFFS_ALL_REPRESENTED_IN_SRC";
  /**
   * Read with getString and no arguments, as the message of the exception thrown when both list
   * flags are set.
   */
  public static final String BAD_LIST_FLAGS = "BAD_LIST_FLAGS";
  public static final String STAGECHANGELOGFILESVALID_UNREADABLEFILES = "STAGECHANGELOGFILESVALID_UNREADABLEFILES";
  public static final String STAGESRCDIFFS_DELETED_MISSING = "STAGESRCDIFFS_DELETED_MISSING";
  public static final String STAGECHANGELOGFILESVALID_CROSSREFERENCED_LIST = "STAGECHANGELOGFILESVALID_CROSSREFERENCED_LIST";
  public static final String STAGECHANGELOGFILESVALID_ALL_FILES_OK = "STAGECHANGELOGFILESVALID_ALL_FILES_OK";
  public static final String VERIFY_MESSAGE_SUMMARY = "VERIFY_MESSAGE_SUMMARY";
  public static final String SOFTOBJECTISOLATION_CODE_PRESENT_CONTENT_OK = "SOFTOBJECTISOLATION_CODE_PRESENT_CONTENT_OK";
  public static final String SERVICE_EXISTS = "SERVICE_EXISTS";
  public static final String GROUP_NOT_FOUND = "GROUP_NOT_FOUND";
  public static final String STAGECHANGELOGFILESVALID_MISSINGFILE_LIST = "STAGECHANGELOGFILESVALID_MISSINGFILE_LIST";
  public static final String VERIFY_MESSAGE_SERVICE = "VERIFY_MESSAGE_SERVICE";
  public static final String VERIFY_MESSAGE_GROUP = "VERIFY_MESSAGE_GROUP";
  /**
   * The bundle base name matches this class's fully qualified name, so the bundle's resources sit
   * beside the class in the same package path.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.commands.verify.VerifyMessages"; //$NON-NLS-1$
  /**
   * Created during class initialisation, so the bundle is bound before any static method below can
   * run.
   */
  private static final VerifyMessages INSTANCE = new VerifyMessages();

  /**
   * Private, so the instance above is the only one, and all access goes through the static
   * methods.
   */
  private VerifyMessages() {
    super(BUNDLE_NAME, VerifyMessages.class.getClassLoader());
  }

  /**
   * Exposes the underlying bundle for callers that need raw access rather than a single key.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * An alias of getString; both return the same lookup for the same key.
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * Passes the key and the variable arguments to the base class, which fills the placeholders of
   * the looked-up text.
   */
  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Reads the value for the key as an Integer through the base class's conversion.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
