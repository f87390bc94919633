/*
 * Holds the message key constants for the script runner and static lookups that resolve them
 * through one private shared instance. That instance is built from this class's fully qualified
 * name and its class loader. Each key constant is a string whose value is the same text as its
 * field name, and callers pass one to getString, get, format, getImage, getIcon or getInteger.
 * Each of these forwards to the matching MessagesBase method on that instance, so all lookups
 * share its state. The instance is created when the class is first initialized, so no setup call
 * is needed before the first lookup.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Resource registry for ScriptRunner-related resources
 */
public class ScriptRunnerDbArb extends MessagesBase {
    
    //======================================================================
    // Constant declarations
    //======================================================================
        
    public static final String COPY_LONG = "COPY_LONG";  //$NON-NLS-1$
    /**
     * The //$NON-NLS-1$ marker tells string-externalization checks that the literal is a lookup
     * key and not user-facing text, so it is left untranslated in source.
     */
    public static final String COPY_UNLIMITED_LONG = "COPY_UNLIMITED_LONG"; //$NON-NLS-1$
    public static final String COPY_UNSUPPORTED_NATIONAL = "COPY_UNSUPPORTED_NATIONAL"; //$NON-NLS-1$
    public static final String COPY_ARRAY = "COPY_ARRAY"; //$NON-NLS-1$
    public static final String COPY_DEFAULT = "COPY_DEFAULT"; //$NON-NLS-1$
     
    
    //======================================================================        
    // Constant declarations which define the keys
    //======================================================================
    public static final String UNSUPPORTED_COMMAND_ARG = "UNSUPPORTED_COMMAND_ARG"; //$NON-NLS-1$
    /**
     * A constant's string value, not its field name, is what reaches the bundle. A field can be
     * renamed freely, but changing the literal needs the same change to the bundle entry.
     */
    public static final String COPY_DEFAULT_HOST = "COPY_DEFAULT_HOST"; //$NON-NLS-1$
    public static final String LINE_COL_FILE_COMMAND_ERR = "LINE_COL_FILE_COMMAND_ERR"; //$NON-NLS-1$
    public static final String URL_MESSAGE = "URL_MESSAGE"; //$NON-NLS-1$
    public static final String CONNECT_RETRYING = "CONNECT_RETRYING"; //$NON-NLS-1$
    public static final String ORIGINAL_TEXT_CONTAINED = "ORIGINAL_TEXT_CONTAINED"; //$NON-NLS-1$
    public static final String PASSWORDS_DO_NOT_MATCH = "PASSWORDS_DO_NOT_MATCH"; //$NON-NLS-1$
    public static final String INFO_USAGE = "INFO_USAGE"; //$NON-NLS-1$
    public static final String DESCR_USAGE = "DESCR_USAGE"; //$NON-NLS-1$
    public static final String ILLEGAL_USAGE = "ILLEGAL_USAGE"; //$NON-NLS-1$
    public static final String NO_LONGER_CONNECTED = "NO_LONGER_CONNECTED"; //$NON-NLS-1$
    public static final String ENTER_NAME = "ENTER_NAME"; //$NON-NLS-1$
    
    /**
     * EXIT_JUNK and EXIT_JUNK2 are two separate keys, so the bundle needs an entry for each.
     * Callers pick one; neither falls back to the other here.
     */
    public static final String EXIT_JUNK = "EXIT_JUNK"; //$NON-NLS-1$
    public static final String EXIT_JUNK2 = "EXIT_JUNK2"; //$NON-NLS-1$
    public static final String MAX_NEST = "MAX_NEST"; //$NON-NLS-1$    
    public static final String COMMITCOMPLETE = "COMMITCOMPLETE"; //$NON-NLS-1$
    public static final String ROLLBACKCOMPLETE = "ROLLBACKCOMPLETE"; //$NON-NLS-1$
    
    /**
     * Keys are compared as exact strings, so case and underscores matter. LINESIZELIMIT and a key
     * spelled LINE_SIZE_LIMIT would be two different entries.
     */
    public static final String LINESIZELIMIT = "LINESIZELIMIT"; //$NON-NLS-1$
    public static final String DISPLAY_NAME  = "DISPLAY_NAME"; //$NON-NLS-1$
    public static final String DISPLAY_TYPE  = "DISPLAY_TYPE"; //$NON-NLS-1$
    public static final String QUOTEMISMATCH = "QUOTEMISMATCH"; //$NON-NLS-1$    
    
