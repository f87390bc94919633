package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.connections.AbstractConnectionListener;
import oracle.dbtools.raptor.connections.ConnectionEvent;

/**
 * Opens the migration repository when the connection associated as the default repository is
 * opened, and closes it when its connection is closed.
 */
public class ConnectionsAdapter extends AbstractConnectionListener {
    @Override
    public void connectionOpened(ConnectionEvent event) {
        String name = event.getConnectionName();
        if (name != null && name.equals(MigrationAddin.getDefaultMigrationRepository())) {
            MigrationAddin.openRepository(name);
        }
    }

    @Override
    public void connectionClosed(ConnectionEvent event) {
        String name = event.getConnectionName();
        if (name != null && name.equals(MigrationAddin.getRepositoryConnectionName())) {
            MigrationAddin.disconnectRepository();
        }
    }
}
