package oracle.dbtools.raptor.connections;

import java.util.Properties;

/**
 * Works on the properties of a connection being imported into a connection store, before the
 * store keeps them. A new one is made (public no-argument constructor) for each connection.
 */
public interface ConnectionPropertiesUpdater {
    /** The store the connection is imported into. */
    void setConnectionStore(String storeName);

    /** The connection named name is imported with props; replace when it replaces one of that name. */
    void processForImport(String name, Properties props, boolean replace);
}
