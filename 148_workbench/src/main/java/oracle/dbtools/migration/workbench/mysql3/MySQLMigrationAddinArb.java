/*
 * Gives static access to one bundle of localized strings, images, icons and integers for the MySQL
 * add-in. A single private instance is built at class load with this class's bundle name and class
 * loader, and every static method delegates to its inherited lookup. The key constants name
 * entries, such as column headers and privilege labels, to pass to these methods.
 */
package oracle.dbtools.migration.workbench.mysql3;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MySQLMigrationAddinArb extends MessagesBase
{
    /**
     * Each constant's value is its own name, so it doubles as the bundle key.
     */
    public static final String MySQL_COMMENT_COLUMN_HEADER = "MySQL_COMMENT_COLUMN_HEADER";
    public static final String MySQL_DEFAULT_COLUMN_HEADER = "MySQL_DEFAULT_COLUMN_HEADER";
    public static final String MySQL_EXTRA_COLUMN_HEADER = "MySQL_EXTRA_COLUMN_HEADER";
    public static final String MySQL_KEY_COLUMN_HEADER = "MySQL_KEY_COLUMN_HEADER";
    public static final String MySQL_PRIVILEGE = "MySQL_PRIVILEGE";
    public static final String MySQL_PRIVILEGES_COLUMN_HEADER = "MySQL_PRIVILEGES_COLUMN_HEADER";
    public static final String MySQL_COLLATION_COLUMN_HEADER = "MySQL_COLLATION_COLUMN_HEADER";
    public static final String MySQL_GRANTEE = "MySQL_GRANTEE";
    public static final String MySQL_NULL_COLUMN_HEADER = "MySQL_NULL_COLUMN_HEADER";
    public static final String MySQL_FIELD_COLUMN_HEADER = "MySQL_FIELD_COLUMN_HEADER";
    public static final String MySQL_TYPE_COLUMN_HEADER = "MySQL_TYPE_COLUMN_HEADER";
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.mysql3.MySQLMigrationAddinArb";
    /**
     * Built during class initialization, so the bundle is set before any static accessor can run.
     */
    private static final MySQLMigrationAddinArb INSTANCE = new MySQLMigrationAddinArb();

    private MySQLMigrationAddinArb()
    {
        // The bundle is resolved with the class loader that loaded this class.
        super(BUNDLE_NAME, MySQLMigrationAddinArb.class.getClassLoader());
    }

    public static ResourceBundle getBundle()
    {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same as getString, kept as a shorter alias.
     */
    public static String get(String key)
    {
        return getString(key);
    }

    public static Image getImage(String key)
    {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The args fill the placeholders in the text stored under key.
     */
    public static String format(String key, Object... args)
    {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key)
    {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }
}
