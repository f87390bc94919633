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

    /** Set when the connection was opened while the connection selector asked for one. */
    private final boolean m_selectorOpened = oracle.dbtools.raptor.controls.ConnectionSelectorUI.SELECTOR_ACTIVE;

    /** Whether the connection selector opened the connection (its asker opens what it needs). */
    public boolean selectorOpened() {
        return m_selectorOpened;
    }

    public String getOldName() {
        return m_oldName;
    }
}
