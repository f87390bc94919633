/*
 * Resolves localized stage-command messages by key. The string constants are the keys callers pass
 * in, and all but one spell their own name, as INVALID_SCHEMAS is "INVALID_SCHEMAS". A single
 * private instance is created when the class loads. It hands the bundle name and this class's
 * loader to MessagesBase. Each static accessor forwards to a matching inherited method on that
 * instance, so callers never construct the class or hold a reference to it.
 */
package oracle.dbtools.extension.project.commands.stage;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Inherits the bundle lookup; this subclass only fixes which bundle is used and adds static
 * wrappers around the inherited instance methods.
 */
public class StageMessages extends MessagesBase {
    /**
     * The one key whose value differs from its constant's name; lookups use the dotted text
     * SQLclVersion.VERSION, not the underscore form.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String INVALID_SCHEMAS = "INVALID_SCHEMAS";
    public static final String STAGE_TOBECOMMITED = "STAGE_TOBECOMMITED";
    public static final String RDBMS_MANAGED_OBJECTS_EXCEPTION = "RDBMS_MANAGED_OBJECTS_EXCEPTION";
    public static final String CAN_NOT_DIFF_DOMAIN = "CAN_NOT_DIFF_DOMAIN";
    public static final String CAN_NOT_RUN_SQL_QUERY = "CAN_NOT_RUN_SQL_QUERY";
    public static final String DIFF_PROCESS = "DIFF_PROCESS";
    public static final String INVALID_STAGE_FORMAT = "INVALID_STAGE_FORMAT";
    public static final String NO_SCHEMAS_COMPILE_INVALID = "NO_SCHEMAS_COMPILE_INVALID";
    public static final String BAD_SOFTOBJECT_TYPE = "BAD_SOFTOBJECT_TYPE";
    public static final String MASTER_BRANCH = "MASTER_BRANCH";
    public static final String STAGE_UNCOMMITED = "STAGE_UNCOMMITED";
    public static final String ADD_CUSTOM_COMMAND = "ADD_CUSTOM_COMMAND";
    public static final String UPDATED_HASH = "UPDATED_HASH";
    public static final String UNABLE_TO_PROCESS_FILE = "UNABLE_TO_PROCESS_FILE";
    public static final String DROP_LOG_DETAILS = "DROP_LOG_DETAILS";
    public static final String CUSTOM_FILE_CREATED = "CUSTOM_FILE_CREATED";
    public static final String STATUS_WORKING = "STATUS_WORKING";
    public static final String CURRENT_BRANCH = "CURRENT_BRANCH";
    public static final String CAN_NOT_GET_ALTER_DDL = "CAN_NOT_GET_ALTER_DDL";
    public static final String TYPE_NOT_FOUND = "TYPE_NOT_FOUND";
    public static final String FALSE_GIT_POSITIVE = "FALSE_GIT_POSITIVE";
    public static final String MASTER_FILE_RDBMS_OBJECTS = "MASTER_FILE_RDBMS_OBJECTS";
    public static final String STAGE_SUCCESS = "STAGE_SUCCESS";
    public static final String WORKING_BRANCH = "WORKING_BRANCH";
    public static final String DIFF_HEADER = "DIFF_HEADER";
    public static final String DROP_CHANGES = "DROP_CHANGES";
    public static final String BAD_STAGE_XML = "BAD_STAGE_XML";
    public static final String ADD_CUSTOM_FILE_EXISTS = "ADD_CUSTOM_FILE_EXISTS";
    public static final String NULL_CONNECTION = "NULL_CONNECTION";
    public static final String STAGE_PROCESS_ERROR = "STAGE_PROCESS_ERROR";
    public static final String NULL_BRANCH_NAME = "NULL_BRANCH_NAME";
    public static final String STAGE_RUN_END_MESSAGE = "STAGE_RUN_END_MESSAGE";
    public static final String STATUS_UNTRACKED = "STATUS_UNTRACKED";
    public static final String INVALID_HASH = "INVALID_HASH";
    public static final String GIT_NOT_FOUND = "GIT_NOT_FOUND";
    public static final String BAD_SOURCE_PATH = "BAD_SOURCE_PATH";
    public static final String BAD_SRC_FILES = "BAD_SRC_FILES";
    public static final String INVALID_CHANGELOG_DATA = "INVALID_CHANGELOG_DATA";
    public static final String PROCESS_SUCCESS = "PROCESS_SUCCESS";
    public static final String BRANCH_NOT_FOUND = "BRANCH_NOT_FOUND";
    public static final String BAD_CONNECTION = "BAD_CONNECTION";
    public static final String ORPHAN_CHANGELOG_ROW = "ORPHAN_CHANGELOG_ROW";
    public static final String RELEASE_EXISTS = "RELEASE_EXISTS";
    public static final String NULL_GIT_REF = "NULL_GIT_REF";
    public static final String NO_OBJECT_TYPE = "NO_OBJECT_TYPE";
    public static final String DIRECTORY_ERROR = "DIRECTORY_ERROR";
    public static final String STAGE_RUN_BEGIN_MESSAGE = "STAGE_RUN_BEGIN_MESSAGE";
    public static final String UNSORTED_ROWS = "UNSORTED_ROWS";
    public static final String BAD_DIFF_PROCESS = "BAD_DIFF_PROCESS";
    public static final String NO_DEFAULT_GIT = "NO_DEFAULT_GIT";
    public static final String BAD_CHANGELOG_INFO = "BAD_CHANGELOG_INFO";
    public static final String INVALID_INSTALL_FILE = "INVALID_INSTALL_FILE";
    public static final String INVALID_OUTPUT_TYPE = "INVALID_OUTPUT_TYPE";
    public static final String INIT_ERROR = "INIT_ERROR";
    public static final String STAGE_NOTSTAGED = "STAGE_NOTSTAGED";
    public static final String BAD_OBJECT_ISOLATION_VALUE = "BAD_OBJECT_ISOLATION_VALUE";
    public static final String PROTECTED_BRANCH = "PROTECTED_BRANCH";
    public static final String NO_SCHEMA = "NO_SCHEMA";
    public static final String BAD_EXCLUDE_OBJECTS = "BAD_EXCLUDE_OBJECTS";
    public static final String INVALID_CONFIG = "INVALID_CONFIG";
    public static final String NO_BRANCH = "NO_BRANCH";
    /**
     * DropDdlGenerator looks this key up by its literal string rather than through the constant,
     * so the value here and that literal must change together.
     */
    public static final String MATERIALIZED_VIEWS_LOG_EXCEPTION = "MATERIALIZED_VIEWS_LOG_EXCEPTION";
    public static final String STAGE_UNTRACKED = "STAGE_UNTRACKED";
    public static final String STATUS_STAGED = "STATUS_STAGED";
    public static final String NO_OBJECT_NAME = "NO_OBJECT_NAME";
    public static final String STAGE_UNADDED = "STAGE_UNADDED";
    public static final String BAD_STAGE_SQL = "BAD_STAGE_SQL";
    public static final String NO_DEFAULT_GIT_BRANCH = "NO_DEFAULT_GIT_BRANCH";
    public static final String CAN_NOT_GET_ALTER_DDL_DBEUG = "CAN_NOT_GET_ALTER_DDL_DBEUG";
    public static final String CANT_FORMAT_SQL = "CANT_FORMAT_SQL";

    /**
     * Base name handed to MessagesBase; it equals this class's own package plus simple name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.commands.stage.StageMessages";

    /**
     * Eagerly built during class initialization, so the static methods below can use it without a
     * null check or lazy setup.
     */
    private static final StageMessages INSTANCE =  new StageMessages();

    /**
     * Private so the shared INSTANCE is the only object; passing this class's own loader makes the
     * bundle resolve through the loader that loaded StageMessages.
     */
    private StageMessages() {
        super(BUNDLE_NAME, StageMessages.class.getClassLoader());
    }

    /**
     * Exposes the underlying ResourceBundle for callers that need the whole bundle rather than one
     * key.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Returns the text for key through the inherited getStringImpl; how a missing key is handled
     * is decided there.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias that behaves exactly like getString.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Forwards key and the varargs to formatImpl for messages that take arguments; called with no
     * arguments, as DropDdlGenerator does, the array is simply empty.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Reads the entry for key as an Integer through the inherited getIntegerImpl.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
  }
