/*
 * Gives static access to the migration log's localized resources through one private instance,
 * which is built when the class loads and bound to the bundle named by BUNDLE_NAME. Each static
 * method forwards to that shared instance, mostly to an Impl method inherited from MessagesBase,
 * so no call order is needed. Callers pass one of the public String constants as the key, so each
 * constant's value has to match an entry in that bundle exactly.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase, so lookup, formatting and image or icon loading come from the base class;
 * this class supplies only the bundle name, the class loader and the key constants.
 */
public class MigrationLogResourceBundle extends MessagesBase {

	/**
	 * Keys are grouped by the prefix before the dot, and each field name repeats its key with the
	 * dot turned into an underscore, e.g. DataMove_MOVE_FAILED holds "DataMove.MOVE_FAILED".
	 */
	public final static String DataMove_RETRIEVE_DESCRIPTOR_FAILED = "DataMove.RETRIEVE_DESCRIPTOR_FAILED";

	/**
	 * Keys without a dot, such as this one, have the same text as the MD_* table names that
	 * MigrationObjectFilter uses as object types, so such a name can be passed straight in as a
	 * key.
	 */
	public final static String MD_CATALOGS = "MD_CATALOGS";

	public final static String Convert_DATATYPECHANGED = "Convert.DATATYPECHANGED";

	public final static String MD_CONNECTIONS = "MD_CONNECTIONS";

	public final static String DataMove_REPLACED_EMPTY_WARNING = "DataMove.REPLACED_EMPTY_WARNING";

	public final static String MD_STORED_PROGRAMS = "MD_STORED_PROGRAMS";

	public final static String MD_GROUP_PRIVILEGES = "MD_GROUP_PRIVILEGES";

	public final static String MD_USER_DEFINED_DATA_TYPES = "MD_USER_DEFINED_DATA_TYPES";

	public final static String MigrationLogListener_NODE_LOAD_ERROR = "MigrationLogListener.NODE_LOAD_ERROR";

	public final static String DataMove_CLOSE_SOURCE_FAILED = "DataMove.CLOSE_SOURCE_FAILED";

	public final static String DataMove_CLOSE_TARGET_FAILED = "DataMove.CLOSE_TARGET_FAILED";

	public final static String DataMove_DISABLE_CONSTRAINTS_FAILED = "DataMove.DISABLE_CONSTRAINTS_FAILED";

	public final static String MigrationLog_UNKNOWN_ERROR = "MigrationLog.UNKNOWN_ERROR";

	public final static String DataMove_MOVE_FAILED = "DataMove.MOVE_FAILED";

	/**
	 * A key with neither a dot nor an MD_ prefix; like every other constant here, only its exact
	 * text matters for lookup.
	 */
	public final static String REASON_TOO_LONG = "REASON_TOO_LONG";

	public final static String MD_DERIVATIVES = "MD_DERIVATIVES";

	public final static String DataMove_EXCEPTION = "DataMove.EXCEPTION";

	public final static String MD_COLUMNS = "MD_COLUMNS";

	public final static String DataMap_SAVE_SUCCESS = "DataMap.SAVE_SUCCESS";

	public final static String MD_SEQUENCES = "MD_SEQUENCES";

	public final static String Generate_CANTLOCATEREFSCHEMA = "Generate.CANTLOCATEREFSCHEMA";

	public final static String SQLSERVER_SKIP_CREATE_RULE = "SQLSERVER.SKIP_CREATE_RULE";

	public final static String Convert_DROPPEDDUPLICATEINDEX = "Convert.DROPPEDDUPLICATEINDEX";

	public final static String MD_INDEXES = "MD_INDEXES";

	public final static String MD_PRIVILEGES = "MD_PRIVILEGES";

	public final static String Capture_CONSTRAINTSKIPPED = "Capture.CONSTRAINTSKIPPED";

	public final static String Generate_OBJECTNOTFOUND = "Generate.OBJECTNOTFOUND";

	public final static String MD_OTHER_OBJECTS = "MD_OTHER_OBJECTS";

	public final static String Generate_FOREIGNKEYCONSTRAINT = "Generate.FOREIGNKEYCONSTRAINT";

	public final static String DataMove_CLONE_CONNECTION_FAILED = "DataMove.CLONE_CONNECTION_FAILED";

	public final static String Generate_FAILEDTORETRIEVEOBJECT = "Generate.FAILEDTORETRIEVEOBJECT";

