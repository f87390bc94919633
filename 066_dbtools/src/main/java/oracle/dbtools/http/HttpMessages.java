/*
 * Looks up localized HTTP message text by key from the oracle.dbtools.http.HttpMessages bundle. A
 * single instance loads the bundle for the default locale when the class initializes, and the
 * static lookup methods read from it. Missing keys come back as the key wrapped in exclamation
 * marks instead of an exception.
 */
package oracle.dbtools.http;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class HttpMessages {

    /**
     * These are key names in the bundle; a dot in the value, as in "JSONPayload.0", is part of the
     * key.
     */
    public static final String CORSAccessDenied = "CORSAccessDenied";
    public static final String MissingContentType = "MissingContentType";
    public static final String JSONPayload_3 = "JSONPayload.3";
    public static final String DatabaseSessionClosed = "DatabaseSessionClosed";
    public static final String JSONPayload_2 = "JSONPayload.2";
    public static final String JSONPayload_1 = "JSONPayload.1";
    public static final String JSONPayload_0 = "JSONPayload.0";
    public static final String MaxSessionsExceeded = "MaxSessionsExceeded";
    public static final String InvalidCursorError = "InvalidCursorError";
    public static final String ResourceNotFound = "ResourceNotFound";
    public static final String AmbiguousPathTemplate = "AmbiguousPathTemplate";
    public static final String PathSyntaxError = "PathSyntaxError";
    public static final String CSRFTokenError = "CSRFTokenError";
    public static final String UnexpectedError = "UnexpectedError";
    public static final String DispatcherHookException = "DispatcherHookException";
    public static final String InvalidContentType = "InvalidContentType";
    public static final String ForwardedRequests_InvalidLocation = "ForwardedRequests.InvalidLocation";

    private static final String BUNDLE_NAME = "oracle.dbtools.http.HttpMessages"; //$NON-NLS-1$

    private static final HttpMessages INSTANCE = new HttpMessages();
    
    private final ResourceBundle m_bundle;
    
    private HttpMessages(){
        // The locale is fixed at class initialization, so later changes to the default locale do
        // not affect this bundle.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), HttpMessages.class.getClassLoader());
    }
    
    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    public static String get(final String key){
        return getString(key);
    }
    
    protected String formatImpl(String key, Object... arguments){
        try {
            // Arguments fill MessageFormat placeholders, so {0} takes the first argument.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    
    public final Integer getIntegerImpl(String key) {
        String s = getStringImpl(key);
        // A one-letter value yields its character code, so "A" gives 65.
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }
        // Anything else must be a decimal integer; a missing key arrives here as "!key!", and
        // Integer.valueOf throws NumberFormatException.
        return Integer.valueOf(s);
    }
    
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
    
    public static ResourceBundle getBundle(final Locale locale){
        // Loads a bundle for the given locale on each call instead of using the cached one; null
        // means the default locale.
        return ResourceBundle.getBundle(BUNDLE_NAME,locale == null ? Locale.getDefault() : locale, HttpMessages.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle(){
        // Returns the bundle loaded at class initialization.
        return INSTANCE.m_bundle;
    }


  
  
}
