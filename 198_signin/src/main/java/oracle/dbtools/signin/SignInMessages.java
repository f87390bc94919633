package oracle.dbtools.signin;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An access class for messages.
 */
public class SignInMessages
{
    /**
     * The redirect does not start with the server address.
     * 'Pretty' message: Invalid redirect &#123;0&#125;.<br>
     * Message severity: INFO.<br>
     * IDE message ID: {@value}.<br>
     * IDE action descriptor: (null).
     * @see #INVALID_REDIRECT
     * @see #getString(java.lang.String)
     * @see #get(java.lang.String)
     * @see #getBundle(java.util.Locale)
     */
    public static final String INVALID_REDIRECT = "INVALID_REDIRECT";

    /**
     * The sign-in could not be granted since security token
     * is missing or invalid.
     * 'Pretty' message: The request could not be granted. Log in again and retry.<br>
     * Message severity: INFO.<br>
     * IDE message ID: {@value}.<br>
     * IDE action descriptor: (null).
     * @see #INVALID_CSRF_TOKEN
     * @see #getString(java.lang.String)
     * @see #get(java.lang.String)
     * @see #getBundle(java.util.Locale)
     */
    public static final String INVALID_CSRF_TOKEN = "INVALID_CSRF_TOKEN";

    /**
     * 'Pretty' message: Missing or invalid session.<br>
     * Message severity: INFO.<br>
     * IDE message ID: {@value}.<br>
     * IDE action descriptor: (null).
     * @see #MISSING_STATE_COOKIE
     * @see #getString(java.lang.String)
     * @see #get(java.lang.String)
     * @see #getBundle(java.util.Locale)
     */
    public static final String MISSING_STATE_COOKIE = "MISSING_STATE_COOKIE";

    /**
     * The validation of the provided credentials failed.
     * 'Pretty' message: The credentials provided were invalid.<br>
     * Message severity: INFO.<br>
     * IDE message ID: {@value}.<br>
     * IDE action descriptor: (null).
     * @see #INVALID_CREDENTIALS
     * @see #getString(java.lang.String)
     * @see #get(java.lang.String)
     * @see #getBundle(java.util.Locale)
     */
    public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";

    /**
     * The name of the message resource bundle.
     * @see #INSTANCE
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.signin.SignInMessages";

    /**
     * A singleton instance for fast repeated access to the message resources.
     * @see #getBundle()
     * @see #BUNDLE_NAME
     */
    private static final SignInMessages INSTANCE =
        new SignInMessages();

    /**
     * The message resource.
     * Set through the {@link #SignInMessages()} constructor.
     * @see #BUNDLE_NAME
     */
    private final ResourceBundle m_bundle;

    /**
     * You don't want to build your own instance.
     * This gets initialized under the {@link #BUNDLE_NAME} 
     * name and the current {@link java.util.Locale#getDefault() default locale}.
     * @see #BUNDLE_NAME
     */
    @SuppressWarnings("BanJNDI")
    private SignInMessages()
    {
        // The bundle is loaded once, with the JVM default locale at class initialisation, and
        // reused for every lookup.
        this.m_bundle =
            ResourceBundle.getBundle
            (BUNDLE_NAME, Locale.getDefault(), SignInMessages.class.getClassLoader());
    }

    /**
     * Obtain a raw message localized for the {@link java.util.Locale we currently use}.
     * @param key the message ID
     * @return the message
     * @see #getString(java.lang.String)
     * @see #INVALID_REDIRECT
     * @see #INVALID_CSRF_TOKEN
     * @see #MISSING_STATE_COOKIE
     * @see #INVALID_CREDENTIALS
     * @see #getInteger(java.lang.String)
     */
    protected String getStringImpl(final String key)
    {
        try
        {
            // A missing key does not throw to the caller; the key itself is returned wrapped in
            // '!' markers.
            return this.m_bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            /* fall through */
        }
        // For example, key "FOO" with no bundle entry yields "!FOO!", making untranslated keys
        // visible in output.
        return '!' + key + '!';
    }

    /**
     * Obtain a raw message localized for the {@link java.util.Locale we currently use}.
     * @param key the message ID
     * @return the message
     * @see #getStringImpl(java.lang.String)
     * @see #INVALID_REDIRECT
     * @see #INVALID_CSRF_TOKEN
     * @see #MISSING_STATE_COOKIE
     * @see #INVALID_CREDENTIALS
     * @see #getInteger(java.lang.String)
     */
    public static String getString (final String key)
    {
        // Delegates to the singleton so all static lookups share the one bundle loaded at startup.
        return INSTANCE.getStringImpl (key);
    }
    
    /**
     * A shortcut for {@link #getString(java.lang.String)}.
     * @param key the message ID
     * @return the message
     * @see #getString(java.lang.String)
     * @see #INVALID_REDIRECT
     * @see #INVALID_CSRF_TOKEN
     * @see #MISSING_STATE_COOKIE
     * @see #INVALID_CREDENTIALS
     * @see #getInteger(java.lang.String)
     */
    public static String get (String key)
    {
        return getString(key);
    }

