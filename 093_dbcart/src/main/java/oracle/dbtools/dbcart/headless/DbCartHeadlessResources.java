/*
 * Gives static access to the messages of the headless cart commands. The string constants are the
 * keys into a resource bundle, and each key's value is spelled the same as its name. One private
 * instance, built when the class loads, passes every static call on to the matching implementation
 * method it inherits from MessagesBase. Callers use only the static methods, because the
 * constructor is private.
 */
package oracle.dbtools.dbcart.headless;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DbCartHeadlessResources extends MessagesBase 
{

	/**
	 * Each value is the lookup key in the bundle, so renaming a value means renaming the matching
	 * bundle entry too.
	 */
	public static final String CONFIG_MISSING = "CONFIG_MISSING";
	public static final String CONFIG_INVALID = "CONFIG_INVALID";
	public static final String CART_MISSING = "CART_MISSING";
	public static final String USAGE_STRING = "USAGE_STRING";
	public static final String INVALID_OPTION = "INVALID_OPTION";
	public static final String NOT_EXISTS_OBJECT = "NOT_EXISTS_OBJECT";
	public static final String INVALID_COMMAND = "INVALID_COMMAND";
	public static final String FTP_PASS_MISSING = "FTP_PASS_MISSING";
	public static final String CART_INVALID = "CART_INVALID";
	public static final String NO_CONNECTIONS_MESSAGE = "NO_CONNECTIONS_MESSAGE";
	public static final String NO_DATA_FILES = "NO_DATA_FILES";
	public static final String CART_NOT_SPECIFIED = "CART_NOT_SPECIFIED";
	public static final String CLOUD_PASS_MISSING = "CLOUD_PASS_MISSING";
	public static final String INVALID_OPTION_VALUE = "INVALID_OPTION_VALUE";
	public static final String HELP_STRING_CART_CLOUD = "HELP_STRING_CART_CLOUD";
	public static final String HELP_STRING_CART_EXPORT = "HELP_STRING_CART_EXPORT";
	public static final String HELP_STRING_CART_COPY = "HELP_STRING_CART_COPY";
	public static final String CONNECTION_DEFINITION = "CONNECTION_DEFINITION";
	
	/**
	 * Base name of the resource bundle. It equals this class's fully qualified name and is loaded
	 * through this class's own class loader.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.dbcart.headless.DbCartHeadlessResources";
	private static final DbCartHeadlessResources INSTANCE = new DbCartHeadlessResources();

	private DbCartHeadlessResources() {
		super(BUNDLE_NAME, DbCartHeadlessResources.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Same as getString under a shorter name.
	 */
	public static String get(String key) {
		return getString(key);
	}

	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
