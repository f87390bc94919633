/*
 * Looks up user-facing message text by key in the DbCommonMessages resource bundle, which is
 * loaded once for the default locale through one private shared instance. The static methods
 * forward to that instance. Plain lookups and MessageFormat-based formatting both return the key
 * wrapped in exclamation marks when the key is missing, and integer lookups are built on the
 * string lookup.
 */
package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides access to the string resources for this package
 */
public class DbCommonMessages
{
	/**
	 * Each constant's value is the bundle key it names, so callers pass these to getString or
	 * format instead of raw strings.
	 */
	public static final String MISSING_WALLET_PASSWORD = "MISSING_WALLET_PASSWORD";
	public static final String SET_CONTAINER_FAILED = "SET_CONTAINER_FAILED";
	public static final String CONFIGURATION_IS_TEMPLATE = "CONFIGURATION_IS_TEMPLATE";
	public static final String MAX_SESSIONS_EXCEEDED = "MAX_SESSIONS_EXCEEDED";
	public static final String PROXY_NOT_AUTHORIZED = "PROXY_NOT_AUTHORIZED";
	public static final String MISSING_PASSWORD = "MISSING_PASSWORD";
	public static final String CONTAINER_DOES_NOT_EXIST = "CONTAINER_DOES_NOT_EXIST";
	public static final String BAD_CONFIGURATION = "BAD_CONFIGURATION";
	public static final String ConfigurationValues_0 = "ConfigurationValues.0";
	public static final String PROXY_BLACKLISTED = "PROXY_BLACKLISTED";
	public static final String BASIC_AUTHENTICATION_STRATEGY_ERROR = "BASIC_AUTHENTICATION_STRATEGY_ERROR";
	public static final String SERVICE_DOES_NOT_EXIST = "SERVICE_DOES_NOT_EXIST";
	public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";
	public static final String JDBCException_0 = "JDBCException.0";
	public static final String DOES_NOT_EXIST = "DOES_NOT_EXIST";

	private static final String BUNDLE_NAME = "oracle.dbtools.common.DbCommonMessages";//$NON-NLS-1$

	private static final DbCommonMessages INSTANCE = new DbCommonMessages();

	/**
	 * Loaded with the default locale that is current when the class is initialised; later changes
	 * to the default locale do not affect this bundle.
	 */
	private final ResourceBundle m_bundle = ResourceBundle.getBundle(
				BUNDLE_NAME, Locale.getDefault(), DbCommonMessages.class.getClassLoader());

	private DbCommonMessages()
	{
		super();
	}

	protected String getStringImpl(final String key)
	{
		try
		{
			return m_bundle.getString(key);
		}
		catch (final MissingResourceException ex)
		{
			// A missing key does not throw: if MISSING_PASSWORD is absent from the bundle, the
			// call yields "!MISSING_PASSWORD!".
			return '!' + key + '!';
		}
    }

	public static String getString(final String key)
	{
		return INSTANCE.getStringImpl(key);
    }

    public static String get(String key)
    {
    	return getString(key);
    }

	protected String formatImpl(final String key, final Object... arguments)
    {
        try
        {
            // Placeholders such as {0} in the bundle text are filled from the arguments in order.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch (final MissingResourceException ex)
        {
            return '!' + key + '!';
        }
    }

    public static String format(final String key, final Object... arguments)
    {
		return INSTANCE.formatImpl(key, arguments);
    }

	public final Integer getIntegerImpl(final String key)
	{
		// A missing key comes back as "!key!", which is neither a single letter nor a number, so
		// Integer.valueOf then throws NumberFormatException.
		final String s = getStringImpl(key);
		// For example, the value "A" gives 65, while the value "42" takes the else branch and
		// gives 42.
		if (s.length() == 1 && Character.isLetter(s.charAt(0)))
		{
			// a single letter maps to its character code
			@SuppressWarnings("boxing")
			final Integer valueOf = new Integer(s.charAt(0));
			return valueOf;
		}
		else
		{
			return Integer.valueOf(s);
		}
	}

	public static Integer getInteger(final String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}

	public static ResourceBundle getBundle(final Locale locale)
	{
		// A null locale falls back to the default locale; unlike getBundle(), this looks the
		// bundle up again for the given locale instead of returning the one loaded at startup.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale,
											DbCommonMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle()
	{
		return INSTANCE.m_bundle;
	}
}
