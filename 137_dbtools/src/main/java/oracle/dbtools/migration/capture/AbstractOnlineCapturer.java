/*
 * Holds the storer and the source connection an online capture works with. The model's name and
 * its source URL are both the connection's JDBC URL, read from its metadata on each call.
 */
package oracle.dbtools.migration.capture;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.migration.workbench.core.MigrationStorer;

/** An online capturer: reads the source over its connection and stores through a storer. */
public abstract class AbstractOnlineCapturer implements OnlineCapturer {
    protected final MigrationStorer m_storer;
    protected final Connection m_sourceConnection;

    protected AbstractOnlineCapturer(MigrationStorer storer, Connection sourceConnection) {
        m_storer = storer;
        m_sourceConnection = sourceConnection;
    }

    public MigrationStorer getStorer() {
        return m_storer;
    }

    /**
     * Two captures of the same source URL get models of the same name.
     */
    public String getModelName() throws CaptureException {
        return getSourceURL();
    }

    public String getSourceURL() throws CaptureException {
        try {
            return m_sourceConnection.getMetaData().getURL();
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }
}
