/*
 * Declares, as static data, the names and rules of the lb command line: long command names with
 * short aliases, option names with short aliases and dotted keys, and, for most options, a
 * StandardParameter spec giving its validator, required flag, default, allowed values and case
 * mode. commandModel maps each long command name to the specs it accepts, and commandAliases,
 * parameterAliases and the two legacy maps turn short or older spellings into those long names.
 * The getters hand out these same static objects, and isChangeLogRequired classifies a command by
 * name. All of it is built at class initialization in textual order, so a map may only read
 * non-constant fields declared above it.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateTimeValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DirectoryValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.FileExistsValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/********************************************************************************
* 
* The LBOptions class contains all configuration information to run the Liquibase command
* 
********************************************************************************/
public class LBOptions extends AbstractCommandConstants {

    /**
     * REV is joined to the fixed prefix, so DEV_VER reads 23.1.37. Both are compile-time
     * constants, so another class that reads DEV_VER holds the value copied in when that class was
     * compiled, and a new REV reaches it only after it is recompiled.
     */
    private static final String REV =  "37"; //$NON-NLS-1$
    public static final String DEV_VER =  "23.1." + REV; //$NON-NLS-1$

    public final static String IS_SCLCL = "isSqlCl"; //$NON-NLS-1$
    /**
     * getParameterSetName returns this string, so it is the set name every LBOptions instance
     * reports.
     */
    public final static String LB_PARMS = "lb.parameters"; //$NON-NLS-1$
    public final static String APEX_PARMS = "apex.parameters"; //$NON-NLS-1$
    
    /**
     * getBaseCommandName returns this long form and getBaseCommandShortName returns the short form
     * on the next line, both unchanged.
     */
    public static final String COMMAND_LONGNAME = "Liquibase"; //$NON-NLS-1$
    public static final String COMMAND_SHORTNAME = "lb"; //$NON-NLS-1$
    
    /**
     * Unlike the constants around them, these output file names are plain mutable static fields:
     * they are read at run time rather than copied into callers, so assigning one changes the name
     * every later reader in the same class loader sees.
     */
    public static String DEFAULT_SCREEN_OUTPUT_NAME = "screenoutput.log"; //$NON-NLS-1$
    public static String DEFAULT_LOG_NAME = "logoutput.log"; //$NON-NLS-1$
    public static String DIFF_XML = "diffResult.txt"; //$NON-NLS-1$
    public static String DIFF_TXT = "diffReport.txt"; //$NON-NLS-1$
    public static String DEFAULT_CONTROLLER_NAME = "controller.xml"; //$NON-NLS-1$
    public static String APEX_CONTROLLER_NAME = "apex_install.xml"; //$NON-NLS-1$
    
    
    public static final String VERSION_PARAM = "sqlclversion"; //$NON-NLS-1$
    
    // Commands
    public static final String CALCULATE_CHECKSUM = "calculate-checksum"; //$NON-NLS-1$
    /**
     * Every command below comes as a long name and a short form suffixed _S. The short form
     * resolves only through a commandAliases put, and the long name has a parameter set only
     * through a commandModel put, so adding a command means adding an entry to each of those maps.
     */
    public static final String CALCULATE_CHECKSUM_S = "cac"; //$NON-NLS-1$
    /**
     * CHANGELOG_SYNC_S shares the text chs with CHANGESSINCE_S; one lives in commandAliases and
     * the other in parameterAliases, so which one a lookup finds depends only on the map
     * consulted.
     */
    public static final String CHANGELOG_SYNC = "changelog-sync"; //$NON-NLS-1$
    public static final String CHANGELOG_SYNC_S = "chs"; //$NON-NLS-1$
    /**
     * drop-all maps to an empty parameter set in commandModel and is not among the names
     * isChangeLogRequired accepts, so it reports false there.
     */
    public static final String DROP_ALL = "drop-all"; //$NON-NLS-1$
    public static final String DROP_ALL_S = "dra"; //$NON-NLS-1$
    /**
     * The -sql variants pair with the command of the same stem and, in commandModel, carry the
     * same specs plus output-file; for example changelog-sync-sql adds only output-file to what
     * changelog-sync accepts.
     */
    public static final String CHANGELOG_SYNC_SQL = "changelog-sync-sql"; //$NON-NLS-1$
    public static final String CHANGELOG_SYNC_SQL_S = "chss"; //$NON-NLS-1$
    /**
     * The to-tag sync forms take everything changelog-sync takes plus the required tag option; the
     * -sql form below also takes output-file.
     */
    public static final String CHANGELOG_SYNC_TO_TAG = "changelog-sync-to-tag"; //$NON-NLS-1$
    public static final String CHANGELOG_SYNC_TO_TAG_S = "chstt"; //$NON-NLS-1$
    public static final String CHANGELOG_SYNC_TO_TAG_SQL = "changelog-sync-to-tag-sql"; //$NON-NLS-1$
    public static final String CHANGELOG_SYNC_TO_TAG_SQL_S = "chstts"; //$NON-NLS-1$
    /**
     * clear-checksums takes neither changelog-file nor search-path in its model, and
     * isChangeLogRequired does not list it, so it is classed as a command that works without a
     * changelog.
     */
    public static final String CLEAR_CHECKSUMS = "clear-checksums"; //$NON-NLS-1$
    public static final String CLEAR_CHECKSUMS_S = "clc"; //$NON-NLS-1$
    /**
     * DATA_S is the text da, the same as DATE_S; the data command is found through commandAliases
     * while the date option goes through parameterAliases.
     */
    public static final String DATA = "data"; //$NON-NLS-1$
    public static final String DATA_S = "da"; //$NON-NLS-1$
    /**
     * db-doc is the only command whose model includes output-directory, so the required flag on
     * that spec applies only through db-doc's parameter set.
     */
    public static final String DB_DOC = "db-doc"; //$NON-NLS-1$
    public static final String DB_DOC_S = "dbd"; //$NON-NLS-1$
    /**
     * DIFF_S is di, also the text of DIR_S; as with the other shared short texts, the command and
     * the option are kept apart only by living in different alias maps.
     */
    public static final String DIFF = "diff"; //$NON-NLS-1$
    public static final String DIFF_S = "di"; //$NON-NLS-1$
    /**
     * diff-changelog's model puts an inline spec with isRequired(false) under changelog-file
     * instead of the shared required CHANGELOG_FILE_P.
     */
    public static final String DIFF_CHANGELOG = "diff-changelog"; //$NON-NLS-1$
    public static final String DIFF_CHANGELOG_S = "dic"; //$NON-NLS-1$
    /**
     * The future-rollback commands exist only as -sql forms; the count form needs the required
     * positive-integer count option and the from-tag form the required tag option.
     */
    public static final String FUTURE_ROLLBACK_COUNT_SQL = "future-rollback-count-sql"; //$NON-NLS-1$
    public static final String FUTURE_ROLLBACK_COUNT_SQL_S = "furcs"; //$NON-NLS-1$
    public static final String FUTURE_ROLLBACK_FROM_TAG_SQL = "future-rollback-from-tag-sql"; //$NON-NLS-1$
    public static final String FUTURE_ROLLBACK_FROM_TAG_SQL_S = "furfts"; //$NON-NLS-1$
    public static final String FUTURE_ROLLBACK_SQL = "future-rollback-sql"; //$NON-NLS-1$
    public static final String FUTURE_ROLLBACK_SQL_S = "furs"; //$NON-NLS-1$
    /**
     * commandAliases puts the short form of generate-changelog as the literal gec rather than
     * through this constant; the two spell the same text, so the entry resolves the same either
     * way.
     */
    public static final String GENERATE_CHANGELOG = "generate-changelog"; //$NON-NLS-1$
    public static final String GENERATE_CHANGELOG_S = "gec"; //$NON-NLS-1$
    /**
     * generate-control-file is also reached from the older spelling gencontrolfile through
     * legacyCommandMapping; its model holds only changelog-file, log and debug.
     */
    public static final String GENERATE_CONTROLFILE = "generate-control-file"; //$NON-NLS-1$
    public static final String GENERATE_CONTROLFILE_S = "gecf"; //$NON-NLS-1$
    /**
     * generate-object's model is built around the two required options object-type and
     * object-name, both with the UPPER case mode, plus the generation flags sql, replace,
     * runonchange, runalways and fail-on-error.
     */
    public static final String GENERATE_DB_OBJECT = "generate-object"; //$NON-NLS-1$
    public static final String GENERATE_DB_OBJECT_S = "geo"; //$NON-NLS-1$
    /**
     * The two ords generators share include-enable-schema and include-privs; only
     * generate-ords-module adds the required module-name, and neither takes log or defaults-file.
     */
    public static final String GENERATE_ORDS_MODULE = "generate-ords-module"; //$NON-NLS-1$
    public static final String GENERATE_ORDS_MODULE_S = "geom"; //$NON-NLS-1$
    public static final String GENERATE_ORDS_SCHEMA = "generate-ords-schema"; //$NON-NLS-1$
    public static final String GENERATE_ORDS_SCHEMA_S = "geos"; //$NON-NLS-1$
    /**
     * generate-apex-object draws most of its options from specs owned by ApexOptions, and it is
     * the one model that binds runalways to RUNALWAYS_PR, whose default differs from RUNALWAYS_P.
     */
    public static final String GENERATE_APEX_OBJECT = "generate-apex-object"; //$NON-NLS-1$
    public static final String GENERATE_APEX_OBJECT_S = "geao"; //$NON-NLS-1$
    /**
     * generate-schema, also reached from the legacy spelling genschema, is the only model besides
     * generate-object that combines sql, replace, runonchange and runalways, and the only one that
     * takes filter, synonyms and grants.
     */
    public static final String GENERATE_SCHEMA = "generate-schema"; //$NON-NLS-1$
    public static final String GENERATE_SCHEMA_S = "ges"; //$NON-NLS-1$
    public static final String HELP = "help"; //$NON-NLS-1$
    public static final String HELP_S = "he"; //$NON-NLS-1$
    /**
     * history takes an optional inline changelog-file spec, and isChangeLogRequired does not list
     * history, so both treat it as able to run without a changelog.
     */
    public static final String HISTORY = "history"; //$NON-NLS-1$
    public static final String HISTORY_S = "hi"; //$NON-NLS-1$
    /**
     * list-locks and release-locks have identical models: the changelog table, schema and
     * tablespace name options, secure-parsing, log, debug, defaults-file and the default-schema
     * pair, with no changelog-file.
     */
    public static final String LIST_LOCKS = "list-locks"; //$NON-NLS-1$
    public static final String LIST_LOCKS_S = "lil"; //$NON-NLS-1$
    /**
     * mark-next-changeset-ran takes the required changelog-file spec, and the -sql form below adds
     * output-file, which is the only difference between the two models.
     */
    public static final String MARK_NEXT_CHANGESET_RAN = "mark-next-changeset-ran"; //$NON-NLS-1$
    public static final String MARK_NEXT_CHANGESET_RAN_S = "mancr"; //$NON-NLS-1$
    public static final String MARK_NEXT_CHANGESET_RAN_SQL = "mark-next-changeset-ran-sql"; //$NON-NLS-1$
    public static final String MARK_NEXT_CHANGESET_RAN_SQL_S = "mancrs"; //$NON-NLS-1$
    /**
     * release-locks is also reached through the legacy spelling releaselocks; like list-locks it
     * is not named in isChangeLogRequired.
     */
    public static final String RELEASE_LOCKS = "release-locks"; //$NON-NLS-1$
    public static final String RELEASE_LOCKS_S = "rel"; //$NON-NLS-1$
    /**
     * isChangeLogRequired matches this text as a prefix, so every command whose lowercased name
     * begins with rollback, such as rollback-to-date-sql, counts as needing a changelog without
     * being listed one by one.
     */
    public static final String ROLLBACK = "rollback"; //$NON-NLS-1$
    public static final String ROLLBACK_S = "rb"; //$NON-NLS-1$
    /**
     * rollback and rollback-sql both take the required tag option together with rollback-script
     * and the change-exec-listener pair; rollback-sql adds output-file.
     */
    public static final String ROLLBACK_SQL = "rollback-sql"; //$NON-NLS-1$
    public static final String ROLLBACK_SQL_S = "rbs"; //$NON-NLS-1$
    /**
     * The count rollbacks take the required count option in place of tag; the -sql form again
     * differs only by output-file.
     */
    public static final String ROLLBACK_COUNT = "rollback-count"; //$NON-NLS-1$
    public static final String ROLLBACK_COUNT_S = "rbc"; //$NON-NLS-1$
    public static final String ROLLBACK_COUNT_SQL = "rollback-count-sql"; //$NON-NLS-1$
    public static final String ROLLBACK_COUNT_SQL_S = "rbcs"; //$NON-NLS-1$
    /**
     * The to-date rollbacks take the required date option in place of tag, and that spec carries a
     * fixed date-time pattern.
     */
    public static final String ROLLBACK_TO_DATE = "rollback-to-date"; //$NON-NLS-1$
    public static final String ROLLBACK_TO_DATE_S = "rbtd"; //$NON-NLS-1$
    public static final String ROLLBACK_TO_DATE_SQL = "rollback-to-date-sql"; //$NON-NLS-1$
    public static final String ROLLBACK_TO_DATE_SQL_S = "rbtds"; //$NON-NLS-1$
    /**
     * snapshot is the only command whose model has snapshot-format; it also takes output-file and
     * schemas but no changelog-file or search-path.
     */
    public static final String SNAPSHOT = "snapshot"; //$NON-NLS-1$
    public static final String SNAPSHOT_S = "sn"; //$NON-NLS-1$
    /**
     * status and unexpected-changesets are the two models that carry verbose, whose spec defaults
     * to true.
     */
    public static final String STATUS = "status"; //$NON-NLS-1$
    public static final String STATUS_S = "st"; //$NON-NLS-1$
    /**
     * tag and tag-exists have identical models built around the required tag option, without
     * changelog-file.
     */
    public static final String TAG_EXISTS = "tag-exists"; //$NON-NLS-1$
    public static final String TAG_EXISTS_S = "tae"; //$NON-NLS-1$
    /**
     * unexpected-changesets is named explicitly in isChangeLogRequired, and its model uses the
     * required changelog-file spec.
     */
    public static final String UNEXPECTED_CHANGESETS = "unexpected-changesets"; //$NON-NLS-1$
    public static final String UNEXPECTED_CHANGESETS_S = "unc"; //$NON-NLS-1$
    /**
     * Like rollback, update is matched as a prefix in isChangeLogRequired, so update-sql,
     * update-count, update-to-tag, update-testing-rollback and the legacy spelling updatesql all
     * report true.
     */
    public static final String UPDATE = "update"; //$NON-NLS-1$
    public static final String UPDATE_S = "up"; //$NON-NLS-1$
    public static final String UPDATE_SQL = "update-sql"; //$NON-NLS-1$
    public static final String UPDATE_SQL_S = "ups"; //$NON-NLS-1$
    public static final String UPDATE_COUNT = "update-count"; //$NON-NLS-1$
    public static final String UPDATE_COUNT_S = "upc"; //$NON-NLS-1$
    public static final String UPDATE_COUNT_SQL = "update-count-sql"; //$NON-NLS-1$
    public static final String UPDATE_COUNT_SQL_S = "upcs"; //$NON-NLS-1$
    /**
     * update-to-tag and its -sql form take the required tag option; the -sql form is the one that
     * also takes output-file.
     */
    public static final String UPDATE_TO_TAG = "update-to-tag"; //$NON-NLS-1$
    public static final String UPDATE_TO_TAG_S = "uptt"; //$NON-NLS-1$
    public static final String UPDATE_TO_TAG_SQL = "update-to-tag-sql"; //$NON-NLS-1$
    public static final String UPDATE_TO_TAG_SQL_S = "uptts"; //$NON-NLS-1$
    /**
     * update-testing-rollback takes output-file although it has no -sql suffix; its model holds
     * the same options as update-sql's.
     */
    public static final String UPDATE_TESTING_ROLLBACK = "update-testing-rollback"; //$NON-NLS-1$
    public static final String UPDATE_TESTING_ROLLBACK_S = "uptr"; //$NON-NLS-1$
    public static final String VALIDATE = "validate"; //$NON-NLS-1$
    public static final String VALIDATE_S = "va"; //$NON-NLS-1$
    /**
     * VERSION_S is ve, the same text as VERBOSE_S; the version command's model is an empty map, so
     * it accepts no options.
     */
    public static final String VERSION = "version"; //$NON-NLS-1$
    public static final String VERSION_S = "ve"; //$NON-NLS-1$
    
    
    public static final String ORDS = "ords"; //$NON-NLS-1$
    public static final String APEX = "apex"; //$NON-NLS-1$
    
