/*
 * Gives the migration addin one shared way to read its localized strings, images, icons, integers
 * and formatted messages, and declares the keys that callers pass in. One instance is built
 * eagerly during class initialization. It hands its bundle base name and this class's own loader
 * to MessagesBase. Every public static method forwards to a matching Impl method on that instance,
 * so callers never construct the class. Each public constant is a literal key that has to equal an
 * entry name in the bundle exactly.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message keys and resource access for the migration addin's ResourceBundle
 */
public class MigrationAddinArb extends MessagesBase {

	/* Private constructor. */
	private MigrationAddinArb() {
		// The constructor is private so that the eager INSTANCE stays the only object of this
		// class. BUNDLE_NAME is used here even though it is declared after INSTANCE. As a static
		// final String set from a literal, it is a compile-time constant that the compiler
		// inlines, so INSTANCE's construction never sees it as null. If its initializer stopped
		// being a constant expression, this call would receive null, because INSTANCE is
		// initialized first in textual order.
		super(BUNDLE_NAME, MigrationAddinArb.class.getClassLoader());
	}

	/* Getters */
	public static ResourceBundle getBundle() {
	    // Exposes the bundle held by the shared instance, for callers that need the whole
	    // ResourceBundle rather than one key at a time. Every call goes through the same INSTANCE,
	    // so repeated calls reach one object instead of creating new ones.
	    return INSTANCE.getResourceBundle();
	 }

    /**
     * Looks up text for one key by forwarding to the shared instance. The key is the constant's
     * string value, not its field name: getString(MIGRATION_NAV_TITLE) asks for the entry named
     * MIGRATION_NAV_TITLE. What happens on a null or unknown key is settled inside MessagesBase,
     * not here.
     */
    public static String getString(String key) {
	  return INSTANCE.getStringImpl(key);
    }
	
    /**
     * Convenience method for {@link #getString(String key)}
     * @param key
     */
    public static String get(final String key) {
        // Forwards straight to getString, so get(k) and getString(k) take the same path for any
        // key. Changing one method's body without the other would split callers that use the short
        // name from those that use the long one.
        return getString(key);
    }
    
    /**
     * Resolves a key to an AWT Image through the shared instance. Nothing in this class ties a key
     * to a particular accessor: any constant can be passed here. Whether the entry yields an image
     * is decided by MessagesBase.
     */
    public static Image getImage(String key) {
		  return INSTANCE.getImageImpl(key);
    }
  
    /**
     * Builds a message from a key and arguments through the shared instance, and Java varargs
     * decide what arrives. format(k) passes an empty Object[] of length 0, not null. format(k, a,
     * b) passes the two-element array {a, b}. format(k, arr), where arr is an existing
     * three-element Object[], passes arr itself, so formatImpl sees three arguments, not one.
     */
    public static String format(String key, Object ... args) {
		  return INSTANCE.formatImpl(key, args);
    }
    
    /**
     * Returns a Swing Icon for a key through the shared instance. It is the Swing counterpart of
     * getImage, and both reach the bundle through the same INSTANCE that the constructor set up.
     */
    public static Icon getIcon(String key)
    {
      return INSTANCE.getIconImpl(key);
    }

    /**
     * Reads an entry as an Integer through the shared instance. The return type is boxed, so it
     * can carry null. A caller that unboxes the result into an int depends on MessagesBase
     * returning a value for that key.
     */
    public static Integer getInteger(String key) {
	  return INSTANCE.getIntegerImpl(key);
    }
	
	/* Eager initialization. */
	private static final MigrationAddinArb INSTANCE = new MigrationAddinArb();

	/* The bundle of strings to use. */
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.MigrationAddinArb"; 

	/**
	 * Every constant from here down is a bundle key. Because each is a static final String set
	 * from a literal, it is a compile-time constant that the compiler copies into every class that
	 * reads it. Changing a value here without recompiling those classes leaves them looking up the
	 * old key.
	 */
	public static final String MENU_CAPTURE_DIALOG_TITLE = "MENU_CAPTURE_DIALOG_TITLE";
	/**
	 * The lookup uses the string value exactly, so this literal and the bundle entry must match
	 * letter for letter. Renaming the field alone is harmless while the literal stays the same.
	 * Editing the literal breaks lookups until the bundle entry is renamed to match.
	 */
	public static final String OCCURANCES = "OCCURANCES";
	public static final String FULLMIGRATION_TAB_CONVERT = "FULLMIGRATION_TAB_CONVERT";
	public static final String GENERATEEVENT_STATUS_FAILED = "GENERATEEVENT_STATUS_FAILED";
	/**
	 * Keys prefixed BEGIN_ and END_ come in pairs declared far apart, such as
	 * BEGIN_ROSETTA_TRANSLATE further down. This class imposes no order on their use, so it is up
	 * to callers to show one before the other.
	 */
	public static final String END_ROSETTA_TRANSLATE = "END_ROSETTA_TRANSLATE";
	public static final String CONVERT_DEFAULT_TRANSFORM_RESULT = "CONVERT_DEFAULT_TRANSFORM_RESULT";
	/**
	 * Keys starting with MNEM_ sit beside an unprefixed key, here
	 * CHECK_GENERATE_CONTROLLING_SCRIPT, declared later. The two are separate entries, so keeping
	 * that split for a new control means adding two constants and two bundle entries.
	 */
	public static final String MNEM_CHECK_GENERATE_CONTROLLING_SCRIPT = "MNEM_CHECK_GENERATE_CONTROLLING_SCRIPT";
	public static final String GEN_GENERAL_OPTIONS = "GEN_GENERAL_OPTIONS";
	/**
	 * Icon keys are still plain strings. The same constant can be handed to getIcon, getImage or
	 * getString, and the accessor chosen decides how the entry is read.
	 */
	public static final String MIGRATION_SCRIPT_DATA_ICON = "MIGRATION_SCRIPT_DATA_ICON";
	public static final String FULLMIGRATION_OUTPUTREADER_NAME = "FULLMIGRATION_OUTPUTREADER_NAME";
	public static final String OFFLINE_CAPOPT_TITLE = "OFFLINE_CAPOPT_TITLE";
	/**
	 * Some mnemonic keys put MNEM at the end rather than the start, as here. The position is part
	 * of the literal, so a caller should use the constant rather than build the key from a naming
	 * pattern.
	 */
	public static final String MIGRATION_SELECT_REPOSITORY_MNEM = "MIGRATION_SELECT_REPOSITORY_MNEM";
	public static final String NEW_REPO_MESSAGE = "NEW_REPO_MESSAGE";
	/**
	 * MIGRATION_CAPTURE_DELETE_TEXT and MIGRATION_CAPTURE_DELETE_TITLE, declared much later, are
	 * separate entries. The body text and the title can therefore be changed in the bundle
	 * independently.
	 */
	public static final String MIGRATION_CAPTURE_DELETE_TEXT = "MIGRATION_CAPTURE_DELETE_TEXT";
	public static final String MIGRATION_TRUNCATE_ERROR = "MIGRATION_TRUNCATE_ERROR";
	public static final String FULLMIGRATION_TOOLTIP_CONVERT = "FULLMIGRATION_TOOLTIP_CONVERT";
	public static final String CAPTURED_OBJECTS_ROOT_LABEL = "CAPTURED_OBJECTS_ROOT_LABEL";
	public static final String THIN_DRIVER_NOT_FOUND = "THIN_DRIVER_NOT_FOUND";
	public static final String OFFLINE_SCRIPT_GENERATION_TITLE = "OFFLINE_SCRIPT_GENERATION_TITLE";
	public static final String MIGRATION_TO = "MIGRATION_TO";
	public static final String END_DEFAULT_TRANSLATE = "END_DEFAULT_TRANSLATE";
	/**
	 * Keys beginning DMSP_ and DSMP_ both appear in this list, for example DSMP_OFFLINE and
	 * DSMP_OFFLINE_DATA_SCRIPT_DIR. They are distinct strings, so each must be used exactly as
	 * declared.
	 */
	public static final String DMSP_ONLINE = "DMSP_ONLINE";
	public static final String QUICKMIGRATE_TARGET_DESC = "QUICKMIGRATE_TARGET_DESC";
	public static final String MIGRATION_GENERATE_IOT = "MIGRATION_GENERATE_IOT";
	public static final String FULLMIGRATION_CONNECTIONSELECTER_PROMPT = "FULLMIGRATION_CONNECTIONSELECTER_PROMPT";
	/**
	 * This is one of three prerequisite-check headings; the others end in _STATUS and _TESTNAME
	 * and are declared elsewhere. Their order in this file has no effect on any order in which the
	 * headings appear.
	 */
	public static final String QUICKMIGRATE_PREREQ_CHECK_HEADING_INFORMATION = "QUICKMIGRATE_PREREQ_CHECK_HEADING_INFORMATION";
	public static final String MIGRATION_CREATE_REPOSITORY_TEXT = "MIGRATION_CREATE_REPOSITORY_TEXT";
	public static final String PANEL_FILEOPTIONS_TITLE = "PANEL_FILEOPTIONS_TITLE";
	/**
	 * NEW_REPO_TITLE and NEW_REPO_MESSAGE are separate keys. Callers that show both must look each
	 * one up.
	 */
	public static final String NEW_REPO_TITLE = "NEW_REPO_TITLE";
	public static final String MIGRATION_NAV_TITLE = "MIGRATION_NAV_TITLE";
	public static final String OFFLINE_DATA_MOVE_GENDIR_TITLE = "OFFLINE_DATA_MOVE_GENDIR_TITLE";
	public static final String MENU_GETTING_STARTED = "MENU_GETTING_STARTED";
	public static final String QUICKMIGRATE_BUILD_CHOICE = "QUICKMIGRATE_BUILD_CHOICE";
	public static final String MIGRATION_DELETE_REPOSITORY_TEXT = "MIGRATION_DELETE_REPOSITORY_TEXT";
	public static final String DMSP_CONVERTED_CONNECTION_LABEL = "DMSP_CONVERTED_CONNECTION_LABEL";
	public static final String OFFLINE_DM_GEN_DIR = "OFFLINE_DM_GEN_DIR";
	public static final String MIGRATION_REPO_DELETE_ICON = "MIGRATION_REPO_DELETE_ICON";
	public static final String MIGRATION_SCRIPT_ORACLE_ICON = "MIGRATION_SCRIPT_ORACLE_ICON";
	public static final String TITLE_OFFLINE_NOT_SUPPORTED = "TITLE_OFFLINE_NOT_SUPPORTED";
	public static final String REPO_REMOVE_LABEL = "REPO_REMOVE_LABEL";
	public static final String MIGRATION_OFFLINE_DATA_MOVE_MENU = "MIGRATION_OFFLINE_DATA_MOVE_MENU";
	public static final String MIGRATION_REPO_SELECT_ICON = "MIGRATION_REPO_SELECT_ICON";
	public static final String END_PLATFORM_TRANSFORM = "END_PLATFORM_TRANSFORM";
	public static final String DATAMOVERUNNER_SUCCESS = "DATAMOVERUNNER_SUCCESS";

