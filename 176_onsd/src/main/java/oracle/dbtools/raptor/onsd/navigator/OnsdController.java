/*
 * Handles the navigator's menu commands for these connections and their objects: update decides
 * whether each command is enabled for the current selection, and handleEvent carries it out.
 * Connecting runs as a task that opens the connection and then expands the selected node, while
 * disconnecting and deleting go through NSConnections by qualified name. Deployment objects are
 * marked approved or deleted through SftpUtil, and tables are dropped with a synchronous
 * statement. Open editors whose node URL lies under the affected object or connection are then
 * closed or reloaded. Tree refreshes go through findTreeNode, which finds a node only when the
 * view is a NavigatorWindow.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.actions.OnsdNewTable;
import oracle.dbtools.raptor.onsd.connection.NSConnectionEvent;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.NSConnectionsAdapter;
import oracle.dbtools.raptor.onsd.connection.OnsdConnectionType;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.raptor.onsd.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

class OnsdController implements Controller {
    private static final String NEW_ONSD_CONN_CMD = "Onsd.NewOnsdConnection";
    /**
     * Each name becomes a numeric command ID once, at class load; handleEvent and update compare
     * action.getCommandId() against these values.
     */
    public static final int NEW_ONSD_CONN_CMD_ID = Ide.findOrCreateCmdID(NEW_ONSD_CONN_CMD);
    private static final String CONNECT_CMD = "Onsd.CONNECT";
    public static final int CONNECT_CMD_ID = Ide.findOrCreateCmdID(CONNECT_CMD);
    private static final String DISCONNECT_CMD = "Onsd.DISCONNECT";
    public static final int DISCONNECT_CMD_ID = Ide.findOrCreateCmdID(DISCONNECT_CMD);
    private static final String OPEN_OBJECT_CMD = "DatabaseNavigator.OpenObject";
    public static final int OPEN_OBJECT_CMD_ID = Ide.findOrCreateCmdID(OPEN_OBJECT_CMD);
    private static final String NEW_OBJECT_CMD = "DatabaseNavigator.NewObject";
    public static final int NEW_OBJECT_CMD_ID = Ide.findOrCreateCmdID(NEW_OBJECT_CMD);

    private static final String STATUS_CMD = "Onsd.DEPLOY_STATUS";
    public static final int STATUS_CMD_ID = Ide.findOrCreateCmdID(STATUS_CMD);
    private static final String LOG_CMD = "Onsd.DELETE_LOG";
    public static final int LOG_CMD_ID = Ide.findOrCreateCmdID(LOG_CMD);
    private static final String DELETE_CMD = "Onsd.DELETE_DEPLOY";
    public static final int DELETE_CMD_ID = Ide.findOrCreateCmdID(DELETE_CMD);
    
    /**
     * Returns false for every throwable, so the taskFailed listener in openConnection shows an
     * error dialog for each failure.
     */
    static boolean isCancel(Throwable e) {
        return false;
    }

    /**
     * The single controller is created when getInstance first touches this holder class, and JVM
     * class initialization runs that only once.
     */
    private static class Holder {
        private static final OnsdController CONTROLLER = new OnsdController();
    }

    public static Controller getInstance() {
        return Holder.CONTROLLER;
    }

    private OnsdController() {
        NSConnections.getInstance().addListener(new NSConnectionsAdapter() {
            @Override
            public void connectionAdded(NSConnectionEvent event) {
            }
        });
    }

    /**
     * Returns true only when the command matched and the element type fit it, and false otherwise.
     * Most branches act on context.getElement(), the focused element, while the connection delete
     * branch walks the whole selection.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        boolean done = false;
        Element element = context.getElement();        
        int cmdID = action.getCommandId();
        if( cmdID == STATUS_CMD_ID ) {
            if( element instanceof OnsdObject ) {
                String cName       = ((OnsdObject)element).getConnectionName();
                String deploy_view = ((OnsdObject)element).getName();

                SftpUtil sftpUtil = new SftpUtil();
                // Marks the deployment named by this object as APPROVED for its connection, then
                // reloads any open editor showing it so the new status is read again.
                sftpUtil.updateDeploymentStatus(cName, deploy_view, "APPROVED");
                // reload status(es)
                refreshEditors((OnsdObject)element);
                done = true;
            }
        } else if( cmdID == DELETE_CMD_ID ) {
            if( element instanceof OnsdTable ) {
                // Editors are closed and the parent folder refreshed only when the drop succeeded;
                // on failure dropTable has already shown the error.
                if( dropTable( ((OnsdTable)element) ) ) {
                    closeEditors( (OnsdObject)element );
                    updateParent( context );
                }
                done = true;
            } else if( element instanceof OnsdObject ) {
                String cName       = ((OnsdObject)element).getConnectionName();
                String deploy_view = ((OnsdObject)element).getName();

                SftpUtil sftpUtil = new SftpUtil();
                // A deployment is not removed here but given the status DELETED; the parent folder
                // is refreshed first, then editors under the object's URL are closed.
                sftpUtil.updateDeploymentStatus(cName, deploy_view, "DELETED");
                updateParent( context );
                // close any open editors that deal with this deployment object
                closeEditors( (OnsdObject)element );
                done = true;
            }
        } else if (cmdID == NEW_ONSD_CONN_CMD_ID) {
            createConnection();
            done = true;
        }
        // edit command
        else if (cmdID == 56) {
            if (element instanceof OnsdConnection) {
                editConnection(((OnsdConnection) element).getQualifiedConnectionName());
                done = true;
            }
        }
        // delete command
        else if (cmdID == 20) {
            // Every selected connection is deleted, each after its own confirmation; done becomes
            // true if at least one selected element was a connection.
            for (Element ele : context.getSelection()) {
                if (ele instanceof OnsdConnection) {
                    deleteConnection((OnsdConnection)ele, true);
                    done = true;
                }
            }
        }
        // Node selected and right-clicked Connect
        else if (cmdID == CONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                openConnection((OnsdConnection) element, context);
                done = true;
            }
        }
        // Node selected and right-clicked Disconnect
        else if (cmdID == DISCONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                closeConnection((OnsdConnection)element);
                
                done = true;
            }
        }
        else if (cmdID == NEW_OBJECT_CMD_ID) {
            if (element instanceof OnsdFolder) {
                try {
                    DBObject dbobj = new DBObject(context.getElement());
                    OnsdNewTable  table = new OnsdNewTable();
                    table.setDBObject(dbobj);
                    table.launch();
                    updateNode(context); // the folder lists the table made
                }
                catch (Exception e) {
                    Logger.warn(OnsdController.class, e);
                    // A failure while launching is logged and shown with the action's display name
                    // as the dialog title; done is still set, so the command counts as handled.
                    oracle.javatools.dialogs.ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e, String.valueOf(action.getValue(javax.swing.Action.NAME)), e.getLocalizedMessage());
                }
                done = true;
            }
        }  
        return done;
    }

    /**
     * Refreshes the nearest OnsdFolder above the selected node, so a deleted or restatused object
     * is relisted. The NavigatorWindow cast holds because findTreeNode returns a node only for
     * that view; with no node nothing is refreshed.
     */
    private void updateParent( Context context ) {
        NavigatorTreeNode node = findTreeNode( context );
        if( node != null ) {
            // update the parent
            NavigatorTreeNode parent = node.findAncestorTreeNode(OnsdFolder.class, false);
            NavigatorTree tree = ((NavigatorWindow)context.getView()).getTree();
            tree.refresh( parent );
        }
    }
    
    /**
     * Refreshes the selected node itself rather than its folder, under the same view rule as
     * updateParent.
     */
    private void updateNode( Context context ) {
        NavigatorTreeNode node = findTreeNode( context );
        if( node != null ) {
            NavigatorTree tree = ((NavigatorWindow)context.getView()).getTree();
            tree.refresh( node );
        }
    }
    
    /**
     * Collects each open editor whose node URL path is the object's path or lies below it, then
     * closes them in one call; editors without a context or node are ignored.
     */
    private void closeEditors(OnsdObject deploy) {
        List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
        ArrayList<Editor> history = new ArrayList<Editor>(editors.size());
        for (Editor edit : editors) {
            Context ctx = edit.getContext();
            Node elem = ctx!=null ? ctx.getNode() : null;
            if (elem != null) {
                String opath = elem.getURL().getPath();
                String path  = deploy.getURL().getPath();
                // For an object path /c/tables/T1 the prefix becomes /c/tables/T1/; an editor path
                // /c/tables/T1/x gives /c/tables/T1/x/ and matches, while /c/tables/T10 gives
                // /c/tables/T10/ and does not. Several trailing slashes on the object path
                // collapse to one.
                if((opath + "/").startsWith(path.replaceFirst("/*$", "/"))) { // it and what is under it, not a sibling it begins
                    history.add(edit);
                }
            }
        }
        EditorManager.getEditorManager().closeEditors(history);
    }
    
    /**
     * Same path test as the object overload, applied to the connection's URL so every editor
     * opened under that connection is closed.
     */
    private void closeEditors(OnsdConnection nsc) {
        List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
        ArrayList<Editor> history = new ArrayList<Editor>(editors.size());
        for (Editor edit : editors) {
            Context ctx = edit.getContext();
            Node elem = ctx!=null ? ctx.getNode() : null;
            if (elem != null) {
                String opath = elem.getURL().getPath();
                String path  = nsc.getURL().getPath();
                if((opath + "/").startsWith(path.replaceFirst("/*$", "/"))) { // it and what is under it, not a sibling it begins
                    history.add(edit);
                }
            }
        }
        EditorManager.getEditorManager().closeEditors(history);
    }
    
    /**
     * Sends OBJECT_RELOADED to each open editor whose node URL path contains the object's path; no
     * editor is closed.
     */
    private void refreshEditors(OnsdObject deploy) {
        List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
        Iterator<Editor> ei = editors.iterator();
        while(ei.hasNext()) {
            Editor edit = ei.next();
            Context ctx = edit.getContext();
            Node elem = ctx!=null ? ctx.getNode() : null;
            if (elem != null) {
                String opath = elem.getURL().getPath();
                String path  = deploy.getURL().getPath();
                // A plain substring test, looser than the trailing-slash prefix test used by
                // closeEditors.
                if(opath.contains(path)) {
                    // trigger refresh
                    edit.update(null, new UpdateMessage(UpdateMessage.OBJECT_RELOADED, null));
                }
            }
        }        
    }

    /**
     * Returns null when the view is not a NavigatorWindow, or when the context yields no node and
     * the selection is null, empty, holds more than one element, or holds a single null.
     */
    private NavigatorTreeNode findTreeNode(Context ctx) {
        NavigatorTreeNode node = null;
        View view = ctx.getView();
        if (view instanceof NavigatorWindow) {
            node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
            // fall back to looking up the single selected element in the tree
            if (node == null) {
                Element[] selections = ctx.getSelection();
                if (selections != null && selections.length == 1) {
                    Element element = selections[0];
                    if (element != null) {
                        NavigatorTree tree = ((NavigatorWindow)view).getTree();
                        // Searches the whole tree from its root for the node holding the element.
                        node = tree.findTreeNode(element, tree.getRoot());
                    }
                }
            }
        }
        
        return node;
        
    }
    
    /**
     * The connection is opened by a task queued with RaptorTaskManager, and the outcome is handled
     * by the task's listener rather than by this method.
     */
    private void openConnection( OnsdConnection sel, Context ctx ) {
        OnsdTask<Void> task = new OnsdTask<Void>(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), true, IRaptorTaskRunMode.TASKVIEWER) {

            @Override
            protected String getConnectionName() {
                return sel.getQualifiedConnectionName();
            }

            @Override
            protected Void doWork() throws TaskException {
                try {
                    // Calling getConnection is what opens the connection; its result is not kept.
                    // An IOException is logged and wrapped in TaskException, the only checked
                    // exception doWork may throw.
                    sel.getConnection();
                    return null;
                } catch (IOException e) {
                    Logger.warn(OnsdController.class, e);
                    throw new TaskException(e);
                }
            }
        };

        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFailed(RaptorTaskEvent e) {
                Throwable t = e.getThrowable();
                if (!isCancel(t)) {
                    // The dialog must be shown on the Swing event thread, so it runs at once when
                    // already there and is otherwise queued with invokeLater.
                    Runnable r = new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"), t);
                    if (SwingUtilities.isEventDispatchThread()) {
                        r.run();
                    } else {
                        try {
                            SwingUtilities.invokeLater(r);
                        } catch (Exception ex) {}
                    }
                }
            }

            @Override
            public void taskFinished(RaptorTaskEvent e) {
                // Uses the context captured when the command ran; exactly one node is expanded,
                // and with zero or several nodes nothing is.
                NavigatorTreeNode[] nodes = NavigatorContext.getNavigatorNodesFromContext(ctx);
                if (nodes.length == 1) {
                    NavigatorTreeNode selected = nodes[0];
                    NavigatorTree tree = selected.getOwningNavigatorTree();
                    tree.expand(selected, false);
                }
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    private String createConnection() {
        return ConnectionEditor.getInstance().createConnection(OnsdConnectionType.getInstance());
    }

    private void editConnection(String name) {
        ConnectionEditor.getInstance().editConnection(name, OnsdConnectionType.getInstance());
    }

    /**
     * Removes the connection from NSConnections only after the user confirms (when prompt is true)
     * and closeConnection reports success; if closing fails, the connection stays listed.
     */
    private void deleteConnection(OnsdConnection conn, boolean prompt) {
        String connName = conn.getQualifiedConnectionName();
        if (!prompt || MessageDialog.confirm(null
                , DatabaseNavigatorResources.format("MGR_CONFIRM_DEL",new Object[]{connName})
                , DatabaseNavigatorResources.getString("MGR_CONFIRM_TITLE")
                , null, true)) {
      
            if( closeConnection(conn) ) {
                NSConnections.getInstance().removeConnection(connName);
            }
        }
    }

    /**
     * Closes the connection by qualified name and, only when NSConnections reports success, closes
     * every editor opened under it; deleteConnection relies on the returned result.
     */
    private boolean closeConnection(OnsdConnection conn) {
        String name = conn.getQualifiedConnectionName();
        boolean result = NSConnections.getInstance().closeConnection(name);
        if( result ) closeEditors( conn );
        return result;
    }
    
    /**
     * Drops the table synchronously on the object's connection, with the name placed in the
     * statement as it stands, and returns true on success. Any exception, including one from
     * looking up the connection, is logged, shown in a dialog titled with the statement, and
     * yields false, so the caller leaves editors and the tree alone.
     */
    private boolean dropTable( OnsdTable ofile ) {
        try {
            String cName   = ofile.getConnectionName();
            String tblName = ofile.getName();
            String cmd = "DROP TABLE " + tblName;
            NSConnections.getInstance().getConnection( cName, false ).getStore().getTableAPI().executeSync(cmd);
        } catch( Exception t ) {
            Logger.warn(OnsdController.class, t);
            oracle.javatools.dialogs.ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), t, "DROP TABLE " + ofile.getName(), t.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Sets each command's enabled state for the current selection and returns true when this
     * controller decided it. single is true only when exactly one element is selected, so most
     * commands turn off for a multiple selection.
     */
    public boolean update(IdeAction action, Context context) {
        Element element = context.getElement();
        boolean single = context.getSelection().length == 1;        
        int cmdID = action.getCommandId();
        // Creating a connection needs no selection, so it is always enabled.
        if (cmdID == NEW_ONSD_CONN_CMD_ID) {
            action.setEnabled(true);
            return true;
        }
        // Open is enabled for any single selection, whatever the element type.
        if (cmdID == OPEN_OBJECT_CMD_ID) {
            action.setEnabled(single);
            return true;
        }
        // The command checks after this table and object chain run only when the element is
        // neither an OnsdTable nor an OnsdObject, since they are further branches of the same
        // if-else.
        if( element instanceof OnsdTable ) {
            if( cmdID == DELETE_CMD_ID ) {
                action.setEnabled(single);
                return true;
            }
        }
        else if( element instanceof OnsdObject ) {
            // Status, log and delete apply only to objects of type DEPLOYMENTS; any other command
            // on an OnsdObject, or on one of another type, falls through to return false.
            if( ((OnsdObject)element).getTypeName().equals( "DEPLOYMENTS" ) ) {
                if (cmdID == STATUS_CMD_ID) {
                    action.setEnabled(single);
                    return true;
                }
                if (cmdID == LOG_CMD_ID) {
                    action.setEnabled(single);
                    return true;
                }
                if (cmdID == DELETE_CMD_ID) {
                    action.setEnabled(single);
                    return true;
                }
            }
        }

        // delete command
        else if (cmdID == 20) {
	    // delete only when closed
             if (element instanceof OnsdConnection ) {
                 // With the connection open this branch does not return, so update returns false
                 // and sets no state.
                 if( !((OnsdConnection)element).isConnectionOpen() ) {
                     action.setEnabled(single);
                     return true;
                 }
             }
        }
        // Node selected and connection is closed
        else if (cmdID == CONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                // Connect is enabled only for one closed connection; for other element types no
                // state is set, but true is still returned.
                action.setEnabled(single && !((OnsdConnection) element).isConnectionOpen());
            }
            return true;
        }
        // Node selected and connection is open
        else if (cmdID == DISCONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                // Disconnect mirrors connect: enabled only for one open connection.
                action.setEnabled(single && ((OnsdConnection) element).isConnectionOpen());
            }
            return true;
        }
        // edit command
        else if (cmdID == 56) {
            if (element instanceof OnsdConnection) {
                action.setEnabled(single);
                return true;
            } else {
                return false;
            }
        }
        else if (cmdID == NEW_OBJECT_CMD_ID) {
            // New object is enabled only for a single selected folder; other elements leave the
            // state unset.
            if (element instanceof OnsdFolder) {
                action.setEnabled(single);
            }
            return true;
        }
        
        return false;
    }


}
