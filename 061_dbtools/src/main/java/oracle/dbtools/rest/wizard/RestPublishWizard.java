/*
 * Starts the publish-to-REST wizard for a SQL statement on a named connection. launchPublishToRest
 * first needs the connection's ORDS schema information. If that is not yet in the static
 * per-connection cache, a modal background task fetches it, caches it on completion and continues;
 * otherwise the cached entry is checked at once. verifyORDSInstall allows the wizard only for a
 * schema version not earlier than 3.0.5.0.0 and shows a message otherwise. launchPublishWizard
 * then finds the schema's REST module folder in the navigator, loads the existing modules, hands
 * everything to a two-step wizard through a Namespace, and refreshes the navigator after success.
 */
package oracle.dbtools.rest.wizard;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.model.RestSchema;
import oracle.dbtools.rest.utils.RestLoadData;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.model.Locatable;
import oracle.ide.model.NodeFactory;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.Step;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class RestPublishWizard extends RestWizard {

	/**
	 * Namespace keys under which launchPublishWizard passes its inputs to the wizard.
	 */
	public static final String KEY_SQL = "SQL";
	public static final String KEY_BIND_MAPS = "BIND_MAPS";
	public static final String KEY_SCHEMA = "SCHEMA";
    public static final String KEY_NEW_MODULE = "NEW_MODULE";
    public static final String KEY_NEW_TEMPLATE = "NEW_TEMPLATE";
    public static final String KEY_REST_MODULE_LIST = "REST_MODULE_LIST";
    public static final String KEY_ADD_PUBLISHED = "ADD_PUBLISHED";
    public static final String KEY_BIND_LIST = "BIND_LIST";
    
    private Logger logger = Logger.getLogger(RestPublishWizard.class.getName());
    
    /**
     * Created on the first call to getInstance and reused afterwards.
     */
    private static RestPublishWizard INSTANCE;
    public static RestPublishWizard getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new RestPublishWizard();
		}
		return INSTANCE;
	}
    
    public void launchPublishToRest(final String connName, final String sql, final Map<String, ?> bindMap, final List<?> bindNames) {
		// Only a connection already in the cache skips the background query. A failed query caches
		// nothing, so the next call queries again.
		if (ordsInstallStatus.isEmpty() || !ordsInstallStatus.containsKey(connName)) {
			verifyORDSInstallAndLaunch(connName, sql, bindMap, bindNames);
		} else {
			if (verifyORDSInstall(connName)) {
				launchPublishWizard(connName, sql, bindMap, bindNames);
			}
		}
	}
    
    private void verifyORDSInstallAndLaunch(final String connName, final String sql, final Map<String, ?> bindMap, final List<?> bindNames) {
		final WaitCursor wc = new WaitCursor(Ide.getMainWindow());
		RaptorTask<RestSchema> task = new RaptorTask<RestSchema>(RestArb.getString("VERIFY_ORDS_INSTALL"), true,
				IRaptorTaskRunMode.MODAL) {
			@Override
			protected RestSchema doWork() throws TaskException {
				try {
					Connection con = null;
					con = Connections.getInstance().getConnection(connName);
					RestSchema info = InstallDBUtils.getSchemaInfo(con);
					return info;
				} catch (Exception e) {
					throw new TaskException(e);
				}
			}
		};

		task.getDescriptor().addListener(new RaptorTaskAdapter() {
			public void taskFinished(RaptorTaskEvent event) {
				// The wait cursor is hidden on the event thread in the finish, cancel and failure
				// callbacks alike, because it was shown before the task was queued.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						wc.hide();
					}
				});
                    
				try {
					RestSchema result = task.getResult();
					// A null result is cached too. verifyORDSInstall then reports the
					// retrieve-schema message for this connection on every later call without
					// querying again.
					ordsInstallStatus.put(connName, result);
					
					if (verifyORDSInstall(connName)) {
						launchPublishWizard(connName, sql, bindMap, bindNames);
					}
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
				}
			}

			@Override
			public void taskCancelled(RaptorTaskEvent event) {
				cleanup();
			}

			@Override
			public void taskFailed(RaptorTaskEvent event) {
				Throwable e = event.getThrowable();
				// Unwraps nested DBException causes as long as the cause is an Exception, so the
				// handler reports the underlying error rather than its DBException wrapper.
				while (e instanceof DBException) {
					Throwable t = e.getCause();

					if (t instanceof Exception) {
						e = t;
					} else {
						break;
					}
				}

                ExceptionHandler.handleException((Exception) e);
				cleanup();
			}

			private void cleanup() {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						wc.hide();
					}
				});
			}
		});

		// The cursor is shown before the task is queued, so it is in place while the modal task
		// runs.
		wc.show();
		RaptorTaskManager.getInstance().addTask(task);
	}
    
    
    /**
     * Static, so one cache keyed by connection name serves all instances for the life of the
     * class; a value may be null.
     */
    private static Map<String, RestSchema> ordsInstallStatus = new HashMap<String, RestSchema>();
	/**
	 * Set by verifyORDSInstall and read by the dialog runnable when that runs on the event thread.
	 */
	private String statusMsg = null;
	/**
	 * Returns true only when the cached schema version is not earlier than 3.0.5.0.0. A missing
	 * cache entry returns false with no message; every other false result shows an information
	 * dialog with statusMsg.
	 */
	private boolean verifyORDSInstall(final String connName) {
		statusMsg = null;
		
		if (ordsInstallStatus.containsKey(connName)) {
			RestSchema obj = ordsInstallStatus.get(connName);
			if (obj != null) {
				String currentOrdsVer = obj.getOrdsSchemaVersion();

				if (currentOrdsVer != null) {
					try {
						if (InstallDBUtils.isEarlierVersion(currentOrdsVer, "3.0.5.0.0")) {
							statusMsg = RestArb.format("PUBLISH_ORDS_OLD_VER", currentOrdsVer, RestArb.getString("PUBLISH_DOWNLOAD_ORDS"));
						} else {
							return true;
						}
					} catch (Exception e) {
						// Comparison errors are logged and reported as a schema retrieval failure
						// instead of being thrown.
						logger.warning(e.getLocalizedMessage());
						statusMsg = RestArb.getString("PUBLISH_ERR_RETRIEVE_SCHEMA");
					}
				} else {
					statusMsg = RestArb.getString("PUBLISH_ERR_RETRIEVE_SCHEMA");
				}
			} else {
				statusMsg = RestArb.getString("PUBLISH_ERR_RETRIEVE_SCHEMA");
			}
			
			if(statusMsg != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						MessageDialog.information(null, statusMsg, StringUtils.stripMnemonic(RestArb.getString("REST_MENU_PUBLISH")), null);
					}
				});
			}
		}
		
		return false;
	}
    
	private boolean launchPublishWizard(String connName, String sql, Map<String, ?> bindMap, List<?> bindNames) {
        String schema = "";
    	
        try {
			Connection con = Connections.getInstance().getConnection(connName);
			// The connection's user name is used as the schema that owns the REST modules.
			schema = con.getMetaData().getUserName();
		} catch (Exception e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getLocalizedMessage());
			return false;
		}
    	
        // A missing folder, like a failed connection lookup, ends the launch with false before any
        // wizard opens.
        Object folder = getModuleFolder(connName, schema);
		if (folder == null) {
			String msg = "Cannot obtain the REST module folder."; //$NON-NLS-1$
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
			return false;
		}
    	
		List<?> existingModules = null;
		URL url = null;
		
		// Modules and the object URL are read one way for an open navigator node and another way
		// for an ObjectFolder. A node whose element is not Locatable leaves url null.
		if (folder instanceof NavigatorTreeNode) {
			NavigatorTreeNode node = (NavigatorTreeNode)folder;
			existingModules = RestLoadData.createModules(node, null);
			if(node.getElement() instanceof Locatable) {
				url = ((Locatable)node.getElement()).getURL();
			}
		} else if (folder instanceof ObjectFolder) {
			ObjectFolder objFolder = (ObjectFolder)folder;
			existingModules = RestLoadData.loadModules(objFolder, null);
			url = objFolder.getURL();
		} else {
			String msg = "The object cannot be determined. It requires to be a NavigatorTree or ObjectFolder"; //$NON-NLS-1$
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
			return false;
		}
		
        Namespace ns = new Namespace();
        ns.put(KEY_REST_MODULE_LIST, existingModules);
        ns.put("KEY_DBOBJECT", new DBObject(url));
        ns.put(KEY_SCHEMA, schema);
        ns.put(KEY_SQL, sql);
        ns.put(KEY_BIND_MAPS, bindMap);
        ns.put(KEY_BIND_LIST, bindNames);

        boolean result = false;
        // SUCCESS_STATUS is read only when launchWizard returns true. The refresh runs only for a
        // NavigatorTreeNode, because refreshFolder works from a tree node's ancestors.
        if (launchWizard(getFSMforPublishToRest(), ns, true)) {
            result = (Boolean) ns.get("SUCCESS_STATUS");
            if(result && folder instanceof NavigatorTreeNode) {
                refreshFolder((NavigatorTreeNode)folder);
            }
        }
    
        return result;
    	
    }

    

	/**
	 * Builds the navigator URL for the schema's REST_MODULE folder and tries three lookups in
	 * order: an existing tree node, a node registered with NodeFactory, then a type folder from
	 * the element factory. The first hit is returned. If all three fail a warning is logged, and a
	 * null URL returns null with no log.
	 */
	private Object getModuleFolder(String connName, String schema) {
		String protocol = "sqldev.nav";
		String type = "REST_MODULE";
		URL dbUrl = null;
		dbUrl = DBURLFormatHelper.getURL(protocol, connName, null, schema, type);
		if (dbUrl != null) {
			NavigatorTreeNode folder = RestUtils.findTreeNode(dbUrl);
			if(folder != null) {
				return folder;
			}
			
			// The cast requires that whatever NodeFactory.find returns for this URL is an
			// ObjectFolder.
			ObjectFolder objfolder = (ObjectFolder) NodeFactory.find(dbUrl);
			if (objfolder != null) {
				return objfolder;
			}
			
			objfolder = DatabaseNavigatorElementFactory.getTypeFolder(dbUrl, null);
			if(objfolder != null) {
				return objfolder;
			}
			
			String msg = "WARNING Cannot determine the module URL,  protocol: " + protocol + " connName: " + connName + " schema: " + schema + " type: " + type;
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
		}
		
		return null;
	}
	
	/**
	 * Two states: the publish panel as the start state, and a final summary panel reached by
	 * Transition.Finish. An invalid machine yields null.
	 */
	private static FSM getFSMforPublishToRest() {
		final FSMBuilder builder = new FSMBuilder();

		builder.newStartState(new Step(RestArb.getString("WIZ_STEP_REST_URI"), RestWizPublishPanel.class, "f1_rest_publish_html"), null);
		builder.addStateTrans("Transition.Finish", "State.Finish");
		builder.newFinalState("State.Finish", new Step(RestArb.getString("WIZ_STEP_SUMMARY"), RestWizPublishSummaryTabPanel.class, "f1_rest_summary_html"));

		try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
			return null;
		}
	}
	
	/**
	 * Refreshes the navigator from the folder's ObjectFolder ancestor node. With no navigator
	 * window or no tree, nothing happens.
	 */
	private void refreshFolder(NavigatorTreeNode folder){
		if(folder != null) {
        NavigatorTree tree = null;
        NavigatorWindow navigatorWindow = DBNavigatorManager.getInstance().getNavigatorWindow();
        if (navigatorWindow != null) {
            tree = navigatorWindow.getTree();
        }
        if(tree != null) {
            tree.refresh(folder.findAncestorTreeNode(ObjectFolder.class, false));
        }
		}
	}
	
}
