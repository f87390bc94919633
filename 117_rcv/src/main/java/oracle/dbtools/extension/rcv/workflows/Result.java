/*
 * Models one workflow outcome as a Status and a message, and holds the RCV error codes together
 * with static factories that build coded error text. Most factories take the text stored in
 * RcvMessages under a key named after the code constant, wrap it with getMessage(msg, code) as
 * "Error: RCV-nnnnn: text", and then either return a Result or return an unthrown
 * RuntimeException, sometimes carrying a cause. isHandled recognises text that already has that
 * prefix. The instance getMessage() uses it so that a message stored with a separate code gets the
 * prefix only once. An instance's state is just status, message and error_code, and only status
 * has a setter.
 */
package oracle.dbtools.extension.rcv.workflows;

import oracle.dbtools.extension.rcv.commands.RcvMessages;

/**
 * Instances are plain mutable holders, and the static part is the catalogue of codes and
 * factories. Because the factories pass finished text to the two-argument constructor, their
 * Results need no further formatting when read.
 */
public class Result {
	/**
	 * Only the no-argument constructor sets NOT_STARTED. The other constructors store whatever
	 * they are given, including null, and setStatus can replace it later.
	 */
	private Status status;
	/**
	 * Holds either plain text or text already in the "Error: RCV-nnnnn: ..." form. getMessage()
	 * may rewrite it in place the first time it is read.
	 */
	private String message;
	/**
	 * Only the three-argument constructor sets this. When it is non-null, getMessage() wraps
	 * message with this code. Results from the factories here leave it null because their text is
	 * already wrapped.
	 */
	private String error_code;
	/**
	 * This is the first word of every coded message. isHandled builds its pattern from this value
	 * and ERR_CODE_BASE, so changing either one changes both what is produced and what is
	 * recognised.
	 */
	public static final String ERR_PREFIX = "Error";
	/**
	 * Joined to a code with a hyphen, so code 00010 becomes "RCV-00010" inside the message.
	 */
	private static final String ERR_CODE_BASE = "RCV";
	
	// Failed assertion error 00005
	public static final String FA_UNHANDLED_EXCEPTION = "00005";

	// Local workflow errors 000nn
	private static final String WF_INVALID_OPTION = "00010";
	/**
	 * Codes are five-digit strings, so leading zeros survive formatting unchanged. isHandled
	 * accepts any run of one or more digits after "RCV-", so a longer code would still be
	 * recognised.
	 */
	private static final String WF_MISSING_OPTION = "00011";
	/**
	 * This code is public and no factory in this class uses it. Callers can pass it to
	 * getMessage(msg, code) or to the three-argument constructor.
	 */
	public static final String WF_UNHANDLED_EXCEPTION = "00015";
	private static final String WF_REMOTE_COMMAND_ERROR = "00020";

	// Oracle DB tools errors
	private static final String PD_DB_NOT_ONBOARDED = "00025";
	private static final String PD_CHECK_PDB_ERROR = "00026";

	// RCV ADMIN errors
	private static final String APD_METADATA_EXCEPTION = "00030";
	private static final String APD_METADATA_2_EXCEPTION = "00031";
	private static final String APD_METADATA_3_EXCEPTION = "00032";
	private static final String APD_PRECHECK_ERROR = "00033";
	private static final String APD_ONBOARD_DB_ERROR = "00040";
	private static final String APD_DB_NOT_ONBOARDED_ERROR = "00043";
	private static final String APD_VPC_USER_WALLET_ERROR = "00047";
	private static final String APD_LIFECYCLE_GET_STATUS = "00048";
	/**
	 * Its factory is the only one here that returns Status.TIMED_OUT. The other codes whose names
	 * end in TMT are returned with Status.FAILED.
	 */
	private static final String ADD_RESOURCE_LIFECYCLE_STATUS_TMT = "00049";
	private static final String APD_LIFECYCLE_STATUS_ERROR = "00050";
	private static final String APD_REGISTER_DB_META_ERROR = "00052";
	private static final String APD_REGISTER_DB_ERROR = "00054";
	private static final String APD_REGISTER_DB_ERROR2 = "00056";
	private static final String APD_RMAN_BACKUP_CF_ERROR = "00057";
	private static final String APD_SAVE_METADATA_ERROR = "00058";
	

	private static final String RPD_REMOVE_DB_ERROR = "00070";
	private static final String RPD_WAIT_TMT = "00072";
	private static final String RPD_LIFECYCLE_ERROR = "00073";
	private static final String RPD_RM_METADATA_ERROR = "00074";

	// RCV Admin Kit errors
	private static final String BPD_LOGMODE_ERROR = "00080";
	private static final String UPD_HTTP_CALL_ERROR = "00090";
	private static final String UPD_DB_STATUS_TMT = "00092";
	private static final String UPD_CLIENT_CALL_ERROR = "00094";
	private static final String UPD_VPC_WALLET_ERROR = "00096";

	// RCV Console Workflow errors
	private static final String CHW_CHECKS_ERROR = "00170";
	private static final String CHW_INVALID_CHECK_NAME_ERROR = "00171";
	private static final String CHW_INVALID_GROUP_NAME_ERROR = "00172";
	
	//RCV Admin Kit errors
	private static final String UCW_UPDATE_CLIENT_CONF_ERROR = "00190";
	private static final String UCW_GET_ALIASES_ERROR = "00191";
	private static final String UCW_GET_VPCUSER_ERROR = "00193";
	private static final String UCW_GET_VPCUSER_PWD_ERROR = "00194";

