/*
 * Holds the message keys for the rcv command extension and turns them into localized text through
 * one shared catalogue object. Each public constant is a key string that callers pass to the
 * static lookup methods. A single private instance is built when the class is first initialized:
 * it hands the bundle base name and this class's loader to MessagesBase. After that, every static
 * method forwards to an inherited Impl method on that instance. No call order is needed, because
 * the first touch of any static member creates the instance before the lookup runs.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Static facade over one MessagesBase instance. Callers never construct it; they use the static
 * methods with one of the key constants declared below.
 */
public class RcvMessages extends MessagesBase {

	/**
	 * Each constant's value is the exact key looked up in the bundle, so the value and the bundle
	 * entry must change together. Renaming only the field is harmless for lookup, but editing the
	 * string without the matching bundle entry sends callers to a key the bundle does not hold.
	 */
	public static final String FENG_PREPARE_STMT_ERROR_MSG = "FENG_PREPARE_STMT_ERROR_MSG";
	public static final String ERR_FAILED_ADD_REMOTE_ERROR_MSG = "ERR_FAILED_ADD_REMOTE_ERROR_MSG";
	public static final String SSH_CHANNEL_EXCEPTION = "SSH_CHANNEL_EXCEPTION";
	/**
	 * Keys sharing a prefix are spread through the list rather than grouped or sorted. Search by
	 * prefix before adding a key, so that an existing key is not declared a second time under
	 * another field name.
	 */
	public static final String TASKMAN_DB_NOT_REGISTERED_ERROR = "TASKMAN_DB_NOT_REGISTERED_ERROR";
	public static final String PD_CHECK_PDB_ERROR = "PD_CHECK_PDB_ERROR";
	public static final String FILE_READ_METADATA_AUTH_CONFIG_ERROR_MSG = "FILE_READ_METADATA_AUTH_CONFIG_ERROR_MSG";
	public static final String APD_LIFECYCLE_STATUS_ERROR = "APD_LIFECYCLE_STATUS_ERROR";
	/**
	 * The values are plain strings with no link to the bundle at compile time. A typo in a value
	 * here or in the bundle shows up only when that message is actually looked up.
	 */
	public static final String CHECKS_DB_VERSION_MIN = "CHECKS_DB_VERSION_MIN";
	public static final String RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION = "RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION";
	public static final String UPD_DB_STATUS_TMT = "UPD_DB_STATUS_TMT";
	public static final String APD_REGISTER_DB_ERROR = "APD_REGISTER_DB_ERROR";
	public static final String FTW_UNHANDLED_ERROR = "FTW_UNHANDLED_ERROR";
	public static final String ERR_CHECK_WALLET_ERROR = "ERR_CHECK_WALLET_ERROR";
	public static final String RPD_WAIT_TMT = "RPD_WAIT_TMT";
	public static final String UCW_UPDATE_CLIENT_CONF_ERROR = "UCW_UPDATE_CLIENT_CONF_ERROR";
	public static final String WF_MISSING_OPTION = "WF_MISSING_OPTION";
	public static final String ARS_SS_LIFECYCLE_STATUS_TMT = "ARS_SS_LIFECYCLE_STATUS_TMT";
	/**
	 * The numbered variants (this one, the one without a number, and the 2 after it) are separate
	 * keys. Each needs its own bundle entry; the number is part of the key and selects nothing at
	 * run time.
	 */
	public static final String WF_INVALID_MUTUALLY_EXCLUSIVE3 = "WF_INVALID_MUTUALLY_EXCLUSIVE3";
	public static final String WF_INVALID_MUTUALLY_EXCLUSIVE2 = "WF_INVALID_MUTUALLY_EXCLUSIVE2";
	public static final String APD_LIFECYCLE_GET_STATUS = "APD_LIFECYCLE_GET_STATUS";
	public static final String CHECKS_DB_ENCRYPTION_KEY = "CHECKS_DB_ENCRYPTION_KEY";
	public static final String CHW_INVALID_CHECK_NAME_ERROR = "CHW_INVALID_CHECK_NAME_ERROR";
	public static final String WALLET_CREATE_WALLET_EXCEPTION = "WALLET_CREATE_WALLET_EXCEPTION";
	public static final String RCV_CMD_NAME = "RCV_CMD_NAME";
	public static final String APD_PRECHECK_ERROR = "APD_PRECHECK_ERROR";
	public static final String FENG_DATABASE_CONNECTION_EXCEPTION = "FENG_DATABASE_CONNECTION_EXCEPTION";
	public static final String UCW_GET_VPCUSER_ERROR = "UCW_GET_VPCUSER_ERROR";
	public static final String WALLET_MIGRATION_ERROR = "WALLET_MIGRATION_ERROR";
	public static final String CHW_INVALID_GROUP_NAME_ERROR = "CHW_INVALID_GROUP_NAME_ERROR";
	public static final String DRR_CONFIG_SQLNET_ERROR_MSG = "DRR_CONFIG_SQLNET_ERROR_MSG";
	public static final String METADATA_GET_SERVICE_ENDPOINT_EXCEPTION = "METADATA_GET_SERVICE_ENDPOINT_EXCEPTION";
	public static final String OCI_AUTH_FILE_CONFIG_EXCEPTION = "OCI_AUTH_FILE_CONFIG_EXCEPTION";
	public static final String DRR_LOG_DEST_UPDATE_ERROR_MSG = "DRR_LOG_DEST_UPDATE_ERROR_MSG";
	public static final String PDB_METADATA_LOAD_EXCEPTION = "PDB_METADATA_LOAD_EXCEPTION";
	public static final String FENG_SERVER_INITIATE_ERROR_MSG = "FENG_SERVER_INITIATE_ERROR_MSG";
	public static final String TASKMAN_DB_NOT_CONFIGURED_ERROR = "TASKMAN_DB_NOT_CONFIGURED_ERROR";
	public static final String WALLET_STORE_WORK_EXCEPTION = "WALLET_STORE_WORK_EXCEPTION";
	public static final String ERR_CONFIG_WALLET_LINK_EXISTS_ERROR = "ERR_CONFIG_WALLET_LINK_EXISTS_ERROR";
	public static final String TASKMAN_INCORRECT_ACTION_ERROR = "TASKMAN_INCORRECT_ACTION_ERROR";
	public static final String WALLET_STORE_GET_SECRET_MSG = "WALLET_STORE_GET_SECRET_MSG";
	public static final String APD_DB_NOT_ONBOARDED_ERROR = "APD_DB_NOT_ONBOARDED_ERROR";
	public static final String ERR_CONFIG_WALLET_LINK_ERROR = "ERR_CONFIG_WALLET_LINK_ERROR";
	public static final String RCV_CMD_DESC = "RCV_CMD_DESC";
	public static final String ERR_CONF_LOG_DEST_UPDATE_ERROR_MSG = "ERR_CONF_LOG_DEST_UPDATE_ERROR_MSG";
	public static final String DRR_REDO_USER_UPDATE_ERROR_MSG = "DRR_REDO_USER_UPDATE_ERROR_MSG";
	public static final String RCVS_GET_PROTECTED_DATABASE_EXCEPTION = "RCVS_GET_PROTECTED_DATABASE_EXCEPTION";
	public static final String WF_INVALID_MUTUALLY_EXCLUSIVE = "WF_INVALID_MUTUALLY_EXCLUSIVE";
	public static final String SSH_FILE_COPY_EXCEPTION = "SSH_FILE_COPY_EXCEPTION";
	public static final String RPD_REMOVE_DB_ERROR = "RPD_REMOVE_DB_ERROR";
	public static final String FENG_CONFIGURE_ERROR_MSG = "FENG_CONFIGURE_ERROR_MSG";
	public static final String WF_MISSING_PROVIDE_AT_LEAST_ONE = "WF_MISSING_PROVIDE_AT_LEAST_ONE";
	public static final String ERR_CREATE_WALLET_ERROR_MSG = "ERR_CREATE_WALLET_ERROR_MSG";
	public static final String APD_SAVE_METADATA_ERROR = "APD_SAVE_METADATA_ERROR";
	public static final String RCVS_GET_PROTECTION_POLICY_EXCEPTION = "RCVS_GET_PROTECTION_POLICY_EXCEPTION";
	public static final String INVALID_CONNECTION = "INVALID_CONNECTION";
	public static final String DRR_FAILED_REMOVE_REMOTE_ERROR_MSG = "DRR_FAILED_REMOVE_REMOTE_ERROR_MSG";
	public static final String NO_ORACLE_HOME = "NO_ORACLE_HOME";
	public static final String OCI_REQUEST_PARSE_EXCEPTION = "OCI_REQUEST_PARSE_EXCEPTION";
	public static final String NAMED_CONN_SAVE_ERROR = "NAMED_CONN_SAVE_ERROR";
	public static final String SCHEDULER_FILE_ADD_JOB_ERROR_MSG = "SCHEDULER_FILE_ADD_JOB_ERROR_MSG";
	public static final String RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION = "RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION";
	public static final String ARS_SS_LIFECYCLE_STATUS_ERROR = "ARS_SS_LIFECYCLE_STATUS_ERROR";
	public static final String COMMAND_EXEC_ERROR = "COMMAND_EXEC_ERROR";
	public static final String FENG_INIT_CONNECTION_ERROR_MSG = "FENG_INIT_CONNECTION_ERROR_MSG";
	/**
	 * FTW_INIT keys carry MSG1, MSG2 or MSG3 suffixes here and below; each suffix is a distinct
	 * bundle key.
	 */
	public static final String FTW_INIT_FAILED_GET_AGENT_ID_EXCEPTION_MSG2 = "FTW_INIT_FAILED_GET_AGENT_ID_EXCEPTION_MSG2";
	public static final String INSUFFICIENT_PRIVILEGE = "INSUFFICIENT_PRIVILEGE";
	public static final String UCW_GET_VPCUSER_PWD_ERROR = "UCW_GET_VPCUSER_PWD_ERROR";
	public static final String ERR_CONF_LOG_DEST_FREE_ERROR_MSG = "ERR_CONF_LOG_DEST_FREE_ERROR_MSG";
	public static final String SSH_CREATE_CONNECTION_EXCEPTION = "SSH_CREATE_CONNECTION_EXCEPTION";
	public static final String METADATA_STATE_EXCEPTION = "METADATA_STATE_EXCEPTION";
	public static final String SSH_AUTH_EXCEPTION = "SSH_AUTH_EXCEPTION";
	public static final String FILE_READ_PASSWORD_ERROR_MSG = "FILE_READ_PASSWORD_ERROR_MSG";
	public static final String SBJ_FAILED_SCHEDULE_TASK_ERROR_MSG = "SBJ_FAILED_SCHEDULE_TASK_ERROR_MSG";
	public static final String DRR_LOG_DEST_GET_ERROR_MSG = "DRR_LOG_DEST_GET_ERROR_MSG";
	public static final String FENG_NEXT_ACTION_ERROR_MSG = "FENG_NEXT_ACTION_ERROR_MSG";
	public static final String TASKMAN_TASK_EXPIRED_ERROR = "TASKMAN_TASK_EXPIRED_ERROR";
	public static final String FILE_WRITE_ERROR = "FILE_WRITE_ERROR";
	public static final String DATABASE_SQL_ERROR = "DATABASE_SQL_ERROR";
	public static final String PDB_METADATA_SAVE_EXCEPTION = "PDB_METADATA_SAVE_EXCEPTION";
	/**
	 * The MSG1 and MSG2 suffixed keys sit beside the unsuffixed APD_DB_NOT_ONBOARDED_ERROR as
	 * three independent entries. A caller that wants more than one of them has to look up each key
	 * itself.
	 */
	public static final String APD_DB_NOT_ONBOARDED_ERROR_MSG1 = "APD_DB_NOT_ONBOARDED_ERROR_MSG1";
	public static final String APD_DB_NOT_ONBOARDED_ERROR_MSG2 = "APD_DB_NOT_ONBOARDED_ERROR_MSG2";
	public static final String RPD_RM_METADATA_ERROR = "RPD_RM_METADATA_ERROR";
	public static final String APD_METADATA_3_EXCEPTION = "APD_METADATA_3_EXCEPTION";
	public static final String ERR_CONF_REDO_USER_UPDATE_ERROR_MSG = "ERR_CONF_REDO_USER_UPDATE_ERROR_MSG";
	public static final String RCVS_INTERRUPTED_WAIT_EXCEPTION = "RCVS_INTERRUPTED_WAIT_EXCEPTION";
	public static final String CAW_VALIDATE_AUTH_ERROR = "CAW_VALIDATE_AUTH_ERROR";
	public static final String SCHEDULER_START_DAEMON_ERROR = "SCHEDULER_START_DAEMON_ERROR";
	public static final String SBJ_FAILED_DISABLE_BACKUP_ERROR_MSG = "SBJ_FAILED_DISABLE_BACKUP_ERROR_MSG";
	public static final String DATABASE_ORABASE_ERROR = "DATABASE_ORABASE_ERROR";
	public static final String WF_NON_CONFIGURABLE_PARAMETER = "WF_NON_CONFIGURABLE_PARAMETER";
	public static final String SCHEDULER_FILE_ERROR = "SCHEDULER_FILE_ERROR";
	/**
	 * The only key shown with a dot in it: the value is "SQLclVersion.VERSION" while the field
	 * name uses an underscore. Callers should use the constant rather than build the key from the
	 * field name, or the lookup will miss.
	 */
	public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
	public static final String APD_REGISTER_DB_META_ERROR = "APD_REGISTER_DB_META_ERROR";
	public static final String RCVS_INTERRUPTED_WAIT_EXCEPTION_PD_MSG = "RCVS_INTERRUPTED_WAIT_EXCEPTION_PD_MSG";
	public static final String UPD_HTTP_CALL_ERROR = "UPD_HTTP_CALL_ERROR";
	public static final String UCW_UPDATE_CLIENT_CONF_ERROR_MSG1 = "UCW_UPDATE_CLIENT_CONF_ERROR_MSG1";
	public static final String UCW_UPDATE_CLIENT_CONF_ERROR_MSG2 = "UCW_UPDATE_CLIENT_CONF_ERROR_MSG2";
	public static final String ERR_CONF_REDO_USER_ERROR = "ERR_CONF_REDO_USER_ERROR";
	public static final String FENG_SERVER_RESPONSE_ERROR = "FENG_SERVER_RESPONSE_ERROR";
	public static final String ERR_CONF_LOG_DEST_STATE_ERROR_MSG = "ERR_CONF_LOG_DEST_STATE_ERROR_MSG";
	public static final String FTW_ENGINE_ACTION_ERROR = "FTW_ENGINE_ACTION_ERROR";
	public static final String UCW_GET_ALIASES_ERROR = "UCW_GET_ALIASES_ERROR";
	public static final String FILE_CREATE_RMAN_SCRIPT_ERROR_MSG = "FILE_CREATE_RMAN_SCRIPT_ERROR_MSG";
	public static final String UPD_VPC_WALLET_ERROR = "UPD_VPC_WALLET_ERROR";
	public static final String SCHEDULER_LOAD_JOBS_SYNTAX_ERROR = "SCHEDULER_LOAD_JOBS_SYNTAX_ERROR";
	public static final String UCW_UPDATE_CLIENT_CONF_ERROR_MSG3 = "UCW_UPDATE_CLIENT_CONF_ERROR_MSG3";
	public static final String ERR_CONFIG_SQLNET_ERROR_MSG = "ERR_CONFIG_SQLNET_ERROR_MSG";
	public static final String METADATA_FILE_SAVE_EXCEPTION = "METADATA_FILE_SAVE_EXCEPTION";
	public static final String BPD_LOGMODE_ERROR = "BPD_LOGMODE_ERROR";
	public static final String ERR_INIT_LOG_DEST_EXCEPTION = "ERR_INIT_LOG_DEST_EXCEPTION";
	public static final String METADATA_JSON_PROCESSING_EXCEPTION = "METADATA_JSON_PROCESSING_EXCEPTION";
	public static final String OCI_DATABASE_API_EXCEPTION = "OCI_DATABASE_API_EXCEPTION";
	public static final String APD_ONBOARD_DB_ERROR_MSG2 = "APD_ONBOARD_DB_ERROR_MSG2";
	public static final String FILE_READ_ERROR = "FILE_READ_ERROR";
	public static final String APD_ONBOARD_DB_ERROR_MSG1 = "APD_ONBOARD_DB_ERROR_MSG1";
	public static final String WF_INVALID_SUBNET_ID_OPTION = "WF_INVALID_SUBNET_ID_OPTION";
	public static final String FENG_GET_BACKUP_CONFIG_VALUES_ERROR_MSG = "FENG_GET_BACKUP_CONFIG_VALUES_ERROR_MSG";
	/**
	 * A key with a trailing _1; like the other numbered keys it is matched literally, so the
	 * suffix must appear in the bundle entry too.
	 */
	public static final String WF_INVALID_PARAMETER_VALUE_1 = "WF_INVALID_PARAMETER_VALUE_1";
	public static final String ERR_INIT_LOG_DEST_DB_EXCEPTION = "ERR_INIT_LOG_DEST_DB_EXCEPTION";
	public static final String ERR_VERIFY_DB_CONNECTION_ERROR = "ERR_VERIFY_DB_CONNECTION_ERROR";
	public static final String ERR_CONFIG_TNSNAMES_ERROR_MSG = "ERR_CONFIG_TNSNAMES_ERROR_MSG";
	public static final String DATABASE_GET_REMOTE_HOST_NAMES_ERROR_MSG = "DATABASE_GET_REMOTE_HOST_NAMES_ERROR_MSG";
	public static final String SCHEDULER_FILE_REMOVE_JOB_ERROR_MSG = "SCHEDULER_FILE_REMOVE_JOB_ERROR_MSG";
	public static final String WF_INVALID_OPTION = "WF_INVALID_OPTION";
	public static final String PASSWORD_PROTECTED_WALLET_ERROR = "PASSWORD_PROTECTED_WALLET_ERROR";
	public static final String FTW_INIT_RESPONSE_ERROR_EXCEPTION_MSG1 = "FTW_INIT_RESPONSE_ERROR_EXCEPTION_MSG1";
	public static final String CHW_CHECKS_ERROR = "CHW_CHECKS_ERROR";
	public static final String TASKMAN_TASK_UNKNOWN_ERROR = "TASKMAN_TASK_UNKNOWN_ERROR";
	public static final String FENG_DATABASE_SQL_ERROR = "FENG_DATABASE_SQL_ERROR";
	public static final String WF_REMOTE_COMMAND_ERROR = "WF_REMOTE_COMMAND_ERROR";
	public static final String ERR_CHECK_REDO_USER_ERROR = "ERR_CHECK_REDO_USER_ERROR";
	public static final String WALLET_STORE_INT_ALIASES_MSG = "WALLET_STORE_INT_ALIASES_MSG";
	public static final String OCI_DATABASE_API_GET_HOMES = "OCI_DATABASE_API_GET_HOMES";
	public static final String WALLET_STORE_ALIASES_MSG = "WALLET_STORE_ALIASES_MSG";
	public static final String APD_VPC_USER_WALLET_ERROR = "APD_VPC_USER_WALLET_ERROR";
	public static final String ADD_RESOURCE_LIFECYCLE_STATUS_TMT = "ADD_RESOURCE_LIFECYCLE_STATUS_TMT";
	public static final String APD_REGISTER_DB_ERROR2 = "APD_REGISTER_DB_ERROR2";
	public static final String UPD_CLIENT_CALL_ERROR = "UPD_CLIENT_CALL_ERROR";
	public static final String PD_DB_NOT_ONBOARDED = "PD_DB_NOT_ONBOARDED";
	public static final String DRR_TNSNAMES_UPDATE_ERROR_MSG = "DRR_TNSNAMES_UPDATE_ERROR_MSG";
	public static final String WALLET_ADD_CREDENTIAL_EXCEPTION = "WALLET_ADD_CREDENTIAL_EXCEPTION";
	public static final String RCVS_INTERRUPTED_WAIT_EXCEPTION_RSS_MSG = "RCVS_INTERRUPTED_WAIT_EXCEPTION_RSS_MSG";
	public static final String APD_METADATA_EXCEPTION = "APD_METADATA_EXCEPTION";
	public static final String TASKMAN_RMAN_SCRIPT_ERROR = "TASKMAN_RMAN_SCRIPT_ERROR";
	public static final String SCHEDULER_FILE_LOAD_JOBS_ERROR_MSG = "SCHEDULER_FILE_LOAD_JOBS_ERROR_MSG";
	public static final String METADATA_GLOBAL_DIR_EXCEPTION = "METADATA_GLOBAL_DIR_EXCEPTION";
	public static final String FTW_FAILED_TO_FETCH_TASK_ERROR_MSG = "FTW_FAILED_TO_FETCH_TASK_ERROR_MSG";
	public static final String RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION = "RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION";
	public static final String CONMAN_READ_CONFIG_EXCEPTION = "CONMAN_READ_CONFIG_EXCEPTION";
	public static final String APD_METADATA_2_EXCEPTION = "APD_METADATA_2_EXCEPTION";
	public static final String OCI_DATABASE_API_GET_DBSYSTEM = "OCI_DATABASE_API_GET_DBSYSTEM";
	public static final String ERR_VERIFY_BACKUP_EXISTS_ERROR = "ERR_VERIFY_BACKUP_EXISTS_ERROR";
	public static final String FENG_UPDATE_TASK_STATUS_ERROR_MSG = "FENG_UPDATE_TASK_STATUS_ERROR_MSG";
	public static final String SCHEDULER_JOB_SYNTAX_ERROR = "SCHEDULER_JOB_SYNTAX_ERROR";
	public static final String FTW_ENGINE_ACTION_EXCEPTION = "FTW_ENGINE_ACTION_EXCEPTION";
	public static final String FTW_INIT_FAILED_GET_ACTION_ID_EXCEPTION_MSG3 = "FTW_INIT_FAILED_GET_ACTION_ID_EXCEPTION_MSG3";
	public static final String DATABASE_GET_DB_SIZE_ERROR_MSG = "DATABASE_GET_DB_SIZE_ERROR_MSG";
	public static final String WF_MISSING_ENDPOINT_OPTION = "WF_MISSING_ENDPOINT_OPTION";
	public static final String SCHEDULER_FILE_INIT_ERROR_MSG = "SCHEDULER_FILE_INIT_ERROR_MSG";
	public static final String WF_MISSING_PROVIDE_AT_LEAST_ONE_2 = "WF_MISSING_PROVIDE_AT_LEAST_ONE_2";
	public static final String CAU_CREATE_METADATA_DIRECTORY_ERROR_MSG = "CAU_CREATE_METADATA_DIRECTORY_ERROR_MSG";
	public static final String SSH_HELP_REMOTE_COMMAND_SPOOL_ERROR_MSG = "SSH_HELP_REMOTE_COMMAND_SPOOL_ERROR_MSG";
	public static final String FENG_GET_TASK_ERROR_MSG = "FENG_GET_TASK_ERROR_MSG";
	public static final String FA_UNHANDLED_EXCEPTION = "FA_UNHANDLED_EXCEPTION";
	public static final String APD_ONBOARD_DB_ERROR = "APD_ONBOARD_DB_ERROR";
	public static final String DATABASE_GET_DB_STATUS_ERROR_MSG = "DATABASE_GET_DB_STATUS_ERROR_MSG";
	public static final String FILE_CREATE_DIRECTORY_ERROR = "FILE_CREATE_DIRECTORY_ERROR";
	public static final String WALLET_WALLET_WORK_EXCEPTION = "WALLET_WALLET_WORK_EXCEPTION";
	public static final String WF_MISSING_ONE_OF_THE_OPTIONS = "WF_MISSING_ONE_OF_THE_OPTIONS";
	public static final String WF_MISSING_REQUIRED_OPTION = "WF_MISSING_REQUIRED_OPTION";
	public static final String FENG_SERVER_CONFIGURE_ERROR_MSG = "FENG_SERVER_CONFIGURE_ERROR_MSG";
	public static final String WF_MISSING_COMPARTMENT_ID_OPTION = "WF_MISSING_COMPARTMENT_ID_OPTION";
	public static final String RPD_LIFECYCLE_ERROR = "RPD_LIFECYCLE_ERROR";
	public static final String APD_RMAN_BACKUP_CF_ERROR = "APD_RMAN_BACKUP_CF_ERROR";
	public static final String WF_UNHANDLED_EXCEPTION = "WF_UNHANDLED_EXCEPTION";
	/**
	 * Base name handed to MessagesBase. It equals this class's fully qualified name, so moving or
	 * renaming the class without updating this string leaves the constructor pointing at the old
	 * name.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.extension.rcv.commands.RcvMessages";
	/**
	 * Eager singleton created during class initialization, so the bundle is set up once, before
	 * the first static method returns. BUNDLE_NAME is a compile-time constant, so it is already
	 * available when this initializer runs. If the constructor throws, Java reports it as
	 * ExceptionInInitializerError on first use, and later uses of the class then fail with
	 * NoClassDefFoundError.
	 */
	private static final RcvMessages INSTANCE = new RcvMessages();

	/**
	 * Private so that INSTANCE stays the only object. All state used by the static methods lives
	 * in this one superclass instance.
	 */
	private RcvMessages() {
		// Passes this class's own loader, so the bundle is resolved from the loader that loaded
		// the extension rather than from the thread context or system loader.
		super(BUNDLE_NAME, RcvMessages.class.getClassLoader());
	}

	/**
	 * Exposes the bundle the shared instance holds, for callers that need the raw ResourceBundle
	 * rather than one string. It returns whatever getResourceBundle gives back, with no copying or
	 * wrapping here.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Single-key lookup; all string access in this class passes through getStringImpl on the
	 * shared instance, so behaviour for a missing key is whatever that method defines.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Short alias that delegates to getString, so the two always return the same result for the
	 * same key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Varargs lookup with substitution: the arguments reach formatImpl as an Object array in call
	 * order, and they fill the placeholders of the text stored under the key. Calling it with no
	 * arguments passes an empty array, not null.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Returns a boxed Integer taken from the bundle entry for the key, read through
	 * getIntegerImpl. Callers that unbox it into an int should allow for whatever that method
	 * returns when the entry is absent or not numeric.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
