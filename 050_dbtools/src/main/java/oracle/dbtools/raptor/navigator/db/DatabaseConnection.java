package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;
import oracle.javatools.db.DBException;

/**
 * A navigator node of one named connection: its URL ({@code sqldev.nav:/NAME/}) names the
 * connection.
 */
public class DatabaseConnection extends DefaultContainer implements IConnectionNode {
    protected DatabaseConnection(URL url) {
        super(url);
    }

    /** The navigator's node of the connection at the URL (one node per URL). */
    public static DatabaseConnection findOrCreateConnectionNode(URL url) {
        return oracle.dbtools.raptor.navigator.DatabaseConnection.findOrCreateConnectionNode(url);
    }

    @Override
    public String getQualifiedConnectionName() {
        return DBURLFormatHelper.getConnectionName(getURL());
    }

    public String getConnectionName() {
        return getQualifiedConnectionName();
    }

    /** Whether the registry's connection of this name is open (asking opens none). */
    public boolean isConnectionOpen() {
        return Connections.getInstance().isConnectionOpen(getQualifiedConnectionName());
    }

    /** The registry's connection of this name, opened if need be. */
    public Connection getConnection() throws IOException {
        try {
            return Connections.getInstance().getConnection(getQualifiedConnectionName());
        } catch (DBException e) {
            throw new oracle.dbtools.raptor.navigator.WrappedException(e);
        }
    }

    @Override
    public String getShortLabel() {
        return getQualifiedConnectionName();
    }

    @Override
    public String getLongLabel() {
        return getQualifiedConnectionName();
    }
}
