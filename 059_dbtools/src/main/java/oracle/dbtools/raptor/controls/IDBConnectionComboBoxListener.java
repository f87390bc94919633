package oracle.dbtools.raptor.controls;

import java.sql.Connection;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

/**
 * Told how the opening of the connection chosen in a connection combo box goes.
 */
public interface IDBConnectionComboBoxListener {
    void connectionOpening();

    void connectionOpened(Connection connection);

    void connectionFailed(RaptorTaskEvent event);

    void connectionCanceled(RaptorTaskEvent event);
}
