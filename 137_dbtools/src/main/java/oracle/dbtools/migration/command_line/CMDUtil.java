package oracle.dbtools.migration.command_line;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;
import oracle.javatools.db.DBException;

/**
 * The connections the migration commands name: a connection of the IDE's store by its simple
 * name, and the repository associated in the migration settings.
 */
public final class CMDUtil {
    private CMDUtil() {
    }

    /** The name of the IDE store's connection of that simple name. */
    public static String getQualifiedName(String name) {
        return Connections.ConnectionKey.createConnectionKey(Connections.IDE_STORE, name).getQualifiedName();
    }

    /** The IDE store's connection of that simple name, opened if need be. */
    public static Connection getConnectionFromSimpleName(String name) throws CMDLineError {
        try {
            return Connections.getInstance().getConnection(getQualifiedName(name));
        } catch (DBException e) {
            throw new CMDLineError(name, "Cannot open connection", e);
        }
    }

    /** The connection of the default migration repository (Tools/Preferences, Migration). */
    public static String getRepositoryConnectionName() {
        return getQualifiedName(MigrationConfig.getInstance(Preferences.getPreferences()).getDefaultRepository());
    }
}
