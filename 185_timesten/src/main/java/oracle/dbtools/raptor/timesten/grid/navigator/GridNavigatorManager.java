/*
 * Singleton navigator manager for the grid view: it creates a GridNavigatorWindow under the
 * "GridNavWindow"/"Default" view id and registers the single "Grid_Nav" site key with the base
 * navigator.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

public class GridNavigatorManager extends NavigatorManager {

    static final String GRID_MODEL_NAV_SITE_KEY = "Grid_Nav"; //$NON-NLS-1$
    static final String VIEW_ID = "GridNavWindow"; //$NON-NLS-1$
    static final String VIEW_NAME = "Default"; //$NON-NLS-1$

    private static GridNavigatorManager INSTANCE = null;

    /**
     * Created lazily on first call; synchronized so concurrent first calls still share one
     * instance.
     */
    public static synchronized GridNavigatorManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new GridNavigatorManager();
        return INSTANCE;
    }

    @Override
    protected NavigatorWindow createNavigatorWindow() {
        return new GridNavigatorWindow(getViewId()); 
    }

    @Override
    public ViewId getViewId() {
        // A new ViewId is built per call, always from the same id and name.
        return new ViewId(VIEW_ID, VIEW_NAME); 
    }

    /**
     * @see oracle.dbtools.raptor.navigator.core.NavigatorManager#getNavigatorSiteIDs()
     */
    @Override
    protected String[] getNavigatorSiteIDs() {
        return new String[] { GRID_MODEL_NAV_SITE_KEY };
    }

}
