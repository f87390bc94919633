package oracle.dbtools.raptor.cloud.navigator;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.raptor.cloud.connection.CConnection;
import oracle.dbtools.raptor.cloud.connection.CConnectionException;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.DefaultContainer;

/**
 * A cloud connection's node in the navigator; its connection is opened (authenticated) on demand.
 */
public class CloudConnection extends DefaultContainer {
    private final String m_cName;

    public CloudConnection(URL url) {
        setURL(url);
        m_cName = DBURLFormatHelper.getConnectionName(url);
    }

    public String getConnectionName() {
        return m_cName;
    }

    public String getShortLabel() {
        return m_cName;
    }

    /** The open connection, opened when it is not; fails when it can't be opened or is not defined. */
    public CConnection getConnection() throws IOException {
        try {
            CConnection conn = CConnections.getInstance().getConnection(m_cName, true);
            if (conn == null) {
                throw new IOException("No cloud connection " + m_cName);
            }
            return conn;
        } catch (CConnectionException e) {
            throw new IOException(e.getMessage(), e.getCause() != null ? e.getCause() : e);
        }
    }

    public boolean isConnectionOpen() {
        try {
            return CConnections.getInstance().getConnection(m_cName, false) != null;
        } catch (CConnectionException e) {
            return false;
        }
    }
}
