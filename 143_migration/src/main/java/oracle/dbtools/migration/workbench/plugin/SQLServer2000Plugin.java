/*
 * Registers SQL Server 2000 as a variant of the SQL Server 7 plug-in that differs only in which
 * capturers and staging tables it hands out. The plug-in claims major version 8 of its own
 * platform as the preferred version. Online, each provider lazily builds one SQL Server 7 capturer
 * whose object capturer is replaced by the 2000 one. Offline, it returns a SQL Server 7 offline
 * capturer whose object capturer, table list, create and drop statements and table prefix come
 * from the 2000 classes.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000CaptureObjectsOfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000CaptureObjectsOnlineCapturer;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000OfflineCaptureTables;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7AbstractCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7Capturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7DbProvider;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OfflineCapturer;

/**
 * Plugin for SQL Server 2000 (major version 8): the SQL Server 7 plug-in, capturing with the 2000
 * catalog queries (online: SQLServer2000CaptureObjectsOnlineCapturer; offline: the ss2k_ staging
 * tables and SQLServer2000CaptureObjectsOfflineCapturer).
 */
public class SQLServer2000Plugin extends SQLServer7Plugin {

    public String getVersionNumber() {
        return "8.0.0"; //$NON-NLS-1$
    }

    public String getPublishedVersion() {
        return "2000"; //$NON-NLS-1$
    }

    public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platform, int majorVersion, int minorVersion, String build) {
        // Only the major version decides, so 8 with any minor version or build is preferred, while
        // 7 or 9 gets none; platform must not be null, since equals is called on it.
        if (platform.equals(this.getPlatformName()) && (majorVersion == 8))
            return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
        else
            return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
    }

    public ThirdPartyDbProvider getProvider(Connection conn) throws MigrationPluginException {
        return new SQLServer7DbProvider(conn) {
            private SQLServer7Capturer m_capturer;

            @Override
            public OnlineCapturer getCapturer(MigrationStorer storer) {
                // The capturer is built on the first call and reused, so the storer passed to
                // later calls on the same provider is ignored.
                if (m_capturer == null) {
                    // Copying the provider's connection into a final local lets the nested
                    // initializer bind that connection to the 2000 object capturer.
                    final Connection source = _conn;
                    m_capturer = new SQLServer7Capturer(storer, source) {
                        {
                            // An instance initializer runs after the superclass constructor, so
                            // this assignment replaces whatever that constructor left in the
                            // field.
                            m_7CaptureObjectsOnlineCapturer = new SQLServer2000CaptureObjectsOnlineCapturer(storer, source);
                        }
                    };
                }
                return m_capturer;
            }
        };
    }

    public OfflineCapturer getOfflineCapturer() {
        // The null storer and connection are not what the 2000 object capturer gets; the override
        // below builds it from the arguments passed to createObjectCapturer.
        return new SQLServer7OfflineCapturer(null, null) {
            @Override
            protected SQLServer7AbstractCapturer createObjectCapturer(MigrationStorer storer, Connection repositoryConnection) {
                return new SQLServer2000CaptureObjectsOfflineCapturer(storer, repositoryConnection);
            }

            @Override
            protected String[] getSourceModelTableList() {
                // Each of these three calls builds a new tables object rather than sharing one.
                return new SQLServer2000OfflineCaptureTables().getSourceModelTableList();
            }

            @Override
            protected String[] getCreateStatements() {
                return new SQLServer2000OfflineCaptureTables().getCreateStatements();
            }

            @Override
            protected String[] getDropStatements() {
                return new SQLServer2000OfflineCaptureTables().getDropStatements();
            }

            @Override
            protected String getTablePrefix() {
                return "SS2K_"; //$NON-NLS-1$
            }
        };
    }

    public int getPlatformMask() {
        return 32;
    }
}
