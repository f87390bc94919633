package oracle.dbtools.raptor.editors;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;

/**
 * The controller the database editors share: what an editor's own controller leaves, such as
 * closing the editor (the close command, which also closes an editor whose connection closed).
 */
public class DBEditorController implements Controller {
    private static final int CLOSE_CMD_ID = 48;
    private static DBEditorController s_instance;

    public static synchronized DBEditorController getInstance() {
        if (s_instance == null) {
            s_instance = new DBEditorController();
        }
        return s_instance;
    }

    protected DBEditorController() {
    }

    public boolean handleEvent(IdeAction action, Context context) {
        int cmd = action.getCommandId();
        if (cmd == CLOSE_CMD_ID || cmd == IDBEditor.CONN_CLOSED_CMD_ID) {
            return EditorManager.getEditorManager().handleEvent(IdeAction.get(CLOSE_CMD_ID), context);
        }
        return false;
    }

    public boolean update(IdeAction action, Context context) {
        return false;
    }
}
