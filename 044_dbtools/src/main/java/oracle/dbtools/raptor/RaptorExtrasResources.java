/*
 * Gives static access to the strings, images, icons, integers and formatted messages of one
 * resource bundle, looked up by the key constants declared here. A single private instance, built
 * from the bundle name and this class's loader, is created when the class initializes, and every
 * static accessor delegates to the matching Impl method it inherits from MessagesBase. Each key
 * constant's value is the same text as its name, so the constant and the bundle entry key read
 * alike. Callers never construct the class; they pass one of these constants, or any other key
 * string, to a static method.
 */
package oracle.dbtools.raptor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Subclasses MessagesBase to reuse its lookup methods; the only fields added here are static.
 */
public class RaptorExtrasResources extends MessagesBase {

    /**
     * Fully qualified base name of the bundle, sharing this class's package and simple name; the
     * bundle files on the class path must carry this name for any lookup to find them.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.RaptorExtrasResources"; //$NON-NLS-1$
    /**
     * Eager singleton created during class initialization; the private constructor keeps it the
     * only instance, so all lookups share one loaded bundle.
     */
    private static final RaptorExtrasResources INSTANCE = new RaptorExtrasResources();
    /**
     * Keys for preference pages, their labels and their search tags; changing a value here must be
     * matched by the entry key in the bundle, or the lookup no longer finds it.
     */
    public static final String BOOKMARK_OPTIONS = "BOOKMARK_OPTIONS";
    public static final String BOOKMARK_TAGS = "BOOKMARK_TAGS";
    public static final String PREF_TAGS_CARET = "PREF_TAGS_CARET";
    public static final String PREF_TAGS_FONT = "PREF_TAGS_FONT";
    public static final String CUSTOM_SYNTAX_COLOR_OPTIONS = "CUSTOM_SYNTAX_COLOR_OPTIONS";
    public static final String PREF_TAGS_EDITOR = "PREF_TAGS_EDITOR";
    public static final String EXTENDED_PASTE = "EXTENDED_PASTE";
    public static final String LABEL_UNDO_OPTIONS = "LABEL_UNDO_OPTIONS";
    public static final String PREF_TAGS_GUTTER = "PREF_TAGS_GUTTER";

    /**
     * More option-page keys; the PREF_TAGS_ and LABEL_ entries for the same page are separate
     * keys, each looked up on its own.
     */
    public static final String PREF_TAGS_SYNTAXCOLORS = "PREF_TAGS_SYNTAXCOLORS";
    public static final String CUSTOM_FORMAT_OPTIONS = "CUSTOM_FORMAT_OPTIONS";
    public static final String ADVANCED_FORMAT_OPTIONS = "ADVANCED_FORMAT_OPTIONS";
    public static final String PREF_TAGS_UNDO = "PREF_TAGS_UNDO";
    public static final String FORMAT_OPTIONS = "FORMAT_OPTIONS";
    public static final String PREF_TAGS_DISPLAY = "PREF_TAGS_DISPLAY";
    public static final String LABEL_DISPLAY_OPTIONS = "LABEL_DISPLAY_OPTIONS";
    public static final String LABEL_EDITOR_OPTIONS = "LABEL_EDITOR_OPTIONS";
    public static final String LABEL_FONTSIZE_OPTIONS = "LABEL_FONTSIZE_OPTIONS";
    public static final String LABEL_CARET_OPTIONS = "LABEL_CARET_OPTIONS";
    public static final String LABEL_GUTTER_OPTIONS = "LABEL_GUTTER_OPTIONS";
    public static final String LABEL_SYNTAXCOLORS_OPTIONS = "LABEL_SYNTAXCOLORS_OPTIONS";
    public static final String INSIGHT_OPTIONS = "INSIGHT_OPTIONS";

    /**
     * Image keys are not marked apart from text keys, so the caller must pick the accessor,
     * getImage or getIcon, that fits the entry.
     */
    public static final String PRODUCT_ICON = "PRODUCT_ICON";
    public static final String PRODUCTEXTENSION = "PRODUCTEXTENSION";

