/*
 * Looks up localized message strings for the code scanner through one shared instance built on the
 * bundle named below, and every static method forwards its key to that instance. Each key constant
 * holds its own name as its value.
 */
package oracle.dbtools.codescan;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class CodescanMessages extends MessagesBase {

	public final static String CODESCAN_CMD_DESC = "CODESCAN_CMD_DESC";
	public final static String CODESCAN_VERSION = "CODESCAN_VERSION";
	public final static String CODESCAN_RULES = "CODESCAN_RULES";
	public final static String CODESCAN_CMD_NAME = "CODESCAN_CMD_NAME";
	private static final String BUNDLE_NAME = "oracle.dbtools.codescan.CodescanMessages";
	private static final CodescanMessages INSTANCE = new CodescanMessages();

	/**
	 * Private so that INSTANCE stays the only object; it loads the bundle with this class's own
	 * class loader.
	 */
	private CodescanMessages() {
		super(BUNDLE_NAME, CodescanMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
