package oracle.dbtools.oauth;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class OAuthTemplateMessages {

	/**
	 * The constants are bundle keys, not message text; each must exist in the properties bundle or
	 * lookups return the key wrapped in '!'.
	 */
	public static final String OAuthAuthorization_0 = "OAuthAuthorization.0";
    /**
     * The supplied refresh token is invalidated
     */
	public static final String OAuthError_9 = "OAuthError.9";
    /**
     * One of the following request parameter values is incorrect: {0}
     */
	public static final String OAuthError_8 = "OAuthError.8";
    /**
     * Not authorized to access the requested scope or scopes
     */
	public static final String OAuthError_7 = "OAuthError.7";
    /**
     * The provided token has not enough privileges.
     */
	public static final String BearerTokens_3 = "BearerTokens.3";
	public static final String OAuthError_6 = "OAuthError.6";
	public static final String BearerTokens_2 = "BearerTokens.2";
    /**
     * Unsupported grant type.
     */
	public static final String OAuthError_5 = "OAuthError.5";
	public static final String BearerTokens_1 = "BearerTokens.1";
    /**
     * Unauthorized client.
     */
	public static final String OAuthError_4 = "OAuthError.4";
    /**
     * Invalid Bearer Token.
     */
	public static final String BearerTokens_0 = "BearerTokens.0";
    /**
     * Grant type, or refresh token invalid, expired or revoked.
     */
	public static final String OAuthError_3 = "OAuthError.3";
    /**
     * Invalid client
     */
	public static final String OAuthError_2 = "OAuthError.2";
	public static final String OAuthError_1 = "OAuthError.1";
    /**
     * Access Denied
     */
	public static final String OAuthError_0 = "OAuthError.0";

    private static final String BUNDLE_NAME = "oracle.dbtools.oauth.OAuthTemplateMessages"; //$NON-NLS-1$
    private static final OAuthTemplateMessages INSTANCE = new OAuthTemplateMessages();
    /**
     * The bundle is resolved once, for the JVM default locale at class load time; later locale
     * changes do not affect getString or format. Use getBundle(Locale) for another locale.
     */
    private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault (),OAuthTemplateMessages.class.getClassLoader());

    /**
     * Create an instance.
     */
    private OAuthTemplateMessages() {
        super();
    }

    /**
     * Looks up a string in the bundle, or returns the key wrapped in '!' if missing.
     */
    protected String getStringImpl(final String key) {
        String retValue = null;
        try {
            retValue =  m_bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields, for example, "!OAuthError.3!" instead of throwing, so a
            // missing translation shows up in output but never fails a request.
            retValue = '!' + key + '!';
        }
        return retValue;
    }

    /**
     * Get a string from the bundle.
     * @param key the key to locate the string
     * @return a non-null value
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }
    public static String get(final String key) {
        return OAuthTemplateMessages.getString(key);
    }

    /**
     * Formats a bundle string with the arguments, or returns the key wrapped in '!' if missing.
     */
    protected String formatImpl(final String key, final Object... arguments) {
        String retValue = null;
        try {
            final String s = m_bundle.getString(key);
            // MessageFormat treats single quotes in bundle text as escapes, so a literal
            // apostrophe must be written as two.
            retValue = MessageFormat.format(s, arguments);
        } catch (MissingResourceException e) {
            // Only a missing key is caught; a malformed pattern still throws
            // IllegalArgumentException.
            retValue = '!' + key + '!';
        }
        return retValue;
    }
    /**
     * getMessage.  Shorthand method for getString and MessageFormat operations.
     * @param key the top level key.
     * @param arguments the arguments to format into the message.
     * @return a message.
     */
    public static String format(final String key, final Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    /**
     * Reads an integer from the bundle; a single letter yields its character code.
     */
    public final Integer getIntegerImpl(final String key) {
        final String s = getStringImpl(key);
        // A single-letter value returns its character code, so "A" yields 65; any other text must
        // parse as a decimal integer.
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }
        // A missing key reaches here as "!key!" and throws NumberFormatException.
        return Integer.valueOf(s);
    }
    /**
     * getInteger.  Shorthand method for getting an integer from the messages.
     * @param key the key.
     * @return a value.
     */
    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }
    /**
     * get the bundle for a given locale.
     * @param locale the locale.
     * @return a bundle.
     */
    public static ResourceBundle getBundle(final Locale locale) {
        // A null locale falls back to the default locale at the time of the call, and a new lookup
        // runs on each call.
        return ResourceBundle.getBundle(BUNDLE_NAME, (locale == null ? Locale.getDefault() : locale),OAuthTemplateMessages.class.getClassLoader());
    }
    /**
     * Get the bundle.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }

}
