/*
 * Gives the rest of the tool one static entry point for localized text, images, icons, integers
 * and formatted messages, all looked up by key in the resource bundle named by BUNDLE_NAME. The
 * public String constants are those keys. Each static accessor forwards to the single private
 * INSTANCE, which hands the bundle name and this class's loader to MessagesBase. The inherited
 * *Impl methods do all lookup and formatting, so MessagesBase decides what happens when a key is
 * missing.
 */
package oracle.dbtools;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A ResourceBundle
 */
public class CpatResources extends MessagesBase
{
	/**
	 * Each key constant's value spells its own name. Passing the literal string is therefore the
	 * same as passing the constant; MigrateAdvisorCommand, for example, looks up "CPCMPD_CONN" and
	 * "CP" as literals. Renaming a constant's value without also changing the bundle entry breaks
	 * every lookup that uses it.
	 */
	public static final String CPPAR_INVALID_CMD = "CPPAR_INVALID_CMD";

	public static final String CP_EXEC = "CP_EXEC";

	public static final String HTML_SOURCE_VERSION = "HTML_SOURCE_VERSION";

	public static final String CPPAR_INVALID_OPT = "CPPAR_INVALID_OPT";

	public static final String CPPRE_CPAT1009 = "CPPRE_CPAT1009";

	public static final String CPEXE_CPAT_ARG_ERR = "CPEXE_CPAT_ARG_ERR";

	public static final String HTML_DETAIL_TITLE = "HTML_DETAIL_TITLE";

	public static final String HTML_COMMAND_LINE = "HTML_COMMAND_LINE";

	public static final String HTML_SOURCE_NAME = "HTML_SOURCE_NAME";

	public static final String CPPRE_OPERATION = "CPPRE_OPERATION";

	public static final String HTML_DETAIL_RESULT = "HTML_DETAIL_RESULT";

	public static final String CPPRE_OUTDIR_NOT_CREATE = "CPPRE_OUTDIR_NOT_CREATE";

	public static final String HTML_DETAIL_SCOPE = "HTML_DETAIL_SCOPE";

	public static final String HTML_ANALYZED = "HTML_ANALYZED";

	public static final String CP_HELP_SYNTAX = "CP_HELP_SYNTAX";

	public static final String CP_HELP_EXAMPLES = "CP_HELP_EXAMPLES";

	public static final String HTML_VERSION = "HTML_VERSION";

	public static final String CPPRE_PROP_FILE_NOT_FILE = "CPPRE_PROP_FILE_NOT_FILE";

	public static final String HTML_SOURCE_SID = "HTML_SOURCE_SID";

	public static final String CPPAR_INVALID_VALUE = "CPPAR_INVALID_VALUE";

	public static final String CPPAR_MISSING_OPT_VALUE = "CPPAR_MISSING_OPT_VALUE";

	public static final String HTML_SOURCE_HOST = "HTML_SOURCE_HOST";

	public static final String HTML_REPORT_DATE = "HTML_REPORT_DATE";

	public static final String CPMOD_FILE_NOT_RENAME = "CPMOD_FILE_NOT_RENAME";

	public static final String HTML_CHECK_NAME_TITLE = "HTML_CHECK_NAME_TITLE";

	public static final String CP_GEN = "CP_GEN";

	public static final String CPPRE_INVALID_SCHEMA = "CPPRE_INVALID_SCHEMA";

	public static final String HTML_SOURCE_SCHEMAS = "HTML_SOURCE_SCHEMAS";

	public static final String CPPRE_CD_NOT_WRITABLE = "CPPRE_CD_NOT_WRITABLE";

	public static final String CPPRE_OPTS_CONFLICT = "CPPRE_OPTS_CONFLICT";
	
	public static final String HTML_SOURCE_CREATED = "HTML_SOURCE_CREATED";

	public static final String CPPRE_OUTDIR_NOT_DIRECTORY = "CPPRE_OUTDIR_NOT_DIRECTORY";

	public static final String HTML_DETAIL_HEADING = "HTML_DETAIL_HEADING";

	public static final String CP_PARSE = "CP_PARSE";

	public static final String CPPRE_NAME_VALUE = "CPPRE_NAME_VALUE";

	public static final String HTML_SOURCE_USER = "HTML_SOURCE_USER";

	public static final String CPCMD_JSON_DELETE = "CPCMD_JSON_DELETE";

	public static final String HTML_DETAIL_NAME = "HTML_DETAIL_NAME";

	public static final String CPPAR_INVALID_OPT_OPERATION = "CPPAR_INVALID_OPT_OPERATION";

	public static final String CPPRE_OPTION_SETTINGS = "CPPRE_OPTION_SETTINGS";

	public static final String HTML_DETAIL_SQL_SHOW = "HTML_DETAIL_SQL_SHOW";

