/*
 * Holds one shared MessagesBase instance bound to the HttpResources bundle and exposes static
 * lookups that delegate to it, so callers never create their own. The constants are bundle keys;
 * the cloud storage URL parser passes the CS_URL_* keys to getString to build the text of its
 * MalformedURLException messages.
 */
package oracle.dbtools.http;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Use this class to access (and format) resources from the HttpResources bundle.
 */
public class HttpResources extends MessagesBase {
    /**
     * Each key's string value equals its constant name, so the bundle entries must be spelled
     * exactly like these names.
     */
    public static final String CS_URL_UNSUPPORTED = "CS_URL_UNSUPPORTED";
    public static final String ERROR_NO_USERNAME = "ERROR_NO_USERNAME";
    public static final String CS_URL_BUCKET_ON_NS = "CS_URL_BUCKET_ON_NS";
    public static final String CS_URL_INVALID_QUALIFIER = "CS_URL_INVALID_QUALIFIER";
    public static final String CS_URL_HOST_MISSING = "CS_URL_HOST_MISSING";
    public static final String CS_URL_BUCKET_CONFLICT = "CS_URL_BUCKET_CONFLICT";
    public static final String CS_URL_OBJECT_ERROR = "CS_URL_OBJECT_ERROR";
    public static final String CS_URL_NAMESPACE_ERROR = "CS_URL_NAMESPACE_ERROR";
    public static final String MESSAGE_MISSING_JSON_ELEMENT = "MESSAGE_MISSING_JSON_ELEMENT";
    public static final String CS_URL_V1 = "CS_URL_V1";
    public static final String CS_URL_INCOMPLETE = "CS_URL_INCOMPLETE";
    public static final String CS_URL_NAMESPACE_CONFLICT = "CS_URL_NAMESPACE_CONFLICT";
    public static final String CS_URL_N = "CS_URL_N";
    public static final String CS_URL_NAMESPACE_MISSING = "CS_URL_NAMESPACE_MISSING";
    public static final String ERROR_NO_PWD = "ERROR_NO_PWD";
    public static final String CS_URL_BUCKET_ERROR = "CS_URL_BUCKET_ERROR";
    public static final String CS_URL_OBJECT_ON_NS = "CS_URL_OBJECT_ON_NS";
    public static final String MESSAGE_UNKNOWN_HOST = "MESSAGE_UNKNOWN_HOST";
    public static final String CS_URL_UNEXPECTED = "CS_URL_UNEXPECTED";
    public static final String CS_URL_HOST_CONFLICT = "CS_URL_HOST_CONFLICT";
    public static final String CS_URL_OBJECT_CONFLICT = "CS_URL_OBJECT_CONFLICT";
    public static final String MESSAGE_INVALID_JSON = "MESSAGE_INVALID_JSON";
    private static final String BUNDLE_NAME = "oracle.dbtools.http.HttpResources";

    /**
     * Created eagerly during class initialization, so the bundle is set up before any static
     * method runs, and all lookups share this single object.
     */
    private static final HttpResources INSTANCE = new HttpResources();

    private HttpResources() {
        // Passing this class's own class loader means the bundle is searched for on the same class
        // path that loaded HttpResources.
        super(BUNDLE_NAME, HttpResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Shorter alias with the same result as getString.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The key and the varargs array are handed unchanged to formatImpl, which produces the
     * formatted text.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
