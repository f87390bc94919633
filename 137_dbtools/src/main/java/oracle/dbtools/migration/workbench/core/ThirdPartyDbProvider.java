package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;

/**
 * A third-party database that a plug-in migrates from, reached through a connection: it gives the
 * capturer that reads the database's catalog into the repository, and the connection's label.
 */
public abstract class ThirdPartyDbProvider {
    protected Connection _conn;

    protected ThirdPartyDbProvider(Connection connection) {
        _conn = connection;
    }

    public Connection getConnection() {
        return _conn;
    }

    public abstract OnlineCapturer getCapturer(MigrationStorer storer);

    public abstract String getConnectionLabel();
}
