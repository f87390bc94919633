/*
 * Drops every migration repository object from a database connection in one fixed order. A static
 * list is filled once, at class load, with pairs of an object-type keyword and an object name, and
 * each pair becomes a "DROP <type> <name>" statement. Both dropRepository overloads walk that
 * shared list from first to last on one Statement. Errors meaning the object does not exist are
 * skipped, other SQL errors are logged and make the result false without stopping the loop. The
 * overloads differ in how they report progress: one reports a percentage through a runnable, the
 * other sets message text on a task descriptor.
 */
package oracle.dbtools.metadata.createRepository;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.migration.core.Messages;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

/**
 * RepositoryRegistry lists all the migration repository objects, in the order in which they are dropped.
 */
public final class RepositoryRegistry {
	/**
	 * Type Package
	 */
	private static final String KEY_PACKAGE = Messages.getString("RepositoryRegistry.0"); //$NON-NLS-1$
	/**
	 * Type Type
	 */
	private static final String KEY_TYPE = Messages.getString("RepositoryRegistry.1"); //$NON-NLS-1$

	/**
	 * Type Sequence
	 */
	private static final String KEY_SEQUENCE = Messages.getString("RepositoryRegistry.2"); //$NON-NLS-1$

	/**
	 * Type View
	 */
	private static final String KEY_VIEW = "VIEW"; //$NON-NLS-1$
	
	/**
	 * Type Table
	 */
	private static final String KEY_TABLE = "TABLE"; //$NON-NLS-1$
	
	/** The Constant KEY_MATERIALIZED_VIEW. */
	private static final String KEY_MATERIALIZED_VIEW = "MATERIALIZED VIEW"; //$NON-NLS-1$
	
	/**
	 * Type Stage Object
	 */
	private static final String KEY_STAGE_OBJECT = "STAGE OBJECT"; //$NON-NLS-1$
	
	/**
	 * Registry Internal Class. It will list out the migration objects.
	 */
	private static final class RegistryData {
		/**
		 * Object-type keyword that goes straight after DROP in the generated statement, for
		 * example VIEW or TABLE; it is also compared with KEY_TABLE to decide whether CASCADE
		 * CONSTRAINTS is appended.
		 */
		private final String _id;
		/**
		 * Object name placed after the type keyword; it is concatenated into the SQL unquoted, so
		 * the database's normal identifier rules apply to it.
		 */
		private final String _value;

		/**
		 * Entity type, Name
		 * 
		 * @param id
		 * @param value
		 */
		public RegistryData(String id, String value) {
			// Stores both values as given with no checks; the second dropRepository guards against
			// null values only when building its progress message, not when building the SQL.
			_id = id;
			_value = value;
		}

		/**
		 * Returns the keyword used both in the DROP text and in the progress message, so it must
		 * be valid SQL for the object kind in its entry.
		 */
		public String getId() {
			return _id;
		}

		/**
		 * String value
		 * 
		 * @return
		 */
		public String getValue() {
			return _value;
		}
	}

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private RepositoryRegistry() {
		// Do nothing.
	}
	
	/**
	 * Each entry is dropped in list order, so position in this list is the drop order. The list is
	 * built once in the static block below and only read afterwards by the drop methods.
	 */
	private static List<RegistryData> s_repoEntityList = new ArrayList<RegistryData>();
	