    /**
     * Keys for preference labels, start-page entries and debugger and IDE settings pages.
     */
    public static final String USAGES_PREFS_SEARCH_TAGS = "USAGES_PREFS_SEARCH_TAGS";
    public static final String USAGES_PREFS_LABEL = "USAGES_PREFS_LABEL";
    public static final String NEW_VERSION_ALERT_LABEL = "NEW_VERSION_ALERT_LABEL";
    public static final String ORACLE_CLIENT_PREF = "ORACLE_CLIENT_PREF";
    public static final String START_PAGE_LABEL = "START_PAGE_LABEL";
    public static final String IDE_SETTINGS_WATCHES = "IDE_SETTINGS_WATCHES";
    public static final String IDE_SETTINGS_TOOLTIP = "IDE_SETTINGS_TOOLTIP";
    public static final String IDE_SETTINGS_SMART = "IDE_SETTINGS_SMART";
    public static final String IDE_SETTINGS_LOCALS = "IDE_SETTINGS_LOCALS";
    public static final String IDE_SETTINGS_BREAKPOINTS_ACTIONS = "IDE_SETTINGS_BREAKPOINTS_ACTIONS";
    public static final String IDE_SETTINGS_BREAKPOINTS = "IDE_SETTINGS_BREAKPOINTS";
    public static final String IDE_SETTINGS_STACK = "IDE_SETTINGS_STACK";
    public static final String IDE_SETTINGS_DEBUGGER = "IDE_SETTINGS_DEBUGGER";
    public static final String IDE_SETTINGS_DIAGRAM = "IDE_SETTINGS_DIAGRAM";
    public static final String IDE_SETTINGS_INSPECTOR = "IDE_SETTINGS_INSPECTOR";
    public static final String BANNER_VERSION_STRING = "BANNER_VERSION_STRING";
    public static final String GETSTARTED = "GETSTARTED";
    public static final String ONLINETUTORIALS = "ONLINETUTORIALS";
    public static final String MIGRATIONS = "MIGRATIONS";
    public static final String TRAININGRESOURCES = "TRAININGRESOURCES";
    public static final String TRAININGDATAMODELER = "TRAININGDATAMODELER";
    public static final String TUNING = "TUNING";
    public static final String DATAMODELING = "DATAMODELING";
    public static final String OPTIMIZER = "OPTIMIZER";
    public static final String TUNINGUTILS = "TUNINGUTILS";
    public static final String ONLINEDEMONSTRATIONS = "ONLINEDEMONSTRATIONS";
    public static final String DOCUMENTATION = "DOCUMENTATION";
    public static final String OTN = "OTN";
    public static final String COMMUNITY = "COMMUNITY";
    /**
     * Parser option key and the description and type keys for SQL files.
     */
    public static final String PARSER_OPTIONS = "PARSER_OPTIONS";
    public static final String SQL_FILE_ITEM_DESC = "SQL_FILE_ITEM_DESC";
    public static final String SQL_FILE_TYPE = "SQL_FILE_TYPE";

    /**
     * Start-page link and media keys; TWITTERICON here and TWITTER_ICON further down are distinct
     * keys, so each needs its own bundle entry.
     */
    public static final String SQLDEVEXCHANGE = "SQLDEVEXCHANGE";
    public static final String MEDIA = "MEDIA";
    public static final String SOCIALMEDIA = "SOCIALMEDIA";
    public static final String TWITTERICON = "TWITTERICON";
    public static final String FACEBOOKICON = "FACEBOOKICON";
    public static final String YOUTUBEICON = "YOUTUBEICON";
    public static final String TWITTER = "TWITTER";
    public static final String FACEBOOK = "FACEBOOK";
    public static final String YOUTUBE = "YOUTUBE";
    public static final String WHATSNEW = "WHATSNEW";
    public static final String RELEASENOTES = "RELEASENOTES";
    public static final String NEWTOSQL = "NEWTOSQL";
    public static final String SQLDOCUMENTATION = "SQLDOCUMENTATION";
    public static final String DBDOCUMENTATION = "DBDOCUMENTATION";
    public static final String FEATUREDONLINEDEMONSTRATIONS = "FEATUREDONLINEDEMONSTRATIONS";
    public static final String REPORTING = "REPORTING";
    public static final String DATAPUMP = "DATAPUMP";
    public static final String BLOGS = "BLOGS";
    /**
     * Context-menu keys for connection folders and file-filter keys for TNS files.
     */
    public static final String FOLDERS_CTX_REMOVE_CONN = "FOLDERS_CTX_REMOVE_CONN";
    public static final String FOLDERS_CTX_REMOVE = "FOLDERS_CTX_REMOVE";
    public static final String FOLDERS_CTX_RENAME = "FOLDERS_CTX_RENAME";
    public static final String FOLDERS_CTX_NAME = "FOLDERS_CTX_NAME";
    public static final String TNS_FILE_FILTER_DESC = "TNS_FILE_FILTER_DESC";
    public static final String TNS_FILE_FILTER = "TNS_FILE_FILTER";
    public static final String DISC_CONN_CMD_LABEL = "DISC_CONN_CMD_LABEL";
    public static final String CHANGE_LOGGING_LEVEL = "CHANGE_LOGGING_LEVEL";
    public static final String VIEW_ALL_LOGS = "VIEW_ALL_LOGS";
    public static final String NAVIGATOR_NEW_LOCAL_CONN_LABEL = "NAVIGATOR_NEW_LOCAL_CONN_LABEL";
    public static final String BROWSE_UNSUPPORTED = "BROWSE_UNSUPPORTED";
    public static final String TASK_PROGRESS_LABEL = "TASK_PROGRESS_LABEL";
    public static final String DATABASE_MENU_LABEL = "DATABASE_MENU_LABEL";
    public static final String SQLDEVMIGRATIONS = "SQLDEVMIGRATIONS";
    public static final String SWITCH_ACTIVE_VIEW_MENU = "SWITCH_ACTIVE_VIEW_MENU";
    public static final String DISC_CONN_CMD_FROM_FOLDER_LABEL = "DISC_CONN_CMD_FROM_FOLDER_LABEL";
    public static final String SWITCH_ACTIVE_VIEW_ACTION = "SWITCH_ACTIVE_VIEW_ACTION";
    /**
     * Message keys, read with getString, or with format when the bundle entry carries
     * placeholders.
     */
    public static final String AUTOIMP_SUCCESS_MSG = "AUTOIMP_SUCCESS_MSG";
    public static final String AUTOIMP_FAILED_MSG = "AUTOIMP_FAILED_MSG";
    public static final String TNS_ENTRY_ADDED = "TNS_ENTRY_ADDED";
    public static final String CONNS_CLOSED_MESSAGE = "CONNS_CLOSED_MESSAGE";
    public static final String NO_TNS_ENTRIES = "NO_TNS_ENTRIES";
    public static final String AUTOIMP_START_MSG = "AUTOIMP_START_MSG";
    /**
     * Mixed case unlike its neighbours, yet the value is still the same text as the name.
     */
    public static final String _Recent_Objects = "_Recent_Objects";
    public static final String FILES_FOLDER = "FILES_FOLDER";
    public static final String SHOW_ON_STARTUP = "SHOW_ON_STARTUP";

