/*
 * Turns message keys into text from a resource bundle through one shared MessagesBase instance.
 * Each public String constant holds a key, which callers pass to the static getString, get, format
 * or getInteger methods. Those methods all delegate to INSTANCE, which the private constructor
 * builds from BUNDLE_NAME and this class's own class loader. That singleton is the only state, and
 * loading the class creates it, so no setup call is needed before the first lookup. Keys are plain
 * strings, so the compiler cannot check that a constant's value has a matching entry in the
 * bundle.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message accessor class for the bundle oracle.dbtools.extension.rcv.commands.RcvMessages.
 */
public class RcvMessages extends MessagesBase {

    /**
     * Each key's value is spelled exactly like its identifier. The string, not the Java name, is
     * what reaches the bundle, and ResourceBundle keys are case-sensitive. Renaming a constant is
     * harmless as long as its value stays the same. Changing a value requires a bundle entry with
     * the new spelling.
     */
    public static final String TASK_FOLLOW_PROMPT = "TASK_FOLLOW_PROMPT";

    public static final String FENG_PREPARE_STMT_ERROR_MSG = "FENG_PREPARE_STMT_ERROR_MSG";

    public static final String ERR_FAILED_ADD_REMOTE_ERROR_MSG = "ERR_FAILED_ADD_REMOTE_ERROR_MSG";

    public static final String SSH_CHANNEL_EXCEPTION = "SSH_CHANNEL_EXCEPTION";

    public static final String PROMPT_WALLET_PASSWORD = "PROMPT_WALLET_PASSWORD";

    public static final String TASKMAN_DB_NOT_REGISTERED_ERROR = "TASKMAN_DB_NOT_REGISTERED_ERROR";

    public static final String PD_CHECK_PDB_ERROR = "PD_CHECK_PDB_ERROR";

    public static final String CHECKS_DB_VERSION_MIN = "CHECKS_DB_VERSION_MIN";

    public static final String FTW_UNHANDLED_ERROR = "FTW_UNHANDLED_ERROR";

    public static final String ERR_CHECK_WALLET_ERROR = "ERR_CHECK_WALLET_ERROR";

    public static final String UCW_UPDATE_CLIENT_CONF_ERROR = "UCW_UPDATE_CLIENT_CONF_ERROR";

    public static final String ARS_SS_LIFECYCLE_STATUS_TMT = "ARS_SS_LIFECYCLE_STATUS_TMT";

    /**
     * The numbered forms, together with the unnumbered WF_INVALID_MUTUALLY_EXCLUSIVE further down,
     * are separate keys with separate bundle entries. The declaration order (3, 2, 4, then the
     * bare one) has no effect on lookup, since nothing here iterates over the fields.
     */
    public static final String WF_INVALID_MUTUALLY_EXCLUSIVE3 = "WF_INVALID_MUTUALLY_EXCLUSIVE3";

    public static final String WF_INVALID_MUTUALLY_EXCLUSIVE2 = "WF_INVALID_MUTUALLY_EXCLUSIVE2";

    public static final String WF_INVALID_MUTUALLY_EXCLUSIVE4 = "WF_INVALID_MUTUALLY_EXCLUSIVE4";

    public static final String CHW_INVALID_CHECK_NAME_ERROR = "CHW_INVALID_CHECK_NAME_ERROR";

    public static final String RCV_CMD_NAME = "RCV_CMD_NAME";

    public static final String AWAITING_SYSBACKUP_USER = "AWAITING_SYSBACKUP_USER";

    public static final String FENG_DATABASE_CONNECTION_EXCEPTION = "FENG_DATABASE_CONNECTION_EXCEPTION";

    public static final String UCW_GET_VPCUSER_ERROR = "UCW_GET_VPCUSER_ERROR";

    public static final String WALLET_MIGRATION_ERROR = "WALLET_MIGRATION_ERROR";

    public static final String DRR_CONFIG_SQLNET_ERROR_MSG = "DRR_CONFIG_SQLNET_ERROR_MSG";

    public static final String OCI_AUTH_FILE_CONFIG_EXCEPTION = "OCI_AUTH_FILE_CONFIG_EXCEPTION";

    public static final String PDB_METADATA_LOAD_EXCEPTION = "PDB_METADATA_LOAD_EXCEPTION";

    public static final String INVALID_INSTANCE = "INVALID_INSTANCE";

    public static final String TASKMAN_DB_NOT_CONFIGURED_ERROR = "TASKMAN_DB_NOT_CONFIGURED_ERROR";

    public static final String ERR_CONFIG_WALLET_LINK_EXISTS_ERROR = "ERR_CONFIG_WALLET_LINK_EXISTS_ERROR";