    public static final String FULL_INPUT_FILE_PATH = "FULL_INPUT_FILE_PATH"; //$NON-NLS-1$
  
    /**
     * An extra space before the marker makes no difference. Only the quoted literal is the key.
     */
    public static final String WAITING_FOR_THREAD = "WAITING_FOR_THREAD";//$NON-NLS-1$
    
    
    public static final String FULL_OUTPUT_FILE_PATH = "FULL_OUTPUT_FILE_PATH"; //$NON-NLS-1$
    
    public static final String NOROWS_SELECTED = "NOROWS_SELECTED"; //$NON-NLS-1$
    public static final String DISPLAY_NULL = "DISPLAY_NULL"; //$NON-NLS-1$
    public static final String DISPLAY_ARGUMENT_NAME = "DISPLAY_ARGUMENT_NAME"; //$NON-NLS-1$
    public static final String CONNECTION_FAILED = "CONNECTION_FAILED"; //$NON-NLS-1$
    public static final String CONNECTING = "CONNECTING"; //$NON-NLS-1$
    public static final String DISCONNECTED_FROM = "DISCONNECTED_FROM"; //$NON-NLS-1$
    
    /**
     * These connection prompt keys sit beside the CONNECTING and CONNECTED keys, but each still
     * needs its own bundle entry.
     */
    public static final String CONNECT_DATABASE = "CONNECT_DATABASE"; //$NON-NLS-1$
    public static final String CONNECT_PASSWORD = "CONNECT_PASSWORD"; //$NON-NLS-1$
        
    public static final String SQLPLUS_COMMAND_SKIPPED = "SQLPLUS_COMMAND_SKIPPED"; //$NON-NLS-1$
    public static final String NUMFORMAT_ILLEGAL = "NUMFORMAT_ILLEGAL"; //$NON-NLS-1$
    public static final String DATABASE_ENTRY = "DATABASE_ENTRY"; //$NON-NLS-1$
    public static final String PASSWORD_ENTRY = "PASSWORD_ENTRY"; //$NON-NLS-1$
    public static final String NAME_ENTRY = "NAME_ENTRY"; //$NON-NLS-1$
    /**
     * The row-count keys from COMPILED through MERGED are single words. How each word is used in a
     * sentence depends on the bundle text, not on this class.
     */
    public static final String COMPILED = "COMPILED"; //$NON-NLS-1$
    public static final String INSERTED = "INSERTED"; //$NON-NLS-1$
    public static final String UPDATED = "UPDATED"; //$NON-NLS-1$
    public static final String DELETED = "DELETED"; //$NON-NLS-1$
    public static final String MERGED = "MERGED"; //$NON-NLS-1$
    
    public static final String CREATED = "CREATED"; //$NON-NLS-1$    
    
    public static final String SELECTED = "SELECTED"; //$NON-NLS-1$
    public static final String ENTER_VALUE = "ENTER_VALUE"; //$NON-NLS-1$    
    
    public static final String NUMWIDTH_OUTOFRANGE = "NUMWIDTH_OUTOFRANGE"; //$NON-NLS-1$
    public static final String LINE_COL_COMMAND_ERR = "LINE_COL_COMMAND_ERR"; //$NON-NLS-1$
    public static final String LINE_FILE_COMMAND_ERR = "LINE_FILE_COMMAND_ERR"; //$NON-NLS-1$
    public static final String LINE_COMMAND_ERR = "LINE_COMMAND_ERR"; //$NON-NLS-1$
    public static final String ERRORON = "ERRORON"; //$NON-NLS-1$
    public static final String ENTER_SUBSTITUTION_VARIABLE = "ENTER_SUBSTITUTION_VARIABLE"; //$NON-NLS-1$
    public static final String SUBST_PROMPT = "SUBST_PROMPT"; //$NON-NLS-1$
    
    /**
     * These password keys are kept separate from CONNECT_PASSWORD and PASSWORD_ENTRY above. The
     * same wording in the bundle would still need one entry per key.
     */
    public static final String NEW_PASSWORD = "NEW_PASSWORD"; //$NON-NLS-1$
    public static final String NEW_PASSWORD_FOR = "NEW_PASSWORD_FOR";    //$NON-NLS-1$
    public static final String NEW_PASSWORD_AGAIN = "NEW_PASSWORD_AGAIN"; //$NON-NLS-1$
    public static final String PASSWORD_CHANGED = "PASSWORD_CHANGED"; //$NON-NLS-1$
    public static final String FAILED_TO_VALIDATE_USER = "FAILED_TO_VALIDATE_USER"; //$NON-NLS-1$
    public static final String FAILED_TO_ALTER_USER = "FAILED_TO_ALTER_USER"; //$NON-NLS-1$
    
