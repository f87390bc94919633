/*
 * Message accessor for the startup feature, built on MessagesBase. Key constants name entries in a
 * resource bundle whose base name is this class's fully qualified name, loaded through this
 * class's class loader. A single private instance holds the bundle, and every static method
 * forwards to the matching MessagesBase implementation method on it.
 */
package oracle.dbtools.unit_test.startup;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class StartupArb extends MessagesBase {
	
	/**
	 * Each constant's value is the same text as its name and is used as the lookup key in the
	 * bundle.
	 */
	public static final String SUCCESS_TITLE = "SUCCESS_TITLE";
	public static final String QUERY_LABEL = "QUERY_LABEL";
	public static final String GENERATED_QUERY_LABEL = "GENERATED_QUERY_LABEL";
	public static final String SELECT_SUCCESS_MESSAGE = "SELECT_SUCCESS_MESSAGE";
	public static final String SELECT_FAILED_MESSAGE = "SELECT_FAILED_MESSAGE";
	public static final String NONE = "NONE";
	public static final String EDIT_BUTTON_LABEL = "EDIT_BUTTON_LABEL";
	public static final String SOURCE_TABLE_LABEL = "SOURCE_TABLE_LABEL";
	public static final String CHECK_BUTTON_LABEL = "CHECK_BUTTON_LABEL";
	public static final String CONDITION_LABEL = "CONDITION_LABEL";
	public static final String BROWSE_BUTTON_LABEL = "BROWSE_BUTTON_LABEL";
	public static final String TARGET_TABLE_LABEL = "TARGET_TABLE_LABEL";
	public static final String TABLE_COPY_STARTUP_NAME = "TABLE_COPY_STARTUP_NAME";
	public static final String PLSQL_STARTUP_TEMPLATE = "PLSQL_STARTUP_TEMPLATE";
	public static final String FAILED_TITLE = "FAILED_TITLE";
	public static final String CODE_STARTUP_NAME = "CODE_STARTUP_NAME";
	public static final String STARTUP_LABEL = "STARTUP_LABEL";
	public static final String EDIT_QUERY_TITLE = "EDIT_QUERY_TITLE";
	public static final String EDIT_CONDITION_TITLE = "EDIT_CONDITION_TITLE";
	
	/**
	 * The bundle's base name is the class's fully qualified name, so the resources must sit in
	 * this package under the class's simple name.
	 */
	private static final String BUNDLE_NAME = StartupArb.class.getName();
	
	/** The singleton instance. */
	private static final StartupArb INSTANCE = new StartupArb();
	
	/**
	 * Private, so INSTANCE stays the only instance.
	 */
	private StartupArb() {
		super(BUNDLE_NAME, StartupArb.class.getClassLoader());
	}
	
	/**
	 * Returns the resource bundle of this class.
	 *
	 * @return the {@code ResourceBundle}
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}
	public static String getString(final String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Alias of getString that returns the same text.
	 */
	public static String get(final String key) {
		return getString(key);
	}
	public static Image getImage(final String key) {
		return INSTANCE.getImageImpl(key);
	}
	/**
	 * The varargs array is passed on as it stands to fill the message's placeholders.
	 */
	public static String format(final String key, final Object ...args) {
		return INSTANCE.formatImpl(key, args);
	}
	public static Icon getIcon(final String key) {
		return INSTANCE.getIconImpl(key);
	}
	public static Integer getInteger(final String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	
}
