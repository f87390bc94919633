/*
 * Handles the cloud navigator's menu commands and decides which are enabled. handleEvent
 * dispatches on the action's command id: connection commands create or edit through the connection
 * editor, open a connection on a background task and expand its node, close it, or delete it after
 * confirmation. Deployment commands on a CloudObject call SftpUtil to set a status or clear logs,
 * then reload or close editors opened at or below that object's URL path. update mirrors the
 * dispatch, enabling open only for a closed connection and close only for an open one, each with a
 * single selection.
 */
package oracle.dbtools.raptor.cloud.navigator;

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
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnectionEvent;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CConnectionsAdapter;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.raptor.cloud.connection.CloudTask;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

public class CloudController implements Controller {

    private static final String NEW_CLOUD_CONN_CMD = "Cloud.NewCloudConnection";
    /**
     * Each command id is resolved from its string name once, when the class loads, and compared by
     * value in handleEvent and update.
     */
    public static final int NEW_CLOUD_CONN_CMD_ID = Ide.findOrCreateCmdID(NEW_CLOUD_CONN_CMD);
    
    private static final String OPEN_CMD = "Cloud.CONNECT";
    public static final int OPEN_CMD_ID = Ide.findOrCreateCmdID(OPEN_CMD);

    private static final String CLOSE_CMD = "Cloud.DISCONNECT";
    public static final int CLOSE_CMD_ID = Ide.findOrCreateCmdID(CLOSE_CMD);
    
    private static final String STATUS_CMD = "Cloud.DEPLOY_STATUS";
    public static final int STATUS_CMD_ID = Ide.findOrCreateCmdID(STATUS_CMD);
    
    private static final String LOG_CMD = "Cloud.DELETE_LOG";
    public static final int LOG_CMD_ID = Ide.findOrCreateCmdID(LOG_CMD);
        
    private static final String DELETE_CMD = "Cloud.DELETE_DEPLOY";
    public static final int DELETE_CMD_ID = Ide.findOrCreateCmdID(DELETE_CMD);

    /**
     * Created on the first getInstance call, whose constructor also registers the connections
     * listener once.
     */
    private static CloudController s_instance = null;

    public static Controller getInstance() {
        if (s_instance == null) {
            s_instance = new CloudController();
        }
        return s_instance;
    }

    private CloudController() {
        CConnections.getInstance().addListener(new CConnectionsAdapter() {
            
            public void connectionAdded(CConnectionEvent evt) {
            }
            
        });
    }

    /**
     * Returns true only for the new-connection, open and close commands, and for the id 20 command
     * when the selection holds at least one CloudConnection; the deployment commands and the id 56
     * command return false even when they act.
     */
    public boolean handleEvent(IdeAction ideAction, Context context) {
        boolean result = false;
        Element elem = context.getElement();
        int commandId = ideAction.getCommandId();
        if (commandId == STATUS_CMD_ID) {
            if(elem instanceof CloudObject){
                String connName = ((CloudObject)elem).getConnectionName();
                String deployName = ((CloudObject)elem).getName();
                SftpUtil sftpUtil = new SftpUtil();
                // An APPROVED deployment keeps its node, so only editors at or below it are sent a
                // reload.
                sftpUtil.updateDeploymentStatus(connName, deployName, "APPROVED");
                refreshEditors((CloudObject)elem);
            }
        }
        else if(commandId == LOG_CMD_ID) {
            if(elem instanceof CloudObject){
                String connName = ((CloudObject)elem).getConnectionName();
                String deployName = ((CloudObject)elem).getName();
                SftpUtil sftpUtil = new SftpUtil();
                sftpUtil.clearDeploymentLogs(connName, deployName);
                refreshEditors((CloudObject)elem);
            }
        }
        else if(commandId == DELETE_CMD_ID){
            if(elem instanceof CloudObject){
                String connName = ((CloudObject)elem).getConnectionName();
                String deployName = ((CloudObject)elem).getName();
                SftpUtil sftpUtil = new SftpUtil();
                // After marking it DELETED, the enclosing CloudFolder node is refreshed and then
                // editors at or below the object are closed.
                sftpUtil.updateDeploymentStatus(connName, deployName, "DELETED");
                updateParent(context);
                closeEditors((CloudObject)elem);
            }
        }
        else if (commandId == NEW_CLOUD_CONN_CMD_ID) {
            createConnection();
            result = true;
        }
        else if (commandId == 56) { // edit
            if (elem instanceof CloudConnection) {
                CloudConnection conn = (CloudConnection) elem;
                editConnection(conn.getConnectionName());
            }
        }
        else if (commandId == 20) { // delete
            Element[] selection = context.getSelection();
            // Each selected CloudConnection is handled in turn with its own confirmation; other
            // selected elements are ignored.
            for (Element item : selection) {
                if (item instanceof CloudConnection) {
                    deleteConnection((CloudConnection) item, true);
                    result = true;
                }
            }
        }
        else if (commandId == OPEN_CMD_ID) {
            if (elem instanceof CloudConnection) {
                openConnection((CloudConnection) elem, context);
            }
            // Reported as handled even when the element is not a CloudConnection and nothing runs.
            result = true;
        }
        else if (commandId == CLOSE_CMD_ID) {
            if (elem instanceof CloudConnection) {
                closeConnection((CloudConnection) elem);
            }
            result = true;
        }
        return result;
    }

