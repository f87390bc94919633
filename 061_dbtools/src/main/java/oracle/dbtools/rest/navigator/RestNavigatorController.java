package oracle.dbtools.rest.navigator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.connection.RestConnection;
import oracle.dbtools.rest.connection.RestDownload;
import oracle.dbtools.rest.connection.RestUpload;
import oracle.dbtools.rest.editor.RestHandlerEditor;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestResourceHandler.HTTP_METHOD_TYPE;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.ui.IRestDialog;
import oracle.dbtools.rest.ui.RestModuleDialog;
import oracle.dbtools.rest.ui.RestResourceHandlerDialog;
import oracle.dbtools.rest.ui.RestSecurityDialog;
import oracle.dbtools.rest.ui.RestTemplateDialog;
import oracle.dbtools.rest.ui.RestValidateDialog;
import oracle.dbtools.rest.utils.RestCache;
import oracle.dbtools.rest.utils.RestOpenAdmin;
import oracle.dbtools.rest.utils.RestSaveAdmin;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.wizard.RestWizard;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

/**
 * RestNavigatorController
 * 
 * 
 * This class manages the Rest navigator data, the context menu and the RestEditor panels.
 * 
 *
 */
public class RestNavigatorController implements Controller {

	// The RestNavigatorController is a singleton, used by the RestNavigatorWindow
	// and RestHandlerEditor panels.  It manages the Navigator model and the context menu 
	// on the Rest Navigator, and the RestHandlerEditor panels in the editor pane.

	// initialize action IDs
	public final static int CONNECT_ID = Ide.findOrCreateCmdID("rest.CONNECT");
	public final static int DISCONNECT_ID = Ide.findOrCreateCmdID("rest.DISCONNECT");
	public final static int OPEN_FILE_ID = Ide.findOrCreateCmdID("rest.OPEN_FILE");
	public final static int RETRIEVE_ADMIN_ID = Ide.findOrCreateCmdID("rest.RETRIEVE_ADMIN");
	public final static int SAVE_FILE_ID = Ide.findOrCreateCmdID("rest.SAVE_FILE");
	public final static int UPLOAD_ADMIN_ID = Ide.findOrCreateCmdID("rest.UPLOAD_ADMIN");
    public final static int VALIDATE_ADMIN_ID = Ide.findOrCreateCmdID("rest.VALIDATE_ADMIN");

    public final static int ADD_GET_HANDLER_ID = Ide.findOrCreateCmdID("rest.ADD_GET_HANDLER");
	public final static int ADD_DELETE_HANDLER_ID = Ide.findOrCreateCmdID("rest.ADD_DELETE_HANDLER");
	public final static int ADD_POST_HANDLER_ID = Ide.findOrCreateCmdID("rest.ADD_POST_HANDLER");
	public final static int ADD_PUT_HANDLER_ID = Ide.findOrCreateCmdID("rest.ADD_PUT_HANDLER");
	public final static int ADD_TEMPLATE_ID = Ide.findOrCreateCmdID("rest.ADD_TEMPLATE");
	
	public final static int DELETE_ID = Ide.findOrCreateCmdID("rest.DELETE");
	public final static int EDIT_ID = Ide.findOrCreateCmdID("rest.EDIT");
	public final static int NEW_ADMIN_ID = Ide.findOrCreateCmdID("rest.NEW_ADMIN");
	public final static int NEW_MODULE_ID = Ide.findOrCreateCmdID("rest.NEW_MODULE");
	public final static int NEW_PRIVILEGE_ID = Ide.findOrCreateCmdID("rest.NEW_PRIVILEGE");
	public final static int OPEN_ID = Ide.findOrCreateCmdID("rest.OPEN");
	public final static int VALIDATE_ID = Ide.findOrCreateCmdID("rest.VALIDATE");
	public final static int UPLOAD_ID = Ide.findOrCreateCmdID("rest.UPLOAD");
	public final static int RETRIEVE_ID = Ide.findOrCreateCmdID("rest.RETRIEVE");

	// Singleton
	private static RestNavigatorController INSTANCE;

	// HTTP Method Type (GET, DELETE, PUT, POST) to create...
	private HTTP_METHOD_TYPE _methodType;
	
	private static boolean _loaded = false;
	private static boolean _imported = false;
	private RESTTask<?> _backgroundTask;
	
