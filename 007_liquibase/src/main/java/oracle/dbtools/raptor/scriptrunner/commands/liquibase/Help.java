/*
 * Provides a set of public string keys and one shared MessagesBase subclass instance bound to the
 * bundle whose base name is this class's own fully qualified name. Callers pass one of the key
 * constants, or any other string, to a static accessor, and each accessor forwards the key
 * unchanged to the matching inherited ...Impl method on that shared instance. The instance is
 * built once during class initialization, so no setup call is needed before the first lookup, and
 * all the static methods read through the same object. Apart from that instance and the constants,
 * no state is kept here; lookup, formatting and image or icon loading all happen in the inherited
 * methods.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Outside code cannot create this class because its only constructor is private, so it is used
 * only through the static methods, and all of them route through INSTANCE.
 */
public class Help  extends MessagesBase {
	
	/**
	 * The key constants below hold strings spelled like their field names, for example DB_DOC
	 * holds "DB_DOC", so passing Help.DB_DOC or the literal "DB_DOC" gives the same lookup.
	 * Because they are static final Strings set from literals, they are compile-time constants
	 * that javac copies into each calling class, so changing a value here takes effect only where
	 * callers are recompiled.
	 */
	public static final String DB_DOC = "DB_DOC";
	/**
	 * Related keys share a stem, as GENERATE_CHANGELOG, GENERATE_CHANGELOG_US and
	 * GENERATE_CHANGELOG_EX do, but the declarations follow no sort order. Search by name before
	 * adding one: a repeated field name fails to compile, while a new field whose value matches an
	 * existing one compiles and silently shares that bundle entry.
	 */
	public static final String GENERATE_CHANGELOG = "GENERATE_CHANGELOG";
	public static final String UPDATE_EX = "UPDATE_EX";
	public static final String DIFF_TYPES_P = "DIFF_TYPES_P";
	public static final String ROLLBACK_TO_DATE_SQL_EX = "ROLLBACK_TO_DATE_SQL_EX";
	public static final String NOCHECKSUM_P = "NOCHECKSUM_P";
	public static final String CHANGELOG_FILE_P = "CHANGELOG_FILE_P";
	public static final String SNAPSHOT_REFERENCE = "SNAPSHOT_REFERENCE";
	public static final String EXPSUPPORTINGOBJECTS_P = "EXPSUPPORTINGOBJECTS_P";
	public static final String OVERRIDE_APP_WORKSPACE_P = "OVERRIDE_APP_WORKSPACE_P";
	public static final String EXPORT_EMBEDDED_CODE = "EXPORT_EMBEDDED_CODE";
	public static final String MARK_NEXT_CHANGESET_RAN_EX = "MARK_NEXT_CHANGESET_RAN_EX";
	public static final String DATA_OUTPUT_DIRECTORY_P = "DATA_OUTPUT_DIRECTORY_P";
	public static final String DIFF = "DIFF";
	public static final String ROLLBACK_COUNT_SQL_EX = "ROLLBACK_COUNT_SQL_EX";
	public static final String RUNONCHANGE_P = "RUNONCHANGE_P";
	public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P = "CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P";
	public static final String DB_DOC_US = "DB_DOC_US";
	public static final String UPDATE_TO_TAG = "UPDATE_TO_TAG";
	public static final String UNEXPECTED_CHANGESETS_US = "UNEXPECTED_CHANGESETS_US";
	public static final String DB_DOC_EX = "DB_DOC_EX";
	public static final String GENERATE_OBJECT = "GENERATE_OBJECT";
	public static final String CALCULATE_CHECKSUM = "CALCULATE_CHECKSUM";
	public static final String EXPORIGINALIDS_P = "EXPORIGINALIDS_P";
	public static final String MARK_NEXT_CHANGESET_RAN_US = "MARK_NEXT_CHANGESET_RAN_US";
	public static final String DATE_P = "DATE_P";
	public static final String LIQUIBASE_SCHEMA_NAME_P = "LIQUIBASE_SCHEMA_NAME_P";
	public static final String UPDATE_US = "UPDATE_US";
	public static final String PASSWORD_P = "PASSWORD_P";
	public static final String ROLLBACK_COUNT_SQL = "ROLLBACK_COUNT_SQL";
	public static final String WORKSPACEID_P = "WORKSPACEID_P";
	public static final String OBJECT_TYPE_P = "OBJECT_TYPE_P";
	public static final String CHANGESSINCE_P = "CHANGESSINCE_P";
	public static final String CONTEXTS_P = "CONTEXTS_P";
	public static final String EXPFILES_P = "EXPFILES_P";
	public static final String FUTURE_ROLLBACK_SQL = "FUTURE_ROLLBACK_SQL";
	public static final String EXPCOMPONENTS_P = "EXPCOMPONENTS_P";
	public static final String UNEXPECTED_CHANGESETS_EX = "UNEXPECTED_CHANGESETS_EX";
	public static final String RELEASE_LOCKS = "RELEASE_LOCKS";
	public static final String EXPFEEDBACK_P = "EXPFEEDBACK_P";
	public static final String ROLLBACK_COUNT_US = "ROLLBACK_COUNT_US";
	public static final String ROLLBACK_COUNT_SQL_US = "ROLLBACK_COUNT_SQL-US";
	public static final String UPDATE_SQL = "UPDATE_SQL";
	public static final String UPDATE_COUNT_US = "UPDATE_COUNT_US";
	public static final String UPDATE_TESTING_ROLLBACK = "UPDATE_TESTING_ROLLBACK";
	public static final String SNAPSHOT = "SNAPSHOT";
	public static final String CHANGELOG_SYNC = "CHANGELOG_SYNC";
	public static final String MARK_NEXT_CHANGESET_RAN_SQL_EX = "MARK_NEXT_CHANGESET_RAN_SQL_EX";
	public static final String ROLLBACK_COUNT = "ROLLBACK_COUNT";
	public static final String CLEAR_CHECKSUMS_EX = "CLEAR_CHECKSUMS_EX";
	public static final String MODULE_NAME_P = "MODULE_NAME_P";
	public static final String UPDATE_COUNT_SQL = "UPDATE_COUNT_SQL";
	public static final String TAG_P = "TAG_P";
	public static final String ROLLBACK_COUNT_EX = "ROLLBACK_COUNT_EX";
	public static final String SKIPEXPORTDATE_P = "SKIPEXPORTDATE_P";
	public static final String SECURE_PARSING_P = "SECURE_PARSING_P";
	public static final String GRANTS_P = "GRANTS_P";
	public static final String FUTURE_ROLLBACK_COUNT_SQL = "FUTURE_ROLLBACK_COUNT_SQL";
	public static final String UPDATE_COUNT_EX = "UPDATE_COUNT_EX";
	public static final String HISTORY = "HISTORY";
	public static final String UPDATE_TO_TAG_SQL = "UPDATE_TO_TAG_SQL";
	public static final String CHANGESET_IDENTIFIER_P = "CHANGESET_IDENTIFIER_P";
	public static final String EXPORT_PLUGIN = "EXPORT_PLUGIN";
	public static final String ROLLBACK_TO_DATE_SQL = "ROLLBACK_TO_DATE_SQL";
	public static final String UPDATE_TESTING_ROLLBACK_EX = "UPDATE_TESTING_ROLLBACK_EX";
	public static final String GENERATE_SCHEMA_EX = "GENERATE_SCHEMA_EX";
	public static final String TAG_US = "TAG_US";
	public static final String EXPORT_FEEDBACK = "EXPORT_FEEDBACK";
	public static final String STATUS_EX = "STATUS_EX";
	public static final String TAG_EX = "TAG_EX";
	public static final String EXCLUDE_OBJECTS_P = "EXCLUDE_OBJECTS_P";
	public static final String OVERRIDE_APP_ID_P = "OVERRIDE_APP_ID_P";
	public static final String DIFF_EX = "DIFF_EX";
	public static final String EXPTEAMDEVDATA_P = "EXPTEAMDEVDATA_P";
	public static final String DEFAULT_SCHEMA_NAME_P = "DEFAULT_SCHEMA_NAME_P";
	public static final String OBJECT_NAME_P = "OBJECT_NAME_P";
	public static final String DIFF_US = "DIFF_US";
	public static final String DIFF_CHANGELOG_EX = "DIFF_CHANGELOG_EX";
	public static final String DIFF_CHANGELOG_US = "DIFF_CHANGELOG_US";
	public static final String CHANGELOG_SYNC_SQL = "CHANGELOG_SYNC_SQL";
	public static final String MARK_NEXT_CHANGESET_RAN_SQL = "MARK_NEXT_CHANGESET_RAN_SQL";
	public static final String UPDATE_TESTING_ROLLBACK_US = "UPDATE_TESTING_ROLLBACK_US";
	public static final String RUNALWAYS_P = "RUNALWAYS_P";
	public static final String LIST = "LIST";
	public static final String SNAPSHOT_US = "SNAPSHOT_US";
	public static final String OUTPUT_DEFAULT_CATALOG_P = "OUTPUT_DEFAULT_CATALOG_P";
	public static final String ROLLBACK_SCRIPT_P = "ROLLBACK_SCRIPT_P";
	public static final String DROP_ALL = "DROP_ALL";
	public static final String ROLLBACK_EX = "ROLLBACK_EX";
	public static final String DIFF_CHANGELOG = "DIFF_CHANGELOG";
	public static final String CLEAR_CHECKSUMS = "CLEAR_CHECKSUMS";
	public static final String CHANGELOG_SYNC_TO_TAG = "CHANGELOG_SYNC_TO_TAG";
	public static final String INCLUDE_OBJECTS_P = "INCLUDE_OBJECTS_P";
	public static final String GENERATE_CHANGELOG_US = "GENERATE_CHANGELOG_US";
	public static final String GENERATE_OBJECT_EX = "GENERATE_OBJECT_EX";
	public static final String EXPORT_APPLICATION = "EXPORT_APPLICATION";
	public static final String SEARCH_PATH_P = "SEARCH_PATH_P";
	public static final String SYNONYMS_P = "SYNONYMS_P";
	public static final String INCLUDE_TABLESPACE_P = "INCLUDE_TABLESPACE_P";
	public static final String SNAPSHOT_FORMAT_P = "SNAPSHOT_FORMAT_P";
	public static final String CHANGELOG_SYNC_TO_TAG_SQL = "CHANGELOG_SYNC_TO_TAG_SQL";
	public static final String EXPCOMMENTS_P = "EXPCOMMENTS_P";
	public static final String SCHEMAS_P = "SCHEMAS_P";
	public static final String RELEASE_LOCKS_EX = "RELEASE_LOCKS_EX";
	public static final String GENERATE_ORDS_MODULE = "GENERATE_ORDS_MODULE";
	public static final String FILTER_P = "FILTER_P";
	public static final String COUNT_P = "COUNT_P";
	public static final String EXPMINIMAL_P = "EXPMINIMAL_P";
	public static final String EXPORT_APPLICATION_US = "EXPORT_APPLICATION_US";
	public static final String EXPTYPE_P = "EXPTYPE_P";
	public static final String DEFAULTS_FILE_P = "DEFAULTS_FILE_P";
	public static final String LIST_LOCKS = "LIST_LOCKS";
	public static final String TYPE_P = "TYPE_P";
	public static final String EXPSAVEDREPORTS_P = "EXPSAVEDREPORTS_P";
	public static final String CHANGELOG_SYNC_US = "CHANGELOG_SYNC_US";
	public static final String GENERATE_CHANGELOG_EX = "GENERATE_CHANGELOG_EX";
	public static final String GENERATE_CONTROL_FILE = "GENERATE_CONTROL_FILE";
	public static final String GENERATE_OBJECT_US = "GENERATE_OBJECT_US";
	public static final String ROLLBACK_US = "ROLLBACK_US";
	public static final String VALIDATE = "VALIDATE";
	public static final String DATABASE_CHANGELOG_TABLE_NAME_P = "DATABASE_CHANGELOG_TABLE_NAME_P";
	public static final String GENERATE_SCHEMA_US = "GENERATE_SCHEMA_US";
	public static final String ROLLBACK_TO_DATE_SQL_US = "ROLLBACK_TO_DATE_SQL_US";
	public static final String LIST_LOCKS_EX = "LIST_LOCKS_EX";
	public static final String CHANGELOG_SYNC_SQL_US = "CHANGELOG_SYNC_SQL_US";
	public static final String EXPORT_PAGE = "EXPORT_PAGE";
	public static final String ROLLBACK_TO_DATE = "ROLLBACK_TO_DATE";
	public static final String DROP_ALL_US = "DROP_ALL_US";
	public static final String REFERENCE_USERNAME_P = "REFERENCE_USERNAME_P";
	public static final String CHANGELOG_SYNC_EX = "CHANGELOG_SYNC_EX";
	public static final String ROLLBACK_SQL_US = "ROLLBACK_SQL_US";
	public static final String INCLUDE_CATALOG_P = "INCLUDE_CATALOG_P";
	public static final String FUTURE_ROLLBACK_SQL_EX = "FUTURE_ROLLBACK_SQL_EX";
	public static final String EXPORT_APPLICATION_EX = "EXPORT_APPLICATION_EX";
	public static final String FUTURE_ROLLBACK_FROM_TAG_SQL = "FUTURE_ROLLBACK_FROM_TAG_SQL";
	public static final String D_P = "D_P";
	public static final String APPLICATIONID_P = "APPLICATIONID_P";
	public static final String CHANGELOG_SYNC_SQL_EX = "CHANGELOG_SYNC_SQL_EX";
	public static final String CHANGELOG_SYNC_TO_TAG_EX = "CHANGELOG_SYNC_TO_TAG_EX";
	public static final String EXPFEEDBACKSINCE_P = "EXPFEEDBACKSINCE_P";
	public static final String UPDATE_TO_TAG_US = "UPDATE_TO_TAG_US";
	public static final String ROLLBACK_SQL_EX = "ROLLBACK_SQL_EX";
	public static final String DIR_P = "DIR_P";
	public static final String CHANGE_EXEC_LISTENER_CLASS_P = "CHANGE_EXEC_LISTENER_CLASS_P";
	public static final String OUTPUT_DEFAULT_SCHEMA_P = "OUTPUT_DEFAULT_SCHEMA_P";
	public static final String UPDATE_SQL_EX = "UPDATE_SQL_EX";
	public static final String LOG = "LOG";
	public static final String UPDATE_TO_TAG_EX = "UPDATE_TO_TAG_EX";
	public static final String SPLIT_P = "SPLIT_P";
	public static final String REFERENCE_DEFAULT_CATALOG_NAME_P = "REFERENCE_DEFAULT_CATALOG_NAME_P";
	public static final String INCLUDE_PRIVS_P = "INCLUDE_PRIVS_P";
	public static final String REPORT_P = "REPORT_P";
	public static final String DEFAULT_CATALOG_NAME_P = "DEFAULT_CATALOG_NAME_P";
	public static final String LIQUIBASE_TABLESPACE_NAME_P = "LIQUIBASE_TABLESPACE_NAME_P";
	public static final String CHANGELOG_SYNC_TO_TAG_US = "CHANGELOG_SYNC_TO_TAG_US";
	public static final String EXPACLASSIGNMENTS_P = "EXPACLASSIGNMENTS_P";
	public static final String UPDATE_SQL_US = "UPDATE_SQL_US";
	public static final String VERBOSE_P = "VERBOSE_P";
	public static final String TAG_EXISTS_EX = "TAG_EXISTS_EX";
	public static final String ROLLBACK_TO_DATE_US = "ROLLBACK_TO_DATE_US";
	public static final String CHANGESBY_P = "CHANGESBY_P";
	public static final String EXPORT_THEME = "EXPORT_THEME";
	public static final String UPDATE_COUNT_SQL_US = "UPDATE_COUNT_SQL_US";
	public static final String FUTURE_ROLLBACK_COUNT_SQL_EX = "FUTURE_ROLLBACK_COUNT_SQL_EX";
	public static final String SQL_P = "SQL_P";
	public static final String SNAPSHOT_EX = "SNAPSHOT_EX";
	public static final String FILENAME_P = "FILENAME_P";
	public static final String OVERRIDE_APP_ALIAS_P = "OVERRIDE_APP_ALIAS_P";
	public static final String LIST_LOCS_US = "LIST_LOCS_US";
	public static final String NAME_P = "NAME_P";
	public static final String EXPPUBREPORTS_P = "EXPPUBREPORTS_P";
	public static final String UPDATE = "UPDATE";
	public static final String OBJECT_P = "OBJECT_P";
	public static final String OUTPUT_FILE_P = "OUTPUT_FILE_P";
	public static final String ROLLBACK_TO_DATE_EX = "ROLLBACK_TO_DATE_EX";
	public static final String CHANGELOG_TABLE_P = "CHANGELOG_TABLE_P";
	public static final String VERSION_EX = "VERSION_EX";
	public static final String INCLUDE_SCHEMA_P = "INCLUDE_SCHEMA_P";
	public static final String HISTORY_EX = "HISTORY_EX";
	public static final String GENERATE_APEX_OBJECT = "GENERATE_APEX_OBJECT";
	public static final String OUTPUT_DIRECTORY_P = "OUTPUT_DIRECTORY_P";
	public static final String EXPORT_WORKSPACE_DEFINITION = "EXPORT_WORKSPACE_DEFINITION";
	public static final String ROLLBACK_SQL = "ROLLBACK_SQL";
	public static final String EXPORT_WORKSPACE_FILES = "EXPORT_WORKSPACE_FILES";
	public static final String EXPORT_WORKSPACE = "EXPORT_WORKSPACE";
	public static final String VERSION = "VERSION";
	public static final String EXPNOSUBSCRIPTIONS_P = "EXPNOSUBSCRIPTIONS_P";
	public static final String UPDATE_COUNT_SQL_EX = "UPDATE_COUNT_SQL_EX";
	public static final String TAG = "TAG";
	public static final String MARK_NEXT_CHANGESET_RAN = "MARK_NEXT_CHANGESET_RAN";
	public static final String INSTANCE_P = "INSTANCE_P";
	public static final String GENERATE_APEX_OBJECT_EX = "GENERATE_APEX_OBJECT_EX";
	public static final String CHANGELOG_SYNC_TO_TAG_SQL_EX = "CHANGELOG_SYNC_TO_TAG_SQL_EX";
	public static final String EXPWORKSPACE_P = "EXPWORKSPACE_P";
	public static final String STATUS = "STATUS";
	public static final String DEPLOYMENTSYSTEM_P = "DEPLOYMENTSYSTEM_P";
	public static final String GENERATE_CONTROLFILE_EX = "GENERATE_CONTROLFILE_EX";
	public static final String INCLUDE_ENABLE_SCHEMA_P = "INCLUDE_ENABLE_SCHEMA_P";
	public static final String GENERATE_ORDS_MODULE_EX = "GENERATE_ORDS_MODULE_EX";
	public static final String REPLACE_P = "REPLACE_P";
	public static final String REFERENCE_PASSWORD_P = "REFERENCE_PASSWORD_P";
	public static final String EXPTRANSLATIONS_P = "EXPTRANSLATIONS_P";
	public static final String GENERATE_ORDS_SCHEMA_US = "GENERATE_ORDS_SCHEMA_US";
	public static final String GENERATE_APEX_OBJECT_US = "GENERATE_APEX_OBJECT_US";
	public static final String LOG_P = "LOG_P";
	public static final String UNEXPECTED_CHANGESETS = "UNEXPECTED_CHANGESETS";
	public static final String OVERRIDE_APP_SCHEMA_P = "OVERRIDE_APP_SCHEMA_P";
	public static final String CALCULATE_CHECKSUM_EX = "CALCULATE_CHECKSUM_EX";
	public static final String GENERATE_ORDS_SCHEMA = "GENERATE_ORDS_SCHEMA";
	public static final String VALIDATE_EX = "VALIDATE_EX";
	public static final String VALIDATE_US = "VALIDATE_US";
	public static final String DATA = "DATA";
	public static final String REFERENCE_DEFAULT_SCHEMA_NAME_P = "REFERENCE_DEFAULT_SCHEMA_NAME_P";
	public static final String DATA_EX = "DATA_EX";
	public static final String CALCULATE_CHECKSUM_US = "CALCULATE_CHECKSUM_US";
	public static final String GENERATE_ORDS_MODULE_US = "GENERATE_ORDS_MODULE_US";
	public static final String LIQUIBASE_EX = "LIQUIBASE_EX";
	public static final String UPDATE_COUNT = "UPDATE_COUNT";
	public static final String SNAPSHOT_REFERENCE_EX = "SNAPSHOT_REFERENCE_EX";
	public static final String GENERATE_SCHEMA = "GENERATE_SCHEMA";
	public static final String OVERWRITE_OUTPUT_FILE_P = "OVERWRITE_OUTPUT_FILE_P";
	public static final String ROLLBACK = "ROLLBACK";
	public static final String LABELS_P = "LABELS_P";
	public static final String EXPORT_COMPONENTS = "EXPORT_COMPONENTS";
	public static final String TAG_EXISTS = "TAG_EXISTS";
	public static final String REFERENCE_URL_P = "REFERENCE_URL_P";
	public static final String GENERATE_ORDS_SCHEMA_EX = "GENERATE_ORDS_SCHEMA_EX";
	public static final String GENERATE_CONTROL_FILE_EX = "GENERATE_CONTROL_FILE_EX";
	public static final String FAIL_ON_ERROR_P = "FAIL_ON_ERROR_P";
	public static final String UPDATE_TO_TAG_SQL_EX = "UPDATE_TO_TAG_SQL_EX";
	public static final String DEBUG_P = "DEBUG_P";
	public static final String DROP_ALL_EX = "DROP_ALL_EX";
	public static final String UPDATE_TO_TAG_SQL_US = "UPDATE_TO_TAG_SQL_US";
	public static final String GENERATE_CONTROLFILE = "GENERATE_CONTROLFILE";
	public static final String FUTURE_ROLLBACK_FROM_TAG_SQL_EX = "FUTURE_ROLLBACK_FROM_TAG_SQL_EX";
	public static final String EXPIRNOTIF_P = "EXPIRNOTIF_P";

