package oracle.dbtools.raptor.dba.navigator;

import java.io.IOException;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultElement;

/** A connection as the DBA navigator shows it: a connection of the IDE's store, by name. */
public class DbaConnection extends DefaultElement {
    private final String m_connectionName;

    public DbaConnection(String connectionName) {
        m_connectionName = connectionName;
    }

    public String getShortLabel() {
        return m_connectionName;
    }

    /** Whether the connection is open (it is not opened to find out). */
    public boolean isConnectionOpen() {
        return Connections.getInstance().isConnectionOpen(m_connectionName);
    }

    /** The connection (a java.sql.Connection), opened where it is not. */
    public Object getConnection() throws IOException {
        try {
            return Connections.getInstance().getConnection(m_connectionName);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
