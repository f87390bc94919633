/*
 * Runs generated REST administration scripts for the object selected in a navigator tree, then
 * refreshes the affected tree nodes. Each public static method builds a fresh instance and calls a
 * private method. That method reads the selected object from the context's "ObjectAction.DBOBJECT"
 * property, asks a version-specific RestCodeGenResults for script text, and passes it to
 * executeScript with an operation code. executeScript runs the script's statements as a modal
 * background task on the object's connection. A listener then refreshes navigator nodes according
 * to the operation code, or reports the failure, and hides the wait cursor it shows before the
 * task is queued.
 */
package oracle.dbtools.rest.utils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.generators.RestCodeGenResults;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestRole;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Execute generated code from the connection context.
 */
public class RestExecuteScript {

    /**
     * Operation codes passed to executeScript; they only select which navigator refresh runs after
     * success. ADD refreshes the parent node and then falls into the RENAME refresh.
     */
    private static final int CREATE = 1;
    private static final int DELETE = 2;
    private static final int UPDATE = 3;
    private static final int RENAME = 4;
    private static final int ADD = 5;

    /**
     * executes the generated create rest privilege code
     *
     * @param context
     * @param privilege
     */
    public static void createRestPrivilege(Context context, RestPrivilege privilege) {
        // Every static entry point delegates to a new instance; the class has no instance fields,
        // so nothing carries over between calls.
        RestExecuteScript ru = new RestExecuteScript();
        ru.createPrivilege(context, privilege);
    }

