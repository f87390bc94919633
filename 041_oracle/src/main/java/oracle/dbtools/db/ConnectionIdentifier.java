package oracle.dbtools.db;

import java.sql.Connection;

/** Names a database connection for the lookups that pick SQL by the connection's database. */
public interface ConnectionIdentifier {

    /** The connection's registered name, or null for a connection that has none. */
    String getConnectionName();

    /** The connection itself, or null when it cannot be had. */
    Connection getConnection();
}
