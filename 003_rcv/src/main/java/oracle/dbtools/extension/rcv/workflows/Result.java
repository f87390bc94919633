/*
 * Builds, formats and explains the outcome of workflow steps: a Result pairs a Status with an
 * optional message and a five-digit error code, and static factories create either a Result or a
 * RuntimeException for each code. Codes become text through getMessage(String, String), which
 * yields "Error: RCV-<code>: <msg>"; isHandled and getAction(String) recognise that shape again by
 * regex, so a formatted message is not prefixed twice and its code can be read back from plain
 * text. The action map, built once when the class loads, supplies the Cause and Action lines for a
 * code; codes with no entry give an empty action.
 */
package oracle.dbtools.extension.rcv.workflows;

import static java.util.Map.entry;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Instances are mutable: status can change through setStatus and getMessage rewrites message on
 * its first call, so a shared Result is not a fixed snapshot.
 */
public class Result {
  /**
   * Set to NOT_STARTED only by the no-argument constructor; the other constructors store the
   * caller's value as given.
   */
  private Status  status;
  /**
   * Holds the caller's raw text until getMessage, with a non-null error_code, replaces it with the
   * prefixed form; from then on the field keeps the prefixed text.
   */
  private String  message;
  /**
   * Null means the result carries no code: getMessage then returns message unchanged and getAction
   * returns an empty string. When set, it should be one of the five-digit strings below so that
   * getAction finds it in the action map.
   */
  private String  error_code;

  /**
   * Shared by getMessage and by the regexes in isHandled and getAction(String), so changing it
   * changes both what is written and what is recognised; messages already formatted with the old
   * prefix would no longer be detected.
   */
  public static final String ERR_PREFIX = "Error";
  /**
   * Joined to the code with a hyphen, giving the "RCV-00010" part of a formatted message.
   */
  private static final String ERR_CODE_BASE = "RCV";

  /**
   * Codes are kept as zero-padded five-digit strings because getAction(String) extracts exactly
   * five digits after the hyphen; a shorter code such as "5" would still pass isHandled, but
   * getAction(String) would not pick it up. This one has no factory here but does have an action
   * entry, so outside code can use it with the three-argument constructor.
   */
  public static final String FA_UNHANDLED_EXCEPTION = "00005";

  // Option errors
  private static final String WF_INVALID_OPTION            = "00010";
  /**
   * Both option codes are private and reached only through invalidOption and missingOption, which
   * produce FAILED results.
   */
  private static final String WF_MISSING_OPTION            = "00011";

  // Errors on the workflow level
  public static final String WF_UNHANDLED_EXCEPTION              = "00015";
  /**
   * These workflow-level codes are public so that callers can pass them to the three-argument
   * constructor directly; WF_GET_CLIENT_CONF_ERROR, WF_INIT_ERROR and WF_UPDATE_CLIENT_CONF_ERROR
   * also have factories below.
   */
  public static final String WF_GET_CLIENT_CONF_ERROR            = "00017";
  public static final String WF_INIT_ERROR                       = "00018";
  public static final String WF_UPDATE_CLIENT_CONF_ERROR         = "00025";
  /**
   * Used by wfFetchProtectedDatabaseConfigurationException to build the text of an exception
   * rather than a Result.
   */
  public static final String WF_FETCH_DATABASE_CONFIG_EXCEPTION  = "00026";

  // Addprotectedb workflow
  private static final String PD_DB_NOT_ONBOARDED              = "00028";

  // APD Checks actor errors
  private static final String APD_METADATA_EXCEPTION           = "00030";
  /**
   * Both check codes reach the caller as FAILED Results; the action for 00033 names two things to
   * fix, database version compatibility and encryption setup.
   */
  private static final String APD_PRECHECK_ERROR               = "00033";
  private static final String APD_CHECK_DB_EXIST_OCI_ERROR     = "00035";

  // APD onboard actor errors
  private static final String APD_ONBOARD_DB_ERROR            = "00040";
  /**
   * The action for 00043 treats it as an internal workflow error rather than a user mistake.
   */
  private static final String APD_DB_NOT_ONBOARDED_ERROR      = "00043";
  private static final String APD_VPC_USER_WALLET_ERROR       = "00047";
  /**
   * Of the lifecycle codes, 00048 and 00049 are returned with TIMED_OUT status and 00050 with
   * FAILED, so a caller that branches on status sees the first two as timeouts.
   */
  private static final String APD_LIFECYCLE_GET_STATUS        = "00048";
  private static final String APD_LIFECYCLE_STATUS_TMT        = "00049";
  private static final String APD_LIFECYCLE_STATUS_ERROR      = "00050";

  // APD configure actor errors
  private static final String APD_GET_CATALOG_ALIAS_ERROR      = "00054";
  private static final String APD_UPD_WALLET_ALIAS_ERROR       = "00055";

  // APD register actor errors
  private static final String APD_REGISTER_DB_META_ERROR       = "00058";
  private static final String APD_REGISTER_DB_ERROR            = "00059";
  /**
   * 00059 and 00060 share the same cause text in the action map but differ in the suggested
   * action, so the choice of factory decides what the user is told.
   */
  private static final String APD_REGISTER_DB_ERROR2           = "00060";

  // APD configure target actor errors
  private static final String APD_CONF_PROT_DB_ERROR          = "00063";

  // APD common errors
  private static final String APD_SAVE_METADATA_ERROR          = "00066";

  // CPD common errors
  private static final String CPD_FLEET_ENGINE_CONNECTION_EXP = "00080";
  /**
   * 00081 and 00083 likewise share a cause and differ only in their action text.
   */
  private static final String CPD_UPDATE_ERROR                = "00081";
  private static final String CPD_UPDATE_ERROR2               = "00083";

  // RPD common errors
  private static final String RPD_INIT_REMOVE_DB_ERROR = "00110";
  /**
   * Of the removal codes, only 00112 is produced with TIMED_OUT; the rest are FAILED.
   */
  private static final String RPD_REMOVE_DB_ERROR      = "00111";
  private static final String RPD_WAIT_TMT             = "00112";
  private static final String RPD_LIFECYCLE_ERROR      = "00113";
  private static final String RPD_RM_METADATA_ERROR    = "00115";

