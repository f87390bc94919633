package oracle.dbtools.migration.workbench.core.navigator.net;

import java.net.URL;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/**
 * The parts of the URL of a repository object in the migration navigator: a database URL
 * ({@code sqldev.migration:/CONN/CATALOG/SCHEMA/TYPE/NAME}) whose catalog, schema and object
 * segments are the repository's {@code ID_NAME} (the object's id, an underscore, its name).
 */
public final class MigrationURLFormatHelper {
    private MigrationURLFormatHelper() {
    }

    public static DBObjectId getObjectId(URL url) {
        return idOf(DBURLFormatHelper.getName(url));
    }

    public static String getName(URL url) {
        return nameOf(DBURLFormatHelper.getName(url));
    }

    public static DBObjectId getSchemaId(URL url) {
        return idOf(DBURLFormatHelper.getSchema(url));
    }

    public static String getSchema(URL url) {
        return nameOf(DBURLFormatHelper.getSchema(url));
    }

    public static String getCatalog(URL url) {
        return nameOf(DBURLFormatHelper.getCatalog(url));
    }

    /** {@code CATALOG.SCHEMA}; an IllegalArgumentException when the URL names no catalog. */
    public static String getCatalogSchema(URL url) {
        String catalog = getCatalog(url);
        if (catalog == null || catalog.length() == 0) {
            throw new IllegalArgumentException("No catalog in " + url); //$NON-NLS-1$
        }
        return catalog + "." + getSchema(url); //$NON-NLS-1$
    }

    /** The id before the first underscore, or null when the segment has none. */
    private static DBObjectId idOf(String segment) {
        int i = segment == null ? -1 : segment.indexOf('_');
        if (i <= 0) {
            return null;
        }
        try {
            return new DBObjectId(Long.parseLong(segment.substring(0, i)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** What follows the id and its underscore (the whole segment when it has no id). */
    private static String nameOf(String segment) {
        return idOf(segment) == null ? segment : segment.substring(segment.indexOf('_') + 1);
    }
}