	public static final String HTML_DETAIL_ACTION = "HTML_DETAIL_ACTION";

	public static final String HTML_DETAIL_IMPACT = "HTML_DETAIL_IMPACT";

	public static final String HTML_MAIN_HEADING = "HTML_MAIN_HEADING";

	public static final String CPPRE_PROPS_FILE_NOT_VALID = "CPPRE_PROPS_FILE_NOT_VALID";

	public static final String CPPRE_CD_NOT_DIRECTORY = "CPPRE_CD_NOT_DIRECTORY";

	public static final String HTML_DETAIL_ISSUE = "HTML_DETAIL_ISSUE";

	public static final String CPPRE_OUTDIR_NOT_WRITABLE = "CPPRE_OUTDIR_NOT_WRITABLE";

	public static final String HTML_CHECKS_TITLE = "HTML_CHECKS_TITLE";

	public static final String CPPAR_INVALID_OPT_VALUE = "CPPAR_INVALID_OPT_VALUE";

	public static final String CPPRE_PROP_FILE_NOT_EXIST = "CPPRE_PROP_FILE_NOT_EXIST";

	public static final String CPCMPD_CONN = "CPCMPD_CONN";

	public static final String CPPRE_OUTDIR_NOT_EXIST = "CPPRE_OUTDIR_NOT_EXIST";

	public static final String CPPRE_INVALID_VALUE = "CPPRE_INVALID_VALUE";

	public static final String CP_PREPROCESS = "CP_PREPROCESS";

	public static final String CPPRE_CD_NOT_EXIST = "CPPRE_CD_NOT_EXIST";

	public static final String CP = "CP";

	public static final String HTML_DETAIL_SQL = "HTML_DETAIL_SQL";

	public static final String CPPRE_INVALID_SCHEMA_NAME = "CPPRE_INVALID_SCHEMA_NAME";

	public static final String CPPRE_CPAT1010 = "CPPRE_CPAT1010";

	public static final String CP_HELP = "CP_HELP";

	public static final String CPPRE_TARGET_TYPE_ERR = "CPPRE_TARGET_TYPE_ERR";

	public static final String HTML_MAIN_TITLE = "HTML_MAIN_TITLE";

	public static final String CPPRE_PROP_FILE_NOT_READABLE = "CPPRE_PROP_FILE_NOT_READABLE";

	public static final String HTML_CHECK_OBJECT_TITLE = "HTML_CHECK_OBJECT_TITLE";

	public static final String CPEXEC_INFORMATIONAL_MESSAGE = "CPEXEC_INFORMATIONAL_MESSAGE";

	public static final String HTML_DETAIL_TARGET = "HTML_DETAIL_TARGET";

	public static final String HTML_CHECK_SUMMARY = "HTML_CHECK_SUMMARY";

	public static final String ARGS_CLEARED = "ARGS_CLEARED";

	public static final String CPPRE_INVALID_LIST = "CPPRE_INVALID_LIST";

	public static final String CPPRE_CPAT1011 = "CPPRE_CPAT1011";

	public static final String CPPRE_CPAT1012 = "CPPRE_CPAT1012";
	/**
	 * Base name of the bundle, equal to this class's fully qualified name. It is handed to
	 * MessagesBase together with this class's loader, so the bundle is resolved through the same
	 * loader that loaded the class.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.CpatResources"; //$NON-NLS-1$

	/**
	 * Private, so the INSTANCE field below is the only object of this class and every lookup goes
	 * through it.
	 */
	private CpatResources()
	{
		super(BUNDLE_NAME, CpatResources.class.getClassLoader());
	}
	
	/**
	 * Returns the ResourceBundle held by the single instance, for callers that need the raw bundle
	 * rather than a single string.
	 */
	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}
		
	/**
	 * Delegates to the inherited getStringImpl; the result for an unknown key is whatever
	 * MessagesBase returns.
	 */
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Short alias that gives exactly the same result as getString.
	 */
	public static String get(String key)
	{
		return getString(key);
	}
	
	/**
	 * Image lookup by key, resolved by MessagesBase against this bundle.
	 */
	public static Image getImage(String key)
	{
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * The varargs reach formatImpl as one array. A call with no arguments passes an empty array,
	 * and three arguments arrive as an array of length three.
	 */
	public static String format(String key, Object... arguments)
	{
		return INSTANCE.formatImpl(key, arguments);
	}
	
	/**
	 * Icon lookup by key, resolved by MessagesBase.
	 */
	public static Icon getIcon(String key)
	{
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Integer lookup by key; how the bundle text is parsed and what a missing or non-numeric entry
	 * gives are up to MessagesBase.
	 */
	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}

	/**
	 * Built during class initialization, which finishes before the body of any static accessor
	 * runs, so the accessors always find it set. It is the only holder of the loaded bundle.
	 */
	private static final CpatResources INSTANCE = new CpatResources();

}