    public static final String TASKMAN_INCORRECT_ACTION_ERROR = "TASKMAN_INCORRECT_ACTION_ERROR";

    public static final String APD_DB_NOT_ONBOARDED_ERROR = "APD_DB_NOT_ONBOARDED_ERROR";

    public static final String ERR_CONF_LOG_DEST_UPDATE_ERROR_MSG = "ERR_CONF_LOG_DEST_UPDATE_ERROR_MSG";

    public static final String RCV_CMD_DESC = "RCV_CMD_DESC";

    public static final String RCVS_GET_PROTECTED_DATABASE_EXCEPTION = "RCVS_GET_PROTECTED_DATABASE_EXCEPTION";

    public static final String NULL_CONNECTION = "NULL_CONNECTION";

    public static final String ERR_LOG_ARCHIVE_CONFIG_UPDATE_ERROR_MSG = "ERR_LOG_ARCHIVE_CONFIG_UPDATE_ERROR_MSG";

    public static final String RPD_REMOVE_DB_ERROR = "RPD_REMOVE_DB_ERROR";

    /**
     * FILE_WRITE_ERROR_MSG and FILE_WRITE_ERROR, declared further down, differ only by the suffix.
     * They are distinct keys, so using one in place of the other looks up a different bundle
     * entry.
     */
    public static final String FILE_WRITE_ERROR_MSG = "FILE_WRITE_ERROR_MSG";

    public static final String NAMED_CONN_SAVE_SQLCL_ERROR = "NAMED_CONN_SAVE_SQLCL_ERROR";

    public static final String CONSOLE_PROCESSING = "CONSOLE_PROCESSING";

    public static final String RCVS_GET_PROTECTION_POLICY_EXCEPTION = "RCVS_GET_PROTECTION_POLICY_EXCEPTION";

    public static final String PROMPT_PRIMARY_DATABASE_SYSDBA_USER = "PROMPT_PRIMARY_DATABASE_SYSDBA_USER";

    public static final String PROMPT_PRIMARY_DATABASE_SYSDBA_PASSWORD = "PROMPT_PRIMARY_DATABASE_SYSDBA_PASSWORD";

    public static final String NO_ORACLE_HOME = "NO_ORACLE_HOME";

    public static final String GET_ACTION_ERROR = "GET_ACTION_ERROR";

    public static final String OCI_REQUEST_PARSE_EXCEPTION = "OCI_REQUEST_PARSE_EXCEPTION";

    public static final String NAMED_CONN_SAVE_ERROR = "NAMED_CONN_SAVE_ERROR";

    public static final String CONFLICTING_PROTECTED_DATABASE_ID = "CONFLICTING_PROTECTED_DATABASE_ID";

    public static final String CREATE_SYSBACKUP_ERROR = "CREATE_SYSBACKUP_ERROR";

    public static final String FAILED_TO_CANCEL_DATABASE_DELETION = "FAILED_TO_CANCEL_DATABASE_DELETION";

    /**
     * This key, FTW_INIT_RESPONSE_ERROR_EXCEPTION_MSG1 and
     * FTW_INIT_FAILED_GET_ACTION_ID_EXCEPTION_MSG3 share a numbering scheme only in their names.
     * Each is looked up on its own, and the digit is just part of the key text.
     */
    public static final String FTW_INIT_FAILED_GET_AGENT_ID_EXCEPTION_MSG2 = "FTW_INIT_FAILED_GET_AGENT_ID_EXCEPTION_MSG2";

    public static final String INSUFFICIENT_PRIVILEGE = "INSUFFICIENT_PRIVILEGE";

    public static final String PDB_METADATA_SAVE_EXCEPTION = "PDB_METADATA_SAVE_EXCEPTION";

    /**
     * The MSG1 and MSG2 variants of APD_DB_NOT_ONBOARDED_ERROR are three independent keys.
     * Choosing among them is up to the caller, because nothing in this class links a base key to
     * its numbered forms.
     */
    public static final String APD_DB_NOT_ONBOARDED_ERROR_MSG1 = "APD_DB_NOT_ONBOARDED_ERROR_MSG1";

    public static final String INVALID_OPTION_VALUE = "INVALID_OPTION_VALUE";

    public static final String APD_DB_NOT_ONBOARDED_ERROR_MSG2 = "APD_DB_NOT_ONBOARDED_ERROR_MSG2";

    public static final String RPD_RM_METADATA_ERROR = "RPD_RM_METADATA_ERROR";

    public static final String ERR_CONF_REDO_USER_UPDATE_ERROR_MSG = "ERR_CONF_REDO_USER_UPDATE_ERROR_MSG";