    /**
     * Finds the selected tree node, takes its nearest CloudFolder ancestor and refreshes that
     * subtree; the view cast holds because findTNode returns a node only for a NavigatorWindow
     * view.
     */
    private void updateParent(Context context) {
        TNode node = findTNode(context);
        if(node != null){
            TNode theParent = node.getAncestorTNode(CloudFolder.class, false);
            NavigatorWindow navWindow = (NavigatorWindow) context.getView();
            TreeExplorer te = navWindow.getTreeExplorer();
            te.refresh(theParent);
            // Called for its effect after the refresh; the returned filter is discarded.
            theParent.getChildFilter();
        }
    }
    
    private void closeEditors(CloudObject object) {
        List<Editor> editors =  EditorManager.getEditorManager().getAllEditors();
        Iterator<Editor> itr = editors.iterator();
        // Matches are gathered first and closed in one call after the scan, so the loop never
        // closes editors while walking the list it got.
        List<Editor> none = new ArrayList<Editor>();
        while(itr.hasNext()){
           Editor  edit = itr.next();
           Context c = edit.getContext();
           Node node = c != null ? c.getNode(): null;
           // A path-prefix match covers the object and any editors opened on nodes below it.
           if(node != null && isAtOrBelow(node.getURL().getPath(), object.getURL().getPath())){
               none.add(edit);
           }
        }
        EditorManager.getEditorManager().closeEditors(none);        
    }

    /**
     * Matches the base itself or paths under it by whole segments: with base /a/b, both /a/b and
     * /a/b/c match but /a/bc does not. A base already ending in a slash is used as the prefix
     * unchanged, so base /a/ matches /a/x but not /a.
     */
    private static boolean isAtOrBelow(String path, String base) {
        if (path.equals(base)) {
            return true;
        }
        String prefix = base.endsWith("/") ? base : base + "/";
        return path.startsWith(prefix);
    }

    private void refreshEditors(CloudObject object){
        List<Editor> editors =  EditorManager.getEditorManager().getAllEditors();
        Iterator<Editor> itr = editors.iterator();
        
        while(itr.hasNext()){
             Editor  edit = itr.next();
            Context c = edit.getContext();
            Node node = c != null ? c.getNode(): null;
            if(node != null && isAtOrBelow(node.getURL().getPath(), object.getURL().getPath())){
                // Each matching editor is sent an OBJECT_RELOADED message and stays open.
                edit.update(null, new UpdateMessage(UpdateMessage.OBJECT_RELOADED, null));
            }
        }      
     }