	// RCV Fix Alert Workflow errors
	private static final String FTW_ENGINE_ACTION_EXCEPTION = "00200"; // 002nn
	private static final String FTW_ENGINE_ACTION_ERROR = "00201";  
	private static final String FTW_UNHANDLED_ERROR = "00209";

	// RCV Taskman Workflow Errors 002nn
	private static final String TASKMAN_RMAN_SCRIPT_ERROR = "00210";
	private static final String TASKMAN_DB_NOT_CONFIGURED_ERROR = "00212";
	private static final String TASKMAN_DB_NOT_REGISTERED_ERROR = "00213";
	private static final String TASKMAN_INCORRECT_ACTION_ERROR = "00214";
	private static final String TASKMAN_TASK_EXPIRED_ERROR = "00215";
	private static final String TASKMAN_TASK_UNKNOWN_ERROR = "00216";
	
	// RCV Agent Workflow errors
	private static final String ERR_INIT_LOG_DEST_EXCEPTION =  "00230";
	private static final String ERR_INIT_LOG_DEST_DB_EXCEPTION =  "00233";
	
	// RCV Standby Workflow errors 002nn
	private static final String ERR_CHECK_REDO_USER_ERROR =  "00241";
	private static final String ERR_CHECK_WALLET_ERROR =  "00242";
	private static final String ERR_CONFIG_WALLET_LINK_EXISTS_ERROR =  "00243";
	private static final String ERR_CONFIG_WALLET_LINK_ERROR =  "00245";
	private static final String ERR_VERIFY_DB_CONNECTION_ERROR =  "00254";
	private static final String ERR_VERIFY_BACKUP_EXISTS_ERROR =  "00257";
	private static final String ERR_CONF_REDO_USER_ERROR =  "00265";
	
	// RCV Admin kit authorization errors
	private static final String CAW_VALIDATE_AUTH_ERROR =  "00300";
	
	// RCV Admin Workflow errors
	private static final String ARS_SS_LIFECYCLE_STATUS_TMT = "00310";
	private static final String ARS_SS_LIFECYCLE_STATUS_ERROR = "00312";
	
	// SSH exceptions
	public static final String SSH_CREATE_CONNECTION_EXCEPTION =  "00400";
	/**
	 * The SSH codes are public as well as having factories, so callers can also build coded text
	 * from them directly.
	 */
	public static final String SSH_AUTH_EXCEPTION =  "00401";
	public static final String SSH_CHANNEL_EXCEPTION =  "00402";
	public static final String SSH_FILE_COPY_EXCEPTION =  "00404";
		
	// Named connection errors
	public static final String NAMED_CONN_SAVE_ERROR =  "00420";
	
	// Scheduler errors
	private static final String SCHEDULER_FILE_ERROR =  "00430";
	private static final String SCHEDULER_JOB_SYNTAX_ERROR =  "00432";
	private static final String SCHEDULER_LOAD_JOBS_SYNTAX_ERROR =  "00433";
	private static final String SCHEDULER_START_DAEMON_ERROR =  "00434";

	// METADATA errors
	private static final String METADATA_JSON_PROCESSING_EXCEPTION = "00500";
	private static final String METADATA_GLOBAL_DIR_EXCEPTION = "00502";
	private static final String METADATA_FILE_SAVE_EXCEPTION = "00503";
	private static final String METADATA_STATE_EXCEPTION = "00504";
	private static final String METADATA_GET_SERVICE_ENDPOINT_EXCEPTION = "00505";
		
	/**
	 * The PDB load and save codes sit in the 005nn metadata range. Each has its own message key,
	 * and both take the file name as the only argument.
	 */
	private static final String PDB_METADATA_LOAD_EXCEPTION = "00510";
	private static final String PDB_METADATA_SAVE_EXCEPTION = "00512";

	
	// Config Manager errors
	private static final String CONMAN_READ_CONFIG_EXCEPTION = "00520";
	
	// Wallet Manager errors
	private static final String WALLET_CREATE_WALLET_EXCEPTION = "00550";
	private static final String WALLET_ADD_CREDENTIAL_EXCEPTION = "00551";
	private static final String WALLET_WALLET_WORK_EXCEPTION = "00552";
	private static final String WALLET_STORE_WORK_EXCEPTION = "00554";
	private static final String WALLET_MIGRATION_ERROR = "00556";
	
	// RCV Service errors 006nn
	private static final String RCVS_GET_PROTECTED_DATABASE_EXCEPTION = "00601";
	private static final String RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION = "00602";
	private static final String RCVS_GET_PROTECTION_POLICY_EXCEPTION = "00605";
	private static final String RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION = "00606";
	private static final String RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION = "00609";
	private static final String RCVS_INTERRUPTED_WAIT_EXCEPTION = "00610";
	
	// OCI Lib errors 006nn
	private static final String OCI_DATABASE_API_EXCEPTION = "00620";
	private static final String OCI_AUTH_FILE_CONFIG_EXCEPTION = "00621";
	private static final String OCI_REQUEST_PARSE_EXCEPTION = "00622";
	
	// FEngine errors 006nn
	public static final String FENG_DATABASE_CONNECTION_EXCEPTION = "00630";
	/**
	 * FENG_DATABASE_SQL_ERROR and DATABASE_SQL_ERROR each back an exception factory and a Result
	 * factory that produce identical text. A caller can therefore throw or return without changing
	 * what is shown.
	 */
	public static final String FENG_DATABASE_SQL_ERROR = "00632";
	public static final String FENG_SERVER_RESPONSE_ERROR = "00634";
	
