package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;

/**
 * Refreshes the rows of a navigator window that show the connections of one URL protocol: the
 * subclass finds the row of a connection's URL.
 */
public abstract class DBTreeUpdater {
    public DBTreeUpdater(String protocol, NavigatorWindow window) {
    }
}
