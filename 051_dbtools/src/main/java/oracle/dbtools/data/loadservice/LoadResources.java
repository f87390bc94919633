/*
 * Gives the data load service its localized messages by key. The string constants name the keys,
 * and the static methods pass a key, plus any format arguments, to one private instance that wraps
 * the bundle named by BUNDLE_NAME. Callers never construct the class: the first use of any static
 * member triggers class initialization, which builds that instance. Each constant's value is
 * exactly its own name, so a constant and the matching literal key string behave the same.
 */
package oracle.dbtools.data.loadservice;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class LoadResources extends MessagesBase {

	/**
	 * The string value is what gets looked up, not the constant's name. Renaming a constant keeps
	 * lookups intact, while changing its string changes which bundle entry is used.
	 */
	public final static String STAT_LAST_COMMITTED = "STAT_LAST_COMMITTED";
	public final static String SCAN_SKIPPED = "SCAN_SKIPPED";
	public final static String COLUMN_NAME = "COLUMN_NAME";
	public final static String TABLE_EXIST = "TABLE_EXIST";
	public final static String LOAD_COMPLETED = "LOAD_COMPLETED";
	public final static String INFO = "INFO";
	public final static String HEADER_NOT_FOUND = "HEADER_NOT_FOUND";
	public final static String STAT_ROWS_PROCESSED = "STAT_ROWS_PROCESSED";
	public final static String STAT_ELAPSED_TIME = "STAT_ELAPSED_TIME";
	public final static String LOAD_PROGRESS_INS_FAIL = "LOAD_PROGRESS_INS_FAIL";
	public final static String READER_START_ERR = "READER_START_ERR";
	public final static String LOAD_PROGRESS_INS_FAIL2 = "LOAD_PROGRESS_INS_FAIL2";
	public final static String TABLE_NOT_EXIST = "TABLE_NOT_EXIST";
	public final static String FMT_ERR = "FMT_ERR";
	public final static String TIMESTAMPTZ_FORMAT_DET = "TIMESTAMPTZ_FORMAT_DET";
	public final static String ERROR = "ERROR";
	public final static String LOAD_PROGRESS_INS = "LOAD_PROGRESS_INS";
	public final static String TIMESTAMP_FORMAT_DET = "TIMESTAMP_FORMAT_DET";
	public final static String OMITTED_COLS = "OMITTED_COLS";
	public final static String EXIT_WARNING = "EXIT_WARNING";
	public final static String INVALID_LOAD_PARM = "INVALID_LOAD_PARM";
	public final static String CREATE_TABLE_ERR = "CREATE_TABLE_ERR";
	public final static String EXIT_ERROR = "EXIT_ERROR";
	public final static String EXIT_SEVERE = "EXIT_SEVERE";
	public final static String STAT_NONE_COMMITTED = "STAT_NONE_COMMITTED";
	public final static String SCAN_ERR = "SCAN_ERR";
	public final static String HEADER_REQUIRED = "HEADER_REQUIRED";
	public final static String CONNECTION_ERR = "CONNECTION_ERR";
	public final static String LOAD_FAILED = "LOAD_FAILED";
	public final static String RESPONSE_START_ERR = "RESPONSE_START_ERR";
	public final static String EXIT_SUCCESS = "EXIT_SUCCESS";
	public final static String LOAD_PROGRESS_INS2 = "LOAD_PROGRESS_INS2";
	public final static String LOAD_CANCELLED = "LOAD_CANCELLED";
	public final static String UNKNOWN_COL = "UNKNOWN_COL";
	public final static String LOAD_START_ERROR = "LOAD_START_ERROR";
	public final static String ROW = "ROW";
	public final static String STAT_ROWS_ERROR = "STAT_ROWS_ERROR";
	public final static String LOAD_START = "LOAD_START";
	public final static String DATE_FORMAT_DET = "DATE_FORMAT_DET";
	public final static String CONNECTION_ERR2 = "CONNECTION_ERR2";
	public final static String LOAD_PROGRESS_GEN = "LOAD_PROGRESS_GEN";
	/**
	 * Fully qualified base name equal to this class's own package and name. It is passed together
	 * with this class's class loader when INSTANCE is built.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.data.loadservice.LoadResources";
	private static final LoadResources INSTANCE = new LoadResources();

	private LoadResources() {
		super(BUNDLE_NAME, LoadResources.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Same result as getString under a shorter name.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * The arguments arrive as a varargs array. A call with only a key passes an empty array, not
	 * null.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
