package oracle.dbtools.raptor.connections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection types the connection dialog offers, each with the panel that edits a connection
 * of that type, by the name of its tab.
 */
public final class ConnectionTypeRegistry {
    private static final Map<String, Class<? extends IConnectionPanel>> s_panels =
        new LinkedHashMap<String, Class<? extends IConnectionPanel>>();

    private ConnectionTypeRegistry() {
    }

    /** The names of the registered types, in the order they were registered. */
    public static synchronized List<String> getTabNames() {
        return new ArrayList<String>(s_panels.keySet());
    }

    /** A new panel of the named type. */
    public static IConnectionPanel getPanelFor(String tabName) throws ReflectiveOperationException {
        Class<? extends IConnectionPanel> c;
        synchronized (ConnectionTypeRegistry.class) {
            c = s_panels.get(tabName);
        }
        if (c == null) {
            throw new ClassNotFoundException(tabName);
        }
        return c.getDeclaredConstructor().newInstance();
    }
}
