/*
 * Supplies localized strings, images, icons, integers and formatted messages for the SSH support
 * code, looked up by key in a resource bundle named after this class. Each public constant is a
 * key whose value is its own name, and callers pass that constant to a static accessor such as
 * getString or getIcon. The static accessors all forward to one shared instance, created when the
 * class is initialized, which calls lookup methods it inherits from MessagesBase.
 */
package oracle.dbtools.raptor.ssh;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SshSupportResources extends MessagesBase {
	/**
	 * Like every key below, the string value equals the constant name, so a constant can be
	 * renamed in code without changing which bundle entry it reads, as long as its value stays the
	 * same.
	 */
	public static final String LOCAL_TUNNEL_ICON = "LOCAL_TUNNEL_ICON";

	/**
	 * The constants are in no particular order; a new key needs both a constant here and a
	 * matching entry in the bundle named by BUNDLE_NAME, or the lookup has no entry to find.
	 */
	public static final String TUNNEL_CONNECT_FAILURE = "TUNNEL_CONNECT_FAILURE";
	public static final String SSH_TITLE_KEYFILE = "SSH_TITLE_KEYFILE";
	public static final String CONFIG_ERROR_MISSING_KNOWN_HOSTS_FILE = "CONFIG_ERROR_MISSING_KNOWN_HOSTS_FILE";
	/**
	 * The spelling of this key is part of its value, so the bundle entry must use exactly the same
	 * spelling.
	 */
	public static final String SSH_ERROR_UNKOWN_HOST = "SSH_ERROR_UNKOWN_HOST";
	public static final String TUNNEL_TYPE_REMOTE = "TUNNEL_TYPE_REMOTE";
	public static final String TUNNEL_ERROR_NAME = "TUNNEL_ERROR_NAME";
	public static final String SSH_ADD_REMOTE_FORWARD = "SSH_ADD_REMOTE_FORWARD";
	public static final String SSH_KEX = "SSH_KEX";
	public static final String NAVIGATOR_TOOLBAR_LABEL = "NAVIGATOR_TOOLBAR_LABEL";
	public static final String HOST_CLOSED_OVERLAY_ICON = "HOST_CLOSED_OVERLAY_ICON";
	public static final String TUNNEL_TITLE_EDIT = "TUNNEL_TITLE_EDIT";
	public static final String SSH_TUNNEL_TOOLTIP_LOCALPORT = "SSH_TUNNEL_TOOLTIP_LOCALPORT";
	public static final String SSH_PASSWORD_PROMPT = "SSH_PASSWORD_PROMPT";
	public static final String TUNNEL_TITLE_TYPE_LOCAL = "TUNNEL_TITLE_TYPE_LOCAL";
	public static final String TUNNEL_LABEL_NAME = "TUNNEL_LABEL_NAME";
	public static final String SSH_TUNNEL_TOOLTIP_REMOTEPORT = "SSH_TUNNEL_TOOLTIP_REMOTEPORT";
	public static final String LABEL_TO = "LABEL_TO";
	public static final String CONFIG_LABEL_KEYFILES = "CONFIG_LABEL_KEYFILES";
	public static final String TUNNEL_LABEL_SPECIFIC_LPORT = "TUNNEL_LABEL_SPECIFIC_LPORT";
	public static final String SSH_IDENTITIES = "SSH_IDENTITIES";
	public static final String SSH_AUTHORIZATION_PASSPHRASE = "SSH_AUTHORIZATION_PASSPHRASE";
	public static final String SSH_EXCEPTION_MSG = "SSH_EXCEPTION_MSG";
	public static final String CONNECT_FAILURE = "CONNECT_FAILURE";
	public static final String MENU_TEST = "MENU_TEST";
	public static final String SSH_BUTTON_ADV = "SSH_BUTTON_ADV";
	public static final String SSH_OPTION_KEYFILE = "SSH_OPTION_KEYFILE";
	public static final String MENU_TEST_ALL = "MENU_TEST_ALL";
	public static final String HOST_REMOVE_MESSAGE = "HOST_REMOVE_MESSAGE";
	public static final String TEST_MSG_SUCCESS = "TEST_MSG_SUCCESS";
	public static final String SSH_ERROR_HOST = "SSH_ERROR_HOST";
	public static final String SSH_PREFERRED_AUTH = "SSH_PREFERRED_AUTH";
	public static final String SSH_MAC = "SSH_MAC";
	public static final String HOST_OPEN_OVERLAY_ICON = "HOST_OPEN_OVERLAY_ICON";
	public static final String NAVIGATOR_ICON = "NAVIGATOR_ICON";
	public static final String CONN_TOOLTIP_ADD = "CONN_TOOLTIP_ADD";
	/**
	 * The configuration panel uses this key as the text of its strict key-file permissions
	 * checkbox.
	 */
	public static final String CONFIG_ERROR_STRICT_KEYFILE = "CONFIG_ERROR_STRICT_KEYFILE";
	public static final String SSH_TUNNEL_TOOLTIP_DISCONNECTED = "SSH_TUNNEL_TOOLTIP_DISCONNECTED";
	public static final String SSH_ERROR_BAD_KEYFILE = "SSH_ERROR_BAD_KEYFILE";
	public static final String TEST_TITLE = "TEST_TITLE";
	public static final String CONN_PANEL_SELECTOR = "CONN_PANEL_SELECTOR";
	public static final String CONFIG_TITLE_KEYFILES = "CONFIG_TITLE_KEYFILES";
	public static final String SSH_AUTHORIZATION_TITLE = "SSH_AUTHORIZATION_TITLE";
	public static final String CONFIG_TITLE_CONFIG_FILE = "CONFIG_TITLE_CONFIG_FILE";
	public static final String SSH_TITLE_EDIT = "SSH_TITLE_EDIT";
	public static final String SSH_ERROR_USERNAME = "SSH_ERROR_USERNAME";
	public static final String OVERRIDE_PATTERN = "OVERRIDE_PATTERN";
	public static final String CONFIG_BUTTON_ADD = "CONFIG_BUTTON_ADD";
	public static final String TUNNEL_ERROR_DUPLICATE_NAME = "TUNNEL_ERROR_DUPLICATE_NAME";
	public static final String TUNNEL_TITLE_TYPE_REMOTE = "TUNNEL_TITLE_TYPE_REMOTE";
	public static final String SSH_ERROR_PORT = "SSH_ERROR_PORT";
	public static final String SSH_AUTHORIZATION_REQUIRED_TITLE = "SSH_AUTHORIZATION_REQUIRED_TITLE";
	public static final String TUNNEL_LABEL_AUTO_LPORT = "TUNNEL_LABEL_AUTO_LPORT";
	public static final String NAVIGATOR_LABEL = "NAVIGATOR_LABEL";
	public static final String SSH_ERROR_MISSING_KEYFILE = "SSH_ERROR_MISSING_KEYFILE";
	public static final String SSH_HOSTKEY = "SSH_HOSTKEY";
	public static final String TUNNEL_REMOVE_TITLE = "TUNNEL_REMOVE_TITLE";
	public static final String HOST_REMOVE_TITLE = "HOST_REMOVE_TITLE";
	public static final String MENU_CONNECT = "MENU_CONNECT";
	public static final String SSH_LABEL_PORT = "SSH_LABEL_PORT";
	public static final String NAVIGATOR_ROOT = "NAVIGATOR_ROOT";
	public static final String CONFIG_TITLE_KNOWN_HOSTS = "CONFIG_TITLE_KNOWN_HOSTS";
	public static final String MENU_NEW_REMOTE_TUNNEL = "MENU_NEW_REMOTE_TUNNEL";
	public static final String CONFIG_ERROR_MISSING_CONFIG_FILE = "CONFIG_ERROR_MISSING_CONFIG_FILE";
	public static final String CONFIG_OPTION_CONFIG_FILE = "CONFIG_OPTION_CONFIG_FILE";
	public static final String MENU_NEW_HOST = "MENU_NEW_HOST";
	public static final String SSH_LABEL_NAME = "SSH_LABEL_NAME";
	public static final String TUNNEL_LABEL_RHOST = "TUNNEL_LABEL_RHOST";
	public static final String CONFIG_OPTION_KNOWN_HOSTS = "CONFIG_OPTION_KNOWN_HOSTS";
	public static final String LABEL_FROM = "LABEL_FROM";
	public static final String SSH_DUPLICATE_HOST = "SSH_DUPLICATE_HOST";
	public static final String MENU_REMOVE = "MENU_REMOVE";
	public static final String SSH_LABEL_HOST = "SSH_LABEL_HOST";
	public static final String SSH_TITLE_NEW = "SSH_TITLE_NEW";
	public static final String MENU_NEW_LOCAL_TUNNEL = "MENU_NEW_LOCAL_TUNNEL";
	public static final String REMOTE_TUNNEL_ICON = "REMOTE_TUNNEL_ICON";
	public static final String TUNNEL_REMOVE_MESSAGE = "TUNNEL_REMOVE_MESSAGE";
	public static final String MENU_DISCONNECT = "MENU_DISCONNECT";
	public static final String SSH_CONFIG = "SSH_CONFIG";
	public static final String CONFIG_BUTTON_REMOVE = "CONFIG_BUTTON_REMOVE";
	public static final String SSH_CIPHERS = "SSH_CIPHERS";
	public static final String DEFAULT_NAME = "DEFAULT_NAME";
	public static final String CONNECT_TITLE = "CONNECT_TITLE";
	public static final String TUNNEL_CONNECT_TITLE = "TUNNEL_CONNECT_TITLE";
	public static final String TUNNEL_TYPE_LOCAL = "TUNNEL_TYPE_LOCAL";
	public static final String SSH_LABEL_USERNAME = "SSH_LABEL_USERNAME";
	public static final String TUNNEL_DISCONNECT_FAILURE = "TUNNEL_DISCONNECT_FAILURE";
	public static final String TUNNEL_LABEL_RPORT = "TUNNEL_LABEL_RPORT";
	public static final String TUNNEL_TITLE_NEW = "TUNNEL_TITLE_NEW";
	
	
	
	
	
	/**
	 * Matches this class's fully qualified name, so the bundle belongs in the same package under
	 * the same simple name.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ssh.SshSupportResources";

	/**
	 * Created eagerly during class initialization, so every static accessor shares one instance,
	 * and class-initialization rules make it visible to all threads without further locking.
	 */
	private static final SshSupportResources INSTANCE = new SshSupportResources();

	/**
	 * Private so INSTANCE stays the only instance; it passes this class's own class loader, so the
	 * bundle is searched for wherever this class was loaded from.
	 */
	private SshSupportResources() {
		super(BUNDLE_NAME, SshSupportResources.class.getClassLoader());
	}

	/**
	 * Returns the bundle held by the shared instance, for callers that need the ResourceBundle API
	 * itself rather than a single typed value.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Returns the text for the key by delegating to the inherited getStringImpl; the configuration
	 * panel reads its titles and checkbox labels through here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Shorter alias that returns the same result as getString.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Image form of a resource lookup, delegated to getImageImpl; getIcon returns a Swing Icon
	 * instead.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	
	/**
	 * Looks up the text for key and passes args through to formatImpl as the varargs array, so a
	 * call with no extra arguments still supplies an empty array.
	 */
	public static String format(String key, Object ... args) {
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Reads a numeric resource through getIntegerImpl and returns it boxed.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
