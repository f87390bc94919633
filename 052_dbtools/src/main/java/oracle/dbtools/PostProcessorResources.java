/*
 * Supplies the post-processing step's localized text through static calls keyed by the String
 * constants, which name entries in the bundle given by BUNDLE_NAME. Every accessor forwards to one
 * private INSTANCE, which MessagesBase sets up from the bundle name and this class's loader.
 * Lookup, formatting and missing-key handling all live in MessagesBase.
 */
package oracle.dbtools;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A ResourceBundle
 */
public class PostProcessorResources extends MessagesBase
{
	/**
	 * The value of each key equals its constant name, so code may use the constant or the same
	 * literal string; both must match an entry in the bundle.
	 */
	public static final String POST_BLOCK_REPORT_DESC = "POST_BLOCK_REPORT_DESC";

	public static final String POST_BANNER_CHECKS = "POST_BANNER_CHECKS";

	public static final String POST_PROPERTY_FILE_LOCATION = "POST_PROPERTY_FILE_LOCATION";

	public static final String POST_NUM_SOURCE_SCHEMAS_IN_DB = "POST_NUM_SOURCE_SCHEMAS_IN_DB";

	public static final String POST_BLOCK = "POST_BLOCK";

	public static final String POST_NUM_SCHEMAS_ANALYZED = "POST_NUM_SCHEMAS_ANALYZED";

	public static final String POST_FATAL_CHECKS = "POST_FATAL_CHECKS";

	public static final String POST_PASSING_CHECKS = "POST_PASSING_CHECKS";

	public static final String POST_BLOCKING_CHECKS = "POST_BLOCKING_CHECKS";

	public static final String POST_INFO = "POST_INFO";

	public static final String POST_PASS_REPORT_DESC = "POST_PASS_REPORT_DESC";

	public static final String POST_BANNER = "POST_BANNER";

	public static final String POST_INFO_REPORT_DESC = "POST_INFO_REPORT_DESC";

	public static final String POST_SUPPLY_MODEL = "POST_SUPPLY_MODEL";

	public static final String POST_REPORT_LOCATIONS = "POST_REPORT_LOCATIONS";

	public static final String POST_OVERALL = "POST_OVERALL";

	public static final String POST_BANNER_NO_VERSION = "POST_BANNER_NO_VERSION";

	public static final String POST_WARN_REPORT_DESC = "POST_WARN_REPORT_DESC";

	public static final String POST_NUM_CHECKS_RUN = "POST_NUM_CHECKS_RUN";

	public static final String POST_PASS = "POST_PASS";

	public static final String POST_FATAL = "POST_FATAL";

	public static final String POST_ANALYSED_REP = "POST_ANALYSED_REP";

	public static final String POST_FATAL_REPORT_DESC = "POST_FATAL_REPORT_DESC";

	public static final String POST_OVERALL2 = "POST_OVERALL2";

	public static final String POST_INFO_CHECKS = "POST_INFO_CHECKS";

	public static final String POST_WARN = "POST_WARN";

	public static final String POST_RELEVANT_OBJECTS = "POST_RELEVANT_OBJECTS";

	public static final String POST_TEMPORARY_PERMANENT_VERSION = "POST_TEMPORARY_PERMANENT_VERSION";

	public static final String POST_WARNING_CHECKS = "POST_WARNING_CHECKS";
	/**
	 * Bundle base name, the same as this class's fully qualified name, resolved through this
	 * class's loader.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.PostProcessorResources"; //$NON-NLS-1$

	/**
	 * Private, so the INSTANCE field is the only object and every static call shares its loaded
	 * bundle.
	 */
	private PostProcessorResources()
	{
		super(BUNDLE_NAME, PostProcessorResources.class.getClassLoader());
	}
	
	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}
		
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	public static String get(String key)
	{
		return getString(key);
	}
	
	public static Image getImage(String key)
	{
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Arguments are forwarded as one array to formatImpl; a call with none passes an empty array.
	 */
	public static String format(String key, Object... arguments)
	{
		return INSTANCE.formatImpl(key, arguments);
	}
	
	public static Icon getIcon(String key)
	{
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}

	/**
	 * Created once during class initialization, before any accessor body can run; every static
	 * method reads it.
	 */
	private static final PostProcessorResources INSTANCE = new PostProcessorResources();


}
