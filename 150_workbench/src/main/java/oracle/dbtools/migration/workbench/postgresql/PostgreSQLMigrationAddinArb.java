/*
 * Gives static access to this add-in's localized strings, images, icons and integers through one
 * private instance. That instance is bound to the resource bundle named after this class. Every
 * static accessor delegates to the matching Impl method of the instance, and the public constants
 * are the bundle keys that callers pass in.
 */
package oracle.dbtools.migration.workbench.postgresql;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class PostgreSQLMigrationAddinArb extends MessagesBase {

	/**
	 * Each constant's value equals its own name, so it is passed unchanged as the bundle key.
	 */
	public static final String PostgreSQL_PRIVILEGES_COLUMN_HEADER = "PostgreSQL_PRIVILEGES_COLUMN_HEADER";
	public static final String PostgreSQL_PRIVILEGE = "PostgreSQL_PRIVILEGE";
	public static final String PostgreSQL_FIELD_COLUMN_HEADER = "PostgreSQL_FIELD_COLUMN_HEADER";
	public static final String PostgreSQL_NULL_COLUMN_HEADER = "PostgreSQL_NULL_COLUMN_HEADER";
	public static final String PostgreSQL_DEFAULT_COLUMN_HEADER = "PostgreSQL_DEFAULT_COLUMN_HEADER";
	public static final String PostgreSQL_KEY_COLUMN_HEADER = "PostgreSQL_KEY_COLUMN_HEADER";
	public static final String PostgreSQL_TYPE_COLUMN_HEADER = "PostgreSQL_TYPE_COLUMN_HEADER";
	public static final String PostgreSQL_EXTRA_COLUMN_HEADER = "PostgreSQL_EXTRA_COLUMN_HEADER";
	public static final String PostgreSQL_COMMENT_COLUMN_HEADER = "PostgreSQL_COMMENT_COLUMN_HEADER";
	public static final String PostgreSQL_COLLATION_COLUMN_HEADER = "PostgreSQL_COLLATION_COLUMN_HEADER";
	public static final String PostgreSQL_GRANTEE = "PostgreSQL_GRANTEE";

	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.postgresql.PostgreSQLMigrationAddinArb";
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private final static PostgreSQLMigrationAddinArb INSTANCE = new PostgreSQLMigrationAddinArb();

	// disable instance creation
	private PostgreSQLMigrationAddinArb() {
		// The bundle is resolved through the class loader that loaded this class.
		super(BUNDLE_NAME, PostgreSQLMigrationAddinArb.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String get(String key) {
		//various usages as shortform
		return getString(key);
	}

	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Looks up the pattern stored under key and fills it with args through the base class.
	 */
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