    /**
     * RCVS_INTERRUPTED_WAIT_EXCEPTION, its _PD_MSG variant and its _RSS_MSG variant are three
     * separate lookups. Appending a suffix to a key string at run time only works if the combined
     * text exactly matches one of these values.
     */
    public static final String RCVS_INTERRUPTED_WAIT_EXCEPTION = "RCVS_INTERRUPTED_WAIT_EXCEPTION";

    public static final String CAW_VALIDATE_AUTH_ERROR = "CAW_VALIDATE_AUTH_ERROR";

    public static final String SCHEDULER_START_DAEMON_ERROR = "SCHEDULER_START_DAEMON_ERROR";

    public static final String SBJ_FAILED_DISABLE_BACKUP_ERROR_MSG = "SBJ_FAILED_DISABLE_BACKUP_ERROR_MSG";

    public static final String DATABASE_ORABASE_ERROR = "DATABASE_ORABASE_ERROR";

    public static final String SCHEDULER_FILE_ERROR = "SCHEDULER_FILE_ERROR";

    public static final String PROMPT_PASSWORD_EMPTY_ERROR = "PROMPT_PASSWORD_EMPTY_ERROR";

    public static final String APD_REGISTER_DB_META_ERROR = "APD_REGISTER_DB_META_ERROR";

    public static final String UPD_HTTP_CALL_ERROR = "UPD_HTTP_CALL_ERROR";

    public static final String UCW_UPDATE_CLIENT_CONF_ERROR_MSG1 = "UCW_UPDATE_CLIENT_CONF_ERROR_MSG1";

    public static final String PROMPT_CHOICE_WITH_DEFAULT = "PROMPT_CHOICE_WITH_DEFAULT";

    public static final String ERR_CONF_LOG_DEST_STATE_ERROR_MSG = "ERR_CONF_LOG_DEST_STATE_ERROR_MSG";

    public static final String SYSBACKUP_USER_NOT_FOUND_ON_STANDBY = "SYSBACKUP_USER_NOT_FOUND_ON_STANDBY";

    public static final String SERVICE_NAME_NOT_FOUND = "SERVICE_NAME_NOT_FOUND";

    public static final String UCW_GET_ALIASES_ERROR = "UCW_GET_ALIASES_ERROR";

    public static final String FILE_CREATE_RMAN_SCRIPT_ERROR_MSG = "FILE_CREATE_RMAN_SCRIPT_ERROR_MSG";

    public static final String UCW_UPDATE_CLIENT_CONF_ERROR_MSG3 = "UCW_UPDATE_CLIENT_CONF_ERROR_MSG3";

    public static final String METADATA_FILE_SAVE_EXCEPTION = "METADATA_FILE_SAVE_EXCEPTION";

    public static final String MULTIPLE_POLICIES_FOUND_EXCEPTION = "MULTIPLE_POLICIES_FOUND_EXCEPTION";

    public static final String METADATA_JSON_PROCESSING_EXCEPTION = "METADATA_JSON_PROCESSING_EXCEPTION";

    public static final String PROMPT_PASSWORD_MISMATCH_ERROR = "PROMPT_PASSWORD_MISMATCH_ERROR";

    public static final String UNHANDLED_EXCEPTION = "UNHANDLED_EXCEPTION";

    public static final String APD_ONBOARD_DB_ERROR_MSG2 = "APD_ONBOARD_DB_ERROR_MSG2";

    public static final String FILE_READ_ERROR = "FILE_READ_ERROR";

    public static final String APD_ONBOARD_DB_ERROR_MSG1 = "APD_ONBOARD_DB_ERROR_MSG1";

    /**
     * The digit here follows an underscore (_1), while other keys use forms like MSG1 or ERROR2.
     * Typing a key by hand instead of using the constant is where such spelling differences cause
     * failed lookups.
     */
    public static final String WF_INVALID_PARAMETER_VALUE_1 = "WF_INVALID_PARAMETER_VALUE_1";

    public static final String ERR_INIT_LOG_DEST_DB_EXCEPTION = "ERR_INIT_LOG_DEST_DB_EXCEPTION";

    public static final String FAILED_TO_CREATE_SYSBACKUP_USER_ON_PRIMARY = "FAILED_TO_CREATE_SYSBACKUP_USER_ON_PRIMARY";

    public static final String ERR_VERIFY_DB_CONNECTION_ERROR = "ERR_VERIFY_DB_CONNECTION_ERROR";

    public static final String ERR_CONFIG_TNSNAMES_ERROR_MSG = "ERR_CONFIG_TNSNAMES_ERROR_MSG";