  // BPD common errors
  private static final String BPD_LOGMODE_ERROR = "00120";
  /**
   * 00121 and 00122 have no action entry, so getAction yields an empty string for results built
   * with them; of the BPD codes, only 00120 has cause and action text.
   */
  private static final String BPD_FE_CONNECTION_ERROR = "00121";
  private static final String BPD_DB_BACKUP_ERROR = "00122";

  // UPD common errors
  private static final String UPD_HTTP_CALL_ERROR = "00143";
  /**
   * All UPD codes reach the caller as FAILED, including 00146, and each has an action entry.
   */
  private static final String UPD_DB_STATUS_TMT = "00146";
  private static final String UPD_CLIENT_CALL_ERROR = "00149";
  private static final String UPD_VPC_WALLET_ERROR = "00151";

  // CHW common errors
  private static final String CHW_CHECKS_ERROR = "00170";

  // UCW common errors
  private static final String UCW_UPDATE_CLIENT_CONF_ERROR = "00190";
  /**
   * Of the UCW codes, only 00192 and 00193 appear in the action map; 00190, 00191, 00194 and 00195
   * give an empty action.
   */
  private static final String UCW_GET_ALIASES_ERROR        = "00191";
  private static final String UCW_QUERY_WALLET_ERROR       = "00192";
  private static final String UCW_GET_VPCUSER_ERROR        = "00193";
  private static final String UCW_GET_VPCUSER_DATA_ERROR   = "00194";
  private static final String UCW_UPD_VPCUSER_DATA_ERROR   = "00195";

  // FTW common errors
  private static final String FTW_INIT_ERROR                  = "00200";
  /**
   * None of the FTW codes has an action entry, so their results carry a formatted message but no
   * Cause and Action lines.
   */
  private static final String FTW_RMAN_SCRIPT_ERROR           = "00201";
  private static final String FTW_DB_NOT_CONFIGURED_ERROR     = "00202";
  private static final String FTW_DB_NOT_REGISTERED_ERROR     = "00203";
  private static final String FTW_INCORRECT_ACTION_ERROR      = "00204";
  private static final String FTW_TASK_EXPIRED_ERROR          = "00205";
  private static final String FTW_TASK_UNKNOWN_ERROR          = "00206";
  private static final String FTW_UNHANDLED_ERROR             = "00210";

  // Initialize database Errors
  private static final String ERR_INIT_UPDATE_EXCEPTION            = "00230";
  /**
   * These four are used only by the errInit exception factories and have no action entry, so
   * getAction(String) on such an exception's message returns an empty string.
   */
  private static final String ERR_INIT_LOG_CONFIG_EXCEPTION        = "00231";
  private static final String ERR_INIT_LOG_DEST_EXCEPTION          = "00232";
  private static final String ERR_INIT_LOG_DEST_DB_EXCEPTION       = "00233";

  // CPD Checks actor errors
  private static final String ERR_CHECK_PDB_ERROR                 = "00240";
  /**
   * None of the constants from here down to the ASS codes has an entry in the action map.
   */
  private static final String ERR_CHECK_REDO_USER_ERROR           = "00241";
  private static final String ERR_CHECK_WALLET_ERROR              = "00242";

  // CPD Configure Wallet actor errors
  private static final String ERR_CONFIG_WALLET_ERROR             = "00245";

  // CPD Configure TNSNames actor errors
  private static final String ERR_CONFIG_TNSNAMES_ERROR           = "00248";

  // CPD Configure SQLnet actor errors
  private static final String ERR_CONFIG_SQLNET_ERROR             = "00251";

  // CPD VerifyDBConnection actor errors
  private static final String ERR_VERIFY_DB_CONNECTION_ERROR      = "00254";

  // CPD VerifyBackupExists actor errors
  private static final String ERR_VERIFY_BACKUP_EXISTS_ERROR      = "00257";

  // BPD configure log destinations actor errors
  private static final String ERR_CONF_LOG_DEST_FREE_ERROR        = "00260";
  /**
   * 00260 to 00262 are all produced as FAILED Results by the errConfLogDest factories.
   */
  private static final String ERR_CONF_LOG_DEST_STATE_ERROR        = "00261";
  private static final String ERR_CONF_LOG_DEST_UPDATE_ERROR      = "00262";

  // BPD configure redo user actor errors
  private static final String ERR_CONF_REDO_USER_ERROR            = "00265";
  private static final String ERR_CONF_REDO_USER_UPDATE_ERROR     = "00266";


  // RPD init actor errors
  private static final String DRR_INIT_LOG_CONFIG_EXCEPTION        = "00280";

  // RPD Checks actor errors
  private static final String DRR_CHECK_PDB_ERROR                 = "00283";

  // RPD remove log destination actor errors
  private static final String DRR_LOG_DEST_GET_ERROR              = "00286";
  private static final String DRR_LOG_DEST_UPDATE_ERROR           = "00287";

  // RPD remove redo user actor errors
  private static final String DRR_REDO_USER_UPDATE_ERROR          = "00290";

  // RPD remove TNS entry actor errors
  private static final String DRR_TNSNAMES_UPDATE_ERROR           = "00290";

  // RPD remove sqlnet.ora actor errors
  private static final String DRR_SQLNET_UPDATE_ERROR           = "00293";

  // UAW common errors
  private static final String UAW_METADATA_ERROR           = "00300";
  /**
   * All three UAW codes, spaced three apart, are returned as FAILED Results.
   */
  private static final String UAW_VALIDATE_AUTH_ERROR      = "00303";
  private static final String UAW_METADATA_UPDATE_ERROR    = "00306";

  // ASS actors errors
  private static final String ASS_CREATE_SS_ERROR              = "00310";
  /**
   * 00314 is the only ASS code returned with TIMED_OUT status; 00310, 00313 and 00315 are FAILED.
   */
  private static final String ASS_GET_SS_STATE_ERROR           = "00313";
  private static final String ASS_SS_LIFECYCLE_STATUS_TMT      = "00314";
  private static final String ASS_SS_LIFECYCLE_STATUS_ERROR    = "00315";

  // Metadata Errors
  private static final String METADATA_FILE_OPEN_EXCEPTION         = "00500";
  /**
   * Metadata and later codes are mostly raised as RuntimeExceptions, most of them with a chained
   * cause, and every one of them has an action entry.
   */
  private static final String METADATA_JSON_PROCESSING_EXCEPTION   = "00501";
  private static final String METADATA_GLOBAL_DIR_EXCEPTION        = "00502";
  private static final String METADATA_FILE_SAVE_EXCEPTION         = "00503";
  private static final String METADATA_STATE_EXCEPTION             = "00504";

