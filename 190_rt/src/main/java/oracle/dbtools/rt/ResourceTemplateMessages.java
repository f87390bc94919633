/*
 * Looks up localized message text for this package from one resource bundle. The bundle is loaded
 * once, for the default locale, by a private singleton. The static helpers forward to instance
 * methods on that singleton. The constants are the keys callers pass in. A missing key is returned
 * as the key wrapped in exclamation marks instead of throwing, and getBundle(Locale) loads a
 * separate bundle for any other locale.
 */
package oracle.dbtools.rt;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceTemplateMessages {

	/**
	 * Each constant is a bundle key, named after the key with its dot replaced by an underscore.
	 */
	public static final String ReTargetingDispatcher_1 = "ReTargetingDispatcher.1"; //$NON-NLS-1$ 
	public static final String ReTargetingDispatcher_0 = "ReTargetingDispatcher.0"; //$NON-NLS-1$ 
	public static final String ContentType_0 = "ContentType.0"; //$NON-NLS-1$ 
	public static final String JSONPayload_2 = "JSONPayload.2"; //$NON-NLS-1$ 
	public static final String JSONPayload_1 = "JSONPayload.1"; //$NON-NLS-1$ 
	public static final String Transcoders_0 = "Transcoders.0"; //$NON-NLS-1$ 
	public static final String JSONPayload_0 = "JSONPayload.0"; //$NON-NLS-1$ 
	public static final String HttpEndpointBase_0 = "HttpEndpointBase.0"; //$NON-NLS-1$ 
	public static final String ApprovalHandler_0 = "ApprovalHandler.0"; //$NON-NLS-1$ 
	public static final String OQuthAuthorization_0 = "OQuthAuthorization.0"; //$NON-NLS-1$ 
	public static final String ResourceTemplate_0 = "ResourceTemplate.0"; //$NON-NLS-1$ 
	public static final String ResourceHandlerReader_3 = "ResourceHandlerReader.3"; //$NON-NLS-1$ 
	public static final String EntityTreeStorageBase_0 = "EntityTreeStorageBase.0"; //$NON-NLS-1$ 
	public static final String ResourceHandlerReader_2 = "ResourceHandlerReader.2"; //$NON-NLS-1$ 
	public static final String Requests_0 = "Requests.0"; //$NON-NLS-1$ 
	public static final String ResourceHandlerReader_1 = "ResourceHandlerReader.1"; //$NON-NLS-1$ 
	public static final String ResourceTemplatesDispatcher_0 = "ResourceTemplatesDispatcher.0"; //$NON-NLS-1$ 
	public static final String ResourceHandlerReader_0 = "ResourceHandlerReader.0"; //$NON-NLS-1$ 
	public static final String JSONToMap_0 = "JSONToMap.0"; //$NON-NLS-1$ 
	public static final String JSONDispatcher_1 = "JSONDispatcher.1"; //$NON-NLS-1$ 
	public static final String JSONDispatcher_0 = "JSONDispatcher.0"; //$NON-NLS-1$ 

	private static final String BUNDLE_NAME = "oracle.dbtools.rt.ResourceTemplateMessages"; //$NON-NLS-1$

	/**
	 * Built during class initialization, so the bundle is loaded when the class is first used, not
	 * on each lookup.
	 */
	private static final ResourceTemplateMessages INSTANCE = new ResourceTemplateMessages();
	private final ResourceBundle m_bundle;
	private ResourceTemplateMessages()
	{
		// This class's own loader is used, so the properties are found beside the class, and the
		// locale is fixed at this point.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), ResourceTemplateMessages.class.getClassLoader());
	}
	protected String getStringImpl(String key)
	{
		try {
			return m_bundle.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key such as ContentType.0 comes back as "!ContentType.0!", so the gap
			// shows in the output instead of failing the request.
			return '!' + key + '!';
		}
	}

	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}
	public static String get(String key)
	{
		return getString(key);
	}
	protected String formatImpl( String key, Object... arguments )
	{
		try {
			// MessageFormat fills placeholders such as {0} from the arguments in order, and its
			// quoting rules mean a lone apostrophe in the text must be doubled.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format( String key, Object... arguments )
	{
		return INSTANCE.formatImpl( key, arguments );
	}
	public final Integer getIntegerImpl(String key)
	{
		String s = getStringImpl(key);
		// A one-letter value returns its character code, so "A" gives 65. Any other value must
		// parse as a decimal integer, and the "!key!" form of a missing key throws
		// NumberFormatException.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return new Integer(s.charAt(0));
		}
		return Integer.valueOf(s);
	}


	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}
	public static ResourceBundle getBundle(Locale locale) {
		// Loads a fresh bundle on each call instead of reusing the cached one, and a null locale
		// falls back to the default.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, ResourceTemplateMessages.class.getClassLoader());
	}
	public static ResourceBundle getBundle() {
		return INSTANCE.m_bundle;
	}

}