    public static final String DATABASE_GET_REMOTE_HOST_NAMES_ERROR_MSG = "DATABASE_GET_REMOTE_HOST_NAMES_ERROR_MSG";

    public static final String SCHEDULER_FILE_REMOVE_JOB_ERROR_MSG = "SCHEDULER_FILE_REMOVE_JOB_ERROR_MSG";

    public static final String WF_INVALID_OPTION = "WF_INVALID_OPTION";

    public static final String PASSWORD_PROTECTED_WALLET_ERROR = "PASSWORD_PROTECTED_WALLET_ERROR";

    public static final String FTW_INIT_RESPONSE_ERROR_EXCEPTION_MSG1 = "FTW_INIT_RESPONSE_ERROR_EXCEPTION_MSG1";

    public static final String CHW_CHECKS_ERROR = "CHW_CHECKS_ERROR";

    public static final String FENG_DATABASE_SQL_ERROR = "FENG_DATABASE_SQL_ERROR";

    public static final String CONNECTION_FAILED = "CONNECTION_FAILED";

    public static final String FILE_PERMISSION_UPDATE_EXCEPTION = "FILE_PERMISSION_UPDATE_EXCEPTION";

    public static final String OCI_DATABASE_API_GET_HOMES = "OCI_DATABASE_API_GET_HOMES";

    public static final String SYNC_PASSWORD_FILES = "SYNC_PASSWORD_FILES";

    /**
     * This is mixed case, unlike almost every other key. Its bundle entry must be spelled "Action"
     * with only the first letter capitalised. Cause, further down, follows the same rule.
     */
    public static final String Action = "Action";

    public static final String ADD_RESOURCE_LIFECYCLE_STATUS_TMT = "ADD_RESOURCE_LIFECYCLE_STATUS_TMT";

    public static final String PD_DB_NOT_ONBOARDED = "PD_DB_NOT_ONBOARDED";

    public static final String WALLET_ADD_CREDENTIAL_EXCEPTION = "WALLET_ADD_CREDENTIAL_EXCEPTION";

    public static final String SCHEDULER_FILE_LOAD_JOBS_ERROR_MSG = "SCHEDULER_FILE_LOAD_JOBS_ERROR_MSG";

    public static final String FTW_FAILED_TO_FETCH_TASK_ERROR_MSG = "FTW_FAILED_TO_FETCH_TASK_ERROR_MSG";

    public static final String SYNC_PASSWORD_FILES_WARNING = "SYNC_PASSWORD_FILES_WARNING";

    public static final String CONMAN_READ_CONFIG_EXCEPTION = "CONMAN_READ_CONFIG_EXCEPTION";

    public static final String PROMPT_WALLET_PATH = "PROMPT_WALLET_PATH";

    public static final String OCI_DATABASE_API_GET_DBSYSTEM = "OCI_DATABASE_API_GET_DBSYSTEM";

    public static final String WF_NONEXISTENT_FILE = "WF_NONEXISTENT_FILE";

    public static final String ADD_SYSBACKUP_USER_ON_PRIMARY = "ADD_SYSBACKUP_USER_ON_PRIMARY";

    public static final String FENG_UPDATE_TASK_STATUS_ERROR_MSG = "FENG_UPDATE_TASK_STATUS_ERROR_MSG";

    public static final String SCHEDULER_JOB_SYNTAX_ERROR = "SCHEDULER_JOB_SYNTAX_ERROR";

    public static final String FTW_ENGINE_ACTION_EXCEPTION = "FTW_ENGINE_ACTION_EXCEPTION";

    public static final String SCHEDULER_FILE_INIT_ERROR_MSG = "SCHEDULER_FILE_INIT_ERROR_MSG";

    /**
     * Together with WF_MISSING_PROVIDE_AT_LEAST_ONE further down, this forms a pair of distinct
     * keys. The trailing _2 is part of the key string, not an argument count, and arguments are
     * passed separately through format.
     */
    public static final String WF_MISSING_PROVIDE_AT_LEAST_ONE_2 = "WF_MISSING_PROVIDE_AT_LEAST_ONE_2";

    public static final String FENG_GET_TASK_ERROR_MSG = "FENG_GET_TASK_ERROR_MSG";

    public static final String FILE_CREATE_DIRECTORY_ERROR = "FILE_CREATE_DIRECTORY_ERROR";

    public static final String WF_MISSING_ONE_OF_THE_OPTIONS = "WF_MISSING_ONE_OF_THE_OPTIONS";

    public static final String COMMAND_COMPLETED_SUCCESSFULLY = "COMMAND_COMPLETED_SUCCESSFULLY";

