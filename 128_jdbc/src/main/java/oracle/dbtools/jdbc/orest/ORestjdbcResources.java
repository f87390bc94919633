/*
 * Singleton message catalog backed by the resource bundle named by BUNDLE_NAME and loaded through
 * this class's class loader. Every static method delegates to the one instance, whose MessagesBase
 * methods look up, format or parse the entries.
 */
package oracle.dbtools.jdbc.orest;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ORestjdbcResources extends MessagesBase {
	/**
	 * Each key constant holds its own name as its value.
	 */
	public static final String ORESTJDBC_DATATYPECONVERSION = "ORESTJDBC_DATATYPECONVERSION";
	public static final String ORESTJDBC_CANNOT_REGISTER = "ORESTJDBC_CANNOT_REGISTER";
	public static final String ORESTJDBC_DRIVERLOADED = "ORESTJDBC_DRIVERLOADED";
	public static final String ORESTJDBC_NOMESSAGE = "ORESTJDBC_NOMESSAGE";
	public static final String ORESTJDBC_NOTIMPLEMENTED = "ORESTJDBC_NOTIMPLEMENTED";
	public static final String ORESTJDBC_TYPEMISMATCH = "ORESTJDBC_TYPEMISMATCH";

	private static final String BUNDLE_NAME = "oracle.dbtools.jdbc.orest.ORestjdbcResources"; // $NON-NLS-1$

	// Singleton instance
	private static final ORestjdbcResources INSTANCE = new ORestjdbcResources();

	/**
	 * The private constructor leaves INSTANCE as the only object of this class.
	 */
	private ORestjdbcResources() {
		super(BUNDLE_NAME, ORestjdbcResources.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * get is an alias for getString.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * The varargs are handed to formatImpl as one array, to fill the message's placeholders.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
