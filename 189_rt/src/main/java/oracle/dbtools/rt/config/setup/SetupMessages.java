package oracle.dbtools.rt.config.setup;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class used to get messages from the
 * {@link oracle.dbtools.rt.config.setup.SetupMessages} resource bundle.
 */
public class SetupMessages
{
  /**
   * Get the value of the specified key.
   *
   * @param key The key for the required message.
   *
   * @return The message that corresponds to the specified key.
   */
  public static String getString(String key)
  {
    // The lookup never throws for a missing key: it returns the key wrapped in exclamation marks,
    // so callers get visible placeholder text such as "!DB_USER!" rather than an exception.
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Get the value of the specified key.
   *
   * @param key The key for the required message.
   *
   * @return The message that corresponds to the specified key.
   */
  public static String get(String key)
  {
    // This is a shorter alias for getString, with the same missing-key behaviour.
    return getString(key);
  }

  /**
   * Get the value of the specified key and arguments
   * within the given {@link java.util.ResourceBundle}
   *
   * @param key The key for the required message.
   * @param args The arguments to substitute into the message.
   *
   * @return The message that corresponds to the specified key, and into which
   * arguments have been substituted.
   */
  public static String format(String key, Object... args)
  {
    // When the key is missing, the arguments are dropped and only the "!key!" placeholder comes
    // back. A pattern that is present but malformed still throws from MessageFormat.
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Get the integer of the specified key.
   * If the value is a single letter it is converted to it's character code.
   * 
   * @param key
   *          The key for the required message.
   * @return The integer that corresponds to the specified key.
   * 
   */
  public static Integer getInteger(String key)
  {
    // A missing key surfaces here as a NumberFormatException, because the "!key!" placeholder is
    // passed to Integer.valueOf.
    return INSTANCE.getIntegerImpl(key);
  }

  /**
   * Get the ResourceBundle for the default locale.
   */
  public static ResourceBundle getBundle()
  {
    // This returns the bundle resolved once at class load for the default locale of that moment. A
    // later change to the default locale is not reflected.
    return INSTANCE.m_bundle;
  }

  /**
   * Get the ResourceBundle for the specified locale.
   */
  public static ResourceBundle getBundle(Locale locale)
  {
    // Unlike getBundle(), each call performs a fresh lookup, which ResourceBundle may serve from
    // its own cache. A null locale falls back to the current default locale.
    return ResourceBundle.getBundle(BUNDLE_NAME,locale == null ? Locale.getDefault() : locale,
        SetupMessages.class.getClassLoader()
    );
  }
 
  /**
   * The constructor is private, so the single INSTANCE below is the only object, and every static
   * accessor goes through it.
   */
  private SetupMessages()
  {
  }

  /**
   * Get the value of the specified key.
   *
   * @param key The key for the required message.
   *
   * @return The message that corresponds to the specified key.
   */
  protected String getStringImpl(String key)
  {
    try
    {
      // ResourceBundle.getString also throws NullPointerException for a null key and
      // ClassCastException for a non-string value. Neither is caught here.
      return m_bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // Wrapping the key keeps a missing translation readable and easy to spot in output instead
      // of failing the caller.
      return "!" + key + "!";
    }
  }

  /**
   * Get the value of the specified key with the arguments substituted into it.
   *
   * @param key The key for the required message.
   * @param args The arguments to substitute into the message.
   *
   * @return The formatted message that corresponds to the specified key.
   */
  protected String formatImpl(String key, Object... args)
  {
    try
    {
      // The bundle text is used as a MessageFormat pattern, so single quotes in it act as escapes.
      // For example, the pattern "don't {0}" loses its quote and its placeholder.
      return MessageFormat.format(m_bundle.getString(key), args);
    }
    catch (MissingResourceException e)
    {
      // This is the same "!key!" fallback as getStringImpl, so a missing key looks the same from
      // both paths.
      return "!" + key + "!";
    }
  }

  /**
   * Get the value of the specified key. If the value is a single letter
   * it is converted to it's character code.
   * 
   * @param key
   *          The key for the required message.
   * @return The integer that corresponds to the specified key.
   */
  public final Integer getIntegerImpl(String key)
  {
    // The value comes through getStringImpl, so a missing key arrives here as "!key!" and is never
    // null.
    String s = getStringImpl(key);
    // Only a single letter is treated as a character. A single digit such as "7" fails
    // Character.isLetter and is parsed as the number 7.
    if (s.length() == 1 && Character.isLetter(s.charAt(0)))
    {
      // The letter's UTF-16 code is used, so "A" gives 65. The char widens to int for the Integer
      // constructor.
      return new Integer(s.charAt(0));
    }
    else
    {
      // Integer.valueOf throws NumberFormatException for anything that is not a plain decimal int,
      // including surrounding spaces.
      return Integer.valueOf(s);
    }
  }

  /**
   * The value of the {@link SetupMessages#ERR_INVALID_SYSDBA_USER} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_SYSDBA_USER
   */
  public static final String ERR_INVALID_SYSDBA_USER = "ERR_INVALID_SYSDBA_USER";
  /**
   * The value of the {@link SetupMessages#ERR_MISSING_RESTART_FILE} key as a {@code String}
   * @see SetupMessages#ERR_MISSING_RESTART_FILE
   */
  public static final String ERR_MISSING_RESTART_FILE = "ERR_MISSING_RESTART_FILE";
  /**
   * The value of the {@link SetupMessages#DB_USER} key as a {@code String}
   * @see SetupMessages#DB_USER
   */
  public static final String DB_USER = "DB_USER";
  /**
   * The value of the {@link SetupMessages#ERR_MISSING_VERSION} key as a {@code String}
   * @see SetupMessages#ERR_MISSING_VERSION
   */
  public static final String ERR_MISSING_VERSION = "ERR_MISSING_VERSION";
  /**
   * The value of the {@link SetupMessages#CANNOT_CONNECT_DB} key as a {@code String}
   * @see SetupMessages#CANNOT_CONNECT_DB
   */
  public static final String CANNOT_CONNECT_DB = "CANNOT_CONNECT_DB";
  /**
   * The value of the {@link SetupMessages#ARG_ADVANCED} key as a {@code String}
   * @see SetupMessages#ARG_ADVANCED
   */
  public static final String ARG_ADVANCED = "ARG_ADVANCED";
  /**
   * The value of the {@link SetupMessages#CANNOT_CONNECT_VERIFY_ORDS} key as a {@code String}
   * @see SetupMessages#CANNOT_CONNECT_VERIFY_ORDS
   */
  public static final String CANNOT_CONNECT_VERIFY_ORDS = "CANNOT_CONNECT_VERIFY_ORDS";
  /**
   * The value of the {@link SetupMessages#PROMPT_CDB_VALIDATE} key as a {@code String}
   * @see SetupMessages#PROMPT_CDB_VALIDATE
   */
  public static final String PROMPT_CDB_VALIDATE = "PROMPT_CDB_VALIDATE";
  /**
   * The value of the {@link SetupMessages#DB_SERVER_NAME} key as a {@code String}
   * @see SetupMessages#DB_SERVER_NAME
   */
  public static final String DB_SERVER_NAME = "DB_SERVER_NAME";
  /**
   * The value of the {@link SetupMessages#VERSIONNUM_ERROR} key as a {@code String}
   * @see SetupMessages#VERSIONNUM_ERROR
   */
  public static final String VERSIONNUM_ERROR = "VERSIONNUM_ERROR";
  /**
   * The value of the {@link SetupMessages#ERR_CON_DEF_TBS_INVALID} key as a {@code String}
   * @see SetupMessages#ERR_CON_DEF_TBS_INVALID
   */
  public static final String ERR_CON_DEF_TBS_INVALID = "ERR_CON_DEF_TBS_INVALID";
  /**
   * The value of the {@link SetupMessages#DB_PWD_NON_EMPTY} key as a {@code String}
   * @see SetupMessages#DB_PWD_NON_EMPTY
   */
  public static final String DB_PWD_NON_EMPTY = "DB_PWD_NON_EMPTY";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTY_NAME} key as a {@code String}
   * @see SetupMessages#SET_PROPERTY_NAME
   */
  public static final String SET_PROPERTY_NAME = "SET_PROPERTY_NAME";
  /**
   * The value of the {@link SetupMessages#VALIDATE} key as a {@code String}
   * @see SetupMessages#VALIDATE
   */
  public static final String VALIDATE = "VALIDATE";
  /**
   * The value of the {@link SetupMessages#RESTART_ONLY_OPTION} key as a {@code String}
   * @see SetupMessages#RESTART_ONLY_OPTION
   */
  public static final String RESTART_ONLY_OPTION = "RESTART_ONLY_OPTION";
  /**
   * The value of the {@link SetupMessages#INFO_MIGRATE_CONFIG2} key as a {@code String}
   * @see SetupMessages#INFO_MIGRATE_CONFIG2
   */
  public static final String INFO_MIGRATE_CONFIG2 = "INFO_MIGRATE_CONFIG2";
  /**
   * The value of the {@link SetupMessages#MAX_RETRY_USER_ALLOWED} key as a {@code String}
   * @see SetupMessages#MAX_RETRY_USER_ALLOWED
   */
  public static final String MAX_RETRY_USER_ALLOWED = "MAX_RETRY_USER_ALLOWED";
  /**
   * The value of the {@link SetupMessages#DB_SERVICE_ID} key as a {@code String}
   * @see SetupMessages#DB_SERVICE_ID
   */
  public static final String DB_SERVICE_ID = "DB_SERVICE_ID";
  /**
   * The value of the {@link SetupMessages#TEMPORARY_TBS} key as a {@code String}
   * @see SetupMessages#TEMPORARY_TBS
   */
  public static final String TEMPORARY_TBS = "TEMPORARY_TBS";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTY_CONF_OPTION} key as a {@code String}
   * @see SetupMessages#SET_PROPERTY_CONF_OPTION
   */
  public static final String SET_PROPERTY_CONF_OPTION = "SET_PROPERTY_CONF_OPTION";
  /**
   * The value of the {@link SetupMessages#DB_OPTION} key as a {@code String}
   * @see SetupMessages#DB_OPTION
   */
  public static final String DB_OPTION = "DB_OPTION";
  /**
   * The value of the {@link SetupMessages#DESCRIPTION} key as a {@code String}
   * @see SetupMessages#DESCRIPTION
   */
  public static final String DESCRIPTION = "DESCRIPTION";
  /**
   * The value of the {@link SetupMessages#ERR_UPGRADE_ROOT_CONTAINS_ORDS} key as a {@code String}
   * @see SetupMessages#ERR_UPGRADE_ROOT_CONTAINS_ORDS
   */
  public static final String ERR_UPGRADE_ROOT_CONTAINS_ORDS = "ERR_UPGRADE_ROOT_CONTAINS_ORDS";
  /**
   * The value of the {@link SetupMessages#VALIDATE_MSG} key as a {@code String}
   * @see SetupMessages#VALIDATE_MSG
   */
  public static final String VALIDATE_MSG = "VALIDATE_MSG";
  /**
   * The value of the {@link SetupMessages#ERR_INSTALL_PARAMS} key as a {@code String}
   * @see SetupMessages#ERR_INSTALL_PARAMS
   */
  public static final String ERR_INSTALL_PARAMS = "ERR_INSTALL_PARAMS";
  /**
   * The value of the {@link SetupMessages#MIGRATE_APEX} key as a {@code String}
   * @see SetupMessages#MIGRATE_APEX
   */
  public static final String MIGRATE_APEX = "MIGRATE_APEX";
  /**
   * The value of the {@link SetupMessages#ERR_NOTALLOWED_UNINSTALL_CDB} key as a {@code String}
   * @see SetupMessages#ERR_NOTALLOWED_UNINSTALL_CDB
   */
  public static final String ERR_NOTALLOWED_UNINSTALL_CDB = "ERR_NOTALLOWED_UNINSTALL_CDB";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_CONFIG_NAME} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_CONFIG_NAME
   */
  public static final String ERR_INVALID_CONFIG_NAME = "ERR_INVALID_CONFIG_NAME";
  /**
   * The value of the {@link SetupMessages#INFO_MIGRATE_CONFIG} key as a {@code String}
   * @see SetupMessages#INFO_MIGRATE_CONFIG
   */
  public static final String INFO_MIGRATE_CONFIG = "INFO_MIGRATE_CONFIG";
  /**
   * The value of the {@link SetupMessages#CON_MISSING_ERR} key as a {@code String}
   * @see SetupMessages#CON_MISSING_ERR
   */
  public static final String CON_MISSING_ERR = "CON_MISSING_ERR";
  /**
   * The value of the {@link SetupMessages#CONFIG_ONLY_OPTION} key as a {@code String}
   * @see SetupMessages#CONFIG_ONLY_OPTION
   */
  public static final String CONFIG_ONLY_OPTION = "CONFIG_ONLY_OPTION";
  /**
   * The value of the {@link SetupMessages#CON_UNINSTALL} key as a {@code String}
   * @see SetupMessages#CON_UNINSTALL
   */
  public static final String CON_UNINSTALL = "CON_UNINSTALL";
  /**
   * The value of the {@link SetupMessages#ERR_ROOT_CONTAINS_ORDS_VALIDATE} key as a {@code String}
   * @see SetupMessages#ERR_ROOT_CONTAINS_ORDS_VALIDATE
   */
  public static final String ERR_ROOT_CONTAINS_ORDS_VALIDATE = "ERR_ROOT_CONTAINS_ORDS_VALIDATE";
  /**
   * The value of the {@link SetupMessages#PARAMETERFILE} key as a {@code String}
   * @see SetupMessages#PARAMETERFILE
   */
  public static final String PARAMETERFILE = "PARAMETERFILE";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_PASSWORD} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_PASSWORD
   */
  public static final String ERR_INVALID_PASSWORD = "ERR_INVALID_PASSWORD";
  /**
   * The value of the {@link SetupMessages#CDB_UPGRADE_COMMON_OBJS} key as a {@code String}
   * @see SetupMessages#CDB_UPGRADE_COMMON_OBJS
   */
  public static final String CDB_UPGRADE_COMMON_OBJS = "CDB_UPGRADE_COMMON_OBJS";
  /**
   * The value of the {@link SetupMessages#CON_MODE_OPEN_RW} key as a {@code String}
   * @see SetupMessages#CON_MODE_OPEN_RW
   */
  public static final String CON_MODE_OPEN_RW = "CON_MODE_OPEN_RW";
  /**
   * The value of the {@link SetupMessages#ERR_VALIDATE_NO_SCHEMA} key as a {@code String}
   * @see SetupMessages#ERR_VALIDATE_NO_SCHEMA
   */
  public static final String ERR_VALIDATE_NO_SCHEMA = "ERR_VALIDATE_NO_SCHEMA";
  /**
   * The value of the {@link SetupMessages#CDB_INSTALL_COMMON_USERS} key as a {@code String}
   * @see SetupMessages#CDB_INSTALL_COMMON_USERS
   */
  public static final String CDB_INSTALL_COMMON_USERS = "CDB_INSTALL_COMMON_USERS";
  /**
   * The value of the {@link SetupMessages#ERR_MISMATCH_VERSIONS} key as a {@code String}
   * @see SetupMessages#ERR_MISMATCH_VERSIONS
   */
  public static final String ERR_MISMATCH_VERSIONS = "ERR_MISMATCH_VERSIONS";
  /**
   * The value of the {@link SetupMessages#ERR_DEF_TBS_INVALID} key as a {@code String}
   * @see SetupMessages#ERR_DEF_TBS_INVALID
   */
  public static final String ERR_DEF_TBS_INVALID = "ERR_DEF_TBS_INVALID";
  /**
   * The value of the {@link SetupMessages#ERR_CON_TABLESPACE_MISSING} key as a {@code String}
   * @see SetupMessages#ERR_CON_TABLESPACE_MISSING
   */
  public static final String ERR_CON_TABLESPACE_MISSING = "ERR_CON_TABLESPACE_MISSING";
  /**
   * The value of the {@link SetupMessages#ERR_MISMATCH_VERSIONS2} key as a {@code String}
   * @see SetupMessages#ERR_MISMATCH_VERSIONS2
   */
  public static final String ERR_MISMATCH_VERSIONS2 = "ERR_MISMATCH_VERSIONS2";
  /**
   * The value of the {@link SetupMessages#ERR_MISSING_SCHEMA} key as a {@code String}
   * @see SetupMessages#ERR_MISSING_SCHEMA
   */
  public static final String ERR_MISSING_SCHEMA = "ERR_MISSING_SCHEMA";
  /**
   * The value of the {@link SetupMessages#CDB_RESTART_COMMON_OBJS} key as a {@code String}
   * @see SetupMessages#CDB_RESTART_COMMON_OBJS
   */
  public static final String CDB_RESTART_COMMON_OBJS = "CDB_RESTART_COMMON_OBJS";
  /**
   * The value of the {@link SetupMessages#INSTALL_UPGRADE} key as a {@code String}
   * @see SetupMessages#INSTALL_UPGRADE
   */
  public static final String INSTALL_UPGRADE = "INSTALL_UPGRADE";
  /**
   * The value of the {@link SetupMessages#PROMPT_REST_CREDENTIALS} key as a {@code String}
   * @see SetupMessages#PROMPT_REST_CREDENTIALS
   */
  public static final String PROMPT_REST_CREDENTIALS = "PROMPT_REST_CREDENTIALS";
  /**
   * The value of the {@link SetupMessages#INFO_SYS_LOGIN} key as a {@code String}
   * @see SetupMessages#INFO_SYS_LOGIN
   */
  public static final String INFO_SYS_LOGIN = "INFO_SYS_LOGIN";
  /**
   * The value of the {@link SetupMessages#ERR_ROOT_CONTAINS_ORDS} key as a {@code String}
   * @see SetupMessages#ERR_ROOT_CONTAINS_ORDS
   */
  public static final String ERR_ROOT_CONTAINS_ORDS = "ERR_ROOT_CONTAINS_ORDS";
  /**
   * The value of the {@link SetupMessages#PROMPT_PLSQL_GATEWAY} key as a {@code String}
   * @see SetupMessages#PROMPT_PLSQL_GATEWAY
   */
  public static final String PROMPT_PLSQL_GATEWAY = "PROMPT_PLSQL_GATEWAY";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTIES_DESCRIPTION} key as a {@code String}
   * @see SetupMessages#SET_PROPERTIES_DESCRIPTION
   */
  public static final String SET_PROPERTIES_DESCRIPTION = "SET_PROPERTIES_DESCRIPTION";
  /**
   * The value of the {@link SetupMessages#MIGRATE_DESCRIPTION} key as a {@code String}
   * @see SetupMessages#MIGRATE_DESCRIPTION
   */
  public static final String MIGRATE_DESCRIPTION = "MIGRATE_DESCRIPTION";
  /**
   * The value of the {@link SetupMessages#RESTART_FILE_CREATED} key as a {@code String}
   * @see SetupMessages#RESTART_FILE_CREATED
   */
  public static final String RESTART_FILE_CREATED = "RESTART_FILE_CREATED";
  /**
   * The value of the {@link SetupMessages#PROMPT_CDB_UNINSTALL} key as a {@code String}
   * @see SetupMessages#PROMPT_CDB_UNINSTALL
   */
  public static final String PROMPT_CDB_UNINSTALL = "PROMPT_CDB_UNINSTALL";
  /**
   * The value of the {@link SetupMessages#PLSQL_GATEWAY_USER} key as a {@code String}
   * @see SetupMessages#PLSQL_GATEWAY_USER
   */
  public static final String PLSQL_GATEWAY_USER = "PLSQL_GATEWAY_USER";
  /**
   * The value of the {@link SetupMessages#CDB_RESTART_ERR_COMMON_OBJS} key as a {@code String}
   * @see SetupMessages#CDB_RESTART_ERR_COMMON_OBJS
   */
  public static final String CDB_RESTART_ERR_COMMON_OBJS = "CDB_RESTART_ERR_COMMON_OBJS";
  /**
   * The value of the {@link SetupMessages#SCHEMA_VERSION} key as a {@code String}
   * @see SetupMessages#SCHEMA_VERSION
   */
  public static final String SCHEMA_VERSION = "SCHEMA_VERSION";
  /**
   * The value of the {@link SetupMessages#PROMPT_CDB_UPGRADE} key as a {@code String}
   * @see SetupMessages#PROMPT_CDB_UPGRADE
   */
  public static final String PROMPT_CDB_UPGRADE = "PROMPT_CDB_UPGRADE";
  /**
   * The value of the {@link SetupMessages#UPGRADE_MSG} key as a {@code String}
   * @see SetupMessages#UPGRADE_MSG
   */
  public static final String UPGRADE_MSG = "UPGRADE_MSG";
  /**
   * The value of the {@link SetupMessages#DB_SCHEMA_NOT_EXIST} key as a {@code String}
   * @see SetupMessages#DB_SCHEMA_NOT_EXIST
   */
  public static final String DB_SCHEMA_NOT_EXIST = "DB_SCHEMA_NOT_EXIST";
  /**
   * The value of the {@link SetupMessages#ERR_CDB_INSTALL_PDB_EXISTS} key as a {@code String}
   * @see SetupMessages#ERR_CDB_INSTALL_PDB_EXISTS
   */
  public static final String ERR_CDB_INSTALL_PDB_EXISTS = "ERR_CDB_INSTALL_PDB_EXISTS";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTY_VALUE} key as a {@code String}
   * @see SetupMessages#SET_PROPERTY_VALUE
   */
  public static final String SET_PROPERTY_VALUE = "SET_PROPERTY_VALUE";
  /**
   * The value of the {@link SetupMessages#INVALID_INSTALL_TYPE} key as a {@code String}
   * @see SetupMessages#INVALID_INSTALL_TYPE
   */
  public static final String INVALID_INSTALL_TYPE = "INVALID_INSTALL_TYPE";
  /**
   * The value of the {@link SetupMessages#TRY_AGAIN} key as a {@code String}
   * @see SetupMessages#TRY_AGAIN
   */
  public static final String TRY_AGAIN = "TRY_AGAIN";
  /**
   * The value of the {@link SetupMessages#ERR_NOTALLOWED_INSTALL_CDB} key as a {@code String}
   * @see SetupMessages#ERR_NOTALLOWED_INSTALL_CDB
   */
  public static final String ERR_NOTALLOWED_INSTALL_CDB = "ERR_NOTALLOWED_INSTALL_CDB";
  /**
   * The value of the {@link SetupMessages#CON_ROOT_MSG} key as a {@code String}
   * @see SetupMessages#CON_ROOT_MSG
   */
  public static final String CON_ROOT_MSG = "CON_ROOT_MSG";
  /**
   * The value of the {@link SetupMessages#CDB_UNINSTALL_COMMON_OBJS} key as a {@code String}
   * @see SetupMessages#CDB_UNINSTALL_COMMON_OBJS
   */
  public static final String CDB_UNINSTALL_COMMON_OBJS = "CDB_UNINSTALL_COMMON_OBJS";
  /**
   * The value of the {@link SetupMessages#CON_MISSING_IN_PROPERTY} key as a {@code String}
   * @see SetupMessages#CON_MISSING_IN_PROPERTY
   */
  public static final String CON_MISSING_IN_PROPERTY = "CON_MISSING_IN_PROPERTY";
  /**
   * The value of the {@link SetupMessages#CDB_INSTALL_COMMON_OBJS} key as a {@code String}
   * @see SetupMessages#CDB_INSTALL_COMMON_OBJS
   */
  public static final String CDB_INSTALL_COMMON_OBJS = "CDB_INSTALL_COMMON_OBJS";
  /**
   * The value of the {@link SetupMessages#CON_ORDS_NOT_EXIST} key as a {@code String}
   * @see SetupMessages#CON_ORDS_NOT_EXIST
   */
  public static final String CON_ORDS_NOT_EXIST = "CON_ORDS_NOT_EXIST";
  /**
   * The value of the {@link SetupMessages#PROMPT_ORDS_SCHEMA} key as a {@code String}
   * @see SetupMessages#PROMPT_ORDS_SCHEMA
   */
  public static final String PROMPT_ORDS_SCHEMA = "PROMPT_ORDS_SCHEMA";
  /**
   * The value of the {@link SetupMessages#CON_MODE} key as a {@code String}
   * @see SetupMessages#CON_MODE
   */
  public static final String CON_MODE = "CON_MODE";
  /**
   * The value of the {@link SetupMessages#ERR_TABLESPACE_MISSING} key as a {@code String}
   * @see SetupMessages#ERR_TABLESPACE_MISSING
   */
  public static final String ERR_TABLESPACE_MISSING = "ERR_TABLESPACE_MISSING";
  /**
   * The value of the {@link SetupMessages#STATIC_COMPLETE} key as a {@code String}
   * @see SetupMessages#STATIC_COMPLETE
   */
  public static final String STATIC_COMPLETE = "STATIC_COMPLETE";
  /**
   * The value of the {@link SetupMessages#DB_SERVICE_NAME} key as a {@code String}
   * @see SetupMessages#DB_SERVICE_NAME
   */
  public static final String DB_SERVICE_NAME = "DB_SERVICE_NAME";
  /**
   * The value of the {@link SetupMessages#ERR_CON_REQUIRES_READ_WRITE} key as a {@code String}
   * @see SetupMessages#ERR_CON_REQUIRES_READ_WRITE
   */
  public static final String ERR_CON_REQUIRES_READ_WRITE = "ERR_CON_REQUIRES_READ_WRITE";
  /**
   * The value of the {@link SetupMessages#INFO_VERIFY_CONFIG2} key as a {@code String}
   * @see SetupMessages#INFO_VERIFY_CONFIG2
   */
  public static final String INFO_VERIFY_CONFIG2 = "INFO_VERIFY_CONFIG2";
  /**
   * The value of the {@link SetupMessages#CON_VALIDATE} key as a {@code String}
   * @see SetupMessages#CON_VALIDATE
   */
  public static final String CON_VALIDATE = "CON_VALIDATE";
  /**
   * The value of the {@link SetupMessages#CON_MODE_ERR} key as a {@code String}
   * @see SetupMessages#CON_MODE_ERR
   */
  public static final String CON_MODE_ERR = "CON_MODE_ERR";
  /**
   * The value of the {@link SetupMessages#ERR_RESTART_MISSING_PROPERTY} key as a {@code String}
   * @see SetupMessages#ERR_RESTART_MISSING_PROPERTY
   */
  public static final String ERR_RESTART_MISSING_PROPERTY = "ERR_RESTART_MISSING_PROPERTY";
  /**
   * The value of the {@link SetupMessages#INSTALL_LOGDIR} key as a {@code String}
   * @see SetupMessages#INSTALL_LOGDIR
   */
  public static final String INSTALL_LOGDIR = "INSTALL_LOGDIR";
  /**
   * The value of the {@link SetupMessages#PROMPT_CDB_INSTALL} key as a {@code String}
   * @see SetupMessages#PROMPT_CDB_INSTALL
   */
  public static final String PROMPT_CDB_INSTALL = "PROMPT_CDB_INSTALL";
  /**
   * The value of the {@link SetupMessages#ERR_WEB_TOOLKIT_REQUIRED} key as a {@code String}
   * @see SetupMessages#ERR_WEB_TOOLKIT_REQUIRED
   */
  public static final String ERR_WEB_TOOLKIT_REQUIRED = "ERR_WEB_TOOLKIT_REQUIRED";
  /**
   * The value of the {@link SetupMessages#STATIC_CONTEXT_PATH} key as a {@code String}
   * @see SetupMessages#STATIC_CONTEXT_PATH
   */
  public static final String STATIC_CONTEXT_PATH = "STATIC_CONTEXT_PATH";
  /**
   * The value of the {@link SetupMessages#DB_PWD_NOT_MATCH} key as a {@code String}
   * @see SetupMessages#DB_PWD_NOT_MATCH
   */
  public static final String DB_PWD_NOT_MATCH = "DB_PWD_NOT_MATCH";
  /**
   * The value of the {@link SetupMessages#CDB_VALIDATE_COMMON_OBJS} key as a {@code String}
   * @see SetupMessages#CDB_VALIDATE_COMMON_OBJS
   */
  public static final String CDB_VALIDATE_COMMON_OBJS = "CDB_VALIDATE_COMMON_OBJS";
  /**
   * The value of the {@link SetupMessages#MIGRATE_V2} key as a {@code String}
   * @see SetupMessages#MIGRATE_V2
   */
  public static final String MIGRATE_V2 = "MIGRATE_V2";
  /**
   * The value of the {@link SetupMessages#VALIDATE_DESCR} key as a {@code String}
   * @see SetupMessages#VALIDATE_DESCR
   */
  public static final String VALIDATE_DESCR = "VALIDATE_DESCR";
  /**
   * The value of the {@link SetupMessages#CON_PDB_MSG} key as a {@code String}
   * @see SetupMessages#CON_PDB_MSG
   */
  public static final String CON_PDB_MSG = "CON_PDB_MSG";
  /**
   * The value of the {@link SetupMessages#INFO_VERIFY_CONFIG} key as a {@code String}
   * @see SetupMessages#INFO_VERIFY_CONFIG
   */
  public static final String INFO_VERIFY_CONFIG = "INFO_VERIFY_CONFIG";
  /**
   * The value of the {@link SetupMessages#DB_PWD} key as a {@code String}
   * @see SetupMessages#DB_PWD
   */
  public static final String DB_PWD = "DB_PWD";
  /**
   * The value of the {@link SetupMessages#ERR_MD_EXISTS_VERSION_MISSING} key as a {@code String}
   * @see SetupMessages#ERR_MD_EXISTS_VERSION_MISSING
   */
  public static final String ERR_MD_EXISTS_VERSION_MISSING = "ERR_MD_EXISTS_VERSION_MISSING";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_DB_RELEASE} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_DB_RELEASE
   */
  public static final String ERR_INVALID_DB_RELEASE = "ERR_INVALID_DB_RELEASE";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_VALUE} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_VALUE
   */
  public static final String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";
  /**
   * The value of the {@link SetupMessages#ERR_PDB_MISMATCH_VERSION} key as a {@code String}
   * @see SetupMessages#ERR_PDB_MISMATCH_VERSION
   */
  public static final String ERR_PDB_MISMATCH_VERSION = "ERR_PDB_MISMATCH_VERSION";
  /**
   * The value of the {@link SetupMessages#CON_CREATE_COMMON_USERS} key as a {@code String}
   * @see SetupMessages#CON_CREATE_COMMON_USERS
   */
  public static final String CON_CREATE_COMMON_USERS = "CON_CREATE_COMMON_USERS";
  /**
   * The value of the {@link SetupMessages#UNINSTALL_MSG} key as a {@code String}
   * @see SetupMessages#UNINSTALL_MSG
   */
  public static final String UNINSTALL_MSG = "UNINSTALL_MSG";
  /**
   * The value of the {@link SetupMessages#UPGRADE} key as a {@code String}
   * @see SetupMessages#UPGRADE
   */
  public static final String UPGRADE = "UPGRADE";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTIES_PROP_FILE} key as a {@code String}
   * @see SetupMessages#SET_PROPERTIES_PROP_FILE
   */
  public static final String SET_PROPERTIES_PROP_FILE = "SET_PROPERTIES_PROP_FILE";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTY_DESCRIPTION} key as a {@code String}
   * @see SetupMessages#SET_PROPERTY_DESCRIPTION
   */
  public static final String SET_PROPERTY_DESCRIPTION = "SET_PROPERTY_DESCRIPTION";
  /**
   * The value of the {@link SetupMessages#CON_UPGRADE} key as a {@code String}
   * @see SetupMessages#CON_UPGRADE
   */
  public static final String CON_UPGRADE = "CON_UPGRADE";
  /**
   * The value of the {@link SetupMessages#PRESERVEPARAMFILE_OPTION} key as a {@code String}
   * @see SetupMessages#PRESERVEPARAMFILE_OPTION
   */
  public static final String PRESERVEPARAMFILE_OPTION = "PRESERVEPARAMFILE_OPTION";
  /**
   * The value of the {@link SetupMessages#DB_SYS_USER} key as a {@code String}
   * @see SetupMessages#DB_SYS_USER
   */
  public static final String DB_SYS_USER = "DB_SYS_USER";
  /**
   * The value of the {@link SetupMessages#CON_ORDS_EXISTS} key as a {@code String}
   * @see SetupMessages#CON_ORDS_EXISTS
   */
  public static final String CON_ORDS_EXISTS = "CON_ORDS_EXISTS";
  /**
   * The value of the {@link SetupMessages#SILENT_OPTION} key as a {@code String}
   * @see SetupMessages#SILENT_OPTION
   */
  public static final String SILENT_OPTION = "SILENT_OPTION";
  /**
   * The value of the {@link SetupMessages#OPTION_INVALID} key as a {@code String}
   * @see SetupMessages#OPTION_INVALID
   */
  public static final String OPTION_INVALID = "OPTION_INVALID";
  /**
   * The value of the {@link SetupMessages#ERR_SCHEMA_CONFIG_OPTION} key as a {@code String}
   * @see SetupMessages#ERR_SCHEMA_CONFIG_OPTION
   */
  public static final String ERR_SCHEMA_CONFIG_OPTION = "ERR_SCHEMA_CONFIG_OPTION";
  /**
   * The value of the {@link SetupMessages#ERR_ROOT_CONTAINS_DIFF_VER} key as a {@code String}
   * @see SetupMessages#ERR_ROOT_CONTAINS_DIFF_VER
   */
  public static final String ERR_ROOT_CONTAINS_DIFF_VER = "ERR_ROOT_CONTAINS_DIFF_VER";
  /**
   * The value of the {@link SetupMessages#MIGRATE_EXISTING_NOT_FOUND} key as a {@code String}
   * @see SetupMessages#MIGRATE_EXISTING_NOT_FOUND
   */
  public static final String MIGRATE_EXISTING_NOT_FOUND = "MIGRATE_EXISTING_NOT_FOUND";
  /**
   * The value of the {@link SetupMessages#CON_MODE_INFO} key as a {@code String}
   * @see SetupMessages#CON_MODE_INFO
   */
  public static final String CON_MODE_INFO = "CON_MODE_INFO";
  /**
   * The value of the {@link SetupMessages#DB_APEX_WORKSPACE} key as a {@code String}
   * @see SetupMessages#DB_APEX_WORKSPACE
   */
  public static final String DB_APEX_WORKSPACE = "DB_APEX_WORKSPACE";
  /**
   * The value of the {@link SetupMessages#INSTALL_MSG_NONCDB} key as a {@code String}
   * @see SetupMessages#INSTALL_MSG_NONCDB
   */
  public static final String INSTALL_MSG_NONCDB = "INSTALL_MSG_NONCDB";
  /**
   * The value of the {@link SetupMessages#ERR_RESTART_CONN_ROOT} key as a {@code String}
   * @see SetupMessages#ERR_RESTART_CONN_ROOT
   */
  public static final String ERR_RESTART_CONN_ROOT = "ERR_RESTART_CONN_ROOT";
  /**
   * The value of the {@link SetupMessages#ERR_MISSING_VALUE_SIMPLE} key as a {@code String}
   * @see SetupMessages#ERR_MISSING_VALUE_SIMPLE
   */
  public static final String ERR_MISSING_VALUE_SIMPLE = "ERR_MISSING_VALUE_SIMPLE";
  /**
   * The value of the {@link SetupMessages#RESTART_FILE} key as a {@code String}
   * @see SetupMessages#RESTART_FILE
   */
  public static final String RESTART_FILE = "RESTART_FILE";
  /**
   * The value of the {@link SetupMessages#DEFAULT_TBS} key as a {@code String}
   * @see SetupMessages#DEFAULT_TBS
   */
  public static final String DEFAULT_TBS = "DEFAULT_TBS";
  /**
   * The value of the {@link SetupMessages#ERR_VALIDATE_CDB} key as a {@code String}
   * @see SetupMessages#ERR_VALIDATE_CDB
   */
  public static final String ERR_VALIDATE_CDB = "ERR_VALIDATE_CDB";
  /**
   * The value of the {@link SetupMessages#ERR_BEQUEATH_PDB_SERVICENAME} key as a {@code String}
   * @see SetupMessages#ERR_BEQUEATH_PDB_SERVICENAME
   */
  public static final String ERR_BEQUEATH_PDB_SERVICENAME = "ERR_BEQUEATH_PDB_SERVICENAME";
  /**
   * The value of the {@link SetupMessages#ERR_MISSING_PUBLIC_USER} key as a {@code String}
   * @see SetupMessages#ERR_MISSING_PUBLIC_USER
   */
  public static final String ERR_MISSING_PUBLIC_USER = "ERR_MISSING_PUBLIC_USER";
  /**
   * The value of the {@link SetupMessages#DB_CHOOSE_SID_OR_SERVICE} key as a {@code String}
   * @see SetupMessages#DB_CHOOSE_SID_OR_SERVICE
   */
  public static final String DB_CHOOSE_SID_OR_SERVICE = "DB_CHOOSE_SID_OR_SERVICE";
  /**
   * The value of the {@link SetupMessages#SCHEMA_ONLY_OPTION} key as a {@code String}
   * @see SetupMessages#SCHEMA_ONLY_OPTION
   */
  public static final String SCHEMA_ONLY_OPTION = "SCHEMA_ONLY_OPTION";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTIES_CONF_OPTION} key as a {@code String}
   * @see SetupMessages#SET_PROPERTIES_CONF_OPTION
   */
  public static final String SET_PROPERTIES_CONF_OPTION = "SET_PROPERTIES_CONF_OPTION";
  /**
   * The value of the {@link SetupMessages#WEBXMLNOTFOUND} key as a {@code String}
   * @see SetupMessages#WEBXMLNOTFOUND
   */
  public static final String WEBXMLNOTFOUND = "WEBXMLNOTFOUND";
  /**
   * The value of the {@link SetupMessages#UNINSTALL_TYPE} key as a {@code String}
   * @see SetupMessages#UNINSTALL_TYPE
   */
  public static final String UNINSTALL_TYPE = "UNINSTALL_TYPE";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_PUB_PASSWORD} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_PUB_PASSWORD
   */
  public static final String ERR_INVALID_PUB_PASSWORD = "ERR_INVALID_PUB_PASSWORD";
  /**
   * The value of the {@link SetupMessages#SET_PROPERTY_NO_PASSWORD} key as a {@code String}
   * @see SetupMessages#SET_PROPERTY_NO_PASSWORD
   */
  public static final String SET_PROPERTY_NO_PASSWORD = "SET_PROPERTY_NO_PASSWORD";
  /**
   * The value of the {@link SetupMessages#ARG_SIMPLE} key as a {@code String}
   * @see SetupMessages#ARG_SIMPLE
   */
  public static final String ARG_SIMPLE = "ARG_SIMPLE";
  /**
   * The value of the {@link SetupMessages#ERR_NO_CONSOLE_ADVANCED} key as a {@code String}
   * @see SetupMessages#ERR_NO_CONSOLE_ADVANCED
   */
  public static final String ERR_NO_CONSOLE_ADVANCED = "ERR_NO_CONSOLE_ADVANCED";
  /**
   * The value of the {@link SetupMessages#ERR_MULTIPLE_OPTIONS} key as a {@code String}
   * @see SetupMessages#ERR_MULTIPLE_OPTIONS
   */
  public static final String ERR_MULTIPLE_OPTIONS = "ERR_MULTIPLE_OPTIONS";
  /**
   * The value of the {@link SetupMessages#ERR_BEQUEATH_CONN_FAILED} key as a {@code String}
   * @see SetupMessages#ERR_BEQUEATH_CONN_FAILED
   */
  public static final String ERR_BEQUEATH_CONN_FAILED = "ERR_BEQUEATH_CONN_FAILED";
  /**
   * The value of the {@link SetupMessages#INSTALL} key as a {@code String}
   * @see SetupMessages#INSTALL
   */
  public static final String INSTALL = "INSTALL";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_TBS_PARAMFILE} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_TBS_PARAMFILE
   */
  public static final String ERR_INVALID_TBS_PARAMFILE = "ERR_INVALID_TBS_PARAMFILE";
  /**
   * The value of the {@link SetupMessages#CON_VERSION_INVALID} key as a {@code String}
   * @see SetupMessages#CON_VERSION_INVALID
   */
  public static final String CON_VERSION_INVALID = "CON_VERSION_INVALID";
  /**
   * The value of the {@link SetupMessages#ERR_RESTART_MISSING_VALUE} key as a {@code String}
   * @see SetupMessages#ERR_RESTART_MISSING_VALUE
   */
  public static final String ERR_RESTART_MISSING_VALUE = "ERR_RESTART_MISSING_VALUE";
  /**
   * The value of the {@link SetupMessages#RESTART} key as a {@code String}
   * @see SetupMessages#RESTART
   */
  public static final String RESTART = "RESTART";
  /**
   * The value of the {@link SetupMessages#CON_INSTALL} key as a {@code String}
   * @see SetupMessages#CON_INSTALL
   */
  public static final String CON_INSTALL = "CON_INSTALL";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_SYSDBA_USER_OS_AUTH} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_SYSDBA_USER_OS_AUTH
   */
  public static final String ERR_INVALID_SYSDBA_USER_OS_AUTH = "ERR_INVALID_SYSDBA_USER_OS_AUTH";
  /**
   * The value of the {@link SetupMessages#INSTALL_MSG} key as a {@code String}
   * @see SetupMessages#INSTALL_MSG
   */
  public static final String INSTALL_MSG = "INSTALL_MSG";
  /**
   * The value of the {@link SetupMessages#VALIDATE_DB_OPTION} key as a {@code String}
   * @see SetupMessages#VALIDATE_DB_OPTION
   */
  public static final String VALIDATE_DB_OPTION = "VALIDATE_DB_OPTION";
  /**
   * The value of the {@link SetupMessages#CDB_UPGRADE_COMMON_USERS} key as a {@code String}
   * @see SetupMessages#CDB_UPGRADE_COMMON_USERS
   */
  public static final String CDB_UPGRADE_COMMON_USERS = "CDB_UPGRADE_COMMON_USERS";
  /**
   * The value of the {@link SetupMessages#ERR_CONTAINER_LIST_EMPTY} key as a {@code String}
   * @see SetupMessages#ERR_CONTAINER_LIST_EMPTY
   */
  public static final String ERR_CONTAINER_LIST_EMPTY = "ERR_CONTAINER_LIST_EMPTY";
  /**
   * The value of the {@link SetupMessages#SCHEMA_DESCR} key as a {@code String}
   * @see SetupMessages#SCHEMA_DESCR
   */
  public static final String SCHEMA_DESCR = "SCHEMA_DESCR";
  /**
   * The value of the {@link SetupMessages#INSTALL_AND_UPGRADE} key as a {@code String}
   * @see SetupMessages#INSTALL_AND_UPGRADE
   */
  public static final String INSTALL_AND_UPGRADE = "INSTALL_AND_UPGRADE";
  /**
   * The value of the {@link SetupMessages#STATIC_DESCRIPTION} key as a {@code String}
   * @see SetupMessages#STATIC_DESCRIPTION
   */
  public static final String STATIC_DESCRIPTION = "STATIC_DESCRIPTION";
  /**
   * The value of the {@link SetupMessages#CON_MODE_RESTRICTED} key as a {@code String}
   * @see SetupMessages#CON_MODE_RESTRICTED
   */
  public static final String CON_MODE_RESTRICTED = "CON_MODE_RESTRICTED";
  /**
   * The value of the {@link SetupMessages#ERR_INVALID_DBCONFIG} key as a {@code String}
   * @see SetupMessages#ERR_INVALID_DBCONFIG
   */
  public static final String ERR_INVALID_DBCONFIG = "ERR_INVALID_DBCONFIG";
  /**
   * The value of the {@link SetupMessages#MAX_RETRY_PASSWD_ALLOWED} key as a {@code String}
   * @see SetupMessages#MAX_RETRY_PASSWD_ALLOWED
   */
  public static final String MAX_RETRY_PASSWD_ALLOWED = "MAX_RETRY_PASSWD_ALLOWED";
  /**
   * The value of the {@link SetupMessages#ERR_MISSING_SYS_VALUES} key as a {@code String}
   * @see SetupMessages#ERR_MISSING_SYS_VALUES
   */
  public static final String ERR_MISSING_SYS_VALUES = "ERR_MISSING_SYS_VALUES";
  /**
   * The value of the {@link SetupMessages#STATIC_LOCATION} key as a {@code String}
   * @see SetupMessages#STATIC_LOCATION
   */
  public static final String STATIC_LOCATION = "STATIC_LOCATION";
  /**
   * The value of the {@link SetupMessages#ERR_RESTART_NON_CDB} key as a {@code String}
   * @see SetupMessages#ERR_RESTART_NON_CDB
   */
  public static final String ERR_RESTART_NON_CDB = "ERR_RESTART_NON_CDB";
  /**
   * The value of the {@link SetupMessages#ERR_VALIDATE} key as a {@code String}
   * @see SetupMessages#ERR_VALIDATE
   */
  public static final String ERR_VALIDATE = "ERR_VALIDATE";
  /**
   * The value of the {@link SetupMessages#DB_TABLESPACE} key as a {@code String}
   * @see SetupMessages#DB_TABLESPACE
   */
  public static final String DB_TABLESPACE = "DB_TABLESPACE";
  /**
   * The value of the {@link SetupMessages#DB_SERVER_PORT} key as a {@code String}
   * @see SetupMessages#DB_SERVER_PORT
   */
  public static final String DB_SERVER_PORT = "DB_SERVER_PORT";
  /**
   * The value of the {@link SetupMessages#UNINSTALL} key as a {@code String}
   * @see SetupMessages#UNINSTALL
   */
  public static final String UNINSTALL = "UNINSTALL";
  /**
   * The value of the {@link SetupMessages#ERR_RESTART_FILE_NOT_EXIST} key as a {@code String}
   * @see SetupMessages#ERR_RESTART_FILE_NOT_EXIST
   */
  public static final String ERR_RESTART_FILE_NOT_EXIST = "ERR_RESTART_FILE_NOT_EXIST";
  /**
   * The value of the {@link SetupMessages#UNINSTALL_DESCRIPTION} key as a {@code String}
   * @see SetupMessages#UNINSTALL_DESCRIPTION
   */
  public static final String UNINSTALL_DESCRIPTION = "UNINSTALL_DESCRIPTION";
  /**
   * The value of the {@link SetupMessages#ERR_UPGRADE_REQUIRED} key as a {@code String}
   * @see SetupMessages#ERR_UPGRADE_REQUIRED
   */
  public static final String ERR_UPGRADE_REQUIRED = "ERR_UPGRADE_REQUIRED";
  /**
   * The value of the {@link SetupMessages#DB_CONN_INFO2} key as a {@code String}
   * @see SetupMessages#DB_CONN_INFO2
   */
  public static final String DB_CONN_INFO2 = "DB_CONN_INFO2";
  /**
   * The value of the {@link SetupMessages#DB_CONN_INFO1} key as a {@code String}
   * @see SetupMessages#DB_CONN_INFO1
   */
  public static final String DB_CONN_INFO1 = "DB_CONN_INFO1";
  /**
   * The value of the {@link SetupMessages#ERR_CONN_FAILED} key as a {@code String}
   * @see SetupMessages#ERR_CONN_FAILED
   */
  public static final String ERR_CONN_FAILED = "ERR_CONN_FAILED";
  /**
   * The value of the {@link SetupMessages#DB_REST_MIGRATE} key as a {@code String}
   * @see SetupMessages#DB_REST_MIGRATE
   */
  public static final String DB_REST_MIGRATE = "DB_REST_MIGRATE";
  /**
   * The value of the {@link SetupMessages#ERR_NOTALLOWED_VALIDATE_CDB} key as a {@code String}
   * @see SetupMessages#ERR_NOTALLOWED_VALIDATE_CDB
   */
  public static final String ERR_NOTALLOWED_VALIDATE_CDB = "ERR_NOTALLOWED_VALIDATE_CDB";
  /**
   * The value of the {@link SetupMessages#OPTION_SELECT_CONFIG} key as a {@code String}
   * @see SetupMessages#OPTION_SELECT_CONFIG
   */
  public static final String OPTION_SELECT_CONFIG = "OPTION_SELECT_CONFIG";
  /**
   * The value of the {@link SetupMessages#DB_CONFIRM_PWD} key as a {@code String}
   * @see SetupMessages#DB_CONFIRM_PWD
   */
  public static final String DB_CONFIRM_PWD = "DB_CONFIRM_PWD";
  /**
   * The value of the {@link SetupMessages#OPTION_NUMBER} key as a {@code String}
   * @see SetupMessages#OPTION_NUMBER
   */
  public static final String OPTION_NUMBER = "OPTION_NUMBER";
  /**
   * The value of the {@link SetupMessages#ERR_MAX_EXCEEDED_TBS} key as a {@code String}
   * @see SetupMessages#ERR_MAX_EXCEEDED_TBS
   */
  public static final String ERR_MAX_EXCEEDED_TBS = "ERR_MAX_EXCEEDED_TBS";
  /**
   * The value of the {@link SetupMessages#MIGRATE_PROMPT} key as a {@code String}
   * @see SetupMessages#MIGRATE_PROMPT
   */
  public static final String MIGRATE_PROMPT = "MIGRATE_PROMPT";
  /**
   * The value of the {@link SetupMessages#ERR_CON_INFO_MISSING} key as a {@code String}
   * @see SetupMessages#ERR_CON_INFO_MISSING
   */
  public static final String ERR_CON_INFO_MISSING = "ERR_CON_INFO_MISSING";

  /**
   * This name must match the bundle's resource base name on the class path, because both m_bundle
   * and getBundle(Locale) resolve through it.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.rt.config.setup.SetupMessages"; //$NON-NLS-1$
  
  /**
   * INSTANCE is declared after BUNDLE_NAME. BUNDLE_NAME is a compile-time constant, so it is
   * already set when this constructor's field initializer runs.
   */
  private static final SetupMessages INSTANCE =  new SetupMessages();

  /**
   * A missing base bundle throws MissingResourceException here, during class initialization, which
   * makes every later use of SetupMessages fail.
   */
  private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
      SetupMessages.class.getClassLoader());

}
