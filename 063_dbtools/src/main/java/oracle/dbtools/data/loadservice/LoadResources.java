/*
 * Looks up messages for the load service in its own resource bundle: start and progress reports,
 * row statistics, errors and exit states. The static accessors wrap one shared instance, so
 * callers never construct it. Load code passes one of the key constants here to get display text.
 */
package oracle.dbtools.data.loadservice;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class LoadResources extends MessagesBase {

	/**
	 * Each constant's value is the same as its own name, so the bundle entry and the Java
	 * identifier read alike. A new key must follow this pattern or lookups will miss.
	 */
	public static final String LOAD_START = "LOAD_START";
	public static final String TABLE_NOT_EXIST = "TABLE_NOT_EXIST";
	public static final String HEADER_REQUIRED = "HEADER_REQUIRED";
	public static final String FMT_ERR = "FMT_ERR";
	public static final String HEADER_NOT_FOUND = "HEADER_NOT_FOUND";
	public static final String LOAD_PROGRESS_INS_FAIL = "LOAD_PROGRESS_INS_FAIL";
	public static final String INFO = "INFO";
	public static final String ERROR = "ERROR";
	public static final String CONNECTION_ERR = "CONNECTION_ERR";
	public static final String LOAD_FAILED = "LOAD_FAILED";
	public static final String INVALID_LOAD_PARM = "INVALID_LOAD_PARM";
	public static final String ROW = "ROW";
	public static final String STAT_ROWS_ERROR = "STAT_ROWS_ERROR";
	public static final String LOAD_START_ERROR = "LOAD_START_ERROR";
	public static final String EXIT_ERROR = "EXIT_ERROR";
	public static final String READER_START_ERR = "READER_START_ERR";
	/**
	 * LOAD_PROGRESS_INS_FAIL2 and LOAD_PROGRESS_INS2 are separate keys from the names without the
	 * 2, with their own bundle entries.
	 */
	public static final String LOAD_PROGRESS_INS_FAIL2 = "LOAD_PROGRESS_INS_FAIL2";
	public static final String STAT_ROWS_PROCESSED = "STAT_ROWS_PROCESSED";
	public static final String UNKNOWN_COL = "UNKNOWN_COL";
	public static final String LOAD_PROGRESS_INS2 = "LOAD_PROGRESS_INS2";
	public static final String EXIT_SEVERE = "EXIT_SEVERE";
	public static final String EXIT_WARNING = "EXIT_WARNING";
	public static final String OMITTED_COLS = "OMITTED_COLS";
	public static final String LOAD_PROGRESS_GEN = "LOAD_PROGRESS_GEN";
	public static final String STAT_ELAPSED_TIME = "STAT_ELAPSED_TIME";
	public static final String EXIT_SUCCESS = "EXIT_SUCCESS";
	public static final String LOAD_PROGRESS_INS = "LOAD_PROGRESS_INS";
	public static final String RESPONSE_START_ERR = "RESPONSE_START_ERR";
	public static final String LOAD_COMPLETED = "LOAD_COMPLETED";
	public static final String LOAD_CANCELLED = "LOAD_CANCELLED";

  /**
   * Base name resolved through this class's class loader. The bundle's resource files must sit
   * under this path for lookups to find entries.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.data.loadservice.LoadResources";

  /**
   * Built eagerly in the static initializer, so the bundle is set up once for the whole class.
   */
  private static final LoadResources INSTANCE = new LoadResources();

  private LoadResources() {
    super( BUNDLE_NAME, LoadResources.class.getClassLoader() );
  }

  public static String getString( String key ) {
    return INSTANCE.getStringImpl( key );
  }

  /**
   * Alias of getString that returns the same text.
   */
  public static String get( String key ) {
    return getString( key );
  }

  public static Image getImage( String key ) {
    return INSTANCE.getImageImpl( key );
  }

  /**
   * Fills the message for key with arguments, for example a row count in a statistics message.
   */
  public static String format( String key, Object... arguments ) {
    return INSTANCE.formatImpl( key, arguments );
  }

  public static Icon getIcon( String key ) {
    return INSTANCE.getIconImpl( key );
  }

  public static Integer getInteger( String key ) {
    return INSTANCE.getIntegerImpl( key );
  }

}
