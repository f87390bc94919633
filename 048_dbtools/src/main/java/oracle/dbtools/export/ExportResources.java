/*
 * Serves localized export messages, folder labels, exit-status texts, images, icons and integers
 * through static methods, each of which forwards to a single shared instance that uses the lookup
 * methods inherited from MessagesBase. The public constants are bundle keys whose string values
 * are identical to their names, so callers reference a constant instead of typing the key. No call
 * order is needed: the instance exists as soon as the class is loaded, and every accessor reads
 * from it without keeping state of its own.
 */
package oracle.dbtools.export;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ExportResources extends MessagesBase {

	/**
	 * Key names group by pattern (names ending in _FOLDER, or starting with EXIT_, FTP_,
	 * OPERATION_ and EXPORT_), and each value copies its name, so a key added here needs a
	 * matching entry under the same text in the bundle.
	 */
	public static final String CONSTRAINT_FOLDER =  "CONSTRAINT_FOLDER";
	public static final String EXPORT_INSTANTIATE_ERR =  "EXPORT_INSTANTIATE_ERR";
	public static final String EXIT_SEVERE =  "EXIT_SEVERE";
	public static final String CONTROL_PREFIX =  "CONTROL_PREFIX";
	public static final String EXPORT_START =  "EXPORT_START";
	public static final String EXPORT_CANCELLED =  "EXPORT_CANCELLED";
	public static final String EXPORTED_ROWS =  "EXPORTED_ROWS";
	public static final String EXPORT_FAILED =  "EXPORT_FAILED";
	public static final String PROCEDURE_FOLDER =  "PROCEDURE_FOLDER";
	public static final String SINGLE_FILE_NOT_SUPPORTED =  "SINGLE_FILE_NOT_SUPPORTED";
	public static final String UNLOADING2 =  "UNLOADING2";
	public static final String EXPORT_COMPLETED =  "EXPORT_COMPLETED";
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT =  "SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT";
	public static final String NO_DATA =  "NO_DATA";
	public static final String INFO =  "INFO";
	public static final String SYNONYM_FOLDER =  "SYNONYM_FOLDER";
	public static final String EXIT_SUCCESS =  "EXIT_SUCCESS";
	public static final String MATVIEWLOG_FOLDER =  "MATVIEWLOG_FOLDER";
	public static final String NO_TYPE =  "NO_TYPE";
	public static final String FTP_DONE_TITLE =  "FTP_DONE_TITLE";
	public static final String DROP_FOLDER =  "DROP_FOLDER";
	public static final String TRIGGER_FOLDER =  "TRIGGER_FOLDER";
	public static final String TYPE_FOLDER =  "TYPE_FOLDER";
	public static final String EXPORT_START_ERROR =  "EXPORT_START_ERROR";
	public static final String DBLINK_FOLDER =  "DBLINK_FOLDER";
	public static final String START_SCRIPT =  "START_SCRIPT";
	public static final String QUEUE_FOLDER =  "QUEUE_FOLDER";
	public static final String EXIT_ERROR =  "EXIT_ERROR";
	public static final String REFCONSTRAINT_FOLDER =  "REFCONSTRAINT_FOLDER";
	public static final String OPERATION_BUILD =  "OPERATION_BUILD";
	public static final String OPERATION_DATA =  "OPERATION_DATA";
	public static final String SEPARATE_DATA_FILE =  "SEPARATE_DATA_FILE";
	public static final String COMPRESSED =  "COMPRESSED";
	public static final String INDEX_FOLDER =  "INDEX_FOLDER";
	public static final String FTP_SIZE_ERROR_MSG =  "FTP_SIZE_ERROR_MSG";
	public static final String PACKBODY_FOLDER =  "PACKBODY_FOLDER";
	public static final String FILE_CREATED =  "FILE_CREATED";
	public static final String SCRIPT_FOLDER =  "SCRIPT_FOLDER";
	public static final String EXTRACT_PROGRESS =  "EXTRACT_PROGRESS";
	public static final String FTP_ERROR_MSG =  "FTP_ERROR_MSG";
	public static final String FTP_ERROR_TITLE =  "FTP_ERROR_TITLE";
	public static final String MATVIEW_FOLDER =  "MATVIEW_FOLDER";
	public static final String EXPORT_CANCEL =  "EXPORT_CANCEL";
	public static final String VIEW_FOLDER =  "VIEW_FOLDER";
	public static final String FTP_DONE_MSG =  "FTP_DONE_MSG";
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT =  "SAVE_AS_NOT_SUPPORTED_FOR_FMT";
	public static final String SEQUENCE_FOLDER =  "SEQUENCE_FOLDER";
	public static final String OPERATION_DDL =  "OPERATION_DDL";
	public static final String ERROR =  "ERROR";
	public static final String STAT_ELAPSED_TIME =  "STAT_ELAPSED_TIME";
	public static final String EXIT_WARNING =  "EXIT_WARNING";
	public static final String EXPORT_SERVICE_NOT_AVAIL =  "EXPORT_SERVICE_NOT_AVAIL";
	public static final String NO_FILE =  "NO_FILE";
	public static final String FTP_RETRY_MSG =  "FTP_RETRY_MSG";
	public static final String UNLOADING =  "UNLOADING";
	public static final String TABLE_FOLDER =  "TABLE_FOLDER";
	public static final String NO_FORMAT =  "NO_FORMAT";
	public static final String FTP_ERROR_WRITE_DEPLOY =  "FTP_ERROR_WRITE_DEPLOY";
	public static final String LOADER_FILE =  "LOADER_FILE";
	public static final String FUNCTION_FOLDER =  "FUNCTION_FOLDER";
	public static final String PACKSPEC_FOLDER =  "PACKSPEC_FOLDER";
	public static final String QUEUETABLE_FOLDER =  "QUEUETABLE_FOLDER";
	public static final String DIRECTORY_FOLDER =  "DIRECTORY_FOLDER";
	public static final String DEPLOY_TOOL =  "DEPLOY_TOOL";
	public static final String EXPORT_TOOL =  "EXPORT_TOOL";

    /**
     * Base name of the bundle, the same as this class's fully qualified name; being a compile-time
     * constant, it is inlined into the constructor, so its value never depends on field
     * initialization order.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.export.ExportResources";
    /**
     * Eager singleton built during class initialization; the private constructor prevents any
     * other instance, and all static accessors share it.
     */
    private static final ExportResources INSTANCE = new ExportResources();



    private ExportResources() {
        // Passes the class loader that loaded this class along with the bundle name, leaving the
        // actual bundle resolution to MessagesBase.
        super(BUNDLE_NAME, ExportResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        // Hands back whatever the inherited getResourceBundle returns for the shared instance, for
        // callers that need the bundle object itself.
        return INSTANCE.getResourceBundle();
    }

    static public String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    static public String get(String key) {
        // Alias for getString, so both return the same text for a key.
        return getString(key);
    }

    static public Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * A call with only a key forwards an empty array, not null; for example format(EXPORTED_ROWS,
     * 42) hands formatImpl the key and the one-element array {42}.
     */
    static public String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

	static public Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Passes through the boxed Integer from getIntegerImpl as is, so any unboxing is left to the
	 * caller.
	 */
	static public Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

}
