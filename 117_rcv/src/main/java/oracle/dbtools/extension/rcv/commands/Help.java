/*
 * Gives static access to one resource bundle of help messages. A single private instance is built
 * when the class initializes, using a fixed bundle name and the class loader of this class. Every
 * static method hands its work to that instance's inherited lookup methods. The constants are the
 * keys callers pass in.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Extends MessagesBase, so bundle loading, lookup and placeholder formatting come from the base
 * class. This class only supplies the bundle name and the loader, and it exposes them statically.
 */
public class Help extends MessagesBase {

	/**
	 * Each constant's value is exactly its own field name. The string value, not the field name,
	 * is what the lookup receives as a key, so changing a value changes which bundle entry is read
	 * even if the field name stays the same.
	 */
	public static final String CONFIGURE_LOG = "CONFIGURE_LOG";
	public static final String RUN_CHECKS = "RUN_CHECKS";
	public static final String SHOW_PROTECTION_POLICY = "SHOW_PROTECTION_POLICY";
	public static final String IMPORT_RESOURCE_COMPARTMENT_ID_SH = "IMPORT_RESOURCE_COMPARTMENT_ID_SH";
	public static final String FORCE_SH = "FORCE_SH";
	public static final String ALIAS_SH = "ALIAS_SH";
	public static final String RETENTION_PERIOD_SH = "RETENTION_PERIOD_SH";
	public static final String DATABASE_ID_SH = "DATABASE_ID_SH";
	public static final String OCI_CONFIG_SH = "OCI_CONFIG_SH";
	/**
	 * The constants are in no particular order. Search for a name before adding a key, because a
	 * second field with the same name will not compile.
	 */
	public static final String CONFIGURE_RMAN_ENV_EX = "CONFIGURE_RMAN_ENV_EX";
	public static final String VCN_ID_SH = "VCN_ID_SH";
	public static final String RCV_EX = "RCV_EX";
	public static final String SHOW_RMAN_EX = "SHOW_RMAN_EX";
	public static final String ADD_REALTIME_REDO = "ADD_REALTIME_REDO";
	public static final String WALLET_SH = "WALLET_SH";
	public static final String CONFIGURE_DATABASE_EX = "CONFIGURE_DATABASE_EX";
	/**
	 * Many keys share a stem, with one plain form and one that has _EX appended, such as
	 * CONFIGURE_RMAN here and CONFIGURE_RMAN_EX further down. They are separate strings, so each
	 * one needs its own entry wherever the messages are defined.
	 */
	public static final String CONFIGURE_RMAN = "CONFIGURE_RMAN";
	public static final String SHOW_CHECKS_EX = "SHOW_CHECKS_EX";
	public static final String JOB_TYPE_SH = "JOB_TYPE_SH";
	public static final String DISPLAY_NAME_SH = "DISPLAY_NAME_SH";
	public static final String SHOW_PROTECTION_POLICY_EX = "SHOW_PROTECTION_POLICY_EX";
	public static final String COMPRESSION_RATIO_SH = "COMPRESSION_RATIO_SH";
	public static final String RCV = "RCV";
	public static final String REMOVE_DATABASE = "REMOVE_DATABASE";
	public static final String BACKUP_DATABASE_EX = "BACKUP_DATABASE_EX";
	public static final String AUTO_DISCOVER_SH = "AUTO_DISCOVER_SH";
	public static final String IMPORT = "IMPORT";
	public static final String SHOW_DATABASE_EX = "SHOW_DATABASE_EX";
	public static final String SHOW_RESTORE_RANGE = "SHOW_RESTORE_RANGE";
	public static final String ADD_RECOVERY_SERVICE_SUBNET_EX = "ADD_RECOVERY_SERVICE_SUBNET_EX";
	public static final String CONFIG_SH = "CONFIG_SH";
	public static final String SUBNET_ID_SH = "SUBNET_ID_SH";
	public static final String CONFIGURE_RECOVERY_SERVICE_SUBNET_EX = "CONFIGURE_RECOVERY_SERVICE_SUBNET_EX";
	public static final String REMOVE = "REMOVE";
	public static final String METHOD_SH = "METHOD_SH";
	public static final String ADD_SCHEDULE = "ADD_SCHEDULE";
	public static final String REMOVE_RESOURCE_ID_SH = "REMOVE_RESOURCE_ID_SH";
	public static final String FETCH = "FETCH";
	public static final String ADD_DATABASE_EX = "ADD_DATABASE_EX";
	public static final String ADD_PROTECTION_POLICY = "ADD_PROTECTION_POLICY";
	public static final String IMPORT_DATABASE_ID_SH = "IMPORT_DATABASE_ID_SH";
	public static final String LOG_LEVEL_SH = "LOG_LEVEL_SH";
	public static final String ADD_DATABASE = "ADD_DATABASE";
	public static final String REMOVE_DATABASE_EX = "REMOVE_DATABASE_EX";
	public static final String RUN = "RUN";
	public static final String ADD_RECOVERY_SERVICE_SUBNET = "ADD_RECOVERY_SERVICE_SUBNET";
	public static final String REALTIME_REDO_SH = "REALTIME_REDO_SH";
	public static final String SHOW_AUTHENTICATION_EX = "SHOW_AUTHENTICATION_EX";
	public static final String DB_UNIQUE_NAME_SH = "DB_UNIQUE_NAME_SH";
	public static final String CONFIGURE_RESOURCE_ID_SH = "CONFIGURE_RESOURCE_ID_SH";
	public static final String CONFIGURE_RECOVERY_SERVICE_SUBNET = "CONFIGURE_RECOVERY_SERVICE_SUBNET";
	public static final String PROTECTION_POLICY_NAME_SH = "PROTECTION_POLICY_NAME_SH";
	public static final String ADD = "ADD";
	public static final String CONFIG_NAME_SH = "CONFIG_NAME_SH";
	public static final String PASSWORD_SH = "PASSWORD_SH";
	public static final String LEVEL_SH = "LEVEL_SH";
	public static final String CONFIGURE_DATABASE = "CONFIGURE_DATABASE";
	public static final String CONFIGURE_PROTECTION_POLICY = "CONFIGURE_PROTECTION_POLICY";
	public static final String REMOVE_SCHEDULE_EX = "REMOVE_SCHEDULE_EX";
	public static final String ADD_REALTIME_REDO_EX = "ADD_REALTIME_REDO_EX";
	public static final String CONFIG_VALUE_SH = "CONFIG_VALUE_SH";
	public static final String BACKUP = "BACKUP";
	public static final String REMOVE_REALTIME_REDO = "REMOVE_REALTIME_REDO";
	public static final String BACKUP_DATABASE = "BACKUP_DATABASE";
	public static final String RECOVERY_SERVICE_SUBNETS_SH = "RECOVERY_SERVICE_SUBNETS_SH";
	public static final String REMOVE_REALTIME_REDO_EX = "REMOVE_REALTIME_REDO_EX";
	public static final String SBT_LIBRARY_SH = "SBT_LIBRARY_SH";
	public static final String ENDPOINT_SH = "ENDPOINT_SH";
	public static final String NEW_COMPARTMENT_ID_SH = "NEW_COMPARTMENT_ID_SH";
	public static final String SHOW_CHECKS = "SHOW_CHECKS";
	public static final String SHOW_COMPARTMENT_ID_SH = "SHOW_COMPARTMENT_ID_SH";
	public static final String CONFIGURE_PROTECTION_POLICY_EX = "CONFIGURE_PROTECTION_POLICY_EX";
	public static final String REMOVE_PROTECTION_POLICY = "REMOVE_PROTECTION_POLICY";
	public static final String SHOW_AUTHENTICATION = "SHOW_AUTHENTICATION";
	public static final String REMOVE_SCHEDULE = "REMOVE_SCHEDULE";
	public static final String IMPORT_DATABASE_EX = "IMPORT_DATABASE_EX";
	public static final String SHOW_SCHEDULE_EX = "SHOW_SCHEDULE_EX";
	public static final String DELETE_AFTER_SH = "DELETE_AFTER_SH";
	public static final String ADD_SCHEDULE_EX = "ADD_SCHEDULE_EX";
	public static final String POLICY_LOCKED_DATETIME_SH = "POLICY_LOCKED_DATETIME_SH";
	public static final String CONFIGURE_LOG_EX = "CONFIGURE_LOG_EX";
	public static final String ORACLE_SID_SH = "ORACLE_SID_SH";
	public static final String PROFILE_NAME_SH = "PROFILE_NAME_SH";
	public static final String CONFIGURE_SCHEDULE_EX = "CONFIGURE_SCHEDULE_EX";
	public static final String CONFIGURE_AUTHENTICATION_EX = "CONFIGURE_AUTHENTICATION_EX";
	public static final String SHOW_RESTORE_RANGE_EX = "SHOW_RESTORE_RANGE_EX";
	public static final String PROTECTION_POLICY_ID_SH = "PROTECTION_POLICY_ID_SH";
	public static final String IMPORT_DATABASE = "IMPORT_DATABASE";
	public static final String VALIDATE_SH = "VALIDATE_SH";
	public static final String SHOW_RMAN = "SHOW_RMAN";
	public static final String SHOW_RECOVERY_SERVICE_SUBNET_EX = "SHOW_RECOVERY_SERVICE_SUBNET_EX";
	public static final String SHOW_DATABASE = "SHOW_DATABASE";
	public static final String ADD_SYSBACKUP_USER_ORACLE_HOME_SH = "ADD_SYSBACKUP_USER_ORACLE_HOME_SH";
	public static final String SHOW = "SHOW";
	public static final String CONFIGURE_RMAN_EX = "CONFIGURE_RMAN_EX";
	public static final String ID_SH = "ID_SH";
	public static final String CONFIGURE_RMAN_ENV = "CONFIGURE_RMAN_ENV";
	public static final String SUBNETS_SH = "SUBNETS_SH";
	public static final String GROUP_SH = "GROUP_SH";
	public static final String CONFIGURE_AUTHENTICATION = "CONFIGURE_AUTHENTICATION";
	public static final String ADD_RESOURCE_COMPARTMENT_ID_SH = "ADD_RESOURCE_COMPARTMENT_ID_SH";
	public static final String CONFIGURE = "CONFIGURE";
	public static final String FETCH_TASK = "FETCH_TASK";
	public static final String REMOVE_PROTECTION_POLICY_EX = "REMOVE_PROTECTION_POLICY_EX";
	public static final String NAME_SH = "NAME_SH";
	public static final String GENERATE_CONFIG_ONLY_SH = "GENERATE_CONFIG_ONLY_SH";
	public static final String CONFIGURE_SCHEDULE = "CONFIGURE_SCHEDULE";
	public static final String ADD_DB_ORACLE_HOME_SH = "ADD_DB_ORACLE_HOME_SH";
	public static final String SHOW_RECOVERY_SERVICE_SUBNET = "SHOW_RECOVERY_SERVICE_SUBNET";
	public static final String ADD_PROTECTION_POLICY_EX = "ADD_PROTECTION_POLICY_EX";
	public static final String SHOW_SCHEDULE = "SHOW_SCHEDULE";
	public static final String RUN_CHECKS_EX = "RUN_CHECKS_EX";
	public static final String INTERVAL_SH = "INTERVAL_SH";
	public static final String FETCH_TASK_EX = "FETCH_TASK_EX";
	public static final String CHANGE_RATE_SH = "CHANGE_RATE_SH";

