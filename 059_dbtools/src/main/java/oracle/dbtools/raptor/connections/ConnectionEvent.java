package oracle.dbtools.raptor.connections;

import java.util.EventObject;

/**
 * A change of a named connection: its name, and for a rename or change its name before.
 */
public class ConnectionEvent extends EventObject {
    private final String m_name;
    private final String m_oldName;

    public ConnectionEvent(Object source, String connectionName, String oldName) {
        super(source);
        m_name = connectionName;
        m_oldName = oldName;
    }

    public String getConnectionName() {
        return m_name;
    }

    public String getOldName() {
        return m_oldName;
    }
}
