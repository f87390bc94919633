/*
 * Supplies the message keys and static lookups for the texts of check results. Each constant's
 * value is its own name and serves as a key into the resource bundle named after this class. A
 * single private instance is created when the class loads and is given that bundle name and this
 * class's loader. Every static method forwards to that instance's inherited lookup methods.
 */
package oracle.dbtools.extension.rcv.workflows.check.rtrt;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class CheckMessages extends MessagesBase {

    /**
     * Each key's string value is spelled exactly like its constant name, so a bundle entry must
     * use that same spelling to be found.
     */
    public static final String WALLET_NOT_IN_ASM = "WALLET_NOT_IN_ASM";
    public static final String MISSING_PATCHES_ACTION_PLAN = "MISSING_PATCHES_ACTION_PLAN";
    public static final String SSH_OK = "SSH_OK";
    public static final String FAILED_TO_GET_PROTECTED_DATABASE_INFO = "FAILED_TO_GET_PROTECTED_DATABASE_INFO";
    public static final String SERVER_SEPS_WALLET_ACCESSIBLE = "SERVER_SEPS_WALLET_ACCESSIBLE";
    public static final String INVALID_WALLET_ROOT = "INVALID_WALLET_ROOT";
    public static final String DATABASE_NOT_ONBOARDED = "DATABASE_NOT_ONBOARDED";
    public static final String ADD_USER_TO_ASM_GROUP = "ADD_USER_TO_ASM_GROUP";
    public static final String MISSING_PATCHES = "MISSING_PATCHES";
    public static final String FILE_PERMISSIONS_CONFIG_FILE_INSECURE = "FILE_PERMISSIONS_CONFIG_FILE_INSECURE";
    public static final String ADD_USER_TO_CORRECT_GROUP = "ADD_USER_TO_CORRECT_GROUP";
    public static final String EXPIRED_SSH_PASSWORD = "EXPIRED_SSH_PASSWORD";
    public static final String SERVER_SEPS_NOT_ACCESSIBLE = "SERVER_SEPS_NOT_ACCESSIBLE";
    public static final String BACKUP_HEALTH_NO_BACKUPS = "BACKUP_HEALTH_NO_BACKUPS";
    public static final String WALLET_ROOT_NOT_CONFIGURED = "WALLET_ROOT_NOT_CONFIGURED";
    public static final String INVALID_REDO_TRANSPORT_USER = "INVALID_REDO_TRANSPORT_USER";
    public static final String BACKUPS_PROTECTED = "BACKUPS_PROTECTED";
    public static final String SSH_FAILED = "SSH_FAILED";
    public static final String FILE_PERMISSIONS_INSECURE = "FILE_PERMISSIONS_INSECURE";
    public static final String WALLET_ROOT_MUST_BE_SHARED = "WALLET_ROOT_MUST_BE_SHARED";
    public static final String SERVER_SEPS_DOES_NOT_EXIST = "SERVER_SEPS_DOES_NOT_EXIST";
    public static final String SERVER_SEPS_NOT_DIRECTORY = "SERVER_SEPS_NOT_DIRECTORY";
    public static final String SERVER_SEPS_ACTION_PLAN = "SERVER_SEPS_ACTION_PLAN";
    public static final String ASM_WALLET_READY = "ASM_WALLET_READY";
    public static final String FILE_PERMISSIONS_UNABLE_TO_VERIFY = "FILE_PERMISSIONS_UNABLE_TO_VERIFY";
    public static final String UNCONFIGURED_WALLET_ROOT_ACTION_PLAN = "UNCONFIGURED_WALLET_ROOT_ACTION_PLAN";
    public static final String WALLET_ROOT_CONFIGURED_CORRECTLY = "WALLET_ROOT_CONFIGURED_CORRECTLY";
    public static final String FAILED_TO_CHECK_GROUP_MEMBERSHIP = "FAILED_TO_CHECK_GROUP_MEMBERSHIP";
    public static final String INVALID_REDO_TRANSPORT_USER_ACTION_PLAN = "INVALID_REDO_TRANSPORT_USER_ACTION_PLAN";
    public static final String MISSING_ASM_GROUP = "MISSING_ASM_GROUP";
    public static final String SHARED_WALLET_ROOT_ACTION_PLAN = "SHARED_WALLET_ROOT_ACTION_PLAN";
    public static final String UNCONFIGURED_WALLET_ROOT = "UNCONFIGURED_WALLET_ROOT";
    public static final String UPDATE_SSH_PASSWORD = "UPDATE_SSH_PASSWORD";
    public static final String DATABASE_OWNER_CANNOT_RUN_ASMCMD = "DATABASE_OWNER_CANNOT_RUN_ASMCMD";


    /**
     * This is the base name for the bundle lookup and equals this class's fully qualified name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages";
    /**
     * This is the only instance, because the constructor is private. It is created during class
     * initialization, so callers of the static methods need no setup.
     */
    private static final CheckMessages INSTANCE = new CheckMessages();

    private CheckMessages() {
        // The bundle is resolved through the loader that loaded this class.
        super(BUNDLE_NAME, CheckMessages.class.getClassLoader());
    }

    /**
     * Exposes the bundle held by the single instance, for callers that need raw access to it.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * This is an alias for getString and returns the same result for the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * The arguments fill the placeholders of the text stored under the key, using the inherited
     * formatImpl.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * The key's value is read as an Integer through the inherited getIntegerImpl.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
