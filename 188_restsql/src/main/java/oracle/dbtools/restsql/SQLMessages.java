package oracle.dbtools.restsql;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** translatable messages for the SQL REST Services. */
public class SQLMessages {

    /**
     * These constants are the message keys looked up in the bundle, so each value must match a key
     * in the properties files exactly.
     */
    public static final String ContentTypeNotAccepted = "ContentTypeNotAccepted";
    public static final String SQL_SCRIPT_DESCRIPTION = "SQL_SCRIPT_DESCRIPTION";
    public static final String DisabledServletNotAvailable = "DisabledServletNotAvailable";
    public static final String BadRequest = "BadRequest";
    public static final String SQL_SCRIPT_LABEL = "SQL_SCRIPT_LABEL";

	/** the name of the resource bundle used to load messages. */
	private static final String BUNDLE_NAME = "oracle.dbtools.restsql.SQLMessages"; 
	
	/** instance containing the messages from the resource bundle. */
	private static final SQLMessages INSTANCE = new SQLMessages();
	
	/** the resource bundle from which the translated messages are obtained. */
	private final ResourceBundle m_bundle;

	/**
	 * creates a new instance of {@link SQLMessages}.
	 */
	private SQLMessages() {
		// The bundle is resolved once for the JVM default locale when the class loads, so later
		// changes to the default locale do not affect get, getString or format.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), SQLMessages.class.getClassLoader());
	}
	
	/**
	 * obtains a translated message from the resource bundle.
	 * <p>
	 * if an error occurs, the error message is delimited with exclamation marks.
	 * 
	 * @param key the message key
	 * @return the translated message, or an error message delimited with exclamation marks
	 */
	protected String getStringImpl(final String key) {
		try {
			// A null key throws NullPointerException here, which is not caught, so only a missing
			// key gets the exclamation mark fallback.
			return m_bundle.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "Foo" yields "!Foo!", so an absent translation shows up
			// visibly instead of failing the request.
			return '!' + key + '!';
		}
	}
	
	/**
	 * obtains a translated message from the resource bundle.
	 * <p>
	 * if an error occurs, the error message is delimited with exclamation marks.
	 * 
	 * @param key the message key
	 * @return the translated message, or an error message delimited with exclamation marks
	 */
	public static String getString(final String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * obtains a translated message from the resource bundle.
	 * <p>
	 * if an error occurs, the error message is delimited with exclamation marks.
	 * 
	 * @param key the message key
	 * @return the translated message, or an error message delimited with exclamation marks
	 */
	public static String get(final String key) {
		return getString(key);
	}
	
	/**
	 * obtains a translated message from the resource bundle.
	 * <p>
	 * if an error occurs, the error message is delimited with exclamation marks.
	 * 
	 * @param key the message key
	 * @param arguments the arguments for the message
	 * @return the translated message, or an error message delimited with exclamation marks
	 */
	protected String formatImpl(final String key, final Object... arguments) {
		try {
			// The bundle text is a MessageFormat pattern, so a literal apostrophe or brace in a
			// translation must be escaped or it will be dropped or rejected.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			// An invalid pattern throws IllegalArgumentException from MessageFormat, which is not
			// caught here and reaches the caller.
			return '!' + key + '!';
		}
	}
	
	/**
	 * obtains a translated message from the resource bundle.
	 * <p>
	 * if an error occurs, the error message is delimited with exclamation marks.
	 * 
	 * @param key the message key
	 * @param arguments the arguments for the message
	 * @return the translated message, or an error message delimited with exclamation marks
	 */
	public static String format(final String key, final Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	
	public final Integer getIntegerImpl(final String key) {
		// A missing key comes back as "!key!", which is not a number, so Integer.valueOf then
		// throws NumberFormatException.
		final String s = getStringImpl(key);
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			// a single letter value is returned as its character code
			return new Integer(s.charAt(0));
		}
		// Any value that is neither a single letter nor a decimal integer, such as "12a", throws
		// NumberFormatException.
		return Integer.valueOf(s);
	}
	
	public static Integer getInteger(final String key) {
		return INSTANCE.getIntegerImpl(key);
	}

	/**
	 * obtains a resource bundle for the given locale.
	 * 
	 * @param locale the locale for which a resource bundle is required. if <code>null</code>, the user's default locale will be used.
	 * @return the loaded resource bundle, never <code>null</code>
	 */
	public static ResourceBundle getBundle(final Locale locale) {
		// Unlike getBundle(), this loads a fresh lookup for the requested locale instead of
		// returning the cached default-locale bundle.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, SQLMessages.class.getClassLoader());
	}
	
	/**
	 * obtains the internal resource bundle instance.
	 * 
	 * @return the internal resource bundle instance
	 */
	public static ResourceBundle getBundle() {
		// This is the same bundle used by getString and format, fixed to the default locale at
		// class load.
		return INSTANCE.m_bundle;
	}
}
