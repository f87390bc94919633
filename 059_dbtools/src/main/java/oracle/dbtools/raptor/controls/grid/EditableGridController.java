package oracle.dbtools.raptor.controls.grid;

import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

/**
 * The controller of an {@link EditableResultSetTable}: its refresh, insert, delete, commit and
 * rollback actions, which a holder of the grid may put on a tool bar of its own.
 */
public class EditableGridController extends RaptorEditableGridController<EditableResultSetTable> {

    public static boolean addToToolbar(IdeAction action, Toolbar toolbar) {
        return RaptorGridController.addToToolbar(action, toolbar);
    }
}