	// Database connection errors
	public static final String DATABASE_SQL_ERROR = "00650";
	public static final String DATABASE_ORABASE_ERROR = "00651";

	// Library errors
	public static final String FILE_CREATE_DIRECTORY_ERROR = "00680";
	public static final String FILE_READ_ERROR = "00681";
	public static final String FILE_WRITE_ERROR = "00682";
	public static final String COMMAND_EXEC_ERROR = "00690";
	/**
	 * This code's factory, walletIsPasswordProtectedError, is placed with the library factories at
	 * the end of the class.
	 */
	public static final String PASSWORD_PROTECTED_WALLET_ERROR = "00700";
		
	/**
	 * Outcome of a step that has not run yet. message and error_code stay null, so getMessage()
	 * returns null.
	 */
	public Result() {
		status = Status.NOT_STARTED;
	}

	/**
	 * super() only runs Object's constructor. message and error_code stay null, so getMessage()
	 * returns null without calling the formatter.
	 */
	public Result(Status status) {
		super();
		this.status = status;
	}

	/**
	 * Stores the message exactly as given. With error_code null, getMessage() returns it
	 * unchanged, and every factory in this class builds its Result through this constructor.
	 */
	public Result(Status status, String message) {
		super();
		this.status = status;
		this.message = message;
	}

	/**
	 * Delegates to the two-argument constructor, then records the code, leaving the wrapping to
	 * getMessage(). For example, new Result(FAILED, "disk full", "00682").getMessage() returns
	 * "Error: RCV-00682: disk full". If the message already starts with "Error: RCV-00682:", it is
	 * returned as is.
	 */
	public Result(Status status, String message, String error_code) {
		this(status, message);
		this.error_code = error_code;
	}


	public Status getStatus() {
		return status;
	}

	/**
	 * Wraps lazily and writes the result back into message. A second call therefore sees handled
	 * text and returns it unchanged instead of nesting prefixes. For example, message "x" with
	 * code 00010 gives "Error: RCV-00010: x" on the first and every later call. A null message
	 * with a code becomes "Error: RCV-00010: null", because isHandled(null) is false and
	 * String.format prints null as text.
	 */
	public String getMessage() {
		if (error_code != null && !isHandled(message)) {
			message = getMessage(message, error_code);
		}
		return message;
	}

	/**
	 * This is the one place that shapes coded text. For example, msg "bad value" with code "00010"
	 * yields "Error: RCV-00010: bad value". No prefix check happens here, so text that may already
	 * be coded should be tested with isHandled first, as getMessage() does.
	 */
	public static String getMessage(String msg, String code) {
		return String.format("%s: %s-%s: %s", ERR_PREFIX, ERR_CODE_BASE, code, msg);
	}

	/**
	 * A null message counts as not handled. String.matches must match the whole text, and (?s)
	 * lets .* run across newlines. So a multi-line message whose start is "Error: RCV-00682: ..."
	 * matches. "Error: RCV-: x" does not match because at least one digit is required, and text
	 * with leading spaces does not match either.
	 */
	public static boolean isHandled(String message) {
		if (message == null) {
			return false;
		}
		// The two constants are spliced into the pattern unescaped, which only works while they
		// contain no regex metacharacters.
		return message.matches("(?s)^" + Result.ERR_PREFIX + ": " + Result.ERR_CODE_BASE + "-" + "\\d+" + ".*");
	}