    /**
     * Resolves the context to one tree node, only in a navigator view: first from the explorer
     * context, then by breadth-first search from the root when exactly one non-null element is
     * selected; otherwise null.
     */
    private TNode findTNode(Context context) {
        TNode result = null;
        View view = context.getView();
        if ((Object) view instanceof NavigatorWindow) {
            result = ExplorerContext.getSingleTNode(context);
            if (result == null) {
                Element[] selection = context.getSelection();
                if (selection != null && selection.length == 1) {
                    Element elem = selection[0];
                    if (elem != null) {
                        TreeExplorer te = ((NavigatorWindow) view).getTreeExplorer();
                        result = te.searchTNodeBreadthFirst(elem, te.getRoot());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Queues a task-viewer task that gets the connection and returns at once; success and failure
     * are handled by the listener below.
     */
    private void openConnection(final CloudConnection sel, final Context ctx) {
        CloudTask<Void> task = new CloudTask<Void>(CloudBrowserResources.getString("TASK_CLOUD_CONNECT"),
                                                     true, IRaptorTaskRunMode.TASKVIEWER) {

            @Override
            protected String getConnectionName() {
                return sel.getConnectionName();
            }

            @Override
            protected Void doWork() throws TaskException {
                try {
                    // The returned connection is dropped; the call is made for its effect, and an
                    // IOException from it fails the task.
                    sel.getConnection();
                } catch (IOException e) {
                    Logger.warn(CloudConnectionFilter.class, e);
                    throw new TaskException(e);
                }

                return null;
            }
        };
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFailed(RaptorTaskEvent evt) {
                Throwable thw = evt.getThrowable();
                // A canceled authentication shows no dialog, and unlike the filter's listener
                // nothing is closed on failure here.
                if (!AbstractCloudFilter.isCancel(thw)) {
                    final Runnable display =
                        new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"),
                                                    thw);
                    // The dialog must be shown on the event thread: run directly when already
                    // there, otherwise queued with invokeLater.
                    if (SwingUtilities.isEventDispatchThread()) {
                        display.run();
                    } else {
                        try {
                            SwingUtilities.invokeLater(display);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void taskFinished(RaptorTaskEvent evt) {
                // The node is expanded only when the original context resolves to exactly one tree
                // node; with zero or several, the connection opens without any expansion.
                TNode[] nodes = ExplorerContext.getTNodes(ctx);
                if (nodes.length == 1) {
                    TNode tNode = nodes[0];
                    tNode.getOwner().expand(tNode, false);
                }
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }


    private void createConnection() {
        ConnectionEditor.getInstance().createConnection(CloudConnectionType.getInstance());
    }

    private void editConnection(String conn) {
        ConnectionEditor.getInstance().editConnection(conn, CloudConnectionType.getInstance());
    }


    /**
     * With confirm true, a declined dialog returns before anything changes; the connection is
     * removed from the list only when closing it reports success.
     */
    private void deleteConnection(CloudConnection elem, boolean confirm) {
        String connectionName = elem.getConnectionName();
        if (confirm) {
            if (!MessageDialog.confirm(null,
                                       DatabaseNavigatorResources.format("MGR_CONFIRM_DEL", connectionName),
                                       DatabaseNavigatorResources.getString("MGR_CONFIRM_TITLE"), null, true)) {
                return;
            }
        }
        if (closeConnection(elem)) {
            CConnections.getInstance().removeConnection(connectionName);
        }
    }

    /**
     * Returns what CConnections reports for closing the named connection, which deleteConnection
     * relies on.
     */
    private boolean closeConnection(CloudConnection elem) {
        String connectionName = elem.getConnectionName();
        return CConnections.getInstance().closeConnection(connectionName);
    }

    /**
     * Enables or disables an action for the current context and returns whether this controller
     * set it. The selection array must be non-null because its length is read before any command
     * check.
     */
    public boolean update(IdeAction ideAction, Context context) {
        Element elem = context.getElement();
        boolean singleSelection = (context.getSelection().length == 1);
        int commandId = ideAction.getCommandId();
        if (commandId == NEW_CLOUD_CONN_CMD_ID) {
            ideAction.setEnabled(true);
            return true;
        } 
        else if (commandId == 20) { // delete
            if (elem instanceof CloudConnection) {
                ideAction.setEnabled(singleSelection);
                return true;
            }
        } 
        else if (commandId == OPEN_CMD_ID) {
            if (elem instanceof CloudConnection) {
                // Open needs one selected connection that is not yet open; close below needs it to
                // be open.
                ideAction.setEnabled(singleSelection &&
                                     !((CloudConnection) elem).isConnectionOpen());
            }
            return true;
        } else if (commandId == CLOSE_CMD_ID) {
            if (elem instanceof CloudConnection) {
                ideAction.setEnabled(singleSelection && ((CloudConnection) elem).isConnectionOpen());
            }
            return true;
        } else if (commandId == 56) { // edit
            if (elem instanceof CloudConnection) {
                // Editing is blocked while the connection is open.
                ideAction.setEnabled(singleSelection && !((CloudConnection) elem).isConnectionOpen());
                return true;
            }
        }
        return false;
    }
}