	static {
		// Migration View Objects
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_TABLES")); //$NON-NLS-1$
		// Views come first, so each of them is dropped before any base table, sequence, type or
		// package later in the list.
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_SCHEMA")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_CATALOGS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_CONNECTIONS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_VIEWS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_STORED_PROGRAMS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_VIEW_TRIGGERS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_TABLE_TRIGGERS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_CAPTURED_SQL")); //$NON-NLS-1$
		// Migration Details
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_CATALOG_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_SCHEMA_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_TABLES_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_PROGRAMS_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_VIEW_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_COLUMN_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_COLUMNDT_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_DERIVED_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_CONSTRAINTS_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_INDEX_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_TRIGGER_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_PARTITIONS_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_ALL_DETAILS")); //$NON-NLS-1$
		// Derivative View 
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_DERIVATIVES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_SCRATCH_DERIVATIVES")); //$NON-NLS-1$
		// Identifier delimiter check 
		s_repoEntityList.add(new RegistryData(KEY_VIEW, "MGV_IDENTIFIER_DELIMITER")); //$NON-NLS-1$
		
		// The sequence is dropped with a plain DROP SEQUENCE; if it is already gone the database
		// error is one of the codes the drop methods skip.
		s_repoEntityList.add(new RegistryData(KEY_SEQUENCE, "DBOBJECTID_SEQUENCE")); //$NON-NLS-1$
		
		// Base Tables
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_PROJECTS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_CONNECTIONS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_USERS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_SCHEMAS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_TABLES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_VIEWS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_INDEXES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_COLUMNS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_PARTITIONS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_INDEX_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_GROUPS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_GROUP_MEMBERS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_PRIVILEGES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_USER_DEFINED_DATA_TYPES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_TRIGGERS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_STORED_PROGRAMS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_TABLESPACES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_ADDITIONAL_PROPERTIES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_DERIVATIVES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_SEQUENCES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_PACKAGES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_OTHER_OBJECTS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_SYNONYMS")); //$NON-NLS-1$	
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_REPOVERSIONS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_CONSTRAINTS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_CONSTRAINT_DETAILS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_CATALOGS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MIGRLOG")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_GROUP_PRIVILEGES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_USER_PRIVILEGES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MIGR_DATATYPE_TRANSFORM_MAP")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MIGR_DATATYPE_TRANSFORM_RULE")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_MIGR_PARAMETER")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_MIGR_DEPENDENCY")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MIGR_GENERATION_ORDER")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_REGISTRY")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_MIGR_WEAKDEP")); //$NON-NLS-1$

		// The same TABLE handling applies here; this entry is still dropped before every TYPE
		// entry that follows.
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MIGRATION_RESERVED_WORDS"));
		
		// TYPE entries get no suffix, so a plain DROP TYPE is issued. If it fails for a reason
		// other than a missing object, the error is logged, the result becomes false, and the loop
		// still moves on to the next entry.
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "MIGR_FILTER_SET")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "MIGR_FILTER")); //$NON-NLS-1$
		
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "NAMELIST"));

		s_repoEntityList.add(new RegistryData(KEY_TYPE, "NAME_AND_COUNT_ARRAY")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "NAME_AND_COUNT_T")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "OBJECTIDLIST")); //$NON-NLS-1$
		
		// In each pair the _TABLE name is dropped before its _ROW companion, as with the
		// _SET/_ARRAY names above. Keeping this relative order matters if the first type is built
		// on the second, because a plain DROP TYPE of a type that others still depend on fails
		// with an error that is not skipped.
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "MIGR_REPORT_DETAIL_TABLE")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "MIGR_REPORT_DETAIL_ROW")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "MIGR_REPORT_SUM_TABLE")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TYPE, "MIGR_REPORT_SUM_ROW")); //$NON-NLS-1$
		
		// These tables come after the types, so they are dropped later than every base table
		// above, again with CASCADE CONSTRAINTS.
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_APPLICATIONS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_APPLICATIONFILES")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_FILE_ARTIFACTS")); //$NON-NLS-1$
		
		// The '$' is passed through unchanged inside the unquoted name in the DROP text.
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_NUMROW$SOURCE")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_NUMROW$TARGET")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_TARGET_ALL_OBJECTS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_TARGET_ALL_ERRORS")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "MD_CODE_REGEX")); //$NON-NLS-1$
		// KEY_MATERIALIZED_VIEW holds two words, so the statement reads, for example, "DROP
		// MATERIALIZED VIEW MD_REGEX_MVIEW"; a missing materialized view is one of the skipped
		// error codes.
		s_repoEntityList.add(new RegistryData(KEY_MATERIALIZED_VIEW, "MD_REGEX_CATALOG_MVIEW")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_MATERIALIZED_VIEW, "MD_REGEX_MVIEW")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_MATERIALIZED_VIEW, "MD_REGEX_SCHEMA_MVIEW")); //$NON-NLS-1$

		
		// Packages
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "MD_META")); //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "MIGRATION_TRANSFORMER"));//$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "MIGRATION"));//$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "MIGRATION_REPORT"));//$NON-NLS-1$

		// Base Stage Tables
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_CHECK_CONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_DATABASES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_DATABASE_PRINCIPALS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_DATABASE_ROLE_MEMBERS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_DEFAULT_CONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_FOREIGN_KEYS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_FOREIGN_KEY_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_IDENTITY_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_INDEXES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_INDEX_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_OBJECTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_SCHEMAS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_SCHEMATA"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_SERVER_PRINCIPALS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_SQL_MODULES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_SYSPROPERTIES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_TABLES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_TABLE_PRIVILEGES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SS2K5_TYPES"));  //$NON-NLS-1$

		// The STAGE_ tables are listed after their unprefixed counterparts; since each is dropped
		// with CASCADE CONSTRAINTS, the order between the two groups does not depend on any
		// foreign keys between them.
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_MIGRLOG"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SERVERDETAIL"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_CHECK_CONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_DATABASES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_DB_PRINCIPALS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_DB_ROLE_MEMBERS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_DT_CONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_FN_KEYS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_FN_KEY_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_IDENTITY_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_INDEXES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_INDEX_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_OBJECTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_SCHEMAS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_SCHEMATA"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_SERVER_PRINCIPALS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_SQL_MODULES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_SYSPROPERTIES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_TABLES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_TABLE_PRIVILEGES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SS2K5_TYPES"));  //$NON-NLS-1$

		// Sybase Tables
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSCOLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSCOMMENTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSCONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSDATABASES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSINDEXES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSOBJECTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSTYPES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "SYB12_SYSUSERS"));  //$NON-NLS-1$

		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSCOLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSCOMMENTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSCONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSDATABASES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSINDEXES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSOBJECTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSREFERENCES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSTYPES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_SYB12_SYSUSERS"));  //$NON-NLS-1$

		// Teradata Tables
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_ALL_RI_PARENTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_COLUMNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_DATABASES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_FKEYS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_IDXCONSTRAINTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_INDICES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_JOININDICES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_LOG"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_CHECK"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_FKEYS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_INDC"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_INDDET"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_INDEXES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_PKEYS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_PROCS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_TABLES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_TRIGS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_VDEFNS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_OFFLINE_VIEWS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_PROCEDURES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_SHOWTBLCHECKS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_TABLES"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_TABLETEXT"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_TRIGGERS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TERADATA_UDTS"));  //$NON-NLS-1$
		s_repoEntityList.add(new RegistryData(KEY_TABLE, "STAGE_TRANSLATEDSQL"));  //$NON-NLS-1$

		// Packages
		// Note: Platform Packages
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "SS2K5ALLPLATFORM")); //$NON-NLS-1$ 
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "SYB12ALLPLATFORM")); //$NON-NLS-1$ 	
		s_repoEntityList.add(new RegistryData(KEY_PACKAGE, "TDALLPLATFORM")); //$NON-NLS-1$

	}

	/**
	 * Drop Repository Objects
	 * 
	 * @param connection
	 * @param runnable
	 * @return true, if successful
	 */
	public static boolean dropRepository(Connection connection, AbstractMigrationProgressRunnable runnable) {
		// Starts true and is cleared only by an error that is not in the skipped set, so an empty
		// repository, where every object is missing, still returns true.
		boolean success = true;
		// One Statement is reused for every DROP and closed by try-with-resources once the loop
		// ends.
		try (Statement statement = connection.createStatement()) {
			// An index loop rather than for-each, because the index is needed to compute the
			// progress percentage.
			for (int i = 0; i < s_repoEntityList.size(); i++) {
				RegistryData data = s_repoEntityList.get(i);
				// Continue and Drop rest of the objects
				try {
					// For example, the first entry yields "DROP VIEW MGV_ALL_TABLES".
					String sql = "DROP " + data.getId() + " " + data.getValue(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// For example, MD_PROJECTS yields "DROP TABLE MD_PROJECTS CASCADE
					// CONSTRAINTS"; no other type gets a suffix.
					if (KEY_TABLE.equals(data.getId())) {
						sql += " CASCADE CONSTRAINTS";  //$NON-NLS-1$
					}
					// Progress is reported before the statement runs. It uses integer division, so
					// with n entries the first reports 0 and the last reports less than 100; with
					// 200 entries, i = 50 gives 50 * 100 / 200 = 25. The label is the bundle
					// prefix followed by the type and name.
					runnable.updateProgress(i * 100 / s_repoEntityList.size(), "", Messages.getString("RepositoryRegistry.69") + data.getId() + " " + data.getValue());  //$NON-NLS-1$ //$NON-NLS-2$
					// The update count returned for DDL is ignored; only a thrown SQLException
					// affects the outcome.
					statement.executeUpdate(sql);
				} catch (SQLException e) {
					// Ignore drop error for non_existing objects.
					// 942:Table or view not exist
					// 4043:Procedure, function, package, or package body not
					// exist
					// 2289:Sequence does not exist
					// 12003:Materialized view does not exist
					if (e.getErrorCode() == 942 || e.getErrorCode() == 4043 || e.getErrorCode() == 2289 || e.getErrorCode() == 12003) {
						// Skipping leaves success unchanged and moves to the next entry, which is
						// how a partly created or already dropped repository still counts as
						// removed.
						continue;
					}
					// Set error and continue drop
					success = false;
					MigrationLogUtil.logThrowable(e.getMessage(),
							MigrationAddinArb.getString("REPOSITORY_DROP_TITLE"), e); //$NON-NLS-1$
				}
			}
		} catch (SQLException e1) {
			// This is reached only when createStatement or closing the statement fails. Then the
			// method returns false.
			MigrationLogUtil.logThrowable(e1.getMessage(), new Object[0], e1);
			success = false;
		}
		// 100 percent and the removed message are reported only when no unskipped error occurred;
		// after a failure the last reported percentage stands.
		if (success) {
			runnable.updateProgress(100, "", MigrationAddinArb.getString("REPOSITORY_REMOVED")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return success;
	}
	
    /**
     * Try to drop all the registered objects in order, reporting progress through the task updater.
     *
     * @param connection the connection
     * @param updater the task progress updater
     * @return true, if successful
     * @throws ExecutionException the execution exception
     */
    public static boolean dropRepository(Connection connection, IRaptorTaskProgressUpdater updater) throws ExecutionException {
        // Same contract as the overload above: true unless an error outside the skipped codes
        // occurs.
        boolean success = true;
        // As above, one Statement is shared across all drops and closed when the loop ends.
        try (Statement statement = connection.createStatement()) {
            for(int i = 0; i < s_repoEntityList.size(); i++)
            {
                RegistryData data = s_repoEntityList.get(i);
                // Builds the same statement as the other overload, for example "DROP SEQUENCE
                // DBOBJECTID_SEQUENCE" if the bundle keyword for sequences is SEQUENCE.
                String sql = "DROP " + data.getId() + " " + data.getValue();
                if(KEY_TABLE.equals(data.getId()))
                    sql = sql + " CASCADE CONSTRAINTS";
                // Only message text is set on the descriptor, with no percentage. Null type or
                // name parts are shown as empty strings, and the message is set before the drop
                // runs, so it names the object being dropped.
                updater.getDescriptor().setMessage(Messages.getString("RepositoryRegistry.69") + (data.getId() == null ? "" : data.getId()) + " " + (data.getValue() == null ? "" : data.getValue()));
                // Continue and Drop rest of the objects
                try {
                    // Any SQLException here is handled per entry, so a failure never leaves the
                    // loop early.
                    statement.executeUpdate(sql);
                }
                catch(SQLException e) {
                    // Ignore drop error for non_existing objects.
                    if(e.getErrorCode() == 942 || e.getErrorCode() == 4043 || e.getErrorCode() == 2289 || e.getErrorCode() == 12003)
                        continue;
                    // Clears the result but lets the loop go on to the next entry, matching the
                    // other overload.
                    success = false;
                    MigrationLogUtil.logThrowable(e.getMessage(), MigrationAddinArb.getString("REPOSITORY_DROP_TITLE"), e);
                }
            }

        }
        catch(SQLException e) {
            // Reached when creating or closing the Statement throws. For these three codes the
            // result stays true and nothing is logged; any other code sets the result to false and
            // logs the error.
            if(e.getErrorCode() == 942 || e.getErrorCode() == 4043 || e.getErrorCode() == 2289)
                ;
            else{
                success = false;
                MigrationLogUtil.logThrowable(e.getMessage(), MigrationAddinArb.getString("REPOSITORY_DROP_TITLE"), e);
            }
        }
        // The removed message is set only when every drop either succeeded or was skipped as
        // missing.
        if(success)
            updater.getDescriptor().setMessage(MigrationAddinArb.getString("REPOSITORY_REMOVED"));
        return success;
    }
}