  // Protected Database Metadata Errors
  private static final String PDB_METADATA_LOAD_EXCEPTION          = "00510";
  /**
   * 00511 and 00512 carry identical action text; 00511 goes into an exception with a cause, and
   * 00512 into a FAILED Result.
   */
  private static final String PDB_METADATA_SAVE_EXCEPTION          = "00511";
  private static final String PDB_METADATA_SAVE_ERROR              = "00512";

  // Wallet Errors
  private static final String WALLET_CREATE_WALLET_EXCEPTION       = "00550";
  /**
   * Wallet codes are used only by exception factories that keep the underlying exception as the
   * cause.
   */
  private static final String WALLET_ADD_CREDENTIAL_EXCEPTION      = "00551";
  private static final String WALLET_WALLET_WORK_EXCEPTION         = "00552";

  // Rcv Service Errors
  private static final String RCVS_GET_PROTECTED_DATABASE_EXCEPTION = "00601";
  /**
   * Both share an action that tells the user to check the log; only the cause line says which call
   * failed.
   */
  private static final String RCVS_GET_PROTECTION_POLICY_EXCEPTION  = "00603";

  // Oci Cloud Errors
  private static final String OCI_DATABASE_API_EXCEPTION            = "00650";

  /**
   * Leaves message and error_code null, so getMessage returns null and getAction returns an empty
   * string; neither field has a setter here, so they stay null.
   */
  public Result() {
    status = Status.NOT_STARTED;
  }

  /**
   * Message stays null, and because error_code is also null, getMessage returns that null without
   * calling isHandled.
   */
  public Result(Status status) {
    this.status = status;
  }

  /**
   * Without a code, the message is returned exactly as given and is never prefixed.
   */
  public Result(Status status, String message) {
    this.status = status;
    this.message = message;
  }

  /**
   * Chains to the two-argument constructor and stores the code raw; the code is applied only when
   * getMessage is first called, so the message must not be null when a code is given, because
   * isHandled calls matches on it.
   */
  public Result(Status status, String message, String error_code) {
    this(status, message);
    this.error_code = error_code;
  }

  public Status getStatus() {
    return this.status;
  }

  /**
   * Formats lazily and stores the result back in message, so on later calls the isHandled check
   * sees the prefix and returns the text unchanged. For example, new Result(FAILED, "bad --x",
   * "00010") first returns "Error: RCV-00010: bad --x", and the second call skips formatting. A
   * message that arrives already formatted, such as one taken from an exception built below, keeps
   * its original code in the text even if error_code differs.
   */
  public String getMessage() {
    if (error_code != null && !isHandled(message)) {
      message = getMessage(message, error_code);
    }

    return message;
  }

  /**
   * Builds the text that isHandled and getAction(String) later parse: getMessage("cannot write",
   * "00511") gives "Error: RCV-00511: cannot write". String.format renders a null msg as the word
   * null.
   */
  public static String getMessage(String msg, String code) {
    return String.format("%s: %s-%s: %s", ERR_PREFIX, ERR_CODE_BASE, code, msg);
  }

  /**
   * Requires the whole string to start with the prefix, the code base, a hyphen and at least one
   * digit; (?s) lets the trailing .* run across line breaks, so multi-line messages still match.
   * "Error: RCV-00010: x" matches, while "Warning: Error: RCV-00010" does not because the match is
   * anchored at the start. A null argument throws NullPointerException.
   */
  public static boolean isHandled(String message) {
    boolean result = message.matches("(?s)^" + ERR_PREFIX + ": " + ERR_CODE_BASE + "-\\d+.*");

    return result;
  }

  /**
   * The null check must come first, because the map built by Map.ofEntries throws
   * NullPointerException when containsKey is given null. Lines are joined with the platform line
   * separator, so Cause and Action come back on separate lines, and a code absent from the map
   * returns an empty string. The lookup uses error_code, never a code embedded in message.
   */
  public String getAction() {
    if (error_code == null) {
      return "";
    }

    // Falling back to an empty stream rather than null means the join always yields a string.
    Stream<String> stream = action.containsKey(error_code) ? action.get(error_code).stream() : Stream.empty();
    return stream.collect(Collectors.joining(System.lineSeparator()));
  }

  /**
   * Recovers the code from text produced by getMessage, for example the message of an exception
   * from the factories below. The pattern is anchored at the start and captures exactly five
   * digits: "Error: RCV-00500: open failed" yields code 00500 and its two lines, while text
   * without the prefix, or with fewer than five digits after the hyphen, returns an empty string.
   * The pattern is compiled on every call.
   */
  public static String getAction(String msg) {
    Pattern pattern = Pattern.compile("^" + ERR_PREFIX + ": " + ERR_CODE_BASE + "-(\\d{5})");
    Matcher matcher = pattern.matcher(msg);
    if (matcher.find()) {
      String error_code = matcher.group(1);
      Stream<String> stream = action.containsKey(error_code) ? action.get(error_code).stream() : Stream.empty();
      return stream.collect(Collectors.joining(System.lineSeparator()));
    } else {
      return "";
    }
  }

  /**
   * The only mutator for status; message and code stay as constructed.
   */
  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * The Result factories below all follow this shape: a fixed code, a status of FAILED or
   * TIMED_OUT, and the caller's text left raw until getMessage formats it.
   */
  public static Result invalidOption(String msg) {
    return new Result(Status.FAILED, msg, WF_INVALID_OPTION);
  }

  /**
   * Differs from invalidOption only in its code, which selects the action text about a missing
   * option rather than a malformed one.
   */
  public static Result missingOption(String msg) {
    return new Result(Status.FAILED, msg, WF_MISSING_OPTION);
  }

  public static Result wfGetClientConfError(String msg) {
    return new Result(Status.FAILED, msg, WF_GET_CLIENT_CONF_ERROR);
  }

  /**
   * The action for this code advises fixing the failed step and restarting the command.
   */
  public static Result wfInitError(String msg) {
    return new Result(Status.FAILED, msg, WF_INIT_ERROR);
  }

  public static Result wfUpdateClientConfError(String msg) {
    return new Result(Status.FAILED, msg, WF_UPDATE_CLIENT_CONF_ERROR);
  }

