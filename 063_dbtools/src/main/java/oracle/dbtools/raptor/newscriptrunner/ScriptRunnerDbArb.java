/*
 * Resolves message keys to localized text from one resource bundle family and fills message
 * arguments into the result. Every lookup starts at getString(String), which checks for a current
 * script runner context. With a context, the NLS session locale of that context's connection picks
 * the bundle. Without one, a bundle loaded once at class initialization with the JVM default
 * locale answers. A missing key comes back framed in exclamation marks, so "FOO" yields "!FOO!".
 * get is an alias for getString, and format runs getString and then substitutes arguments with
 * MessageFormat.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.utils.NLSUtils;

/**
 * Wrapper class for ResourceBundle. Provides convenience methods and constants
 * for access to the resource file.
 */
public class ScriptRunnerDbArb {
	
	// Selected keys
	public static final String CURSOR_STATEMENT			= "CURSOR_STATEMENT";
	
	/**
	 * Every constant below holds a string equal to its own name, and that string is the key looked
	 * up in the bundle. Callers pass a constant to get, getString or format instead of spelling
	 * the key. A key renamed in the properties files must be renamed here too, or lookups return
	 * the !KEY! marker.
	 */
	public static final String SQL_COMMAND				= "SQL_COMMAND";
	
	public static final String PROMPT_STRING_NOT_FOUND	= "PROMPT_STRING_NOT_FOUND";
	
	public static final String DEFINE_INVALID			= "DEFINE_INVALID";
	
	public static final String COPY_UNSUPPORTED_NATIONAL= "COPY_UNSUPPORTED_NATIONAL";
	
	public static final String URL_MESSAGE_CLASSIC		= "URL_MESSAGE_CLASSIC";
	
	public static final String COPY_DEFAULT_HOST		= "COPY_DEFAULT_HOST";
	public static final String PDBPASSWORDERROR		= "PDBPASSWORDERROR";

	public static final String UPDATED= "UPDATED";

	public static final String SQLPLUS_UNKNOWN			= "SQLPLUS_UNKNOWN";

	public static final String DISPLAY_IN_OUT			= "DISPLAY_IN_OUT";

	public static final String KEY_EXISTS= "KEY_EXISTS";

	public static final String COPY_ROWS_COMMITED		= "COPY_ROWS_COMMITED";

	public static final String COPY_COMMIT				= "COPY_COMMIT";

	public static final String RENAMED= "RENAMED";

	public static final String NO_ERROR= "NO_ERROR";

	public static final String TNS_ADMIN_ENTRY			= "TNS_ADMIN_ENTRY";

	public static final String CONNECT_USERNAME			= "CONNECT_USERNAME";

	public static final String COPY_ARRAY				= "COPY_ARRAY";

	public static final String FAILED= "FAILED";

	public static final String ZERO_LNSIZE				= "ZERO_LNSIZE";

	public static final String ORIGINAL_TEXT_CONTAINED	= "ORIGINAL_TEXT_CONTAINED";

	public static final String ROWSTRUNCATED			= "ROWSTRUNCATED";

	public static final String SQL_ERROR				= "SQL_ERROR";

	public static final String DROPPED= "DROPPED";

	public static final String COPY_FAILED_TO_LOCK_CONNECTION	= "COPY_FAILED_TO_LOCK_CONNECTION";

	public static final String COPY_ARRAY_CLASSIC		= "COPY_ARRAY_CLASSIC";

	public static final String DISPLAY_DEFAULT= "DISPLAY_DEFAULT";

	public static final String SQLPLUS_COMMAND_OBSOLETE	= "SQLPLUS_COMMAND_OBSOLETE";

	public static final String SUBSTITUTIONOLD			= "SUBSTITUTIONOLD";

	public static final String LINE_COL_FILE_COMMAND_ERR= "LINE_COL_FILE_COMMAND_ERR";

	public static final String ACTION_RESULT			= "ACTION_RESULT";

