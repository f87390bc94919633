package oracle.dbtools.raptor.navigator.db;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The navigators' tree updaters: a change of a connection (by its URL) refreshes the rows that
 * show it in every navigator of the URL's protocol.
 */
public final class DBAdapter {
    private static final List<DBTreeUpdater> s_updaters = new CopyOnWriteArrayList<DBTreeUpdater>();

    private DBAdapter() {
    }

    public static void registerTreeUpdater(DBTreeUpdater updater) {
        s_updaters.add(updater);
    }
}