    public static final String RPD_LIFECYCLE_ERROR = "RPD_LIFECYCLE_ERROR";

    public static final String OPTION_ONE_PRIMARY_CONNECTION_TYPE_MANUAL = "OPTION_ONE_PRIMARY_CONNECTION_TYPE_MANUAL";

    public static final String APD_RMAN_BACKUP_CF_ERROR = "APD_RMAN_BACKUP_CF_ERROR";

    public static final String FILE_READ_METADATA_AUTH_CONFIG_ERROR_MSG = "FILE_READ_METADATA_AUTH_CONFIG_ERROR_MSG";

    public static final String APD_LIFECYCLE_STATUS_ERROR = "APD_LIFECYCLE_STATUS_ERROR";

    public static final String RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION = "RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION";

    /**
     * APD_REGISTER_DB_ERROR and APD_REGISTER_DB_ERROR2, declared later with no underscore before
     * the digit, are distinct keys. So are APD_REGISTER_DB_META_ERROR and the other APD_ keys,
     * even though they share a prefix.
     */
    public static final String APD_REGISTER_DB_ERROR = "APD_REGISTER_DB_ERROR";

    public static final String RCVS_CONFIGURE_PROTECTION_POLICY_ERROR = "RCVS_CONFIGURE_PROTECTION_POLICY_ERROR";

    public static final String PROMPT_FOR_PRIMARY_CONNECTION_TYPE = "PROMPT_FOR_PRIMARY_CONNECTION_TYPE";

    public static final String RPD_WAIT_TMT = "RPD_WAIT_TMT";

    public static final String PROMPT_ERROR_YES_OR_NO = "PROMPT_ERROR_YES_OR_NO";

    public static final String TASK_OUTPUT = "TASK_OUTPUT";

    public static final String WF_MISSING_OPTION = "WF_MISSING_OPTION";

    public static final String APD_LIFECYCLE_GET_STATUS = "APD_LIFECYCLE_GET_STATUS";

    public static final String CHECKS_DB_ENCRYPTION_KEY = "CHECKS_DB_ENCRYPTION_KEY";

    public static final String WALLET_CREATE_WALLET_EXCEPTION = "WALLET_CREATE_WALLET_EXCEPTION";

    public static final String TASK_OUTPUT_LOG = "TASK_OUTPUT_LOG";

    public static final String CHW_INVALID_GROUP_NAME_ERROR = "CHW_INVALID_GROUP_NAME_ERROR";

    public static final String METADATA_GET_SERVICE_ENDPOINT_EXCEPTION = "METADATA_GET_SERVICE_ENDPOINT_EXCEPTION";

    public static final String DRR_LOG_DEST_UPDATE_ERROR_MSG = "DRR_LOG_DEST_UPDATE_ERROR_MSG";

    public static final String FENG_SERVER_INITIATE_ERROR_MSG = "FENG_SERVER_INITIATE_ERROR_MSG";

    public static final String FAILED_TO_VERIFY_SYSBACKUP_USER_ON_STANDBY = "FAILED_TO_VERIFY_SYSBACKUP_USER_ON_STANDBY";

    public static final String TASK_LOG = "TASK_LOG";

    public static final String WALLET_STORE_WORK_EXCEPTION = "WALLET_STORE_WORK_EXCEPTION";

    public static final String WALLET_STORE_GET_SECRET_MSG = "WALLET_STORE_GET_SECRET_MSG";

    public static final String ERR_CONFIG_WALLET_LINK_ERROR = "ERR_CONFIG_WALLET_LINK_ERROR";

    public static final String DRR_REDO_USER_UPDATE_ERROR_MSG = "DRR_REDO_USER_UPDATE_ERROR_MSG";

    public static final String PROMPT_CONFIRMATION_PRIMARY_DATABASE_SYSDBA_PASSWORD = "PROMPT_CONFIRMATION_PRIMARY_DATABASE_SYSDBA_PASSWORD";

    public static final String WF_INVALID_MUTUALLY_EXCLUSIVE = "WF_INVALID_MUTUALLY_EXCLUSIVE";

    public static final String SSH_FILE_COPY_EXCEPTION = "SSH_FILE_COPY_EXCEPTION";

    public static final String PROMPT_SSH_PASSWORD = "PROMPT_SSH_PASSWORD";

    public static final String FENG_CONFIGURE_ERROR_MSG = "FENG_CONFIGURE_ERROR_MSG";

    public static final String CANNOT_IMPORT_DELETED_DATABASE = "CANNOT_IMPORT_DELETED_DATABASE";