	public final static String Generate_CONSTRAINTNOTCONVERTED = "Generate.CONSTRAINTNOTCONVERTED";

	public final static String Generate_EXCEPTION = "Generate.EXCEPTION";

	public final static String DataMove_RETRIEVE_FAILED = "DataMove.RETRIEVE_FAILED";

	public final static String MD_TABLESPACES = "MD_TABLESPACES";

	public final static String Convert_IDENTIFIER_TRANSFORMED_HEADING = "Convert.IDENTIFIER_TRANSFORMED_HEADING";

	public final static String MD_USER_PRIVILEGES = "MD_USER_PRIVILEGES";

	public final static String Capture_EXCEPTION = "Capture.EXCEPTION";

	public final static String Capture_NO_INDEXES = "Capture.NO_INDEXES";

	public final static String DataMove_FIND_TYPE_FAILED = "DataMove.FIND_TYPE_FAILED";

	public final static String DataMove_INSERT_ERROR = "DataMove.INSERT_ERROR";

	public final static String Generate_GENERATECONSTRAINTFAILED = "Generate.GENERATECONSTRAINTFAILED";

	public final static String MD_VIEWS = "MD_VIEWS";

	public final static String SQLSERVER_COLUMN_NOT_FOUND = "SQLSERVER.COLUMN_NOT_FOUND";

	public final static String RunScript_EXCEPTION = "RunScript.EXCEPTION";

	public final static String Convert_ERROR_ROLLING_BACK = "Convert.ERROR_ROLLING_BACK";

	public final static String MD_GROUP_MEMBERS = "MD_GROUP_MEMBERS";

	public final static String MigrationLogListener_PERSISTENCE_EXCEPTION = "MigrationLogListener.PERSISTENCE_EXCEPTION";

	public final static String DataMove_ENABLE_CONSTRAINT_FAILED = "DataMove.ENABLE_CONSTRAINT_FAILED";

	public final static String MD_MIGR_DEPENDENCY = "MD_MIGR_DEPENDENCY";

	public final static String MD_ADDITIONAL_PROPERTIES = "MD_ADDITIONAL_PROPERTIES";

	public final static String MD_PACKAGES = "MD_PACKAGES";

	public final static String MD_TRIGGERS = "MD_TRIGGERS";

	public final static String DataMove_DEFAULTINGNULLVALUE = "DataMove.DEFAULTINGNULLVALUE";

	public final static String MD_CONSTRAINTS = "MD_CONSTRAINTS";

	public final static String MD_USERS = "MD_USERS";

	public final static String Convert_TEXT_INDEX_CREATED = "Convert.TEXT_INDEX_CREATED";

	public final static String DataMove_CLOSE_CONNECTION_FAILED = "DataMove.CLOSE_CONNECTION_FAILED";

	public final static String DataMap_SAVE_FAILED = "DataMap.SAVE_FAILED";

	public final static String MigrationLogListener_NOSUCHOBJECT_EXCEPTION = "MigrationLogListener.NOSUCHOBJECT_EXCEPTION";

	public final static String Convert_EXCEPTION = "Convert.EXCEPTION";

	public final static String Convert_TRANSLATION_LIMITATION = "Convert.TRANSLATION_LIMITATION";

	public final static String Convert_DEFAULT_LOG_HEADER = "Convert.DEFAULT_LOG_HEADER";

	public final static String Convert_COALESCED = "Convert.COALESCED";

	public final static String Generate_NOCONSTRAINTTYPE = "Generate.NOCONSTRAINTTYPE";

	public final static String MigrationLogListener_TABLE_FETCH_ERROR = "MigrationLogListener.TABLE_FETCH_ERROR";

	public final static String Generate_VIEWNOTCONVERTED = "Generate.VIEWNOTCONVERTED";

	public final static String Capture_NO_VALID_CATALOGS = "Capture.NO_VALID_CATALOGS";

	public final static String DataMove_INSERT_ERROR_WITH_MESSAGE = "DataMove.INSERT_ERROR_WITH_MESSAGE";

	public final static String DataMove_FAILEDTOFINDMDCOL = "DataMove.FAILEDTOFINDMDCOL";

	public final static String Generate_TRIGGERNOTCONVERTED = "Generate.TRIGGERNOTCONVERTED";

	public final static String MD_MIGR_PARAMETER = "MD_MIGR_PARAMETER";

	public final static String REASON_RESERVED = "REASON_RESERVED";

