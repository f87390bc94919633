/*
 * Looks up localized message text by key from a resource bundle named after this class, loaded
 * once for the default locale when the class initializes. The public string constants are keys
 * whose values equal their own names. Callers pass them to the static get, getString, format and
 * getInteger methods, which forward to the single shared instance. A key absent from the bundle
 * comes back as the key wrapped in exclamation marks instead of an exception, so a missing
 * translation shows in the output rather than stopping the caller.
 */
package oracle.dbtools.plugin.nosql;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NoSQLMessages {
	/**
	 * Each constant holds exactly the bundle key it is named after, so a constant and a literal id
	 * string with the same text, as used in the command annotations, select the same message.
	 */
	public static final String IndexMismatch = "IndexMismatch";
	public static final String NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_NOT_FILE = "NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_NOT_FILE";
	public static final String NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE = "NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE";
	public static final String NOSQL_COMMAND_ADD_IS_SECURE = "NOSQL_COMMAND_ADD_IS_SECURE";
	public static final String NoRowsPresentToDelete = "NoRowsPresentToDelete";
	public static final String PollError = "PollError";
	public static final String NOSQL_COMMAND_ADD_STORE_EXISTS = "NOSQL_COMMAND_ADD_STORE_EXISTS";
	public static final String KeyMismatch = "KeyMismatch";
	public static final String NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_MISSING_ARG = "NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_MISSING_ARG";
	public static final String NOSQL_COMMAND_ADD_PASSWORD = "NOSQL_COMMAND_ADD_PASSWORD";
	public static final String NOSQL_COMMAND_ADD_INVALID_ARG_COMBINATION = "NOSQL_COMMAND_ADD_INVALID_ARG_COMBINATION";
	public static final String NOSQL_COMMAND_ADD_STORE_ALIAS = "NOSQL_COMMAND_ADD_STORE_ALIAS";
	public static final String KeyArgumentMismatch = "KeyArgumentMismatch";
	public static final String Paramvalue = "Paramvalue";
	public static final String NoBody = "NoBody";
	public static final String ArgumentMismatch = "ArgumentMismatch";
	public static final String NOSQL_COMMAND_ADD_PASSWORD_PROMPT = "NOSQL_COMMAND_ADD_PASSWORD_PROMPT";
	public static final String NOSQL_COMMAND_ADD_USER_NAME_PROMPT = "NOSQL_COMMAND_ADD_USER_NAME_PROMPT";
	public static final String StoreNotAvailable = "StoreNotAvailable";
	public static final String RequestInvalid = "RequestInvalid";
	public static final String NOSQL_COMMAND_ADD_CREATE_STORE_ERROR = "NOSQL_COMMAND_ADD_CREATE_STORE_ERROR";
	public static final String StatementInvalid = "StatementInvalid";
	public static final String NOSQL_COMMAND_ADD_DESCRIPTION = "NOSQL_COMMAND_ADD_DESCRIPTION";
	public static final String NOSQL_COMMAND_ADD_STORE_NAME = "NOSQL_COMMAND_ADD_STORE_NAME";
	public static final String JSONParseError = "JSONParseError";
	public static final String NotPresent = "NotPresent";
	public static final String WriteOptionError = "WriteOptionError";
	public static final String NOSQL_COMMAND_DELETE_STORE_ALIAS = "NOSQL_COMMAND_DELETE_STORE_ALIAS";
	public static final String NOSQL_COMMAND_ADD_INVALID_ARGS = "NOSQL_COMMAND_ADD_INVALID_ARGS";
	public static final String NOSQL_COMMAND_ADD_PASSWORD_FILE = "NOSQL_COMMAND_ADD_PASSWORD_FILE";
	public static final String NOSQL_COMMAND_ADD_HOST_PORT_LIST = "NOSQL_COMMAND_ADD_HOST_PORT_LIST";
	public static final String StoreConfigurationError = "StoreConfigurationError";
	public static final String NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_MISSING_ARG = "NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_MISSING_ARG";
	public static final String TableNotFound = "TableNotFound";
	public static final String NOSQL_COMMAND_ADD_PAGELIMIT = "NOSQL_COMMAND_ADD_PAGELIMIT";
	public static final String DataNotFound = "DataNotFound";
	public static final String NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_DOES_NOT_EXISTS = "NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_DOES_NOT_EXISTS";
	public static final String NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE = "NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE";
	public static final String QueryError = "QueryError";
	public static final String pollidError = "pollidError";
	public static final String StatementNotCompleted = "StatementNotCompleted";
	public static final String NOSQL_COMMAND_DELETE_DESCRIPTION = "NOSQL_COMMAND_DELETE_DESCRIPTION";
	public static final String ConsistencyError = "ConsistencyError";
	public static final String NOSQL_COMMAND_ADD_WALLET_DIR = "NOSQL_COMMAND_ADD_WALLET_DIR";
	public static final String NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_PROMPT = "NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_PROMPT";
	public static final String General = "General";
	public static final String AlreadyPresent = "AlreadyPresent";
	public static final String NotAllowed = "NotAllowed";
	public static final String NOSQL_COMMAND_ADD_WALLET_DIR_NOT_DIR = "NOSQL_COMMAND_ADD_WALLET_DIR_NOT_DIR";
	public static final String NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_DOES_NOT_EXISTS = "NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_DOES_NOT_EXISTS";
	public static final String NOSQL_COMMAND_ADD_WALLET_DIR_DOES_NOT_EXISTS = "NOSQL_COMMAND_ADD_WALLET_DIR_DOES_NOT_EXISTS";
	public static final String NOSQL_COMMAND_ADD_SECURE = "NOSQL_COMMAND_ADD_SECURE";
	public static final String NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_PROMPT = "NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_PROMPT";
	public static final String NOSQL_COMMAND_ADD_ROLES = "NOSQL_COMMAND_ADD_ROLES";
	public static final String ConsistencyValueError = "ConsistencyValueError";
	public static final String NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_NOT_FILE = "NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_NOT_FILE";
	public static final String NOSQL_COMMAND_ADD_USER_NAME = "NOSQL_COMMAND_ADD_USER_NAME";
	public static final String TimeoutError = "TimeoutError";
	public static final String DurabilityError = "DurabilityError";
	public static final String DataKeyMismatch = "DataKeyMismatch";
	/**
	 * The fully qualified class name, so the bundle is looked up under
	 * oracle/dbtools/plugin/nosql/NoSQLMessages plus locale suffixes. It must be declared before
	 * INSTANCE: it is not a compile-time constant and static fields initialize in textual order,
	 * so otherwise the constructor would see null.
	 */
	private static final String BUNDLE_NAME = NoSQLMessages.class.getName();
	private static final NoSQLMessages INSTANCE = new NoSQLMessages();
	/**
	 * Fixed at construction for the locale that was the default at that moment; later changes to
	 * the default locale do not reach it.
	 */
	private final ResourceBundle m_bundle;

	private NoSQLMessages() {
		// Uses this class's loader so the bundle is found beside the class; if no bundle exists at
		// all, getBundle throws MissingResourceException, and since this runs during static
		// initialization the class fails to initialize.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME,
				Locale.getDefault(), NoSQLMessages.class.getClassLoader());
	}

    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        }
        catch (MissingResourceException e) {
            // For example a missing key Foo yields !Foo!.
            return '!' + key + '!';
        }
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

	/**
	 * Short alias of getString with an identical result.
	 */
	public static String get(String key) {
		return getString(key);
	}

	protected String formatImpl(String key, Object... arguments) {
		try {
			// The bundle text is a MessageFormat pattern: with the pattern Store {0} exists and
			// the argument s1 the result is Store s1 exists. Single quotes in the pattern act as
			// escapes in MessageFormat and must be doubled to appear.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public final Integer getIntegerImpl(String key) {
		String s = getStringImpl(key);
		// A single-letter value gives that letter's character code, so A returns 65; any other
		// value is parsed as a decimal integer, and non-numeric text, including the !key! text for
		// a missing key, makes Integer.valueOf throw NumberFormatException.
		if (s.length() == 1 && Character.isLetter(s.charAt(0)))
			return new Integer(s.charAt(0));
		else
			return Integer.valueOf(s);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

    /**
     * Asks ResourceBundle for the bundle of the given locale on every call, using the default
     * locale when locale is null; unlike getBundle() it does not return the instance fixed at
     * class initialization.
     */
    public static ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME,
                locale == null ? Locale.getDefault() : locale,
                        NoSQLMessages.class.getClassLoader());
    }

    /**
     * Returns the shared bundle fixed at class initialization, for the locale that was the default
     * then.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }
}