	public static final String FAILED_TO_ALTER_USER		= "FAILED_TO_ALTER_USER";

	public static final String ZERO_CBSIZE				= "ZERO_CBSIZE";

	public static final String UNSUPPORTED_COMMAND_ARG	= "UNSUPPORTED_COMMAND_ARG";

	public static final String SUBSTITUTIONNEW			= "SUBSTITUTIONNEW";

	public static final String DISPLAY_HIER_NAME		= "DISPLAY_HIER_NAME";

	public static final String COPY_DEFAULT				= "COPY_DEFAULT";

	public static final String SQLPLUS_UNKNOWN_BEGINING2= "SQLPLUS_UNKNOWN_BEGINING2";

	public static final String COPY_NUMBER_OF_ROWS		= "COPY_NUMBER_OF_ROWS";

	public static final String DELETED= "DELETED";

	public static final String MERGED= "MERGED";

	public static final String DESCR_NO_OBJECT			= "DESCR_NO_OBJECT";

	public static final String SUBSTITUTION_CANCELLED_CLASSIC	= "SUBSTITUTION_CANCELLED_CLASSIC";

	public static final String ERRORON					= "ERRORON";

	public static final String NEW_PASSWORD_AGAIN		= "NEW_PASSWORD_AGAIN";

	public static final String QUOTEMISMATCH= "QUOTEMISMATCH";

	public static final String UNABLE_TO_OPEN_FILE		= "UNABLE_TO_OPEN_FILE";

	public static final String CANNOT_DESCRIBE_ERROR	= "CANNOT_DESCRIBE_ERROR";

	public static final String RESTRICTED_COMMAND		= "RESTRICTED_COMMAND";

	public static final String DESC_SP2_0565			= "DESC_SP2_0565";

	public static final String SQLPLUS_COMMAND_SKIPPED_ONLY_COLUMN_NEW_VAL	= "SQLPLUS_COMMAND_SKIPPED_ONLY_COLUMN_NEW_VAL";

	public static final String ILLEGAL_VARIABLE			= "ILLEGAL_VARIABLE";

	public static final String ENTER_SUBSTITUTION_VARIABLE	= "ENTER_SUBSTITUTION_VARIABLE";

	public static final String PASSWORD_CHANGED= "PASSWORD_CHANGED";

	public static final String SUBSTITUTION_CANCELLED	= "SUBSTITUTION_CANCELLED";

	public static final String NEW_PASSWORD				= "NEW_PASSWORD";

	public static final String PASSWORD_ENTRY			= "PASSWORD_ENTRY";

	public static final String JSON_COMMAND_ERR			= "JSON_COMMAND_ERR";

	public static final String SQLPLUS_SET_COMMAND_USAGE= "SQLPLUS_SET_COMMAND_USAGE";

	public static final String CONNECTION_FAILED_RETRY_ARG	= "CONNECTION_FAILED_RETRY_ARG";

	public static final String OCI_FAILED_TRYING_THIN	= "OCI_FAILED_TRYING_THIN";

	public static final String ALIASWITHBINDS_TOOMANY	= "ALIASWITHBINDS_TOOMANY";

	public static final String COPY_SYNTAX_ERROR		= "COPY_SYNTAX_ERROR";

	public static final String INSERTED= "INSERTED";

	public static final String LINE_FILE_COMMAND_ERR_CLASSIC	= "LINE_FILE_COMMAND_ERR_CLASSIC";

	public static final String RESTORED= "RESTORED";

	public static final String MAX_NEST_CLASSIC			= "MAX_NEST_CLASSIC";

	public static final String INFO_USAGE= "INFO_USAGE";

	public static final String DESCRIBE_INVALID_DBLINK	= "DESCRIBE_INVALID_DBLINK";

	public static final String COPY_NUMBER_OF_COLUMNS_MISMATCH	= "COPY_NUMBER_OF_COLUMNS_MISMATCH";

	public static final String MAX_NEST					= "MAX_NEST";