	public final static String DataMove_FAILED_TO_OBTAIN_COUNT = "DataMove.FAILED_TO_OBTAIN_COUNT";

	public final static String MD_SCHEMAS = "MD_SCHEMAS";

	public final static String MD_TABLES = "MD_TABLES";

	/**
	 * This prefix is upper case, unlike the Generate_ keys, and ResourceBundle compares keys by
	 * exact text, so the value must stay as written to keep matching its entry.
	 */
	public final static String GENERATE_INDEXORGANIZEDTABLEPRIMARYKEY = "GENERATE.INDEXORGANIZEDTABLEPRIMARYKEY";

	public final static String MD_INDEX_DETAILS = "MD_INDEX_DETAILS";

	public final static String MD_SYNONYMS = "MD_SYNONYMS";

	public final static String DataMove_COMMIT_FAILED = "DataMove.COMMIT_FAILED";

	public final static String MD_GROUPS = "MD_GROUPS";

	public final static String Generate_PROCNOTCONVERTED = "Generate.PROCNOTCONVERTED";

	public final static String MD_MIGR_WEAKDEP = "MD_MIGR_WEAKDEP";

	public final static String DataMove_FAILED_TO_FIND_TARGET = "DataMove.FAILED_TO_FIND_TARGET";

	public final static String SQLSERVER_PRIVILEGES_MISSING = "SQLSERVER.PRIVILEGES_MISSING";

	public final static String Convert_IDENTIFIER_TRANSFORM = "Convert.IDENTIFIER_TRANSFORM";

	public final static String Capture_NO_CONSTRAINTS = "Capture.NO_CONSTRAINTS";

	public final static String RepositoryManager_CONNECTION_ERROR = "RepositoryManager.CONNECTION_ERROR";

	/**
	 * Renaming the field is harmless, but changing the string value breaks the match with the
	 * bundle entry.
	 */
	public final static String DataMove_WONG_NUMBER_OF_THREADS = "DataMove.WONG_NUMBER_OF_THREADS";

	public final static String MD_CONSTRAINT_DETAILS = "MD_CONSTRAINT_DETAILS";

	public final static String MigrationLogListener_STORED_PROG_FETCH_ERROR = "MigrationLogListener.STORED_PROG_FETCH_ERROR";

	public final static String MD_PROJECTS = "MD_PROJECTS";

	public final static String Convert_DROPPEDCONSTRAINTINDEX = "Convert.DROPPEDCONSTRAINTINDEX";

	public final static String Convert_NCLOBINDEXDROPPED = "Convert.NCLOBINDEXDROPPED";

	public final static String SQLSERVER_NO_CATALOGS = "SQLSERVER.NO_CATALOGS";

	public final static String Capture_TYPE_RENAME = "Capture.TYPE_RENAME";

	public final static String DataMove_MULTIPLE_OCCURANCES_OF_MESSAGE = "DataMove.MULTIPLE_OCCURANCES_OF_MESSAGE";

	/**
	 * Same text as this class's fully qualified name; as a compile-time constant it is ready
	 * before INSTANCE is built just below.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle";

	/**
	 * Built during class initialization: if the base constructor throws, the class fails to
	 * initialize and later static calls fail with NoClassDefFoundError.
	 */
	private final static MigrationLogResourceBundle INSTANCE = new MigrationLogResourceBundle();

	/**
	 * Private, so INSTANCE is the only object of this class, and every static method goes through
	 * it.
	 */
	private MigrationLogResourceBundle() {
		// Hands the bundle name and this class's own loader to MessagesBase.
		super(BUNDLE_NAME, MigrationLogResourceBundle.class.getClassLoader());
	}

	/**
	 * Returns the bundle object itself from the shared instance, for callers that need more than a
	 * single entry.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Main text lookup; what comes back for a key missing from the bundle is decided by
	 * getStringImpl in the base class, not here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Short alias that only delegates, so get(k) and getString(k) always give the same result for
	 * the same key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Resolves the key through getImageImpl in the base class; no image handling happens in this
	 * class.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Varargs are passed on as one array: format(key, "T1", 5) hands formatImpl an array of length
	 * 2, and format(key) hands it an empty array rather than null.
	 */
	public static String format(String key, Object... params) {
		return INSTANCE.formatImpl(key, params);
	}

	/**
	 * Icon counterpart of getImage, delegated to getIconImpl.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Returns a boxed Integer, so the result comes from getIntegerImpl and callers should check it
	 * before unboxing.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

}
