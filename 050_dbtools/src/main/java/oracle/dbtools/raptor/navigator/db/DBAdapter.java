package oracle.dbtools.raptor.navigator.db;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The navigators' tree updaters, one a URL protocol's navigator (registered; nothing in the tree
 * asks them to refresh yet).
 */
public final class DBAdapter {
    private static final List<DBTreeUpdater> s_updaters = new CopyOnWriteArrayList<DBTreeUpdater>();

    private DBAdapter() {
    }

    public static void registerTreeUpdater(DBTreeUpdater updater) {
        s_updaters.add(updater);
    }
}
