package oracle.dbtools.raptor.connections;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.util.Logger;

/**
 * Passes the properties of imported connections through the updaters that extensions register
 * (by class) before the connections are stored.
 */
public final class ConnectionGrinder {
    private static final List<Class<? extends ConnectionPropertiesUpdater>> s_updaters = new CopyOnWriteArrayList<>();

    private ConnectionGrinder() {
    }

    public static void registerPropertiesUpdater(Class<? extends ConnectionPropertiesUpdater> updater) {
        if (!s_updaters.contains(updater)) {
            s_updaters.add(updater);
        }
    }

    /** New updaters of the registered classes for the store; a class that cannot be made is passed over. */
    public static List<ConnectionPropertiesUpdater> getPropertiesUpdaters(String storeName) {
        List<ConnectionPropertiesUpdater> updaters = new ArrayList<ConnectionPropertiesUpdater>();
        for (Class<? extends ConnectionPropertiesUpdater> c : s_updaters) {
            try {
                ConnectionPropertiesUpdater u = c.getDeclaredConstructor().newInstance();
                u.setConnectionStore(storeName);
                updaters.add(u);
            } catch (ReflectiveOperationException e) {
                Logger.warn(ConnectionGrinder.class, e);
            }
        }
        return updaters;
    }

}
