/*
 * Maps string keys to localized text, images, icons and integers from one resource bundle,
 * resolved through the class loader that loaded this class. Each public constant is a key whose
 * value is the same as its own name, so callers pass a constant to a static accessor instead of
 * writing a literal. A single instance is created when the class loads, and every static accessor
 * hands its work to an inherited implementation method on that instance.
 */
package oracle.dbtools.raptor.cloud;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CloudBrowserResources extends MessagesBase
{
	/**
	 * The string value, not the field name, is what gets looked up, so it must match a bundle
	 * entry exactly.
	 */
	public static final String NEW_PUBLIC_CONN_SERVICE = "NEW_PUBLIC_CONN_SERVICE";

	public static final String NEW_PUBLIC_FTP_USERNAME = "NEW_PUBLIC_FTP_USERNAME";

	public static final String NEW_CONN_MISSING_NAME = "NEW_CONN_MISSING_NAME";

	public static final String MESSAGE_INVALID_JSON = "MESSAGE_INVALID_JSON";

	public static final String NEW_LISTENER_TITLE = "NEW_LISTENER_TITLE";

	public static final String NEW_PUBLIC_CONN_LABEL = "NEW_PUBLIC_CONN_LABEL";

	public static final String NEW_PRIVATE_CONN_PORT = "NEW_PRIVATE_CONN_PORT";

	public static final String NEW_CONN_USERNAME = "NEW_CONN_USERNAME";

	public static final String NEW_PRIVATE_CONN_HOSTNAME = "NEW_PRIVATE_CONN_HOSTNAME";

	public static final String NEW_CONN_TITLE = "NEW_CONN_TITLE";

	public static final String NEW_PUBLIC_FTP_LABEL = "NEW_PUBLIC_FTP_LABEL";

	public static final String TASK_CLOUD_CONNECT = "TASK_CLOUD_CONNECT";

	public static final String NEW_CONN_MISSING_USERNAME = "NEW_CONN_MISSING_USERNAME";

	public static final String NEW_PRIVATE_CONN_PATH = "NEW_PRIVATE_CONN_PATH";

    public static final String AUTHENTICATION_PANEL_PWD_ERROR = "AUTHENTICATION_PANEL_PWD_ERROR";

	public static final String AUTHENTICATION_PANEL_USERNAME = "AUTHENTICATION_PANEL_USERNAME";

	public static final String EDIT_CONN_TITLE = "EDIT_CONN_TITLE";

	public static final String NEW_PRIVATE_CONN_LABEL = "NEW_PRIVATE_CONN_LABEL";

	public static final String CLOUD_ICON = "CLOUD_ICON";

	public static final String NEW_CONN_NAME = "NEW_CONN_NAME";

	public static final String MESSAGE_MISSING_JSON_ELEMENT = "MESSAGE_MISSING_JSON_ELEMENT";

	public static final String EDIT_CONN_OPEN_CONN = "EDIT_CONN_OPEN_CONN";

	public static final String SELECTOR_TOOLTIP = "SELECTOR_TOOLTIP";

	public static final String CLOUD_CONNECTIONS_NODE = "CLOUD_CONNECTIONS_NODE";

    public static final String AUTHORIZATION_FAILURE_TITLE = "AUTHORIZATION_FAILURE_TITLE";

	/**
	 * Used as a format pattern: the token request code fills it with the message of the
	 * unknown-host exception.
	 */
	public static final String MESSAGE_UNKNOWN_HOST = "MESSAGE_UNKNOWN_HOST";

	public static final String NEW_PUBLIC_CONN_ADV_DIALOG = "NEW_PUBLIC_CONN_ADV_DIALOG";
    public static final String AUTHENTICATION_PANEL_USERNAME_ERROR = "AUTHENTICATION_PANEL_USERNAME_ERROR";

	public static final String NEW_CONN_MISSING_SERVICE_HOME = "NEW_CONN_MISSING_SERVICE_HOME";

	public static final String NEW_PUBLIC_CONN_ADVANCED = "NEW_PUBLIC_CONN_ADVANCED";

	public static final String AUTHENTICATION_PANEL_PWD = "AUTHENTICATION_PANEL_PWD";

	/**
	 * Serves both as plain text and as a pattern that the authentication panel formats with the
	 * connection name as its one argument.
	 */
	public static final String AUTHENTICATION_PANEL_TOP = "AUTHENTICATION_PANEL_TOP";

	public static final String EDIT_LISTENER_TITLE = "EDIT_LISTENER_TITLE";

	public static final String NEW_CONN_DUPLICATE_NAME = "NEW_CONN_DUPLICATE_NAME";

	public static final String NEW_CONN_MISSING_HOST = "NEW_CONN_MISSING_HOST";

	public static final String NEW_PUBLIC_DB_LABEL = "NEW_PUBLIC_DB_LABEL";

	public static final String AUTHENTICATION_TITLE = "AUTHENTICATION_TITLE";

    /**
     * The bundle base name equals this class's fully qualified name, so the bundle is looked up in
     * this same package.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.cloud.CloudBrowserResources";

    /**
     * Built eagerly during class initialization and shared by all callers; the static methods keep
     * no other state.
     */
    private static final CloudBrowserResources INSTANCE = new CloudBrowserResources();

    /**
     * Private so that INSTANCE is the only object; the bundle name and this class's loader are
     * handed to the base class, which does the loading.
     */
    private CloudBrowserResources() {
        super(BUNDLE_NAME, CloudBrowserResources.class.getClassLoader());
    }

    /**
     * @param keyName The key of the string to retrieve.
     * @return String The string value from the resource strings
     */
    public static String getString(final String keyName) {
        // Delegates to the inherited lookup on the shared instance; what comes back for an unknown
        // key is decided there.
        return INSTANCE.getStringImpl(keyName);
    }

    /**
     * Same as {@link #getString(String)}
     * 
     * @param keyName The key
     * @return String The string value from the resource strings
     */
    public static String get(final String keyName) {
        // Short alias that gives exactly the same result as getString.
        return getString(keyName);
    }

    /**
     * @param keyName The key
     * @return Image The image value from the resource strings
     */
    public static Image getImage(final String keyName) {
        // Image lookup goes through the same shared instance and bundle as the string lookups.
        return INSTANCE.getImageImpl(keyName);
    }

    /**
     * @param keyName The key
     * @param args The arguments required to substitute into the resource string before returning it
     * @return String The formated string value
     */
    public static String format(final String keyName, final Object... args) {
        // The arguments fill the placeholders of the pattern stored under the key, for example the
        // connection name in the authentication panel heading.
        return INSTANCE.formatImpl(keyName, args);
    }

    public static Icon getIcon(final String keyName) {
        // Icon lookup, also delegated to the shared instance.
        return INSTANCE.getIconImpl(keyName);
    }

    public static Integer getInteger(final String keyName) {
        // Integer lookup, also delegated to the shared instance.
        return INSTANCE.getIntegerImpl(keyName);
    }

}
