package oracle.dbtools.migration.workbench.plugin.access;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.plugin.MSAccessPlugin;
import oracle.dbtools.migration.workbench.plugin.common.MSAccessUtils;

/**
 * An Access database reached over a connection whose connect string names its file
 * ("Driver=...;DBQ=C:\a.mdb"): the file is captured by running Access's exporter on it.
 */
public class MSAccessThirdPartyProvider extends ThirdPartyDbProvider {
    public MSAccessThirdPartyProvider(Connection connection) {
        super(connection);
    }

    /** The Access file of the connection. */
    protected String getMdbFile() {
        try {
            return MSAccessUtils.getPathAndFileName(getConnection().getMetaData().getURL());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public OnlineCapturer getCapturer(MigrationStorer storer) {
        return new MSAccessOnlineCapturer(storer, getConnection(), getMdbFile());
    }

    public String getConnectionLabel() {
        return MSAccessPlugin.getModelNameFromMDBFileName(getMdbFile());
    }
}
