/*
 * Holds the key names of this package's resource bundle as string constants and offers static
 * accessors that look them up. A single private instance is built when the class is first loaded.
 * It is bound to the bundle named after this class and loaded through this class's class loader.
 * Every static method forwards to a matching implementation method that this instance inherits
 * from MessagesBase. Callers pass one of the constants, such as ADD_CHILD_BTN, to getString,
 * format, getIcon or the other accessors to fetch localized text, images, icons or integers.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Each accessor is static and shares one instance, so callers never construct or hold a ReportArb
 * themselves.
 */
public class ReportArb extends MessagesBase 
{
	/**
	 * Each constant's value is spelled exactly like its name, so the string handed to the lookup
	 * methods is the key as written in the bundle. Changing a value without changing the bundle
	 * entry breaks that lookup.
	 */
	public static final String MASTER_REPORT_NAME = "MASTER_REPORT_NAME";
	public static final String HTML_FILE_FAILURE = "HTML_FILE_FAILURE";
	public static final String CLEAR_ALL = "CLEAR_ALL";
	public static final String OPENING_CONNECTION = "OPENING_CONNECTION";
	public static final String LARGER_VIEW = "LARGER_VIEW";
	public static final String REPORT_TYPE_NODE = "REPORT_TYPE_NODE";
	public static final String TABLE_NODE = "TABLE_NODE";
	public static final String VIEW_ONLY = "VIEW_ONLY";
	public static final String DELETE_FOLDER_TITLE = "DELETE_FOLDER_TITLE";
	public static final String CHILD_NODE = "CHILD_NODE";
	public static final String DRILL_DOWN_NAME_MISSING = "DRILL_DOWN_NAME_MISSING";
	public static final String PDF_NODE = "PDF_NODE";
	public static final String DELETE_FOLDER_CONFIRM = "DELETE_FOLDER_CONFIRM";
	public static final String SQL_NODE = "SQL_NODE";
	public static final String LAUNCH_URI_LABEL = "LAUNCH_URI_LABEL";
	public static final String TEST_REPORT_ERROR_SQL_MISSING = "TEST_REPORT_ERROR_SQL_MISSING";
	public static final String MOVE_UP = "MOVE_UP";
	public static final String SECURITY_NODE = "SECURITY_NODE";
	public static final String CHILD_REQUIRE_BINDS = "CHILD_REQUIRE_BINDS";
	public static final String EDIT_REPORT_TITLE = "EDIT_REPORT_TITLE";
	public static final String HEADER_FOOTER_NODE = "HEADER_FOOTER_NODE";
	public static final String STYLE = "STYLE";
	public static final String REMOVE_CHILD_ICON = "REMOVE_CHILD_ICON";
	public static final String STYLE_CHILD_UNVIEWABLE = "STYLE_CHILD_UNVIEWABLE";
	public static final String SQL_VARIANT_ADD_VARIANT = "SQL_VARIANT_ADD_VARIANT";
	public static final String FILE_FILTER_TEXT_NAME = "FILE_FILTER_TEXT_NAME";
	public static final String SQL_LABEL = "SQL_LABEL";
	public static final String OPEN_FILE_ICON = "OPEN_FILE_ICON";
	public static final String CHILD_RPT_NAME_MISSING = "CHILD_RPT_NAME_MISSING";
	public static final String TOOLTIP = "TOOLTIP";
	public static final String REPORT_CODE_ICON = "REPORT_CODE_ICON";
	public static final String SECURITY_MASTER_REPORT = "SECURITY_MASTER_REPORT";
	public static final String LAUNCH_BROWSER_FAILURE_TITLE = "LAUNCH_BROWSER_FAILURE_TITLE";
	public static final String PAGE_LAYOUT_NODE = "PAGE_LAYOUT_NODE";
	public static final String HTML_FILES_FILTER = "HTML_FILES_FILTER";
	public static final String TEST_REPORT_ICON = "TEST_REPORT_ICON";
	public static final String TEST_REPORT_TITLE = "TEST_REPORT_TITLE";
	public static final String REPORT_NODE = "REPORT_NODE";
	public static final String SQL_VARIANT_MAX_VERSION = "SQL_VARIANT_MAX_VERSION";
	public static final String TEST_REPORT_ERROR_TITLE = "TEST_REPORT_ERROR_TITLE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String FILE_FILTER_SQL_NAME = "FILE_FILTER_SQL_NAME";
	public static final String MASTER_RPT_NAME_EXISTS = "MASTER_RPT_NAME_EXISTS";
	public static final String SECURITY_CHILD_REPORT = "SECURITY_CHILD_REPORT";
	public static final String MASTER_RPT_NAME_MISSING = "MASTER_RPT_NAME_MISSING";
	public static final String DELETE_REPORT_TITLE = "DELETE_REPORT_TITLE";
	public static final String REPORT_GAUGE_ICON = "REPORT_GAUGE_ICON";
	public static final String CREATE_REPORT_TITLE = "CREATE_REPORT_TITLE";
	public static final String REPORT_ERROR_TITLE = "REPORT_ERROR_TITLE";
	public static final String CHILD_REPORT_NODE = "CHILD_REPORT_NODE";
	public static final String FOLDER_NAME_EXISTS = "FOLDER_NAME_EXISTS";
	public static final String REMOVE_CHILD_BTN = "REMOVE_CHILD_BTN";
	public static final String CELL_LAYOUT_NODE = "CELL_LAYOUT_NODE";
	public static final String HTML_GENERATION_ERROR = "HTML_GENERATION_ERROR";
	public static final String COLUMN_ALIAS_NODE = "COLUMN_ALIAS_NODE";
	public static final String SQL_VERSIONS = "SQL_VERSIONS";
	public static final String GENERATING_HTML = "GENERATING_HTML";
	public static final String CREATE_FOLDER_TITLE = "CREATE_FOLDER_TITLE";
	public static final String MASTER_RPT_SQL_MISSING = "MASTER_RPT_SQL_MISSING";
	public static final String FOLDER_ERROR = "FOLDER_ERROR";
	public static final String CHOOSE_FILE = "CHOOSE_FILE";
	public static final String MASTER_STYLE = "MASTER_STYLE";
	public static final String DRILL_DOWN_REPORT_MISSING = "DRILL_DOWN_REPORT_MISSING";
	public static final String TABLE_LAYOUT_NODE = "TABLE_LAYOUT_NODE";
	public static final String CHILD_NAME = "CHILD_NAME";
	public static final String CREATE_REPORT_MENU_ITEM = "CREATE_REPORT_MENU_ITEM";
	public static final String REPORT_TYPE_ICON = "REPORT_TYPE_ICON";
	public static final String VIEWABLE = "VIEWABLE";
	public static final String SQL_ICON = "SQL_ICON";
	public static final String REPORT_TABLE_ICON = "REPORT_TABLE_ICON";
	public static final String DRILL_DOWN_NODE = "DRILL_DOWN_NODE";
	public static final String STATUS = "STATUS";
	public static final String CHILD_RPT_NAME_EXISTS = "CHILD_RPT_NAME_EXISTS";
	public static final String COLUMN_ICON = "COLUMN_ICON";
	public static final String FILE_FILTER_ALL = "FILE_FILTER_ALL";
	public static final String PROPERTY_NODE = "PROPERTY_NODE";
	public static final String QUERYING_COLUMN_DATA = "QUERYING_COLUMN_DATA";
	public static final String SQL_VARIANT_REMOVE_VARIANT = "SQL_VARIANT_REMOVE_VARIANT";
	public static final String GENERATE_HTML_TITLE = "GENERATE_HTML_TITLE";
	public static final String LAUNCH_BROWSER_NOT_SUPPORTED = "LAUNCH_BROWSER_NOT_SUPPORTED";
	public static final String FOLDER_NAME_MISSING = "FOLDER_NAME_MISSING";
	public static final String BROWSE_LABEL = "BROWSE_LABEL";
	public static final String HTML_CONNECTION_FAILURE = "HTML_CONNECTION_FAILURE";
	public static final String OPEN_FILE = "OPEN_FILE";
	public static final String SQL = "SQL";
	public static final String NAME = "NAME";
	public static final String DELETE_REPORT_CONFIRM = "DELETE_REPORT_CONFIRM";
	public static final String REPORT_CHART_ICON = "REPORT_CHART_ICON";
	public static final String DEST_HTML_FILE_LABEL = "DEST_HTML_FILE_LABEL";
	public static final String TEST_REPORT = "TEST_REPORT";
	public static final String ADD_CHILD_ICON = "ADD_CHILD_ICON";
	public static final String COLUMN_LAYOUT_NODE = "COLUMN_LAYOUT_NODE";
	public static final String SELECT_REPORT_HTML_FILE = "SELECT_REPORT_HTML_FILE";
	public static final String ADD_CHILD_BTN = "ADD_CHILD_BTN";
	public static final String EDIT_FOLDER_TITLE = "EDIT_FOLDER_TITLE";
	public static final String GAUGE_NODE = "GAUGE_NODE";
	public static final String MOVE_DOWN = "MOVE_DOWN";
	public static final String COLUMN_SIZE_NODE = "COLUMN_SIZE_NODE";
	public static final String BINDS_NODE = "BINDS_NODE";
	public static final String INCLUDE_TIME_STAMP = "INCLUDE_TIME_STAMP";
	public static final String REMOVE_CHILD = "REMOVE_CHILD";
	public static final String DELETE_FOLDER_CONTENTS_CONFIRM = "DELETE_FOLDER_CONTENTS_CONFIRM";
	public static final String ALL_FILES_FILTER = "ALL_FILES_FILTER";
	public static final String CHILD_REPORT = "CHILD_REPORT";
	public static final String FILE_FILTER_TEXT_EXT = "FILE_FILTER_TEXT_EXT";
	public static final String FILE_FILTER_SQL_EXT = "FILE_FILTER_SQL_EXT";
	public static final String BLOB_NODE = "BLOB_NODE";
	public static final String ADVANCED = "ADVANCED";
	public static final String LAUNCH_BROWSER_ERROR = "LAUNCH_BROWSER_ERROR";
	public static final String ADD_CHILD = "ADD_CHILD";
	public static final String CHART_NODE = "CHART_NODE";
	public static final String CONNECTION_LABEL = "CONNECTION_LABEL";
	public static final String REPORT_ICON = "REPORT_ICON";
	public static final String REPORT_DBMSOUTPUT_ICON = "REPORT_DBMSOUTPUT_ICON";
	public static final String SQL_VARIANT_MIN_VERSION = "SQL_VARIANT_MIN_VERSION";
  
