/*
 * Menu action that opens the grid performance dashboard for the selected database connection and
 * decides when that menu item is enabled. launch builds an IDE context around a PERFORMANCE node
 * holding the connection and its name, closes any dashboard editors already open, and opens a new
 * one. isEnabled allows the action only for an open connection to a grid database.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

public class PerformanceMonitor extends AbstractMenuAction {
    public PerformanceMonitor() {
        super();
    }

    
    
    /**
     * Closing every open PerformanceMonitorEditor first leaves one dashboard at a time, always
     * showing the connection just chosen. The Connections.db_name property carries the connection
     * name along with the node.
     */
    public void launch() {
        Context ctx = null;
        ctx =
Context.newIdeContext(new PerformanceMonitorNode(getDBObject().getConnection(), Messages.getString("TimestenGrid.PerformanceOverview"), PerformanceMonitorNode.Type.PERFORMANCE));
        ctx.setProperty("Connections.db_name", getDBObject().getConnectionName());
        OpenEditorOptions options = new OpenEditorOptions(ctx, PerformanceMonitorEditor.class);
        List editors = EditorManager.getEditorManager().getAllEditors();
        if (editors != null && !editors.isEmpty()) {
            LinkedList toClose = new LinkedList();
            for (Iterator i = editors.iterator(); i.hasNext();) {
                Editor editor = (Editor) i.next();
                if (editor instanceof PerformanceMonitorEditor) {
                    toClose.add(editor);
                }
            }
            EditorManager.getEditorManager().closeEditors(toClose);
        }
        EditorManager.getEditorManager().openEditor(options);

    }
    
    /**
     * Returns true only when the context element is an open connection whose JDBC connection
     * exists and is a grid database. A null element, a closed connection, a null JDBC connection,
     * a non-grid database or an IOException while fetching the connection each give false.
     */
    @Override
    public boolean isEnabled(final Context context) {
        final DatabaseConnection con = (DatabaseConnection) context.getElement();
        if(con!=null && con.isConnectionOpen()){
            Connection connection = null;
            try {
                connection = con.getConnection();
                if(connection==null){
                    return false;
                }
                if(!TimesTenPlugInDatabaseImpl.isGridDatabase(connection)){
                    return false;
                }
             
                return true;
            } catch (IOException e) {
               return false;
            }
        }
        return false;
    }

}
