/*
 * Holds the name parts for temporary log files and the widths and lengths used to format log
 * lines.
 */
package oracle.dbtools.migration.cloud.ui.log;

public class LogConstants {

	public static final String TEMP_LOGFILE_PREFIX = "Redshift_dwcs_migration_";

	public static final String TEMP_LOGFILE_SUFFIX = ".log";

	public static final int MAX_COMMENT_LENGTH  = 80;

	public static final int MAX_LINES_LENGTH = 4;

	public static final int MAX_TOTAL_LINE_WIDTH =100;

	public static final int WRAP_LENGTH=100;
}