    /**
     * Second set of icon keys, spelled with underscores and separate from the unseparated icon
     * keys above.
     */
    public static final String TWITTER_ICON = "TWITTER_ICON";
    public static final String ORACLE_ICON = "ORACLE_ICON";
    public static final String YOUTUBE_ICON = "YOUTUBE_ICON";
    public static final String FACEBOOK_ICON = "FACEBOOK_ICON";
    public static final String DBCOPY = "DBCOPY";
    public static final String OVERVIEWVIDEO = "OVERVIEWVIDEO";
    public static final String CERTIFICATIONS = "CERTIFICATIONS";
    public static final String ORACLETIMESTEN = "ORACLETIMESTEN";
    public static final String ORACLEAPP = "ORACLEAPP";
    public static final String ORACLEOLAP = "ORACLEOLAP";
    public static final String FEATUREDTUTORIALS = "FEATUREDTUTORIALS";
    public static final String TUTORIALALL = "TUTORIALALL";
    public static final String ORACLESPATIAL = "ORACLESPATIAL";
    public static final String SQDEVFORUM = "SQDEVFORUM";
    public static final String TP_INFO = "TP_INFO";
    public static final String SQLOTN = "SQLOTN";
    public static final String TASK_PROGRESS_ICON = "TASK_PROGRESS_ICON";
    public static final String ORACLEDATAMINING = "ORACLEDATAMINING";
    public static final String SQLDEVDATAMODELER = "SQLDEVDATAMODELER";
    public static final String OTNFULL = "OTNFULL";
    public static final String SQLDOCUMENTATIONFULL = "SQLDOCUMENTATIONFULL";
    public static final String DBDOCUMENTATIONFULL = "DBDOCUMENTATIONFULL";

    /**
     * Private so INSTANCE stays the only object; the class's own loader is handed to the base
     * class together with the bundle name.
     */
    private RaptorExtrasResources() {
        super(BUNDLE_NAME, RaptorExtrasResources.class.getClassLoader());
    }

    /**
     * Exposes the underlying bundle for callers that need the ResourceBundle itself, for example
     * to enumerate its keys.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Text lookup; what comes back for a missing key is decided by getStringImpl in MessagesBase,
     * not here.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Shorter alias that just calls getString, so both give the same result for a key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Image lookup by key, delegated to the shared instance like the text lookups.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Fills the key's pattern with params; varargs allow no arguments, in which case params is an
     * empty array, while format(KEY, 3) passes a one-element array.
     */
    public static String format(String key, Object... params) {
        return INSTANCE.formatImpl(key, params);
    }
	/**
	 * Icon lookup by key, delegated to the shared instance.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl( key );
	}

	/**
	 * Returns a boxed Integer, so a caller unboxing it to int gets a NullPointerException if null
	 * comes back.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl( key );
	}


}