	public static final String EXIT_JUNK				= "EXIT_JUNK";

	public static final String CONNECTED= "CONNECTED";

	public static final String CONNECTIDLECLASSIC		= "CONNECTIDLECLASSIC";

	public static final String COPY_NUMBER_OF_SRC_COLUMNS_MORE_THAN_DEST	= "COPY_NUMBER_OF_SRC_COLUMNS_MORE_THAN_DEST";

	public static final String COPY_NUMBER_OF_SRC_COLUMNS_LESS_THAN_DEST	= "COPY_NUMBER_OF_SRC_COLUMNS_LESS_THAN_DEST";

	public static final String NOT_CONNECTED			= "NOT_CONNECTED";

	public static final String SQLPLUS_PROXY_ERROR		= "SQLPLUS_PROXY_ERROR";

	public static final String SELECTONE= "SELECTONE";

	public static final String SQLPLUS_COMMAND_SKIPPED	= "SQLPLUS_COMMAND_SKIPPED";

	public static final String PURGED= "PURGED";

	public static final String UNKNOWN_TABLE			= "UNKNOWN_TABLE";

	public static final String COMPLETED= "COMPLETED";

	public static final String ALIASWITHBINDS_NOTENOUGH	= "ALIASWITHBINDS_NOTENOUGH";

	public static final String COPY_CREATE_ERROR		= "COPY_CREATE_ERROR";

	public static final String COPY_CONNECTION_FAILED	= "COPY_CONNECTION_FAILED";

	public static final String WAITING_FOR_THREAD		= "WAITING_FOR_THREAD";

	public static final String ACCEPT_STATEMENT_MUST_SPECIFY	= "ACCEPT_STATEMENT_MUST_SPECIFY";

	public static final String ACTION_RESULT1			= "ACTION_RESULT1";

	public static final String TIMINGELAPSED= "TIMINGELAPSED";

	public static final String OUTPUTNULL= "OUTPUTNULL";

	public static final String SUCCEEDED= "SUCCEEDED";

	public static final String DISPLAY_ARGUMENT_NAME	= "DISPLAY_ARGUMENT_NAME";

	public static final String ERROR_ON					= "ERROR_ON";

	public static final String ILLEGAL_USAGE			= "ILLEGAL_USAGE";

	public static final String RECOVERED= "RECOVERED";

	public static final String CONNECTING				= "CONNECTING";

	public static final String INVALID_VARIABLE_LENGTH	= "INVALID_VARIABLE_LENGTH";

	public static final String ROLLED_BACK= "ROLLED_BACK";

	public static final String EXIT_VALUE_NOT_CALCULATED= "EXIT_VALUE_NOT_CALCULATED";

	public static final String SELECTED= "SELECTED";

	public static final String INTERNAL_NUMBER_ERROR	= "INTERNAL_NUMBER_ERROR";

	public static final String SQLPLUS_UNKNOWN_SET_COMMAND_BEGINNING	= "SQLPLUS_UNKNOWN_SET_COMMAND_BEGINNING";

	public static final String CONNECTION_FAILED		= "CONNECTION_FAILED";

	public static final String SYNTAXSQLFORMAT			= "SYNTAXSQLFORMAT";

	public static final String IO_ERROR					= "IO_ERROR";

	public static final String COPY_USING_NOT_DESCRIBED	= "COPY_USING_NOT_DESCRIBED";

	public static final String INVALID_FILE_NAME		= "INVALID_FILE_NAME";

	public static final String UNDEFINED_SYMBOL			= "UNDEFINED_SYMBOL";

	public static final String CONNECT_RETRYING			= "CONNECT_RETRYING";

	public static final String NUMFORMAT_ILLEGAL		= "NUMFORMAT_ILLEGAL";

	public static final String NUMWIDTH_OUTOFRANGE		= "NUMWIDTH_OUTOFRANGE";

	public static final String ENTER_PASSWORD			= "ENTER_PASSWORD";

