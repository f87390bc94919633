/*
 * Saves a REST handler definition to the database from a worksheet. The constructor registers one
 * shared save action and keeps the handler. doAction builds a RestTask that, in the background,
 * locks the worksheet's named connection, validates the handler, generates its script, parses it
 * into statements and runs each in order. A RestTaskListener wrapped with the task then posts a
 * success or failure status on the Swing event thread and, on success, refreshes the navigator
 * node under the handler's parent URL. The action is enabled only while the editor holds non-blank
 * text.
 */
package oracle.dbtools.rest.editor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.generators.RestCodeGenResults;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.utils.RestValidator;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetCallback;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.commands.CommandsResources;
import oracle.ide.controller.IdeAction;

public class RestSaveHandlerActionProvider implements ActionProvider<Void>{

    /**
     * Id under which the action is registered and the only id doAction answers;
     * RestWorkSheet.saveHandler uses it to find this provider.
     */
    public static final String SAVE_HANDLER_ID = "rest.SAVEHANDLER";
    
    /**
     * Built once per class, so every instance hands out the same WorksheetAction and IdeAction.
     */
    private static final WorksheetAction SAVE_HANDLER_ACTION = WorksheetAction.createWorksheetAction(SAVE_HANDLER_ID, WorksheetAction.ActionType.BOTH, 4, -1.1);
    /**
     * Static and shared by every instance; the save action is added once, and doAction only
     * matches by id.
     */
    private static final List<WorksheetAction> m_actions = new ArrayList<WorksheetAction>();
    
    /**
     * Handler being saved; its module name, URI template and resource handler feed validation,
     * code generation and the status messages.
     */
    private IRestHandler m_restHandler = null;
    
    /**
     * Reports the save outcome. Both messages are formatted when the listener is created, so they
     * show the method type, URI template and module name as they were when doAction ran.
     */
    private static class RestTaskListener extends RaptorTaskAdapter {
        private String passedMsg = null;
        private String failedMsg = null;
        private WorksheetCallback m_worksheetCallback = null;
        private IRestHandler m_restHandler =  null;
        /**
         * The handler must not be null, since both messages read from it here; the check on the
         * callback applies only when assertions are enabled.
         */
        private RestTaskListener(WorksheetCallback callback, IRestHandler restHandler) {
            assert(callback != null);
            passedMsg = RestArb.format("SAVE_HANDLER_SUCCESS", restHandler.getResourceHandler().getMethodType().getNLS(),restHandler.getURITemplate(), restHandler.getModuleName());
            failedMsg = RestArb.format("SAVE_HANDLER_FAIL", restHandler.getResourceHandler().getMethodType().getNLS(), restHandler.getURITemplate(), restHandler.getModuleName());
            m_worksheetCallback = callback;
            m_restHandler = restHandler;
        }
        
        /**
         * A cancelled save is shown with the same failure message as a failed one.
         */
        @Override
        public void taskCancelled(RaptorTaskEvent rae){
            taskFailed(rae);
        }
        @Override
        public void taskFailed(RaptorTaskEvent rae){
            // The status update is queued with invokeLater so it runs on the Swing event thread.
            SwingUtilities.invokeLater
            (
             new Runnable()
                 {
                     public void run()
                     {
                             m_worksheetCallback.setStatusMessage(failedMsg, null);
                     }
                 }
             );
            
            Throwable t = rae.getThrowable();
            // Only Exceptions go to the exception handler; an Error carried by the event is not
            // shown.
            if (t instanceof Exception) {
                ExceptionHandler.handleException((Exception)t);
            }
        }
        /**
         * On success the navigator is refreshed at the node found by the handler's parent URL so
         * the saved handler appears. If the window, tree or node is missing, the refresh is
         * skipped but the success message is still set.
         */
        public void taskFinished(final RaptorTaskEvent rae){
            SwingUtilities.invokeLater
            (
             new Runnable()
                 {
                     public void run()
                     {
                         final NavigatorWindow nw = DBNavigatorManager.getInstance().getNavigatorWindow();
                         if (nw != null) {
                             NavigatorTree tree = nw.getTree();
                             if (tree != null) {
                                 NavigatorTreeNode node = tree.findTreeNode(m_restHandler.getParentURL(), tree.getRoot());
                                 if (node != null) {
                                     tree.refresh(node);
                                 } 
                             }
                         }
                         m_worksheetCallback.setStatusMessage(passedMsg, null);
                     }
                 }
             );
        }
    }
    
    /**
     * The icon is set on the shared IdeAction each time. The contains check under the list's lock
     * keeps the action in the static list once, so getActionsCount stays 1 however many instances
     * exist.
     */
    public RestSaveHandlerActionProvider(IRestHandler rh){
        IdeAction saveAction = SAVE_HANDLER_ACTION.getIdeAction(SAVE_HANDLER_ID);
        saveAction.putValue(Action.SMALL_ICON, CommandsResources.getIcon("SAVE_ICON"));
        // Adds to the shared static list only when the action is not already there.
        synchronized (m_actions) {
            if (!m_actions.contains(SAVE_HANDLER_ACTION)) {
                m_actions.add(SAVE_HANDLER_ACTION);
            }
        }
        m_restHandler = rh;
    }