    public static final String DDL = "ddl"; //$NON-NLS-1$

    public static final String FILENAME = "filename"; //$NON-NLS-1$

    /**
     * Maps each short command form to its long name. Keys are compared with String.equals, so a
     * differently cased alias such as UP finds nothing unless the caller lowercases it first, and
     * looking up a long name such as update returns null because long names are not keys here.
     */
    public static final Map<String, String> commandAliases = new HashMap<String, String>() {
        // The double-brace initializer makes this an anonymous subclass of HashMap, which is
        // Serializable, so the subclass declares its own serialVersionUID; the same pattern recurs
        // in each map below.
        private static final long serialVersionUID = 1L;
        {
        	put(GENERATE_DB_OBJECT_S,GENERATE_DB_OBJECT); 
        	// This literal pair spells GENERATE_CONTROLFILE_S and GENERATE_CONTROLFILE, which are
        	// put again further down; HashMap.put replaces the value of an existing key, so for
        	// any repeated alias the last put decides the mapping.
        	put("gecf", "generate-control-file"); //$NON-NLS-1$ //$NON-NLS-2$
        	put(CALCULATE_CHECKSUM_S, CALCULATE_CHECKSUM);
        	put(CHANGELOG_SYNC_S, CHANGELOG_SYNC);
        	put(CHANGELOG_SYNC_SQL_S, CHANGELOG_SYNC_SQL);
        	put(CHANGELOG_SYNC_TO_TAG_S, CHANGELOG_SYNC_TO_TAG);
        	put(CHANGELOG_SYNC_TO_TAG_SQL_S, CHANGELOG_SYNC_TO_TAG_SQL);
        	put(CLEAR_CHECKSUMS_S, CLEAR_CHECKSUMS);
        	put(DATA_S, DATA);
        	put(DROP_ALL_S, DROP_ALL);
        	put(DB_DOC_S, DB_DOC);
        	put(DIFF_S, DIFF);
        	put(DIFF_CHANGELOG_S, DIFF_CHANGELOG);
        	put(FUTURE_ROLLBACK_COUNT_SQL_S, FUTURE_ROLLBACK_COUNT_SQL);
        	put(FUTURE_ROLLBACK_FROM_TAG_SQL_S, FUTURE_ROLLBACK_FROM_TAG_SQL);
        	put(FUTURE_ROLLBACK_SQL_S, FUTURE_ROLLBACK_SQL);
            // gec here is the same text as GENERATE_CHANGELOG_S, so this put is equivalent to one
            // written with the constant.
            put("gec", GENERATE_CHANGELOG); //$NON-NLS-1$
            put(GENERATE_CONTROLFILE_S, GENERATE_CONTROLFILE);
            put(GENERATE_DB_OBJECT_S, GENERATE_DB_OBJECT);
        	put(GENERATE_ORDS_SCHEMA_S, GENERATE_ORDS_SCHEMA);
        	put(GENERATE_ORDS_MODULE_S, GENERATE_ORDS_MODULE);
        	put(GENERATE_APEX_OBJECT_S, GENERATE_APEX_OBJECT);
        	put(GENERATE_SCHEMA_S, GENERATE_SCHEMA);
        	put(HISTORY_S, HISTORY);
        	put(LIST_LOCKS_S, LIST_LOCKS);
        	put(MARK_NEXT_CHANGESET_RAN_S, MARK_NEXT_CHANGESET_RAN);
        	put(MARK_NEXT_CHANGESET_RAN_SQL_S, MARK_NEXT_CHANGESET_RAN_SQL);
        	put(RELEASE_LOCKS_S, RELEASE_LOCKS);
        	put(ROLLBACK_S, ROLLBACK);
        	put(ROLLBACK_SQL_S, ROLLBACK_SQL);
        	put(ROLLBACK_COUNT_S, ROLLBACK_COUNT);
            put(ROLLBACK_COUNT_SQL_S, ROLLBACK_COUNT_SQL);
        	put(ROLLBACK_TO_DATE_S, ROLLBACK_TO_DATE);
            put(ROLLBACK_TO_DATE_SQL_S, ROLLBACK_TO_DATE_SQL);
        	put(SNAPSHOT_S, SNAPSHOT);
        	put(STATUS_S, STATUS);
        	// TAG is read here although it is declared far below: it is a compile-time constant,
        	// so its value is inlined and already present when this initializer runs. The ta text
        	// equals TAG_S, so parameterAliases also maps ta to tag.
        	put("ta", TAG); //$NON-NLS-1$
        	put(TAG_EXISTS_S, TAG_EXISTS);
        	put(UNEXPECTED_CHANGESETS_S, UNEXPECTED_CHANGESETS);
        	put(UPDATE_S, UPDATE);
        	put(UPDATE_COUNT_S, UPDATE_COUNT);
        	put(UPDATE_TESTING_ROLLBACK_S, UPDATE_TESTING_ROLLBACK);
        	put(UPDATE_TO_TAG_S, UPDATE_TO_TAG);
        	put(UPDATE_SQL_S, UPDATE_SQL);
        	put(UPDATE_COUNT_SQL_S, UPDATE_COUNT_SQL);
            put(UPDATE_TO_TAG_SQL_S, UPDATE_TO_TAG_SQL);
        	put(VALIDATE_S, VALIDATE);
        	put(VERSION_S, VERSION);
        }
    };
    
    
    /**
     * Each option below follows one pattern: a long name that keys the per-command maps in
     * commandModel, an _L dotted key, an _S short form that parameterAliases maps back to the long
     * name, and an _P spec whose builder names a validator class and then sets required, null,
     * default, allowed-value and case settings before build().
     */
    public static final String DATABASE_CHANGELOG_TABLE_NAME = "database-changelog-table-name"; //$NON-NLS-1$
    public static final String DATABASE_CHANGELOG_TABLE_NAME_L = "liquibase.databaseChangelogTableName"; //$NON-NLS-1$
    public static final String DATABASE_CHANGELOG_TABLE_NAME_S = "dactn"; //$NON-NLS-1$
    /**
     * Defaults to DATABASECHANGELOG with the UPPER case mode. This one spec object is shared by
     * every model that accepts the table name, which is all of them except generate-object,
     * generate-control-file, the ords and apex generators and the two empty ones.
     */
    public static StandardParameter DATABASE_CHANGELOG_TABLE_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).defaultValue("DATABASECHANGELOG").paramCase(StandardParameter.CASE.UPPER).build(); //$NON-NLS-1$

    /**
     * This option has only a long name and a dotted key: with no _S or _P constant it has no short
     * alias and appears in no command model.
     */
    public static final String DATABASE_CHANGELOG_LOCK_TABLE_NAME = "database-changelog-lock-table-name"; //$NON-NLS-1$
    public static final String DATABASE_CHANGELOG_LOCK_TABLE_NAME_L = "liquibase.databaseChangelogLockTableName"; //$NON-NLS-1$
    
    /**
     * The dotted key of defaults-file is defaultsFile, without the liquibase prefix that the other
     * _L keys carry.
     */
    public static final String DEFAULTS_FILE = "defaults-file"; //$NON-NLS-1$
    public static final String DEFAULTS_FILE_L = "defaultsFile"; //$NON-NLS-1$
    public static final String DEFAULTS_FILE_S = "def"; //$NON-NLS-1$
    /**
     * The only spec built on FileExistsValidator; it uses the PERSIST case mode shared by the
     * path-like and free-text options, and appears in nearly all changelog-table models plus
     * generate-object.
     */
    public static StandardParameter DEFAULTS_FILE_P = StandardParameter.withValidator(FileExistsValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    /**
     * Like the lock table name, the catalog name stops at a long name and dotted key, so it has no
     * alias and no spec.
     */
    public static final String LIQUIBASE_CATALOG_NAME = "liquibase-catalog-name"; //$NON-NLS-1$
    public static final String LIQUIBASE_CATALOG_NAME_L = "liquibase.liquibaseCatalogName"; //$NON-NLS-1$

    public static final String LIQUIBASE_SCHEMA_NAME = "liquibase-schema-name"; //$NON-NLS-1$
    public static final String LIQUIBASE_SCHEMA_NAME_L = "liquibase.liquibaseSchemaName"; //$NON-NLS-1$
    public static final String LIQUIBASE_SCHEMA_NAME_S = "lbsn"; //$NON-NLS-1$
    /**
     * UPPER case mode like the other schema and tablespace specs; optional, with no default value
     * set.
     */
    public static StandardParameter LIQUIBASE_SCHEMA_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();

    /**
     * liquibase-schema-name and liquibase-tablespace-name are always put together, in each model
     * that has database-changelog-table-name except generate-schema.
     */
    public static final String LIQUIBASE_TABLESPACE_NAME = "liquibase-tablespace-name"; //$NON-NLS-1$
    public static final String LIQUIBASE_TABLESPACE_NAME_L = "liquibase.liquibaseTablespaceName"; //$NON-NLS-1$
    public static final String LIQUIBASE_TABLESPACE_NAME_S = "lbtn"; //$NON-NLS-1$
    public static StandardParameter LIQUIBASE_TABLESPACE_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();

    /**
     * SEARCH_PATH_P is checked with DirectoryValidator and uses PERSIST. Among the models with the
     * changelog table options, search-path is absent only from clear-checksums, diff, data,
     * list-locks, release-locks, snapshot, tag, tag-exists and generate-schema.
     */
    public static final String SEARCH_PATH = "search-path"; //$NON-NLS-1$
    public static final String SEARCH_PATH_L = "liquibase.searchPath"; //$NON-NLS-1$
    public static final String SEARCH_PATH_S = "sep"; //$NON-NLS-1$
    public static StandardParameter SEARCH_PATH_P = StandardParameter.withValidator(DirectoryValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String SECURE_PARSING = "secure-parsing"; //$NON-NLS-1$
    public static final String SECURE_PARSING_L = "liquibase.secureParsing"; //$NON-NLS-1$
    public static final String SECURE_PARSING_S = "scp"; //$NON-NLS-1$
    /**
     * Boolean spec defaulting to true, with allowedValues limited to the two strings true and
     * false; the same shape, with different defaults, recurs for each boolean option below.
     */
    public static StandardParameter SECURE_PARSING_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("true").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The change-exec-listener pair appears only in the rollback and update families: the six
     * rollback commands and every update form including update-testing-rollback, but not the
     * future-rollback ones.
     */
    public static final String CHANGE_EXEC_LISTENER_CLASS = "change-exec-listener-class"; //$NON-NLS-1$
    public static final String CHANGE_EXEC_LISTENER_CLASS_L = "liquibase.command.changeExecListenerClass"; //$NON-NLS-1$
    public static final String CHANGE_EXEC_LISTENER_CLASS_S = "chelc"; //$NON-NLS-1$
    public static StandardParameter CHANGE_EXEC_LISTENER_CLASS_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).paramCase(StandardParameter.CASE.PERSIST).allowNull(false).build();

    public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE = "change-exec-listener-properties-file"; //$NON-NLS-1$
    public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE_L = "liquibase.command.changeExecListenerPropertiesFile"; //$NON-NLS-1$
    public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE_S = "chelpf"; //$NON-NLS-1$
    /**
     * Given StringValidator, unlike defaults-file which uses FileExistsValidator, although both
     * options name a file.
     */
    public static StandardParameter CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).paramCase(StandardParameter.CASE.PERSIST).allowNull(false).build();

    public static final String CHANGESET_IDENTIFIER = "changeset-identifier"; //$NON-NLS-1$
    public static final String CHANGESET_IDENTIFIER_L = "liquibase.command.changesetIdentifier"; //$NON-NLS-1$
    public static final String CHANGESET_IDENTIFIER_S = "chi"; //$NON-NLS-1$
    /**
     * Required, and only calculate-checksum's model includes it, so only that command's parameter
     * set carries this required spec.
     */
    public static StandardParameter CHANGESET_IDENTIFIER_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String CHANGELOG_FILE = "changelog-file"; //$NON-NLS-1$
    public static final String CHANGELOG_FILE_L = "liquibase.command.changelogFile"; //$NON-NLS-1$
    public static final String CHANGELOG_FILE_S = "chf"; //$NON-NLS-1$
    /**
     * The shared changelog-file spec is required. generate-changelog, diff-changelog and history
     * do not use it; each builds its own inline spec with isRequired(false) and no case mode, so a
     * change to this field does not reach those three.
     */
    public static StandardParameter CHANGELOG_FILE_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String CONTEXTS = "contexts"; //$NON-NLS-1$
    public static final String CONTEXTS_L = "liquibase.command.contexts"; //$NON-NLS-1$
    public static final String CONTEXTS_S = "co"; //$NON-NLS-1$
    /**
     * contexts and labels always appear as a pair; they are in the sync, status, rollback,
     * future-rollback, unexpected-changesets and update models and also in generate-schema and
     * generate-apex-object.
     */
    public static StandardParameter CONTEXTS_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).paramCase(StandardParameter.CASE.PERSIST).allowNull(false).build();

    public static final String LABELS = "labels"; //$NON-NLS-1$
    public static final String LABELS_L = "liquibase.command.labels"; //$NON-NLS-1$
    public static final String LABELS_S = "la"; //$NON-NLS-1$
    public static StandardParameter LABELS_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).paramCase(StandardParameter.CASE.PERSIST).allowNull(false).build();

    public static final String SNAPSHOT_FORMAT = "snapshot-format"; //$NON-NLS-1$
    public static final String SNAPSHOT_FORMAT_L = "liquibase.command.snapshotFormat"; //$NON-NLS-1$
    public static final String SNAPSHOT_FORMAT_S = "snf"; //$NON-NLS-1$
    /**
     * Only snapshot uses this spec; the allowed values JSON, YAML and TXT are written in upper
     * case, matching the UPPER case mode set on the same builder.
     */
    public static StandardParameter SNAPSHOT_FORMAT_P = StandardParameter.withValidator(StringValidator.class).isStandard()
            .paramCase(StandardParameter.CASE.UPPER).allowedValues("JSON,YAML,TXT").isRequired(false).allowNull(false).build(); //$NON-NLS-1$

    public static final String REFERENCE_USERNAME = "reference-username"; //$NON-NLS-1$
    public static final String REFERENCE_USERNAME_L = "liquibase.command.referenceUsername"; //$NON-NLS-1$
    public static final String REFERENCE_USERNAME_S = "reu"; //$NON-NLS-1$
    /**
     * The four reference options are used only by diff and diff-changelog. Username, password and
     * URL are required while the reference default schema is optional; username is upper-cased,
     * while password and URL use PERSIST.
     */
    public static StandardParameter REFERENCE_USERNAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();

    public static final String REFERENCE_PASSWORD = "reference-password"; //$NON-NLS-1$
    public static final String REFERENCE_PASSWORD_L = "liquibase.command.referencePassword"; //$NON-NLS-1$
    public static final String REFERENCE_PASSWORD_S = "rep"; //$NON-NLS-1$
    public static StandardParameter REFERENCE_PASSWORD_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String REFERENCE_URL = "reference-url"; //$NON-NLS-1$
    public static final String REFERENCE_URL_L = "liquibase.command.referenceUrl"; //$NON-NLS-1$
    public static final String REFERENCE_URL_S = "reur"; //$NON-NLS-1$
    public static StandardParameter REFERENCE_URL_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    /**
     * The reference default catalog, the default catalog, the output default catalog and
     * include-catalog all stop at a long name and dotted key, without a short alias or spec.
     */
    public static final String REFERENCE_DEFAULT_CATALOG_NAME = "reference-default-catalog-name"; //$NON-NLS-1$
    public static final String REFERENCE_DEFAULT_CATALOG_NAME_L = "liquibase.command.referenceDefaultCatalogName"; //$NON-NLS-1$

    public static final String REFERENCE_DEFAULT_SCHEMA_NAME = "reference-default-schema-name"; //$NON-NLS-1$
    public static final String REFERENCE_DEFAULT_SCHEMA_NAME_L = "liquibase.command.referenceDefaultSchemaName"; //$NON-NLS-1$
    public static final String REFERENCE_DEFAULT_SCHEMA_NAME_S = "redsn"; //$NON-NLS-1$
    /**
     * Optional, unlike the three required reference options above, and upper-cased like the other
     * schema names.
     */
    public static StandardParameter REFERENCE_DEFAULT_SCHEMA_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();

    public static final String DEFAULT_CATALOG_NAME = "default-catalog-name"; //$NON-NLS-1$
    public static final String DEFAULT_CATALOG_NAME_L = "liquibase.command.defaultCatalogName"; //$NON-NLS-1$

    public static final String DEFAULT_SCHEMA_NAME = "default-schema-name"; //$NON-NLS-1$
    public static final String DEFAULT_SCHEMA_NAME_L = "liquibase.command.defaultSchemaName"; //$NON-NLS-1$
    public static final String DEFAULT_SCHEMA_NAME_S = "desn"; //$NON-NLS-1$
    /**
     * DEFAULT_SCHEMA_NAME_P and OUTPUT_DEFAULT_SCHEMA_P travel together: each model that has one
     * of these keys has the other.
     */
    public static StandardParameter DEFAULT_SCHEMA_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();

    public static final String OUTPUT_DEFAULT_CATALOG = "output-default-catalog"; //$NON-NLS-1$
    public static final String OUTPUT_DEFAULT_CATALOG_L = "liquibase.command.outputDefaultCatalog"; //$NON-NLS-1$

    public static final String OUTPUT_DEFAULT_SCHEMA = "output-default-schema"; //$NON-NLS-1$
    public static final String OUTPUT_DEFAULT_SCHEMA_L = "liquibase.command.outputDefaultSchema"; //$NON-NLS-1$
    public static final String OUTPUT_DEFAULT_SCHEMA_S = "ouds"; //$NON-NLS-1$
    /**
     * A boolean spec with default false that sets no allowNull flag, as do overwrite-output-file,
     * log, sql, synonyms, grants, include-enable-schema and include-privs.
     */
    public static StandardParameter OUTPUT_DEFAULT_SCHEMA_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String OUTPUT_DIRECTORY = "output-directory"; //$NON-NLS-1$
    public static final String OUTPUT_DIRECTORY_L = "liquibase.command.outputDirectory"; //$NON-NLS-1$
    public static final String OUTPUT_DIRECTORY_S = "oud"; //$NON-NLS-1$
    /**
     * Required, and db-doc's model is the only one that includes output-directory.
     */
    public static StandardParameter OUTPUT_DIRECTORY_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String ROLLBACK_SCRIPT = "rollback-script"; //$NON-NLS-1$
    public static final String ROLLBACK_SCRIPT_L = "liquibase.command.rollbackScript"; //$NON-NLS-1$
    public static final String ROLLBACK_SCRIPT_S = "ros"; //$NON-NLS-1$
    /**
     * Optional; present in all six rollback models and in no others.
     */
    public static StandardParameter ROLLBACK_SCRIPT_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String DATA_OUTPUT_DIRECTORY = "data-output-directory"; //$NON-NLS-1$
    public static final String DATA_OUTPUT_DIRECTORY_L = "liquibase.command.dataOutputDirectory"; //$NON-NLS-1$
    public static final String DATA_OUTPUT_DIRECTORY_S = "daod"; //$NON-NLS-1$
    /**
     * Only generate-changelog takes data-output-directory; it is a plain string spec that uses
     * PERSIST.
     */
    public static StandardParameter DATA_OUTPUT_DIRECTORY_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String DIFF_TYPES = "diff-types"; //$NON-NLS-1$
    public static final String DIFF_TYPES_L = "liquibase.command.diffTypes"; //$NON-NLS-1$
    public static final String DIFF_TYPES_S = "dit"; //$NON-NLS-1$
    /**
     * The default names all ten allowed types in the same order, so an omitted diff-types gets the
     * full list as its default. Values use StringListValidator and the LOWER case mode, and diff,
     * diff-changelog and generate-changelog share this one spec.
     */
    public static StandardParameter DIFF_TYPES_P = StandardParameter.withValidator(StringListValidator.class)
            .isStandard().allowedValues("catalogs,tables,views,columns,indexes,foreignkeys,primarykeys,uniqueconstraints,storedprocedures,sequences") //$NON-NLS-1$
            .defaultValue("catalogs,tables,views,columns,indexes,foreignkeys,primarykeys,uniqueconstraints,storedprocedures,sequences").allowNull(false) //$NON-NLS-1$
            .paramCase(StandardParameter.CASE.LOWER).build();

    public static final String EXCLUDE_OBJECTS = "exclude-objects"; //$NON-NLS-1$
    public static final String EXCLUDE_OBJECTS_L = "liquibase.command.excludeObjects"; //$NON-NLS-1$
    public static final String EXCLUDE_OBJECTS_S = "exo"; //$NON-NLS-1$
    /**
     * exclude-objects and include-objects carry the same builder settings and appear together in
     * diff-changelog, data and generate-changelog.
     */
    public static StandardParameter EXCLUDE_OBJECTS_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().paramCase(StandardParameter.CASE.UPPER).isRequired(false).paramCase(StandardParameter.CASE.UPPER).allowNull(false).build();

    public static final String INCLUDE_CATALOG = "include-catalog"; //$NON-NLS-1$
    public static final String INCLUDE_CATALOG_L = "liquibase.command.includeCatalog"; //$NON-NLS-1$

    public static final String INCLUDE_OBJECTS = "include-objects"; //$NON-NLS-1$
    public static final String INCLUDE_OBJECTS_L = "liquibase.command.includeObjects"; //$NON-NLS-1$
    public static final String INCLUDE_OBJECTS_S = "ino"; //$NON-NLS-1$
    public static StandardParameter INCLUDE_OBJECTS_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().paramCase(StandardParameter.CASE.UPPER).isRequired(false).paramCase(StandardParameter.CASE.UPPER).allowNull(false).build(); 


    public static final String INCLUDE_SCHEMA = "include-schema"; //$NON-NLS-1$
    public static final String INCLUDE_SCHEMA_L = "liquibase.command.includeSchema"; //$NON-NLS-1$
    public static final String INCLUDE_SCHEMA_S = "ins"; //$NON-NLS-1$
    /**
     * include-schema and include-tablespace both default to false and are taken only by
     * diff-changelog and generate-changelog.
     */
    public static StandardParameter INCLUDE_SCHEMA_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String INCLUDE_TABLESPACE = "include-tablespace"; //$NON-NLS-1$
    public static final String INCLUDE_TABLESPACE_L = "liquibase.command.includeTablespace"; //$NON-NLS-1$
    public static final String INCLUDE_TABLESPACE_S = "int"; //$NON-NLS-1$
    public static StandardParameter INCLUDE_TABLESPACE_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String SCHEMAS = "schemas"; //$NON-NLS-1$
    public static final String SCHEMAS_L = "liquibase.command.schemas"; //$NON-NLS-1$
    public static final String SCHEMAS_S = "sc"; //$NON-NLS-1$
    /**
     * Upper-cased optional string; used by diff, diff-changelog, data, generate-changelog and
     * snapshot.
     */
    public static StandardParameter SCHEMAS_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().paramCase(StandardParameter.CASE.UPPER).isRequired(false).allowNull(false).build();

    /**
     * output-file has no dotted key, and its spec sets neither allowNull nor a default; it is
     * taken by each -sql command and by diff, diff-changelog, data, snapshot,
     * unexpected-changesets and update-testing-rollback.
     */
    public static final String OUTPUT_FILE = "output-file"; //$NON-NLS-1$
    public static final String OUTPUT_FILE_S = "ouf"; //$NON-NLS-1$
    public static StandardParameter OUTPUT_FILE_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String OVERWRITE_OUTPUT_FILE = "overwrite-output-file"; //$NON-NLS-1$
    public static final String OVERWRITE_OUTPUT_FILE_L = "liquibase.command.overwriteOutputFile"; //$NON-NLS-1$
    public static final String OVERWRITE_OUTPUT_FILE_S = "ovof"; //$NON-NLS-1$
    /**
     * Only generate-changelog takes overwrite-output-file; default false.
     */
    public static StandardParameter OVERWRITE_OUTPUT_FILE_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The short form re is also the start of rep, reu, reur and redsn; parameterAliases matches
     * whole keys, so re resolves to replace and rep to reference-password with no overlap.
     */
    public static final String REPLACE = "replace"; //$NON-NLS-1$
    public static final String REPLACE_S = "re"; //$NON-NLS-1$
    /**
     * Defaults to true; shared by generate-object and generate-schema, as is runonchange below.
     */
    public static StandardParameter REPLACE_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("true").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * runonchange has no dotted key; its spec defaults to true, and the old option name
     * runonchange maps to this same text in legacyParamMapping.
     */
    public static final String RUNONCHANGE = "runonchange"; //$NON-NLS-1$
    public static final String RUNONCHANGE_S = "rc"; //$NON-NLS-1$
    public static StandardParameter RUNONCHANGE_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("true").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String RUNALWAYS = "runalways"; //$NON-NLS-1$
    public static final String RUNALWAYS_S = "ra"; //$NON-NLS-1$
    /**
     * runalways has two specs under one key: RUNALWAYS_P defaults to false and is used by
     * generate-object and generate-schema, while RUNALWAYS_PR defaults to true and is used only by
     * generate-apex-object, so the default depends on the command.
     */
    public static StandardParameter RUNALWAYS_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().defaultValue("false").isRequired(false).allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Same builder settings as RUNALWAYS_P except the default, so the two differ only in the value
     * given when runalways is left out.
     */
    public static StandardParameter RUNALWAYS_PR = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().defaultValue("true").isRequired(false).allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String FAIL_ON_ERROR = "fail-on-error"; //$NON-NLS-1$
    public static final String FAIL_ON_ERROR_S = "foe"; //$NON-NLS-1$
    /**
     * Default false; shared by generate-object, generate-schema and generate-apex-object. The
     * older option name fail maps here through legacyParamMapping.
     */
    public static StandardParameter FAIL_ON_ERROR_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String VERBOSE = "verbose"; //$NON-NLS-1$
    public static final String VERBOSE_L = "liquibase.command.verbose"; //$NON-NLS-1$
    public static final String VERBOSE_S = "ve"; //$NON-NLS-1$
    /**
     * Defaults to true in both models that accept verbose, status and unexpected-changesets.
     */
    public static StandardParameter VERBOSE_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("true").allowNull(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String COUNT = "count"; //$NON-NLS-1$
    public static final String COUNT_L = "liquibase.command.count"; //$NON-NLS-1$
    public static final String COUNT_S = "cu"; //$NON-NLS-1$
    /**
     * Required and checked by PositiveIntegerValidator; it sits in the update-count,
     * update-count-sql, rollback-count, rollback-count-sql and future-rollback-count-sql models,
     * and legacyParamMapping maps the old name count to itself.
     */
    public static StandardParameter COUNT_P = StandardParameter.withValidator(PositiveIntegerValidator.class)
            .isStandard().isRequired(true).allowNull(false).build();

    public static final String LOG = "log"; //$NON-NLS-1$
    public static final String LOG_S = "lo"; //$NON-NLS-1$
    /**
     * Boolean defaulting to false; log appears in every non-empty model except the two ords
     * generators.
     */
    public static StandardParameter LOG_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().defaultValue("false").isRequired(false).allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String DATE = "date"; //$NON-NLS-1$
    /**
     * DATE_L is just date, the same text as the long name, rather than a dotted key.
     */
    public static final String DATE_L = "date"; //$NON-NLS-1$
    public static final String DATE_S = "da"; //$NON-NLS-1$
    /**
     * Required and checked by DateTimeValidator with the given pattern: year, month and day joined
     * by hyphens, then hours, minutes and seconds joined by colons. Only the two rollback-to-date
     * models use it.
     */
    public static StandardParameter DATE_P = StandardParameter.withValidator(DateTimeValidator.class)
            .isStandard().dateFormat("yyyy-MM-dd HH:mm:ss").isRequired(true).allowNull(false).build(); //$NON-NLS-1$

    public static final String TAG = "tag"; //$NON-NLS-1$
    public static final String TAG_L = "liquibase.command.tag"; //$NON-NLS-1$
    public static final String TAG_S = "ta"; //$NON-NLS-1$
    /**
     * Required and using PERSIST; shared by the two sync-to-tag forms,
     * future-rollback-from-tag-sql, rollback, rollback-sql, tag, tag-exists and the two
     * update-to-tag forms.
     */
    public static StandardParameter TAG_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String OBJECT_NAME = "object-name"; //$NON-NLS-1$
    public static final String OBJECT_NAME_S = "obn"; //$NON-NLS-1$
    /**
     * object-name and object-type are both required and upper-cased, and only generate-object uses
     * them; the older names name and type reach them through legacyParamMapping.
     */
    public static StandardParameter OBJECT_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();
    
    public static final String OBJECT_TYPE = "object-type"; //$NON-NLS-1$
    public static final String OBJECT_TYPE_S = "obt"; //$NON-NLS-1$
    public static StandardParameter OBJECT_TYPE_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();

    public static final String SQL = "sql"; //$NON-NLS-1$
    public static final String SQL_S = "sq"; //$NON-NLS-1$
    /**
     * sql defaults to false and is taken by generate-object and generate-schema;
     * legacyParamMapping maps the old name sql to itself.
     */
    public static StandardParameter SQL_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String FILTER = "filter"; //$NON-NLS-1$
    public static final String FILTER_S = "fi"; //$NON-NLS-1$
    /**
     * filter uses PERSIST and belongs only to generate-schema.
     */
    public static StandardParameter FILTER_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.PERSIST).build();

    public static final String SYNONYMS = "synonyms"; //$NON-NLS-1$
    public static final String SYNONYMS_S = "syn"; //$NON-NLS-1$
    /**
     * synonyms and grants both default to false and belong only to generate-schema.
     */
    public static StandardParameter SYNONYMS_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String GRANTS = "grants"; //$NON-NLS-1$
    public static final String GRANTS_S = "gr"; //$NON-NLS-1$
    public static StandardParameter GRANTS_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String INCLUDE_ENABLE_SCHEMA = "include-enable-schema"; //$NON-NLS-1$
    public static final String INCLUDE_ENABLE_SCHEMA_S = "ines"; //$NON-NLS-1$
    /**
     * include-enable-schema and include-privs both default to true and belong only to the two ords
     * generators.
     */
    public static StandardParameter INCLUDE_ENABLE_SCHEMA_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("true").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String INCLUDE_PRIVS = "include-privs"; //$NON-NLS-1$
    public static final String INCLUDE_PRIVS_S = "inp"; //$NON-NLS-1$
    public static StandardParameter INCLUDE_PRIVS_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().isRequired(false).defaultValue("true").allowedValues("true,false").build(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String MODULE_NAME = "module-name"; //$NON-NLS-1$
    public static final String MODULE_NAME_S = "mon"; //$NON-NLS-1$
    /**
     * Required and upper-cased; generate-ords-module is its only model.
     */
    public static StandardParameter MODULE_NAME_P = StandardParameter.withValidator(StringValidator.class)
            .isStandard().isRequired(true).allowNull(false).paramCase(StandardParameter.CASE.UPPER).build();
    
    /**
     * From here on each _P field takes the spec ApexOptions holds, so LBOptions and ApexOptions
     * refer to one spec object per option. Reading ApexOptions' non-constant static field here
     * starts that class's initialization if it has not yet begun.
     */
    public static final String APPLICATIONID = "applicationid"; //$NON-NLS-1$
    public static final String APPLICATIONID_S = "api"; //$NON-NLS-1$
    public static final StandardParameter APPLICATIONID_P = ApexOptions.APPLICATIONID_P;

    public static final String WORKSPACEID = "workspaceid"; //$NON-NLS-1$
    public static final String WORKSPACEID_S = "woi"; //$NON-NLS-1$
    public static final StandardParameter WORKSPACEID_P = ApexOptions.WORKSPACEID_P;

    public static final String INSTANCE = "instance"; //$NON-NLS-1$
    public static final String INSTANCE_S = "in"; //$NON-NLS-1$
    public static final StandardParameter INSTANCE_P = ApexOptions.INSTANCE_P;

    public static final String EXPWORKSPACE = "expworkspace"; //$NON-NLS-1$
    public static final String EXPWORKSPACE_S = "exwo"; //$NON-NLS-1$
    public static final StandardParameter EXPWORKSPACE_P = ApexOptions.EXPWORKSPACE_P;

    public static final String EXPMINIMAL = "expminimal"; //$NON-NLS-1$
    public static final String EXPMINIMAL_S = "exmi"; //$NON-NLS-1$
    public static final StandardParameter EXPMINIMAL_P = ApexOptions.EXPMINIMAL_P;

    public static final String EXPFILES = "expfiles"; //$NON-NLS-1$
    public static final String EXPFILES_S = "exfi"; //$NON-NLS-1$
    public static final StandardParameter EXPFILES_P = ApexOptions.EXPFILES_P;

    public static final String SKIPEXPORTDATE = "skipexportdate"; //$NON-NLS-1$
    public static final String SKIPEXPORTDATE_S = "sked"; //$NON-NLS-1$
    public static final StandardParameter SKIPEXPORTDATE_P = ApexOptions.SKIPEXPORTDATE_P;
    
    public static final String EXPPUBREPORTS = "exppubreports"; //$NON-NLS-1$
    public static final String EXPPUBREPORTS_S = "exre"; //$NON-NLS-1$
    public static final StandardParameter EXPPUBREPORTS_P = ApexOptions.EXPPUBREPORTS_P;
    
    public static final String EXPSAVEDREPORTS = "expsavedreports"; //$NON-NLS-1$
    public static final String EXPSAVEDREPORTS_S = "exsr"; //$NON-NLS-1$
    public static final StandardParameter EXPSAVEDREPORTS_P = ApexOptions.EXPSAVEDREPORTS_P;
    
    public static final String EXPTYPE = "exptype"; //$NON-NLS-1$
    public static final String EXPTYPE_S = "exty"; //$NON-NLS-1$
    public static final StandardParameter EXPTYPE_P = ApexOptions.EXPTYPE_P;
    
    public static final String EXPIRNOTIF = "expirnotif"; //$NON-NLS-1$
    public static final String EXPIRNOTIF_S = "exir"; //$NON-NLS-1$
    public static final StandardParameter EXPIRNOTIF_P = ApexOptions.EXPIRNOTIF_P;
    
    public static final String EXPTRANSLATIONS = "exptranslations"; //$NON-NLS-1$
    public static final String EXPTRANSLATIONS_S = "extr"; //$NON-NLS-1$
    public static final StandardParameter EXPTRANSLATIONS_P = ApexOptions.EXPTRANSLATIONS_P;
    
    public static final String EXPFEEDBACK = "expfeedback"; //$NON-NLS-1$
    public static final String EXPFEEDBACK_S = "exfe"; //$NON-NLS-1$
    public static final StandardParameter EXPFEEDBACK_P = ApexOptions.EXPFEEDBACK_P;
    
    public static final String EXPTEAMDEVDATA = "expteamdevdata"; //$NON-NLS-1$
    public static final String EXPTEAMDEVDATA_S = "exte"; //$NON-NLS-1$
    public static final StandardParameter EXPTEAMDEVDATA_P = ApexOptions.EXPTEAMDEVDATA_P;
    
    public static final String DEPLOYMENTSYSTEM = "deploymentsystem"; //$NON-NLS-1$
    public static final String DEPLOYMENTSYSTEM_S = "desy"; //$NON-NLS-1$
    public static final StandardParameter DEPLOYMENTSYSTEM_P = ApexOptions.DEPLOYMENTSYSTEM_P;
    
    public static final String EXPFEEDBACKSINCE = "expfeedbacksince"; //$NON-NLS-1$
    public static final String EXPFEEDBACKSINCE_S = "exfs"; //$NON-NLS-1$
    public static final StandardParameter EXPFEEDBACKSINCE_P = ApexOptions.EXPFEEDBACKSINCE_P;
    
    public static final String EXPORIGINALIDS = "exporiginalids"; //$NON-NLS-1$
    public static final String EXPORIGINALIDS_S = "exoi"; //$NON-NLS-1$
    /**
     * This field takes ApexOptions' _PR spec rather than an _P one; the settings that spec carries
     * are defined in ApexOptions.
     */
    public static final StandardParameter EXPORIGINALIDS_P = ApexOptions.EXPORIGINALIDS_PR;
    
    public static final String EXPNOSUBSCRIPTIONS = "expnosubscriptions"; //$NON-NLS-1$
    public static final String EXPNOSUBSCRIPTIONS_S = "exns"; //$NON-NLS-1$
    public static final StandardParameter EXPNOSUBSCRIPTIONS_P = ApexOptions.EXPNOSUBSCRIPTIONS_P;
    
    public static final String EXPCOMMENTS = "expcomments"; //$NON-NLS-1$
    public static final String EXPCOMMENTS_S = "exco"; //$NON-NLS-1$
    public static final StandardParameter EXPCOMMENTS_P = ApexOptions.EXPCOMMENTS_P;
    
    public static final String EXPSUPPORTINGOBJECTS = "expsupportingobjects"; //$NON-NLS-1$
    public static final String EXPSUPPORTINGOBJECTS_S = "exso"; //$NON-NLS-1$
    public static final StandardParameter EXPSUPPORTINGOBJECTS_P = ApexOptions.EXPSUPPORTINGOBJECTS_P;
    
    public static final String EXPACLASSIGNMENTS = "expaclassignments"; //$NON-NLS-1$
    public static final String EXPACLASSIGNMENTS_S = "exacl"; //$NON-NLS-1$
    public static final StandardParameter EXPACLASSIGNMENTS_P = ApexOptions.EXPACLASSIGNMENTS_P;

    /**
     * dir shares the short text di with the diff command, and generate-apex-object is the one
     * model that takes it.
     */
    public static final String DIR = "dir"; //$NON-NLS-1$
    public static final String DIR_S = "di"; //$NON-NLS-1$
    public static final StandardParameter DIR_P = ApexOptions.DIR_P;

    public static final String CHANGESSINCE = "changessince"; //$NON-NLS-1$
    public static final String CHANGESSINCE_S = "chs"; //$NON-NLS-1$
    public static final StandardParameter CHANGESSINCE_P = ApexOptions.CHANGESSINCE_P;

    public static final String CHANGESBY = "changesby"; //$NON-NLS-1$
    public static final String CHANGESBY_S = "chb"; //$NON-NLS-1$
    public static final StandardParameter CHANGESBY_P = ApexOptions.CHANGESBY_P;

    public static final String NOCHECKSUM = "nochecksum"; //$NON-NLS-1$
    public static final String NOCHECKSUM_S = "noch"; //$NON-NLS-1$
    public static final StandardParameter NOCHECKSUM_P = ApexOptions.NOCHECKSUM_P;

    public static final String EXPCOMPONENTS = "expcomponents"; //$NON-NLS-1$
    public static final String EXPCOMPONENTS_S = "exc"; //$NON-NLS-1$
    public static final StandardParameter EXPCOMPONENTS_P = ApexOptions.EXPCOMPONENTS_P;

    /**
     * DEBUG_P comes from ApexOptions, yet it appears in every non-empty lb command model, so the
     * debug settings for all lb commands are defined outside this class.
     */
    public static final String DEBUG = "debug"; //$NON-NLS-1$
    public static final String DEBUG_S = "de"; //$NON-NLS-1$
    public static final StandardParameter DEBUG_P = ApexOptions.DEBUG_P;

    /**
     * split is shared by generate-apex-object and generate-schema, so both take the spec
     * ApexOptions defines.
     */
    public static final String SPLIT = "split"; //$NON-NLS-1$
    public static final String SPLIT_S = "sp"; //$NON-NLS-1$
    public static StandardParameter SPLIT_P = ApexOptions.SPLIT_P;

    /**
     * The four override-app options come from ApexOptions and are accepted only by the plain
     * update command, not by its -sql, count, to-tag or testing-rollback forms.
     */
    public static final String OVERRIDE_APP_WORKSPACE = "override-app-workspace"; //$NON-NLS-1$
    public static final String OVERRIDE_APP_WORKSPACE_S = "ovaw"; //$NON-NLS-1$
    public static final StandardParameter OVERRIDE_APP_WORKSPACE_P = ApexOptions.OVERRIDE_APP_WORKSPACE_P;

    public static final String OVERRIDE_APP_ID = "override-app-id"; //$NON-NLS-1$
    public static final String OVERRIDE_APP_ID_S = "ovai"; //$NON-NLS-1$
    public static final StandardParameter OVERRIDE_APP_ID_P = ApexOptions.OVERRIDE_APP_ID_P;

    public static final String OVERRIDE_APP_ALIAS = "override-app-alias"; //$NON-NLS-1$
    public static final String OVERRIDE_APP_ALIAS_S = "ovaa"; //$NON-NLS-1$
    public static final StandardParameter OVERRIDE_APP_ALIAS_P = ApexOptions.OVERRIDE_APP_ALIAS_P;

    public static final String OVERRIDE_APP_SCHEMA = "override-app-schema"; //$NON-NLS-1$
    public static final String OVERRIDE_APP_SCHEMA_S = "ovas"; //$NON-NLS-1$
    public static StandardParameter OVERRIDE_APP_SCHEMA_P = ApexOptions.OVERRIDE_APP_SCHEMA_P;
    
    
    /**
     * Maps each option's short form to its long name, the key under which commandModel's
     * per-command maps hold the spec; for example chf becomes changelog-file and cu becomes count.
     */
    public static final Map<String, String> parameterAliases = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(APPLICATIONID_S, APPLICATIONID);
            put(CHANGE_EXEC_LISTENER_CLASS_S, CHANGE_EXEC_LISTENER_CLASS);
            put(CHANGE_EXEC_LISTENER_PROPERTIES_FILE_S, CHANGE_EXEC_LISTENER_PROPERTIES_FILE);
            put(CHANGELOG_FILE_S, CHANGELOG_FILE);
            put(CONTEXTS_S, CONTEXTS);
            put(COUNT_S, COUNT);
            put(CHANGESET_IDENTIFIER_S, CHANGESET_IDENTIFIER);
            put(CHANGESSINCE_S, CHANGESSINCE);
            put(CHANGESBY_S, CHANGESBY);
            put(DATABASE_CHANGELOG_TABLE_NAME_S, DATABASE_CHANGELOG_TABLE_NAME);
            put(DEFAULTS_FILE_S, DEFAULTS_FILE);
            // da also names the data command in commandAliases; in this map it means only date.
            put(DATE_S, DATE);
            put(DATA_OUTPUT_DIRECTORY_S, DATA_OUTPUT_DIRECTORY);
            put(DEFAULT_SCHEMA_NAME_S, DEFAULT_SCHEMA_NAME);
            put(DEBUG_S, DEBUG);
            put(DIFF_TYPES_S, DIFF_TYPES);
            // di here means dir; in commandAliases the same text means diff.
            put(DIR_S, DIR);
            put(EXCLUDE_OBJECTS_S, EXCLUDE_OBJECTS);
            put(EXPTYPE_S, EXPTYPE);
            put(EXPWORKSPACE_S, EXPWORKSPACE);
            put(EXPMINIMAL_S, EXPMINIMAL);
            put(EXPFILES_S, EXPFILES);
            put(EXPPUBREPORTS_S, EXPPUBREPORTS);
            put(EXPSAVEDREPORTS_S, EXPSAVEDREPORTS);
            put(EXPIRNOTIF_S, EXPIRNOTIF);
            put(EXPTRANSLATIONS_S, EXPTRANSLATIONS);
            put(EXPFEEDBACK_S, EXPFEEDBACK);
            put(EXPTEAMDEVDATA_S, EXPTEAMDEVDATA);
            put(DEPLOYMENTSYSTEM_S, DEPLOYMENTSYSTEM);
            put(EXPFEEDBACKSINCE_S, EXPFEEDBACKSINCE);
            put(EXPORIGINALIDS_S, EXPORIGINALIDS);
            put(EXPNOSUBSCRIPTIONS_S, EXPNOSUBSCRIPTIONS);
            put(EXPCOMMENTS_S, EXPCOMMENTS);
            put(EXPSUPPORTINGOBJECTS_S, EXPSUPPORTINGOBJECTS);
            put(EXPACLASSIGNMENTS_S, EXPACLASSIGNMENTS);
            put(EXPCOMPONENTS_S, EXPCOMPONENTS);
            put(FILTER_S, FILTER);
            put(FAIL_ON_ERROR_S, FAIL_ON_ERROR);
            put(GRANTS_S, GRANTS);
            put(INCLUDE_ENABLE_SCHEMA_S, INCLUDE_ENABLE_SCHEMA);
            put(INCLUDE_PRIVS_S, INCLUDE_PRIVS);
            put(INCLUDE_OBJECTS_S, INCLUDE_OBJECTS);
            put(INCLUDE_SCHEMA_S, INCLUDE_SCHEMA);
            put(INCLUDE_TABLESPACE_S, INCLUDE_TABLESPACE);
            put(INSTANCE_S, INSTANCE);
            put(LIQUIBASE_SCHEMA_NAME_S, LIQUIBASE_SCHEMA_NAME);
            put(LIQUIBASE_TABLESPACE_NAME_S, LIQUIBASE_TABLESPACE_NAME);
            put(LABELS_S, LABELS);
            put(LOG_S, LOG);
            put(MODULE_NAME_S, MODULE_NAME);
            put(NOCHECKSUM_S, NOCHECKSUM);
            put(OUTPUT_DIRECTORY_S, OUTPUT_DIRECTORY);
            put(OUTPUT_DEFAULT_SCHEMA_S, OUTPUT_DEFAULT_SCHEMA);
            put(OBJECT_NAME_S, OBJECT_NAME);
            put(OBJECT_TYPE_S, OBJECT_TYPE);
            put(OVERWRITE_OUTPUT_FILE_S, OVERWRITE_OUTPUT_FILE);
            put(OUTPUT_FILE_S, OUTPUT_FILE);
            put(REFERENCE_PASSWORD_S, REFERENCE_PASSWORD);
            put(REFERENCE_USERNAME_S, REFERENCE_USERNAME);
            // ve here means verbose; in commandAliases it means version.
            put(VERBOSE_S, VERBOSE);
            put(REFERENCE_URL_S, REFERENCE_URL);
            put(REFERENCE_DEFAULT_SCHEMA_NAME_S, REFERENCE_DEFAULT_SCHEMA_NAME);
            put(ROLLBACK_SCRIPT_S, ROLLBACK_SCRIPT);
            // re resolves only to replace; the reference options use longer keys starting with re.
            put(REPLACE_S, REPLACE);
            put(RUNONCHANGE_S, RUNONCHANGE);
            put(RUNALWAYS_S, RUNALWAYS);
            put(SECURE_PARSING_S, SECURE_PARSING);
            put(SEARCH_PATH_S, SEARCH_PATH);
            put(SNAPSHOT_FORMAT_S, SNAPSHOT_FORMAT);
            put(SQL_S, SQL);
            put(SYNONYMS_S, SYNONYMS);
            put(SPLIT_S, SPLIT);
            put(SCHEMAS_S, SCHEMAS);
            put(SKIPEXPORTDATE_S, SKIPEXPORTDATE);
            // ta resolves to tag here, and commandAliases maps ta to the tag command, so both
            // tables turn ta into the same text.
            put(TAG_S, TAG);
            put(WORKSPACEID_S, WORKSPACEID);
            put(OVERRIDE_APP_WORKSPACE_S, OVERRIDE_APP_WORKSPACE);
            put(OVERRIDE_APP_ID_S, OVERRIDE_APP_ID);
            put(OVERRIDE_APP_ALIAS_S, OVERRIDE_APP_ALIAS);
            put(OVERRIDE_APP_SCHEMA_S, OVERRIDE_APP_SCHEMA);
        }
    };
    
    /**
     * Maps each long command name to a map from long option name to spec. Each inner map is a
     * HashMap copied from Map.ofEntries, so it can be changed afterwards, while Map.ofEntries
     * itself throws IllegalArgumentException on a repeated key and Map.entry throws
     * NullPointerException on a null key or value; thrown here, during static initialization,
     * either surfaces as ExceptionInInitializerError.
     */
    public static final Map<String, Map<String, StandardParameter>> commandModel = new HashMap<String, Map<String, StandardParameter>>() {
        private static final long serialVersionUID = 1L;

        {
            // calculate-checksum is the one model with changeset-identifier. Each _P read here
            // takes the field's value at this moment, so a spec field declared below this map
            // would still be null and Map.entry would throw.
            put(CALCULATE_CHECKSUM,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CHANGESET_IDENTIFIER, LBOptions.CHANGESET_IDENTIFIER_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
            
    		// clear-checksums has no changelog-file and no search-path. The maps hold the spec
    		// objects themselves, so reassigning a non-final _P field after class initialization
    		// leaves every model pointing at the object it was built with.
    		put(CLEAR_CHECKSUMS,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// changelog-sync holds the common changelog-table set plus the required
    		// changelog-file, contexts and labels; the three variants below build on exactly this
    		// set.
    		put(CHANGELOG_SYNC,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P),
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// The changelog-sync set plus output-file and nothing else.
    		put(CHANGELOG_SYNC_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P),
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// Adds the required tag spec to the changelog-sync set; isChangeLogRequired names this
    		// command explicitly, since it begins with neither update nor rollback.
    		put(CHANGELOG_SYNC_TO_TAG,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P)))
    			);
    		// Both output-file and tag over the changelog-sync set; the entry order inside
    		// Map.ofEntries has no effect, since the HashMap copy does not keep it.
    		put(CHANGELOG_SYNC_TO_TAG_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P)))
    			);
    		// db-doc combines the required changelog-file and required output-directory specs with
    		// the common changelog-table options.
    		put(DB_DOC,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DIRECTORY, LBOptions.OUTPUT_DIRECTORY_P)))
    			);
    		// The inline changelog-file spec here is built for this entry alone, so it is a
    		// separate object from those in generate-changelog and history; the model also carries
    		// the four reference options, diff-types, the include and exclude filters,
    		// include-schema, include-tablespace and schemas.
    		put(DIFF_CHANGELOG,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build()),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.DIFF_TYPES, LBOptions.DIFF_TYPES_P), Map.entry(LBOptions.EXCLUDE_OBJECTS, LBOptions.EXCLUDE_OBJECTS_P), Map.entry(LBOptions.INCLUDE_OBJECTS, LBOptions.INCLUDE_OBJECTS_P),
    						Map.entry(LBOptions.INCLUDE_SCHEMA, LBOptions.INCLUDE_SCHEMA_P), Map.entry(LBOptions.INCLUDE_TABLESPACE, LBOptions.INCLUDE_TABLESPACE_P),
    						Map.entry(LBOptions.REFERENCE_USERNAME, LBOptions.REFERENCE_USERNAME_P), Map.entry(LBOptions.REFERENCE_PASSWORD, LBOptions.REFERENCE_PASSWORD_P), Map.entry(LBOptions.REFERENCE_URL, LBOptions.REFERENCE_URL_P),
    						Map.entry(LBOptions.REFERENCE_DEFAULT_SCHEMA_NAME, LBOptions.REFERENCE_DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.SCHEMAS, LBOptions.SCHEMAS_P)))
    			);
    		// diff takes the reference options, diff-types and schemas but, unlike diff-changelog,
    		// no changelog-file, search-path or include and exclude filters.
    		put(DIFF,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), 
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.DIFF_TYPES, LBOptions.DIFF_TYPES_P), Map.entry(LBOptions.REFERENCE_USERNAME, LBOptions.REFERENCE_USERNAME_P), Map.entry(LBOptions.REFERENCE_PASSWORD, LBOptions.REFERENCE_PASSWORD_P),
    						Map.entry(LBOptions.REFERENCE_URL, LBOptions.REFERENCE_URL_P), Map.entry(LBOptions.REFERENCE_DEFAULT_SCHEMA_NAME, LBOptions.REFERENCE_DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.SCHEMAS, LBOptions.SCHEMAS_P)))
    			);
    		// data has no changelog-file; it takes output-file, schemas and the include and
    		// exclude object filters.
    		put(DATA,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.EXCLUDE_OBJECTS, LBOptions.EXCLUDE_OBJECTS_P), Map.entry(LBOptions.INCLUDE_OBJECTS, LBOptions.INCLUDE_OBJECTS_P),
    						Map.entry(LBOptions.SCHEMAS, LBOptions.SCHEMAS_P)))
    			);
    		// The changelog-sync style set plus output-file and the required count.
    		put(FUTURE_ROLLBACK_COUNT_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.COUNT, LBOptions.COUNT_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// Adds the required tag in place of count.
    		put(FUTURE_ROLLBACK_FROM_TAG_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P),
    						Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// The plain future-rollback-sql form takes neither count nor tag.
    		put(FUTURE_ROLLBACK_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// generate-changelog uses an inline optional changelog-file spec and adds
    		// data-output-directory, overwrite-output-file, diff-types, schemas and the include
    		// and exclude options, but no output-file.
    		put(GENERATE_CHANGELOG,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build()),
    						Map.entry(LBOptions.DATA_OUTPUT_DIRECTORY, LBOptions.DATA_OUTPUT_DIRECTORY_P), Map.entry(LBOptions.DIFF_TYPES, LBOptions.DIFF_TYPES_P),
    						Map.entry(LBOptions.EXCLUDE_OBJECTS, LBOptions.EXCLUDE_OBJECTS_P), Map.entry(LBOptions.INCLUDE_OBJECTS, LBOptions.INCLUDE_OBJECTS_P),
    						Map.entry(LBOptions.INCLUDE_SCHEMA, LBOptions.INCLUDE_SCHEMA_P), Map.entry(LBOptions.INCLUDE_TABLESPACE, LBOptions.INCLUDE_TABLESPACE_P), Map.entry(LBOptions.OVERWRITE_OUTPUT_FILE, LBOptions.OVERWRITE_OUTPUT_FILE_P),
    						Map.entry(LBOptions.SCHEMAS, LBOptions.SCHEMAS_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// generate-object has none of the changelog table options; runalways here is
    		// RUNALWAYS_P, default false.
    		put(GENERATE_DB_OBJECT,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.OBJECT_TYPE, LBOptions.OBJECT_TYPE_P),
    						Map.entry(LBOptions.OBJECT_NAME, LBOptions.OBJECT_NAME_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.SQL, LBOptions.SQL_P),
    						Map.entry(LBOptions.FAIL_ON_ERROR, LBOptions.FAIL_ON_ERROR_P), Map.entry(LBOptions.REPLACE, LBOptions.REPLACE_P),
    						Map.entry(LBOptions.RUNONCHANGE, LBOptions.RUNONCHANGE_P), Map.entry(LBOptions.RUNALWAYS, LBOptions.RUNALWAYS_P),
    						Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		// generate-control-file takes the shared required changelog-file spec with only log
    		// and debug.
    		put(GENERATE_CONTROLFILE,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		// MODULE_NAME_P is the only required spec in this model.
    		put(GENERATE_ORDS_MODULE,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.MODULE_NAME, LBOptions.MODULE_NAME_P),
    						Map.entry(LBOptions.INCLUDE_ENABLE_SCHEMA, LBOptions.INCLUDE_ENABLE_SCHEMA_P), Map.entry(LBOptions.INCLUDE_PRIVS, LBOptions.INCLUDE_PRIVS_P),
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		// generate-ords-schema takes just the two boolean ords flags and debug.
    		put(GENERATE_ORDS_SCHEMA,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.INCLUDE_ENABLE_SCHEMA, LBOptions.INCLUDE_ENABLE_SCHEMA_P),
    						Map.entry(LBOptions.INCLUDE_PRIVS, LBOptions.INCLUDE_PRIVS_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		put(GENERATE_APEX_OBJECT, // replaced by the entry below
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.LOG, LBOptions.LOG_P), 
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		// Holds contexts, labels, the ApexOptions-owned application, workspace, instance and
    		// export options, split, log, fail-on-error, debug and runalways bound to
    		// RUNALWAYS_PR.
    		put(GENERATE_APEX_OBJECT,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), 
    						Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.APPLICATIONID, LBOptions.APPLICATIONID_P),
    						Map.entry(LBOptions.WORKSPACEID, LBOptions.WORKSPACEID_P), Map.entry(LBOptions.INSTANCE, LBOptions.INSTANCE_P),
    						Map.entry(LBOptions.EXPWORKSPACE, LBOptions.EXPWORKSPACE_P), Map.entry(LBOptions.EXPMINIMAL, LBOptions.EXPMINIMAL_P),
    						Map.entry(LBOptions.EXPFILES, LBOptions.EXPFILES_P), Map.entry(LBOptions.EXPTYPE, LBOptions.EXPTYPE_P),
    						Map.entry(LBOptions.SKIPEXPORTDATE, LBOptions.SKIPEXPORTDATE_P), Map.entry(LBOptions.EXPPUBREPORTS, LBOptions.EXPPUBREPORTS_P),
    						Map.entry(LBOptions.EXPSAVEDREPORTS, LBOptions.EXPSAVEDREPORTS_P), Map.entry(LBOptions.EXPIRNOTIF, LBOptions.EXPIRNOTIF_P),
    						Map.entry(LBOptions.EXPTRANSLATIONS, LBOptions.EXPTRANSLATIONS_P), Map.entry(LBOptions.EXPFEEDBACK, LBOptions.EXPFEEDBACK_P),
    						Map.entry(LBOptions.EXPTEAMDEVDATA, LBOptions.EXPTEAMDEVDATA_P), Map.entry(LBOptions.DEPLOYMENTSYSTEM, LBOptions.DEPLOYMENTSYSTEM_P),
    						Map.entry(LBOptions.EXPFEEDBACKSINCE, LBOptions.EXPFEEDBACKSINCE_P), Map.entry(LBOptions.EXPORIGINALIDS, LBOptions.EXPORIGINALIDS_P),
    						Map.entry(LBOptions.EXPNOSUBSCRIPTIONS, LBOptions.EXPNOSUBSCRIPTIONS_P), 
    						Map.entry(LBOptions.EXPSUPPORTINGOBJECTS, LBOptions.EXPSUPPORTINGOBJECTS_P),Map.entry(LBOptions.EXPACLASSIGNMENTS, LBOptions.EXPACLASSIGNMENTS_P),
    						Map.entry(LBOptions.DIR, LBOptions.DIR_P), Map.entry(LBOptions.CHANGESSINCE, LBOptions.CHANGESSINCE_P), 
    						Map.entry(LBOptions.CHANGESBY, LBOptions.CHANGESBY_P), Map.entry(LBOptions.NOCHECKSUM, LBOptions.NOCHECKSUM_P), 
    						Map.entry(LBOptions.EXPCOMPONENTS, LBOptions.EXPCOMPONENTS_P), Map.entry(LBOptions.SPLIT, LBOptions.SPLIT_P),
    						Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.RUNALWAYS, LBOptions.RUNALWAYS_PR),
    						Map.entry(LBOptions.FAIL_ON_ERROR, LBOptions.FAIL_ON_ERROR_P), 
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		// generate-schema has the changelog table name but not the schema or tablespace names,
    		// and uses RUNALWAYS_P, default false, where generate-apex-object uses the
    		// true-default variant.
    		put(GENERATE_SCHEMA,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.SYNONYMS, LBOptions.SYNONYMS_P),
    						Map.entry(LBOptions.GRANTS, LBOptions.GRANTS_P), Map.entry(LBOptions.SPLIT, LBOptions.SPLIT_P), Map.entry(LBOptions.SQL, LBOptions.SQL_P), Map.entry(LBOptions.FILTER, LBOptions.FILTER_P),
    						Map.entry(LBOptions.FAIL_ON_ERROR, LBOptions.FAIL_ON_ERROR_P), Map.entry(LBOptions.REPLACE, LBOptions.REPLACE_P),
    						Map.entry(LBOptions.RUNONCHANGE, LBOptions.RUNONCHANGE_P), Map.entry(LBOptions.RUNALWAYS, LBOptions.RUNALWAYS_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P)))
    			);
    		// The same nine options as release-locks below.
    		put(LIST_LOCKS,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		put(RELEASE_LOCKS,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// history's inline changelog-file spec is optional, so history can be given a
    		// changelog without needing one.
    		put(HISTORY,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P),
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build()),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// status uses the required changelog-file spec, contexts and labels, plus verbose.
    		put(STATUS,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.VERBOSE, LBOptions.VERBOSE_P)))
    			);
    		// validate takes the required changelog-file spec without contexts or labels.
    		put(VALIDATE,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// An empty but present map: version is a known command with no options, whereas a name
    		// absent from commandModel makes get return null.
    		put(VERSION,
    				new HashMap<String, StandardParameter>()
    			);
    		// mark-next-changeset-ran takes the required changelog-file spec without contexts or
    		// labels.
    		put(MARK_NEXT_CHANGESET_RAN,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// The mark-next-changeset-ran set plus output-file.
    		put(MARK_NEXT_CHANGESET_RAN_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// rollback takes tag together with rollback-script and the listener pair.
    		put(ROLLBACK,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.ROLLBACK_SCRIPT, LBOptions.ROLLBACK_SCRIPT_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P)))
    			);
    		// The rollback set plus output-file.
    		put(ROLLBACK_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.ROLLBACK_SCRIPT, LBOptions.ROLLBACK_SCRIPT_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P)))
    			);
    		// count replaces tag; rollback-script and the listener pair stay.
    		put(ROLLBACK_COUNT,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.COUNT, LBOptions.COUNT_P), Map.entry(LBOptions.ROLLBACK_SCRIPT, LBOptions.ROLLBACK_SCRIPT_P)))
    			);
    		// The rollback-count set plus output-file.
    		put(ROLLBACK_COUNT_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.COUNT, LBOptions.COUNT_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.ROLLBACK_SCRIPT, LBOptions.ROLLBACK_SCRIPT_P)))
    			);
    		// The required date replaces tag.
    		put(ROLLBACK_TO_DATE,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DATE, LBOptions.DATE_P), Map.entry(LBOptions.ROLLBACK_SCRIPT, LBOptions.ROLLBACK_SCRIPT_P)))
    			);
    		// The rollback-to-date set plus output-file.
    		put(ROLLBACK_TO_DATE_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DATE, LBOptions.DATE_P), Map.entry(LBOptions.ROLLBACK_SCRIPT, LBOptions.ROLLBACK_SCRIPT_P)))
    			);
    		// snapshot pairs schemas with snapshot-format and output-file.
    		put(SNAPSHOT,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P),
    						Map.entry(LBOptions.SCHEMAS, LBOptions.SCHEMAS_P), Map.entry(LBOptions.SNAPSHOT_FORMAT, LBOptions.SNAPSHOT_FORMAT_P)))
    			);
    		// tag takes the required tag spec with no changelog-file or search-path.
    		put(TAG,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P)))
    			);
    		// Same options as the tag command above.
    		put(TAG_EXISTS,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.TAG, LBOptions.TAG_P)))
    			);
    		// unexpected-changesets takes output-file and verbose with the required
    		// changelog-file.
    		put(UNEXPECTED_CHANGESETS,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.VERBOSE, LBOptions.VERBOSE_P)))
    			);
    		// update is the one model with the four override-app options from ApexOptions.
    		put(UPDATE,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P), Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), 
    						Map.entry(LBOptions.OVERRIDE_APP_ALIAS, LBOptions.OVERRIDE_APP_ALIAS_P), Map.entry(LBOptions.OVERRIDE_APP_ID, LBOptions.OVERRIDE_APP_ID_P),
    						Map.entry(LBOptions.OVERRIDE_APP_SCHEMA, LBOptions.OVERRIDE_APP_SCHEMA_P), Map.entry(LBOptions.OVERRIDE_APP_WORKSPACE, LBOptions.OVERRIDE_APP_WORKSPACE_P) ))
    			);
    		// update-sql drops the override-app options and adds output-file.
    		put(UPDATE_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P),
    						Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P), Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P),
    						Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// update-count adds the required count to the update options, without the override-app
    		// ones.
    		put(UPDATE_COUNT,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.COUNT, LBOptions.COUNT_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// The update-count set plus output-file.
    		put(UPDATE_COUNT_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.COUNT, LBOptions.COUNT_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
    		// update-to-tag adds the required tag, without the override-app options.
    		put(UPDATE_TO_TAG,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.TAG, LBOptions.TAG_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P), Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P)))
    			);
    		// The update-to-tag set plus output-file.
    		put(UPDATE_TO_TAG_SQL,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.TAG, LBOptions.TAG_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P))) 
    			);
    		// Same options as update-sql.
    		put(UPDATE_TESTING_ROLLBACK,
    				new HashMap<String, StandardParameter>(Map.ofEntries(Map.entry(LBOptions.DATABASE_CHANGELOG_TABLE_NAME, LBOptions.DATABASE_CHANGELOG_TABLE_NAME_P), Map.entry(LBOptions.LIQUIBASE_SCHEMA_NAME, LBOptions.LIQUIBASE_SCHEMA_NAME_P), Map.entry(LBOptions.LIQUIBASE_TABLESPACE_NAME, LBOptions.LIQUIBASE_TABLESPACE_NAME_P),
    						Map.entry(LBOptions.SEARCH_PATH, LBOptions.SEARCH_PATH_P), Map.entry(LBOptions.SECURE_PARSING, LBOptions.SECURE_PARSING_P), Map.entry(LBOptions.LOG, LBOptions.LOG_P), Map.entry(LBOptions.DEBUG, LBOptions.DEBUG_P),
    						Map.entry(LBOptions.DEFAULTS_FILE, LBOptions.DEFAULTS_FILE_P), Map.entry(LBOptions.OUTPUT_FILE, LBOptions.OUTPUT_FILE_P),
    						Map.entry(LBOptions.CHANGE_EXEC_LISTENER_CLASS, LBOptions.CHANGE_EXEC_LISTENER_CLASS_P), Map.entry(LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE, LBOptions.CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
    						Map.entry(LBOptions.CHANGELOG_FILE, LBOptions.CHANGELOG_FILE_P), Map.entry(LBOptions.CONTEXTS, LBOptions.CONTEXTS_P), Map.entry(LBOptions.LABELS, LBOptions.LABELS_P),
    						Map.entry(LBOptions.DEFAULT_SCHEMA_NAME, LBOptions.DEFAULT_SCHEMA_NAME_P), Map.entry(LBOptions.OUTPUT_DEFAULT_SCHEMA, LBOptions.OUTPUT_DEFAULT_SCHEMA_P)))
    			);
            // drop-all has an empty parameter set like version.
            put(DROP_ALL, new HashMap<String, StandardParameter>());
        }
    };
    
    /**
     * Older single-word command spellings; the ones put into legacyCommandMapping resolve to the
     * hyphenated long names.
     */
    public static final String GENOBJECT = "genobject"; //$NON-NLS-1$
    public static final String GENSCHEMA = "genschema"; //$NON-NLS-1$
    public static final String GENCONTROLFILE = "gencontrolfile"; //$NON-NLS-1$
    public static final String UPDATESQL = "updatesql"; //$NON-NLS-1$
    public static final String ROLLBACKSQL = "rollbacksql"; //$NON-NLS-1$
    public static final String DBDOC = "dbdoc"; //$NON-NLS-1$
    public static final String CHANGELOGSYNC = "changelogsync"; //$NON-NLS-1$
    public static final String LISTLOCKS = "listlocks"; //$NON-NLS-1$
    public static final String RELEASELOCKS = "releaselocks"; //$NON-NLS-1$
    public static final String CLEARCHECKSUMS = "clearchecksums"; //$NON-NLS-1$

    /**
     * Keyed by old spelling and valued by long name; for example updatesql becomes update-sql, a
     * key of commandModel. Lookups are exact-case like the other maps.
     */
    public static final Map<String, String> legacyCommandMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(GENSCHEMA, GENERATE_SCHEMA);
            put(GENCONTROLFILE, GENERATE_CONTROLFILE);
            put(UPDATESQL, UPDATE_SQL);
            put(DBDOC, DB_DOC);
            put(CHANGELOGSYNC, CHANGELOG_SYNC);
            put(LISTLOCKS, LIST_LOCKS);
            put(RELEASELOCKS, RELEASE_LOCKS);
            put(CLEARCHECKSUMS, CLEAR_CHECKSUMS);

        }
    };
    
    /**
     * Maps old option names to current long names, for example changelog to changelog-file, label
     * to labels, context to contexts and fail to fail-on-error; several entries such as sql and
     * count map a name to itself, so the old name yields a long name either way.
     */
    public static final Map<String, String> legacyParamMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
        	put("changelog", CHANGELOG_FILE); //$NON-NLS-1$
        	put("sql", SQL); //$NON-NLS-1$
        	put("filter", FILTER); //$NON-NLS-1$
        	put("type", OBJECT_TYPE); //$NON-NLS-1$
        	put("name", OBJECT_NAME); //$NON-NLS-1$
        	put("label", LABELS); //$NON-NLS-1$
        	put("context", CONTEXTS); //$NON-NLS-1$
        	put("count", COUNT); //$NON-NLS-1$
        	put("debug", DEBUG); //$NON-NLS-1$
        	put("synonyms", SYNONYMS); //$NON-NLS-1$
        	put("grants", GRANTS); //$NON-NLS-1$
            put("log", LOG); //$NON-NLS-1$
        	put("fail", FAIL_ON_ERROR); //$NON-NLS-1$
        	put("replace", REPLACE); //$NON-NLS-1$
        	put("runonchange", RUNONCHANGE); //$NON-NLS-1$
        	put("runalways", RUNALWAYS); //$NON-NLS-1$
        }
    };
    
    /**
     * Decides from the command name alone: a case-insensitive prefix test for update and rollback,
     * then case-insensitive equality with a fixed list. Rollback-To-Date lowercases to
     * rollback-to-date and passes the prefix test; tag matches nothing and returns false; short
     * aliases are not expanded, so up returns false; a null command throws NullPointerException
     * from toLowerCase.
     */
    public static boolean isChangeLogRequired(String command) {
		// The prefix tests cover update, update-sql, update-count, update-count-sql,
		// update-to-tag, update-to-tag-sql, update-testing-rollback and all six rollback commands;
		// the legacy changelogsync still returns false until it is mapped to changelog-sync.
		return command.toLowerCase().startsWith(UPDATE) || command.toLowerCase().startsWith(ROLLBACK)
				|| CALCULATE_CHECKSUM.equalsIgnoreCase(command) || STATUS.equalsIgnoreCase(command)
				|| VALIDATE.equalsIgnoreCase(command) || CHANGELOG_SYNC.equalsIgnoreCase(command)
				|| CHANGELOG_SYNC_SQL.equalsIgnoreCase(command) || CHANGELOG_SYNC_TO_TAG.equalsIgnoreCase(command)
				|| CHANGELOG_SYNC_TO_TAG_SQL.equalsIgnoreCase(command) || GENERATE_CHANGELOG.equalsIgnoreCase(command)
				|| UNEXPECTED_CHANGESETS.equalsIgnoreCase(command) || DIFF_CHANGELOG.equalsIgnoreCase(command);
	}
	
	/**
	 * Always returns null, so no backup help properties name is supplied.
	 */
	public String getBackupHelpPropertiesFilename() {
		return null;
	}

	/**
	 * Returns the fixed long command name, Liquibase.
	 */
	public String getBaseCommandName() {
		return COMMAND_LONGNAME;
	}

	/**
	 * Returns the fixed short command name, lb.
	 */
	public String getBaseCommandShortName() {
		return COMMAND_SHORTNAME;
	}

	/**
	 * Returns the static commandAliases map itself, not a copy, so a change made through it is
	 * seen by every caller and every LBOptions instance.
	 */
	public Map<String, String> getCommandAliases() {
		return commandAliases;
	}

	/**
	 * Returns the static commandModel itself; the per-command HashMaps inside it are handed out
	 * too, so they are shared as well.
	 */
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return commandModel;
	}

	/**
	 * Returns a fixed package-qualified name ending in Help.
	 */
	public String getHelpPropertiesFilename() {
		return "oracle.dbtools.raptor.scriptrunner.commands.liquibase.Help"; //$NON-NLS-1$
	}

	/**
	 * Returns the static parameterAliases map, shared in the same way as the other getters'
	 * results.
	 */
	public Map<String, String> getParameterAliases() {
		return parameterAliases;
	}

	/**
	 * Returns LB_PARMS, the string lb.parameters.
	 */
	public String getParameterSetName() {
		return LBOptions.LB_PARMS;
	}
}