    /**
     * CONNECTED and NOT_CONNECTED are independent keys; nothing here derives one from the other.
     */
    public static final String CONNECTED = "CONNECTED"; //$NON-NLS-1$
    public static final String NOT_CONNECTED = "NOT_CONNECTED"; //$NON-NLS-1$

    public static final String DISPLAY_DEFAULT = "DISPLAY_DEFAULT"; //$NON-NLS-1$
    
    public static final String EXIT_VALUE_NOT_CALCULATED = "EXIT_VALUE_NOT_CALCULATED"; //$NON-NLS-1$
    public static final String FAILED = "FAILED"; //$NON-NLS-1$    
    /**
     * This key must match the bundle entry character for character, so it stays as written unless
     * the bundle is edited along with it.
     */
    public static final String COMMITED = "COMMITED"; //$NON-NLS-1$    
    public static final String PASSWORD_FOR = "PASSWORD_FOR"; //$NON-NLS-1$
    public static final String MALFORMED_EXECUTE_CONTENT = "MALFORMED_EXECUTE_CONTENT"; //$NON-NLS-1$
    public static final String ROLLED_BACK = "ROLLED_BACK"; //$NON-NLS-1$
    public static final String OUTPUTNULL = "OUTPUTNULL"; //$NON-NLS-1$
    public static final String UNKNOWN_COMMAND_ARG = "UNKNOWN_COMMAND_ARG"; //$NON-NLS-1$
    
    /**
     * These keys cover DEFINE, ACCEPT and substitution handling and, like the rest, are just
     * strings until passed to a lookup method.
     */
    public static final String DEFINE_REQUIRES_VALUE  = "DEFINE_REQUIRES_VALUE"; //$NON-NLS-1$
    public static final String ENTER_PASSWORD = "ENTER_PASSWORD"; //$NON-NLS-1$
    public static final String DEFINE_INVALID = "DEFINE_INVALID"; //$NON-NLS-1$
    public static final String UNKNOWN_COMMAND = "UNKNOWN_COMMAND"; //$NON-NLS-1$
    public static final String UNDEFINED_SYMBOL = "UNDEFINED_SYMBOL"; //$NON-NLS-1$
    public static final String SUBSTITUTION_CANCELLED = "SUBSTITUTION_CANCELLED"; //$NON-NLS-1$
    public static final String PROMPT_STRING_NOT_FOUND = "PROMPT_STRING_NOT_FOUND"; //$NON-NLS-1$
    public static final String ACCEPT_STATEMENT_MUST_SPECIFY = "ACCEPT_STATEMENT_MUST_SPECIFY"; //$NON-NLS-1$
    public static final String INVALID_INPUT_FOR_FORMAT_REENTER_OR_CANCEL = "INVALID_INPUT_FOR_FORMAT_REENTER_OR_CANCEL"; //$NON-NLS-1$

    public static final String COMPLETED = "COMPLETED"; //$NON-NLS-1$ 
    public static final String INVALID_FILE_NAME = "INVALID_FILE_NAME"; //$NON-NLS-1$ 
    public static final String ACTION_RESULT = "ACTION_RESULT"; //$NON-NLS-1$
    public static final String ACTION_RESULT1 = "ACTION_RESULT1"; //$NON-NLS-1$
    public static final String RENAMED = "RENAMED";     //$NON-NLS-1$
    public static final String DROPPED = "DROPPED";     //$NON-NLS-1$
    public static final String ALTERED = "ALTERED";     //$NON-NLS-1$
    public static final String SQLPLUS_UNKNOWN_SET_COMMAND = "SQLPLUS_UNKNOWN_SET_COMMAND"; //$NON-NLS-1$
    public static final String SQLPLUS_SET_COMMAND_USAGE = "SQLPLUS_SET_COMMAND_USAGE"; //$NON-NLS-1$
    public static final String PURGED = "PURGED";       //$NON-NLS-1$
    public static final String ANALYZED = "ANALYZED";   //$NON-NLS-1$
    public static final String ERROR_ON = "ERROR_ON";   //$NON-NLS-1$
    public static final String SQLPLUS_COMMAND_USAGE = "SQLPLUS_COMMAND_USAGE"; //$NON-NLS-1$
    /**
     * The digits are part of the key string and are not parsed or used as a number anywhere in
     * this class.
     */
    public static final String ORA03001 = "ORA03001";   //$NON-NLS-1$
    public static final String SQLPLUS_COMMAND_SKIPPED_ONLY_COLUMN_NEW_VAL = "SQLPLUS_COMMAND_SKIPPED_ONLY_COLUMN_NEW_VAL";   //$NON-NLS-1$
    public static final String SUCCEEDED = "SUCCEEDED";   //$NON-NLS-1$
    public static final String NO_ERROR = "NO_ERROR";       //$NON-NLS-1$
    public static final String SQL_COMMAND = "SQL_COMMAND";     //$NON-NLS-1$
    public static final String TNS_ADMIN_ENTRY = "TNS_ADMIN_ENTRY"; //$NON-NLS-1$
    public static final String FAILURE_RETRY = "FAILURE_RETRY"; //$NON-NLS-1$
    public static final String CONNECT_USERNAME = "CONNECT_USERNAME"; //$NON-NLS-1$
    public static final String PDBPASSWORDERROR = "PDBPASSWORDERROR"; //$NON-NLS-1$