	public static final String UNKNOWN_COMMAND_ARG		= "UNKNOWN_COMMAND_ARG";

	public static final String LINE_COL_COMMAND_ERR		= "LINE_COL_COMMAND_ERR";

	public static final String LINE_FILE_COMMAND_ERR	= "LINE_FILE_COMMAND_ERR";

	public static final String COPY_EITHER_FROM_OR_TO	= "COPY_EITHER_FROM_OR_TO";

	public static final String DESCR_NO_BASE_OBJECT		= "DESCR_NO_BASE_OBJECT";

	public static final String COPY_LONG= "COPY_LONG";

	public static final String URL_MESSAGE				= "URL_MESSAGE";

	public static final String LINE_COMMAND_ERR			= "LINE_COMMAND_ERR";

	public static final String LINE_COMMAND_ERR_CLASSIC	= "LINE_COMMAND_ERR_CLASSIC";

	public static final String NO_LONGER_CONNECTED		= "NO_LONGER_CONNECTED";

	public static final String DEFINE_REQUIRES_VALUE	= "DEFINE_REQUIRES_VALUE";

	public static final String NEW_PASSWORD_FOR			= "NEW_PASSWORD_FOR";

	public static final String UNKNOWN_SAVEPOINT		= "UNKNOWN_SAVEPOINT";

	public static final String DESC_SP2_0312			= "DESC_SP2_0312";

	public static final String FAILED_TO_VALIDATE_USER	= "FAILED_TO_VALIDATE_USER";

	public static final String COPY_ROWS_INSERTED		= "COPY_ROWS_INSERTED";

	public static final String INVALID_INPUT_FOR_FORMAT_REENTER_OR_CANCEL	= "INVALID_INPUT_FOR_FORMAT_REENTER_OR_CANCEL";

	public static final String EXEC_COMMAND= "EXEC_COMMAND";

	public static final String INVALID_SUBSTITUTION		= "INVALID_SUBSTITUTION";

	public static final String DESCRIBE_INVALID_OBJECT	= "DESCRIBE_INVALID_OBJECT";

	public static final String DISPLAY_ROLE= "DISPLAY_ROLE";

	public static final String FAILURE_RETRY			= "FAILURE_RETRY";

	public static final String DESCRIBE_INVALID_OBJECTTYPE	= "DESCRIBE_INVALID_OBJECTTYPE";

	public static final String COPY_UNKNOWN				= "COPY_UNKNOWN";

	public static final String PASSWORD_FOR				= "PASSWORD_FOR";

	public static final String EXIT_JUNK2				= "EXIT_JUNK2";

	public static final String SQLPLUS_UNKNOWN_BEGINING	= "SQLPLUS_UNKNOWN_BEGINING";

	public static final String SQLPLUS_BUFFER_EMPTY		= "SQLPLUS_BUFFER_EMPTY";

	public static final String COPY_COMMIT_WHEN_DONE	= "COPY_COMMIT_WHEN_DONE";

	public static final String DISPLAY_TYPE= "DISPLAY_TYPE";

	public static final String DISCONNECTED_FROM		= "DISCONNECTED_FROM";

	public static final String ENTER_NAME				= "ENTER_NAME";

	public static final String EXPLAINED= "EXPLAINED";

	public static final String CREATED= "CREATED";

	public static final String COPY_DESTINATION_DOES_EXIST= "COPY_DESTINATION_DOES_EXIST";

	public static final String SQLPLUS_UNKNOWN_SET_COMMAND= "SQLPLUS_UNKNOWN_SET_COMMAND";

	public static final String ROLLBACKCOMPLETE= "ROLLBACKCOMPLETE";

	public static final String COMMITED= "COMMITED";

	public static final String MALFORMED_EXECUTE_CONTENT= "MALFORMED_EXECUTE_CONTENT";

	public static final String ORA03001= "ORA03001";

	public static final String NOT_CONNECTED_FOR_EXECUTE= "NOT_CONNECTED_FOR_EXECUTE";