    /**
     * executes the generated create rest role code
     *
     * @param context
     * @param role
     */
    public static void createRestRole(Context context, RestRole role) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.createRole(context, role);
    }

    /**
     * executes the generated update rest module code
     *
     * @param context
     * @param module
     */
    public static void updateRestModule(Context context, RestModule module) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.updateModule(context, module);
    }

    /**
     * executes the generated update rest template code
     *
     * @param context
     * @param template
     */
    public static void updateRestTemplate(Context context, RestTemplate template) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.updateTemplate(context, template);
    }

    /**
     * executes the generated remove/create template code for rename
     *
     * @param context
     * @param template
     */
    public static void updateRenameRestTemplate(Context context, RestTemplate template) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.updateRenameTemplate(context, template);
    }

    /**
     * executes the generated update rest privilege code
     *
     * @param context
     * @param privilege
     */
    public static void updateRestPrivilege(Context context, RestPrivilege privilege) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.updatePrivilege(context, privilege);
    }

    /**
     * executes the generated delete rest module code
     *
     * @param context
     */
    public static void deleteRestModule(Context context) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.deleteModule(context);
    }

    /**
     * executes the generated delete rest template code
     *
     * @param context
     */
    public static void deleteRestTemplate(Context context) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.deleteTemplate(context);
    }

    /**
     * executes the generated delete rest handler code
     *
     * @param context
     */
    public static void deleteRestHandler(Context context) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.deleteHandler(context);
    }


    /**
     * executes the generated delete rest privilege code
     *
     * @param context
     */
    public static void deleteRestPrivilege(Context context) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.deletePrivilege(context);
    }

    /**
     * executes the generated rename the rest role code
     *
     * @param context
     * @param oldName
     * @param newName
     */
    public static void renameRestRole(Context context, String oldName, String newName) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.renameRole(context, oldName, newName);
    }

    /**
     * executes the generated rename the rest privilege code
     *
     * @param context
     * @param oldName
     * @param newName
     */
    public static void renameRestPrivilege(Context context, String oldName, String newName) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.renamePrivilege(context, oldName, newName);
    }

    /**
     * executes the generated rename the rest module code
     *
     * @param context
     * @param oldName
     * @param newName
     * @param basePath
     */
    public static void renameRestModule(Context context, String oldName, String newName, String basePath) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.renameModule(context, oldName, newName, basePath);
    }

    /**
     * executes the generated delete rest role code
     *
     * @param context
     */
    public static void deleteRestRole(Context context) {
        RestExecuteScript ru = new RestExecuteScript();
        ru.deleteRole(context);
    }

    /**
     * generates and executes the module, template, and handlers update code
     *
     * @param context
     * @param rm
     */
    private void updateModule(Context context, RestModule rm) {
        // As in every private method here, a context without a DBObject under this property makes
        // the call do nothing, with no message.
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            // The name is only a guard; the module content itself comes from rm.
            String name = (String) lookup("MODULE_NAME", map);
            if (name != null) {
                // rm's templates are replaced by those RestLoadData builds from the context, so
                // the generated script carries the module together with its templates and
                // handlers.
                rm.setTemplates(RestLoadData.createRestTemplatesHandlers(context));
                String code = getCodeGen(dbettyDBObject.getDBVersion()).generateModuleTemplatesHandlers(rm, true);
                // UPDATE leads to a parent-node refresh for REST_TEMPLATE objects and a folder
                // refresh for all other types.
                executeScript(dbettyDBObject.getConnectionName(), code, UPDATE, context);
            }
        }
    }

    /**
     * generates and executes the template, and handlers update code
     *
     * @param context
     * @param rt
     */
    private void updateTemplate(Context context, RestTemplate rt) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            String modName = (String) lookup("MODULE_NAME", map);
            if (modName != null) {
                rt.setResourceHandlers(RestLoadData.createRestHandlers(context));
                // The module name comes from the selected object's dictionary, not from rt, and
                // the handlers are reloaded from the context before generation.
                String code = getCodeGen(dbettyDBObject.getDBVersion()).generateTemplateHandlers(modName, rt, true);
                executeScript(dbettyDBObject.getConnectionName(), code, UPDATE, context);
            }
        }
    }

    /**
     * generates and executes the template update code, removing the old and creating a new for rename
     *
     * @param context
     * @param rt
     */
    private void updateRenameTemplate(Context context, RestTemplate rt) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            String modName = (String) lookup("MODULE_NAME", map);
            // TEMPLATE_ID is used only when it arrives as a BigDecimal; a missing value or any
            // other type leaves tId at 0, which counts as "no template". A BigDecimal of 42 gives
            // 42, and a fractional 42.7 would also give 42 because longValue drops the fraction.
            Object tmpId = lookup("TEMPLATE_ID", map);
            long tId = 0;
            if (tmpId != null && tmpId instanceof BigDecimal) {
                tId = ((BigDecimal) tmpId).longValue();
            }
            // Without both a module name and a nonzero template id, only a warning is logged and
            // no script runs.
            if (modName == null || tId == 0) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "The module name: " + modName + " or template: " + tId + " is null");
            } else {
                // The rename is done by regenerating the whole module: the module is loaded
                // without the old template, the renamed template with its reloaded handlers is
                // added, and the script for the full module is run.
                RestModule rm = RestLoadData.createModuleTemplateHandlerExcludeTemplate(context, tId);
                rt.setResourceHandlers(RestLoadData.createRestHandlers(context));
                rm.addTemplate(rt);
                String code = getCodeGen(dbettyDBObject.getDBVersion()).generateModuleTemplatesHandlers(rm, true);
                executeScript(dbettyDBObject.getConnectionName(), code, UPDATE, context);
            }
        }
    }

    /**
     * generates and executes the drop module code
     *
     * @param context
     */
    private void deleteModule(Context context) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            String name = (String) lookup("MODULE_NAME", map);
            // A missing MODULE_NAME leaves this branch empty, so nothing runs and nothing is
            // reported.
            if (name == null) {
            } else {
                String code = getCodeGen(dbettyDBObject.getDBVersion()).getDeleteModule(name, true);
                executeScript(dbettyDBObject.getConnectionName(), code, DELETE, context);
            }
        }
    }

    /**
     * generates and executes the drop template code and creates the remaining code
     *
     * @param context
     */
    private void deleteTemplate(Context context) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            String modName = (String) lookup("MODULE_NAME", map);
            Object tmpId = lookup("TEMPLATE_ID", map);
            long tId = 0;
            if (tmpId != null && tmpId instanceof BigDecimal) {
                tId = ((BigDecimal) tmpId).longValue();
            }
            if (modName != null && tId != 0) {
                // The module is rebuilt without template tId and regenerated in full, so the
                // template is dropped by leaving it out of the recreated module.
                RestModule rm = RestLoadData.createModuleTemplateHandlerExcludeTemplate(context, tId);
                String code = getCodeGen(dbettyDBObject.getDBVersion()).generateModuleTemplatesHandlers(rm, true);
                executeScript(dbettyDBObject.getConnectionName(), code, DELETE, context);
            }
        }
    }

    /**
     * generates and executes the drop handler code and creates the remaining code
     *
     * @param context
     */
    private void deleteHandler(Context context) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            String modName = (String) lookup("MODULE_NAME", map);
            // Only METHOD and URI_TEMPLATE are checked; modName is passed on as found in the
            // dictionary.
            String uri = (String) lookup("URI_TEMPLATE", map);
            String method = (String) lookup("METHOD", map);
            if (method == null || uri == null) {
            } else {
                // The template is rebuilt without the handler for this method and regenerated with
                // its remaining handlers.
                RestTemplate rt = RestLoadData.createTemplateHandlerExcludMethod(context, method);
                String code = getCodeGen(dbettyDBObject.getDBVersion()).generateTemplateHandlers(modName, rt, true);
                executeScript(dbettyDBObject.getConnectionName(), code, DELETE, context);
            }
        }
    }

    /**
     * executes the generated delete rest privilege code
     *
     * @param context
     */
    private void deletePrivilege(Context context) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            // Privileges are keyed by PRIVILEGE_NAME, while roles use the plain NAME key.
            String name = (String) lookup("PRIVILEGE_NAME", map);
            if (name == null) {
            } else {
                String code = getCodeGen(dbettyDBObject.getDBVersion()).getDeletePrivilege(name, true);
                executeScript(dbettyDBObject.getConnectionName(), code, DELETE, context);
            }
        }
    }

    /**
     * executes the generated delete rest role code
     *
     * @param context
     */
    private void deleteRole(Context context) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            Map<String, Object> map = dbettyDBObject.getDictionary();
            String name = (String) lookup("NAME", map);
            if (name == null) {
            } else {
                String code = getCodeGen(dbettyDBObject.getDBVersion()).getDeleteRole(name, true);
                executeScript(dbettyDBObject.getConnectionName(), code, DELETE, context);
            }
        }
    }

    /**
     * generates and executes the create privilege code
     *
     * @param context
     * @param rp
     */
    private void createPrivilege(Context context, RestPrivilege rp) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            // Create and update generate the same privilege script; only the operation code
            // differs, which changes the refresh from a folder refresh (CREATE) to the
            // type-dependent UPDATE refresh.
            String code = getCodeGen(dbettyDBObject.getDBVersion()).generatePrivilege(rp, true);
            executeScript(dbettyDBObject.getConnectionName(), code, CREATE, context);
        }
    }

    /**
     * generates and executes the update privilege code
     *
     * @param context
     * @param rp
     */
    private void updatePrivilege(Context context, RestPrivilege rp) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            String code = getCodeGen(dbettyDBObject.getDBVersion()).generatePrivilege(rp, true);
            executeScript(dbettyDBObject.getConnectionName(), code, UPDATE, context);
        }
    }

    /**
     * generates and executes the create role code
     *
     * @param context
     * @param rr
     */
    private void createRole(Context context, RestRole rr) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            // The role name comes from the model rather than the dictionary; a null name means no
            // script is generated or run.
            String name = rr.getName();
            if (name != null) {
                String code = getCodeGen(dbettyDBObject.getDBVersion()).getCreateRole(name, true);
                executeScript(dbettyDBObject.getConnectionName(), code, CREATE, context);
            }
        }
    }

    /**
     * generates and executes the rename module code
     *
     * @param context
     * @param oldname
     * @param newname
     * @param base
     */
    private void renameModule(Context context, String oldname, String newname, String base) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            // Rename names come from the arguments, so the selected object's dictionary is not
            // read here.
            String code = getCodeGen(dbettyDBObject.getDBVersion()).getRenameModule(oldname, newname, base, true);
            executeScript(dbettyDBObject.getConnectionName(), code, RENAME, context);
        }
    }

    /**
     * generates and executes the rename privilege code
     *
     * @param context
     * @param oldname
     * @param newname
     */
    private void renamePrivilege(Context context, String oldname, String newname) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            String code = getCodeGen(dbettyDBObject.getDBVersion()).getRenamePrivilege(oldname, newname, true);
            executeScript(dbettyDBObject.getConnectionName(), code, RENAME, context);
        }
    }

    /**
     * generates and executes the rename role code
     *
     * @param context
     * @param oldname
     * @param newname
     */
    private void renameRole(Context context, String oldname, String newname) {
        DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        if (dbettyDBObject != null) {
            String code = getCodeGen(dbettyDBObject.getDBVersion()).getRenameRole(oldname, newname, true);
            executeScript(dbettyDBObject.getConnectionName(), code, RENAME, context);
        }
    }

    /**
     * executes the script code using the task manager
     *
     * @param connName
     * @param code
     * @param processType
     * @param context
     */
    private void executeScript(final String connName, final String code, final int processType, final Context context) {
        // The wait cursor is created here but shown only after the listener is attached, and each
        // listener outcome hides it again.
        final WaitCursor wc = new WaitCursor(Ide.getMainWindow());
        RaptorTask<Void> upgradeTask = new RaptorTask<Void>(RestArb.getString("EXECUTING_SCRIPTS"), true, IRaptorTaskRunMode.MODAL) {
            @Override
            protected Void doWork() throws TaskException {
                Connection conn = null;
                try {
                    // A failed lock is turned into an exception, so it reaches taskFailed like any
                    // SQL error.
                    conn = Connections.getInstance().getConnection(connName);
                    boolean locked = Connections.getInstance().lock(conn);
                    if (locked) {
                        // The empty-code check happens after the lock, so this error also passes
                        // through the finally unlock and is reported through taskFailed.
                        if (RestUtils.nullOrEmpty(code)) {
                            throw new Exception(RestArb.getString("ERR_CODE_NOT_GEN"));
                        }
                        // ScriptParser splits the script text into separate statements, which are
                        // then executed one by one in script order.
                        ScriptParser parser = new ScriptParser(code, conn);
                        parser.parse();

                        ISQLCommand[] sqlStatements = parser.getSqlStatements();
                        for (ISQLCommand sqlcmd : sqlStatements) {
                            // Carriage returns become spaces before preparing, so "BEGIN\r\n x;"
                            // reaches the driver as "BEGIN \n x;". The first statement that throws
                            // stops the loop; earlier statements have already run, and this loop
                            // issues no commit or rollback itself.
                            PreparedStatement pstmt = conn.prepareStatement(sqlcmd.getSql().replace("\r", " "));
                            try {
                                pstmt.execute();
                            } finally {
                                // Each statement is closed even when execute throws.
                                pstmt.close();
                            }
                        }

                    } else {
                        throw new Exception(RestArb.getString("ERR_EXECUTE_SCRIPT"));
                    }
                } catch (Exception e) {
                    // Every failure, including the two thrown above, is wrapped in TaskException;
                    // taskFailed later unwraps DBException layers from the reported throwable.
                    throw new TaskException(e);
                } finally {
                    // The finally block unlocks the connection whether the statements succeeded or
                    // threw.
                    Connections.getInstance().unlock(conn);
                }
                return null;
            }

        };
        upgradeTask.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent e) {
                // Tree refreshes and cursor changes are posted to the Swing event thread rather
                // than done on the thread that delivers taskFinished.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        Object node = null;
                        switch (processType) {
                            case CREATE:
                                refreshFolder(context);
                                break;
                            case UPDATE:
                                // Templates refresh their parent node, which also redraws sibling
                                // templates; other updated objects refresh their enclosing
                                // ObjectFolder.
                                if (((DBObject) context.getProperty("ObjectAction.DBOBJECT")).getObjectType().equals("REST_TEMPLATE")) {
                                    refreshParentNode(context);
                                } else {
                                    refreshFolder(context);
                                }
                                break;
                            case DELETE:
                                // When the action was invoked on a folder, that folder is
                                // refreshed; otherwise the deleted object's parent node is
                                // refreshed.
                                if (context.getElement() instanceof ObjectFolder) {
                                    refreshFolder(context);
                                } else {
                                    refreshParentNode(context);
                                }
                                DBObject dbettyDBObject = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
                                // Deleting a module or role also refreshes the REST_PRIVILEGE
                                // folder found beside the selected object's folder.
                                if (dbettyDBObject.getObjectType().equals("REST_MODULE") || dbettyDBObject.getObjectType().equals("REST_ROLE")) {
                                    refreshPrivilegeFolder(context);
                                }
                                break;
                            // ADD refreshes the parent node and then continues into the RENAME
                            // case, so it also gets the folder and privilege-folder refresh.
                            case ADD:
                                refreshParentNode(context);
                                // falls through to the rename refresh
                            case RENAME:
                                refreshFolder(context);
                                DBObject dbettyObj = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
                                if (dbettyObj.getObjectType().equals("REST_MODULE") || dbettyObj.getObjectType().equals("REST_ROLE")) {
                                    refreshPrivilegeFolder(context);
                                }
                                break;
                            default:
                                break;
                        }
                        // The wait cursor stays visible until the refresh above has been issued.
                        wc.hide();
                    }
                });
            }

            @Override
            public void taskFailed(RaptorTaskEvent e) {
                Throwable ex = e.getThrowable();
                // The DBException chain is unwrapped to the first cause that is not a DBException,
                // stopping when a cause is null or not an Exception. For example, a DBException
                // whose cause is an SQLException leaves ex as that SQLException.
                while (ex instanceof DBException) {
                    Throwable th = ex.getCause();
                    if (th instanceof Exception) {
                        ex = th;
                    } else {
                        break;
                    }
                }
                if (ex instanceof SQLException) {
                    SQLException sqlex = (SQLException) ex;
                    // Error code 1403 is special-cased only for CREATE, where it shows the
                    // schema-not-enabled dialog with a help topic; every other error goes to the
                    // generic handler.
                    if (sqlex.getErrorCode() == 1403 && processType == CREATE) {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                MessageDialog.error(Ide.getMainWindow(),
                                        RestArb.format("ERROR_SCHEMA_NOT_ENABLED",
                                                Connections.getDisplayName(connName)),
                                        RestArb.getString("REST_NAVIGATOR_LABEL"),
                                        "f1_rest_conn_nav_reqmts_html");
                            }
                        });
                        // The same message is also logged with the driver's localized text, so the
                        // details are kept outside the dialog.
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, RestArb.format("ERROR_SCHEMA_NOT_ENABLED", Connections.getDisplayName(connName)) + "\n\n" + sqlex.getLocalizedMessage());
                    } else {
                        ExceptionHandler.handleException((Exception) ex);
                    }
                } else {
                    ExceptionHandler.handleException((Exception) ex);
                }
                // The cursor is hidden whatever error path was taken above.
                cleanup();
            }

            @Override
            public void taskCancelled(RaptorTaskEvent e) {
                cleanup();
            }

            // taskFailed and taskCancelled share this method, which hides the cursor on the event
            // thread.
            private void cleanup() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        wc.hide();
                    }
                });
            }
        });
        // The cursor is shown before the task is queued, so it is visible while the modal task
        // runs.
        wc.show();
        RaptorTaskManager.getInstance().addTask(upgradeTask);
    }


    /**
     * Returns null both for a null map and for a missing key, so callers treat "no dictionary" and
     * "no entry" alike.
     */
    private Object lookup(String key, Map<String, Object> map) {
        Object obj = null;
        if (map != null) {
            obj = map.get(key);
        }
        return obj;
    }

    /**
     * A new generator is made per call, selected by the database version of the selected object.
     */
    private RestCodeGenResults getCodeGen(String dbVersion) {
        return new RestCodeGenResults(dbVersion);
    }

    /**
     * Refresh the navigator privilege folder
     *
     * @param context
     */
    private void refreshPrivilegeFolder(Context context) {
        // If the selected object's tree node cannot be found, no privilege folder is refreshed.
        NavigatorTreeNode node = RestUtils.findTreeNode(context);
        if (node == null) {
            return;
        }
        // The search climbs two levels from the selected node and scans that grandparent's
        // children for the first ObjectFolder whose type is REST_PRIVILEGE.
        NavigatorTreeNode parent = (NavigatorTreeNode) node.getParent();
        parent = (NavigatorTreeNode) parent.getParent();
        NavigatorTreeNode of = null;
        if (parent != null) {
            Enumeration children = parent.children();
            while (children.hasMoreElements()) {
                NavigatorTreeNode temp = ((NavigatorTreeNode) children.nextElement());
                if (temp.getElement() instanceof ObjectFolder) {
                    if (((ObjectFolder) temp.getElement()).getObjectType().equals("REST_PRIVILEGE")) {
                        of = temp;
                        break;
                    }
                }
            }
        }
        if (of != null) {
            NavigatorTree tree = null;
            // The tree comes from the context's view when it is a NavigatorWindow, and otherwise
            // from the database navigator window; if neither is available, nothing is refreshed.
            // refreshFolder and refreshParentNode choose their tree the same way.
            View view = context.getView();
            if (view instanceof NavigatorWindow) {
                NavigatorWindow navigatorWindow = (NavigatorWindow) view;
                tree = navigatorWindow.getTree();
            } else {
                NavigatorWindow navigatorWindow = DBNavigatorManager.getInstance().getNavigatorWindow();
                if (navigatorWindow != null) {
                    tree = navigatorWindow.getTree();
                }
            }

            if (tree != null) {
                tree.refresh(of);
            }
        }
    }

    /**
     * Refresh the navigator folder
     *
     * @param context
     */
    private void refreshFolder(Context context) {
        NavigatorTreeNode node = RestUtils.findTreeNode(context);
        if (node != null) {
            NavigatorTree tree = null;
            View view = context.getView();
            if (view instanceof NavigatorWindow) {
                NavigatorWindow navigatorWindow = (NavigatorWindow) view;
                tree = navigatorWindow.getTree();
            } else {
                NavigatorWindow navigatorWindow = DBNavigatorManager.getInstance().getNavigatorWindow();
                if (navigatorWindow != null) {
                    tree = navigatorWindow.getTree();
                }
            }
            if (tree != null) {
                // The nearest ObjectFolder ancestor of the selected node is refreshed, so the
                // whole folder's children are reloaded.
                NavigatorTreeNode fo = node.findAncestorTreeNode(ObjectFolder.class, false);
                tree.refresh(fo);
            }
        }
    }

    /**
     * Refresh the navigator tree node
     *
     * @param context
     */
    private void refreshParentNode(Context context) {
        NavigatorTreeNode node = RestUtils.findTreeNode(context);
        if (node != null) {
            NavigatorTree tree = null;
            View view = context.getView();
            if (view instanceof NavigatorWindow) {
                NavigatorWindow navigatorWindow = (NavigatorWindow) view;
                tree = navigatorWindow.getTree();
            } else {
                NavigatorWindow navigatorWindow = DBNavigatorManager.getInstance().getNavigatorWindow();
                if (navigatorWindow != null) {
                    tree = navigatorWindow.getTree();
                }
            }
            if (tree != null) {
                // Only the immediate parent of the selected node is refreshed, which reloads the
                // selected object and its siblings.
                tree.refresh((NavigatorTreeNode) node.getParent());
            }
        }
    }
}
