/*
 * On add-in startup, registers a connection listener that closes SQL monitor editors when their
 * connection closes.
 */
package oracle.dbtools.sqlmonitor;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Addin;

public class SqlMonitorAddin implements Addin {
    @Override
    public void initialize() {
        Connections.getInstance().addConnectionListener(new SqlMonitorConnectionListener());
    }
}