	public static final String INVALID_ARGUMENTS		= "INVALID_ARGUMENTS";

	public static final String DISPLAY_NULL= "DISPLAY_NULL";

	public static final String DATABASE_ENTRY			= "DATABASE_ENTRY";

	public static final String COPY_ERR_SYSDBA			= "COPY_ERR_SYSDBA";

	public static final String CONNECT_PASSWORD			= "CONNECT_PASSWORD";

	public static final String NAME_ENTRY= "NAME_ENTRY";

	public static final String CONNECTIDLE				= "CONNECTIDLE";

	public static final String UNDECLARED_VARIABLE		= "UNDECLARED_VARIABLE";

	public static final String ACCEPT_BAD_DATE_MASK		= "ACCEPT_BAD_DATE_MASK";

	public static final String LINESIZELIMIT= "LINESIZELIMIT";

	public static final String INVALID_NAME_COMMAND		= "INVALID_NAME_COMMAND";

	public static final String TRUNCATED= "TRUNCATED";

	public static final String ANALYZED= "ANALYZED";

	public static final String FULL_INPUT_FILE_PATH		= "FULL_INPUT_FILE_PATH";

	/**
	 * This key and COPY_ROWS_COMMITED are distinct entries. format hands the chosen pattern
	 * whatever arguments it receives, so callers supply as many as that pattern's placeholders
	 * use.
	 */
	public static final String COPY_ROWS_COMMITED_TWO_ARG	= "COPY_ROWS_COMMITED_TWO_ARG";

	public static final String COPY_COL_NAME_MISMATCH	= "COPY_COL_NAME_MISMATCH";

	public static final String FULL_OUTPUT_FILE_PATH	= "FULL_OUTPUT_FILE_PATH";

	public static final String COPY_ROWS_SELECTED		= "COPY_ROWS_SELECTED";

	public static final String DISPLAY_DIM_NAME			= "DISPLAY_DIM_NAME";

	public static final String COLUMN_VALUE				= "COLUMN_VALUE";

	public static final String CONNECTION_FAILED_RETRY	= "CONNECTION_FAILED_RETRY";

	public static final String DISPLAY_NAME= "DISPLAY_NAME";

	public static final String COPY_TABLE_CREATED		= "COPY_TABLE_CREATED";

	public static final String ALTERED= "ALTERED";

	public static final String ENTER_VALUE= "ENTER_VALUE";

	public static final String COPY_DESTINATION_WAS_NOT_CREATED	= "COPY_DESTINATION_WAS_NOT_CREATED";

	public static final String DESCR_USAGE				= "DESCR_USAGE";

	public static final String UNKNOWN_COMMAND			= "UNKNOWN_COMMAND";

	public static final String COPY_DESTINATION_DOES_NOT_EXIST	= "COPY_DESTINATION_DOES_NOT_EXIST";

	public static final String SQLPLUS_COMMAND_USAGE	= "SQLPLUS_COMMAND_USAGE";

	public static final String PASSWORDS_DO_NOT_MATCH	= "PASSWORDS_DO_NOT_MATCH";

	public static final String SUBST_PROMPT				= "SUBST_PROMPT";

	public static final String NOROWS_SELECTED			= "NOROWS_SELECTED";

	public static final String CONNECT_DATABASE			= "CONNECT_DATABASE";

	public static final String COPY_UNLIMITED_LONG		= "COPY_UNLIMITED_LONG";

	public static final String RESTRICTED_COMMAND_CLASSIC	= "RESTRICTED_COMMAND_CLASSIC";

	public static final String ACCEPT_DATE_ERROR		= "ACCEPT_DATE_ERROR";

	public static final String COMPILED= "COMPILED";

	public static final String COMMITCOMPLETE= "COMMITCOMPLETE";

