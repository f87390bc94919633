/*
 * Passes the single SwiftConnections instance to OracleSwiftObjectStorage.registerFactory when the
 * IDE initializes this addin.
 */
package oracle.dbtools.swift;

import oracle.dbtools.swift.connection.SwiftConnections;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.ide.Addin;

public class OracleSwiftAddin implements Addin {

    @Override
    public void initialize() {
        OracleSwiftObjectStorage.registerFactory(SwiftConnections.getInstance());
    }

}
