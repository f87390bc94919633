package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;

/**
 * The updater of a navigator window that shows the connections of one URL protocol (its subclass
 * finds the row of a connection's URL).
 */
public abstract class DBTreeUpdater {
    public DBTreeUpdater(String protocol, NavigatorWindow window) {
    }
}
