package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides message keys for the <code>db-common</code> project and handles
 * translation using the default locale.
 */
public class DbCommonMessages{

	 /**
	  * Each constant's value is the bundle key itself, so renaming a constant is safe but changing
	  * its string breaks the lookup in the properties file.
	  */
	 public static final  String 	 SET_CONTAINER_FAILED="SET_CONTAINER_FAILED";

	 public static final  String 	 MAX_SESSIONS_EXCEEDED="MAX_SESSIONS_EXCEEDED";

	 public static final  String 	 PROXY_NOT_AUTHORIZED="PROXY_NOT_AUTHORIZED";

	 public static final  String 	 CONTAINER_DOES_NOT_EXIST="CONTAINER_DOES_NOT_EXIST";

	 public static final  String 	 BAD_CONFIGURATION="BAD_CONFIGURATION";

	 public static final  String 	 ConfigurationValues_0="ConfigurationValues.0";

	 public static final  String 	 PROXY_BLACKLISTED="PROXY_BLACKLISTED";

	 public static final  String 	 INVALID_CREDENTIALS="INVALID_CREDENTIALS";

	 public static final  String 	 JDBCException_0="JDBCException.0";

	 public static final  String 	 DOES_NOT_EXIST="DOES_NOT_EXIST";

	/**
	 * The location and base name for resources used to format messages
	 * associated with this class.
	 */
	private static final String BUNDLE_NAME = 
		"oracle.dbtools.common.DbCommonMessages";

	/**
	 * <code>DbCommonMessages</code> is a singleton and <code>INSTANCE</code>
	 * is the single instance.
	 */
	private static final DbCommonMessages INSTANCE = new DbCommonMessages();

	/**
	 * The underlying <code>ResourceBundle</code>.
	 */
	private final ResourceBundle m_bundle;
	
	/**
	 * Creates a new <code>DbCommonMessages</code>.
	 * 
	 * Calls <code>Locale.getDefault</code> and instantiates a
	 * <code>ResourceBundle</code>.
	 */
	private DbCommonMessages() {
		// The bundle is resolved once, with the default locale at class initialization; later
		// changes to the default locale do not affect getString or format.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
				DbCommonMessages.class.getClassLoader());
	}

	/**
	 * Returns the <code>String</code> message identified by the specified
	 * <code>msgKey</code>.
	 * 
	 * @param msgKey the name of the message to translate.
	 * @return the translated message.
	 */
	protected String 
	getStringImpl(String msgKey) {
		try {
			return m_bundle.getString(msgKey);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of an exception,
			// e.g. "!DOES_NOT_EXIST!", so callers always get a non-null string.
			return '!' + msgKey + '!';
		}
	}

	/**
	 * Returns the <code>String</code> message identified by the specified
	 * <code>msgKey</code>.
	 * 
	 * @param msgKey the name of the message to translate.
	 * @return the translated message.
	 */
	public static String 
	getString(String msgKey) {
		return INSTANCE.getStringImpl(msgKey);
	}

	/**
	 * Returns the <code>String</code> message identified by the specified
	 * <code>msgKey</code>.
	 * 
	 * @param msgKey the name of the message to translate.
	 * @return the translated message.
	 */
	public static String 
	get(String msgKey) {
		return getString(msgKey);
	}
	
	/**
	 * Returns the <code>String</code> obtained by formatting the message identified 
	 * by <code>msgKey</code> with the specified <code>arguments</code>.
	 * 
	 * @param msgKey the name of the message to translate and format.
	 * @param arguments the format arguments
	 * @return the translated and formatted message.
	 */
	protected String 
	formatImpl(String msgKey, Object... arguments) {
		try {
			// MessageFormat treats single quotes and braces in the bundle text as syntax, so a
			// translated message must double an apostrophe to show it.
			return MessageFormat.format(m_bundle.getString(msgKey), arguments);
		} catch (MissingResourceException e) {
			// Only a missing key is caught; a malformed pattern still throws
			// IllegalArgumentException from MessageFormat.
			return '!' + msgKey + '!';
		}
	}

	/**
	 * Returns the <code>String</code> obtained by formatting the message identified 
	 * by <code>msgKey</code> with the specified <code>arguments</code>.
	 * 
	 * @param msgKey the name of the message to translate and format.
	 * @param arguments the format arguments
	 * @return the translated and formatted message.
	 */
	public static String 
	format(String msgKey, Object... arguments) {
		return INSTANCE.formatImpl(msgKey, arguments);
	}
	
	/**
	 * Special case method for obtaining a system identifier, an integer
	 * that we assigned as a message.  If the message is a single letter
	 * then the integer value is the UNICODE value of the letter contained
	 * by the message. Otherwise, an attempt is made to parse the message
	 * as an integer and this value is returned. NumberFormatException or
	 * any other exception will be thrown if the message found isn't
	 * legal.
	 * 
	 * @return the integer.
	 */
	public final Integer getIntegerImpl(String msgKey) {
		// A missing key returns "!key!" here, which is neither a single letter nor a number, so
		// Integer.valueOf throws NumberFormatException.
		String s = getStringImpl(msgKey);
    	// A single letter maps to its char code, e.g. "A" gives 65; a single digit such as "7" is
    	// not a letter and is parsed, giving 7.
    	if(s.length() == 1 && Character.isLetter(s.charAt(0))) {
    		return new Integer(s.charAt(0));
    	} else {
    		return Integer.valueOf(s);
    	}
	}
	
	/**
	 * Special case method for obtaining a system identifier, an integer
	 * that we assigned as a message.  If the message is a single letter
	 * then the integer value is the UNICODE value of the letter contained
	 * by the message. Otherwise, an attempt is made to parse the message
	 * as an integer and this value is returned. NumberFormatException or
	 * any other exception will be thrown if the message found isn't
	 * legal.
	 * 
	 * @return the integer.
	 */
	public static Integer getInteger(String msgKey) {
		return INSTANCE.getIntegerImpl(msgKey);
	}	

	/**
	 * Returns the <code>ResourceBundle</code> for the specified <code>
	 * locale</code>, or the default locale if the <code>locale</code>
	 * is <code>null</code>.
	 * <p>
	 * Note that the <code>ResourceBundle</code> must be available in
	 * the same <code>ClassLoader</code> as this class.
	 * 
	 * @param locale the specified locale, or <code>null</code> for
	 * the default locale.
	 * @return the <code>ResourceBundle</code>.
	 */
	public static ResourceBundle getBundle(Locale locale) {
		// Unlike getBundle(), this loads a fresh lookup each call and does not use the cached
		// instance bundle.
		return ResourceBundle.getBundle(BUNDLE_NAME,
				(locale == null) ? Locale.getDefault() : locale,
				DbCommonMessages.class.getClassLoader());
	}

	/**
	 * Returns the <code>ResourceBundle</code> for the default locale.
	 * 
	 * @return the <code>ResourceBundle</code>.
	 */
	public static ResourceBundle getBundle() {
		// Returns the bundle fixed at class initialization, which may differ from the current
		// default locale.
		return INSTANCE.m_bundle;
	}	
}