    /**
     * SUBSTITUTIONOLD and SUBSTITUTIONNEW form a pair of keys. Removing either one leaves callers
     * that look it up without a matching entry.
     */
    public static final String SUBSTITUTIONOLD = "SUBSTITUTIONOLD"; //$NON-NLS-1$
    public static final String SUBSTITUTIONNEW = "SUBSTITUTIONNEW"; //$NON-NLS-1$
    public static final String CONNECTIDLE = "CONNECTIDLE"; //$NON-NLS-1$
    
    public static final String ILLEGAL_VARIABLE = "ILLEGAL_VARIABLE"; //$NON-NLS-1$
    public static final String COPY_EITHER_FROM_OR_TO = "COPY_EITHER_FROM_OR_TO"; //$NON-NLS-1$
       
    public static final String UNDECLARED_VARIABLE = "UNDECLARED_VARIABLE"; //$NON-NLS-1$
    public static final String KEY_EXISTS = "KEY_EXISTS"; //$NON-NLS-1$
    public static final String UNKNOWN_TABLE = "UNKNOWN_TABLE"; //$NON-NLS-1$
    public static final String CONNECTION_FAILED_RETRY = "CONNECTION_FAILED_RETRY"; //$NON-NLS-1$
    public static final String CONNECTION_FAILED_RETRY_ARG = "CONNECTION_FAILED_RETRY_ARG"; //$NON-NLS-1$
    public static final String SQLPLUS_COMMAND_OBSOLETE = "SQLPLUS_COMMAND_OBSOLETE"; //$NON-NLS-1$
    public static final String RESTRICTED_COMMAND = "RESTRICTED_COMMAND"; //$NON-NLS-1$
    public static final String TIMINGELAPSED = "TIMINGELAPSED"; //$NON-NLS-1$
    
    /**
     * These few constants and some below carry no marker comment, but they are used as lookup keys
     * in the same way.
     */
    public static final String ALIASWITHBINDS_TOOMANY = "ALIASWITHBINDS_TOOMANY";
    public static final String ALIASWITHBINDS_NOTENOUGH = "ALIASWITHBINDS_NOTENOUGH";
    public static final String UNKNOWN_SAVEPOINT="UNKNOWN_SAVEPOINT";
    public static final String INVALID_SUBSTITUTION = "INVALID_SUBSTITUTION";

    // When the first connection failed
    public static final String OCI_FAILED_TRYING_THIN="OCI_FAILED_TRYING_THIN";    
    /**
     * Like OCI_FAILED_TRYING_THIN above, this is only a key name; its meaning lives in the bundle
     * text.
     */
    public static final String INVALID_NAME_COMMAND = "INVALID_NAME_COMMAND";
    
    public static final String SQL_ERROR = "SQL_ERROR"; //$NON-NLS-1$
    public static final String CANNOT_DESCRIBE_ERROR = "CANNOT_DESCRIBE_ERROR"; //$NON-NLS-1$
    
    public static final String UNABLE_TO_OPEN_FILE = "UNABLE_TO_OPEN_FILE"; //$NON-NLS-1$
    
    /**
     * The COPY_ROWS keys and COPY_NUMBER_OF_ROWS below are separate entries, so changing the
     * wording of one leaves the others unchanged.
     */
    public static final String COPY_ROWS_SELECTED = "COPY_ROWS_SELECTED";//$NON-NLS-1$    
    public static final String COPY_ROWS_INSERTED = "COPY_ROWS_INSERTED";//$NON-NLS-1$
    public static final String COPY_ROWS_COMMITED = "COPY_ROWS_COMMITED";//$NON-NLS-1$
    
