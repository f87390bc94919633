package oracle.dbtools.raptor.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

/**
 * A menu item on a database object that runs its own code (a dialog, a wizard) instead of SQL: it
 * is handed the object it was chosen on, the action it belongs to and the item's arguments, and is
 * then launched. When it refreshes the object's views itself (through the action's post process
 * callback), it blocks the controller's own refresh.
 */
public abstract class AbstractMenuAction {
    private DBObject m_dbObject;
    private ObjectAction m_objectAction;
    private boolean m_blockOACRefresh;
    private Context m_context;

    /** Runs the action on its object. */
    public abstract void launch();

    /** Logs a failure of the action as severe. */
    protected void severe(Throwable thrown) {
        java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, thrown.getMessage(), thrown);
    }

    /** Logs a failure of the action as a warning. */
    protected void warn(Throwable thrown) {
        java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.WARNING, thrown.getMessage(), thrown);
    }

    /** Whether the item is enabled on the context's selection; by default it is. */
    public boolean isEnabled(Context context) {
        return true;
    }

    /** The item's arguments; this base takes none. */
    public void setArgs(String args) {
    }

    public DBObject getDBObject() {
        return m_dbObject;
    }

    public void setDBObject(DBObject dbObject) {
        m_dbObject = dbObject;
    }

    public ObjectAction getObjectAction() {
        return m_objectAction;
    }

    public void setObjectAction(ObjectAction objectAction) {
        m_objectAction = objectAction;
    }

    /** The IDE context the item was chosen in. */
    public Context getContext() {
        return m_context;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public boolean isBlockOACRefresh() {
        return m_blockOACRefresh;
    }

    public void setBlockOACRefresh(boolean block) {
        m_blockOACRefresh = block;
    }
}