    /**
     * Substitute the parameters in the given pattern with the appropriate values.
     * @param key the mesage ID
     * @param arguments data to format the message with
     * @return the formatted message
     * @see #format(java.lang.String, java.lang.Object...)
     * @see #INVALID_REDIRECT
     * @see #INVALID_CSRF_TOKEN
     * @see #MISSING_STATE_COOKIE
     * @see #INVALID_CREDENTIALS
     * @see #getInteger(java.lang.String)
     */
    protected String formatImpl(String key, Object... arguments)
    {
        // The pattern is looked up first; only MissingResourceException is caught, so a malformed
        // pattern still throws IllegalArgumentException from MessageFormat.
        try
        {
            final String pattern =
                this.m_bundle.getString (key);
            // Arguments fill the pattern's numbered placeholders, for example "Invalid redirect
            // {0}" with "x" gives "Invalid redirect x".
            return MessageFormat.format(pattern, arguments);
        }
        catch (MissingResourceException e)
        {
            /* fall through */
        }
        // Same '!key!' fallback as getStringImpl, with the arguments ignored.
        return '!' + key + '!';
    }
    /**
     * Substitute the parameters in the given pattern with the appropriate values.
     * @param key the mesage ID
     * @param arguments data to format the message with
     * @return the formatted message
     * @see #formatImpl(java.lang.String, java.lang.Object...)
     * @see #INVALID_REDIRECT
     * @see #INVALID_CSRF_TOKEN
     * @see #MISSING_STATE_COOKIE
     * @see #INVALID_CREDENTIALS
     * @see #getInteger(java.lang.String)
     */
    public static String format (String key,
                                 Object... arguments)
    {
        return
            INSTANCE.formatImpl(key, arguments);
    }
    
    /**
     * Obtain a raw message and {@link java.lang.Integer#Integer(int) encode} it
     * inside an {@link java.lang.Integer}. If the message is a single letter
     * string, <tt>getIntegerImpl(key)</tt> returns {@link java.lang.Integer#Integer(int) new Integer}
     * which wraps the <tt>char</tt> value. Conversely, if the message is <b>not</b> a single letter
     * string, a simple conversion to an {@link #getStringImpl(java.lang.String) integer} 
     * is executed.
     * @param key the message ID
     * @return the integer representation of the message
     * @see #getInteger(java.lang.String)
     * @see #getStringImpl(java.lang.String)
     */
    @SuppressWarnings("BoxedValueEquality")
    public final Integer getIntegerImpl(final String key)
    {
        // A missing key yields "!KEY!", which is longer than one character and not numeric, so
        // valueOf throws NumberFormatException.
        final String s = getStringImpl (key);
        // A single letter is returned as its char code, for example "A" gives 65; a single digit
        // is not a letter and goes to valueOf instead, so "7" gives 7.
        if (s.length() == 1 && Character.isLetter(s.charAt(0)))
        {
            return new Integer(s.charAt (0));
        }
        // Any other text must parse as a decimal int or NumberFormatException is thrown.
        return Integer.valueOf(s);
    }
    /**
     * Obtain a raw message and {@link java.lang.Integer#Integer(int) encode} it
     * inside an {@link java.lang.Integer}. If the message is a single letter
     * string, <tt>getIntegerImpl(key)</tt> returns {@link java.lang.Integer#Integer(int) new Integer}
     * which wraps the <tt>char</tt> value. Conversely, if the message is <b>not</b> a single letter
     * string, a simple conversion to an {@link #getStringImpl(java.lang.String) integer}
     * is executed.
     * @param key the message ID
     * @return the integer representation of the message
     * @see #getIntegerImpl(java.lang.String)
     * @see #getStringImpl(java.lang.String)
     */
    public static Integer getInteger(final String key)
    {
        return
            INSTANCE.getIntegerImpl(key);
    }

    /**
     * Return the resource bundle matching the given {@link java.util.Locale}.
     * @param locale the requested locale or null to get the current {@link java.util.Locale#getDefault() default locale}
     * @return the bundle
     */
    @SuppressWarnings("BanJNDI")
    public static ResourceBundle getBundle(Locale locale)
    {
        // Unlike getBundle(), this loads a fresh lookup per call for the given locale; null falls
        // back to the JVM default.
        return
            ResourceBundle.getBundle
            (BUNDLE_NAME, (locale == null) ? Locale.getDefault() : locale, 
             SignInMessages.class.getClassLoader());
    }

    /**
     * Return the singleton instance of the resource bundle the messages are from,
     * instantiated through {@link #INSTANCE}.
     * @return the bundle
     */
    public static ResourceBundle getBundle()
    {
        // Returns the bundle fixed at class initialisation, not one for the caller's locale.
        return
            INSTANCE.m_bundle;
    }
}
