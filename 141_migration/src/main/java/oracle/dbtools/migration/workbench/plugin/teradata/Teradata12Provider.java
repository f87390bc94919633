package oracle.dbtools.migration.workbench.plugin.teradata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

/**
 * A Teradata source reached over its connection: its online capturer and its label.
 */
public class Teradata12Provider extends ThirdPartyDbProvider {
    private String m_label;
    private Teradata12Capturer m_capturer;

    public Teradata12Provider(Connection connection) {
        super(connection);
    }

    /** Built on the first call; later calls give the same capturer. */
    public OnlineCapturer getCapturer(MigrationStorer storer) {
        if (m_capturer == null) {
            m_capturer = new Teradata12Capturer(storer, _conn);
        }
        return m_capturer;
    }

    /** The user and the URL's host (user@host (product)); "Teradata Model" when the metadata cannot be read. */
    public String getConnectionLabel() {
        if (m_label == null) {
            try {
                DatabaseMetaData md = getConnection().getMetaData();
                String[] url = md.getURL().split("/"); //$NON-NLS-1$
                m_label = md.getUserName() + "@" + (url.length > 2 ? url[2] : md.getURL()) + " (" + md.getDatabaseProductName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } catch (SQLException e) {
                m_label = "Teradata Model"; //$NON-NLS-1$
            }
        }
        return m_label;
    }
}
