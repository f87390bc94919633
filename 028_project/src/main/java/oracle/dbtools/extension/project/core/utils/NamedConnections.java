package oracle.dbtools.extension.project.core.utils;

import java.util.List;

import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The named connection the command line works through: {@code project init} records it in the
 * project's {@code sqlcl.connectionName} setting when no connection name is given.
 */
public final class NamedConnections {
    /** The context property under which CONNECT keeps the name of a named connection. */
    public static final String CONNECTION_NAME_PROPERTY = "sqlcl.connection.name";

    private NamedConnections() {
    }

    /** The name of the named connection of the current context, or null when it has none. */
    public static String getCurrentConnectionName() {
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        Object name = ctx == null ? null : ctx.getProperty(CONNECTION_NAME_PROPERTY);
        return name == null ? null : name.toString();
    }

    /** The names of the stored named connections. */
    public static List<String> getConnectionNames() {
        return List.of();
    }
}
