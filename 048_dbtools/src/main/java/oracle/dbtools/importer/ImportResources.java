/*
 * Names the message keys of one resource bundle and serves lookups for them through static methods
 * that forward to one private instance of this MessagesBase subclass. Code elsewhere passes one of
 * these constants to getString, format, getImage, getIcon or getInteger. The call reaches the
 * instance built at class initialization, which is tied to the bundle whose base name matches this
 * class. The constants are plain strings, so callers may pass any other key string the same way.
 * The class keeps no state besides that single instance.
 */
package oracle.dbtools.importer;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ImportResources extends MessagesBase {
	/**
	 * Every key constant except __ImportGenerator_1 holds a value equal to its own name. The
	 * value, not the Java identifier, is what is looked up. Renaming a constant leaves lookups
	 * alone, while editing its string changes which bundle entry is requested.
	 */
	public static final String RECORD_TERM_TITLE = "RECORD_TERM_TITLE"; //$NON-NLS-1$
	/**
	 * Each of these is a static final String set from a literal, so the compiler copies the value
	 * into calling classes. A changed value reaches those callers only after they are recompiled
	 * too.
	 */
	public static final String METHOD_SEND_TO_WORKSHEET = "METHOD_SEND_TO_WORKSHEET"; //$NON-NLS-1$
	/**
	 * The //$NON-NLS-1$ marker tells Eclipse's string-externalization checks that the literal on
	 * that line is a key and not text to translate.
	 */
	public static final String OPEN_CONFIG_TIP = "OPEN_CONFIG_TIP"; //$NON-NLS-1$
	public static final String DATA_FORMAT_TITLE = "DATA_FORMAT_TITLE"; //$NON-NLS-1$
	/**
	 * METHOD_CLOUD_LOAD and the other METHOD_ keys, including METHOD_STAGING_SUFFIX, are looked up
	 * like any other key. This class gives them no grouping or ordering of their own.
	 */
	public static final String METHOD_CLOUD_LOAD = "METHOD_CLOUD_LOAD"; //$NON-NLS-1$
	public static final String FIELDS = "FIELDS"; //$NON-NLS-1$
	public static final String AFTER_SKIP = "AFTER_SKIP"; //$NON-NLS-1$
	public static final String METHOD_STAGING_EXTERNAL_TABLE = "METHOD_STAGING_EXTERNAL_TABLE"; //$NON-NLS-1$
	public static final String OPEN_FILE_NO_DATA = "OPEN_FILE_NO_DATA"; //$NON-NLS-1$
	public static final String DATA_FORMAT_EXCEPTION_FILE = "DATA_FORMAT_EXCEPTION_FILE"; //$NON-NLS-1$
	public static final String SERVER_SIDE_PATH = "SERVER_SIDE_PATH"; //$NON-NLS-1$
	public static final String SAVE_IN_GEN_DIR = "SAVE_IN_GEN_DIR"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR_LABEL = "CONFIG_OPEN_ERROR_LABEL"; //$NON-NLS-1$
	public static final String OPEN_CONFIG_ERROR_TITLE = "OPEN_CONFIG_ERROR_TITLE"; //$NON-NLS-1$
	public static final String STATEMENT_FAILED = "STATEMENT_FAILED"; //$NON-NLS-1$
	/**
	 * VAL_XTAB_BAD_COUNT, VAL_XTAB_COUNT, VAL_XTAB_LOG and VAL_XTAB_BAD are scattered through the
	 * list rather than kept together. Declaration order carries no meaning, so a new key can go
	 * anywhere without affecting lookups.
	 */
	public static final String VAL_XTAB_BAD_COUNT = "VAL_XTAB_BAD_COUNT"; //$NON-NLS-1$
	public static final String EXIT_SUCCESS_LABEL = "EXIT_SUCCESS_LABEL"; //$NON-NLS-1$
	public static final String METHOD_SQLLDR = "METHOD_SQLLDR"; //$NON-NLS-1$
	public static final String LOCK_CONN_ERR = "LOCK_CONN_ERR"; //$NON-NLS-1$
	public static final String IMPORT_LOAD_METHOD = "IMPORT_LOAD_METHOD"; //$NON-NLS-1$
	public static final String DATA_FORMAT_EXCEPTION_LINE = "DATA_FORMAT_EXCEPTION_LINE"; //$NON-NLS-1$
	public static final String OPEN_FILE_ERROR_TITLE = "OPEN_FILE_ERROR_TITLE"; //$NON-NLS-1$
	public static final String INFO_TO_WS = "INFO_TO_WS"; //$NON-NLS-1$
	/**
	 * The TASK_ keys here and below, including the TASK_PROGRESS_ ones, are separate flat entries.
	 * A caller wanting one of these messages must pick the constant itself, since nothing in this
	 * class maps an outcome to a key.
	 */
	public static final String TASK_FAILED_AND_COMMITTED = "TASK_FAILED_AND_COMMITTED"; //$NON-NLS-1$
	public static final String FILE_EXISTS_OVERWRITE = "FILE_EXISTS_OVERWRITE"; //$NON-NLS-1$
	public static final String STATEMENT_SUCCEEDED = "STATEMENT_SUCCEEDED"; //$NON-NLS-1$
	public static final String XML_FILE_COMPATIBILITY = "XML_FILE_COMPATIBILITY"; //$NON-NLS-1$
	public static final String FILE_PROPERTIES = "FILE_PROPERTIES"; //$NON-NLS-1$
	public static final String BAD_FILE_DIR = "BAD_FILE_DIR"; //$NON-NLS-1$
	public static final String TASK_SUCCEEDED_AND_COMMITTED = "TASK_SUCCEEDED_AND_COMMITTED"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_DROP_BAD_AND_LOG = "TASK_PROGRESS_DROP_BAD_AND_LOG"; //$NON-NLS-1$
	public static final String USE_LOG = "USE_LOG"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_CREATE_XTABLE = "TASK_PROGRESS_CREATE_XTABLE"; //$NON-NLS-1$
	public static final String SIZE = "SIZE"; //$NON-NLS-1$
	public static final String VAL_XTAB_COUNT = "VAL_XTAB_COUNT"; //$NON-NLS-1$
	public static final String USE_DISCARD = "USE_DISCARD"; //$NON-NLS-1$
	public static final String PREREQ_TEST_VAL_FAILED = "PREREQ_TEST_VAL_FAILED"; //$NON-NLS-1$
	public static final String BEFORE_SKIP = "BEFORE_SKIP"; //$NON-NLS-1$
	/**
	 * The PREREQ_ keys, including the PREREQ_CHECK_HEADING_ and PREREQ_ROWS_ ones, are likewise
	 * independent entries. PREREQ_CHECK_HEADING_STATUS and PREREQ_CHECK_HEADING_STATUS2 differ
	 * only by a suffix and are distinct lookups.
	 */
	public static final String PREREQ_VERIFY_INFO = "PREREQ_VERIFY_INFO"; //$NON-NLS-1$
	public static final String XML_FILE_ERROR_TITLE = "XML_FILE_ERROR_TITLE"; //$NON-NLS-1$
	public static final String TEST_NOT_SUPPORTED = "TEST_NOT_SUPPORTED"; //$NON-NLS-1$
	public static final String GENERATED_FILE_NEWLINE = "GENERATED_FILE_NEWLINE"; //$NON-NLS-1$
	public static final String PREREQ_VERIFY_BUTTON = "PREREQ_VERIFY_BUTTON"; //$NON-NLS-1$
	public static final String SEL_FIELDS = "SEL_FIELDS"; //$NON-NLS-1$
	public static final String SHOW_LOAD_METHOD = "SHOW_LOAD_METHOD"; //$NON-NLS-1$
	public static final String PREREQ_TEST_LOG_FAILED = "PREREQ_TEST_LOG_FAILED"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_COPY_DATA = "TASK_PROGRESS_COPY_DATA"; //$NON-NLS-1$
	public static final String TASK_SHORT_NAME = "TASK_SHORT_NAME"; //$NON-NLS-1$
	public static final String TASK_WARNING_AND_COMMITTED = "TASK_WARNING_AND_COMMITTED"; //$NON-NLS-1$
	public static final String METHOD_INSERT_SCRIPT = "METHOD_INSERT_SCRIPT"; //$NON-NLS-1$
	public static final String TABLE = "TABLE"; //$NON-NLS-1$
	public static final String GEN_FILE_CHARSET = "GEN_FILE_CHARSET"; //$NON-NLS-1$
	public static final String EXIT_SEVERE_LABEL = "EXIT_SEVERE_LABEL"; //$NON-NLS-1$
	public static final String DEFAULT_COLUMN_PREFIX = "DEFAULT_COLUMN_PREFIX"; //$NON-NLS-1$
	public static final String GEN_START = "GEN_START"; //$NON-NLS-1$
	public static final String FILE_CHARSET = "FILE_CHARSET"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_RESULTS = "TASK_PROGRESS_RESULTS"; //$NON-NLS-1$
	public static final String ORACLE_DIRECTORY_NAME = "ORACLE_DIRECTORY_NAME"; //$NON-NLS-1$
	public static final String VAL_FAILED = "VAL_FAILED"; //$NON-NLS-1$
	public static final String PREREQ_TEST_NO_DATA = "PREREQ_TEST_NO_DATA"; //$NON-NLS-1$
	public static final String TASK_CANCELLED = "TASK_CANCELLED"; //$NON-NLS-1$
	public static final String TASK_FAILED = "TASK_FAILED"; //$NON-NLS-1$
	public static final String IMPORT_TOOL = "IMPORT_TOOL"; //$NON-NLS-1$
	public static final String USE_BAD = "USE_BAD"; //$NON-NLS-1$
	public static final String CSVREADER_FILE_NOT_FOUND = "CSVREADER_FILE_NOT_FOUND"; //$NON-NLS-1$
	public static final String PREREQ_TEST_WARN = "PREREQ_TEST_WARN"; //$NON-NLS-1$
	/**
	 * The CONFIG_OPEN_ERROR keys cover the numbers 0 through 32 and are declared out of order
	 * across the list. Each one is an independent string, and nothing in this class ties them
	 * together or checks a number against that range.
	 */
	public static final String CONFIG_OPEN_ERROR32 = "CONFIG_OPEN_ERROR32"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR31 = "CONFIG_OPEN_ERROR31"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR30 = "CONFIG_OPEN_ERROR30"; //$NON-NLS-1$
	public static final String METHOD_STAGING_SUFFIX = "METHOD_STAGING_SUFFIX"; //$NON-NLS-1$
	public static final String TASK_SUCCEEDED = "TASK_SUCCEEDED"; //$NON-NLS-1$
	public static final String MAX_SIZE_NOT_SET = "MAX_SIZE_NOT_SET"; //$NON-NLS-1$
	public static final String PREREQ_TEST_FAIL = "PREREQ_TEST_FAIL"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_VAL_XTABLE = "TASK_PROGRESS_VAL_XTABLE"; //$NON-NLS-1$
	public static final String OPEN_CONFIG_ERROR = "OPEN_CONFIG_ERROR"; //$NON-NLS-1$
	public static final String FIELD = "FIELD"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR29 = "CONFIG_OPEN_ERROR29"; //$NON-NLS-1$
	/**
	 * Unlike every other constant, this one's value differs from its name. Lookups use the literal
	 * with its leading dashes and the dot, so the bundle entry must carry exactly that string, and
	 * it cannot be rebuilt from the identifier.
	 */
	public static final String __ImportGenerator_1 = "--ImportGenerator.1"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_COPY_LOG = "TASK_PROGRESS_COPY_LOG"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR28 = "CONFIG_OPEN_ERROR28"; //$NON-NLS-1$
	public static final String LOG_FILE_DIR = "LOG_FILE_DIR"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR27 = "CONFIG_OPEN_ERROR27"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR26 = "CONFIG_OPEN_ERROR26"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR25 = "CONFIG_OPEN_ERROR25"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR24 = "CONFIG_OPEN_ERROR24"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR23 = "CONFIG_OPEN_ERROR23"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR22 = "CONFIG_OPEN_ERROR22"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR21 = "CONFIG_OPEN_ERROR21"; //$NON-NLS-1$
	public static final String EXIT_ERROR_LABEL = "EXIT_ERROR_LABEL"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR20 = "CONFIG_OPEN_ERROR20"; //$NON-NLS-1$
	public static final String PREREQ_TEST_SUCCESS = "PREREQ_TEST_SUCCESS"; //$NON-NLS-1$
	public static final String METHOD_INSERT_EXEC = "METHOD_INSERT_EXEC"; //$NON-NLS-1$
	public static final String DATA_FORMAT_EXCEPTION = "DATA_FORMAT_EXCEPTION"; //$NON-NLS-1$
	/**
	 * Keys are case sensitive, so this mixed-case value is looked up letter for letter as written.
	 */
	public static final String DDL_FOR_Table = "DDL_FOR_Table"; //$NON-NLS-1$
	public static final String DEST_CONN = "DEST_CONN"; //$NON-NLS-1$
	public static final String OPEN_FILE_CRED_ERROR = "OPEN_FILE_CRED_ERROR"; //$NON-NLS-1$
	public static final String FILE = "FILE"; //$NON-NLS-1$
	public static final String SKIP = "SKIP"; //$NON-NLS-1$
	public static final String CONFIG_WARN_TITLE = "CONFIG_WARN_TITLE"; //$NON-NLS-1$
	public static final String SHOW_LOAD_LIMIT = "SHOW_LOAD_LIMIT"; //$NON-NLS-1$
	public static final String SQLLDR_OPTIONS = "SQLLDR_OPTIONS"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR19 = "CONFIG_OPEN_ERROR19"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR18 = "CONFIG_OPEN_ERROR18"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR17 = "CONFIG_OPEN_ERROR17"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR16 = "CONFIG_OPEN_ERROR16"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR15 = "CONFIG_OPEN_ERROR15"; //$NON-NLS-1$
	public static final String TASK_FAILED_ROLLBACK = "TASK_FAILED_ROLLBACK"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR14 = "CONFIG_OPEN_ERROR14"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR13 = "CONFIG_OPEN_ERROR13"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR12 = "CONFIG_OPEN_ERROR12"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR11 = "CONFIG_OPEN_ERROR11"; //$NON-NLS-1$
	public static final String PREREQ_CHECK_HEADING_TESTNAME = "PREREQ_CHECK_HEADING_TESTNAME"; //$NON-NLS-1$
	public static final String OPEN_FILE_ERROR = "OPEN_FILE_ERROR"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR10 = "CONFIG_OPEN_ERROR10"; //$NON-NLS-1$
	public static final String NOT_SEL_FIELDS = "NOT_SEL_FIELDS"; //$NON-NLS-1$
	public static final String VAL_XTAB_LOG = "VAL_XTAB_LOG"; //$NON-NLS-1$
	public static final String PREREQ_TEST_STARTED = "PREREQ_TEST_STARTED"; //$NON-NLS-1$
	public static final String TASK_CANCELLED_ROLLBACK = "TASK_CANCELLED_ROLLBACK"; //$NON-NLS-1$
	public static final String EXIT_WARNING_LABEL = "EXIT_WARNING_LABEL"; //$NON-NLS-1$
	public static final String PREVIEW_ERROR = "PREVIEW_ERROR"; //$NON-NLS-1$
	public static final String PREREQ_CHECK_HEADING_STATUS = "PREREQ_CHECK_HEADING_STATUS"; //$NON-NLS-1$
	public static final String GEN_TO_WORKSHEET = "GEN_TO_WORKSHEET"; //$NON-NLS-1$
	public static final String XML_FILE_ERROR_MESSAGE = "XML_FILE_ERROR_MESSAGE"; //$NON-NLS-1$
	public static final String CONN = "CONN"; //$NON-NLS-1$
	public static final String COLUMN = "COLUMN"; //$NON-NLS-1$
	public static final String DATA_FORMAT_EXCEPTION_SUMMARY = "DATA_FORMAT_EXCEPTION_SUMMARY"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_CREATE_TABLE = "TASK_PROGRESS_CREATE_TABLE"; //$NON-NLS-1$
	public static final String PREREQ_CHECK_HEADING_INFORMATION = "PREREQ_CHECK_HEADING_INFORMATION"; //$NON-NLS-1$
	public static final String EXTERNAL_TABLE_OPTIONS = "EXTERNAL_TABLE_OPTIONS"; //$NON-NLS-1$
	public static final String METHOD_EXTERNAL_TABLE = "METHOD_EXTERNAL_TABLE"; //$NON-NLS-1$
	public static final String SOURCE_FILE = "SOURCE_FILE"; //$NON-NLS-1$
	public static final String IMPORT_ELOG = "IMPORT_ELOG"; //$NON-NLS-1$
	public static final String METHOD_OPTIONS = "METHOD_OPTIONS"; //$NON-NLS-1$
	public static final String OPEN_CONFIG_FILE = "OPEN_CONFIG_FILE"; //$NON-NLS-1$
	public static final String SAVE_IN_IMPORT = "SAVE_IN_IMPORT"; //$NON-NLS-1$
	public static final String TASK_PROGRESS_COPY_BAD = "TASK_PROGRESS_COPY_BAD"; //$NON-NLS-1$
	public static final String PREREQ_TEST_LOG_NO_ROWS = "PREREQ_TEST_LOG_NO_ROWS"; //$NON-NLS-1$
	public static final String NUMBER_OF_CHARACTERS = "NUMBER_OF_CHARACTERS"; //$NON-NLS-1$
	public static final String METHOD_DROP_STAGING = "METHOD_DROP_STAGING"; //$NON-NLS-1$
	public static final String GENERIC_OPTIONS = "GENERIC_OPTIONS"; //$NON-NLS-1$
	public static final String WORKSHEET = "WORKSHEET"; //$NON-NLS-1$
	public static final String PREREQ_CHECK_HEADING_STATUS2 = "PREREQ_CHECK_HEADING_STATUS2"; //$NON-NLS-1$
	public static final String VAL_NOT_AVAILABLE = "VAL_NOT_AVAILABLE"; //$NON-NLS-1$
	public static final String MAX_SIZE_SET = "MAX_SIZE_SET"; //$NON-NLS-1$
	public static final String OPEN_FILE_TYPE_ERROR = "OPEN_FILE_TYPE_ERROR"; //$NON-NLS-1$
	public static final String PREREQ_ROWS_INITIAL_STATUS = "PREREQ_ROWS_INITIAL_STATUS"; //$NON-NLS-1$
	public static final String CSVREADER_IO = "CSVREADER_IO"; //$NON-NLS-1$
	public static final String ENCODING_ERROR = "ENCODING_ERROR"; //$NON-NLS-1$
	public static final String TASK_FULL_NAME = "TASK_FULL_NAME"; //$NON-NLS-1$
	public static final String OPEN_FILE_ERR = "OPEN_FILE_ERR"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR9 = "CONFIG_OPEN_ERROR9"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR8 = "CONFIG_OPEN_ERROR8"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR7 = "CONFIG_OPEN_ERROR7"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR6 = "CONFIG_OPEN_ERROR6"; //$NON-NLS-1$
	public static final String PREREQ_TEST_BAD_ROWS = "PREREQ_TEST_BAD_ROWS"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR5 = "CONFIG_OPEN_ERROR5"; //$NON-NLS-1$
	public static final String PREREQ_ROWS_PREVIOUS_RESULTS = "PREREQ_ROWS_PREVIOUS_RESULTS"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR4 = "CONFIG_OPEN_ERROR4"; //$NON-NLS-1$
	public static final String STAGING_TABLE_NAME_LABEL = "STAGING_TABLE_NAME_LABEL"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR3 = "CONFIG_OPEN_ERROR3"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR2 = "CONFIG_OPEN_ERROR2"; //$NON-NLS-1$
	public static final String VAL_XTAB_BAD = "VAL_XTAB_BAD"; //$NON-NLS-1$
	public static final String DISCARD_FILE_DIR = "DISCARD_FILE_DIR"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR1 = "CONFIG_OPEN_ERROR1"; //$NON-NLS-1$
	public static final String XML_FILE_NO_KEY = "XML_FILE_NO_KEY"; //$NON-NLS-1$
	public static final String CONFIG_OPEN_ERROR0 = "CONFIG_OPEN_ERROR0"; //$NON-NLS-1$
	public static final String RECORD_TERM_INFO = "RECORD_TERM_INFO"; //$NON-NLS-1$
	public static final String LIMIT_ROWS = "LIMIT_ROWS"; //$NON-NLS-1$
  
	/**
	 * Shares the fully qualified name of this class, so the bundle's base name and this class sit
	 * under the same package path. As a compile-time constant it is already set when the INSTANCE
	 * initializer below runs.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.importer.ImportResources"; //$NON-NLS-1$
	
	/**
	 * Created once during class initialization, which the first call to any static method here
	 * triggers. If the superclass constructor threw, initialization would fail with
	 * ExceptionInInitializerError, and later uses of the class would get NoClassDefFoundError.
	 */
	private static final ImportResources INSTANCE = new ImportResources();
	
	/**
	 * Private, so INSTANCE is the only object. It hands the superclass the bundle name together
	 * with this class's own loader rather than a caller's.
	 */
	private ImportResources() {
		super(BUNDLE_NAME, ImportResources.class.getClassLoader());
	}
	
	/**
	 * Hands back the bundle object the instance holds, for callers that need the bundle itself
	 * rather than one value from it.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * The key reaches the instance exactly as passed, with no prefix or suffix added here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Returns whatever getString returns for the same key, so the two are interchangeable.
	 */
	public static String get(String key) {
		return getString(key);
	}
	
	/**
	 * Image lookup goes to its own superclass method; as with strings, the key is used unchanged.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	
	/**
	 * Passes the key and the varargs array on unchanged. Calling with no arguments sends an empty
	 * array, not null, and filling any placeholders is left to the superclass.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Icon lookup goes to a separate superclass method from getImage, so the two may resolve the
	 * same key differently.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * The result is a boxed Integer taken straight from the superclass. Unboxing it into an int at
	 * a call site throws NullPointerException if that result is null.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
