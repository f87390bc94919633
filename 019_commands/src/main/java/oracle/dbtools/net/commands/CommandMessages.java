/*
 * Gives command code one static access point to its localized message texts: each public constant
 * is a lookup key, and every static method forwards the key to a single eagerly built instance.
 * That instance's MessagesBase parent was given the CommandMessages bundle name and this class's
 * loader when it was constructed. Reading one of the String constants does not initialize the
 * class, because they are compile-time constants inlined at the use site. The first static method
 * call does initialize it, building the instance before the call proceeds.
 */
package oracle.dbtools.net.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Extends MessagesBase to reuse its bundle lookup and formatting, adding only the keys and static
 * wrappers around the single instance.
 */
public class CommandMessages extends MessagesBase {

     /**
      * Each key's value is identical to its field name, so the message text is looked up under
      * exactly that string. The constants follow no alphabetical or grouped order, so a new one
      * can go anywhere as long as its value matches the bundle entry.
      */
     public static final String DBC_CRED_UPDATE_ERR = "DBC_CRED_UPDATE_ERR";
     public static final String DBC_TRANSFER_METHOD = "DBC_TRANSFER_METHOD";
     public static final String OCI_INCORRENT_OCID_OR_DISPLAY_NAME = "OCI_INCORRENT_OCID_OR_DISPLAY_NAME";
     public static final String OCI_PEMFILE_INVALID = "OCI_PEMFILE_INVALID";
     public static final String OCI_REGION_ERROR = "OCI_REGION_ERROR";
     public static final String CS_PROFILE_OR_CRED_REQ = "CS_PROFILE_OR_CRED_REQ";
     public static final String CS_DELETE_ERR = "CS_DELETE_ERR";
     public static final String DBC_CRED_CREATED = "DBC_CRED_CREATED";
     public static final String OCI_REGION_CLEARED = "OCI_REGION_CLEARED";
     public static final String CSCREDCLR = "CSCREDCLR";
     public static final String OCI_PROFILE_NOT_SET = "OCI_PROFILE_NOT_SET";
     public static final String CS_CMD_HELP = "CS_CMD_HELP";
     public static final String OCI_INCORRECT_SYNTAX = "OCI_INCORRECT_SYNTAX";
     public static final String CSPROFILE_ERROR = "CSPROFILE_ERROR";
     public static final String OCI_CREATING_BASTION = "OCI_CREATING_BASTION";
     public static final String CSCREDENTIAL = "CSCREDENTIAL";
     public static final String DBC_USER_EXP = "DBC_USER_EXP";
     public static final String DBC_TRANSFER_MISSING = "DBC_TRANSFER_MISSING";
     public static final String OCI_PROFILE_NOT_VALID = "OCI_PROFILE_NOT_VALID";
     public static final String OCI_REGION_SET = "OCI_REGION_SET";
     public static final String DBC_CRED_LIST_ERR = "DBC_CRED_LIST_ERR";
     public static final String DBC_CRED_PROFILE_INVALID = "DBC_CRED_PROFILE_INVALID";
     public static final String CSPROFSET = "CSPROFSET";
     public static final String OCI_HOST = "OCI_HOST";
     public static final String CS_DELETE_OBJ = "CS_DELETE_OBJ";
     public static final String OCI_PROFILES = "OCI_PROFILES";
     public static final String CSOCIURL = "CSOCIURL";
     public static final String DBCC_CMD_HELP = "DBCC_CMD_HELP";
     public static final String CSFORMATBAD = "CSFORMATBAD";
     public static final String CS_GET_OBJ = "CS_GET_OBJ";
     public static final String OCI_CONNECTION_CLEARED = "OCI_CONNECTION_CLEARED";
     public static final String OCI_INCORRECT_OCID = "OCI_INCORRECT_OCID";
     public static final String CSNOTEXIST = "CSNOTEXIST";
     public static final String OCI_CONN_PASSED = "OCI_CONN_PASSED";
     public static final String CSMISSING_PROFILE = "CSMISSING_PROFILE";
     public static final String CS_DBDIR_ERR = "CS_DBDIR_ERR";
     public static final String DBC_CRED_DROP_ERR = "DBC_CRED_DROP_ERR";
     public static final String CS_GET_ERR = "CS_GET_ERR";
     public static final String CSMISSINGVALUE = "CSMISSINGVALUE";
     public static final String DBC_CRED_UPDATED = "DBC_CRED_UPDATED";
     public static final String CSMISSING_CREDENTIAL = "CSMISSING_CREDENTIAL";
     public static final String DBC_CRED_INCOMPLETE = "DBC_CRED_INCOMPLETE";
     public static final String DBC_CRED_ENABLED = "DBC_CRED_ENABLED";
     public static final String CSTRANSFERCLR = "CSTRANSFERCLR";
     public static final String CS_PROFILE_AND_CRED = "CS_PROFILE_AND_CRED";
     public static final String DBC_PKEY_UNREADABLE = "DBC_PKEY_UNREADABLE";
     public static final String DBC_PUT_OBJ = "DBC_PUT_OBJ";
     public static final String DBC_CRED_INVALID = "DBC_CRED_INVALID";
     public static final String DBC_PASS_EXP = "DBC_PASS_EXP";
     public static final String DBC_CRED_ENABLE_ERR = "DBC_CRED_ENABLE_ERR";
     public static final String CSCREDSET = "CSCREDSET";
     public static final String DBC_CRED_CR8_FAIL = "DBC_CRED_CR8_FAIL";
     public static final String OCI_CREATING_SSH_TUNNEL = "OCI_CREATING_SSH_TUNNEL";
     public static final String CSMISSING_URL = "CSMISSING_URL";
     public static final String DBC_PROFILE_KWD = "DBC_PROFILE_KWD";
     public static final String OCI_PROFILE_INVALID = "OCI_PROFILE_INVALID";
     public static final String DBC_UNEXPECTED = "DBC_UNEXPECTED";
     public static final String OCI_CMD_HELP = "OCI_CMD_HELP";
     public static final String CSURL_NOT_OBJECT = "CSURL_NOT_OBJECT";
     public static final String OCI_INCORRECT_PROVIDED_OCID = "OCI_INCORRECT_PROVIDED_OCID";
     public static final String DBC_CRED_EXISTS = "DBC_CRED_EXISTS";
     public static final String DBC_PUT_ERR = "DBC_PUT_ERR";
     public static final String OCI_RETRIEVING_WALLET = "OCI_RETRIEVING_WALLET";
     public static final String OCI_CONN_HELP = "OCI_CONN_HELP";
     public static final String OCI_CREATING_SESSION = "OCI_CREATING_SESSION";
     public static final String OCI_DUPLICATE_DISPLAY_NAME = "OCI_DUPLICATE_DISPLAY_NAME";
     public static final String OCI_RETRIEVING_CONNECTION_DETAILS = "OCI_RETRIEVING_CONNECTION_DETAILS";
     public static final String CS_PEEK_ERR = "CS_PEEK_ERR";
     public static final String OCI_PROFILE_CLEARED = "OCI_PROFILE_CLEARED";
     public static final String CSCLEARED = "CSCLEARED";
     public static final String DBC_CRED_CR8_OCI = "DBC_CRED_CR8_OCI";
     public static final String CSPROFILE = "CSPROFILE";
     public static final String DBC_MISSING_CRED = "DBC_MISSING_CRED";
     public static final String CS_SET_HELP = "CS_SET_HELP";
     public static final String OCI_ESTABLISHING_CONNECTION = "OCI_ESTABLISHING_CONNECTION";
     public static final String OCI_FILE_SAVED = "OCI_FILE_SAVED";
     public static final String CSPROFCLR = "CSPROFCLR";
     public static final String CS_PUT_ERR = "CS_PUT_ERR";
     public static final String CSURL_SPEC = "CSURL_SPEC";
     public static final String DBC_PASSWORD_PROMPT = "DBC_PASSWORD_PROMPT";
     public static final String DBC_PKEY_DUP = "DBC_PKEY_DUP";
     public static final String DBC_CRED_DISABLED = "DBC_CRED_DISABLED";
     public static final String DBC_NO_PROFILE = "DBC_NO_PROFILE";
     public static final String OCI_REGION_CURRENT = "OCI_REGION_CURRENT";
     public static final String OCI_CONN_FAILED = "OCI_CONN_FAILED";
     public static final String CS_PUT_OBJ = "CS_PUT_OBJ";
     public static final String OCI_INVALID_OCID = "OCI_INVALID_OCID";
     public static final String OCID_REGION_SUBSCRIBED = "OCID_REGION_SUBSCRIBED";
     public static final String DBC_CRED_KWD = "DBC_CRED_KWD";
     public static final String CSTRANSFERSET = "CSTRANSFERSET";
     public static final String DBC_CRED_DISABLE = "DBC_CRED_DISABLE";
     public static final String OCI_CONN_REST_HELP = "OCI_CONN_REST_HELP";
     public static final String DBC_CRED_DROPPED = "DBC_CRED_DROPPED";
     public static final String DBC_CRED_DISABLE_ERR = "DBC_CRED_DISABLE_ERR";