    /**
     * The bundle name equals this class's fully qualified name. Moving or renaming the class does
     * not update this string, so the two can drift apart.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.rcv.commands.Help";
    /**
     * Created eagerly during class initialization. Because the constructor is private, this is the
     * only instance, and every caller shares it through the static methods.
     */
    private static final Help INSTANCE = new Help();

    /**
     * Passes the loader that loaded this class, so the bundle is resolved through that loader
     * rather than one chosen by the caller.
     */
    private Help() {
        super(BUNDLE_NAME, Help.class.getClassLoader());
    }
    
    /**
     * Returns the bundle object held by the shared instance, so callers can read keys directly
     * without any placeholder formatting.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Returns a string for a key from the resource bundle
     * 
     * @param key key to lookup in the bundle
     * @return string from the bundle after substituting any placeholders <code>{n}</code>
     */
    public static String getString(String key) {
        // Delegates to the instance lookup. The Javadoc above says placeholders are substituted in
        // the returned text.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Returns a string for a key from the resource bundle
     * 
     * @param key key to lookup in the bundle
     * @return string from the bundle after substituting any placeholders <code>{n}</code>
     */
    public static String get(String key) {
        // Behaves exactly like getString. It is a shorter name with the same result for the same
        // key.
        return getString(key);
    }
    
    /**
     * Returns a formatted string of the given message with the arguments substituted<br>
     * This call will look up the message by the key, and then may perform further substitution on the message if it's a resource bundle message,
     * and is not already formatted.<br>
     * 
     * @param key key of message to lookup in the bundle
     * @param arguments - array of arguments replacing the {n}, must at least match the {x} for the last argument
     * 
     * @return formatted string from bundle after additional substitution of any passed in arguments
     */
    public static String format(String key, Object... arguments) {
        // The arguments go through as a varargs array. A call with no arguments passes an empty
        // array rather than null.
        return INSTANCE.formatImpl(key, arguments);
    }
    
    /**
     * Return the localized Integer value for the given key
     * @param key The key used to look up the Integer value in the resource bundle
     * @return The localized Integer equivalent of the key lookup value
     */
    public static Integer getInteger(String key) {
        // Delegates to the base class for the numeric lookup. The boxed Integer return type means
        // the result is an object rather than a primitive int.
        return INSTANCE.getIntegerImpl(key);
    }
}