	/**
	 * The only mutator for status. It lets a Result be given a new status while its message is
	 * kept.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	// **************************************
	// Local workflow errors
	
	public static RuntimeException invalidOptionException(String msg) {
		// Returns the exception instead of throwing it, so callers write "throw
		// Result.invalidOptionException(...)". The text is the WF_INVALID_OPTION entry with msg
		// filled in, wrapped as "Error: RCV-00010: ...".
		return new RuntimeException(getMessage(RcvMessages.format("WF_INVALID_OPTION", msg),
							WF_INVALID_OPTION));
	}
	
	public static Result invalidOption(String msg) {
		// Same text and code as invalidOptionException, but delivered as a FAILED Result rather
		// than an exception.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("WF_INVALID_OPTION", msg),
								WF_INVALID_OPTION));
	}

	public static RuntimeException missingOptionException(String msg) {
		return new RuntimeException(getMessage(RcvMessages.format("WF_MISSING_OPTION", msg),
								WF_MISSING_OPTION));
	}
	
	public static Result missingOption(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("WF_MISSING_OPTION", msg), 
								WF_MISSING_OPTION));
	}

	// TODO: Map generated error codes to wf result codes
	public static RuntimeException wfResultToException(String msg) {
		// Passes msg through unchanged, with no code or prefix added. Whatever coding msg already
		// carries is exactly what the exception message holds.
		return new RuntimeException(msg);
	}
	
	public static Result wfRemoteCommandError(String msg) {
		// Wraps the remote-command text under code 00020. msg is the only argument passed to the
		// message key.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("WF_REMOTE_COMMAND_ERROR", msg), 
								WF_REMOTE_COMMAND_ERROR));
	}
	
	// **************************************
	// Oracle DB tools errors
	public static Result pdDatabaseNotOnboarded(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("PD_DB_NOT_ONBOARDED", msg), 
								PD_DB_NOT_ONBOARDED));
	}
	
	public static Result pdCheckPdbError() {
		// Takes no arguments, so the text depends only on the PD_CHECK_PDB_ERROR entry.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("PD_CHECK_PDB_ERROR"), 
								PD_CHECK_PDB_ERROR));
	}

	// **************************************
	// RCV Admin kit errors
	public static RuntimeException apdMetadataInitException(String protectionPolicyName) {
		// The three metadata-init factories differ only in key and code (00030, 00031, 00032). The
		// first two fill in the protection policy name, and the third fills in msg.
		return new RuntimeException(getMessage(RcvMessages.format("APD_METADATA_EXCEPTION", protectionPolicyName),
											APD_METADATA_EXCEPTION));
	}
	
	public static RuntimeException apdMetadataInit2Exception(String protectionPolicyName) {
		return new RuntimeException(getMessage(RcvMessages.format("APD_METADATA_2_EXCEPTION", protectionPolicyName),
				APD_METADATA_2_EXCEPTION));
	}
	
	public static RuntimeException apdMetadataInit3Exception(String msg) {
		return new RuntimeException(getMessage(RcvMessages.format("APD_METADATA_3_EXCEPTION", msg),
				APD_METADATA_3_EXCEPTION));
	}

	public static Result apdPrecheckError(String msg) {
		// This reverses the usual order. msg is first wrapped with code 00033, and the coded text
		// is then passed as an argument into the APD_PRECHECK_ERROR entry. So where "Error:
		// RCV-00033" lands depends on that entry, and isHandled matches only if it ends up first.
		return new Result(Status.FAILED, RcvMessages.format("APD_PRECHECK_ERROR", getMessage(msg, APD_PRECHECK_ERROR)));
	}

	public static Result apdOnboardDbError(String msg) {
		// Built the same way as apdPrecheckError: the text coded with 00040 becomes an argument of
		// the APD_ONBOARD_DB_ERROR entry.
		return new Result(Status.FAILED, RcvMessages.format("APD_ONBOARD_DB_ERROR", getMessage(msg, APD_ONBOARD_DB_ERROR)));
	}

	public static Result apdDbNotOnboarded(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_DB_NOT_ONBOARDED_ERROR", msg), 
								APD_DB_NOT_ONBOARDED_ERROR));
	}

	public static Result apdVpcUserWalletError(String walletLocation) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_VPC_USER_WALLET_ERROR", walletLocation), 
								APD_VPC_USER_WALLET_ERROR));
	}

	public static Result apdLifecycleGetStatusError(String ocid) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_LIFECYCLE_GET_STATUS", ocid), 
								APD_LIFECYCLE_GET_STATUS));
	}

	public static Result addResourceLifecycleStatusTmt(String resource) {
		// Status is TIMED_OUT rather than FAILED, so a caller that switches on getStatus() can
		// tell this outcome apart from the plain failures.
		return new Result(Status.TIMED_OUT, getMessage(RcvMessages.format("ADD_RESOURCE_LIFECYCLE_STATUS_TMT", resource), 
								ADD_RESOURCE_LIFECYCLE_STATUS_TMT));
	}

	public static Result verifyLifecycleStatusError(String resource, String currentState, String expectedState1,
				String expectedState2) {
		// Four arguments fill the text in this order: resource, its current state, then the two
		// accepted states.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_LIFECYCLE_STATUS_ERROR", 
				resource, currentState, expectedState1, expectedState2), APD_LIFECYCLE_STATUS_ERROR));
	}

	public static Result apdVpcUserMetadataError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_REGISTER_DB_META_ERROR"), APD_REGISTER_DB_META_ERROR));
	}

	public static Result apdRegisterDbError(String logFile) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_REGISTER_DB_ERROR", logFile), APD_REGISTER_DB_ERROR));
	}

	public static Result apdRegisterDbError2() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_REGISTER_DB_ERROR2"), APD_REGISTER_DB_ERROR2));
	}
	
	public static Result apdRmanBackupCfError(String code) {
		// The code parameter is only text filled into the message. The RCV code of the result is
		// fixed at 00057.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_RMAN_BACKUP_CF_ERROR", code), APD_RMAN_BACKUP_CF_ERROR));
	}

	public static Result apdSaveMetadataError(String metadataType) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("APD_SAVE_METADATA_ERROR", metadataType), 
								APD_SAVE_METADATA_ERROR));
	}
	
	public static Result rpdRemoveProtectedDbError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("RPD_REMOVE_DB_ERROR"), RPD_REMOVE_DB_ERROR));
	}

	public static Result rpdRemoveProtectedDbTmt() {
		// Despite the timeout wording, this is built with Status.FAILED, so a status check treats
		// it as an ordinary failure.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("RPD_WAIT_TMT"), RPD_WAIT_TMT));
	}

	public static Result rpdRemoveLifecycleError(String status) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("RPD_LIFECYCLE_ERROR", status), RPD_LIFECYCLE_ERROR));
	}

	public static Result rpdRemoveMetadataError(String directory) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("RPD_RM_METADATA_ERROR", directory), RPD_RM_METADATA_ERROR));
	}

	public static Result bpdLogmodeError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("BPD_LOGMODE_ERROR"), BPD_LOGMODE_ERROR));
	}

	public static Result updProtectedDatabaseHttpError(String protectedDatabaseId) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UPD_HTTP_CALL_ERROR", protectedDatabaseId), UPD_HTTP_CALL_ERROR));
	}

	public static Result updResourceStatusTmt(String resource, String resourceId) {
		// Timeout wording with Status.FAILED. resource and resourceId fill the text in that order.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UPD_DB_STATUS_TMT", resource, resourceId), UPD_DB_STATUS_TMT));
	}

	public static Result updProtectedDatabaseCallError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UPD_CLIENT_CALL_ERROR"), UPD_CLIENT_CALL_ERROR));
	}

	public static Result updVpcWalletError(String walletLocation) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UPD_VPC_WALLET_ERROR", walletLocation), UPD_VPC_WALLET_ERROR));
	}

	// **************************************
	// RCV Console Workflows errors

	public static Result chwChecksError() {
		// Uses RcvMessages.get instead of format, taking the CHW_CHECKS_ERROR entry with no
		// arguments.
		return new Result(Status.FAILED, getMessage(RcvMessages.get("CHW_CHECKS_ERROR"), 
								CHW_CHECKS_ERROR));
	}
	
	public static Result chwInvalidCheckNameError(String checkId) {
		// checkId is the only argument. The group-name variant below also takes a parameter named
		// checkId and fills it into its own key.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("CHW_INVALID_CHECK_NAME_ERROR", checkId), 
								CHW_INVALID_CHECK_NAME_ERROR));
	}
	
	public static Result chwInvalidGroupNameError(String checkId) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("CHW_INVALID_GROUP_NAME_ERROR", checkId),
								CHW_INVALID_GROUP_NAME_ERROR));
	}

	// **************************************
	// RCV Admin kit errors	
	public static Result ucwUpdateClientConfError(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UCW_UPDATE_CLIENT_CONF_ERROR", msg),
								UCW_UPDATE_CLIENT_CONF_ERROR));
	}

	public static Result ucwGetAliasesError(String confFile) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UCW_GET_ALIASES_ERROR", confFile),
								UCW_GET_ALIASES_ERROR));
	}
	
	public static Result ucwGetVpcUserError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UCW_GET_VPCUSER_ERROR"), 
								UCW_GET_VPCUSER_ERROR));
	}

	public static Result ucwGetVpcUserPwdError(String vpcUserName, String walletLocation) {
		// Two arguments fill the text in this order: vpcUserName, then walletLocation.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("UCW_GET_VPCUSER_PWD_ERROR", vpcUserName, walletLocation), 
								UCW_GET_VPCUSER_PWD_ERROR));
	}


	// **************************************
	// RCV Engine Fix Alert workflow errors
	// TODO assign the appropriate error code.
	public static RuntimeException ftwEngineActionException(String msg) {
		// Exception form under code 00200. ftwEngineActionError below carries the same msg as a
		// FAILED Result under code 00201.
		return new RuntimeException(getMessage(RcvMessages.format("FTW_ENGINE_ACTION_EXCEPTION", msg),
							FTW_ENGINE_ACTION_EXCEPTION));
	}

	public static Result ftwEngineActionError(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("FTW_ENGINE_ACTION_ERROR", msg),
							FTW_ENGINE_ACTION_ERROR));
	}
	
	public static Result ftwUnhandledError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("FTW_UNHANDLED_ERROR"), 
								FTW_UNHANDLED_ERROR));
	}
	

	// **************************************
	// RCV Taskman Workflow Errors
	public static Result taskmanRmanScriptError(String error_code) {
		// This parameter shares the field's name, but in this static method it is only text for
		// the message. The RCV code stays 00210.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("TASKMAN_RMAN_SCRIPT_ERROR", error_code),
							TASKMAN_RMAN_SCRIPT_ERROR));
	}
	
	public static Result taskmanDbNotConfiguredError(String dbUniqueName) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("TASKMAN_DB_NOT_CONFIGURED_ERROR", dbUniqueName),
								TASKMAN_DB_NOT_CONFIGURED_ERROR));
	}
	
	public static Result taskmanDbNotRegisteredError(String dbUniqueName) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("TASKMAN_DB_NOT_REGISTERED_ERROR", dbUniqueName),
								TASKMAN_DB_NOT_REGISTERED_ERROR));
	}
	
	public static Result taskmanIncorrectActionError(String id) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("TASKMAN_INCORRECT_ACTION_ERROR", id),
								TASKMAN_INCORRECT_ACTION_ERROR));
	}
	
	public static Result taskmanTaskExpiredError(String id) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("TASKMAN_TASK_EXPIRED_ERROR", id),
								TASKMAN_TASK_EXPIRED_ERROR));
	}
	
	public static Result taskmanTaskUnknownError(String type) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("TASKMAN_TASK_UNKNOWN_ERROR", type),
								TASKMAN_TASK_UNKNOWN_ERROR));
	}
		
	
	// **************************************
	// RCV Standby Workflow errors
	public static RuntimeException errInitLogDestException(String rcvConfFile, Exception e) {
		// Keeps e as the cause of the new exception, so its stack trace travels with it.
		// rcvConfFile fills the text.
		return new RuntimeException(getMessage(RcvMessages.format("ERR_INIT_LOG_DEST_EXCEPTION", rcvConfFile),
				ERR_INIT_LOG_DEST_EXCEPTION),e);
	}

	public static RuntimeException errInitLogDestDbException(Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("ERR_INIT_LOG_DEST_DB_EXCEPTION"),
				ERR_INIT_LOG_DEST_DB_EXCEPTION),e);
	}

	public static Result errCheckRedoUserError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_CHECK_REDO_USER_ERROR"),
								ERR_CHECK_REDO_USER_ERROR));
	}


	public static Result errCheckWalletError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_CHECK_WALLET_ERROR"),
								ERR_CHECK_WALLET_ERROR));
	}

	public static Result errConfigWalletLinkExistsError(String src) {
		// src is the only argument here. The link-error variant below takes src, then dst.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_CONFIG_WALLET_LINK_EXISTS_ERROR", src),
								ERR_CONFIG_WALLET_LINK_EXISTS_ERROR));
	}


	public static Result errConfigWalletLinkError(String src,String dst) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_CONFIG_WALLET_LINK_ERROR", src,dst),
								ERR_CONFIG_WALLET_LINK_ERROR));
	}

	
	public static Result errVerifyDbConnectionError(String service) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_VERIFY_DB_CONNECTION_ERROR", service),
								ERR_VERIFY_DB_CONNECTION_ERROR));
	}


	public static Result errVerifyBackupExistsError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_VERIFY_BACKUP_EXISTS_ERROR"),
								ERR_VERIFY_BACKUP_EXISTS_ERROR));
	}

	public static Result errConfRedoUserError(String currentRedoTransportUser) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ERR_CONF_REDO_USER_ERROR", currentRedoTransportUser),
								ERR_CONF_REDO_USER_ERROR));
	}

	// **************************************
	// RCV Authorization Certification Workflow errors
	public static Result uawValidateAuthenticationError(String method) {
		// The message is built from key CAW_VALIDATE_AUTH_ERROR under code 00300, and method fills
		// the text.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("CAW_VALIDATE_AUTH_ERROR", method),
								CAW_VALIDATE_AUTH_ERROR));
	}

	// **************************************
	// RCV Addendum Service Workflow
	public static Result arsLifecycleStatusTmt(String subnetId, String lifecycleState) {
		// Timeout wording with Status.FAILED. subnetId and lifecycleState fill the text in that
		// order.
		return new Result(Status.FAILED,  getMessage(RcvMessages.format("ARS_SS_LIFECYCLE_STATUS_TMT", 
								subnetId, lifecycleState), ARS_SS_LIFECYCLE_STATUS_TMT));
	}
	public static Result arsVerifyLifecycleStatusError(String subnetId, String lifecycleState,
			String lifecycleStateActive, String lifecycleStateCreating) {
		// Four arguments fill the text in order: subnetId, its current state, then the two
		// accepted states.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("ARS_SS_LIFECYCLE_STATUS_ERROR", 
				subnetId, lifecycleState, lifecycleStateActive, lifecycleStateCreating), ARS_SS_LIFECYCLE_STATUS_ERROR));
	}

	// **************************************
	// SSH errors 
	public static RuntimeException sshCreateConnectionException(String host, String port, String user, Exception e) {
		// The parameters arrive as host, port, user but are handed to the message as user, host,
		// port. The entry's placeholders follow that second order.
		return new RuntimeException(getMessage(RcvMessages.format("SSH_CREATE_CONNECTION_EXCEPTION", user, host, port),
				SSH_CREATE_CONNECTION_EXCEPTION), e);
	}
	public static RuntimeException sshAuthException(Exception e) {
		// No message arguments, so the only details beyond the fixed text come from the cause e.
		return new RuntimeException(getMessage(RcvMessages.format("SSH_AUTH_EXCEPTION"),
				SSH_AUTH_EXCEPTION), e);
	}
	public static RuntimeException sshChannelException(Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("SSH_CHANNEL_EXCEPTION"),
				SSH_CHANNEL_EXCEPTION), e);
	}
	public static RuntimeException sshFileCopyException(String file, String host, Exception e) {
		// file and then host fill the text, and e is attached as the cause.
		return new RuntimeException(getMessage(RcvMessages.format("SSH_FILE_COPY_EXCEPTION", file, host),
				SSH_FILE_COPY_EXCEPTION), e);
	}

	
	// **************************************
	// Named connection save error
	public static RuntimeException namedConnectionSaveException(String connectionName, Exception e) {
		// Uses the public code NAMED_CONN_SAVE_ERROR. connectionName fills the text, and e is the
		// cause.
		return new RuntimeException(getMessage(RcvMessages.format("NAMED_CONN_SAVE_ERROR", connectionName),
				NAMED_CONN_SAVE_ERROR), e);
	}
	
	// **************************************
	// Scheduler Workflow errors
	public static Result schedulerFileError(String msg) {
		// Returns a FAILED Result rather than an exception. msg fills the SCHEDULER_FILE_ERROR
		// text under code 00430.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("SCHEDULER_FILE_ERROR", msg), 
								SCHEDULER_FILE_ERROR));
	}
	
	public static Result schedulerJobSyntaxError(String jobName) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("SCHEDULER_JOB_SYNTAX_ERROR", jobName), 
								SCHEDULER_JOB_SYNTAX_ERROR));
	}
	
	public static Result schedulerLoadJobsSyntaxError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("SCHEDULER_LOAD_JOBS_SYNTAX_ERROR"),
								SCHEDULER_LOAD_JOBS_SYNTAX_ERROR));
	}
	
	public static Result sbjStartSchedulerError() {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("SCHEDULER_START_DAEMON_ERROR"),
								SCHEDULER_START_DAEMON_ERROR));
	}


	// **************************************
	// Metadata errors
	public static RuntimeException metadataJsonProcessingException(String msg, Exception e) {
		// The text comes from the METADATA_JSON_PROCESSING_EXCEPTION entry with no arguments. e is
		// attached as the cause, so the underlying failure stays reachable through getCause().
		return new RuntimeException(getMessage(RcvMessages.format("METADATA_JSON_PROCESSING_EXCEPTION"),
				METADATA_JSON_PROCESSING_EXCEPTION),e);
	}

	public static RuntimeException metadataGlobalDirectoryException(String metadataDirectory, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("METADATA_GLOBAL_DIR_EXCEPTION", metadataDirectory),
				METADATA_GLOBAL_DIR_EXCEPTION),e);
	}

	public static RuntimeException metadataFileSaveException(String metadataFile, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("METADATA_FILE_SAVE_EXCEPTION", metadataFile),
				METADATA_FILE_SAVE_EXCEPTION),e);
	}

	public static RuntimeException metadataGetServiceEndpointException(String metadataFile) {
		// Unlike most metadata factories here, this one takes no cause. metadataFile is the only
		// argument.
		return new RuntimeException(getMessage(RcvMessages.format("METADATA_GET_SERVICE_ENDPOINT_EXCEPTION", metadataFile),
				METADATA_GET_SERVICE_ENDPOINT_EXCEPTION));
	}

	public static RuntimeException metadataStateException() {
		return new RuntimeException(getMessage(RcvMessages.format("METADATA_STATE_EXCEPTION"),
				METADATA_STATE_EXCEPTION));
	}

	public static RuntimeException pdbMetadataLoadException(String file, Exception e) {
		// Load and save for PDB metadata both fill in the file name and keep e as the cause,
		// differing only in key and code.
		return new RuntimeException(getMessage(RcvMessages.format("PDB_METADATA_LOAD_EXCEPTION", file),
				PDB_METADATA_LOAD_EXCEPTION),e);
	}

	public static RuntimeException pdbMetadataSaveException(String file, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("PDB_METADATA_SAVE_EXCEPTION", file),
				PDB_METADATA_SAVE_EXCEPTION),e);
	}

	// **************************************
	// Configuration manager error
	public static RuntimeException conmanReadConfigException(String rcvConfFile, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("CONMAN_READ_CONFIG_EXCEPTION", rcvConfFile),
				CONMAN_READ_CONFIG_EXCEPTION),e);
	}
	
	// Wallet Manager errors
	public static RuntimeException walletCreateWalletException(String path, Exception e) {
		// The wallet factories each attach e as the cause and fill in one value: a path, a wrl or
		// a msg.
		return new RuntimeException(getMessage(RcvMessages.format("WALLET_CREATE_WALLET_EXCEPTION", path),
				WALLET_CREATE_WALLET_EXCEPTION),e);
	}
	
	public static RuntimeException walletAddCredentialException(String path, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("WALLET_ADD_CREDENTIAL_EXCEPTION", path),
				WALLET_ADD_CREDENTIAL_EXCEPTION),e);
	}
	
	public static RuntimeException walletWalletWorkException(String wrl, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("WALLET_WALLET_WORK_EXCEPTION", wrl),
				WALLET_WALLET_WORK_EXCEPTION),e);
	}
	
	public static RuntimeException walletStoreWorkException(String msg, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("WALLET_STORE_WORK_EXCEPTION", msg),
				WALLET_STORE_WORK_EXCEPTION),e);
	}
	
	public static Result walletMigrationError(String srcWallet, String dstWallet) {
		// Returns a Result rather than an exception. srcWallet and then dstWallet fill the text
		// under code 00556.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("WALLET_MIGRATION_ERROR", srcWallet, dstWallet),
								WALLET_MIGRATION_ERROR));
	}

	// **************************************
	// RCV Service errors 
	public static RuntimeException rcvGetProtectedDatabaseException(String databaseId, String metadataFile, Exception e) {
		// Code 00601 and its key are also used by rcvGetProtectedDatabaseError below, so the
		// thrown and returned forms report the same code and text.
		return new RuntimeException(getMessage(RcvMessages.format("RCVS_GET_PROTECTED_DATABASE_EXCEPTION", databaseId, metadataFile),
				RCVS_GET_PROTECTED_DATABASE_EXCEPTION), e);
	}

	public static Result rcvGetProtectedDatabaseError(String databaseId, String metadataFile) {
		// Same key, same arguments and same code as the exception factory above; only the way the
		// outcome is delivered differs.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("RCVS_GET_PROTECTED_DATABASE_EXCEPTION", databaseId, metadataFile),
				RCVS_GET_PROTECTED_DATABASE_EXCEPTION));
	}

	public static RuntimeException rcvFetchProtectedDatabaseConfigurationException(String protectedDatabaseId,
			String configurationType, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION", protectedDatabaseId, configurationType),
				RCVS_FETCH_PROTECTED_DATABASE_CONFIG_EXCEPTION), e);
	}

	public static RuntimeException rcvGetProtectionPolicyException(String compatmentId, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("RCVS_GET_PROTECTION_POLICY_EXCEPTION", compatmentId),
				RCVS_GET_PROTECTION_POLICY_EXCEPTION), e);
	}

	public static RuntimeException rcvCreateRecoveryServiceSubnetException(String compatmentId, String vcnId, String subnetId, Exception e) {
		// compatmentId, vcnId and subnetId fill the text in that order, and e is the cause.
		return new RuntimeException(getMessage(RcvMessages.format("RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION", compatmentId, vcnId, subnetId),
				RCVS_CREATE_RECOVERY_SERVICE_SUBNET_EXCEPTION), e);
	}

	public static RuntimeException rcvGetRecoveryServiceSubnetException(String getRecoveryServiceSubnetId, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION", getRecoveryServiceSubnetId),
				RCVS_GET_RECOVERY_SERVICE_SUBNET_EXCEPTION), e);
	}

	public static RuntimeException rcvInterruptedWaitException(String msg, Exception e) {
		// msg fills the text and e is kept as the cause of the returned exception.
		return new RuntimeException(getMessage(RcvMessages.format("RCVS_INTERRUPTED_WAIT_EXCEPTION", msg),
				RCVS_INTERRUPTED_WAIT_EXCEPTION), e);
	}

	// **************************************
	// OCI error messages
	public static RuntimeException ociDatabaseApiException(String msg, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("OCI_DATABASE_API_EXCEPTION", msg),
				OCI_DATABASE_API_EXCEPTION), e);
	}
	
	public static RuntimeException ociAuthFileConfigException(Exception e, String ociConfigFile) {
		// The cause comes first in this signature, unlike the other factories here. ociConfigFile
		// fills the text.
		return new RuntimeException(getMessage(RcvMessages.format("OCI_AUTH_FILE_CONFIG_EXCEPTION", ociConfigFile),
				OCI_AUTH_FILE_CONFIG_EXCEPTION), e);
	}

	public static RuntimeException ociRequestParseException(Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("OCI_REQUEST_PARSE_EXCEPTION"),
				OCI_REQUEST_PARSE_EXCEPTION), e);
	}

	// **************************************
	// FEngine error messages
	public static RuntimeException fengDatabaseConnectionException(String credentialAlias, String tnsAdmin, String walletLocation,
			Exception e) {
		// credentialAlias, tnsAdmin and walletLocation fill the text in that order, and e is the
		// cause.
		return new RuntimeException(getMessage(RcvMessages.format("FENG_DATABASE_CONNECTION_EXCEPTION", credentialAlias, tnsAdmin, walletLocation),
				FENG_DATABASE_CONNECTION_EXCEPTION), e);
	}

	public static RuntimeException fengDatabaseSqlException(String msg, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("FENG_DATABASE_SQL_ERROR", msg),
				FENG_DATABASE_SQL_ERROR), e);
	}
	public static Result fengDatabaseSqlError(String msg) {
		// Result counterpart of fengDatabaseSqlException, using the same key and the public code
		// 00632.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("FENG_DATABASE_SQL_ERROR", msg),
				FENG_DATABASE_SQL_ERROR));
	}

	public static Result fengServerResponseError(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("FENG_SERVER_RESPONSE_ERROR", msg),
				FENG_SERVER_RESPONSE_ERROR));
	}
	
	// **************************************
	// Database error messages
	public static RuntimeException databaseSqlException(String msg, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("DATABASE_SQL_ERROR", msg),
				DATABASE_SQL_ERROR), e);
	}
	
	public static Result databaseSqlError(String msg) {
		// Result counterpart of databaseSqlException, using the same key and code 00650.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("DATABASE_SQL_ERROR", msg),
								DATABASE_SQL_ERROR));
	}

	public static RuntimeException databaseOrabaseException() {
		// Takes no arguments and no cause, so the exception text is fixed by the
		// DATABASE_ORABASE_ERROR entry.
		return new RuntimeException(getMessage(RcvMessages.format("DATABASE_ORABASE_ERROR"),
									DATABASE_ORABASE_ERROR));
	}


	// ******************************************************
	// Library error messages
	public static Result fileCreateDirectoryError(String msg) {
		// Returns a FAILED Result under code 00680, with msg filled into the text.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("FILE_CREATE_DIRECTORY_ERROR", msg),
				FILE_CREATE_DIRECTORY_ERROR));
	}

	public static RuntimeException fileReadError(String msg, Exception e) {
		// Despite the Error suffix, this returns an exception with e as cause. Code 00682 is
		// offered both ways, by fileWriteException and fileWriteError below.
		return new RuntimeException(getMessage(RcvMessages.format("FILE_READ_ERROR", msg), 
												FILE_READ_ERROR), e);
	}
	public static RuntimeException fileWriteException(String msg, Exception e) {
		return new RuntimeException(getMessage(RcvMessages.format("FILE_WRITE_ERROR", msg), 
				FILE_WRITE_ERROR), e);
	}

	public static Result fileWriteError(String msg) {
		return new Result(Status.FAILED, getMessage(RcvMessages.format("FILE_WRITE_ERROR", msg),
								FILE_WRITE_ERROR));
	}

	public static RuntimeException commandExecException(String msg) {
		// Has no cause parameter, so only the formatted msg records what went wrong.
		return new RuntimeException(getMessage(RcvMessages.format("COMMAND_EXEC_ERROR", msg),
								COMMAND_EXEC_ERROR));
	}

	public static Result walletIsPasswordProtectedError(String wallet) {
		// wallet is the only argument to the message key, and the result is a FAILED Result under
		// code 00700.
		return new Result(Status.FAILED, getMessage(RcvMessages.format("PASSWORD_PROTECTED_WALLET_ERROR", wallet),
				PASSWORD_PROTECTED_WALLET_ERROR));
	}
	
}