    public static final String COMMAND_ENGINE_ERROR = "COMMAND_ENGINE_ERROR";

    public static final String WF_MISSING_PROVIDE_AT_LEAST_ONE = "WF_MISSING_PROVIDE_AT_LEAST_ONE";

    public static final String ERR_CREATE_WALLET_ERROR_MSG = "ERR_CREATE_WALLET_ERROR_MSG";

    public static final String APD_SAVE_METADATA_ERROR = "APD_SAVE_METADATA_ERROR";

    public static final String SEE_LOG = "SEE_LOG";

    public static final String INVALID_CONNECTION = "INVALID_CONNECTION";

    public static final String WF_INVALID_CONNECTION_DESCRIPTOR = "WF_INVALID_CONNECTION_DESCRIPTOR";

    public static final String DRR_FAILED_REMOVE_REMOTE_ERROR_MSG = "DRR_FAILED_REMOVE_REMOTE_ERROR_MSG";

    public static final String FILE_MOVE_ERROR = "FILE_MOVE_ERROR";

    public static final String OPTION_TWO_PRIMARY_CONNECTION_TYPE_WALLET = "OPTION_TWO_PRIMARY_CONNECTION_TYPE_WALLET";

    public static final String SCHEDULER_FILE_ADD_JOB_ERROR_MSG = "SCHEDULER_FILE_ADD_JOB_ERROR_MSG";

    public static final String RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION = "RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION";

    public static final String REMOVE_RESOURCE_LIFECYCLE_ERROR = "REMOVE_RESOURCE_LIFECYCLE_ERROR";

    public static final String ARS_SS_LIFECYCLE_STATUS_ERROR = "ARS_SS_LIFECYCLE_STATUS_ERROR";

    public static final String COMMAND_EXEC_ERROR = "COMMAND_EXEC_ERROR";

    public static final String FENG_INIT_CONNECTION_ERROR_MSG = "FENG_INIT_CONNECTION_ERROR_MSG";

    public static final String UCW_GET_VPCUSER_PWD_ERROR = "UCW_GET_VPCUSER_PWD_ERROR";

    public static final String ERR_CONF_LOG_DEST_FREE_ERROR_MSG = "ERR_CONF_LOG_DEST_FREE_ERROR_MSG";

    public static final String SSH_CREATE_CONNECTION_EXCEPTION = "SSH_CREATE_CONNECTION_EXCEPTION";

    public static final String METADATA_STATE_EXCEPTION = "METADATA_STATE_EXCEPTION";

    public static final String REMOVE_RESOURCE_INVALID_LIFECYCLE_STATE = "REMOVE_RESOURCE_INVALID_LIFECYCLE_STATE";

    public static final String SSH_AUTH_EXCEPTION = "SSH_AUTH_EXCEPTION";

    public static final String FILE_READ_PASSWORD_ERROR_MSG = "FILE_READ_PASSWORD_ERROR_MSG";

    public static final String SBJ_FAILED_SCHEDULE_TASK_ERROR_MSG = "SBJ_FAILED_SCHEDULE_TASK_ERROR_MSG";

    public static final String DRR_LOG_DEST_GET_ERROR_MSG = "DRR_LOG_DEST_GET_ERROR_MSG";

    public static final String FENG_NEXT_ACTION_ERROR_MSG = "FENG_NEXT_ACTION_ERROR_MSG";

    public static final String TASKMAN_TASK_EXPIRED_ERROR = "TASKMAN_TASK_EXPIRED_ERROR";

    public static final String FILE_WRITE_ERROR = "FILE_WRITE_ERROR";

    public static final String DATABASE_SQL_ERROR = "DATABASE_SQL_ERROR";

    public static final String APD_METADATA_3_EXCEPTION = "APD_METADATA_3_EXCEPTION";

    public static final String PROMPT_PRIMARY_DATABASE_ALIAS = "PROMPT_PRIMARY_DATABASE_ALIAS";

    public static final String WF_NON_CONFIGURABLE_PARAMETER = "WF_NON_CONFIGURABLE_PARAMETER";

    public static final String PROMPT_INPUT_CANNOT_BE_EMPTY = "PROMPT_INPUT_CANNOT_BE_EMPTY";

