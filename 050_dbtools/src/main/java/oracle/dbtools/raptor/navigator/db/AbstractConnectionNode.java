package oracle.dbtools.raptor.navigator.db;

import java.sql.Connection;

/**
 * A navigator node of a JDBC connection that the subclass opens and closes itself (one not kept
 * in the IDE's connection registry): it names the connection and the store it belongs to.
 */
public abstract class AbstractConnectionNode extends BaseConnectionNode<Connection> {
    public abstract String getConnectionName();

    /** The store of the connection ("" for none). */
    public abstract String getStoreName();

    public String getQualifiedConnectionName() {
        return getConnectionName();
    }
}