    /**
     * Base name handed to MessagesBase; it spells out this class's package and simple name, so
     * moving or renaming the class does not change this string on its own.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.net.commands.CommandMessages"; //$NON-NLS-1$

    /**
     * Created during class initialization, which the JVM runs once and under a lock, so every
     * static method sees the same fully constructed instance without further synchronization.
     */
    private static final CommandMessages INSTANCE = new CommandMessages();

    /**
     * Private so that INSTANCE stays the only object. The base class is given the loader that
     * loaded CommandMessages together with the base name.
     */
    private CommandMessages() {
        super(BUNDLE_NAME, CommandMessages.class.getClassLoader());
    }

    /**
     * Exposes the ResourceBundle held by the instance, for callers that need the whole bundle
     * rather than one string.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Looks up one message by key through the base class; callers pass one of the constants above
     * so the key matches the bundle entry.
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias for getString with identical behaviour, letting call sites read
     * CommandMessages.get(KEY).
     */
    public static String get(final String key) {
        return CommandMessages.getString(key);
    }

    /**
     * Fills the placeholders of the message for key with arguments. With no arguments Java passes
     * an empty array, not null, and an explicit null array reaches formatImpl unchanged.
     */
    public static String format(final String key, final Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Reads the message for key as an Integer through the base class, for bundle entries that hold
     * numbers rather than text.
     */
    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