    /**
     * Unlike the other keys here, the value differs from its identifier. The bundle key contains a
     * dot, which a Java identifier cannot hold, so the constant name uses an underscore instead.
     * Callers must use the constant to get the dotted key: for example,
     * getString(SQLclVersion_VERSION) looks up "SQLclVersion.VERSION".
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";

    public static final String RCVS_INTERRUPTED_WAIT_EXCEPTION_PD_MSG = "RCVS_INTERRUPTED_WAIT_EXCEPTION_PD_MSG";

    public static final String ERR_CONF_REDO_USER_ERROR = "ERR_CONF_REDO_USER_ERROR";

    public static final String FENG_SERVER_RESPONSE_ERROR = "FENG_SERVER_RESPONSE_ERROR";

    public static final String FTW_ENGINE_ACTION_ERROR = "FTW_ENGINE_ACTION_ERROR";

    public static final String UPD_VPC_WALLET_ERROR = "UPD_VPC_WALLET_ERROR";

    public static final String SCHEDULER_LOAD_JOBS_SYNTAX_ERROR = "SCHEDULER_LOAD_JOBS_SYNTAX_ERROR";

    public static final String ERR_CONFIG_SQLNET_ERROR_MSG = "ERR_CONFIG_SQLNET_ERROR_MSG";

    /**
     * This has the same mixed-case rule as Action. The key is "Cause" exactly, so an entry spelled
     * in upper case would not match it.
     */
    public static final String Cause = "Cause";

    public static final String BPD_LOGMODE_ERROR = "BPD_LOGMODE_ERROR";

    public static final String OCI_DATABASE_API_EXCEPTION = "OCI_DATABASE_API_EXCEPTION";

    public static final String WF_INVALID_SUBNET_ID_OPTION = "WF_INVALID_SUBNET_ID_OPTION";

    public static final String FENG_GET_BACKUP_CONFIG_VALUES_ERROR_MSG = "FENG_GET_BACKUP_CONFIG_VALUES_ERROR_MSG";

    public static final String FILE_CHANGED = "FILE_CHANGED";

    public static final String PROMPT_ERROR_NUMERIC = "PROMPT_ERROR_NUMERIC";

    public static final String TASKMAN_TASK_UNKNOWN_ERROR = "TASKMAN_TASK_UNKNOWN_ERROR";

    public static final String PROMPT_PRIMARY_DATABASE_CONNECTION_DESCRIPTOR = "PROMPT_PRIMARY_DATABASE_CONNECTION_DESCRIPTOR";

    public static final String UPDATE_RESOURCE_LIFECYCLE_STATUS_TMT = "UPDATE_RESOURCE_LIFECYCLE_STATUS_TMT";

    public static final String WF_REMOTE_COMMAND_ERROR = "WF_REMOTE_COMMAND_ERROR";

    public static final String ERR_CHECK_REDO_USER_ERROR = "ERR_CHECK_REDO_USER_ERROR";

    public static final String WALLET_STORE_INT_ALIASES_MSG = "WALLET_STORE_INT_ALIASES_MSG";

    public static final String WALLET_STORE_ALIASES_MSG = "WALLET_STORE_ALIASES_MSG";

    public static final String APD_VPC_USER_WALLET_ERROR = "APD_VPC_USER_WALLET_ERROR";

    public static final String PROMPT_ERROR_NUMERIC_RANGE = "PROMPT_ERROR_NUMERIC_RANGE";

    public static final String WF_MISSING_DB_UNIQUE_NAME_OPTION = "WF_MISSING_DB_UNIQUE_NAME_OPTION";

    /**
     * Here the digit follows ERROR with no underscore. The sibling key without the digit is
     * APD_REGISTER_DB_ERROR, declared earlier.
     */
    public static final String APD_REGISTER_DB_ERROR2 = "APD_REGISTER_DB_ERROR2";

    public static final String UPD_CLIENT_CALL_ERROR = "UPD_CLIENT_CALL_ERROR";

    public static final String DRR_TNSNAMES_UPDATE_ERROR_MSG = "DRR_TNSNAMES_UPDATE_ERROR_MSG";

    public static final String BACKUP_SUBMITTED = "BACKUP_SUBMITTED";

    public static final String SYNC_PASSWORD_FILES_SUCCESSFUL = "SYNC_PASSWORD_FILES_SUCCESSFUL";

    public static final String RCVS_INTERRUPTED_WAIT_EXCEPTION_RSS_MSG = "RCVS_INTERRUPTED_WAIT_EXCEPTION_RSS_MSG";

    public static final String TASKMAN_RMAN_SCRIPT_ERROR = "TASKMAN_RMAN_SCRIPT_ERROR";

    public static final String NO_SUCH_POLICY_EXCEPTION = "NO_SUCH_POLICY_EXCEPTION";

    public static final String METADATA_GLOBAL_DIR_EXCEPTION = "METADATA_GLOBAL_DIR_EXCEPTION";

    public static final String RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION = "RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION";

    public static final String MUST_RUN_AS_ROOT = "MUST_RUN_AS_ROOT";

