/*
 * Points the inherited show-navigator behaviour at the file navigator manager singleton, so that
 * command opens the Files navigator.
 */
package oracle.dbtools.raptor.filenav;

import oracle.ideri.navigator.DefaultNavigatorManager;
import oracle.ideri.navigator.ShowNavigatorController;

public class FileNavigatorViewController extends ShowNavigatorController {

    @Override
    protected DefaultNavigatorManager getNavigatorManager() {
        return FileNavigatorManager.getInstance();
    }

}
