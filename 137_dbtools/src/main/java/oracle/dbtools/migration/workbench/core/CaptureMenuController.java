package oracle.dbtools.migration.workbench.core;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * The controller of a plug-in's capture action on a connection (the object action that runs
 * {@link CaptureInitiator}): the action is enabled while a migration repository is open, as the
 * capture stores the source's model there. The action runs itself.
 */
public class CaptureMenuController implements Controller {
    public boolean handleEvent(IdeAction action, Context context) {
        return false;
    }

    public boolean update(IdeAction action, Context context) {
        action.setEnabled(MigrationAddin.isRepositoryOpen());
        return true;
    }
}