	/**
	 * Matches this class's fully qualified name, so the bundle is resolved under that base name in
	 * this same package, following the usual ResourceBundle rules for properties files or bundle
	 * classes.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.report.ui.ReportArb";
	/**
	 * Created during static initialization. BUNDLE_NAME is a compile-time constant, so the
	 * constructor always sees it set. Every static accessor below goes through this one object.
	 */
	private static final ReportArb INSTANCE = new ReportArb();
  
	/**
	 * Private, so INSTANCE is the only object of this class. Passing this class's own loader makes
	 * the bundle be looked up next to this class rather than through whatever loader the caller
	 * uses.
	 */
	private ReportArb()
	{
		super(BUNDLE_NAME, ReportArb.class.getClassLoader());
	}
  
	/**
	 * Gives raw access to the loaded bundle for callers that need more than single-key lookups,
	 * such as iterating keys or handing the bundle to another API.
	 */
	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Main text lookup. The key should be one of the constants above; what happens for a key
	 * absent from the bundle is decided by getStringImpl, not here.
	 */
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Short alias that goes through getString, so both names return the same text for the same
	 * key.
	 */
	public static String get(String key)
	{
		return getString(key);
	}
	/**
	 * Resolves the key to an AWT Image through getImageImpl; use it with keys whose bundle entry
	 * names an image.
	 */
	public static Image getImage(String key)
	{
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Fetches the text for the key and fills its placeholders from args through formatImpl. When
	 * called with no extra arguments, args is an empty array, not null.
	 */
	public static String format(String key, Object... args)
	{
		return INSTANCE.formatImpl(key, args);
	}

	/**
	 * Swing Icon counterpart of getImage, resolved through getIconImpl.
	 */
	public static Icon getIcon(String key)
	{
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Numeric lookup delegated to getIntegerImpl. The result is boxed, so callers assigning it to
	 * an int unbox it.
	 */
	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}	
}
