/*
 * Exposes a resource bundle of localized strings through static methods backed by one private
 * instance of the shared message base class. Callers pass one of the key constants below to
 * getString, get, format or getInteger, and each of these delegates to the instance built when the
 * class loads. No setup call is needed before first use.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends oracle.dbtools.core.l8n.MessagesBase {

  /**
   * Each constant's value equals its own name and serves as a lookup key into the bundle, so
   * renaming a constant changes nothing, but changing its value needs a matching bundle entry.
   */
  public static final String ADD = "ADD";
  /**
   * Keys ending in _SH have no unsuffixed partner among these constants, for example
   * CONFIG_NAME_SH or PASSWORD_SH.
   */
  public static final String CONFIG_NAME_SH = "CONFIG_NAME_SH";
  /**
   * Every unsuffixed key has a partner ending in _EX, for example UPDATE and UPDATE_EX; a new
   * unsuffixed key added without its _EX partner breaks that pairing.
   */
  public static final String UPDATE_EX = "UPDATE_EX";
  public static final String CONFIGURE_LOG = "CONFIGURE_LOG";
  public static final String PASSWORD_SH = "PASSWORD_SH";
  public static final String LEVEL_SH = "LEVEL_SH";
  public static final String SHOW_PROTECTED_DATABASE_EX = "SHOW_PROTECTED_DATABASE_EX";
  public static final String RUN_CHECKS = "RUN_CHECKS";
  public static final String ADD_PROTECTED_DATABASE_EX = "ADD_PROTECTED_DATABASE_EX";
  public static final String SHOW_BACKUP_CONFIG = "SHOW_BACKUP_CONFIG";
  public static final String SHOW_PROTECTION_POLICY = "SHOW_PROTECTION_POLICY";
  public static final String ADD_PROTECTED_DATABASE = "ADD_PROTECTED_DATABASE";
  public static final String CONFIG_VALUE_SH = "CONFIG_VALUE_SH";
  public static final String BACKUP = "BACKUP";
  public static final String CONFIGURE_BACKUP_EX = "CONFIGURE_BACKUP_EX";
  public static final String FORCE_SH = "FORCE_SH";
  public static final String UPDATE_PROTECTED_DATABASE_EX = "UPDATE_PROTECTED_DATABASE_EX";
  public static final String RECOVERY_SERVICE_SUBNETS_SH = "RECOVERY_SERVICE_SUBNETS_SH";
  public static final String SBT_LIBRARY_SH = "SBT_LIBRARY_SH";
  public static final String ENABLE_EX = "ENABLE_EX";
  public static final String DATABASE_ID_SH = "DATABASE_ID_SH";
  public static final String ENDPOINT_SH = "ENDPOINT_SH";
  public static final String DISABLE_REALTIME_REDO_EX = "DISABLE_REALTIME_REDO_EX";
  public static final String DISABLE = "DISABLE";
  public static final String OCI_CONFIG_SH = "OCI_CONFIG_SH";
  public static final String CONFIGURE_EX = "CONFIGURE_EX";
  public static final String BACKUP_PROTECTED_DATABASE_EX = "BACKUP_PROTECTED_DATABASE_EX";
  public static final String VCN_ID_SH = "VCN_ID_SH";
  public static final String RCV_EX = "RCV_EX";
  public static final String ENABLE = "ENABLE";
  public static final String UPDATE_PROTECTED_DATABASE = "UPDATE_PROTECTED_DATABASE";
  public static final String REMOVE_PROTECTED_DATABASE = "REMOVE_PROTECTED_DATABASE";
  public static final String BACKUP_EX = "BACKUP_EX";
  public static final String FETCH_EX = "FETCH_EX";
  public static final String SHOW_EX = "SHOW_EX";
  public static final String DISPLAY_NAME_SH = "DISPLAY_NAME_SH";
  public static final String SHOW_PROTECTION_POLICY_EX = "SHOW_PROTECTION_POLICY_EX";
  public static final String CONFIGURE_LOG_EX = "CONFIGURE_LOG_EX";
  public static final String UPDATE_ZRCV_CONFIG_EX = "UPDATE_ZRCV_CONFIG_EX";
  public static final String PROFILE_NAME_SH = "PROFILE_NAME_SH";
  public static final String COMPARTMENT_ID_SH = "COMPARTMENT_ID_SH";
  public static final String RCV = "RCV";
  public static final String CONFIGURE_AUTHENTICATION_EX = "CONFIGURE_AUTHENTICATION_EX";
  public static final String REMOVE_EX = "REMOVE_EX";
  public static final String DISABLE_REALTIME_REDO = "DISABLE_REALTIME_REDO";
  public static final String RUN_EX = "RUN_EX";
  public static final String ENABLE_REALTIME_REDO = "ENABLE_REALTIME_REDO";
  public static final String PROTECTION_POLICY_ID_SH = "PROTECTION_POLICY_ID_SH";
  public static final String VALIDATE_SH = "VALIDATE_SH";
  public static final String SHOW_RECOVERY_SERVICE_SUBNET_EX = "SHOW_RECOVERY_SERVICE_SUBNET_EX";
  public static final String ADD_RECOVERY_SERVICE_SUBNET_EX = "ADD_RECOVERY_SERVICE_SUBNET_EX";
  public static final String ENABLE_REALTIME_REDO_EX = "ENABLE_REALTIME_REDO_EX";
  public static final String SUBNET_ID_SH = "SUBNET_ID_SH";
  public static final String REMOVE = "REMOVE";
  public static final String SHOW_PROTECTED_DATABASE = "SHOW_PROTECTED_DATABASE";
  public static final String UPDATE = "UPDATE";
  public static final String METHOD_SH = "METHOD_SH";
  public static final String SHOW = "SHOW";
  public static final String UPDATE_ZRCV_CONFIG = "UPDATE_ZRCV_CONFIG";
  public static final String ID_SH = "ID_SH";
  public static final String DISABLE_EX = "DISABLE_EX";
  public static final String FETCH = "FETCH";
  public static final String CONFIGURE_AUTHENTICATION = "CONFIGURE_AUTHENTICATION";
  public static final String CONFIGURE = "CONFIGURE";
  public static final String FETCH_TASK = "FETCH_TASK";
  public static final String LOG_LEVEL_SH = "LOG_LEVEL_SH";
  public static final String NAME_SH = "NAME_SH";
  public static final String REMOVE_PROTECTED_DATABASE_EX = "REMOVE_PROTECTED_DATABASE_EX";
  public static final String RUN = "RUN";
  public static final String ADD_RECOVERY_SERVICE_SUBNET = "ADD_RECOVERY_SERVICE_SUBNET";
  public static final String SHOW_RECOVERY_SERVICE_SUBNET = "SHOW_RECOVERY_SERVICE_SUBNET";
  public static final String REALTIME_REDO_SH = "REALTIME_REDO_SH";
  public static final String SHOW_BACKUP_CONFIG_EX = "SHOW_BACKUP_CONFIG_EX";
  public static final String DATABASE_SIZE_SH = "DATABASE_SIZE_SH";
  public static final String ADD_EX = "ADD_EX";
  public static final String BACKUP_PROTECTED_DATABASE = "BACKUP_PROTECTED_DATABASE";
  public static final String RUN_CHECKS_EX = "RUN_CHECKS_EX";
  public static final String PROTECTION_POLICY_NAME_SH = "PROTECTION_POLICY_NAME_SH";
  public static final String CONFIGURE_BACKUP = "CONFIGURE_BACKUP";
  public static final String FETCH_TASK_EX = "FETCH_TASK_EX";

  /**
   * The bundle base name matches this class's fully qualified name and is resolved through this
   * class's loader, which the constructor passes in.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.extension.rcv.commands.Help";
  /**
   * Built once when the class initializes; BUNDLE_NAME is a compile-time constant, so it is ready
   * by then, and the private constructor leaves this as the only instance.
   */
  private static final Help INSTANCE = new Help();

  private Help() {
    super(BUNDLE_NAME, Help.class.getClassLoader());
  }

  /**
   * Returns the underlying bundle held by the singleton, for callers that need the whole
   * ResourceBundle rather than single lookups.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }
  
  /**
   * Looks up the text for one key through the singleton; what happens for a key absent from the
   * bundle is left to the base class.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Short alias that forwards to getString, so both names return the same text for a key.
   */
  public static String get(String key) {
    return getString(key);
  }
  
  /**
   * Formats the text stored under key with the given arguments through the base class, for
   * messages that take placeholders.
   */
  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }
  
  /**
   * Reads the entry under key as an Integer through the base class.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
