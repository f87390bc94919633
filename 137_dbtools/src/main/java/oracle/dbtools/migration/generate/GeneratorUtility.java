/*
 * Shared constant strings for the SQL generation code: base names of generated script files,
 * stream keys, folder names per object kind, object type keywords, SQL*Plus prompt text and
 * substitution markers, and a password length.
 */
package oracle.dbtools.migration.generate;

/**
 * This class contains the Static Strings for the project
 *
 */
public class GeneratorUtility {
	public static final String MASTER_FILE_NAME = "master";
	public static final String ROLE_FILE_NAME = "role";
	public static final String ROLE_PREFIX_NAME = "ROLE_";
	public static final String	PASSWORD_DEFINITION_FILE_NAME = "passworddefinition";
	public static final String	DROP_ALL_SCHEMAS_FILE_NAME = "dropallschemas";
	/**
	 * Holds the same value as REPORTALLSTATUS_FILE_NAME, so both constants name one file.
	 */
	public static final String  REPORT_ALL_STATUS_FILE_NAME = "reportallstatus";
	public static final String	README_FILE_NAME = "readme";
	/**
	 * A prefix ending in an underscore rather than a complete name.
	 */
	public static final String	PROJECT_LOG_FILE_NAME = "project_";
	/**
	 * Starts with a dot, unlike the other file names.
	 */
	public static final String WRAPPER_FILE_NAME = ".wrapper";
	public static final String POST_FILE_NAME = "post";
	/**
	 * Same value as POST_FILE_NAME; one names a file, the other a directory.
	 */
	public static final String POST_DIRECTORY_NAME = "post";
	public static final String USER_FILE_NAME = "user";
	public static final String ENABLE_FILE_NAME = "enable";
	public static final String DISABLE_FILE_NAME = "disable";
	public static final String DROPOBJECTS_FILE_NAME = "dropobjects";
	public static final String DROPOBJECTTYPES_FILE_NAME = "dropobjecttypes";
	public static final String REPORTINVALIDSTATUS_FILE_NAME = "reportinvalidstatus";
	public static final String REPORTALLSTATUS_FILE_NAME = "reportallstatus";
	public static final String REBUILD_SQL_FILE_NAME = "rebuild";
	public static final String RECOMPILE_VIEWS_FILE_NAME="recompileviews";
	/**
	 * SQL*Plus substitution prefixes: && keeps the value once entered, while & asks again each
	 * time it appears.
	 */
	public static final String DOUBLE_AMPERSAND="&&";
	public static final String SINGLE_AMPERSAND="&";
	public static final String UNDERSCORE_PASSWORD="_password";
	/**
	 * Both prompt texts end in a space, so an object name can follow directly.
	 */
	public static final String CREATE_PROMPT="prompt creating ";
	public static final String DROP_PROMPT="prompt dropping ";

	public static final String GENERATION_FILE_MAIN_MASTER = "MAIN_MASTER";
	public static final String GENERATION_FILE_OBJECTTYPES = "OBJECTTYPES";
	public static final String GENERATION_FILE_OBJECTS = "OBJECTS";

	/**
	 * Lower-case plural forms, distinct from the upper-case singular keywords below.
	 */
	public static final String TABLES = "tables";
	public static final String SYNONYMS = "synonyms";
	public static final String FOREIGNKEYS = "foreignkeys";
	public static final String ROLES = "roles";
	public static final String TRIGGERS = "triggers";
	public static final String VIEWS = "views";
	public static final String FUNCTIONS = "functions";
	public static final String PROCEDURES = "procedures";
	public static final String PACKAGES = "packages";
	public static final String CHECK_CONSTRAINT = "checkconstraints";
	public static final String UNIQUE_CONSTRAINT = "uniqueconstraints";
	public static final String SEQUENCES = "sequences";
	public static final String INDEXES = "indexes";

	public static final String TABLE = "TABLE";
	public static final String SYNONYM = "SYNONYM";
	public static final String ROLE = "ROLE";
	public static final String TRIGGER = "TRIGGER";
	public static final String VIEW = "VIEW";
	public static final String FUNCTION = "FUNCTION";
	public static final String PROCEDURE = "PROCEDURE";
	public static final String PACKAGE = "PACKAGE";

	/**
	 * Unlike the keywords above, these two are lower case.
	 */
	public static final String SEQUENCE = "sequence";
	public static final String INDEX = "index";
	public static final String EMULATION_USER = "Emulation";

	public static final int PASSWORD_LENGTH = 30;
}