	/**
	 * Base name handed to the superclass constructor; it matches the package and class name of
	 * Help, so the bundle lives under the same package path as this class. The trailing
	 * $NON-NLS-1$ marker tells Eclipse-style string externalization checks to skip this literal
	 * because it is a resource name, not display text.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.liquibase.Help"; //$NON-NLS-1$
	/**
	 * Created eagerly by the static initializer. The JVM runs a class's initialization once and
	 * makes other threads wait until it finishes, so every static accessor sees a fully built
	 * instance without extra locking. BUNDLE_NAME is a compile-time constant, so it already holds
	 * its value when this line runs. A non-constant field declared after this one would still be
	 * null inside the constructor. Should the superclass constructor throw, class initialization
	 * fails, and later uses of Help raise NoClassDefFoundError.
	 */
	private static final Help INSTANCE = new Help();

	/**
	 * Private so the only instance is INSTANCE; adding another constructor or making this one
	 * visible would let callers bind bundles the static methods never see.
	 */
	private Help() {
		// Gives the superclass the loader that loaded Help itself rather than a caller's or the
		// thread's context loader, so the bundle is resolved from the same place as this class.
		super(BUNDLE_NAME, Help.class.getClassLoader());
	}

	/**
	 * Returns the bundle object held by the shared instance, for callers that need to enumerate
	 * keys or pass a ResourceBundle to another API. It comes from the same instance the string,
	 * image, icon and integer accessors use.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Passes the key through untouched. Any trimming, fallback, or handling of a missing or null
	 * key is left to getStringImpl in MessagesBase, so this method adds no behaviour of its own.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Shorter alias that simply calls getString. For the same key the two return the same result,
	 * and a change made to getString carries over to every caller of get.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Forwards the key to getImageImpl on the shared instance. How the key maps to an image
	 * resource and what is returned when none exists are decided there.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Varargs follow the usual Java rules. A call such as format(key) with no extra values passes
	 * an empty array, and format(key, a, b) passes a two-element array. A single argument that is
	 * already an Object[] is used as the array itself rather than wrapped, so its elements fill
	 * the placeholders. Placeholder syntax and substitution are handled by formatImpl.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Forwards the key to getIconImpl. The return type is the Swing Icon interface rather than the
	 * AWT Image returned by getImage, so use this for components that take an Icon.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Returns the boxed Integer produced by getIntegerImpl. Unboxing it straight into an int would
	 * throw NullPointerException if that method ever returns null, so callers that need a
	 * primitive should check first.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
