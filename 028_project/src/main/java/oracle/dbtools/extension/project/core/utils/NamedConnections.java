package oracle.dbtools.extension.project.core.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.NamedConnectionProperty;

/**
 * The named connection the command line works through: {@code project init} records it in the
 * project's {@code sqlcl.connectionName} setting when no connection name is given.
 */
public final class NamedConnections {
    private NamedConnections() {
    }

    /**
     * The name of the named connection the current context is connected through (the name
     * CONNECT's named-connections connector keeps in the connection context), or null when it has
     * none.
     */
    public static String getCurrentConnectionName() {
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        ConnectionContext connection = ctx == null ? null : ctx.getService(ConnectionContext.class);
        if (connection == null || connection.getCurrentPropertyValues() == null) {
            return null;
        }
        Object name = connection.getCurrentPropertyValues().getValueOf(NamedConnectionProperty.NAME);
        return name == null ? null : name.toString();
    }

    /** The names of the connections of the connection store. */
    public static List<String> getConnectionNames() {
        List<String> names = new ArrayList<>();
        ConnectionStorage storage = ConnectionStorage.instance();
        for (String dir : storage.listConnectionDirectories()) {
            ConnectionDefinition def = storage.loadConnection(dir);
            if (def != null && def.getIdentifier() != null) {
                names.add(def.getIdentifier().getConnectionName());
            }
        }
        return names;
    }
}
