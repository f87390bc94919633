package oracle.dbtools.raptor.connections;

import java.util.EventObject;

/**
 * A change to one named connection; a rename also carries the connection's old name.
 */
public class ConnectionEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String m_connectionName;
    private final String m_oldName;

    public ConnectionEvent(Object source, String connectionName) {
        this(source, connectionName, null);
    }

    public ConnectionEvent(Object source, String connectionName, String oldName) {
        super(source);
        m_connectionName = connectionName;
        m_oldName = oldName;
    }

    public String getConnectionName() {
        return m_connectionName;
    }

    public String getOldName() {
        return m_oldName;
    }
}
