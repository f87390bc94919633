package oracle.dbtools.raptor.navigator;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;

/**
 * What a connection recognizer tells of a connection it knows: its name, the connection, the
 * database's version, the kind of connection (its navigator type) and its subtype, and the name of
 * the connection it stands for.
 */
public class ConnectionInfo {
    private final String m_name;
    private final Connection m_conn;
    private final Version m_version;
    private final String m_type;
    private final String m_subType;
    private final String m_baseConnectionName;

    public ConnectionInfo(String name, Connection conn, Version version, String type, String subType, String baseConnectionName) {
        m_name = name;
        m_conn = conn;
        m_version = version;
        m_type = type;
        m_subType = subType;
        m_baseConnectionName = baseConnectionName;
    }

    /** The kind of connection (a navigator definition's {@code connType}). */
    public String getType() {
        return m_type;
    }

    /** The name of the registered connection it stands for, or null. */
    public String getBaseConnectionName() {
        return m_baseConnectionName;
    }
}