    public static final String COPY_COMMIT_WHEN_DONE = "COPY_COMMIT_WHEN_DONE";//$NON-NLS-1$    
    
    public static final String COPY_TABLE_CREATED = "COPY_TABLE_CREATED";//$NON-NLS-1$
    public static final String COPY_CREATE_ERROR = "COPY_CREATE_ERROR";//$NON-NLS-1$
    public static final String COPY_CONNECTION_FAILED = "COPY_CONNECTION_FAILED";//$NON-NLS-1$
    public static final String COPY_SYNTAX_ERROR = "COPY_SYNTAX_ERROR";//$NON-NLS-1$
    public static final String COPY_NUMBER_OF_COLUMNS_MISMATCH = "COPY_NUMBER_OF_COLUMNS_MISMATCH";//$NON-NLS-1$
    public static final String COPY_DESTINATION_DOES_NOT_EXIST = "COPY_DESTINATION_DOES_NOT_EXIST";//$NON-NLS-1$
    public static final String COPY_FAILED_TO_LOCK_CONNECTION = "COPY_FAILED_TO_LOCK_CONNECTION";//$NON-NLS-1$

    public static final String IO_ERROR = "IO_ERROR"; //$NON-NLS-1$
    
    public static final String TRUNCATED  = "TRUNCATED";
    public static final String COPY_DESTINATION_DOES_EXIST = "COPY_DESTINATION_DOES_EXIST";
    public static final String COPY_DESTINATION_WAS_NOT_CREATED = "COPY_DESTINATION_WAS_NOT_CREATED";
    public static final String COPY_COMMIT = "COPY_COMMIT";
    public static final String COPY_UNKNOWN = "COPY_UNKNOWN";
    public static final String COPY_NUMBER_OF_ROWS = "COPY_NUMBER_OF_ROWS";
    
    /**
     * ZERO_LNSIZE and ZERO_CBSIZE are two distinct keys despite the similar names.
     */
    public static final String ZERO_LNSIZE = "ZERO_LNSIZE";
    public static final String ZERO_CBSIZE = "ZERO_CBSIZE";

	/**
	 * Tab indentation here does not affect the constant; its value is still the same text as its
	 * name.
	 */
	public static final String SYNTAXSQLFORMAT = "SYNTAXSQLFORMAT";

    /**
     * The bundle base name is this class's own fully qualified name. Moving or renaming the class
     * without updating this literal breaks the link between the two names.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb"; //$NON-NLS-1$
    
    
    
    
    //======================================================================
    // Singleton handling
    //======================================================================
        
    private static final ScriptRunnerDbArb INSTANCE = new ScriptRunnerDbArb();
    
    /**
     * The private constructor means INSTANCE is the only object of this class. Passing this
     * class's own loader, rather than the caller's, ties bundle resolution to where this class was
     * loaded.
     */
    private ScriptRunnerDbArb() { super( BUNDLE_NAME, ScriptRunnerDbArb.class.getClassLoader() ); }
    
    /**
     * Forwards straight to getStringImpl on the shared instance. What a missing or null key
     * returns is decided there, not here.
     */
    public static String getString( String key ) { return INSTANCE.getStringImpl( key ); }
    
    /**
     * Goes through getString rather than calling getStringImpl directly, so any change made to
     * getString also applies to get.
     */
    public static String get( String key ) { return getString( key ); }
    
    /**
     * Returns a java.awt.Image from the shared instance for the given key. This class adds no
     * caching or null handling of its own.
     */
    public static Image getImage( String key ) { return INSTANCE.getImageImpl( key ); }
    
    /**
     * The varargs are forwarded as one array. For example, format(CONNECTED) passes an empty array
     * of length 0, not null, while format(key, (Object[]) null) passes null itself.
     */
    public static String format( String key, Object ... args ) { return INSTANCE.formatImpl( key, args ); }
    
    /**
     * Returns a Swing Icon looked up by key on the shared instance. Like getImage, this class adds
     * no checks of its own.
     */
    public static Icon getIcon( String key ) { return INSTANCE.getIconImpl( key ); }
    
    /**
     * The boxed Integer is returned as it comes back. A caller that assigns it to an int unboxes
     * it and fails with NullPointerException if the result is null.
     */
    public static Integer getInteger( String key ) { return INSTANCE.getIntegerImpl( key ); }
}
