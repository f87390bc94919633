package oracle.dbtools.raptor.navigator.db;

import javax.swing.Action;
import javax.swing.JOptionPane;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

/**
 * The controller of a view of database objects (the navigator, the schema browser): the commands
 * on the view's objects (new, edit, filter) and the refresh of a node or of its parent.
 */
public abstract class AbstractDBViewController implements Controller {
    public static final int NEW_DBCONN_CMD_ID = Ide.findOrCreateCmdID("DatabaseNavigator.NEW_CONNECTION"); //$NON-NLS-1$
    public static final int NEW_OJBECT_CMD_ID = Ide.findOrCreateCmdID("DatabaseNavigator.NEW_OBJECT"); //$NON-NLS-1$
    public static final int EDIT_OBJECT_CMD_ID = Ide.findOrCreateCmdID("DatabaseNavigator.EDIT_OBJECT"); //$NON-NLS-1$
    public static final int FILTER_CMD_ID = Ide.findOrCreateCmdID("DatabaseNavigator.FILTER"); //$NON-NLS-1$
    public static final int CLEAR_FILTER_CMD_ID = Ide.findOrCreateCmdID("DatabaseNavigator.CLEAR_FILTER"); //$NON-NLS-1$

    private final View m_view;

    protected AbstractDBViewController(View view) {
        m_view = view;
    }

    protected View getView() {
        return m_view;
    }

    /** New <type>... opens the editor of the database's factory that creates the type (as update named it), then refreshes the view. */
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() != NEW_OJBECT_CMD_ID || !(action.getValue(DBObject.class.getName()) instanceof DBObject)) {
            return false;
        }
        DBObject obj = (DBObject) action.getValue(DBObject.class.getName());
        String type = (String) action.getValue("ObjectAction.TYPE");
        Database db = getDatabase(obj.getConnectionName());
        DBEditorFactory factory = db == null ? null : DBEditorFactoryRegistry.getCreateFactory(db, type);
        if (factory == null) {
            return false;
        }
        try {
            DBEditorConfig config = factory.createDBObject(db, db.getSchema(obj.getSchemaName()), type, null);
            if (config.getResult() == DBEditorConfig.Result.SUCCESS) {
                refreshNode(context);
            }
        } catch (DBException e) {
            JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage(), action.getValue(Action.NAME).toString(), JOptionPane.ERROR_MESSAGE);
        }
        return true;
    }

    public boolean update(IdeAction action, Context context) {
        return false;
    }

    public abstract void refreshNode(Context context);

    public abstract void refreshParent(Context context);

    /** The database model of the named connection while it is open, else null. */
    public static Database getDatabase(String connName) {
        try {
            return Connections.getInstance().getDatabase(connName, false);
        } catch (DBException e) {
            return null;
        }
    }

    /** Names the new-object action after the type of object it creates. */
    protected static void updateAction(IdeAction action, DBObject obj, Database db, String type, DBEditorFactory factory) {
        action.putValueDirectly(Action.NAME, "New " + type + "..."); //$NON-NLS-1$ //$NON-NLS-2$
        action.putValueDirectly(DBObject.class.getName(), obj);
        action.putValueDirectly("ObjectAction.TYPE", type); //$NON-NLS-1$
    }
}
