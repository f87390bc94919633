/*
 * Looks up localized text by key from a resource bundle that is loaded once, for the default
 * locale, into a single shared instance. The static methods delegate to that instance's protected
 * or final *Impl methods. A missing key does not throw; it comes back as the key wrapped in
 * exclamation marks, so callers always get some text. format runs the bundle text through
 * MessageFormat, getInteger reads a value as either a single-letter mnemonic or a decimal number,
 * and getBundle(Locale) loads a separate bundle for another locale without changing the shared
 * one.
 */
package oracle.dbtools.standalone;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StandaloneMessages  {
    /**
     * Each constant's value equals its name and is passed to the lookup methods as a bundle key.
     */
    public static final String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";
    public static final String NEEDCONSOLE = "NEEDCONSOLE";
    public static final String APEX_IMAGES = "APEX_IMAGES";
    public static final String PASSWORDDONOTMATCH = "PASSWORDDONOTMATCH";
    public static final String PASSWORDCONFIRM = "PASSWORDCONFIRM";
    public static final String PROMPT_SSL_CERT = "PROMPT_SSL_CERT";
    public static final String ERR_REQUIRED_VALUE = "ERR_REQUIRED_VALUE";
    public static final String ERR_READING_CERTIFICATE = "ERR_READING_CERTIFICATE";
    public static final String PROMPT_APEX_IMAGES = "PROMPT_APEX_IMAGES";
    public static final String ERR_READING_PRIVATE_KEY = "ERR_READING_PRIVATE_KEY";
    public static final String IMAGES_CONTEXT_PATH = "IMAGES_CONTEXT_PATH";
    public static final String PASSWORDMAKEUP = "PASSWORDMAKEUP";
    public static final String PROMPT_DOC_ROOT = "PROMPT_DOC_ROOT";
    public static final String HTTPS_PORT = "HTTPS_PORT";
    public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
    public static final String ERR_GENERATING_SELF_SIGNED_CERTIFICATE = "ERR_GENERATING_SELF_SIGNED_CERTIFICATE";
    public static final String ERR_COULD_NOT_START = "ERR_COULD_NOT_START";
    public static final String SSL_CERT_PATH = "SSL_CERT_PATH";
    public static final String STANDALONE = "STANDALONE";
    public static final String PROMPT_SCHEME_TYPE = "PROMPT_SCHEME_TYPE";
    public static final String SSL_HOSTNAME = "SSL_HOSTNAME";
    public static final String ERR_CREATING_INMEM_JKS = "ERR_CREATING_INMEM_JKS";
    public static final String PROMPT_HTTPS_PORT = "PROMPT_HTTPS_PORT";
    public static final String ERR_ENCRYPTED_KEY = "ERR_ENCRYPTED_KEY";
    public static final String ERR_INVALID_KEY = "ERR_INVALID_KEY";
    public static final String CONTEXT_PATH = "CONTEXT_PATH";
    public static final String PARAMETERFILE = "PARAMETERFILE";
    public static final String HTTP_PORT = "HTTP_PORT";
    public static final String ROLES = "ROLES";
    public static final String PROMPT_SSL_HOST = "PROMPT_SSL_HOST";
    public static final String MODIFYUSER = "MODIFYUSER";
    public static final String CREATEDUSER = "CREATEDUSER";
    public static final String ERR_MULTI_PORTS = "ERR_MULTI_PORTS";
    public static final String USER = "USER";
    public static final String PROMPT_SSL_CERT_TYPE = "PROMPT_SSL_CERT_TYPE";
    public static final String PROMPT_HTTP_PORT = "PROMPT_HTTP_PORT";
    public static final String SSL_CERT_KEY_PATH = "SSL_CERT_KEY_PATH";
    public static final String DOC_ROOT = "DOC_ROOT";
    public static final String PROMPT_SSL_CERT_KEY = "PROMPT_SSL_CERT_KEY";
    public static final String ENTERPASSWORD = "ENTERPASSWORD";
    public static final String ENTERUSERNAME = "ENTERUSERNAME";

    private static final String BUNDLE_NAME = "oracle.dbtools.standalone.StandaloneMessages"; 

    private final ResourceBundle m_bundle;
    /**
     * Created during class initialization, so if no bundle can be found the constructor's
     * MissingResourceException makes loading this class fail.
     */
    private static final StandaloneMessages INSTANCE = new StandaloneMessages();

    private StandaloneMessages()  {
        // The locale is fixed when the instance is built, so later changes to the default locale
        // do not affect the shared bundle.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, 
                                            Locale.getDefault(), 
                                            StandaloneMessages.class.getClassLoader());                                
    }

    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "FOO" yields "!FOO!", which keeps the absent key visible
            // in output.
            return '!' + key + '!';
        }
    }
    
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }
    
    protected String formatImpl(String key,  Object...  arguments) { 
        try {
            // The arguments fill the {0}, {1} and later placeholders of the bundle text; a missing
            // key skips formatting and returns the !key! form, ignoring the arguments.
            return MessageFormat.format(m_bundle.getString(key), 
                                        arguments);        
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }        
    }
    
    public static String format(String key,  Object...  arguments) {
       return INSTANCE.formatImpl(key,arguments);
    }
    
    public final Integer getIntegerImpl(String key) {
        Integer value;
        String s = getStringImpl(key);
        // If the string has a single character, we assume it is a mnemonic
        // and use its ASCII value as the return value
        // Else, we assume it is a number and treat it as such
        if ( s.length() == 1 && Character.isLetter(s.charAt(0))) {
            // The char widens to its numeric code, so a one-letter value such as "S" gives 83.
            value = new Integer(s.charAt(0));
        } else {
            // A value such as "8080" gives 8080, while non-numeric text, including the !key! form
            // returned for a missing key, makes Integer.valueOf throw NumberFormatException.
            value = Integer.valueOf(s);
        }
        return value;
    }
    
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
    
    public static ResourceBundle getBundle(Locale locale) {
        // A null locale falls back to the current default locale, which is read at call time
        // rather than at class load.
        return ResourceBundle.getBundle(BUNDLE_NAME,locale == null ? Locale.getDefault() : locale,
                                        StandaloneMessages.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        // Unlike getBundle(Locale), this returns the shared bundle fixed at class load.
        return INSTANCE.m_bundle;
    }
}