    public static final String ERR_VERIFY_BACKUP_EXISTS_ERROR = "ERR_VERIFY_BACKUP_EXISTS_ERROR";

    public static final String LOG_FILE = "LOG_FILE";

    public static final String PRECHECK_ERROR = "PRECHECK_ERROR";

    public static final String FTW_INIT_FAILED_GET_ACTION_ID_EXCEPTION_MSG3 = "FTW_INIT_FAILED_GET_ACTION_ID_EXCEPTION_MSG3";

    public static final String DATABASE_GET_DB_SIZE_ERROR_MSG = "DATABASE_GET_DB_SIZE_ERROR_MSG";

    public static final String WF_MISSING_ENDPOINT_OPTION = "WF_MISSING_ENDPOINT_OPTION";

    public static final String TASK_OUTPUT_LOG_NOT_FOUND = "TASK_OUTPUT_LOG_NOT_FOUND";

    public static final String CAU_CREATE_METADATA_DIRECTORY_ERROR_MSG = "CAU_CREATE_METADATA_DIRECTORY_ERROR_MSG";

    public static final String SSH_HELP_REMOTE_COMMAND_SPOOL_ERROR_MSG = "SSH_HELP_REMOTE_COMMAND_SPOOL_ERROR_MSG";

    public static final String APD_ONBOARD_DB_ERROR = "APD_ONBOARD_DB_ERROR";

    public static final String DATABASE_GET_DB_STATUS_ERROR_MSG = "DATABASE_GET_DB_STATUS_ERROR_MSG";

    public static final String WALLET_WALLET_WORK_EXCEPTION = "WALLET_WALLET_WORK_EXCEPTION";

    public static final String WF_MISSING_REQUIRED_OPTION = "WF_MISSING_REQUIRED_OPTION";

    public static final String FENG_SERVER_CONFIGURE_ERROR_MSG = "FENG_SERVER_CONFIGURE_ERROR_MSG";

    public static final String WF_MISSING_COMPARTMENT_ID_OPTION = "WF_MISSING_COMPARTMENT_ID_OPTION";

    /**
     * Every key is a compile-time constant String, so Java copies its value into each class that
     * references it when that class is compiled. After changing a value here, recompile the
     * callers as well, or they keep the old key.
     */
    public static final String VALIDATING_SYSBACKUP_USER = "VALIDATING_SYSBACKUP_USER";

    /**
     * The base name is this class's fully qualified name, written out as a literal. Moving or
     * renaming the class does not update it, so keep the two in step by hand. As a compile-time
     * constant, it is already available when INSTANCE is created on the next line.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.rcv.commands.RcvMessages";
    /**
     * This is created eagerly during class initialisation, once per class loader that loads this
     * class. Every static accessor below goes through this single object, so concurrent callers
     * share it.
     */
    private static final RcvMessages INSTANCE = new RcvMessages();

    /**
     * The constructor is private, so INSTANCE is the only object of this class that can exist.
     * Callers use only the static methods.
     */
    private RcvMessages ()
    {
        // Hands the superclass the bundle name and the loader that loaded RcvMessages. That loader
        // is what the superclass receives for this bundle, rather than the loader of whichever
        // class is calling.
        super(BUNDLE_NAME, RcvMessages.class.getClassLoader());
    }

    /**
     * Returns the ResourceBundle that the singleton holds, for callers that need the bundle object
     * itself rather than one looked-up string. Every call returns whatever INSTANCE reports.
     */
    public static ResourceBundle getBundle ()
    {
        return INSTANCE.getResourceBundle ();
    }

    /**
     * The key should be one of the constants above. The result, and what happens when the key is
     * missing or null, is whatever the superclass's getStringImpl produces for INSTANCE.
     */
    public static String getString (final String key)
    {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * This is an alias for getString. It adds one delegating call and gives the same result for
     * the same key, so the two can be used interchangeably.
     */
    public static String get (final String key)
    {
        return getString (key);
    }

    /**
     * The varargs are passed on as one array. For example, format(INVALID_OPTION_VALUE, "x", 3)
     * hands formatImpl the key "INVALID_OPTION_VALUE" and the array {"x", 3}. A call with no
     * arguments after the key passes an empty array.
     */
    public static String format (final String key, final Object... args)
    {
        return INSTANCE.formatImpl (key, args);
    }

    /**
     * Returns a boxed Integer from the superclass rather than an int. A caller that unboxes it
     * straight into an int will get a NullPointerException if the superclass returns null for an
     * entry.
     */
    public static Integer getInteger (final String key)
    {
        return INSTANCE.getIntegerImpl (key);
    }
}
