/*
 * Looks up localized installer message text from one resource bundle, loaded for the default
 * locale when the class initializes, and serves it through static methods that delegate to a
 * single private instance. The string constants are the bundle keys that callers pass in. A
 * missing key does not throw from plain or formatted lookup; the key comes back wrapped in
 * exclamation marks, so an absent translation shows up visibly in output instead of stopping the
 * installer. getInteger builds on the plain lookup, and getBundle gives direct access to the
 * bundle for the default or another locale.
 */
package oracle.dbtools.installer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class InstallerMessages {
	/**
	 * Each constant's value equals its own name and must match a key in the bundle's properties
	 * files; a mismatch is not caught at compile time and only shows as the "!KEY!" fallback text.
	 */
	public final static String CON_RESET_PASSWD_COMPLETED = "CON_RESET_PASSWD_COMPLETED";
	public final static String ERRORRUNSCRIPT = "ERRORRUNSCRIPT";
	public final static String NOTFOUND_ATTR_NAME = "NOTFOUND_ATTR_NAME";
	public final static String DESCRIPTION = "DESCRIPTION";
	public final static String ERROR_ORDS_VERSION = "ERROR_ORDS_VERSION";
	public final static String ENABLE_CON_LOCKDOWN = "ENABLE_CON_LOCKDOWN";
	public final static String INFO_CREATEDBOBJ = "INFO_CREATEDBOBJ";
	public final static String PARAMNOTFOUND = "PARAMNOTFOUND";
	public final static String NOTFOUND_ENTRY_NAME = "NOTFOUND_ENTRY_NAME";
	public final static String ERRORINVALIDSCHEMAVER = "ERRORINVALIDSCHEMAVER";
	public final static String IMPORT_METADATA = "IMPORT_METADATA";
	public final static String EXPORT_COMPLETED = "EXPORT_COMPLETED";
	public final static String CON_MIGRATE_COMPLETED = "CON_MIGRATE_COMPLETED";
	public final static String MIGRATE_DATA = "MIGRATE_DATA";
	public final static String CON_RESET_PASSWORD = "CON_RESET_PASSWORD";
	public final static String LOG_FILE_CREATED = "LOG_FILE_CREATED";
	public final static String UPGRADE_INTERIM = "UPGRADE_INTERIM";
	public final static String RESTART_FILE_CREATED = "RESTART_FILE_CREATED";
	public final static String LOG_INFO_MSG = "LOG_INFO_MSG";
	public final static String IMPORT_COMPLETED = "IMPORT_COMPLETED";
	public final static String CON_INSTALL = "CON_INSTALL";
	public final static String DISABLE_LOCKDOWN = "DISABLE_LOCKDOWN";
	public final static String VALIDATE_ORDS = "VALIDATE_ORDS";
	public final static String ERRORTEAMFOLDER = "ERRORTEAMFOLDER";
	public final static String CON_INSTALL_COMPLETED = "CON_INSTALL_COMPLETED";
	public final static String INFO_CREATEUSER = "INFO_CREATEUSER";
	public final static String INFO_CREATESCHEMA = "INFO_CREATESCHEMA";
	public final static String UNINSTALL_ORDS = "UNINSTALL_ORDS";
	public final static String UPGRADE_SCHEMA = "UPGRADE_SCHEMA";
	public final static String ERRORMIGRATE = "ERRORMIGRATE";
	public final static String INFO_MIGRATEAPEX = "INFO_MIGRATEAPEX";
	public final static String MIGRATE_COMPLETED = "MIGRATE_COMPLETED";
	public final static String RESET_PASSWORD = "RESET_PASSWORD";
	public final static String INFO_GRANTPRIV = "INFO_GRANTPRIV";
	public final static String ERRORMISSINGPARAMS = "ERRORMISSINGPARAMS";
	public final static String PROMPT_SCRIPTS_PATH = "PROMPT_SCRIPTS_PATH";
	public final static String CON_VALIDATE_COMPLETED = "CON_VALIDATE_COMPLETED";
	public final static String CON_UPGRADE = "CON_UPGRADE";
	public final static String INFO_PREREQ = "INFO_PREREQ";
	public final static String NOTFOUND_SCRIPT_ATTR_NAME = "NOTFOUND_SCRIPT_ATTR_NAME";
	public final static String VALIDATE_COMPLETED = "VALIDATE_COMPLETED";
	public final static String CON_VALIDATE = "CON_VALIDATE";
	public final static String INSTALL_SCHEMA = "INSTALL_SCHEMA";
	public final static String CON_UPGRADE_COMPLETED = "CON_UPGRADE_COMPLETED";
	public final static String ERRORLOGDIR = "ERRORLOGDIR";
	public final static String CON_UNINSTALL = "CON_UNINSTALL";
	public final static String INSTALL_COMPLETED = "INSTALL_COMPLETED";
	public final static String ERROR_MISSING_CDBROOT = "ERROR_MISSING_CDBROOT";
	public final static String ERRORWRITELOGFILE = "ERRORWRITELOGFILE";
	public final static String ERROR_MISSING_PDBSEED = "ERROR_MISSING_PDBSEED";
	/**
	 * Runner puts this message, followed by a space, in front of each progress message it prints.
	 */
	public final static String DOTS_3 = "DOTS_3";
	public final static String ERRORSCRIPTINFO = "ERRORSCRIPTINFO";
	public final static String EXPORT_METADATA = "EXPORT_METADATA";
	public final static String RESET_PASSWORDS_COMPLETED = "RESET_PASSWORDS_COMPLETED";
	public final static String CON_UNINSTALL_COMPLETED = "CON_UNINSTALL_COMPLETED";
	public final static String UNINSTALL_COMPLETED = "UNINSTALL_COMPLETED";
	public final static String UPGRADE_COMPLETED = "UPGRADE_COMPLETED";
	public final static String ENABLE_LOCKDOWN = "ENABLE_LOCKDOWN";
	public final static String DISABLE_CON_LOCKDOWN = "DISABLE_CON_LOCKDOWN";
	/**
	 * Equal to this class's fully qualified name, so ResourceBundle looks for InstallerMessages
	 * properties files (and their locale variants) in this same package.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.installer.InstallerMessages";
	/**
	 * Created during class initialization; if no bundle can be found, getBundle throws
	 * MissingResourceException here and the first use of the class fails with an initialization
	 * error.
	 */
	private static final InstallerMessages INSTANCE = new InstallerMessages();
	private final ResourceBundle m_bundle;
	private InstallerMessages() {
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
				InstallerMessages.class.getClassLoader());
	}
	/**
	 * Returns the raw bundle text with no placeholder processing; for key "FOO" with no entry the
	 * result is "!FOO!".
	 */
	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch(MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	public static String get(String key) {
		return getString(key);
	}
	/**
	 * Runs the bundle text through MessageFormat, so "{0}", "{1}" are replaced by the arguments in
	 * order and single quotes act as escapes; only a missing key is turned into the "!key!"
	 * fallback.
	 */
	protected String formatImpl(String key, Object... arguments) {
		try {
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch(MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	/**
	 * A single letter is returned as its character code (text "A" gives 65); any other text goes
	 * to Integer.valueOf, which throws NumberFormatException for non-numeric text, including the
	 * "!key!" fallback for a missing key.
	 */
	public final Integer getIntegerImpl(String key) {
        String s = getStringImpl(key);
        if(s.length() == 1 && Character.isLetter(s.charAt(0))) 
            return new Integer(s.charAt(0));
        return Integer.valueOf(s);
	}
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}	
	/**
	 * Loads the bundle for the given locale on each call instead of using the cached instance; a
	 * null locale falls back to the JVM default locale.
	 */
	public static ResourceBundle getBundle(Locale locale) {
		return ResourceBundle.getBundle(BUNDLE_NAME, (locale == null ? Locale.getDefault() : locale), InstallerMessages.class.getClassLoader());
	}
	/*
	 * Returns the bundle for the instance's default locale.
	 */
	public static ResourceBundle getBundle() {
		// The bundle was resolved once for the default locale at class initialization, so a later
		// change of the default locale does not change it.
		return INSTANCE.m_bundle;
	}
}