    /**
     * Ignores the action id and enables only when the editor text has a non-whitespace character;
     * for example, text of only spaces and newlines trims to length 0 and gives false.
     */
    public boolean checkActionEnabled(String actionID, WorksheetContext ctx)
    { 
        boolean value = false;
    	String sql = ctx.getEditor().getText();
    	if( sql!=null && !sql.isEmpty() && sql.trim().length()!= 0){
    		value = true;
    	}
    	return value;
    }
    
    public int getActionsCount() {
        return m_actions.size();
    }

    public WorksheetAction getActionAt(int index) {
        return m_actions.get(index);
    }

    public int getPanelCount() {
        return 0;
    }

    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

    /**
     * Returns null for any id other than SAVE_HANDLER_ID. Otherwise it returns an unstarted task
     * wrapper that the caller must submit, as RestWorkSheet.saveHandler does through
     * RaptorTaskManager.
     */
    public WorksheetTaskWrapper<Void> doAction( String id, WorksheetContext ctx) {
        WorksheetTaskWrapper<Void> ret = null;
        
        if(SAVE_HANDLER_ID.equals(id)){
            // The task name carries the method type's display name, and the connection is the one
            // named by the worksheet context when the action is invoked.
            RestTask task = new RestTask(RestArb.format("SAVING_REST_HANDLER", m_restHandler.getResourceHandler().getMethodType().getNLS()),ctx.getConnectionName()){
                
                @Override
                protected void doAction(Connection connection) throws SQLException {
                    RestResourceHandler rrh = m_restHandler.getResourceHandler();
                    // validHandler throws instead of returning false, so an invalid handler ends
                    // the task with the validator's messages and nothing is executed.
                    if(validHandler(rrh)){
                        String dbVersion = null;
                        // If the database version cannot be read, the error is dropped and
                        // generation proceeds with a null version.
                        try {
                            dbVersion = RaptorVersionTracker.getDbVersion(connection).toCanonicalString();
                        }catch(Exception e){};
                        RestCodeGenResults gen = new RestCodeGenResults(dbVersion);
                        String handler = gen.generateHandler(m_restHandler.getModuleName(), 
                                                                m_restHandler.getURITemplate(), rrh, true);
                        // Blank generated code is raised as an SQLException, which doWork wraps so
                        // the listener reports failure.
                        if(RestUtils.nullOrEmpty(handler)){
                            throw new SQLException(RestArb.format("ERROR_CODE_GEN_FAILED", m_restHandler.getResourceHandler().getMethodType().getNLS(),m_restHandler.getURITemplate(), m_restHandler.getModuleName()));
                        }                        
                        ScriptParser parser = new ScriptParser(handler, connection);
                        parser.parse();
                        ISQLCommand[] cmds = parser.getSqlStatements();
                        for(ISQLCommand cmd : cmds){
                            // Carriage returns become spaces before each statement is prepared.
                            // Statements run in script order and each is closed in finally; the
                            // first exception stops the rest and skips setPersistedObject.
                            PreparedStatement ps = connection.prepareStatement(cmd.getSql().replace("\r", " "));
                            try{
                                ps.execute();
                            }finally{
                                ps.close();
                            }
                        }
                        // Marks the handler as persisted once every statement has succeeded.
                        m_restHandler.setPersistedObject(rrh);
                    }
                }
                // Reports the editor's current text as the task's query, not the generated script
                // that is executed.
                @Override
                public String getQuery() {
                    return ctx.getEditor().getText();
                }
            };
            
            ret = new WorksheetTaskWrapper(task,
                    Collections.singletonList(new RestTaskListener(ctx.getCallback(),m_restHandler)), null, ctx);
        }
        
        return ret;
    }
    
    /**
     * Background query task bound to a connection name; subclasses supply doAction, which receives
     * the locked connection.
     */
    private abstract static class RestTask extends DatabaseQueryTask<Void> {
        private String m_conn = "";

        private RestTask(String taskName, String conn) {
            super(taskName, IRaptorTaskRunMode.TASKVIEWER, false, false);
            m_conn = conn;
        }
        
        public String getConnectionName() {
            return m_conn;
        }
        
        /**
         * Locks the named connection, passes it to doAction, and unlocks in finally so the lock is
         * released on success or failure. Any Exception, including the validation and
         * code-generation SQLExceptions, is rethrown wrapped in a TaskException.
         */
        @Override
        protected Void doWork() throws TaskException {
            Connections DbConns = Connections.getInstance();
            DbConns.lock(m_conn);
            try {
                doAction(DbConns.getConnection(m_conn));
            } catch (Exception se) {
                throw new TaskException(se);
            } finally {
                DbConns.unlock(m_conn);
            }
            return null;
        }
        
        protected abstract void doAction(Connection conn) throws SQLException;
    }
    
    /**
     * Validates against the module name and URI template. On failure it throws an SQLException
     * whose message is the VALIDATE_HEADER text, a blank line, then the validator's errors, so it
     * only ever returns true.
     */
    private boolean validHandler(RestResourceHandler rrh ) throws SQLException {
        RestValidator validator = new RestValidator();
        boolean valid = validator.isValidHandler(m_restHandler.getModuleName(), m_restHandler.getURITemplate(), rrh);
        if (!valid) {
            StringBuilder sb = new StringBuilder(RestArb.getString("VALIDATE_HEADER")).append("\n\n");
            sb.append(validator.getErrorMessages());
            throw new SQLException(sb.toString());
        }
        return valid;
    }
    

}
