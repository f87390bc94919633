/*
 * Opens an IDE editor tab showing status for one database connection. openNewEditor obtains a
 * connection, wraps it in a StatusNode inside a new IDE context, asks the editor manager to open
 * an editor for it, and then hands the connection to the returned editor so that close() can
 * release it. setContext resolves the connection name from the context, and getGUI and the tab and
 * title labels all derive from that name, so setContext has to run before getGUI for the panel to
 * receive it.
 */
package oracle.dbtools.raptor.status;

import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import oracle.dbtools.raptor.navigator.DatabaseConnection;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

public class StatusEditor extends Editor {

    StatusPanel sp = new StatusPanel();
    JPanel jp = null;
    /**
     * Connection name set by setContext; it is "" when the selected element is neither a
     * StatusNode nor a DatabaseConnection.
     */
    String name = null;
    /**
     * Static, holding the connection most recently obtained by openNewEditor; each editor
     * closes only its own connection.
     */
    static Connection _conn = null;
    /**
     * Connection owned by this editor, assigned by openNewEditor only after the editor opens; it
     * stays null otherwise, so close() then does nothing.
     */
    private Connection editorConn = null;

    public StatusEditor() {
        super();
    }

    public void open() {

    }

    @Override
    public void close() {
        try {
            // Skips a connection that is already closed; a SQLException is swallowed so closing
            // the tab still completes.
            if (editorConn != null && !editorConn.isClosed()) {
                editorConn.close();
            }
        } catch (SQLException e) {
            // do nothing
        }
    }

    @Override
    public synchronized void setContext(Context context) {
        Element e = getSelection(context);
        if (e instanceof StatusNode) {
            name = ((StatusNode)e).getConnName();
        } else if (e instanceof DatabaseConnection) {
            name = ((DatabaseConnection)e).getQualifiedConnectionName();
        }  else {
            name = "";
        }
        // The name is resolved before the superclass stores the context.
        super.setContext(context);
    }

    /**
     * Prefers the context node and falls back to the selection only when exactly one element is
     * selected; otherwise it returns null and the name becomes "".
     */
    private Element getSelection(Context context) {
        Element node = context.getNode();
        if (node == null) {
            Element[] selection = context.getSelection();
            if (selection != null && selection.length == 1) {
                node = selection[0];
            }
        }
        return node;
    }
    @Override
    public Component getGUI() {
        // will create a JPanel as Main UI
        if (jp == null) {
            jp = sp.getPanel(name);
        }    
        return jp;
    }

    @Override
    public void update(Object object, UpdateMessage message) {

    }

    @Override
    public String getTabLabel() {
        return Connections.getDisplayName(name);
    }
    
    public String getTitleLabel() {
        return Connections.getDisplayName(name);
    }
    
    public static StatusEditor openNewEditor(DBObject obj) {
        StatusEditor dependencyEditor = null;
        StatusNode nf = new StatusNode();
        WaitCursor wc = Ide.getWaitCursor();
        String disp=Connections.getDisplayName( obj.getConnectionName());
        Connection conn = null;
        try {
            conn = Connections.getInstance().getUniqueConnection(obj.getConnectionName());
            _conn = conn;
            nf.setConnection(conn);
            nf.setDisplayName( disp );
            nf.setConnName( obj.getConnectionName());
            Context ctx = Context.newIdeContext( nf );
            OpenEditorOptions oeo = new OpenEditorOptions( ctx );
            oeo.setFlags(1);
            wc.show();
            // The cast expects the editor manager to return a StatusEditor for this context; any
            // exception here, including a failed cast, lands in the catch below.
            dependencyEditor = (StatusEditor)EditorManager.getEditorManager().openEditor(oeo);
            dependencyEditor.editorConn = conn;
        } catch (Exception e) {
            Logger.getLogger(StatusEditor.class.getName()).log(Level.WARNING, e.getMessage(), e);
            // On failure no editor owns the connection, so it is closed here and the method
            // returns null.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    // ignore close errors
                }
            }
        } finally {
            wc.hide();        
        }  
        return dependencyEditor;    
    }
}
