/*
 * A menu action that opens the grid metrics editor for a database connection. launch wraps the
 * connection and a localized label in a MetricNode, builds an IDE context from it, and closes
 * every open MetricEditor. It then opens a fresh MetricEditor, leaving only the newly opened one
 * among those it closed. isEnabled allows the action only for an open connection to a grid
 * database.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.io.IOException;
import java.sql.Connection;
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

public class MetricMenu extends AbstractMenuAction {
    public MetricMenu() {
        super();
    }

    public void launch() {
        OpenEditorOptions options;
        Context context = null;
       
        context = Context.newIdeContext(new MetricNode(getDBObject().getConnection(), 
                                                          Messages.getString("TimestenGrid.metricCanvas")));
        // Stores the connection name in the context under the key "Connections.db_name".
        context.setProperty("Connections.db_name",  getDBObject().getConnectionName());
        options = new OpenEditorOptions(context, MetricEditor.class);
        
        EditorManager editorManager = oracle.ide.editor.EditorManager.getEditorManager();
        
        List<Editor> oldEditors = editorManager.getAllEditors();
        
        // Matching editors are collected into a separate list first, so they are closed in one
        // call after the loop rather than while iterating.
        if (oldEditors != null && !oldEditors.isEmpty()) {
            List<Editor> editorsToClose = new LinkedList<Editor>();
            for (Editor editor : oldEditors) {

                if(editor instanceof MetricEditor)
                {
                    editorsToClose.add(editor);
                }
            }
            EditorManager.getEditorManager().closeEditors((editorsToClose));
        }
        
        editorManager.openEditor(options);

    }

    @Override
    public boolean isEnabled(Context context) {
        Connection conn;
        // The context element is cast directly, so any element that is not a DatabaseConnection
        // throws ClassCastException.
        DatabaseConnection obj1 = (DatabaseConnection)context.getElement();
        if (obj1 != null ) 
            if(obj1.isConnectionOpen()) {
                

                // Returns false for a null connection, a non-grid database, or an IOException from
                // getConnection.
                try {
                    conn = obj1.getConnection();
                    if(conn == null)
                        return false;
                    if(!TimesTenPlugInDatabaseImpl.isGridDatabase(conn))
                        return false;
                    
                } catch (IOException e) {
                    return false;
                }
                
                return true;
            }

        return false;
    }
   
}
