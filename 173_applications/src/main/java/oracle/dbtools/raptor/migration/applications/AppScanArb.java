/*
 * Gives static access to the resource bundle named by BUNDLE_NAME. Every static method forwards to
 * one private instance, which calls the inherited MessagesBase method of the same name with an
 * Impl suffix. The string constants are the lookup keys, and each constant's value equals its own
 * name, so callers pass constants instead of literal text. Strings, formatted strings, images,
 * icons and integers all come from the same bundle through this instance.
 */
package oracle.dbtools.raptor.migration.applications;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class AppScanArb extends MessagesBase {
	/**
	 * Each key's value must match an entry in the bundle exactly, because the value itself is the
	 * lookup key. Renaming a value here without renaming the bundle entry breaks every lookup that
	 * uses it.
	 */
	public static final String APPSCAN_SUODIR = "APPSCAN_SUODIR";
	public static final String APPSCAN_ICON = "APPSCAN_ICON";
	public static final String APPSCAN_WELCOME_SHOW_LABEL = "APPSCAN_WELCOME_SHOW_LABEL";
	public static final String APPSCAN_RULES_DIR = "APPSCAN_RULES_DIR";
	public static final String APPSCAN_DUPNAME = "APPSCAN_DUPNAME";
	public static final String APPSCAN_USE_CUSTOM_RULES = "APPSCAN_USE_CUSTOM_RULES";
	public static final String APPSCAN_PRJOVIEW = "APPSCAN_PRJOVIEW";
	public static final String APPSCAN_ACTIONS = "APPSCAN_ACTIONS";
	public static final String SCAN_APP = "SCAN_APP";
	public static final String APPSCAN_IGNORE = "APPSCAN_IGNORE";
	public static final String APPSCAN_TITLE = "APPSCAN_TITLE";
	public static final String APPSCAN_WELCOMESTR = "APPSCAN_WELCOMESTR";
	public static final String APPSCAN_OUTPUT_DIR = "APPSCAN_OUTPUT_DIR";
	public static final String CL_APPSCAN_DIR_OR_FILE = "CL_APPSCAN_DIR_OR_FILE";
	public static final String WIZARD_IMAGE = "WIZARD_IMAGE";
	public static final String APPSCAN_DATABASE_TYPE = "APPSCAN_DATABASE_TYPE";
	public static final String APPSCAN_NAME = "APPSCAN_NAME";
	public static final String APPSCAN_BUTTON_BROWSE = "APPSCAN_BUTTON_BROWSE";
	public static final String APPSCAN_DESCRIPTION = "APPSCAN_DESCRIPTION";
	public static final String APPSCAN_WELCOME = "APPSCAN_WELCOME";
	public static final String APPSCAN_RULES = "APPSCAN_RULES";
	public static final String APPSCAN_TITLE2 = "APPSCAN_TITLE2";
	public static final String BROWSE_DIRECTORY = "BROWSE_DIRECTORY";
	public static final String APPSCAN_LBLPROJECT = "APPSCAN_LBLPROJECT";
	public static final String APPSCAN_WIZ_TITLE = "APPSCAN_WIZ_TITLE";
	public static final String APPSCAN_SUMMARY = "APPSCAN_SUMMARY";
	public static final String APPSCAN_SUDESC = "APPSCAN_SUDESC";
	public static final String APPSCAN_OUTPUT = "APPSCAN_OUTPUT";
	public static final String APPSCAN_DEFAULT_APPDESC = "APPSCAN_DEFAULT_APPDESC";
	public static final String APPSCAN_DEFAULT_APPNAME = "APPSCAN_DEFAULT_APPNAME";
	public static final String APP_DESC_LABEL = "APP_DESC_LABEL";
	public static final String APPSCAN_FILEPANEL_LABEL = "APPSCAN_FILEPANEL_LABEL";
	public static final String APPSCAN_TEST_LABEL = "APPSCAN_TEST_LABEL";
	public static final String APPSCAN_SUMMARY_TITLE = "APPSCAN_SUMMARY_TITLE";
	public static final String APPSCAN_OVERVIEW = "APPSCAN_OVERVIEW";
	public static final String APPSCAN_PRJNEW = "APPSCAN_PRJNEW";
	public static final String APPSCAN_REPLACEMENT = "APPSCAN_REPLACEMENT";
	public static final String APPSCAN_INPLACE = "APPSCAN_INPLACE";
	public static final String APPSCAN_OUTPUT_ACTIONS = "APPSCAN_OUTPUT_ACTIONS";
	public static final String APPSCAN_NAME_TOOLTIP = "APPSCAN_NAME_TOOLTIP";
	public static final String APPSCAN_PRJEXISTING = "APPSCAN_PRJEXISTING";
	public static final String APPSCAN_SCANNING_APPLICATION = "APPSCAN_SCANNING_APPLICATION";
	public static final String APPSCAN_APP_DIR = "APPSCAN_APP_DIR";
	public static final String APPSCAN_PROJECT = "APPSCAN_PROJECT";
	public static final String APPSCAN_BUTTON_BROWSE_ALTS = "APPSCAN_BUTTON_BROWSE_ALTS";
	public static final String APPSCAN_REPOSITORY = "APPSCAN_REPOSITORY";
	public static final String CL_APPSCAN_NO_CAP_MODEL = "CL_APPSCAN_NO_CAP_MODEL";
	public static final String APPSCAN_BUTTON_BROWSE_ALTE = "APPSCAN_BUTTON_BROWSE_ALTE";
	public static final String APPSCAN_FILESELECTION = "APPSCAN_FILESELECTION";
	public static final String APPSCAN_SUMNAME = "APPSCAN_SUMNAME";
	public static final String APPSCAN_DETAILS = "APPSCAN_DETAILS";
	public static final String CL_APPSCAN_UNKNOWN_DATABASE = "CL_APPSCAN_UNKNOWN_DATABASE";
	
	/**
	 * The bundle base name equals this class's fully qualified name, and the constructor hands it
	 * to MessagesBase.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.migration.applications.AppScanArb";
	/**
	 * Created eagerly when the class initializes, so the bundle is set up before any static lookup
	 * runs. Every static method below relies on this single instance.
	 */
	private static final AppScanArb INSTANCE = new AppScanArb();

	/**
	 * Private, so INSTANCE is the only object of this class and callers go through the static
	 * methods.
	 */
	private AppScanArb() {
		// Passing this class's own class loader ties bundle resolution to the loader that loaded
		// AppScanArb, not the caller's.
		super(BUNDLE_NAME, AppScanArb.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Same as getString; it simply delegates to it.
	 */
	public static String get(final String key) {
		return getString(key);
	}

	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * The varargs array goes to formatImpl unchanged. A call with no arguments passes an empty
	 * array, not null.
	 */
	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
