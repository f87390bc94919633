package oracle.dbtools.sqlcl.commands.blockchain;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * One blockchain, immutable or certificate command: its connection, context and text, and the
 * release of the database it runs on.
 */
public class BICModel {
    private final Connection connection;
    private final ScriptRunnerContext context;
    private final ISQLCommand command;

    public BICModel(Connection connection, ScriptRunnerContext context, ISQLCommand command) {
        this.connection = connection;
        this.context = context;
        this.command = command;
    }

    public Connection getConnection() {
        return connection;
    }

    public ScriptRunnerContext getContext() {
        return context;
    }

    public ISQLCommand getCommand() {
        return command;
    }

    /** The database's release, e.g. 19.0.0 (without a connection, the oldest the tools know). */
    public String getDbVersion() {
        return DBUtil.getDbVersion(connection).toString();
    }

    /** The database's major release, e.g. 23. */
    public int getDbMajorVersion() throws SQLException {
        return connection.getMetaData().getDatabaseMajorVersion();
    }
}