	/**
	 * The base name is the fully qualified class name, so ResourceBundle.getBundle searches this
	 * package for the base file and its locale variants, for example one with a _de suffix for
	 * German.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb";

	/**
	 * Loaded once during class initialization with the JVM default locale, and used only by the
	 * no-context branch of getString(String). If no base bundle exists, the
	 * MissingResourceException escapes static initialization as an ExceptionInInitializerError,
	 * and the class and all its methods become unusable.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private so the class is only a static holder of keys and lookup methods.
	 */
	private ScriptRunnerDbArb() {
	}

	/**
	 * With a context, the work is delegated to getString(String, Connection), which handles a null
	 * connection and missing keys itself. The catch below therefore matters only for the
	 * no-context branch that reads RESOURCE_BUNDLE.
	 */
	public static String getString(String key) {
		try {
			// A context without a connection still takes this branch. getString(key, null) then
			// uses the JVM default locale at call time, which can differ from the locale
			// RESOURCE_BUNDLE was loaded with if Locale.setDefault ran in between.
			if(ScriptRunnerContext.getCurrentContext()!=null) {
			  Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
			  return getString(key, conn);
			}else {
			  // The cached bundle reflects the default locale as of class loading, not as of this
			  // call.
			  return RESOURCE_BUNDLE.getString(key);
			}
		} catch (MissingResourceException e) {
			// A missing key returns the key framed in exclamation marks, for example "NO_SUCH_KEY"
			// gives "!NO_SUCH_KEY!". A bad key then shows up visibly in output instead of failing
			// the command.
			return '!' + key + '!';
		}
	}
	
	
	/**
	 * Shorthand for {@link #getString(String)}
	 * @param key the key to look for within this list
	 * @return the string value.
	 */
	public static String get(String key) {
		// Gives the same result as getString(key) in every case, including the !key! marker.
		return getString(key);
	}
	

	/**
	 * Chooses a locale, either the connection's NLS session locale or the JVM default when conn is
	 * null, then asks ResourceBundle for the bundle of that locale. getBundle falls back from the
	 * requested locale to the default locale's bundle and then to the base bundle, so a session
	 * locale without its own file still yields text. ResourceBundle caches loaded bundles, so
	 * repeated calls do not reread files.
	 */
	public static String getString(String stringDefKey, Connection conn) {
		// This is the default used when conn is null; only the connection branch replaces it.
		Locale locale = Locale.getDefault();
		try {
			if (conn != null) {
				// NLSUtils derives the locale from this connection's session settings. Two
				// connections with different NLS settings can therefore get differently translated
				// text for the same key.
				locale = NLSUtils.getNLSSessionLocale(conn);
				return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(stringDefKey);
			} else {
				// Looks up by locale instead of reusing RESOURCE_BUNDLE, so a default locale
				// changed after class loading is honoured here.
				return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(stringDefKey);
			}

		} catch (MissingResourceException e) {
			// Also covers getBundle finding no bundle at all for the locale, because that failure
			// raises MissingResourceException too.
			return '!' + stringDefKey + '!';
		}
	}
	

	/**
	 * Fetches the pattern through getString(key), so the context's session locale chooses the
	 * message text, then fills {0}, {1} and so on with the arguments. MessageFormat.format formats
	 * numbers and dates with the JVM default format locale, not the session locale. With an
	 * English default, a pattern "{0} rows" and argument 1234 give "1,234 rows". Extra arguments
	 * are ignored, and a placeholder without an argument stays as literal text such as {1}.
	 */
	public static String format(String key, Object... arguments) {
		try {
			// getString already turns a missing key into !key!, and MessageFormat returns that
			// marker unchanged because it holds no braces or quotes.
			String resStr = getString(key);
			// Single quotes in a bundle pattern are MessageFormat escapes, so a literal apostrophe
			// must be written as two. A malformed pattern throws IllegalArgumentException, which
			// propagates to the caller.
			return MessageFormat.format(resStr, arguments);
		} catch (MissingResourceException e) {
			// Returns the same !key! marker the lookup methods use.
			return '!' + key + '!';
		}
	}

}
