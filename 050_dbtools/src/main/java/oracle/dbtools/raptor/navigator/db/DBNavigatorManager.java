/*
 * Supplies the single manager of the database navigator, made lazily on first request; the
 * inherited getNavigatorWindow makes its DBNavigatorWindow through createNavigatorWindow on first
 * request and docks it on the left.
 */
package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

/**
 * The manager of the database navigator (the Connections window).
 */
public class DBNavigatorManager extends NavigatorManager {
    static final String DB_NAVIGATOR_WINDOW_ID = "DatabaseNavigatorWindow"; // NOI18N
    private static final String DEFAULT_NAME = "DatabaseNavigatorName"; // NOI18N

    private static DBNavigatorManager s_instance;

    private DBNavigatorManager() {
    }

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized DBNavigatorManager getInstance() {
        if (s_instance == null) {
            s_instance = new DBNavigatorManager();
        }
        return s_instance;
    }

    @Override
    protected NavigatorWindow createNavigatorWindow() {
        return new DBNavigatorWindow(getViewId());
    }

    @Override
    public ViewId getViewId() {
        // Returns a new ViewId on each call, always with the same id and name.
        return new ViewId(DB_NAVIGATOR_WINDOW_ID, DEFAULT_NAME);
    }

    @Override
    protected String[] getNavigatorSiteIDs() {
        return new String[] { "db_nav" }; // NOI18N
    }
}
