package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.controller.IdeAction;

/**
 * The action that creates a new object of a type folder's type.
 */
public final class DefaultCreateActionProvider {
    private DefaultCreateActionProvider() {
    }

    /** The new-object action, or null when no part registered it. */
    public static IdeAction getDefaultNewAction(DBObject folder) {
        return IdeAction.find(AbstractDBViewController.NEW_OJBECT_CMD_ID);
    }
}