	/**
	 * The blank line above has no meaning. Declaration order among these constants changes
	 * nothing, because no constant refers to another and each is initialized from its own literal.
	 */
	public static final String FULLMIGRATION_TOOLTIP_CREATEPROJECT = "FULLMIGRATION_TOOLTIP_CREATEPROJECT";
	public static final String DATAMOVE_PROG_TOTAL_ERRORS = "DATAMOVE_PROG_TOTAL_ERRORS";
	public static final String OFFLINE_CAPOPT_RDO_LINUX = "OFFLINE_CAPOPT_RDO_LINUX";
	public static final String FAILED_RENAME_TITLE = "FAILED_RENAME_TITLE";
	public static final String END_CONVERT = "END_CONVERT";
	public static final String CONVERTED = "CONVERTED";
	public static final String CAPTURING = "CAPTURING";
	/**
	 * Mixed-case keys such as this one are compared as written. An entry spelled
	 * incrementalcapture_button would not match, because resource keys are case-sensitive strings.
	 */
	public static final String IncrementalCapture_BUTTON = "IncrementalCapture_BUTTON";
	public static final String GENERATE_FAILED = "GENERATE_FAILED";
	public static final String FULLMIGRATION_TOOLTIP_DATAMOVE = "FULLMIGRATION_TOOLTIP_DATAMOVE";
	/**
	 * The MigrationProgressBar_ keys (AUTOCLOSE_LABEL here, with CANCELBUTTON_LABEL and
	 * DISMISSBUTTON_LABEL further down) keep a mixed-case prefix. That prefix must be reproduced
	 * exactly in the bundle.
	 */
	public static final String MigrationProgressBar_AUTOCLOSE_LABEL = "MigrationProgressBar_AUTOCLOSE_LABEL";
	public static final String DATAMOVERUNNER_TITLE = "DATAMOVERUNNER_TITLE";
	public static final String FEATURE_DESCRIPTION = "FEATURE_DESCRIPTION";
	public static final String MIGRATION_GENERATE_MENU = "MIGRATION_GENERATE_MENU";
	public static final String MNEM_QUICKMIGRATE_BUTTON_VERIFY = "MNEM_QUICKMIGRATE_BUTTON_VERIFY";
	public static final String MIGRATION_REPOSITORY_ICON = "MIGRATION_REPOSITORY_ICON";
	public static final String QM_ERROR_PLUGINEXCEPTION_MSG = "QM_ERROR_PLUGINEXCEPTION_MSG";
	public static final String GEN_FILE_CREATION_OPTIONS = "GEN_FILE_CREATION_OPTIONS";
	/**
	 * Button keys such as this one and MIGRATION_DELETE_REPOSITORY_BUTTON are separate from their
	 * _MENU and _TEXT siblings. The same action can therefore carry different wording in a menu,
	 * on a button and in body text.
	 */
	public static final String MIGRATION_CREATE_REPOSITORY_BUTTON = "MIGRATION_CREATE_REPOSITORY_BUTTON";
	public static final String MIGRATION_OFFLINE_DATA_MOVE_USE_CLOBTOBLOB = "MIGRATION_OFFLINE_DATA_MOVE_USE_CLOBTOBLOB";
	public static final String START_CONVERT = "START_CONVERT";
	public static final String MIGRATION_DELETE_REPOSITORY_MENU = "MIGRATION_DELETE_REPOSITORY_MENU";
	public static final String GEN_PREPEND_IDENTIFIER = "GEN_PREPEND_IDENTIFIER";
	public static final String END_GENERATE = "END_GENERATE";
	public static final String RULE_TYPE_SYSTEM = "RULE_TYPE_SYSTEM";
	public static final String QUICKMIGRATE_NO_REPO = "QUICKMIGRATE_NO_REPO";
	public static final String MIGRATION_YES = "MIGRATION_YES";
	public static final String EVENT_TYPE = "EVENT_TYPE";
	public static final String MNEM_CHECK_CREATE_OR_REPLACE = "MNEM_CHECK_CREATE_OR_REPLACE";
	public static final String OFFLINE_DM_DATE_NULLIF_TIMESTAMP = "OFFLINE_DM_DATE_NULLIF_TIMESTAMP";
	public static final String DATAMOVERUNNER_OFFLINE_START = "DATAMOVERUNNER_OFFLINE_START";
	/**
	 * MigrationCancelled, MigrationFailed and MigrationSuccessful share a camel-case style without
	 * underscores. As with all keys, only the exact literal is looked up.
	 */
	public static final String MigrationCancelled = "MigrationCancelled";
	public static final String MENU_GENERATEUNLOAD = "MENU_GENERATEUNLOAD";
	public static final String DSMP_OFFLINE_DATA_SCRIPT_DIR = "DSMP_OFFLINE_DATA_SCRIPT_DIR";
	public static final String QM_MULTI_WARN_TITLE = "QM_MULTI_WARN_TITLE";
	public static final String OBJECTS_CONVERTED = "OBJECTS_CONVERTED";
	public static final String PANEL_GENERAL_OPTIONS = "PANEL_GENERAL_OPTIONS";
	public static final String XLSExtension = "XLSExtension";
	public static final String CONVERTRUNNER_TITLE = "CONVERTRUNNER_TITLE";
	public static final String MNEM_OFFLINE_CAPOPT_BTN_BROWSE = "MNEM_OFFLINE_CAPOPT_BTN_BROWSE";
	/**
	 * RADIO_SINGLE, RADIO_PERDB, RADIO_PEROBJECT and RADIO_PEROBJECTTYPE are independent entries.
	 * Adding a new choice means declaring a new constant here and a matching bundle entry.
	 */
	public static final String RADIO_SINGLE = "RADIO_SINGLE";
	public static final String REPOSITORY_BUILT = "REPOSITORY_BUILT";
	public static final String DELETE_TASK = "DELETE_TASK";
	public static final String ConnectionDialog_btnDriver = "ConnectionDialog_btnDriver";
	public static final String END_IDENTITY_COLUMN_TRANSFORM = "END_IDENTITY_COLUMN_TRANSFORM";
	public static final String MENUITEM_CAPTURE_TABLES = "MENUITEM_CAPTURE_TABLES";
	public static final String ERR_OFFLINE_NOT_SUPPORTED = "ERR_OFFLINE_NOT_SUPPORTED";
	public static final String QUICKMIGRATE_SINGLE_REPO = "QUICKMIGRATE_SINGLE_REPO";
	public static final String ConnectionDialog_btnHelp = "ConnectionDialog_btnHelp";
	public static final String BEGIN_IDENTITY_COLUMN_TRANSFORM = "BEGIN_IDENTITY_COLUMN_TRANSFORM";
	public static final String SOURCE_TYPE_MASK_TITLE = "SOURCE_TYPE_MASK_TITLE";
	public static final String EXISTING_REPO_CONFIRMATION = "EXISTING_REPO_CONFIRMATION";
	public static final String RADIO_PEROBJECTTYPE = "RADIO_PEROBJECTTYPE";
	public static final String MIGRATION_OFFLINE_DATA_NOPLUGIN_TEXT = "MIGRATION_OFFLINE_DATA_NOPLUGIN_TEXT";
	public static final String MIGRATION_GENERATE_FAILED_OBJECTS = "MIGRATION_GENERATE_FAILED_OBJECTS";
	public static final String MENU_GENERATEREPORT = "MENU_GENERATEREPORT";
	public static final String QUICKMIGRATE_PROJECT_DESC = "QUICKMIGRATE_PROJECT_DESC";
	public static final String MIGRATION_DISONNECTED_REPO_MESSAGE = "MIGRATION_DISONNECTED_REPO_MESSAGE";
	public static final String MIGRATION_CONVERT_ICON = "MIGRATION_CONVERT_ICON";
	/**
	 * The field name swaps the dot for an underscore because Java identifiers cannot contain a
	 * dot, while the key keeps it. The entry looked up is MIGRATIONPREFERENCES.0.
	 * CONFIGURATIONPANELDATA_0 and both IDENTITIFIERPREFERENCESPANEL constants follow the same
	 * pattern.
	 */
	public static final String MIGRATIONPREFERENCES_0 = "MIGRATIONPREFERENCES.0";
	public static final String FULLMIGRATION_SCRIPTRUNNER_NAME = "FULLMIGRATION_SCRIPTRUNNER_NAME";
	public static final String QUICKMIGRATE_PREREQ_CHECK_HEADING_STATUS = "QUICKMIGRATE_PREREQ_CHECK_HEADING_STATUS";
	public static final String REPO_REMOVE_PROMPT = "REPO_REMOVE_PROMPT";
	public static final String MENUITEM_CAPTURE_TABLE = "MENUITEM_CAPTURE_TABLE";
	public static final String CONVERTRUNNER_INITIAL_MESSAGE = "CONVERTRUNNER_INITIAL_MESSAGE";
	public static final String MIGRATION_SELECT_BUTTON = "MIGRATION_SELECT_BUTTON";
	public static final String MSG_CANNOT_CONVERT = "MSG_CANNOT_CONVERT";
	public static final String MIGRATION_OFFLINE_DATA_NOPLUGIN_TITLE = "MIGRATION_OFFLINE_DATA_NOPLUGIN_TITLE";
	public static final String GEN_CONTROL_SCRIPT = "GEN_CONTROL_SCRIPT";
	public static final String MENU_SHOWMIGLOG = "MENU_SHOWMIGLOG";
	public static final String MigrationProgressBar_CANCELBUTTON_LABEL = "MigrationProgressBar_CANCELBUTTON_LABEL";
	public static final String MIGRATION_DELETE_REPOSITORY_MNEM = "MIGRATION_DELETE_REPOSITORY_MNEM";
	public static final String MigrationFailed = "MigrationFailed";
	public static final String OFFLINE_CAPOPT_LBL_GENERATE_FOR = "OFFLINE_CAPOPT_LBL_GENERATE_FOR";
	public static final String FILTER = "FILTER";
	public static final String MNEM_QUICKMIGRATE_BUTTON_ADD_TARGET = "MNEM_QUICKMIGRATE_BUTTON_ADD_TARGET";
	/**
	 * Looks up IDENTITIFIERPREFERENCESPANEL.SYBASE, with a dot. A further entry of this kind would
	 * need the dot in its literal and an underscore in its field name.
	 */
	public static final String IDENTITIFIERPREFERENCESPANEL_SYBASE = "IDENTITIFIERPREFERENCESPANEL.SYBASE";
	public static final String MIGRATION_UPGRADED = "MIGRATION_UPGRADED";
	public static final String MIGRATION_CREATE_REPOSITORY_MENU = "MIGRATION_CREATE_REPOSITORY_MENU";
	public static final String LOG_DELETE = "LOG_DELETE";
	public static final String QUICKMIGRATE_BUTTON_MIGRATE = "QUICKMIGRATE_BUTTON_MIGRATE";
	public static final String QUICKMIGRATE_PREREQ_TEST_FAIL = "QUICKMIGRATE_PREREQ_TEST_FAIL";
	public static final String MIGRATION_YESALL = "MIGRATION_YESALL";
	public static final String SOURCE_TYPE_MASK_SOURCE_TYPE = "SOURCE_TYPE_MASK_SOURCE_TYPE";
	public static final String LOG_REPORT = "LOG_REPORT";
	/**
	 * The Estimation keys use camel case with no underscores, so they must be copied exactly. For
	 * example, EstimationIoError and ESTIMATION_IO_ERROR would be two unrelated entries.
	 */
	public static final String EstimationTitle = "EstimationTitle";
	public static final String CHECK_CREATE_OR_REPLACE = "CHECK_CREATE_OR_REPLACE";
	public static final String COLUMN_SOURCE_DATA_TYPE = "COLUMN_SOURCE_DATA_TYPE";
	public static final String FAILED_RENAME_MESSAGE = "FAILED_RENAME_MESSAGE";
	public static final String MENU_GENERATESQL = "MENU_GENERATESQL";
	public static final String MIGRATION_TRUNCATE_REPOSITORY_MNEM = "MIGRATION_TRUNCATE_REPOSITORY_MNEM";
	public static final String DELETE_OBJECT_CONFIRM_TITLE = "DELETE_OBJECT_CONFIRM_TITLE";
	public static final String MIGRATION_REPO_CLEAR_ICON = "MIGRATION_REPO_CLEAR_ICON";
	public static final String OFFLINE_DM_DATE_NULLIF_DATE = "OFFLINE_DM_DATE_NULLIF_DATE";
	public static final String RENAME_CONNECTION_PROMPT = "RENAME_CONNECTION_PROMPT";
	public static final String MIGRATION_NOALL = "MIGRATION_NOALL";
	public static final String VIEW_CATEGORY_MNEMONIC = "VIEW_CATEGORY_MNEMONIC";
	public static final String MNEM_QUICKMIGRATE_BUTTON_ADD_SOURCE = "MNEM_QUICKMIGRATE_BUTTON_ADD_SOURCE";
	/**
	 * The value is CONFIGURATIONPANELDATA.0, with a dot. Passing the literal text
	 * CONFIGURATIONPANELDATA_0 as a key would ask for a different entry from the one this constant
	 * names.
	 */
	public static final String CONFIGURATIONPANELDATA_0 = "CONFIGURATIONPANELDATA.0";
	public static final String FULLMIGRATION_MTYPE_TABLE = "FULLMIGRATION_MTYPE_TABLE";
	public static final String OFFLINE_CAPOPT_LBL_OUTPUT_DIR_INITIAL = "OFFLINE_CAPOPT_LBL_OUTPUT_DIR_INITIAL";
	public static final String QM_PREREQ_CHECKING_REPO_PERMS = "QM_PREREQ_CHECKING_REPO_PERMS";
	public static final String MIGRATION_OFFLINE_DATA_MOVE_MNEM = "MIGRATION_OFFLINE_DATA_MOVE_MNEM";
	public static final String MIGRATION_LOG_COL_MESSAGE = "MIGRATION_LOG_COL_MESSAGE";
	/**
	 * The MD_ keys (MD_COLUMNS, MD_TABLES, MD_VIEWS, MD_INDEXES and others) are scattered through
	 * the list rather than grouped. Searching by prefix is the way to find them all before adding
	 * or renaming one.
	 */
	public static final String MD_COLUMNS = "MD_COLUMNS";
	public static final String OFFLINE_DATA_MOVE_DIR_NONEXISTENT = "OFFLINE_DATA_MOVE_DIR_NONEXISTENT";
	/**
	 * REPO_PURGED, REPO_PURGE_SUCCESS and REPO_PURGE_ERROR are three separate entries. A caller
	 * reporting a purge result has to pick the one that fits the outcome.
	 */
	public static final String REPO_PURGED = "REPO_PURGED";
	public static final String GENERATEEVENT_OBJECTGENERATION = "GENERATEEVENT_OBJECTGENERATION";
	public static final String MIGRATION_OFFLINE_CHOOSE_DIR = "MIGRATION_OFFLINE_CHOOSE_DIR";
	public static final String REPOSITORY_SQL_ERROR = "REPOSITORY_SQL_ERROR";
	public static final String REPOSITORY_CANCEL_MESSAGE = "REPOSITORY_CANCEL_MESSAGE";
	public static final String CONVERTED_NAV_LABEL = "CONVERTED_NAV_LABEL";
	public static final String IncrementalCapture_DIALOGTITLE = "IncrementalCapture_DIALOGTITLE";
	public static final String QUICKMIGRATE_BUTTON_ADD_SOURCE = "QUICKMIGRATE_BUTTON_ADD_SOURCE";
	public static final String GENERATEEVENT_GENERATINGSQL = "GENERATEEVENT_GENERATINGSQL";
	/**
	 * COLUMN_SCALE and COLUMN_SCALE_ORACLE are separate entries, like COLUMN_PRECISION and
	 * COLUMN_PRECISION_ORACLE. Each pair's two texts can differ in the bundle without any code
	 * change.
	 */
	public static final String COLUMN_SCALE = "COLUMN_SCALE";
	public static final String BUTTON_CHOOSE = "BUTTON_CHOOSE";
	public static final String MAX = "MAX";
	public static final String DELETE_OBJECT_CONFIRM_MSG = "DELETE_OBJECT_CONFIRM_MSG";
	public static final String OFFLINE_DM_TIMESTAMP_MASK = "OFFLINE_DM_TIMESTAMP_MASK";
	public static final String OfflineGeneration_GENERATION_COMPLETE_TITLE = "OfflineGeneration_GENERATION_COMPLETE_TITLE";
	public static final String MD_INDEXES = "MD_INDEXES";
	public static final String END_DATATYPE_TRANSFORM = "END_DATATYPE_TRANSFORM";
	public static final String OFFLINE_DM_DATE_MASK = "OFFLINE_DM_DATE_MASK";
	public static final String ENTER_NEW_DEFAULT = "ENTER_NEW_DEFAULT";
	public static final String OFFLINE_DM_OPTIONS_TITLE = "OFFLINE_DM_OPTIONS_TITLE";
	public static final String FULLMIGRATION_GENERATE_COLHEADING_STATUS = "FULLMIGRATION_GENERATE_COLHEADING_STATUS";
	public static final String FULLMIGRATION_GENERATE_COLHEADING_EVENT = "FULLMIGRATION_GENERATE_COLHEADING_EVENT";
	public static final String CHECK_GENERATE_CONTROLLING_SCRIPT = "CHECK_GENERATE_CONTROLLING_SCRIPT";
	public static final String ERR_FILE_MISSING = "ERR_FILE_MISSING";
	public static final String FULLMIGRATION_TAB_CREATEREPO_ABBREV = "FULLMIGRATION_TAB_CREATEREPO_ABBREV";
	public static final String NEW_IDENTIFIER = "NEW_IDENTIFIER";
	public static final String MIGRATION_PROJECT_WIZARD_HEADER = "MIGRATION_PROJECT_WIZARD_HEADER";
	public static final String MENUITEM_CAPTURE_SCHEMA = "MENUITEM_CAPTURE_SCHEMA";
	public static final String OFFLINE_MENU = "OFFLINE_MENU";
	/**
	 * The DATAMOVE_PROG_ keys are not built from one pattern. TOTAL_ERRORS has an underscore while
	 * TOTALROWS does not, so callers must use the constants rather than compose names.
	 */
	public static final String DATAMOVE_PROG_TOTALROWS = "DATAMOVE_PROG_TOTALROWS";
	public static final String ConnectionDialog_btnTest = "ConnectionDialog_btnTest";
	public static final String OFFLINE_DATA_MOVE_GENDIR_TEXT = "OFFLINE_DATA_MOVE_GENDIR_TEXT";
	public static final String REPOSITORY_ERROR = "REPOSITORY_ERROR";
	public static final String FULLMIGRATION_TOOLTIP_PROJECTBUILD = "FULLMIGRATION_TOOLTIP_PROJECTBUILD";
	public static final String BEGIN_IDENTIFIER_TRANSFORM = "BEGIN_IDENTIFIER_TRANSFORM";
	public static final String MD_PRIVILEGE = "MD_PRIVILEGE";
	public static final String MNEM_QUICKMIGRATE_BUTTON_MIGRATE = "MNEM_QUICKMIGRATE_BUTTON_MIGRATE";
	public static final String MIGRATION_GENERATE_IOT_PRIMARY_KEYS = "MIGRATION_GENERATE_IOT_PRIMARY_KEYS";
	public static final String TITLE_MISSING_OR_INVALID_PLUGIN = "TITLE_MISSING_OR_INVALID_PLUGIN";
	public static final String REPO_CONN_RETRIEVE_ERROR = "REPO_CONN_RETRIEVE_ERROR";
	public static final String OfflineGeneration_GENERATION_FAILED = "OfflineGeneration_GENERATION_FAILED";
	public static final String MIGRATION_REPO_NOT_OPEN = "MIGRATION_REPO_NOT_OPEN";
	public static final String EstimationFileLabel = "EstimationFileLabel";
	public static final String REPOSITORY_DROPPING = "REPOSITORY_DROPPING";
	public static final String EstimationConnectionRepository = "EstimationConnectionRepository";
	public static final String DMSP_SOURCE_CONNECTION_LABEL = "DMSP_SOURCE_CONNECTION_LABEL";
	public static final String REPO_VSN_FOR_UPGRADE = "REPO_VSN_FOR_UPGRADE";
	public static final String OFFLINE_DM_OPTIONS_EOC = "OFFLINE_DM_OPTIONS_EOC";
	public static final String DATAMOVERUNNER_INITIAL_MESSAGE = "DATAMOVERUNNER_INITIAL_MESSAGE";
	public static final String DMSP_CONVERTED_COMBO_TOOLTIP = "DMSP_CONVERTED_COMBO_TOOLTIP";
	public static final String MENU_CONVERT = "MENU_CONVERT";
	public static final String GEN_SINGLE_OBJECT = "GEN_SINGLE_OBJECT";
	public static final String FULLMIGRATION_CONNECTIONSELECTER_TITLE = "FULLMIGRATION_CONNECTIONSELECTER_TITLE";
	public static final String MIGRATION_DATA_MOVE_MENU = "MIGRATION_DATA_MOVE_MENU";
	public static final String GEN_LEAST_PRIVILEGE = "GEN_LEAST_PRIVILEGE";
	public static final String TITLE_CANNOT_CAPTURE = "TITLE_CANNOT_CAPTURE";
	public static final String QUICKMIGRATE_PREREQ_TEST_SUCCESS = "QUICKMIGRATE_PREREQ_TEST_SUCCESS";
	public static final String REPOSITORY_FAILED_TO_BUILD = "REPOSITORY_FAILED_TO_BUILD";
	public static final String FAILED_TO_CONVERT = "FAILED_TO_CONVERT";
	public static final String QM_PREREQ_LOCATING_PLUGIN = "QM_PREREQ_LOCATING_PLUGIN";
	public static final String MNEM_OFFLINE_CREATE_SCRIPTS = "MNEM_OFFLINE_CREATE_SCRIPTS";
	public static final String DATAMOVE_NULL_STRING = "DATAMOVE_NULL_STRING";
	public static final String FEATURE_NAME = "FEATURE_NAME";
	public static final String OBJECTS_CAPTURED = "OBJECTS_CAPTURED";
	public static final String IDENT_TRANSFORM_RESULT = "IDENT_TRANSFORM_RESULT";
	public static final String REPOSITORY_DROP_TITLE = "REPOSITORY_DROP_TITLE";
	public static final String DMSP_NUM_PARALLEL = "DMSP_NUM_PARALLEL";
	public static final String MD_SEQUENCE = "MD_SEQUENCE";
	/**
	 * GEN_MAX_LINES, CHECK_MAX_LINES and MNEM_CHECK_MAX_LINES are three independent entries, even
	 * though their names share a stem.
	 */
	public static final String GEN_MAX_LINES = "GEN_MAX_LINES";
	/**
	 * Keys share one namespace within this class. A new constant must not reuse an existing
	 * literal, because two fields with equal values would read the same entry.
	 */
	public static final String Browse = "Browse";
	public static final String FULLMIGRATION_CONVERT_STATUS_STARTED = "FULLMIGRATION_CONVERT_STATUS_STARTED";
	public static final String NEW_FIELD_TITLE = "NEW_FIELD_TITLE";
	public static final String OFFLINE_DM_OPTIONS_EOR = "OFFLINE_DM_OPTIONS_EOR";
	public static final String QM_PREREQ_CHECKING_SOURCE = "QM_PREREQ_CHECKING_SOURCE";
	public static final String SOURCE_TYPE_MASK_MASK = "SOURCE_TYPE_MASK_MASK";
	public static final String CHECK_MAX_LINES = "CHECK_MAX_LINES";
	public static final String DATAMOVE_COMPLETED_TABLES_LABEL = "DATAMOVE_COMPLETED_TABLES_LABEL";
	public static final String GEN_TIP_PREPEND_IDENTIFIER = "GEN_TIP_PREPEND_IDENTIFIER";
	public static final String STORED = "STORED";
	public static final String DEFAULT_VALUE_TRANSLATION_WARNING = "DEFAULT_VALUE_TRANSLATION_WARNING";
	public static final String DATAMOVE_PREF_TITLE = "DATAMOVE_PREF_TITLE";
	public static final String DMSP_CHECK_QUALIFED = "DMSP_CHECK_QUALIFED";
	public static final String OBJECT_TYPE = "OBJECT_TYPE";
	public static final String DATAMOVE_PROG_THREAD = "DATAMOVE_PROG_THREAD";
	public static final String MD_SCHEMAS = "MD_SCHEMAS";
	public static final String TRANSFORMED = "TRANSFORMED";
	public static final String QUICKMIGRATE_OPTION_CLEANUP = "QUICKMIGRATE_OPTION_CLEANUP";
	public static final String QM_ERROR_PLUGINEXCEPTION_TITLE = "QM_ERROR_PLUGINEXCEPTION_TITLE";
	public static final String MIGPREF_DEFAULT_REP = "MIGPREF_DEFAULT_REP";
	public static final String COLUMN_SCALE_ORACLE = "COLUMN_SCALE_ORACLE";
	public static final String MIGRATION_CAPTURE_SCRIPT_GEN_ICON = "MIGRATION_CAPTURE_SCRIPT_GEN_ICON";
	public static final String OFFLINE_SCRIPT_GENERATION_CONTROLLER = "OFFLINE_SCRIPT_GENERATION_CONTROLLER";
	public static final String MENU_DISCONNECTREPO = "MENU_DISCONNECTREPO";
	public static final String BUTTON_REMOVE = "BUTTON_REMOVE";
	public static final String END_CAPTURE = "END_CAPTURE";
	public static final String MIGRATION_COMPLETE = "MIGRATION_COMPLETE";
	public static final String REPO_CONN_INFO = "REPO_CONN_INFO";
	public static final String MIGRATION_LOG_ROOT_MESSAGE = "MIGRATION_LOG_ROOT_MESSAGE";
	public static final String SOURCE_TYPE_MASK_FUNCTION = "SOURCE_TYPE_MASK_FUNCTION";
	public static final String MENU_LOG_DETAILS = "MENU_LOG_DETAILS";
	public static final String TABLE_TOOLTIP = "TABLE_TOOLTIP";
	public static final String QUICKMIGRATE_PREREQ_CHECK_HEADING_TESTNAME = "QUICKMIGRATE_PREREQ_CHECK_HEADING_TESTNAME";
	public static final String MENU_MIGRATION_LABEL = "MENU_MIGRATION_LABEL";
	public static final String EstimationSuccessful = "EstimationSuccessful";
	/**
	 * This title key pairs with MIGRATION_CAPTURE_DELETE_TEXT, declared near the top. Both must
	 * exist in the bundle for callers that use them together.
	 */
	public static final String MIGRATION_CAPTURE_DELETE_TITLE = "MIGRATION_CAPTURE_DELETE_TITLE";
	public static final String QM_NO_ROLE_ADMIN = "QM_NO_ROLE_ADMIN";
	public static final String ConnectionDialog_lblPassword = "ConnectionDialog_lblPassword";
	public static final String PLUGIN_PREFS_PANEL_TITLE = "PLUGIN_PREFS_PANEL_TITLE";
	public static final String REPO_REMOVE_FAILED_NO_CONN = "REPO_REMOVE_FAILED_NO_CONN";
	public static final String QM_NO_PRIV = "QM_NO_PRIV";
	public static final String SOURCE_TYPE_MASK_REMOVE_ROW = "SOURCE_TYPE_MASK_REMOVE_ROW";
	public static final String RENAME_CONNECTION_TITLE = "RENAME_CONNECTION_TITLE";
	public static final String MD_CATALOGS = "MD_CATALOGS";
	public static final String MIGRATION_ICON = "MIGRATION_ICON";
	public static final String QUICKMIGRATE_BUILD_FAIL_TITLE = "QUICKMIGRATE_BUILD_FAIL_TITLE";
	public static final String MNEM_CHECK_MAX_LINES = "MNEM_CHECK_MAX_LINES";
	public static final String REPOSITORY_SQL_ERROR_GENERIC = "REPOSITORY_SQL_ERROR_GENERIC";
	public static final String QM_MULTI_WARN = "QM_MULTI_WARN";
	public static final String MIGRATION_CONVERTED_MODEL = "MIGRATION_CONVERTED_MODEL";
	public static final String OfflineGeneration_MOREINFORMATION = "OfflineGeneration_MOREINFORMATION";
	public static final String MENU_PREFERENCES = "MENU_PREFERENCES";
	public static final String QUICKMIGRATE_REPO_DESC = "QUICKMIGRATE_REPO_DESC";
	public static final String QM_SCRIPTRUN_FAIL = "QM_SCRIPTRUN_FAIL";
	public static final String IncrementalCapture_LABEL = "IncrementalCapture_LABEL";
	public static final String OFFLINE_CREATE_SCRIPTS = "OFFLINE_CREATE_SCRIPTS";
	public static final String QUICKMIGRATE_VERIFY_DESC = "QUICKMIGRATE_VERIFY_DESC";
	public static final String MIGRATION_TRUNCATE_REPOSITORY_TEXT = "MIGRATION_TRUNCATE_REPOSITORY_TEXT";
	public static final String MNEM_RADIO_SINGLE = "MNEM_RADIO_SINGLE";
	public static final String COLUMN_PRECISION = "COLUMN_PRECISION";
	public static final String OFFLINE_FILECHOOSER_FILTER_DESC = "OFFLINE_FILECHOOSER_FILTER_DESC";
	public static final String COLUMN_PRECISION_ORACLE = "COLUMN_PRECISION_ORACLE";
	public static final String FULLMIGRATION_CONVERT_STATUS_COMPLETED = "FULLMIGRATION_CONVERT_STATUS_COMPLETED";
	public static final String MIGRATION_REPOSITORY_UPGRADE = "MIGRATION_REPOSITORY_UPGRADE";
	public static final String BEGIN_GENERATE = "BEGIN_GENERATE";
	public static final String OFFLINE_CAPOPT_BTN_BROWSE = "OFFLINE_CAPOPT_BTN_BROWSE";
	public static final String FULLMIGRATION_MTYPE_TABLEANDDATA = "FULLMIGRATION_MTYPE_TABLEANDDATA";
	public static final String DMSP_SOURCE_COMBO_TOOLTIP = "DMSP_SOURCE_COMBO_TOOLTIP";
	public static final String CAP_ROOT_LABEL = "CAP_ROOT_LABEL";
	public static final String BEGIN_DATATYPE_TRANSFORM = "BEGIN_DATATYPE_TRANSFORM";
	public static final String RADIO_PERDB = "RADIO_PERDB";
	public static final String GENERATE_PREFERENCES_TITLE = "GENERATE_PREFERENCES_TITLE";
	public static final String QUICKMIGRATE_SUMMARY = "QUICKMIGRATE_SUMMARY";
	public static final String DSMP_CHOOSE_OPTION = "DSMP_CHOOSE_OPTION";
	public static final String ConnectionDialog_lblSavePassword = "ConnectionDialog_lblSavePassword";
	/**
	 * REPOSITORY_STAGE0 to REPOSITORY_STAGE4 are declared out of sequence. A caller could build
	 * "REPOSITORY_STAGE" + n, and for n = 2 that gives the same literal as REPOSITORY_STAGE2.
	 * Nothing in this class checks that n stays within 0 to 4, though.
	 */
	public static final String REPOSITORY_STAGE1 = "REPOSITORY_STAGE1";
	public static final String MD_CONNECTION_DELETE_ERROR = "MD_CONNECTION_DELETE_ERROR";
	public static final String REPOSITORY_STAGE2 = "REPOSITORY_STAGE2";
	public static final String REPOSITORY_STAGE3 = "REPOSITORY_STAGE3";
	public static final String REPOSITORY_STAGE4 = "REPOSITORY_STAGE4";
	public static final String TITLE_CANNOT_CONVERT = "TITLE_CANNOT_CONVERT";
	public static final String MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TITLE = "MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TITLE";
	public static final String MNEM_OFFLINE_CAPOPT_RDO_LINUX = "MNEM_OFFLINE_CAPOPT_RDO_LINUX";
	public static final String BEGIN_ROSETTA_TRANSLATE = "BEGIN_ROSETTA_TRANSLATE";
	public static final String SOURCE_TYPE_MASK_ADD_ROW = "SOURCE_TYPE_MASK_ADD_ROW";
	public static final String MIGRATION_SCRIPT_GEN_ICON = "MIGRATION_SCRIPT_GEN_ICON";
	public static final String MIGRATION_CAPTURE_SCRIPT_LOAD_ICON = "MIGRATION_CAPTURE_SCRIPT_LOAD_ICON";
	public static final String END_COPY_MODEL = "END_COPY_MODEL";
	/**
	 * STAGE0 is declared after STAGE4. This is harmless, because constant fields are initialized
	 * from their own literals independently of one another.
	 */
	public static final String REPOSITORY_STAGE0 = "REPOSITORY_STAGE0";
	public static final String MIGRATION_GENERATE_IOT_PROMOTE_UNIQUE = "MIGRATION_GENERATE_IOT_PROMOTE_UNIQUE";
	public static final String MIGRATION_OFFLINE_DIR_NOT_EXISTS = "MIGRATION_OFFLINE_DIR_NOT_EXISTS";
	public static final String LONGLABEL_CAPTURED_MODEL = "LONGLABEL_CAPTURED_MODEL";
	public static final String REPO_INSTALL_FAILED = "REPO_INSTALL_FAILED";
	public static final String GENERATE_RUN_SUCCESS = "GENERATE_RUN_SUCCESS";
	public static final String RADIO_PEROBJECT = "RADIO_PEROBJECT";
	public static final String FULLMIGRATION_TAB_BUILD = "FULLMIGRATION_TAB_BUILD";
	public static final String FULLMIGRATION_TOOLTIP_BUILD = "FULLMIGRATION_TOOLTIP_BUILD";
	public static final String LONGLABEL_CONVERTED_MODEL = "LONGLABEL_CONVERTED_MODEL";
	public static final String MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TEXT = "MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TEXT";
	public static final String REPOSITORY_BUILD_TITLE = "REPOSITORY_BUILD_TITLE";
	public static final String EstimationRepoError = "EstimationRepoError";
	public static final String GENERATED = "GENERATED";
	public static final String OBJECTTYPES_OPTIONS = "OBJECTTYPES_OPTIONS";
	public static final String OFFLINE_CAPOPT_RDO_WINDOWS = "OFFLINE_CAPOPT_RDO_WINDOWS";
	public static final String CONVERTED_ROOT_LABEL = "CONVERTED_ROOT_LABEL";
	public static final String PLATFORM_TRANSFORM_FAILED = "PLATFORM_TRANSFORM_FAILED";
	public static final String FULLMIGRATION_TOOLTIP_GENERATE = "FULLMIGRATION_TOOLTIP_GENERATE";
	public static final String DATAMOVE_CURRENT_TABLES_LABEL = "DATAMOVE_CURRENT_TABLES_LABEL";
	public static final String OTHER = "OTHER";
	public static final String IDENTIFIER_PREFERENCES_TITLE = "IDENTIFIER_PREFERENCES_TITLE";
	public static final String MNEM_RADIO_PERDB = "MNEM_RADIO_PERDB";
	public static final String CAPTURED = "CAPTURED";
	public static final String OfflineGeneration_GENERATION_COMPLETE = "OfflineGeneration_GENERATION_COMPLETE";
	public static final String MIGRATION_GENERATE_ORACLE_SCRIPTS_MNEM = "MIGRATION_GENERATE_ORACLE_SCRIPTS_MNEM";
	public static final String TITLE_INVALID_FILE = "TITLE_INVALID_FILE";
	public static final String MigrationProgressBar_DISMISSBUTTON_LABEL = "MigrationProgressBar_DISMISSBUTTON_LABEL";
	public static final String GEN_GEN_DIR = "GEN_GEN_DIR";
	public static final String QM_PREREQ_CHECKING_REPO = "QM_PREREQ_CHECKING_REPO";
	public static final String ERR_FILE_INVALID_FORMAT = "ERR_FILE_INVALID_FORMAT";
	public static final String MNEM_RADIO_PEROBJECT = "MNEM_RADIO_PEROBJECT";
	public static final String MNEM_QUICKMIGRATE_BUTTON_CANCEL = "MNEM_QUICKMIGRATE_BUTTON_CANCEL";
	public static final String MD_TRIGGERS = "MD_TRIGGERS";
	public static final String OBJECTS_GENERATED = "OBJECTS_GENERATED";
	public static final String NEW_FIELD_ADD_TITLE = "NEW_FIELD_ADD_TITLE";
	public static final String LOG_VIEW = "LOG_VIEW";
	public static final String MD_CONSTRAINTS = "MD_CONSTRAINTS";
	public static final String DATAMAP_PANEL_TITLE = "DATAMAP_PANEL_TITLE";
	public static final String OFFLINE_LOAD_OUTPUT = "OFFLINE_LOAD_OUTPUT";
	public static final String QUICKMIGRATE_BUTTON_ADD_TARGET = "QUICKMIGRATE_BUTTON_ADD_TARGET";
	public static final String MIGRATION_PROJECTS = "MIGRATION_PROJECTS";
	public static final String DATAMOVE_PROG_TABLE = "DATAMOVE_PROG_TABLE";
	public static final String REPOSITORY_RUN_TITLE = "REPOSITORY_RUN_TITLE";
	/**
	 * The ConnectionDialog_ keys mark their kind with lbl or btn after the underscore, in mixed
	 * case. Bundle entries must match that casing exactly.
	 */
	public static final String ConnectionDialog_lblSampleJdbcUrl = "ConnectionDialog_lblSampleJdbcUrl";
	public static final String MIGRATION_ASSOCIATED_DIALOG_TITLE_MESSAGE = "MIGRATION_ASSOCIATED_DIALOG_TITLE_MESSAGE";
	public static final String CAPTURERUNNER_TITLE = "CAPTURERUNNER_TITLE";
	public static final String REPOSITORY_RUNNING = "REPOSITORY_RUNNING";
	public static final String QM_PREREQ_MULTISCHEMA_PRIVS = "QM_PREREQ_MULTISCHEMA_PRIVS";
	public static final String DATA_IDENTIFIER_TITLE = "DATA_IDENTIFIER_TITLE";
	public static final String QUALIFIEDNAME = "QUALIFIEDNAME";
	public static final String MIGRATION_REPO_DISCONNECT_ICON = "MIGRATION_REPO_DISCONNECT_ICON";
	public static final String MIGRATION_TRUNCATE_BUTTON = "MIGRATION_TRUNCATE_BUTTON";
	public static final String PANEL_OUTPUT_DIR = "PANEL_OUTPUT_DIR";
	public static final String GENERATERUNNER_TITLE = "GENERATERUNNER_TITLE";
	public static final String MIGRATION_TRUNCATE_REPOSITORY_MENU = "MIGRATION_TRUNCATE_REPOSITORY_MENU";
	public static final String QM_NO_PRIV_ADMIN = "QM_NO_PRIV_ADMIN";
	public static final String MSG_PLUGIN_NO_LONGER_AVAILABLE = "MSG_PLUGIN_NO_LONGER_AVAILABLE";
	public static final String MD_PARTITIONS = "MD_PARTITIONS";
	public static final String EXISTING_REPO_MESSAGE = "EXISTING_REPO_MESSAGE";
	public static final String DEFAULT_VALUE_CHANGE_TITLE = "DEFAULT_VALUE_CHANGE_TITLE";
	public static final String MIGRATION_LOG_TITLE = "MIGRATION_LOG_TITLE";
	public static final String DELETE_MD_CONN_TITLE = "DELETE_MD_CONN_TITLE";
	public static final String DMSP_TARGET_COMBO_TOOLTIP = "DMSP_TARGET_COMBO_TOOLTIP";
	public static final String MIGRATION_CAPTURE_ICON = "MIGRATION_CAPTURE_ICON";
	public static final String READ_OFFLINE_OUTPUT_FAILED = "READ_OFFLINE_OUTPUT_FAILED";
	public static final String DATAMOVE_COMMIT_AFTER = "DATAMOVE_COMMIT_AFTER";
	public static final String END_IDENTIFIER_TRANSFORM = "END_IDENTIFIER_TRANSFORM";
	public static final String BEGIN_DEFAULT_TRANSLATE = "BEGIN_DEFAULT_TRANSLATE";
	public static final String MNEM_BUTTON_CHOOSE = "MNEM_BUTTON_CHOOSE";
	public static final String MIGRATION_PROJECTS_ICON = "MIGRATION_PROJECTS_ICON";
	public static final String MD_TABLES = "MD_TABLES";
	public static final String RULE_TYPE_USER = "RULE_TYPE_USER";
	public static final String MD_INDEX_DETAILS = "MD_INDEX_DETAILS";
	public static final String MSG_CANNOT_CAPTURE = "MSG_CANNOT_CAPTURE";
	public static final String MNEM_OFFLINE_LOAD_OUTPUT = "MNEM_OFFLINE_LOAD_OUTPUT";
	public static final String COLUMN_TYPE = "COLUMN_TYPE";
	public static final String DATAMOVE_PREF_PARALLEL_THREAD_LABEL = "DATAMOVE_PREF_PARALLEL_THREAD_LABEL";
	public static final String EstimationIoError = "EstimationIoError";
	public static final String FULLMIGRATION_TAB_CAPTURE = "FULLMIGRATION_TAB_CAPTURE";
	public static final String DATAMOVE_BOTH = "DATAMOVE_BOTH";
	/**
	 * EstimationCancelled sits apart from EstimationFailed and EstimationSuccessful. Callers
	 * reporting an estimation outcome need all three entries present to cover each case.
	 */
	public static final String EstimationCancelled = "EstimationCancelled";
	public static final String MD_CONSTRAINT_DETAILS = "MD_CONSTRAINT_DETAILS";
	public static final String GENERATE_RUN_FAILED = "GENERATE_RUN_FAILED";
	public static final String DEFAULT_REPOSITORY_CHANGED = "DEFAULT_REPOSITORY_CHANGED";
	public static final String BEGIN_COPY_MODEL = "BEGIN_COPY_MODEL";
	public static final String GENERATEEVENT_STATUS_COMPLETED = "GENERATEEVENT_STATUS_COMPLETED";
	public static final String MIGRATION_DELETE_REPOSITORY_BUTTON2 = "MIGRATION_DELETE_REPOSITORY_BUTTON2";
	public static final String QUICKMIGRATE_TYPE_DESC = "QUICKMIGRATE_TYPE_DESC";
	public static final String REPO_PERM_UPGRADE_INFO = "REPO_PERM_UPGRADE_INFO";
	public static final String MD_PACKAGE = "MD_PACKAGE";
	public static final String MD_SYNONYM = "MD_SYNONYM";
	public static final String REPO_CONN_ERR_TITLE = "REPO_CONN_ERR_TITLE";
	public static final String ConnectionDialog_lblUseraname = "ConnectionDialog_lblUseraname";
	public static final String ConnectionDialog_lblJdbcUrl = "ConnectionDialog_lblJdbcUrl";
	public static final String MNEM_OFFLINE_CAPOPT_LBL_PLATFORM = "MNEM_OFFLINE_CAPOPT_LBL_PLATFORM";
	public static final String MIGRATION_CREATE_REPOSITORY_MNEM = "MIGRATION_CREATE_REPOSITORY_MNEM";
	public static final String MIGRATION_TARGET12C = "MIGRATION_TARGET12C";
	public static final String EXISTING_REPO_TITLE = "EXISTING_REPO_TITLE";
	public static final String MD_STORED_PROGRAMS = "MD_STORED_PROGRAMS";
	public static final String EstimationFailed = "EstimationFailed";
	public static final String IDENTIFIER_MAPPING_TAB = "IDENTIFIER_MAPPING_TAB";
	public static final String REPO_PURGE_SUCCESS = "REPO_PURGE_SUCCESS";
	public static final String ConnectionDialog_btnOK = "ConnectionDialog_btnOK";
	public static final String RENAME_NODE_TITLE = "RENAME_NODE_TITLE";
	public static final String FULLMIGRATION_MTYPE_EVERYTHING = "FULLMIGRATION_MTYPE_EVERYTHING";
	public static final String BEGIN_PLATFORM_TRANSFORM = "BEGIN_PLATFORM_TRANSFORM";
	public static final String DEFAULT_TRANSLATE_INFO = "DEFAULT_TRANSLATE_INFO";
	public static final String IDENT_ALL_DEFAULT = "IDENT_ALL_DEFAULT";
	public static final String TITLE_READ_OFFLINE_OUTPUT_FAILED = "TITLE_READ_OFFLINE_OUTPUT_FAILED";
	public static final String OFFLINE_CAPOPT_LBL_PLATFORM = "OFFLINE_CAPOPT_LBL_PLATFORM";
	public static final String GENERATE_PREF_FILE_CHOOSER_TITLE_DIR = "GENERATE_PREF_FILE_CHOOSER_TITLE_DIR";
	public static final String CAPTURERUNNER_INITIAL_MESSAGE = "CAPTURERUNNER_INITIAL_MESSAGE";
	public static final String MENU_SYNCMODE = "MENU_SYNCMODE";
	public static final String MNEM_CHECK_GENERATE_COMMENTS = "MNEM_CHECK_GENERATE_COMMENTS";
	public static final String DSMP_OFFLINE = "DSMP_OFFLINE";
	public static final String COLUMN_ORACLE_DATA_TYPE = "COLUMN_ORACLE_DATA_TYPE";
	public static final String MENU_CAPTURE = "MENU_CAPTURE";
	public static final String GENERATEEVENT_STATUS_STARTED = "GENERATEEVENT_STATUS_STARTED";
	public static final String MENU_WRITETODB = "MENU_WRITETODB";
	public static final String MIGRATION_SELECT_REPOSITORY_TEXT = "MIGRATION_SELECT_REPOSITORY_TEXT";
	public static final String START_CAPTURE = "START_CAPTURE";
	public static final String FULLMIGRATION_TOOLTIP_REMOVEREPO = "FULLMIGRATION_TOOLTIP_REMOVEREPO";
	public static final String MIGRATION_ASSOCIATED_REPO_MESSAGE = "MIGRATION_ASSOCIATED_REPO_MESSAGE";
	public static final String REPO_PURGE_ERROR = "REPO_PURGE_ERROR";
	public static final String DATA_MAPPING_TAB = "DATA_MAPPING_TAB";
	public static final String GEN_CHECK_COMMENTS = "GEN_CHECK_COMMENTS";
	public static final String MIGRATION_LOG_COL_SOURCE = "MIGRATION_LOG_COL_SOURCE";
	public static final String STORING = "STORING";
	public static final String MIGRATION_NO = "MIGRATION_NO";
	public static final String FULLMIGRATION_TAB_GENERATE = "FULLMIGRATION_TAB_GENERATE";
	public static final String QM_PREREQ_CHECKING_TARGET = "QM_PREREQ_CHECKING_TARGET";
	public static final String DMSP_TARGET_CONNECTION_LABEL = "DMSP_TARGET_CONNECTION_LABEL";
	public static final String GEN_CHOOSE = "GEN_CHOOSE";
	public static final String HEADLESS_TASK_MIGRATION = "HEADLESS_TASK_MIGRATION";
	public static final String ConnectionDialog_btnCancel = "ConnectionDialog_btnCancel";
	public static final String MENU_QUICKMIGRATION = "MENU_QUICKMIGRATION";
	public static final String DELETE_REPO_PROGRESS_TITLE = "DELETE_REPO_PROGRESS_TITLE";
	public static final String MIGRATION_LOG_COL_SEVERITY = "MIGRATION_LOG_COL_SEVERITY";
	public static final String INFO_DATA_MOVE_DETAIL = "INFO_DATA_MOVE_DETAIL";
	public static final String LABEL_FILTER = "LABEL_FILTER";
	public static final String QUICKMIGRATE_MULTIPLE_REPO = "QUICKMIGRATE_MULTIPLE_REPO";
	public static final String REPO_PERM_INFO = "REPO_PERM_INFO";
	public static final String OFFLINE_SCRIPT_GENERATION_INFO = "OFFLINE_SCRIPT_GENERATION_INFO";
	public static final String MNEM_OFFLINE_CAPOPT_BTN_CANCEL = "MNEM_OFFLINE_CAPOPT_BTN_CANCEL";
	public static final String QUICKMIGRATE_PREREQ_TEST_STARTED = "QUICKMIGRATE_PREREQ_TEST_STARTED";
	public static final String QUICKMIGRATE_SOURCE_DESC = "QUICKMIGRATE_SOURCE_DESC";
	public static final String OFFLINE_DATA_MOVE_DIR_PERMISSIONS_ERR = "OFFLINE_DATA_MOVE_DIR_PERMISSIONS_ERR";
	public static final String FULLMIGRATION_TAB_CREATEPROJ = "FULLMIGRATION_TAB_CREATEPROJ";
	public static final String MENU_MIGRATION = "MENU_MIGRATION";
	public static final String EstimationInvalidRepo = "EstimationInvalidRepo";
	public static final String MIGRATION_REPOSITORY_MENU = "MIGRATION_REPOSITORY_MENU";
	/**
	 * FULLMIGRATION_TAB_CREATEREPO has a separate FULLMIGRATION_TAB_CREATEREPO_ABBREV entry. The
	 * shorter text is not derived from the full one in code, so both must be kept in the bundle.
	 */
	public static final String FULLMIGRATION_TAB_CREATEREPO = "FULLMIGRATION_TAB_CREATEREPO";
	public static final String MNEM_OFFLINE_CAPOPT_RDO_WINDOWS = "MNEM_OFFLINE_CAPOPT_RDO_WINDOWS";
	public static final String MIGRATION_LOG_COL_DATE = "MIGRATION_LOG_COL_DATE";
	public static final String CONVERT_MULTIPLE_LIMITATIONS = "CONVERT_MULTIPLE_LIMITATIONS";
	public static final String MD_VIEWS = "MD_VIEWS";
	public static final String FULLMIGRATION_TAB_DATAMOVE = "FULLMIGRATION_TAB_DATAMOVE";
	public static final String QUICKMIGRATE_BUTTON_VERIFY = "QUICKMIGRATE_BUTTON_VERIFY";
	public static final String ORIGINAL_IDENTIFIER = "ORIGINAL_IDENTIFIER";
	public static final String PREF_TITLE = "PREF_TITLE";
	public static final String FULLMIGRATION_TAB_DROPREP_ABBREV = "FULLMIGRATION_TAB_DROPREP_ABBREV";
	public static final String MD_GROUP_MEMBERS = "MD_GROUP_MEMBERS";
	public static final String MIGRATION_GENERATE_IOT_NONE = "MIGRATION_GENERATE_IOT_NONE";
	public static final String PANEL_OUTPUT_DIR_FILE = "PANEL_OUTPUT_DIR_FILE";
	public static final String REPOSITORY_LOADING = "REPOSITORY_LOADING";
	public static final String QUICKMIGRATE_SINGLE_REPO_LABEL = "QUICKMIGRATE_SINGLE_REPO_LABEL";
	public static final String GENERATE_PREF_FILE_CHOOSER_TITLE_FILE = "GENERATE_PREF_FILE_CHOOSER_TITLE_FILE";
	public static final String GEN_PRE_OBJECT = "GEN_PRE_OBJECT";
	public static final String OFFLINE_CAPOPT_LBL_OUTPUT_DIR = "OFFLINE_CAPOPT_LBL_OUTPUT_DIR";
	public static final String FULLMIGRATION_TOOLTIP_CAPTURE = "FULLMIGRATION_TOOLTIP_CAPTURE";
	public static final String FULLMIGRATION_TITLE = "FULLMIGRATION_TITLE";
	public static final String MIGRATION_DISONNECTED_DIALOG_TITLE_MESSAGE = "MIGRATION_DISONNECTED_DIALOG_TITLE_MESSAGE";
	public static final String LOG_FILTER = "LOG_FILTER";
	public static final String MIGRATION_GENERATE_ORACLE_SCRIPTS_MENU = "MIGRATION_GENERATE_ORACLE_SCRIPTS_MENU";
	public static final String DSMP_NUM_ROWS_COMMIT = "DSMP_NUM_ROWS_COMMIT";
	public static final String SRC_TYPE = "SRC_TYPE";
	public static final String DATAMOVE_ICON = "DATAMOVE_ICON";
	public static final String QM_NO_ROLE = "QM_NO_ROLE";
	public static final String DATAMOVE_PROG_ROWSDONE = "DATAMOVE_PROG_ROWSDONE";
	public static final String BUTTON_ADD = "BUTTON_ADD";
	public static final String BEGIN_GENERATE_RUN = "BEGIN_GENERATE_RUN";
	public static final String APPLICATIONS_ROOT_LABEL = "APPLICATIONS_ROOT_LABEL";
	public static final String CAP_NAV_LABEL = "CAP_NAV_LABEL";
	public static final String IDENT_SEL_DEFAULT = "IDENT_SEL_DEFAULT";
	public static final String MNEM_OFFLINE_CAPOPT_BTN_OK = "MNEM_OFFLINE_CAPOPT_BTN_OK";
	public static final String DATAMOVERUNNER_OFFLINE_END = "DATAMOVERUNNER_OFFLINE_END";
	public static final String CHECK_GENERATE_COMMENTS = "CHECK_GENERATE_COMMENTS";
	public static final String MIGRATION_UPGRADING = "MIGRATION_UPGRADING";
	public static final String DATAMOVE_DIALOG_TITLE = "DATAMOVE_DIALOG_TITLE";
	public static final String VIEW_CATEGORY_MENU = "VIEW_CATEGORY_MENU";
	public static final String INFO_DATA_MOVE_TITLE = "INFO_DATA_MOVE_TITLE";
	public static final String MD_GROUP = "MD_GROUP";
	public static final String OFFLINE_CAPOPT_LBL_OUTPUT_DIR_ERROR = "OFFLINE_CAPOPT_LBL_OUTPUT_DIR_ERROR";
	public static final String MIGRATION_NAVIGATOR_TOOLBAR_COLLAPSEALL = "MIGRATION_NAVIGATOR_TOOLBAR_COLLAPSEALL";
	public static final String DATAMOVE_PROG_STATE = "DATAMOVE_PROG_STATE";
	public static final String BUTTON_EDIT = "BUTTON_EDIT";
	public static final String MIGRATION_REPO_UPG_SCRIPT_ERR = "MIGRATION_REPO_UPG_SCRIPT_ERR";
	public static final String MIGRATION_DELETE_REPOSITORY_BUTTON = "MIGRATION_DELETE_REPOSITORY_BUTTON";
	public static final String REPOSITORY_SQL_ERROR_ADDL_INFO = "REPOSITORY_SQL_ERROR_ADDL_INFO";
	public static final String MigrationSuccessful = "MigrationSuccessful";
	public static final String GENERATING = "GENERATING";
	public static final String REPO_INSTALL_LABEL = "REPO_INSTALL_LABEL";
	public static final String DATAMOVE_PROG_CURRENT_ERRORS = "DATAMOVE_PROG_CURRENT_ERRORS";
	public static final String MD_USER = "MD_USER";
	public static final String GENERATERUNNER_INITIAL_MESSAGE = "GENERATERUNNER_INITIAL_MESSAGE";
	public static final String QUERY_TITLE = "QUERY_TITLE";
	public static final String GEN_SINGLE_OBJECT_TYPE = "GEN_SINGLE_OBJECT_TYPE";
	public static final String MIGRATION_SELECT_REPOSITORY_MENU = "MIGRATION_SELECT_REPOSITORY_MENU";
	public static final String DATAMOVERUNNER_FAILED = "DATAMOVERUNNER_FAILED";
	public static final String QM_PREREQ_MULTISCHEMA_ROLES = "QM_PREREQ_MULTISCHEMA_ROLES";
	public static final String REPOSITORY_REMOVING = "REPOSITORY_REMOVING";
	public static final String DataMove_PLUGIN_NOT_FOUND = "DataMove_PLUGIN_NOT_FOUND";
	public static final String QUICKMIGRATE_DIALOG_TITLE = "QUICKMIGRATE_DIALOG_TITLE";
	public static final String FULLMIGRATION_TAB_REMOVEREPO = "FULLMIGRATION_TAB_REMOVEREPO";
	/**
	 * Looks up IDENTITIFIERPREFERENCESPANEL.SQLSERVER. It shares its dotted prefix with the Sybase
	 * key, so the two differ only after the dot.
	 */
	public static final String IDENTITIFIERPREFERENCESPANEL_SQLSERVER = "IDENTITIFIERPREFERENCESPANEL.SQLSERVER";
	public static final String REPOSITORY_REMOVED = "REPOSITORY_REMOVED";
	public static final String REPOSITORY_BUILT_GENERIC = "REPOSITORY_BUILT_GENERIC";
	public static final String TITLE_FILE_MISSING = "TITLE_FILE_MISSING";
	public static final String ChooseDir = "ChooseDir";
	public static final String FULLMIGRATION_MIGRATIONTYPE = "FULLMIGRATION_MIGRATIONTYPE";
	public static final String CONVERTING = "CONVERTING";
	public static final String FULLMIGRATION_TOOLTUP_CREATEREPO = "FULLMIGRATION_TOOLTUP_CREATEREPO";
	/**
	 * This is the last key in the list. New keys can go anywhere in the class body, since
	 * placement affects neither lookup nor initialization. Each one still needs a bundle entry
	 * under the exact literal declared here.
	 */
	public static final String MIGRATION_REPO_CREATE_ICON = "MIGRATION_REPO_CREATE_ICON";
}
