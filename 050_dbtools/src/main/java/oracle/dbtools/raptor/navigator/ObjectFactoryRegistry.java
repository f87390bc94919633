package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The object factories of one navigator (by its key, the protocol of its URLs), with the
 * recognizers that tell the kind of each connection it shows.
 */
public class ObjectFactoryRegistry {
    private static final Map<String, ObjectFactoryRegistry> s_registries = new HashMap<String, ObjectFactoryRegistry>();

    private final List<ConnectionRecognizer> m_recognizers = new CopyOnWriteArrayList<ConnectionRecognizer>();

    private ObjectFactoryRegistry() {
    }

    public static synchronized ObjectFactoryRegistry getRegistry(String key) {
        ObjectFactoryRegistry r = s_registries.get(key);
        if (r == null) {
            r = new ObjectFactoryRegistry();
            s_registries.put(key, r);
        }
        return r;
    }

    public void registerRecognizer(ConnectionRecognizer recognizer) {
        m_recognizers.add(recognizer);
    }

    /** The info of the first recognizer that knows the connection, or null. */
    public ConnectionInfo getConnectionInfo(String name, Connection conn) {
        for (ConnectionRecognizer r : m_recognizers) {
            ConnectionInfo info = r.createConnectionInfo(name, conn);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /** The factory of the named connection, of the kind a recognizer tells. */
    public ObjectFactory getFactory(String name, Connection conn) {
        return ObjectFactory.getFactory(name, conn, getConnectionInfo(name, conn));
    }
}
