/*
 * Looks up localized injector message texts by key in one resource bundle, loaded once with the
 * default locale and this class's class loader into a single shared instance that the static
 * methods delegate to. A key missing from the bundle yields the key wrapped in exclamation marks
 * instead of an exception; the public constants are the keys.
 */
package oracle.dbtools.injector.impl;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class InjectorMessages {

    public static final String PROVIDER_WITH_GENERIC_TYPE_PARAMETER = "PROVIDER_WITH_GENERIC_TYPE_PARAMETER";

    public static final String CYCLIC_DEPENDENCY = "CYCLIC_DEPENDENCY";

    public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";

    public static final String NO_PROVIDER_FOUND_UNRESOLVED_CHILD_DEPENDENCIES = "NO_PROVIDER_FOUND_UNRESOLVED_CHILD_DEPENDENCIES";

    public static final String NOT_AN_INSTANCE_OF_TYPE = "NOT_AN_INSTANCE_OF_TYPE";

    public static final String IO_ERROR = "IO_ERROR";

    public static final String CANNOT_CREATE_DEPENDENCY = "CANNOT_CREATE_DEPENDENCY";

    public static final String NO_PROVIDER_FOUND = "NO_PROVIDER_FOUND";

    public static final String ILLEGAL_ACCESS = "ILLEGAL_ACCESS";

    public static final String PROVIDER_GENERIC_TYPE_PARAMETER = "PROVIDER_GENERIC_TYPE_PARAMETER";

    public static final String TOO_MANY_ANNOTATED_CONSTRUCTORS = "TOO_MANY_ANNOTATED_CONSTRUCTORS";

    public static final String ITERABLE_WITH_GENERIC_TYPE_PARAMETER = "ITERABLE_WITH_GENERIC_TYPE_PARAMETER";

    public static final String INSTANTIATION_ERROR = "INSTANTIATION_ERROR";

    public static final String INVOCATION_ERROR = "INVOCATION_ERROR";

    public static final String NO_PROVIDER_FOUND_FOR_SITE = "NO_PROVIDER_FOUND_FOR_SITE";

    public static final String NO_PROVIDERS_FOUND = "NO_PROVIDERS_FOUND";

    public static final String ILLEGAL_ARGUMENT = "ILLEGAL_ARGUMENT";

    private static final String BUNDLE_NAME = "oracle.dbtools.injector.impl.InjectorMessages";

    private static final InjectorMessages INSTANCE = new InjectorMessages();

    /**
     * Loaded during class initialization, so a missing bundle shows up as a failure to initialize
     * InjectorMessages.
     */
    private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), InjectorMessages.class.getClassLoader());

    private InjectorMessages() {
    }

    protected String getStringImpl(final String key) {
        try {
            return m_bundle.getString(key);
        } catch (final MissingResourceException e) {
            // For example, the missing key IO_ERROR yields !IO_ERROR!; the char '!' joins the
            // String as text.
            return '!' + key + '!';
        }
    }

    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(final String key) {
        return InjectorMessages.getString(key);
    }

    protected String formatImpl(final String key, final Object... arguments) {
        try {
            // MessageFormat fills the {0}, {1} placeholders from the arguments; when the key is
            // missing the arguments are ignored and the marker is returned.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        } catch (final MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    public static String format(final String key, final Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public final Integer getIntegerImpl(final String key) {
        final String s = getStringImpl(key);
        // A single letter stands for its character code, so A gives 65; anything else must parse
        // as a decimal integer, and a missing key's marker fails with NumberFormatException.
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }
        return Integer.valueOf(s);
    }

    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    public static ResourceBundle getBundle(final Locale locale) {
        // Loads a bundle for the given locale on every call, using the default locale for null;
        // getBundle() with no argument returns the cached bundle instead.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, InjectorMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }
}
