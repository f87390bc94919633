/*
 * Holds, unchanged once built, the connection, script runner context and command that a setting's
 * handler works in; it is made by the static factory and only read back.
 */
package oracle.dbtools.raptor.newscriptrunner.settings;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * What a setting's handler works in: the connection, the script runner context and the command
 * that sets it.
 */
public final class SettingsContext {
    private final Connection connection;
    private final ScriptRunnerContext scriptRunnerContext;
    private final ISQLCommand command;

    /**
     * Private, so instances come only from of().
     */
    private SettingsContext(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand command) {
        this.connection = connection;
        this.scriptRunnerContext = scriptRunnerContext;
        this.command = command;
    }

    /**
     * Stores the three values as given; any of them may be null, and the matching getter then
     * returns null.
     */
    public static SettingsContext of(Connection connection, ScriptRunnerContext ctx, ISQLCommand command) {
        return new SettingsContext(connection, ctx, command);
    }

    public Connection getConnection() {
        return connection;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return scriptRunnerContext;
    }

    public ISQLCommand getCommand() {
        return command;
    }
}