	// RestNavigatorController is a singleton
	public synchronized static RestNavigatorController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RestNavigatorController();
		}
		return INSTANCE;
	}

	/**
	 * Constructor
	 */
	private RestNavigatorController() {
		super();
	
		// Initialize IDE actions
		initActions();
	}

	/**
	 * Initialize all REST actions.
	 */
	public void initActions() {

		// disable actions at startup
		boolean enableFlag = RestConnection.getInstance().isConnectionOpen();
		IdeAction.get(CONNECT_ID).setEnabled(!enableFlag);
		IdeAction.get(DISCONNECT_ID).setEnabled(enableFlag);
		IdeAction.get(RETRIEVE_ADMIN_ID).setEnabled(enableFlag);
		IdeAction.get(UPLOAD_ADMIN_ID).setEnabled(false);
		IdeAction.get(SAVE_FILE_ID).setEnabled(_loaded);
		IdeAction.get(VALIDATE_ID).setEnabled(_loaded);
	}

	/**
	 * Connect to the Oracle Database to retrieve the RESTful Admin data via the RESTConnection.
	 */
	private void restConnect() {

		// check for valid connection (to DB used by Navigator tree's DBConnection)
		if (RestConnection.getInstance().connect()) {						
			
			// Reconnecting replaces data that is already loaded, so the user is asked first only
			// when _loaded is set.
			boolean retrieve = true;
			if (_loaded) {			
				
				// confirm user wants to continue
				String question = RestArb.getString("REST_CONNECT_RETRIEVE").concat(System.getProperty("line.separator"))
					.concat(RestArb.getString("QUESTION_CONTINUE"));
				retrieve = MessageDialog.confirm(null, question, RestArb.getString("REST_ADMIN_TITLE"), null);
			}
			if (retrieve) {

				WaitCursor wait = new WaitCursor(Ide.getMainWindow());
				try {
					wait.show();

					// close all open handler editors without user confirmation
					removeEditors(null, true);

					// download RESTful admin data
					_loaded = RestDownload.downloadRestAdmin();
					// The import flag and the editor cache are reset only after a successful
					// download. A failed download leaves _loaded false but keeps the old flag.
					if (_loaded) {

						// reset import flag and resource handler editor cache
						_imported = false;
						RestCache.getInstance().resetCache();
					}	
					// fire structure change for RESTful services root node
					RestRoot navRoot = RestRoot.getInstance();
					UpdateMessage.fireStructureChanged(navRoot);

				} finally {
					wait.hide();
				}
			}
		}
	}

	/**
	 * Close the database connection.
	 */
	public void restDisconnect() {
				
		// close REST connection
		RestConnection.getInstance().disconnect();

		// reset resource handler editor cache
		RestCache.getInstance().resetCache();
	}

	/**
	 * Retrieve the RESTful services from the database.
	 */
	private void retrieveRESTfulServices() {
		
		if (RestConnection.getInstance().isConnectionOpen()) {
							
			boolean retrieve = true;
			if (_loaded) {			
				
				// confirm user wants to continue
				String question = RestArb.getString("REST_ADMIN_RETRIEVE")
					.concat(" ").concat(RestArb.getString("WARN_UPDATES_NOT_SAVED")).concat("\n\n")	
					.concat(RestArb.getString("QUESTION_CONTINUE"));
				retrieve = MessageDialog.confirm(null, question, RestArb.getString("REST_ADMIN_TITLE"), null);
			}
			if (retrieve) {

				WaitCursor wait = new WaitCursor(Ide.getMainWindow());
				try {
					wait.show();

					// close all open handler editors without user confirmation
					removeEditors(null, true);

					// download RESTful admin data
					_loaded = RestDownload.downloadRestAdmin();
				} finally {
					wait.hide();
				}	
				// This check is outside the try, so it is skipped if the download throws. The wait
				// cursor is still hidden by the finally block.
				if (_loaded) {

					// reset import flag and resource handler editor cache
					_imported = false;
				    RestCache.getInstance().resetCache();
				}
				// fire structure change for RESTful services root node
				RestRoot navRoot = RestRoot.getInstance();
				UpdateMessage.fireStructureChanged(navRoot);
			}
		}		
	}

	/**
	 * Create a new RESTful admin model.
	 */
	private void newRESTfulServices() {

		if (_loaded) {
		
			// confirm user wants to continue
			String question = RestArb.getString("REST_ADMIN_CREATE")
				.concat(" ").concat(RestArb.getString("WARN_UPDATES_NOT_SAVED")).concat("\n\n")	
				.concat(RestArb.getString("QUESTION_CONTINUE"));
			boolean create = MessageDialog.confirm(null, question, RestArb.getString("REST_ADMIN_TITLE"), null);
			if (create) {

				// close all open handler editors without user confirmation
				removeEditors(null, true);
			} else {
				return;
			}
		}
		RestRoot navRoot = RestRoot.getInstance();
		
		// Delete all RESTful services to re-initialize root and service folders
		navRoot.newRestfulServices();
		UpdateMessage.fireStructureChanged(navRoot);

		// reset flag
		_loaded = false;
	}

	/**
	 * Open the RESTful admin model from file.
	 */
	private void openRESTfulServices() {

		if (_loaded) {
		
			// confirm user wants to continue.
			String question = RestArb.getString("REST_ADMIN_OPEN")
				.concat(" ").concat(RestArb.getString("WARN_UPDATES_NOT_SAVED")).concat("\n\n")	
				.concat(RestArb.getString("QUESTION_CONTINUE"));
			boolean open = MessageDialog.confirm(null, question, RestArb.getString("REST_ADMIN_TITLE"), null);
			if (open) {
		
				// close all open handler editors without user confirmation
				removeEditors(null, true);
			} else {
				return;
			}		
		}
		RestRoot navRoot = RestRoot.getInstance();
	
		// import flag is passed on to uploads of the resulting RESTful admin data
		_imported = RestOpenAdmin.openAdminFromFile();

		// fire structure change for RESTful services root node
		UpdateMessage.fireStructureChanged(navRoot);

		// set flag only if the file has been opened
		_loaded = _imported;
	}

	/**
	 * Save RESTful data to a text file. Saves the contents of open RestHandlerEditors.
	 */	
	private void saveRESTfulServices() {
		
		// if at least one RESTful service has been retrieved or added
		if (_loaded) {

			// save contents of all RestHandlerEditors
			saveEditors();

			// save the current RESTful admin data to non-JSON text file
		    RestSaveAdmin.save();
		}
	}

	/**
	 * Shows validation results and errors for RESTful services data.
	 */	
	private void validateRESTfulServices() {

		// Open handler editors are saved first, so validation sees their current text and not the
		// last saved model.
		saveEditors();
		
		RestValidateDialog.validateRESTfulServices(RestUtils.getModules(), RestUtils.getPrivileges());
	}

	/**
	 * Retrieve RESTful module or privilege definition from database.
	 */
	private void retrieve(Context context) {

		Node node = context.getNode();

		// module retrieve
		if (node instanceof RestModuleNode) {
			retrieveModule(context);
		} else if (node instanceof RestSecurityNode) {
			retrievePrivilege(context);
		}
	}

	/**
	 * Retrieves a RESTful module definition from the REST repository.
	 * 
	 * @param ctx Context for the module node
	 */			
	private void retrieveModule(final Context ctx) {

		final RestModule module = ((RestModuleNode)ctx.getNode()).getModule(); 

		// confirm retrieve
		String question = RestArb.format("REST_ADMIN_RETRIEVE_SINGLE", RestArb.getString("LABEL_MODULE"), module.getName())
			.concat(System.getProperty("line.separator")).concat(RestArb.getString("QUESTION_CONTINUE"));
		boolean retrieve = MessageDialog.confirm(null, question, RestArb.getString("REST_ADMIN_TITLE"), null);
		if (retrieve) {
			
			startTask(new RESTTask<RestModule>(RestArb.getString("TASK_RETRIEVE_MODULE")) {
				
				// do the work in background task for download module
				protected RestModule doWork() throws TaskException {
					return RestDownload.downloadModule(module);
				}
				// then do this when done
			}, new RESTHandler<RestModule>() {
				protected void handleTaskFinished(RestModule restModule) {	
					
					// reject the retrieved module if its name duplicates another module
					String originalModuleName = module.getName();
					// getModuleNames(originalModuleName) leaves out the module's own current name.
					// A retrieved module that kept its name is therefore not reported as a
					// duplicate; only a clash with another module is.
					if (RestUtils.getModuleNames(originalModuleName).contains(restModule.getName())) {
				
						String errorMsg = RestArb.format("ERROR_RETRIEVE_DUPLICATE_NAME", RestArb.getString("LABEL_MODULE"), restModule.getName());
						MessageDialog.error(null, errorMsg, RestArb.getString("REST_ADMIN_TITLE"), null);
					} else {
						
						RestFolder parentFolder = getParentNode(ctx);
						
						// Open editors on the old handlers are closed and the template children
						// deleted before the node is swapped. Otherwise editors would remain tied
						// to node ids that no longer exist.
						removeModuleChildren(ctx);
						parentFolder.remove(ctx.getElement());
						UpdateMessage.fireChildRemoved(parentFolder, ctx.getNode());
						
						// create new node to replace original
						RestModuleNode restNode = RestUtils.createModuleNode(restModule);
						// The replacement node is announced to listeners only. This method does
						// not call parentFolder.add itself.
						UpdateMessage.fireChildAdded(parentFolder, restNode);
						parentFolder.markDirty(false);
					}
				}
			});
		}
	}

	/**
	 * Retrieve a RESTful privilege definition from the REST repository.
	 * Rejects the retrieved privilege if its name duplicates another privilege.
	 * Handles URL update for new privilege replacing current node.
	 * 
	 * @param ctx Context for the privilege node
	 */			
	private void retrievePrivilege(final Context ctx) {		

		final RestPrivilege privilege = ((RestSecurityNode)ctx.getNode()).getSecurity();

		// confirm retrieve
		StringBuffer question = new StringBuffer();
		question.append(RestArb.format("REST_ADMIN_RETRIEVE_SINGLE", RestArb.getString("LABEL_PRIVILEGE"), privilege.getName()))
			.append(System.getProperty("line.separator")).append(RestArb.getString("QUESTION_CONTINUE"));
		boolean retrieve = MessageDialog.confirm(null, question, RestArb.getString("REST_ADMIN_TITLE"), null);			
		if (retrieve) {
		
			startTask(new RESTTask<RestPrivilege>(RestArb.getString("TASK_RETRIEVE_PRIV")) {
			
				// do the work in background task for download privilege
				protected RestPrivilege doWork() throws TaskException {
					return RestDownload.downloadPrivilege(privilege);
				}
				// then do this when done
			}, new RESTHandler<RestPrivilege>() {
				protected void handleTaskFinished(RestPrivilege restPrivilege) {	
					
					// reject the retrieved privilege if its name duplicates another privilege
					String originalName = privilege.getName();
					// The privilege's own original name is left out of the list, so only a clash
					// with another privilege is rejected.
					if (RestUtils.getPrivilegeNames(originalName).contains(restPrivilege.getName())) {
					
						String errorMsg = RestArb.format("ERROR_RETRIEVE_DUPLICATE_NAME", RestArb.getString("LABEL_PRIVILEGE"), restPrivilege.getName());
						MessageDialog.error(null, errorMsg, RestArb.getString("REST_ADMIN_TITLE"), null);
					} else {
						
						// set retrieved privilege
						RestSecurityNode restNode = (RestSecurityNode)ctx.getNode();
						restNode.setSecurity(restPrivilege);
				
						// handle privilege name changes (i.e., url changes are needed)
						if (ModelUtil.areDifferent(originalName, restPrivilege.getName())) {
							 
							try {
								// reset the url of the security node
								URL url = new URL(getParentURL(ctx) + "/" + restPrivilege.getName());
								restNode.setURL(url);					
							} catch (final MalformedURLException e) {
								final Logger log = Logger.getLogger(this.getClass().getName());
								log.log(Level.WARNING, e.getStackTrace()[0].toString(), e);							
							}
							UpdateMessage.fireStructureChanged(restNode);
							UpdateMessage.fireObjectRenamed(restNode);
						} else {
							UpdateMessage.fireStructureChanged(restNode);
						}
					}
				}
			});
		}
	}
	
	/**
   * Upload current RESTful module or privilege definition to REST repository.
	 */
	private void upload(Context context) {

		final Node node = context.getNode();	
		// The flag is copied now because the background task runs later, and _imported may change
		// in the meantime, for example by opening another file.
		final boolean imported = _imported;
		
		// upload the selected module
		if (node instanceof RestModuleNode) {
		
			// validate module node and upload if valid
			if (validate(context, false)) {
			
				final RestModule uploadModule = ((RestModuleNode)node).getModule();
				startTask(new RESTTask<Void>(RestArb.getString("TASK_UPLOAD_MODULE")) {

					protected Void doWork() throws TaskException {
						RestUpload.uploadModule(uploadModule, imported);
						return null;
					}					
				}, new VoidHandler());
			}
		} else if (node instanceof RestSecurityNode) {
	
			// validate security node and upload if valid
			if (validate(context, false)) {
			
				final RestPrivilege uploadPrivilege = ((RestSecurityNode)node).getSecurity();
				startTask(new RESTTask<Void>(RestArb.getString("TASK_UPLOAD_PRIV")) {

					protected Void doWork() throws TaskException {
						RestUpload.uploadPrivilege(uploadPrivilege, imported);	
						return null;
					}					
				}, new VoidHandler());
			}
		}
	}

	/**
	 * Saves every open RestHandlerEditor whose node id belongs to a handler under one of this
	 * module's templates. Editors of other modules are left untouched.
	 */
	private void saveModuleHandlers(RestModuleNode moduleNode) {	
		
		List<Integer> handlerNodeIds = new ArrayList<Integer>();
		
		// build a list of handler node ids in this module
		Iterator<?> templateIter = (Iterator<?>)moduleNode.getChildren();
		if (templateIter != null) {
			while (templateIter.hasNext()) {
		
				// The cast assumes every child of a module node is a template node.
				RestTemplateNode templateNode = (RestTemplateNode)templateIter.next();
				buildHandlerNodeIdList(templateNode, handlerNodeIds);
			}
			if (!handlerNodeIds.isEmpty()) {
			
				// save the Rest Handler Editor changes
				List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
				for (Editor e:editors) {   		
					if (e instanceof RestHandlerEditor) {
						RestHandlerEditor restEditor = (RestHandlerEditor)e; 
						// Handler ids are compared as boxed Integers through List.contains, which
						// uses equals, so equal ids match even when the boxed objects differ.
						if (handlerNodeIds.contains(new Integer(restEditor.getNodeId()))) {  	     	 
							restEditor.saveResourceHandler();
						}
					}
				}
			}
		}			
	}

	/**
	 * Validate RESTful definition. 
	 * Save any open handler editors for Module definition before validation.
	 * Show validation results in formatted message panel.
	 * 
	 * @param context Context for the Navigator node (module or privilege) to validate
	 */			
	private boolean validate(Context context, boolean popup) {
	    // Returns false for any node other than a module or privilege node. Upload then does
	    // nothing for such nodes.
	    if (context.getNode() instanceof RestModuleNode) {
	   
	    	// save module handler templates
	    	saveModuleHandlers((RestModuleNode)context.getNode());

	  	  // validate module
		    RestModule restModule = ((RestModuleNode)context.getNode()).getModule();
		    return RestValidateDialog.isModuleValid(restModule, popup);
	    
	    } else if (context.getNode() instanceof RestSecurityNode) {
	      
		    // validate privilege
	    	RestPrivilege restPrivilege = ((RestSecurityNode)context.getNode()).getSecurity();
	    	return RestValidateDialog.isPrivilegeValid(restPrivilege, popup);
	    }	    
	    return false;
	}

	/**
   * Launch Create RESTful Module Wizard.
   * 
   * @param context Context for the Navigator node (module folder)
	 */
	private void createModuleViaWizard(Context context) {
		if (context.getNode() instanceof RestModuleFolder) {
			
			// launch create module wizard
			RestModule module = RestWizard.getInstance().launchCreateRESTfulModule(RestUtils.getModuleNames(null), RestUtils.getModuleUriPrefixes(null));
			// Null means the wizard was cancelled, so nothing is added and _loaded is left as it
			// was.
			if (module == null) return;
		    
			// create new module node
			RestModuleNode restNode = RestUtils.createModuleNode(module);
		  
			// add definition node to model and fire change
		    UpdateMessage.fireChildAdded(context.getNode(), restNode);
		    
		    // set flag only if one or more modules have been created
		    if (!_loaded) _loaded = true;
		}
	}

	/**
	 * Create a new Template Definition.
	 * Launch create template wizard.
	 * Create resource handler definitions for methods specified in the Create Template Wizard.
	 * 
	 * @param context Context for the Navigator node (module node)
	 */
	private void createTemplate(Context context) {

		if (context.getNode() instanceof RestModuleNode) {
			
			RestModuleNode moduleNode = (RestModuleNode)context.getNode();		
			RestModule module = moduleNode.getModule();
			RestTemplate template = RestWizard.getInstance().launchCreateRESTfulTemplate(
				RestUtils.getExistingURIs((RestFolder)context.getNode(), null), module.getURIPrefix(), module.getPaginationSize());
			if (template == null) return;
			
			// create new template node
			RestTemplateNode templateNode = new RestTemplateNode(template); 
			
			// set parent URI prefix for resource handlers
			templateNode.setParentURIPrefix(module.getURIPrefix());
			
			// add definition node to navigator and module and fire change
			createNode(moduleNode, templateNode);
			// The node is linked into the tree before the template is added to the module model.
			// Handler nodes are then created from the template's handler map.
			module.addTemplate(template);

			// create resolution handlers
			createHandlerFromTemplate(templateNode);
		}
	}

	/**
	 * Create default resolution handler from resource template.
	 * 
	 * @param templateNode RestFolder representing the resource template
	 */
	private void createHandlerFromTemplate(RestTemplateNode templateNode) {			
	    
		RestResourceHandler restHandler;
	    RestHandlerNode restNode;

	    RestTemplate restTemplate = templateNode.getTemplate();
	    Map<HTTP_METHOD_TYPE, RestResourceHandler> handlerMap = restTemplate.getResourceHandlers();
		if ((handlerMap != null) && !handlerMap.isEmpty()) {
			
			restHandler = null;
			// One handler node is made per non-null entry in the method map. An empty or null map
			// creates no handler nodes.
			for (HTTP_METHOD_TYPE key:handlerMap.keySet()) {
				
				restHandler = handlerMap.get(key);
				if (restHandler != null) {
				
				    // create resource handler node
					restNode = new RestHandlerNode(restHandler); 
				      
				    // set template and module uri prefix
					restNode.setTemplateURI(restTemplate.getURIPattern());
					restNode.setModuleURI(templateNode.getParentURIPrefix());
	
				    // add handler node to template node
				    createNode(templateNode, restNode);
				}
			}
		}
	}

	/**
	 * Create default resolution handler based on method type.
	 * 
	 * @param context Navigator context (template node)
	 * @param methodType resolution handler method (DELETE, GET, POST, PUT)
	 */
	private void createHandler(Context context, HTTP_METHOD_TYPE methodType) {			
	    
		// set method type and create resource handler node
		_methodType = methodType;
		// The dialog built inside create() reads _methodType, so the field must be set just before
		// this call.
		RestHandlerNode restNode = (RestHandlerNode)create(context);
		// Null means the dialog was cancelled, or the selected node is not a template node.
		if (restNode != null) {

			RestTemplate restTemplate = ((RestTemplateNode)context.getNode()).getTemplate();
			restNode.setTemplateURI(restTemplate.getURIPattern());
			restNode.setModuleURI(((RestTemplateNode)context.getNode()).getParentURIPrefix());
			// The handler is registered in the template model under its method. In update(), this
			// disables the matching add-handler action from then on.
			restTemplate.addResourceHandler(methodType, restNode.getHandler());

			// open resolution handler editor
			RestHandlerEditorNode editorNode = new RestHandlerEditorNode(restNode);
		    showEditor(editorNode, false);
		}
	}

	/**
	 * Creates a new resource node under parent node
	 * 
	 * @param parentNode Parent node for new resource
	 * @param newNode New resource handler node
	 */		
	private void createNode(RestFolder parentNode, RestFolder newNode) {
		try {
			// set new node url
			URL url = new URL(parentNode.getURL() + "/" + newNode.getShortLabel());
			newNode.setURL(url);

			// add node to parent and fire navigator update
			parentNode.add(newNode);
			UpdateMessage.fireChildAdded(parentNode, newNode);
			parentNode.markDirty(false);
		}
		catch (Exception e) {
			final Logger log = Logger.getLogger(this.getClass().getName());
			log.log(Level.WARNING, e.getStackTrace()[0].toString(), e);							
		}
	}

	/**
	 * Launches the RESTful Admin modal dialog for creating a new definition under the selected node.
	 * 
	 * @param context Context for the Navigator node (template node or security folder)
	 */			
	private RestFolder create(Context context) {		
		
		IRestDialog dialog = null;

		// resource handler for DELETE, GET POST or PUT method
		if (context.getNode() instanceof RestTemplateNode) {
			dialog = new RestResourceHandlerDialog(_methodType);
			
		} else if (context.getNode() instanceof RestSecurityFolder) {
			dialog = new RestSecurityDialog(null, RestUtils.getPrivilegeNames(null), RestUtils.getRoles(), RestUtils.getModuleNames(null));
		} else {
			return null;
		}
	
		RestFolder newNode = null;
		// run the dialog
		if (dialog.runDialog()) {
		  
		  // resource dialog not cancelled
		  if (dialog.getObject() != null) {
		    
		    // create new resource node 
		  	RestFolder containerNode = (RestFolder)context.getNode();

		    // create new resource handler node
		  	if (context.getNode() instanceof RestTemplateNode) {
		  		newNode = new RestHandlerNode((RestResourceHandler)dialog.getObject());		    
				
			} else if (context.getNode() instanceof RestSecurityFolder) {
			    newNode = new RestSecurityNode((RestPrivilege)dialog.getObject());
			    
			    // set flag only if the first privilege has been created
			    if (!_loaded) _loaded = true;
			} else return null;
			
			// add definition node to model 
			createNode(containerNode, newNode);
		  }
		} 
		return newNode;
	}

  /**
	 * Updates the selected RESTful module, template, handler or privilege definition.
	 * Modal dialog opened for editing definition.
	 * 
	 * @param context Context for the Navigator node
	 */			
	private boolean edit(Context context) {

		IRestDialog dialog = null;
		RestFolder navNode = null;
		RestFolder parentNode = null;

		// determine what needs to be edited
		if (context.getNode() instanceof RestModuleNode) {
		
			navNode = ((RestModuleNode)context.getNode());
			parentNode = getParentNode(context);
			dialog = new RestModuleDialog(((RestModuleNode)navNode).getUserObject(), 
				RestUtils.getModuleNames(((RestModuleNode)navNode).getUserObject().getName()), 
				RestUtils.getModuleUriPrefixes(((RestModuleNode)navNode).getUserObject().getURIPrefix()));
			
		} else if (context.getNode() instanceof RestTemplateNode) {
			
			navNode = ((RestTemplateNode)context.getNode());
			parentNode = getParentNode(context);
			dialog = new RestTemplateDialog(((RestTemplateNode)navNode).getUserObject(), 
				RestUtils.getExistingURIs(parentNode, ((RestTemplateNode)navNode).getUserObject().getURIPattern()), 
				((RestModule)parentNode.getUserObject()).getURIPrefix());
			
		} else if (context.getNode() instanceof RestHandlerNode) {

			navNode = ((RestHandlerNode)context.getNode());
			dialog = new RestResourceHandlerDialog(((RestHandlerNode)navNode).getUserObject());

		} else if (context.getNode() instanceof RestSecurityNode) {
			
			navNode = ((RestSecurityNode)context.getNode());
			parentNode = getParentNode(context);
			dialog = new RestSecurityDialog(((RestSecurityNode)navNode).getUserObject(),
				RestUtils.getPrivilegeNames(((RestSecurityNode)navNode).getUserObject().getName()),
				RestUtils.getRoles(), RestUtils.getModuleNames(null));
			
		} else {		
			return false;
		}

		// get original short label for new node relocation test
		String originalName = navNode.getShortLabel();
		
		// save original module URI prefix (if applicable)
		String originalModuleUriPrefix = null;
		// The module's URI prefix is kept so that a changed prefix can be pushed down to its
		// templates and handlers after the edit.
		if ((context.getNode() instanceof RestModuleNode) && (((RestModuleNode)context.getNode()).getModule() != null)) {
			originalModuleUriPrefix = ((RestModuleNode)context.getNode()).getModule().getURIPrefix();
		}
		
		// run the dialog
		if (dialog.runDialog()) {

			// module dialog not cancelled
			if (dialog.getObject() != null) {
			
				// update navigator node with dialog data
				navNode.setUserObject(dialog.getObject());

				// handle root changes (i.e., url changes are needed)
				if (ModelUtil.areDifferent(originalName, navNode.getShortLabel())) {
			      
					try {
						// reset the url of the handler resource node
						URL url = new URL(getParentURL(context) + "/" + navNode.getShortLabel());
					    navNode.setURL(url);
						    	
					} catch (final MalformedURLException e) {
						final Logger log = Logger.getLogger(this.getClass().getName());
						log.log(Level.WARNING, e.getStackTrace()[0].toString(), e);							
					}

				    // re-create editors if uri has been renamed
		    		if (context.getNode() instanceof RestTemplateNode) {
		    			handleURIPrefixRename(navNode);
		    		}
					UpdateMessage.fireStructureChanged(navNode);
					UpdateMessage.fireObjectRenamed(navNode);
				} else {
				    UpdateMessage.fireStructureChanged(navNode);
				}
				
				// mark edited node as dirty
				navNode.markDirty(false);
				final boolean NO_CHANGES = false;
				
				// handle modules with possible template or handler URI prefix changes or renames
	    		if ((context.getNode() instanceof RestModuleNode) && 
	    				ModelUtil.areDifferent(originalModuleUriPrefix, ((RestModuleNode)navNode).getModule().getURIPrefix())) {  
	    			handleURIPrefixRename(navNode);
	    		}
			  
				return true;			  
			}
		}
		return false;
	}

	/**
	 * Deletes the selected RESTful Module, Template, Handler or Privilege definition.
	 * Modules and Privileges that exist on the server are deleted from the connected
	 * repository as well as from the navigator tree.
	 * 
	 * @param ctx Context for the Navigator node
	 */			
	private void delete(Context ctx) {
		
		final Context context = ctx;
		String typeLabel = "";
		
		Node navNode = context.getNode();		

		String message = null;
		if (navNode instanceof RestModuleNode) {
		
			typeLabel = RestArb.getString("LABEL_MODULE");
			
			// warn of deletion from database as well as navigator tree
			if ((((RestModuleNode)navNode).getUserObject().getURL() != null) && 
					RestConnection.getInstance().isConnectionOpen()) {
				message = RestArb.format("DELETE_ON_SERVER", typeLabel, navNode.getShortLabel()) +	"\n" + 
				    RestArb.format("DELETE_CONFIRMATION", typeLabel, navNode.getShortLabel());
			}
		} else if (navNode instanceof RestTemplateNode) { 
			typeLabel = RestArb.getString("LABEL_TEMPLATE");						
		} else if (navNode instanceof RestHandlerNode) { 
			typeLabel = RestArb.getString("LABEL_RESOURCE_HANDLER");			
		} else if (navNode instanceof RestSecurityNode) { 
			
			typeLabel = RestArb.getString("LABEL_PRIVILEGE");
			
			// warn of deletion from database as well as navigator tree
			if ((((RestSecurityNode)navNode).getSecurity().getURL() != null) && 
					RestConnection.getInstance().isConnectionOpen()) {
				message = RestArb.format("DELETE_ON_SERVER", typeLabel, navNode.getShortLabel()) +	"\n" + 
				    RestArb.format("DELETE_CONFIRMATION", typeLabel, navNode.getShortLabel());
			}
		} else return;

		if (message == null) {
			
			// simple deletion confirm from navigation tree
			message = RestArb.format("DELETE_CONFIRMATION", typeLabel, navNode.getShortLabel());
		}
		
		boolean delete = MessageDialog.confirm(null, message, RestArb.format("DELETE_TITLE", typeLabel), null);
		if (delete) {
		
			final Node nodeToDelete = navNode;
			final RestFolder parentNode = getParentNode(context);
		    // DeleteHandler removes the node on success and reports the server error otherwise.
		    // The node and parent are fixed before the task starts, so a later change of selection
		    // cannot redirect the delete.
		    class DeleteHandler extends RESTHandler<Boolean> {											
				
		    	String _restType;
		    	
		    	DeleteHandler(String restType) {
		    		_restType = restType;
		    	}
		    	protected void successImpl() {
    				// do nothing if not overridden
		    	}
				
				protected void handleTaskFinished(Boolean deleteSuccess) {	
					
					// Boolean.TRUE.equals treats a null or false result as failure without an
					// unboxing error.
					if (Boolean.TRUE.equals(deleteSuccess)) {
						
						successImpl();
						
						removeFromParent(nodeToDelete, parentNode);
						
						// checks for last remaining privileges or modules in REST data model
						checkRESTfulDataExists();
						
					} else {

						// build error message and display to user
						String deletingElemLabel = nodeToDelete instanceof RestModuleNode
								? ((RestModuleNode)nodeToDelete).getUserObject().getName()
										: ((RestSecurityNode)nodeToDelete).getSecurity().getName();
						String errorMessageToDisplay = RestArb.format("ERROR_DELETE", _restType, deletingElemLabel);
						if (RestConnection.getInstance().getErrorMessage() != null){
							String errorMessageFromResponse = RestConnection.getInstance().getErrorMessage();
							errorMessageToDisplay += "\n" + errorMessageFromResponse;
						}
						MessageDialog.error(null, errorMessageToDisplay, RestArb.getString("REST_ADMIN_TITLE"), null);
					}
				}
		    }

		    if (navNode instanceof RestModuleNode) {
		      
				// delete the selected module definition from the repository (if it exists there)
				// and from the REST json model 
			    final RestModule uploadModule = ((RestModuleNode)navNode).getUserObject();
			    final DeleteHandler deleteHandler = new DeleteHandler(typeLabel) {							
			    	protected void successImpl() {

			    		// delete all templates and handlers under module in REST json model
						removeModuleChildren(context);
			    	}
			    };
			    // If the module has no server URL, or there is no connection, the handler is
			    // called directly on this thread with true, skipping the background task.
			    if (RestUtils.emptyValue(uploadModule.getURL()) || !RestConnection.getInstance().isConnectionOpen()) {
			    	// nothing to delete from the repository, only delete from the JSON admin model
			    	deleteHandler.handleTaskFinished(true);	
			    } else {
			    	startTask(new RESTTask<Boolean>(RestArb.getString("TASK_DELETE_MODULE")) {
	
				    	// delete module from repository
						protected Boolean doWork() throws TaskException {
							return RestConnection.getInstance().delete(uploadModule.getURL(), uploadModule.getEntityTag(), uploadModule.getName());
						}
			    	}, deleteHandler);	  	              
			    }
		    } else if (navNode instanceof RestSecurityNode) {

				// delete the selected privilege definition from the repository (if it exists there)
				// and from the RESTful admin model
			    final RestPrivilege uploadPrivilege = ((RestSecurityNode)navNode).getSecurity();
			    DeleteHandler deleteHandler = new DeleteHandler(typeLabel);
			    if (RestUtils.emptyValue(uploadPrivilege.getURL()) || !RestConnection.getInstance().isConnectionOpen()) {
			    	// nothing to delete from the repository, only delete from the JSON admin model
			    	deleteHandler.handleTaskFinished(true);	
				} else {
					
					startTask(new RESTTask<Boolean>(RestArb.getString("TASK_DELETE_PRIV")) {

						// delete privilege from repository
						protected Boolean doWork() throws TaskException {
							return RestConnection.getInstance().delete(uploadPrivilege.getURL(), uploadPrivilege.getEntityTag(), uploadPrivilege.getName());
						}
					}, deleteHandler);	
				}    
			} else {
				
				// delete template or handler
				List<Integer> handlerNodeIds = new ArrayList<Integer>();
				RestTemplateNode templateNode;
				
				if (navNode instanceof RestTemplateNode) {
					
					// build a list of handler node ids
					templateNode = (RestTemplateNode)navNode;		
					// Handler ids are collected before the children are removed, so their open
					// editors can still be found and closed.
					buildHandlerNodeIdList(templateNode, handlerNodeIds);
					
					// remove node children 
					removeChildren(templateNode);
					
					// delete template and associated handlers
					RestModuleNode moduleNode = (RestModuleNode)parentNode;
					// Assumes a template's parent in the tree is a module node; the cast fails
					// otherwise.
					moduleNode.getModule().removeTemplate(templateNode.getUserObject());
					
				} else if (navNode instanceof RestHandlerNode) {
					
					handlerNodeIds.add(new Integer(((RestHandlerNode)navNode).getNodeId()));

					// remove handler from parent template resource handler map
					templateNode = (RestTemplateNode)parentNode;
					templateNode.getUserObject().removeResourceHandler(((RestHandlerNode)navNode).getMethodType());
				}
				
				// close any open editors on the handler node
				if (!handlerNodeIds.isEmpty()) {
		    		removeEditors(handlerNodeIds);
				}

				// delete the selected node from the navigator tree
				removeFromParent(nodeToDelete, parentNode);
			}			
		}
	}

	
	/**
	 * Remove deleted elements from their parent node and the navigator.
	 * 
	 * @param  navNode URI Template, Module or Privilege node to be deleted
	 * @param  parentNode Parent Navigator node that the element belongs to
	 */
	private void removeFromParent(Node navNode, RestFolder parentNode){
		// remove from parent node and fire navigator update
		parentNode.remove(navNode);
		UpdateMessage.fireChildRemoved(parentNode, navNode);
		parentNode.markDirty(false);

	}

	/**
	 * Remove module children and close their open editors.
	 * 
	 * @param  context Deleted Module node context
	 */
		private void removeModuleChildren(Context context) {
		
			RestTemplateNode templateNode; 	
			
	   	  	RestModuleNode moduleNode = (RestModuleNode)context.getNode();	

			// determine node(s) to delete
			List<Integer> handlerNodeIds = new ArrayList<Integer>();			
			
			// build a list of handler node ids 
			Iterator<?> templateIter = (Iterator<?>)moduleNode.getChildren();
			// If the module has no children at all, nothing is done.
			if (templateIter != null) {
				while (templateIter.hasNext()) {
			
					templateNode = (RestTemplateNode)templateIter.next();
					buildHandlerNodeIdList(templateNode, handlerNodeIds);
				}			
				// close any open editors on the handler nodes
				if (!handlerNodeIds.isEmpty()) {
		    	removeEditors(handlerNodeIds);
		    }
			
				// delete all templates and handlers under module
				templateIter = (Iterator<?>)moduleNode.getChildren();
				while (templateIter.hasNext()) {

					// remove node children
					templateNode = (RestTemplateNode)templateIter.next();
					removeChildren(templateNode);

					// delete template node
					templateNode.delete();
				}			}
		}

	/**
	 * Remove all children (templates, handlers, etc.) for a given node.
	 * 
	 * @param parentNode Parent RestFolder
	 */
	private void removeChildren(RestFolder parentNode) {
		Iterator<?> iter = (Iterator<?>)parentNode.getChildren();
		if (iter != null) {

			RestFolder restFolder;
			while (iter.hasNext()) {

			    restFolder = (RestFolder)iter.next();			    
			    restFolder.delete();			    
			}
		}
	}

	/**
	 * Creates list of handler node ids in Navigator tree.
	 * 
	 * @param templateNode Parent RestTempate node
	 * @param idList List to be populated with handler node ids
	 */			
	private List<Integer> buildHandlerNodeIdList(RestTemplateNode templateNode, List<Integer> idList) {

		// Returns the list it was given, or a new one if null was passed. Ids are added, never
		// removed, so callers can gather ids across several templates.
		if (idList == null) {
			idList = new ArrayList<Integer>(); 
		}
		
		// build a list of handler node ids
		Iterator<?> handlerIter = (Iterator<?>)templateNode.getChildren();
		if (handlerIter != null) {
			
			RestHandlerNode restNode;
			while (handlerIter.hasNext()) {
				restNode = (RestHandlerNode)handlerIter.next();
				idList.add(new Integer(restNode.getNodeId()));
			}
		}		
		return idList;
	}

	/**
	 * Closes open RestHandlerEditors for template or handler.
	 * 
	 * @param handlerNodeIds List of RestHandlerNode ids
	 */		
	private void removeEditors(List<Integer> handlerNodeIds) {
		removeEditors(handlerNodeIds, false);
	}

	/**
	 * Closes open RestHandlerEditors for template or handler.
	 * 
	 * @param handlerNodeIds List of RestHandlerNode ids
	 * @param all override to close all Rest*Editors
	 */		
	private void removeEditors(List<Integer> handlerNodeIds, boolean all) {
		
		// close all deleted handler editors
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		List<Editor> closeEditors = new ArrayList<Editor>();
		for (Editor e:editors) {
			if (e instanceof RestHandlerEditor) {
				RestHandlerEditor restEditor = (RestHandlerEditor)e;
				// With all set to true, every RestHandlerEditor is closed whatever the list holds.
				// A null list with all set to false closes none.
				if (all || ((handlerNodeIds != null) && 
						handlerNodeIds.contains(new Integer(restEditor.getNodeId())))) {
					closeEditors.add(restEditor);
				}
			}
		}
		if (!closeEditors.isEmpty()) {						
		    // Editors are gathered first and closed in one call afterwards, so the list being
		    // iterated is not changed during the loop.
		    EditorManager.getEditorManager().closeEditors(closeEditors);
		}
	}		

	/**
	 * Save the changes on each Rest Handler Editor that is open.
	 */		
	private void saveEditors() {
			
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		for (Editor e:editors) {   		
			if (e instanceof RestHandlerEditor) {
			
				RestHandlerEditor restEditor = (RestHandlerEditor)e;  	     	 
				restEditor.saveResourceHandler();
			}
		}
	}
	
	/**
	 * Opens a RestHandlerEditor for the given RestHandlerNode. 
	 * Reuses the open editor for this node if there is one, otherwise
	 * it will find the first unpinned resolution handler editor and replace the form.
	 * 
	 * @param RestHandlerNode the handler node definition to display.
	 * @param forceNewEditor flag to force the creation of a new RestHandlerEditorNode
	 *    instead of reusing or replacing an open editor.
	 */			
	private RestHandlerEditor openEditor(RestHandlerNode restNode, boolean forceNewEditor) {
	
		if (!(restNode instanceof RestHandlerNode)) return null;
		
		boolean replace = false;
		RestHandlerEditorNode newNode = null;

		// if at least one editor is already open
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		// forceNewEditor skips reuse. Otherwise the first loop pass prefers this node's own editor
		// and remembers the first unpinned editor as a fallback.
		if (!forceNewEditor && (editors.size() > 0)) {
				
			RestHandlerEditor restEditor;
			RestHandlerEditor restNodeEditor = null;
			boolean found = false;
			for (Editor e:editors) {  	  	   		
		      if (e instanceof RestHandlerEditor) {
			       restEditor = (RestHandlerEditor)e;  	      
			       	      
			       // find the open editor for this node
			       if (restEditor.getNodeId() == restNode.getNodeId()) {
			       		restNodeEditor = restEditor;			        	
			        	found = true;
			        	break;  
			       	} else if (!restEditor.isPinned() && (restNodeEditor == null)) {			      			       	
			       		
			       		// save first unpinned editor
			       		restNodeEditor = restEditor;
			       	}
		      }
		    }
		    if (restNodeEditor != null) {
		    	RestHandlerEditorNode editorNode = (RestHandlerEditorNode)restNodeEditor.getNode();
		    	if (found) {

		    		// get existing editor node 
		    	    newNode = editorNode;
		    	} else {

		    		// save previous node before replacing with new node		    		    		
		    	    restNodeEditor.saveResourceHandler();
		    	    newNode = editorNode;
		    	    editorNode.setViewedObject(restNode);
		    	    replace = true;
		    	}
		    }
		}
		if (newNode == null) {
		
			// create new handler panel
			newNode = new RestHandlerEditorNode(restNode);
		}

		// show the editor for the new handler node in a new or replacement editor
	    return showEditor(newNode, replace);
	}

	/**
	 * Create and display a RestHandlerEditor for a handler node.
	 * If the replace flag is set, simply refresh the data on the existing editor.
	 * 
	 * @param embeddedNode RestTreeNode used as user object for RESTEditor node
	 * @param replace flag indicating whether to replace an existing rest editor panel with this node
	 */			
	private RestHandlerEditor showEditor(RestHandlerEditorNode embeddedNode, boolean replace) {
					
		Context context = Context.newIdeContext(embeddedNode);
	    OpenEditorOptions options = new OpenEditorOptions(context);
	    options.setFlags(5);
		RestHandlerEditor restEditor = 
			(RestHandlerEditor)EditorManager.getEditorManager().openEditor(options);
		// A reused editor only has its node swapped. refresh reloads the form for the new handler.
		if (replace) restEditor.refresh();
		return restEditor;
	}

	/**
	 * Get the parent node of a node.
	 * 
	 * @param context Context for the Navigator node
	 */			
    public RestFolder getParentNode(Context context) {
    	  
	  RestFolder parent = null;
	  
	  // get the selected navigator node and its parent
      NavigatorTreeNode treeNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
      // Returns null when the context has no single tree node or that node is the root. Callers
      // cast or dereference the result without checking.
      if (treeNode != null) {
      	treeNode = (NavigatorTreeNode)treeNode.getParent();
		if (treeNode != null) {
			parent = (RestFolder)treeNode.getElement();
		}
      }
      return parent;
    }

    /**
	 * Get the parent URL of a node (new child's URL).
	 * 
	 * @param context Context for the Navigator node
	 */			
    private URL getParentURL(Context context) {
    	RestFolder parent = getParentNode(context);
    	if (parent != null) {
    		return parent.getURL();
    	} else {
    		return null;
    	}
	}

    /**
     * Handles module URI prefix or template URI pattern renaming.
     * Update URI parent values and refresh the titles of open editors for the node.  
     *  
     * @param restFolderNode RestFolder changing name
     */
  	private void handleURIPrefixRename(RestFolder restFolderNode) {

  		RestFolder folderNode;
  	  	List<Integer> handlerNodeIds = new ArrayList<Integer>();
  				
  		// module or parent template change
		if (restFolderNode instanceof RestModuleNode) {
			RestModuleNode moduleNode = (RestModuleNode)restFolderNode;
			RestTemplateNode templateNode;
			RestHandlerNode handlerNode;
			
			Iterator<?> templateIter = (Iterator<?>)moduleNode.getChildren();
			while (templateIter.hasNext()) {
				templateNode = (RestTemplateNode)templateIter.next();
			
				// set the module uri prefix for all templates in module
				templateNode.setParentURIPrefix(moduleNode.getModule().getURIPrefix());
				
				// build a list of handler node ids
				Iterator<?> handlerIter = (Iterator<?>)templateNode.getChildren();
				// Every handler of every template gets the new module prefix, and its id is
				// collected so the open editor titles can be refreshed.
				while (handlerIter.hasNext()) {
					handlerNode = (RestHandlerNode)handlerIter.next();
				
					// set the module uri prefix for all handlers in master module
					handlerNode.setModuleURI(moduleNode.getModule().getURIPrefix());
					handlerNodeIds.add(new Integer(handlerNode.getNodeId()));
				}
			}

		} else if (restFolderNode instanceof RestTemplateNode) {

			RestTemplateNode templateNode = (RestTemplateNode)restFolderNode; 
			folderNode = templateNode;

			RestHandlerNode handlerNode;

			// build a list of handler node ids
			Iterator<?> handlerIter = (Iterator<?>)folderNode.getChildren();
			while (handlerIter.hasNext()) {
				handlerNode = (RestHandlerNode)handlerIter.next();
				handlerNode.setTemplateURI(templateNode.getTemplate().getURIPattern());
				handlerNodeIds.add(new Integer(handlerNode.getNodeId()));
			}
		} else {

			// unknown rest folder change	
  			return;
  		}

  		// rename all editors with "undefined" internal node changes (refresh navigator data)
	    if ((handlerNodeIds != null) && !handlerNodeIds.isEmpty()) { 	   
	   		renameEditors(handlerNodeIds);
	    }							
  	}

	/**
	 * Refresh all RestHandlerEditor titles and associated RestHandlerEditorNode
	 * data. Field values based on context data (i.e., module uri prefix or template
	 * uri pattern) will be updated. 
	 * 
	 * @param List<Integer> of affected embedded RestTreeNode ids
	 */		
	private void renameEditors(List<Integer> handlerNodeIds) {
		
		// rename all open handler editors
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		for (Editor e:editors) {   		
			if (e instanceof RestHandlerEditor) {
				
				RestHandlerEditor restEditor = (RestHandlerEditor)e;
				if (handlerNodeIds.contains(new Integer(restEditor.getNodeId()))) { 	     	  	     	 

					// refresh editor node
					UpdateMessage.fireObjectRenamed(restEditor.getNode());
				}
			}
		}		
	}	
	
	public void attachMouseListener(CustomTree navigatorTree) {
		
		navigatorTree.addMouseListener(new MouseAdapter() {
	   		
		  	public void mousePressed(MouseEvent e) {

				// Handler nodes open on a left double click, or on a single click when
				// OPEN_ON_SINGLE_CLICK is set. The node used is the tree's current selection, not
				// the node under the pointer.
				if (SwingUtilities.isLeftMouseButton(e) &&
						(DBConfig.getInstance().getBoolean("OPEN_ON_SINGLE_CLICK") || (e.getClickCount() == 2)) &&
						(e.getSource() instanceof CustomTree)) {

					// get selected node from dbconnection navigator tree
					CustomTree dbTree =  (CustomTree)e.getSource();
					NavigatorTreeNode selectedNode =
						(NavigatorTreeNode)dbTree.getLastSelectedPathComponent();

					if ((selectedNode != null) && (selectedNode.getElement() != null)) {
						if (selectedNode.getElement() instanceof RestHandlerNode) {

							// show wait cursor
					  	WaitCursor wait = new WaitCursor(Ide.getMainWindow());
					  	try {
					  		wait.show();

							RestNavigatorController.this.openEditor((RestHandlerNode)selectedNode.getElement(), false);
					  	} finally {
					  		wait.hide();
					    }
						}
					}
				}
			}
		});
	}

		    
    /**
     * Checks if any remaining modules or privileges still exist in the REST data model to 
     * determine if the _loaded indicator needs to be re-set.
     */
	private void checkRESTfulDataExists() {
	// _loaded is kept true while at least one module or privilege remains. It becomes false only
	// when both are empty.
	if (RestUtils.getModules().isEmpty() && RestUtils.getPrivileges().isEmpty()){
		_loaded = false;
	}
	else{
		_loaded = true;}
	}
	
	/* (non-Javadoc)
	 * @see oracle.ide.controller.Controller#handleEvent(oracle.ide.controller.IdeAction, oracle.ide.Context)
	 */
	public boolean handleEvent(IdeAction action, Context ctx) {			
		boolean handled = false;
    try {
  	  	
  			final Context context = ctx;
    	  
    	    int id = action.getCommandId();
    	    if (id == CONNECT_ID) {
  	    	
    	    	restConnect();
  	    	
    	    	handled = true;
    	    } else if (id == DISCONNECT_ID) {
  	    	
    	    	restDisconnect();
  			    
    	    	handled = true;
        } else if (id == RETRIEVE_ADMIN_ID) {
        
        	retrieveRESTfulServices();

    	    	handled = true;
        } else if (id == UPLOAD_ADMIN_ID) {

    	    	handled = true;
        } else if (id == OPEN_FILE_ID) {

        	openRESTfulServices();
  	    	
    	    	handled = true;
  	    } else if (id == SAVE_FILE_ID) {
  	    	
        	saveRESTfulServices();
  	    	
    	    	handled = true;
        } else if (id == NEW_ADMIN_ID) {

        	newRESTfulServices();
         	  	    		  	    	
    	    	handled = true;
  	    } else if (id == NEW_PRIVILEGE_ID) {

        	create(context);
  	    	
    	    	handled = true;
        } else if (id == NEW_MODULE_ID) {

	    		// new Module wizard creates the RESTful module
	    		createModuleViaWizard(context);
        	
    	    	handled = true;
        } else if (id == ADD_TEMPLATE_ID) {

        	createTemplate(context);
  	    	
    	    	handled = true;
        } else if (id == ADD_GET_HANDLER_ID) {

        	createHandler(context, HTTP_METHOD_TYPE.GET);
  	    	
    	    	handled = true;
        } else if (id == ADD_POST_HANDLER_ID) {

        	createHandler(context, HTTP_METHOD_TYPE.POST);
  	    	
    	    	handled = true;
        } else if (id == ADD_PUT_HANDLER_ID) {

        	createHandler(context, HTTP_METHOD_TYPE.PUT);
  	    	
    	    	handled = true;
        } else if (id == ADD_DELETE_HANDLER_ID) {
        	
        	createHandler(context, HTTP_METHOD_TYPE.DELETE);
        	
    	    	handled = true;
  	    } else if (id == EDIT_ID) {
  	    	
        	edit(context);
  	    	
    	    	handled = true;
        } else if (id == DELETE_ID) {

        	delete(context);
  	    	
    	    	handled = true;
        } else if (id == UPLOAD_ID) {

        	upload(context);
  	    	
    	    	handled = true;
        } else if (id == RETRIEVE_ID) {
        
        	retrieve(context);
  	    	
    	    	handled = true;
        } else if (id == OPEN_ID) {

        	// The cast assumes OPEN is offered only on handler nodes. Any other node type gives a
        	// ClassCastException, which the catch below logs.
        	openEditor((RestHandlerNode)context.getNode(), false);
  	    	
    	    	handled = true;
        } else if (id == VALIDATE_ADMIN_ID) {

        	validateRESTfulServices();
  	    	
    	    	handled = true;
  	    } else if (id == VALIDATE_ID) {
  	    	
        	validate(context, true);
  	    	
    	    	handled = true;
  	    }
    	    
  	} catch (Exception e) {

     		final Logger log = Logger.getLogger(this.getClass().getName());
        log.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
  			
  			// Exceptions are logged and reported as handled, so the IDE does not pass the action
  			// on to another controller.
  			return true;
  		}		
  		return handled;
  }

	/* (non-Javadoc)
	 * @see oracle.ide.controller.Controller#update(oracle.ide.controller.IdeAction, oracle.ide.Context)
	 */
	public boolean update(IdeAction action, Context ctx) {
		
		boolean handled = false;
		Context context;
    try {
  	  	
  	    // ensure controller method only called for REST navigator window
  		  context = ctx;
  		  // Actions are judged only for the REST navigator window. For any other view the method
  		  // returns false and the state is left to other controllers.
  		  if (!(context.getView() instanceof RestNavigatorWindow)) return handled;

        // Read once per update so that all checks below see the same task state.
        final boolean isTaskRunning = isTaskRunning();
    	  
    	  int id = action.getCommandId();
    	  if (id == CONNECT_ID) {
  	    	
    	    	action.setEnabled(!RestConnection.getInstance().isConnectionOpen());
  	    	
    	  } else if (id == DISCONNECT_ID) {
  	    	
    	    	action.setEnabled(RestConnection.getInstance().isConnectionOpen());
  			    
        } else if (id == RETRIEVE_ADMIN_ID) {

          // enabled if REST connection has been made to DB
  	      action.setEnabled(RestConnection.getInstance().isConnectionOpen());
          
        } else if (id == UPLOAD_ADMIN_ID) {

        	// upload RESTful admin services: currently not implemented 
  	    	action.setEnabled(false);

        } else if (id == VALIDATE_ADMIN_ID) {

        	// validate RESTful admin services
  	    	action.setEnabled(_loaded);
  	    	
  	    } else if (id == RETRIEVE_ID) {

        	if (context.getNode() instanceof RestModuleNode) {
	        	RestModule restModule = ((RestModuleNode)context.getNode()).getModule();
	        	
	          // enabled if REST connection has been made to DB and module exists on server
	  	      action.setEnabled((!isTaskRunning) && (restModule != null) && !RestUtils.emptyValue(restModule.getURL()) && 
	  	      		RestConnection.getInstance().isConnectionOpen()); 
        	} else if (context.getNode() instanceof RestSecurityNode) {
	        	RestPrivilege restPriv = ((RestSecurityNode)context.getNode()).getUserObject();

	          // enabled if REST connection has been made to DB and privilege exists on server
	  	      action.setEnabled((!isTaskRunning) && (restPriv != null) && !RestUtils.emptyValue(restPriv.getURL()) && 
	  	      		RestConnection.getInstance().isConnectionOpen()); 
        	}           
        	
  	    } else if (id == UPLOAD_ID) {
  	    	
        	// enabled if REST connection has been made to DB
  	      action.setEnabled((!isTaskRunning) && RestConnection.getInstance().isConnectionOpen());

    	  } else if (id == VALIDATE_ID) {
    	  
    	  	if (context.getNode() instanceof RestModuleNode) {
    	      action.setEnabled((((RestModuleNode)context.getNode()).getModule() != null));
        	} else if (context.getNode() instanceof RestSecurityNode) {
    	      action.setEnabled(true);
        	} 
    	  	
    	  } else if (id == SAVE_FILE_ID) {
    	  	
          // enabled if REST admin is loaded
  	      action.setEnabled(_loaded);
    	  	
  	    } else if ((id != DELETE_ID) && (context.getNode() instanceof RestTemplateNode)) {
	        	RestTemplate restTemplate = ((RestTemplateNode)context.getNode()).getUserObject();
	        	
	        	if (restTemplate != null) {
		        	if (id == ADD_GET_HANDLER_ID) {
		  	  	    action.setEnabled(!restTemplate.handlerExists(HTTP_METHOD_TYPE.GET));
		        	} else if (id == ADD_POST_HANDLER_ID) {
		  	  	    action.setEnabled(!restTemplate.handlerExists(HTTP_METHOD_TYPE.POST));
		        	} else if (id == ADD_PUT_HANDLER_ID) {
		  	  	    action.setEnabled(!restTemplate.handlerExists(HTTP_METHOD_TYPE.PUT));
		        	} else if (id == ADD_DELETE_HANDLER_ID) {
		  	  	    action.setEnabled(!restTemplate.handlerExists(HTTP_METHOD_TYPE.DELETE));
		        	}  
	        	} 
  	    } else if (id == DELETE_ID) {
  	      // Deleting is disabled while a background task runs, since another delete would replace
  	      // the single tracked task.
  	      action.setEnabled(!isTaskRunning);
    	  } 
    	    
  		  handled = true;
        
  	} catch (Exception e) {

     		final Logger log = Logger.getLogger(this.getClass().getName());
        log.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
  			
  			return true;
  		}
	
 		return handled;
	}

	// RestTask code
	private final Object taskLock = new Object();

    /**
 	 * Submits the given task for asynchronous execution.  Once the job has
 	 * completed the specified handler's {@code handleTaskFinished} method
 	 * will be invoked with the task result as the argument.
 	 * 
 	 * @param task the task to be submitted
 	 * @param taskAdapter the handler to run when the task is done
 	 */
    private <T> void startTask(final RESTTask<T> task, final RESTHandler<T> taskAdapter) {

	   task.getDescriptor().addListener(new RaptorTaskAdapter() {
		   public void taskCancelled(RaptorTaskEvent evt) {
			   try {
				   taskAdapter.handleCancel();
			   } catch (Throwable t) {
				   // ThreadDeath is rethrown so that stopping the thread still works. Every other
				   // throwable from the handler is logged, so that clearTask below always runs.
				   if (t instanceof ThreadDeath) {
					   throw (ThreadDeath)t;
				   }
	     		   final Logger log = Logger.getLogger(this.getClass().getName());
				   log.log(Level.SEVERE, t.getStackTrace()[0].toString(), t);
			   }
			   clearTask();
		   }

		   public void taskFailed(RaptorTaskEvent evt) {
			   try {
				   taskAdapter.handleFailure();
			   } catch (Throwable t) {
				   if (t instanceof ThreadDeath) {
					   throw (ThreadDeath)t;
				   }
	     		   final Logger log = Logger.getLogger(this.getClass().getName());
				   log.log(Level.SEVERE, t.getStackTrace()[0].toString(), t);
			   }
			   clearTask();
		   }

		   public void taskFinished(RaptorTaskEvent evt) {
			   try {
				   // Only a non-null result reaches handleTaskFinished. A task typed Void always
				   // returns null, so VoidHandler is never called, and a delete that returns null
				   // is neither reported as success nor as failure.
				   final T result = task.getResult();
				   if (result != null) {
					   final Runnable r = new Runnable() {
						   public void run() {
							   taskAdapter.handleTaskFinished(result);
						   }
					   };

					   // The listener may fire on a worker thread. Handlers touch Swing dialogs
					   // and navigator nodes, so they run on the event dispatch thread: at once if
					   // already there, otherwise queued with invokeLater.
					   if (SwingUtilities.isEventDispatchThread()) {
						   r.run();
					   } else {
						   SwingUtilities.invokeLater(r);
					   }
				   }
			   } catch (Throwable t) {
				   if (t instanceof ThreadDeath) {
					   throw (ThreadDeath)t;
				   }
	     		   final Logger log = Logger.getLogger(this.getClass().getName());
				   log.log(Level.SEVERE, t.getStackTrace()[0].toString(), t);
			   }
			   // Runs after the handler is only scheduled, not finished. isTaskRunning can
			   // therefore turn false before a queued handleTaskFinished has updated the tree.
			   clearTask();
		   }
	   });

	   // The task is added and recorded under the same lock that isTaskRunning and clearTask use,
	   // so update() sees either no task or the current one.
	   synchronized (taskLock) {
		   RaptorTaskManager.getInstance().addTask(task);
		   // Only one task is tracked. A second startTask overwrites the field, and the first task
		   // to end clears it for both.
		   _backgroundTask = task;
	   }
    }

    /**
     * Checks whether there currently is a task running.
     * 
     * @return true if a task is running, false otherwise
     */
    private boolean isTaskRunning() {
    	synchronized(taskLock) {
    		return _backgroundTask != null;
    	}
    }

    /**
     * Clears and thus allows another task to be launched.
     */
    private void clearTask() {
    	synchronized(taskLock) {
    		_backgroundTask = null;
    	}
    }

    /**
     * An abstract task for the rest module.
     */
    private static abstract class RESTTask <V> extends RaptorTask<V> {
    	protected RESTTask(final String taskTitle) {
    		// Tasks are neither cancellable nor pausable, so taskCancelled is not expected in
    		// normal use. The handler's default handleCancel and handleFailure do nothing.
    		super(taskTitle, true, IRaptorTaskRunMode.MODAL_OPTIONAL);
    		// we can't 'interrupt' the rest task to that's it
    		setCancellable(false);
    		setPausable(false);
    	}
    }

    /**
     * Information about what to do once the task is done.
     */
    private static abstract class RESTHandler <V> {
       /**
        * Called on the event dispatch thread with a non-null result only; see startTask.
        */
       protected abstract void handleTaskFinished(final V result);
       // by default don't do anything
       protected void handleCancel() {}
       protected void handleFailure() {}
    }

    /**
     * Handler for tasks whose result is only a side effect, such as uploads.
     */
    private static final class VoidHandler extends RESTHandler<Void> {
       protected void handleTaskFinished(final Void result) {
    	   // do nothing.
       }
    }
}