  /**
   * Exception factories format the message at once, since an exception's text cannot change later,
   * and chain the given exception as the cause; getAction(String) can read the code back from the
   * resulting text.
   */
  public static RuntimeException wfFetchProtectedDatabaseConfigurationException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, WF_FETCH_DATABASE_CONFIG_EXCEPTION), e);
  }

  // Adpb workflow
  public static Result databaseNotOnboarded(String msg) {
    // Code 00028 maps to an action that tells the user to run 'rcv add protected_database' first.
    return new Result(Status.FAILED, msg, PD_DB_NOT_ONBOARDED);
  }

  // addprotecteddb Checks actor
  public static RuntimeException apdMetadataInitException(String msg) {
    // Unlike most exception factories this one takes no cause, so only the formatted text is
    // carried; its action asks for a --protection_policy_id option.
    return new RuntimeException(getMessage(msg, APD_METADATA_EXCEPTION));
  }

  public static Result apdPrecheckError(String msg) {
    return new Result(Status.FAILED, msg, APD_PRECHECK_ERROR);
  }

  public static Result apdCheckDbExistOciError(String msg) {
    return new Result(Status.FAILED, msg, APD_CHECK_DB_EXIST_OCI_ERROR);
  }

  // APD onboard actor errors
  public static Result apdOnboardDbError(String msg) {
    // Its action points to a failed cloud call and suggests restarting the command.
    return new Result(Status.FAILED, msg, APD_ONBOARD_DB_ERROR);
  }

  public static Result apdDbNotOnboarded(String msg) {
    return new Result(Status.FAILED, msg, APD_DB_NOT_ONBOARDED_ERROR);
  }

  public static Result apdVpcUserWalletError(String msg) {
    // Paired with an action about a failed wallet operation.
    return new Result(Status.FAILED, msg, APD_VPC_USER_WALLET_ERROR);
  }

  public static Result apdLifecycleGetStatusError(String msg) {
    // Returns TIMED_OUT even though the cause text for this code also covers a failed call, so a
    // caller cannot tell the two apart by status alone.
    return new Result(Status.TIMED_OUT, msg, APD_LIFECYCLE_GET_STATUS);
  }

  public static Result apdLifecycleStatusTmt(String msg) {
    // TIMED_OUT; the action suggests waiting ten minutes before restarting.
    return new Result(Status.TIMED_OUT, msg, APD_LIFECYCLE_STATUS_TMT);
  }

  public static Result apdVerifyLifecycleStatusError(String msg) {
    // FAILED, and its action offers no retry, only a support contact.
    return new Result(Status.FAILED, msg, APD_LIFECYCLE_STATUS_ERROR);
  }

  // APD configure actor errors
  public static Result apdGetCatalogAliasError(String msg) {
    return new Result(Status.FAILED, msg, APD_GET_CATALOG_ALIAS_ERROR);
  }

  public static Result apdUpdateWalletWithAliasError(String msg) {
    return new Result(Status.FAILED, msg, APD_UPD_WALLET_ALIAS_ERROR);
  }

  // APD register actor errors
  public static Result apdVpcUserMetadataError(String msg) {
    // The action for code 00058 describes a user name that is missing from the metadata.
    return new Result(Status.FAILED, msg, APD_REGISTER_DB_META_ERROR);
  }

  public static Result apdRegisterDbError(String msg) {
    return new Result(Status.FAILED, msg, APD_REGISTER_DB_ERROR);
  }

  public static Result apdRegisterDbError2(String msg) {
    return new Result(Status.FAILED, msg, APD_REGISTER_DB_ERROR2);
  }

  // APD configure target actor errors
  public static Result apdConfigureProtDbError(String msg) {
    // 00063 has no action entry, so getAction returns an empty string for this result.
    return new Result(Status.FAILED, msg, APD_CONF_PROT_DB_ERROR);
  }

  // APD common errors
  public static Result apdSaveMetadataError(String msg) {
    return new Result(Status.FAILED, msg, APD_SAVE_METADATA_ERROR);
  }

  // CPD common errors
  public static RuntimeException cpdFleetAgentConnectionException(String msg, Exception e) {
    // Keeps the connection failure as the cause; the action suggests that the configured appliance
    // is unavailable.
    return new RuntimeException(getMessage(msg, CPD_FLEET_ENGINE_CONNECTION_EXP), e);
  }

  public static Result cpdUpdateError(String msg) {
    return new Result(Status.FAILED, msg, CPD_UPDATE_ERROR);
  }

  public static Result cpdUpdateError2(String msg) {
    return new Result(Status.FAILED, msg, CPD_UPDATE_ERROR2);
  }

  // RPD errors
  public static Result rpdInitRemoveProtectedDbError(String msg) {
    return new Result(Status.FAILED, msg, RPD_INIT_REMOVE_DB_ERROR);
  }

  public static Result rpdRemoveProtectedDbError(String msg) {
    return new Result(Status.FAILED, msg, RPD_REMOVE_DB_ERROR);
  }

  public static Result rpdRemoveProtectedDbTmt(String msg) {
    // TIMED_OUT; the action advises waiting for some time before restarting.
    return new Result(Status.TIMED_OUT, msg, RPD_WAIT_TMT);
  }

  public static Result rpdRemoveLifecycleError(String msg) {
    return new Result(Status.FAILED, msg, RPD_LIFECYCLE_ERROR);
  }

  public static Result rpdRemoveMetadataError(String msg) {
    // The action for this code notes that the directory can be removed by hand.
    return new Result(Status.FAILED, msg, RPD_RM_METADATA_ERROR);
  }

  // BPD errors
  public static Result bpdLogmodeError(String msg) {
    // The action for code 00120 asks the user to switch the log mode to ARCHIVELOG.
    return new Result(Status.FAILED, msg, BPD_LOGMODE_ERROR);
  }

  public static Result bpdFeConnectionError(String msg) {
    return new Result(Status.FAILED, msg, BPD_FE_CONNECTION_ERROR);
  }

  public static Result bpdDbBackupError(String msg) {
    return new Result(Status.FAILED, msg, BPD_DB_BACKUP_ERROR);
  }

  // UPD errors
  public static Result updProtectedDatabaseHttpError(String msg) {
    return new Result(Status.FAILED, msg, UPD_HTTP_CALL_ERROR);
  }

  public static Result updProtectedDatabaseStatusTmt(String msg) {
    // Returns FAILED, not TIMED_OUT, so status checks treat this wait as a failure.
    return new Result(Status.FAILED, msg, UPD_DB_STATUS_TMT);
  }

  public static Result updProtectedDatabaseCallError(String msg) {
    return new Result(Status.FAILED, msg, UPD_CLIENT_CALL_ERROR);
  }

  public static Result updVpcWalletError(String msg) {
    return new Result(Status.FAILED, msg, UPD_VPC_WALLET_ERROR);
  }

  // CHW errors
  public static Result chwChecksError(String msg) {
    // Its action says the accompanying status messages explain which check failed.
    return new Result(Status.FAILED, msg, CHW_CHECKS_ERROR);
  }

  // UCW errors
  public static Result ucwUpdateClientConfError(String msg) {
    // Produces code 00190, which has no action entry; by contrast wfUpdateClientConfError uses
    // 00025, which has one.
    return new Result(Status.FAILED, msg, UCW_UPDATE_CLIENT_CONF_ERROR);
  }

  public static Result ucwGetAliasesError(String msg) {
    return new Result(Status.FAILED, msg, UCW_GET_ALIASES_ERROR);
  }

  public static Result ucwGetVpcUserError(String msg) {
    return new Result(Status.FAILED, msg, UCW_GET_VPCUSER_ERROR);
  }

  public static Result ucwGetVpcUserPwdError(String msg) {
    // ucwGetVpcUserPwdError and ucwUpdateVpcUserPwdError use 00194 and 00195, and neither code is
    // in the action map.
    return new Result(Status.FAILED, msg, UCW_GET_VPCUSER_DATA_ERROR);
  }

  public static Result ucwUpdateVpcUserPwdError(String msg) {
    return new Result(Status.FAILED, msg, UCW_UPD_VPCUSER_DATA_ERROR);
  }

  public static Result ucwQueryWalletError(String msg) {
    return new Result(Status.FAILED, msg, UCW_QUERY_WALLET_ERROR);
  }

  // FTW errors
  public static Result ftwInitError(String msg) {
    // Each FTW factory has its own code between 00200 and 00210, so the prefix of a message alone
    // shows which factory produced it.
    return new Result(Status.FAILED, msg, FTW_INIT_ERROR);
  }

  public static Result ftwRmanScriptError(String msg) {
    return new Result(Status.FAILED, msg, FTW_RMAN_SCRIPT_ERROR);
  }

  public static Result ftwDbNotConfiguredError(String msg) {
    return new Result(Status.FAILED, msg, FTW_DB_NOT_CONFIGURED_ERROR);
  }

  public static Result ftwDbNotRegisteredError(String msg) {
    return new Result(Status.FAILED, msg, FTW_DB_NOT_REGISTERED_ERROR);
  }

  public static Result ftwIncorrectActionError(String msg) {
    return new Result(Status.FAILED, msg, FTW_INCORRECT_ACTION_ERROR);
  }

  public static Result ftwTaskExpiredError(String msg) {
    return new Result(Status.FAILED, msg, FTW_TASK_EXPIRED_ERROR);
  }

  public static Result ftwTaskUnknownError(String msg) {
    return new Result(Status.FAILED, msg, FTW_TASK_UNKNOWN_ERROR);
  }

  public static Result ftwUnhandledError(String msg) {
    return new Result(Status.FAILED, msg, FTW_UNHANDLED_ERROR);
  }

  // Initialize database errors
  public static RuntimeException errInitUpdateException(String msg) {
    // The errInit factories return exceptions without a cause, so only the formatted text is
    // carried.
    return new RuntimeException(getMessage(msg, ERR_INIT_UPDATE_EXCEPTION));
  }

  public static RuntimeException errInitLogConfigException(String msg) {
    return new RuntimeException(getMessage(msg, ERR_INIT_LOG_CONFIG_EXCEPTION));
  }

  public static RuntimeException errInitLogDestException(String msg) {
    return new RuntimeException(getMessage(msg, ERR_INIT_LOG_DEST_EXCEPTION));
  }

  public static RuntimeException errInitLogDestDbException(String msg) {
    return new RuntimeException(getMessage(msg, ERR_INIT_LOG_DEST_DB_EXCEPTION));
  }

  // CPD Checks actor errors
  public static Result errCheckPdbError(String msg) {
    // The CPD check codes 00240 to 00242 are returned as FAILED Results and have no action text.
    return new Result(Status.FAILED, msg, ERR_CHECK_PDB_ERROR);
  }

  public static Result errCheckRedoUserError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CHECK_REDO_USER_ERROR);
  }

  public static Result errCheckWalletError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CHECK_WALLET_ERROR);
  }

  // CPD Configure Wallet actor errors
  public static Result errConfigWalletError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONFIG_WALLET_ERROR);
  }

  // CPD Configure TNSNames actor errors
  public static Result errConfigTnsError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONFIG_TNSNAMES_ERROR);
  }

  // CPD Configure Sqlnet actor errors
  public static Result errConfigSqlError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONFIG_SQLNET_ERROR);
  }

  // CPD VerifyDBConnection actor errors
  public static Result errVerifyDbConnectionError(String msg) {
    return new Result(Status.FAILED, msg, ERR_VERIFY_DB_CONNECTION_ERROR);
  }

  // CPD VerifyBackupExists actor errors
  public static Result errVerifyBackupExistsError(String msg) {
    return new Result(Status.FAILED, msg, ERR_VERIFY_BACKUP_EXISTS_ERROR);
  }

  // BPD configure log destinations actor errors
  public static Result errConfLogDestFreeError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONF_LOG_DEST_FREE_ERROR);
  }

  public static Result errConfLogDestStateError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONF_LOG_DEST_STATE_ERROR);
  }

  public static Result errConfLogDestUpdateError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONF_LOG_DEST_UPDATE_ERROR);
  }

  // BPD configure redo user actor errors
  public static Result errConfRedoUserError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONF_REDO_USER_ERROR);
  }

  public static Result errConfRedoUserUpdateError(String msg) {
    return new Result(Status.FAILED, msg, ERR_CONF_REDO_USER_UPDATE_ERROR);
  }

  // RPD init actor errors
  public static RuntimeException drrInitLogConfigException(String msg) {
    // The RPD init code is raised as a causeless exception, unlike the other DRR codes, which are
    // returned as Results.
    return new RuntimeException(getMessage(msg, DRR_INIT_LOG_CONFIG_EXCEPTION));
  }

  // RPD Checks actor errors
  public static Result drrCheckPdbError(String msg) {
    return new Result(Status.FAILED, msg, DRR_CHECK_PDB_ERROR);
  }

  // RPD remove log destination actor errors
  public static Result drrLogDestGetError(String msg) {
    return new Result(Status.FAILED, msg, DRR_LOG_DEST_GET_ERROR);
  }

  public static Result drrLogDestUpdateError(String msg) {
    return new Result(Status.FAILED, msg, DRR_LOG_DEST_UPDATE_ERROR);
  }

  // RPD remove redo user actor errors
  public static Result drrRedoUserUpdateError(String msg) {
    return new Result(Status.FAILED, msg, DRR_REDO_USER_UPDATE_ERROR);
  }

  // RPD remove TNS entry actor errors
  public static Result drrTnsnamesUpdateError(String msg) {
    return new Result(Status.FAILED, msg, DRR_TNSNAMES_UPDATE_ERROR);
  }

  // RPD remove sqlnet.ora actor errors
  public static Result drrSqlnetUpdateError(String msg) {
    return new Result(Status.FAILED, msg, DRR_SQLNET_UPDATE_ERROR);
  }

  // UAW errors
  public static Result uawMetadataError(String msg) {
    return new Result(Status.FAILED, msg, UAW_METADATA_ERROR);
  }

  public static Result uawValidateAuthenticationError(String msg) {
    return new Result(Status.FAILED, msg, UAW_VALIDATE_AUTH_ERROR);
  }

  public static Result uawMetadataUpdateError(String msg) {
    return new Result(Status.FAILED, msg, UAW_METADATA_UPDATE_ERROR);
  }

  // ASS errors
  public static Result assCreateServiceSubnetError(String msg) {
    return new Result(Status.FAILED, msg, ASS_CREATE_SS_ERROR);
  }

  public static Result assGetServiceSubnetStateError(String msg) {
    return new Result(Status.FAILED, msg, ASS_GET_SS_STATE_ERROR);
  }

  public static Result assLifecycleStatusTmt(String msg) {
    return new Result(Status.TIMED_OUT, msg, ASS_SS_LIFECYCLE_STATUS_TMT);
  }

  public static Result assVerifyLifecycleStatusError(String msg) {
    return new Result(Status.FAILED, msg, ASS_SS_LIFECYCLE_STATUS_ERROR);
  }

  // Metadata
  public static RuntimeException metadataFileOpenException(String msg, Exception e) {
    // The metadata factories wrap the underlying failure as the cause; their actions cover
    // opening, parsing, directory creation and saving respectively.
    return new RuntimeException(getMessage(msg, METADATA_FILE_OPEN_EXCEPTION), e);
  }

  public static RuntimeException metadataJsonProcessingException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, METADATA_JSON_PROCESSING_EXCEPTION), e);
  }

  public static RuntimeException metadataGlobalDirectoryException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, METADATA_GLOBAL_DIR_EXCEPTION), e);
  }

  public static RuntimeException metadataFileSaveException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, METADATA_FILE_SAVE_EXCEPTION), e);
  }

  /**
   * Takes no cause; its action tells the user to supply the recovery service endpoint through 'rcv
   * add protected_database'.
   */
  public static RuntimeException metadataStateException(String msg) {
    return new RuntimeException(getMessage(msg, METADATA_STATE_EXCEPTION));
  }

  public static RuntimeException pdbMetadataLoadException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, PDB_METADATA_LOAD_EXCEPTION), e);
  }

  public static RuntimeException pdbMetadataSaveException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, PDB_METADATA_SAVE_EXCEPTION), e);
  }

  public static Result pdbMetadataSaveError(String msg) {
    // The Result counterpart of pdbMetadataSaveException, with its own code 00512 but the same
    // action text.
    return new Result(Status.FAILED, msg, PDB_METADATA_SAVE_ERROR);
  }

  // Wallet
  public static RuntimeException walletCreateWalletException(String msg, Exception e) {
    // Wallet exceptions keep the underlying failure as the cause, and each of their actions asks
    // the user to check permissions on the path.
    return new RuntimeException(getMessage(msg, WALLET_CREATE_WALLET_EXCEPTION), e);
  }

  public static RuntimeException walletAddCredentialException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, WALLET_ADD_CREDENTIAL_EXCEPTION), e);
  }

  public static RuntimeException walletWalletWorkException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, WALLET_WALLET_WORK_EXCEPTION), e);
  }

  // RCVS error
  public static RuntimeException rcvGetProtectedDatabaseException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, RCVS_GET_PROTECTED_DATABASE_EXCEPTION), e);
  }

  public static RuntimeException rcvGetProtectionPolicyException(String msg, Exception e) {
    return new RuntimeException(getMessage(msg, RCVS_GET_PROTECTION_POLICY_EXCEPTION), e);
  }

  // Oci Cloud errors
  public static RuntimeException ociDatabaseApiException(String msg, Exception e) {
    // Its action points to the log file for details of the failed cloud call.
    return new RuntimeException(getMessage(msg, OCI_DATABASE_API_EXCEPTION), e);
  }



  /**
   * Built once when the class loads, with Map.ofEntries, which rejects duplicate or null keys at
   * that point and yields an unmodifiable map; adding an entry whose code is already present would
   * stop the class from initialising. Each value is a Cause line followed by an Action line, which
   * getAction joins with the platform line separator. A code without an entry returns an empty
   * action, so a new code needs an entry here to give users guidance.
   */
  private static final Map<String, List<String>> action = Map.ofEntries(
    entry(FA_UNHANDLED_EXCEPTION, List.of( //
      "Cause: Unexpected error.",  //
      "Action: Check the log message or log file for more information. Contact Oracle Support."
    )),

    entry(WF_INVALID_OPTION, List.of( //
      "Cause: An option was specified incorrectly.", //
      "Action: Please verify the command syntax and ensure all options are valid."
    )),

    entry(WF_MISSING_OPTION, List.of( //
      "Cause: A required option is missing.", //
      "Action: Please check the command syntax and include all mandatory options."
    )),

    entry(WF_UNHANDLED_EXCEPTION, List.of( //
      "Cause: Unexpected error.",  //
      "Action: Check the log message or log file for more information. Contact Oracle Support."
    )),

    entry(WF_INIT_ERROR, List.of( //
      "Cause: On of the steps in the initialization process failed.",  //
      "Action: Troubleshoot it and try to restart the command. If error persist, contact Oracle Support."
    )),

    entry(WF_GET_CLIENT_CONF_ERROR, List.of(//
      "Cause: The agent failed to get or process the protected database configuration.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " If call to the cloud API failed, verity network connectivity to the cloud endpoint."
        + "If there is a filesystem error, troubleshoot it. Try to restart the command in both cases."
    )),

    entry(WF_UPDATE_CLIENT_CONF_ERROR, List.of(//
      "Cause: The agent failed to update the protected database configuration locally.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely it's a filesystem error, troubleshoot it. Try to restart the command."
    )),

    entry(WF_FETCH_DATABASE_CONFIG_EXCEPTION, List.of(//
      "Cause: The agent failed to download the protected database configuration.", //
      "Action: Check the log file for more information on why call to the cloud API has failed."
        + " The log file can contain links to further troubleshoot the API failure."
        + " Try to restart the command."
    )),

    entry(PD_DB_NOT_ONBOARDED, List.of(//
      "Cause: Database has not been found to be onboarded to ZDL Recovery Cloud Service.", //
      "Action: Please run 'rcv add protected_database' first."
    )),

    entry(APD_METADATA_EXCEPTION, List.of(//
      "Cause: Database has not been found to be onboarded to ZDL Recovery Cloud Service.", //
      "Action: Please provide an OCID for the desired protection policy using --protection_policy_id <ocid>. "
    )),

    entry(APD_PRECHECK_ERROR, List.of(//
      "Cause: One of the checks failed.", //
      "Action: 1) You need to use compatible version of the database."
        + " 2) Transparent Data Encryption (TDE) is not configured in the database "
    )),

    entry(APD_CHECK_DB_EXIST_OCI_ERROR, List.of(//
      "Cause: Failed to get information about the database.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " If it's a cloud configuration, most likely call to cloud API failed."
        + " Try to restart the command."
    )),

    entry(APD_ONBOARD_DB_ERROR, List.of(//
      "Cause: Failed to onboard protected database to a cloud service.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely call to the cloud API failed."
        + " Try to restart the command."
    )),

    entry(APD_DB_NOT_ONBOARDED_ERROR, List.of(//
      "Cause: Internal error in the workflow process.",  //
      "Action: Try to restart the command. Contact Oracle Support."
    )),

    entry(APD_VPC_USER_WALLET_ERROR, List.of(//
      "Cause: The operation on the wallet has failed.",  //
      "Action: Check the log message or log file for more information. Try to restart the command."
    )),

    entry(APD_LIFECYCLE_GET_STATUS, List.of(//
      "Cause: The call to the cloud API failed, or the request timed out.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
          + " Most likely, a call to the cloud API failed."
          + " Try to restart the command."
    )),

    entry(APD_LIFECYCLE_STATUS_TMT, List.of(//
      "Cause: Status of the protected database is not what is expected.", //
      "Action: Probably it takes more time than expected to create the protected database."
          + " Try to restart the command after waiting for 10 minutes."
    )),

    entry(APD_LIFECYCLE_STATUS_ERROR, List.of(//
      "Cause: Status of the protected database is not what is expected.", //
      "Action: Unexpected error. Contact Oracle Support."
    )),

    entry(APD_GET_CATALOG_ALIAS_ERROR, List.of(//
      "Cause: The agent failed to get configuration data.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely it's a filesystem error, troubleshoot it. Try to restart the command."
        + " If error persist, contact Oracle Support."
    )),

    entry(APD_UPD_WALLET_ALIAS_ERROR, List.of(//
      "Cause: The agent failed to update user credentials in a wallet.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, it's a filesystem-related error. Troubleshoot it. "
    )),

    entry(APD_REGISTER_DB_META_ERROR, List.of(//
      "Cause: The agent failed to find user name in the metadata.", //
      "Action: Unexpected error. Contact Oracle Support."
    )),

    entry(APD_REGISTER_DB_ERROR, List.of(//
      "Cause: The agent failed to register database using RMAN.",  //
      "Action: Check provided the log file for more information."
        + "Try to restart the command."
    )),

    entry(APD_REGISTER_DB_ERROR2, List.of(//
      "Cause: The agent failed to register database using RMAN.",  //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, execution of the RMAN command failed with a system error."
        + " Try to restart the command. If error persist, contact Oracle Support."
    )),

    entry(APD_SAVE_METADATA_ERROR, List.of(//
      "Cause: The agent failed to save internal state to the disk.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, it's a filesystem-related error. Troubleshoot it."
        + " Try to restart the command. If error persist, contact Oracle Support.")//
    ),

    entry(CPD_FLEET_ENGINE_CONNECTION_EXP, List.of(//
      "Cause: The agent failed to establish a database connection.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, configured Recovery Appliance is not available. Try to restart the command."
        + " If error persist, contact Oracle Support."
    )),

    entry(CPD_UPDATE_ERROR, List.of(//
      "Cause: The agent failed to update a configuration on the Recovery Appliance.", //
      "Action: Internal communication error. Try to restart the command."
        + " If error persist, contact Oracle Support."
    )),

    entry(CPD_UPDATE_ERROR2, List.of(//
      "Cause: The agent failed to update a configuration on the Recovery Appliance.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, configured Recovery Appliance is not available. Try to restart the command."
        + " If error persist, contact Oracle Support."
    )),

    entry(RPD_INIT_REMOVE_DB_ERROR, List.of(//
      "Cause: Command failed initialization.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
          + " Most likely, it's a filesystem-related error. Troubleshoot it. Try to restart the command."
          + " If error persist, contact Oracle Support."
    )),

    entry(RPD_REMOVE_DB_ERROR, List.of(//
      "Cause: The call to the cloud API failed.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
          + " If call to the cloud API failed, verity network connectivity to the cloud endpoint,"
          + " check that authentication is valid. Check the log file for more information."
          + " Try to restart the command."
    )),

    entry(RPD_WAIT_TMT, List.of(//
      "Cause: The agent timed out while waiting for the required status to be set for the protected database.", //
      "Action: Probably it takes more time than expected to create the protected database."
        + " Try to restart the command after waiting for some time."
    )),

    entry(RPD_LIFECYCLE_ERROR, List.of(//
      "Cause: The protected database has entered an incorrect lifecycle state.", //
      "Action: Unexpected state, contact Oracle Support."
    )),

    entry(RPD_RM_METADATA_ERROR, List.of(//
      "Cause: The agent failed to delete directory.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, it's a filesystem-related error. Troubleshoot it."
        + " Directory can be removed manually if it's not removed."
    )),

    entry(BPD_LOGMODE_ERROR, List.of(//
      "Cause: The agent detected that the protected database is in 'NOARCHIVELOG' log mode.", //
      "Action: Change the log mode to 'ARCHIVELOG' to proceed with the backups."
    )),

    entry(UPD_HTTP_CALL_ERROR, List.of(//
      "Cause: The call to the cloud API failed.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
          + " If call to the cloud API failed, verity network connectivity to the cloud endpoint,"
          + " check that authentication is valid. Check the log file for more information."
          + " Try to restart the command."
    )),

    entry(UPD_DB_STATUS_TMT, List.of(//
      "Cause: The agent timed out while waiting for the required status to be set for the protected database.", //
      "Action: Probably it takes more time than expected to update the protected database settings."
          + " Try to restart the command."
    )),

    entry(UPD_CLIENT_CALL_ERROR, List.of(//
      "Cause: The call to the cloud API failed.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " If call to the cloud API failed, verity network connectivity to the cloud endpoint."
        + " Check the log file for more information. Try to restart the command."
    )),

    entry(UPD_VPC_WALLET_ERROR, List.of(//
      "Cause: The agent failed to store VPC user credentials.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " Most likely, it's a filesystem-related error. Troubleshoot it."
        + " Try to restart the command. If error persist, contact Oracle Support."
    )),

    entry(CHW_CHECKS_ERROR, List.of(//
      "Cause: One of the checks has failed.", //
      "Action: This message will be accompanied by other status messages indicating while the check has failed"
        + ". The error message should be self-explationary."
        + " If there are any question about it, please contact Oracle Support."
    )),


    entry(UCW_QUERY_WALLET_ERROR, List.of(//
      "Cause: Failed to get data from the wallet.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " If it's a filesystem-related error, troubleshoot it. Try to restart the command."
        + " If error persist, contact Oracle Support."
    )),

    entry(UCW_GET_VPCUSER_ERROR, List.of(//
      "Cause: Failed to get data from the wallet.", //
      "Action: This message should be accompanied by other error messages indicating the cause of the error."
        + " If call to the cloud API failed, verity network connectivity to the cloud endpoint."
        + " Check the log file for more information. If it's a filesystem-related error, troubleshoot it."
        + " Try to restart the command."
        + " If error persist, contact Oracle Support."
    )),

    entry(METADATA_FILE_OPEN_EXCEPTION, List.of(//
      "Cause: Failed to open metadata file.", //
      "Action: Check permissions on the specified file, so that agent process can read it."
        + " If file is not found, contact Oracle Support."
    )),

    entry(METADATA_JSON_PROCESSING_EXCEPTION, List.of(//
      "Cause: Failed to process metadata file.", //
      "Action: Check that file is a valid JSON file."
    )),

    entry(METADATA_GLOBAL_DIR_EXCEPTION, List.of(//
      "Cause: Failed to create directory to hold metadata.", //
      "Action: Check that directory can be created in the specified location."
    )),

    entry(METADATA_FILE_SAVE_EXCEPTION, List.of(//
      "Cause: Failed to save metadata file.", //
      "Action: Check permissions on the specified file and the parent directory."
    )),

    entry(METADATA_STATE_EXCEPTION, List.of(//
        "Cause: Internal metadata is not fully updated.", //
        "Action: Please provide the recovery service endpoint using 'rcv add protected_database."
    )),

    entry(PDB_METADATA_LOAD_EXCEPTION, List.of(//
      "Cause: Failed to read file because of filesystem error.", //
      "Action: Check permissions on the specified path, so that the backup process can read the metadata file."
    )),

    entry(PDB_METADATA_SAVE_EXCEPTION, List.of(//
      "Cause: Failed to save file because of filesystem error.", //
      "Action: Check permissions on the specified path, so that the backup process can write to the metadata file."
    )),

    entry(PDB_METADATA_SAVE_ERROR, List.of(//
      "Cause: Failed to save file because of filesystem error.", //
      "Action: Check permissions on the specified path, so that the backup process can write to the metadata file."
    )),

    entry(WALLET_CREATE_WALLET_EXCEPTION, List.of(//
      "Cause: Failed to create a wallet in the filesystem.", //
      "Action: Check permissions on the specified path, so that the backup process can create a wallet."
        + " Try to restart the command. If error persist, contact Oracle Support."
    )),

    entry(WALLET_ADD_CREDENTIAL_EXCEPTION, List.of(//
      "Cause: Failed to add credential to a wallet.", //
      "Action: Check permissions on the specified path, so that the backup process can update a wallet."
        + " Try to restart the command. If error persist, contact Oracle Support."
    )),

    entry(WALLET_WALLET_WORK_EXCEPTION, List.of(//
      "Cause: The operation on the wallet has failed.", //
      "Action: Check permissions on the specified path, so that the backup process can read the wallet."
        + " Try to restart the command. If error persist, contact Oracle Support."
    )),

    entry(RCVS_GET_PROTECTED_DATABASE_EXCEPTION, List.of(//
      "Cause: The call to the cloud API to get details about the protected database failed.", //
      "Action: Check the log message and the log file for more information."
        + " The log file can contain links to further troubleshoot the API failure."
    )),

    entry(RCVS_GET_PROTECTION_POLICY_EXCEPTION, List.of(//
      "Cause: The call to the cloud API to get details about the protection policy failed.", //
      "Action: Check the log message and the log file for more information."
        + " The log file can contain links to further troubleshoot the API failure."
    )),

    entry(OCI_DATABASE_API_EXCEPTION, List.of(//
      "Cause: The call to the cloud API has failed.", //
      "Action: Check the log message and the log file for more information."
        + " The log file can contain links to further troubleshoot the API failure."
    )));
}
