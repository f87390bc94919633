/*
 * Handles the REST menu commands of the database navigator: it creates, edits, renames, deletes,
 * validates and exports REST modules, templates, handlers, privileges and roles, and it decides
 * when each command is enabled. The IDE calls update to set a command's enabled state and
 * handleEvent to run it; both compare the action's command id against the shared constants
 * declared below. Most commands read the selected object from the context property
 * "ObjectAction.DBOBJECT", open a dialog built from its dictionary values, and hand the result to
 * RestExecuteScript. Handler editors are matched by a path built from the template URL plus
 * "/REST_HANDLER/<METHOD>", and creating, opening, deleting and enabling handlers all depend on
 * that form. One background task, the lookup of internal roles, is tracked under a lock so that
 * Delete stays disabled while it runs.
 */
package oracle.dbtools.rest2.navigator;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.editor.RestHandlerEditor;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestRole;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.navigator.RestFolder;
import oracle.dbtools.rest.navigator.RestHandlerEditorNode;
import oracle.dbtools.rest.navigator.RestHandlerNode;
import oracle.dbtools.rest.ui.IRestDialog;
import oracle.dbtools.rest.ui.RestModuleDialog;
import oracle.dbtools.rest.ui.RestRenameDialog;
import oracle.dbtools.rest.ui.RestRenameModuleDialog;
import oracle.dbtools.rest.ui.RestResourceHandlerDialog;
import oracle.dbtools.rest.ui.RestRoleDialog;
import oracle.dbtools.rest.ui.RestSecurityDialog;
import oracle.dbtools.rest.ui.RestTemplateDialog;
import oracle.dbtools.rest.ui.RestValidateDialog;
import oracle.dbtools.rest.utils.RestExecuteScript;
import oracle.dbtools.rest.utils.RestExportDefinitions;
import oracle.dbtools.rest.utils.RestLoadData;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.wizard.RestWizard;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.net.URLFactory;
import oracle.javatools.dialogs.MessageDialog;

/**
 * RestDevController
 *  Controller for navigator rest menu's.
 */

public class RestDevController implements Controller {
	/**
	 * Command ids are fetched or registered by name when the class loads; handleEvent and update
	 * compare the action's command id against these values, so a menu item only reaches this
	 * controller through one of these names.
	 */
	public static final int NEW_MODULE_ID = Ide.findOrCreateCmdID("rest2.NEW_MODULE");
	public static final int NEW_PRIVILEGE_ID = Ide.findOrCreateCmdID("rest2.NEW_PRIVILEGE");
	public static final int ADD_TEMPLATE_ID = Ide.findOrCreateCmdID("rest2.ADD_TEMPLATE");
	public static final int ADD_GET_HANDLER_ID = Ide.findOrCreateCmdID("rest2.ADD_GET_HANDLER");
	public static final int ADD_DELETE_HANDLER_ID = Ide.findOrCreateCmdID("rest2.ADD_DELETE_HANDLER");
	public static final int ADD_POST_HANDLER_ID = Ide.findOrCreateCmdID("rest2.ADD_POST_HANDLER");
	public static final int ADD_PUT_HANDLER_ID = Ide.findOrCreateCmdID("rest2.ADD_PUT_HANDLER");
	public static final int NEW_ROLE_ID = Ide.findOrCreateCmdID("rest2.NEW_ROLE");
	public static final int DELETE_ID = Ide.findOrCreateCmdID("rest2.DELETE");
	public static final int EDIT_ID = Ide.findOrCreateCmdID("rest2.EDIT");
	public static final int RENAME_ID = Ide.findOrCreateCmdID("rest2.RENAME");
	public static final int VALIDATE_ID = Ide.findOrCreateCmdID("rest2.VALIDATE");
	public static final int EXPORT_ID = Ide.findOrCreateCmdID("rest2.EXPORT");
	public static final int SAVE_TO_WORKSHEET_ID = Ide.findOrCreateCmdID("rest2.SAVE_TO_WORKSHEET");
	public static final int SAVE_TO_CLIPBOARD_ID = Ide.findOrCreateCmdID("rest2.SAVE_TO_CLIPBOARD");

	/**
	 * Lazily created single instance; it is only read and written inside the synchronized
	 * getInstance.
	 */
	private static RestDevController INSTANCE;

	/**
	 * Synchronized so that two threads asking at the same time still share one controller and one
	 * background-task reference.
	 */
	public static synchronized RestDevController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RestDevController();
		}
		return INSTANCE;
	}

	private RestDevController() {
	}
	
	//validate single object and log compile errors
	private boolean validate(Context context, boolean logCompileErrors){
		// Only modules and privileges are checked; any other object type skips validation and
		// returns false. A module is validated through a tree of module, templates and handlers
		// loaded from the context, while a privilege is built straight from the selected object.
		DBObject dbo = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
		boolean valid = false;
		if (dbo.getObjectType().equals("REST_MODULE")){
			valid = RestValidateDialog.isModuleValid(RestLoadData.createRestModuleTemplateHandler(context), logCompileErrors);
		}
		else if (dbo.getObjectType().equals("REST_PRIVILEGE")){
			RestPrivilege safetyDefn = RestLoadData.createRestPrivilege(dbo);
			valid = RestValidateDialog.isPrivilegeValid(safetyDefn, logCompileErrors);
		}
		return valid;
	}

    /**
     * Exactly one of the three export actions runs, chosen by the command id; any other id does
     * nothing.
     */
    private void processExport(Context context, int iCmdId){
    	if (iCmdId == EXPORT_ID){
    		RestExportDefinitions.exportREST(context);
    	}
		else if (iCmdId == SAVE_TO_WORKSHEET_ID){
			RestExportDefinitions.saveToWorksheet(context);
		}
		else if (iCmdId == SAVE_TO_CLIPBOARD_ID){
			RestExportDefinitions.saveToClipboard(context);
		}
    	
    }
    /**
     * The only caller of processExport; handleEvent reaches it only for the three export command
     * ids.
     */
    private void export(Context context, int iCmdId){
       	 processExport(context, iCmdId);
    }
    
	/**
	 * The wizard only opens after isCreateAllowed passes; otherwise that check has already shown
	 * the user a message.
	 */
	private void createModuleViaWizard(Context context){
		if (isCreateAllowed(context)){
			RestWizard.getInstance().launchCreatelModule(context);
		}
	}
	
    /**
     * Creation is allowed only when the node two levels above the selected folder is labelled with
     * the connection's own name. In every other case an information message naming that node is
     * shown and false is returned, so callers must not show one themselves.
     */
    private boolean isCreateAllowed(Context context) {
		DBObject dbo = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
		// Walks selected folder to parent to grandparent in the navigator tree; the grandparent's
		// element is wrapped in a DBObject to read its object name and connection name.
		NavigatorTreeNode parentParent = (NavigatorTreeNode)RestUtils.findTreeNode(context).getParent().getParent();
		DBObject parentParentDbo = new DBObject(parentParent.getElement());
		String parentParentLabel = parentParentDbo.getObjectName();
		String connectionName = parentParentDbo.getConnectionName();
		
		// A null name or a null connection name both fall through to the refusal branch.
		if (parentParentLabel != null && connectionName != null && parentParentLabel.equals(connectionName)){
			return true;
		}
		
		//creation is only allowed under the connection's own node
		else{
			String labelKey = "";
			
			// Only module, privilege and role folders map to a label key here, and that label
			// becomes the title and part of the text of the message.
			if (dbo.getObjectFolderType().equals("REST_MODULE"))
			{
				labelKey = "LABEL_MODULE";
			}
			else if (dbo.getObjectFolderType().equals("REST_PRIVILEGE"))
			{
				labelKey = "LABEL_PRIVILEGE";
			}
			else if (dbo.getObjectFolderType().equals("REST_ROLE"))
			{
				labelKey = "LABEL_ROLE";
			}
			msgCreateObj(labelKey, parentParent.getElement().getShortLabel());
			return false;
		}
    }
	
	/**
	 * Builds the localized title and text first, then shows an information dialog with no parent
	 * window.
	 */
	private static void msgCreateObj(final String typeKey, final String rootLabel){
		final String label = RestArb.getString(typeKey);
		final String msg = RestArb.format("ERR_CREATE_REST_OBJ", label, rootLabel);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				MessageDialog.information(null, msg, label, null);
			}
		};
		// The dialog is shown at once when already on the Swing event thread and queued onto it
		// otherwise, so this may be called from any thread.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}	
    
	private void createTemplate(Context context){
		RestWizard.getInstance().launchCreateTemplate(context);
	}

    /**
     * The dialog returns a RestHandlerNode typed as RestFolder, or null when the user cancels. The
     * selected template's URL becomes the handler's parent URL, and the new node is opened in an
     * editor instead of being written to the database here.
     */
    private void createHandler(Context context, RestResourceHandler.HTTP_METHOD_TYPE type){
        RestHandlerNode handlerNode = (RestHandlerNode) launchHandlerDialog(context, type);
        if (handlerNode != null){
        	DBObject dbo = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        	handlerNode.setParentURL(dbo.getURL());
        	setHandlerNodeValues(dbo, handlerNode);
        	// The child URL and the template method id are both built from the template URL and
        	// the upper-cased method name. The id takes the form getHandlerPath produces, which is
        	// what handlerExists and findEditorNode later compare against, so a new unsaved GET
        	// handler keeps the Add GET command disabled.
        	handlerNode.setURL(DBURLFormatHelper.getChildURL(dbo.getURL(), "REST_HANDLER", type.getType().toUpperCase()));
        	handlerNode.setTemplateMethodId(getHandlerPath(dbo.getURL(), type.getType().toUpperCase()));
        	RestHandlerEditorNode node = new RestHandlerEditorNode(handlerNode);
        	showEditor(node, false);
        }
    }

    /**
     * Copies the module and template ids, the module name, the URI prefix and the URI template
     * from the object's dictionary onto the handler node, and marks the node as using the REST
     * API. Absent keys leave the matching node value untouched.
     */
    private void setHandlerNodeValues(DBObject dbo, RestHandlerNode handlerNode) {
    	handlerNode.setUsingRestApi(true);
		Map<String, Object> dictionary = dbo.getDictionary();
		long handlerId = 0;
		if (dictionary.containsKey("MODULE_ID"))
		{
			// Numeric dictionary values arrive as BigDecimal and are narrowed to long; the same
			// local holds first the module id and then the template id.
			handlerId = ((BigDecimal)dictionary.get("MODULE_ID")).longValue();
			handlerNode.setModuleId(handlerId);
		}
		if (dictionary.containsKey("TEMPLATE_ID"))
		{
			handlerId = ((BigDecimal)dictionary.get("TEMPLATE_ID")).longValue();
			handlerNode.setTemplateId(handlerId);
		}
		if (dictionary.containsKey("MODULE_NAME"))
		{
			String name = (String)dictionary.get("MODULE_NAME");
			handlerNode.setModuleName(name);
		}
		if (dictionary.containsKey("URI_PREFIX"))
		{
			String uriPrefix = (String)dictionary.get("URI_PREFIX");
			handlerNode.setModuleURI(uriPrefix);
		}
		if (dictionary.containsKey("URI_TEMPLATE"))
		{
			String uriTemplate = (String)dictionary.get("URI_TEMPLATE");
			handlerNode.setTemplateURI(uriTemplate);
		}
	}

	/**
	 * Derives the parent template URL for an existing handler by cutting the last two path
	 * segments, the reverse of the "/REST_HANDLER/<METHOD>" suffix that getHandlerPath appends,
	 * and keeps the original protocol.
	 */
	private URL getTemplateURL(URL url){
    	//strip off handler info to get template URL
      	String urlPath = url.getPath();
      	// Example: a path ending in "/T/REST_HANDLER/GET" becomes ".../T/REST_HANDLER" after the
      	// first cut and ".../T" after the second.
      	String workingPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
      	workingPath = workingPath.substring(0, workingPath.lastIndexOf("/"));

  		String connectionName = DBURLFormatHelper.getConnectionName(url);
  		return URLFactory.newURL(url.getProtocol(), workingPath.substring(workingPath.indexOf(connectionName)+1));
    }

	/**
	 * Acts only on the privilege folder and only where creation is allowed. The lists used by the
	 * dialog come from the folder's parent node, which holds the sibling module, role and
	 * privilege folders.
	 */
	private void createPrivilege(Context context){
		DBObject dbo = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
		if (dbo != null && dbo.getObjectType().equals("REST_PRIVILEGE_FOLDER") && isCreateAllowed(context)){
			// The parent of the privilege folder is the node whose children processPrivilege
			// scans.
			NavigatorTreeNode folderTreeNode = (NavigatorTreeNode) RestUtils.findTreeNode(context).getParent();
			// Internal roles are cached in RestSecurityDialog once fetched; later calls skip the
			// database query and open the dialog at once.
			if (RestSecurityDialog.internalRolesExists()){
				processPrivilege(context, folderTreeNode, null, false);
			}
			else{
				String connectionName = dbo.getConnectionName();
				//get list of internal roles
				setupPrivilegeInternalRoles(context, folderTreeNode, connectionName, null, false);
			}
		}
	}
	
	/**
	 * Loads internal role names on a background task, then opens the privilege dialog from the
	 * Swing thread. If the task fails, is cancelled or returns null, the handler is not called, so
	 * no dialog opens.
	 */
	private void setupPrivilegeInternalRoles(final Context context, final NavigatorTreeNode folderTreeNode,
			final String connectionName, final RestPrivilege privilege, final boolean edit) {

		RESTTask<List<String>> getInternalRolesTask = new RESTTask<List<String>>(RestArb.getString("TASK_RETRIEVE_PRIV")) {
			@Override
			protected List<String> doWork() throws TaskException {
				List<String> internalRoles = null;
				try
				{
			      	// The query keeps only the roles whose schema id equals the fixed value in the
			      	// WHERE clause; its result is a list of names.
			      	String sql = "select name from user_ords_roles where schema_id = 10";		
					internalRoles = InstallDBUtils.getNames(Connections.getInstance().getConnection(connectionName), sql, new HashMap<>());
					return internalRoles;
				}
				catch (Exception ex){
					throw new TaskException(ex);
				}
			}
		};
		RESTHandler<List<String>> taskHandler = new RESTHandler<List<String>>() {
			@Override
			protected void handleTaskFinished(List<String> value) {
				// When names arrive they are stored in the dialog's shared cache before the dialog
				// opens, so later privilege commands skip the query.
				if (value != null){
					RestSecurityDialog.setInternalRoles(value);
				}
				processPrivilege(context, folderTreeNode, privilege, edit);
			}
		};
		startTask(getInternalRolesTask, taskHandler);
	}
	
	/**
	 * Collects the names of modules, roles and, when creating, privileges from the sibling folders
	 * under folderTreeNode, and passes them to the security dialog. A folder that is absent leaves
	 * its list null. On OK, an edit is saved only when values changed, while a create is always
	 * saved.
	 */
	private void processPrivilege(Context context, NavigatorTreeNode folderTreeNode, RestPrivilege privilege, boolean edit) {
		List<String> modules = null;
		List<String> roles = null;
		List<String> privileges = null;
		
		Enumeration treenodeEnum = folderTreeNode.children();		
		while (treenodeEnum.hasMoreElements()){
			
			NavigatorTreeNode treeNode = (NavigatorTreeNode) treenodeEnum.nextElement();
			// An expanded folder is read from its tree children; a collapsed one is read by
			// listing children from the database, which avoids expanding the tree.
			boolean hasChildren = treeNode.getChildCount() > 0;
			if (treeNode.getElement() instanceof ObjectFolder){
				ObjectFolder objFolder = (ObjectFolder) treeNode.getElement();
				if (objFolder.getObjectType().equals("REST_MODULE")){
					modules = hasChildren ? RestUtils.getChildrenNames(treeNode) : getChildrenNames(objFolder);
				}
				else if (objFolder.getObjectType().equals("REST_ROLE")){
					roles = hasChildren ? RestUtils.getChildrenNames(treeNode) : getChildrenNames(objFolder);
				}
				else if (!edit && objFolder.getObjectType().equals("REST_PRIVILEGE")){
					privileges = hasChildren ? RestUtils.getChildrenNames(treeNode) : getChildrenNames(objFolder);
				}
			}			
		}
		
		if (edit){
			IRestDialog rd = new RestSecurityDialog(privilege, privileges, roles, modules, true, true);
			if (rd != null && rd.runDialog() && rd.valuesChanged()){
				RestExecuteScript.updateRestPrivilege(context, (RestPrivilege)rd.getObject());
			}
		}
		else{
			IRestDialog rd = new RestSecurityDialog(privileges, roles, modules, true);
			if (rd != null && rd.runDialog()){
				RestExecuteScript.createRestPrivilege(context, (RestPrivilege)rd.getObject());
			}
		}
	}
	
	/**
	 * Lists a folder's children from its database folder instance and keeps each non-null NAME
	 * property in order. On any exception the warning is logged and the names gathered so far are
	 * returned, which may be an empty list.
	 */
	private List<String> getChildrenNames(ObjectFolder folder){
		List<String> names = new ArrayList<>();
	    try
	    {
	    	List<DBChildInstance> children = (List<DBChildInstance>) (List) folder.getFolderInstance().listChildren();
	    	for (DBChildInstance child : children)
	    	{
	    		String name = (String)child.getProperty("NAME");
	    		if (name != null){
	    			names.add(name);
	    		}
	    	}
	    }
	    catch (Exception e)
	    {        
	        // The first stack frame is used as the log message, so the log records where the
	        // failure happened.
	        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	    }
	    return names;
	}

	/**
	 * Role names already present are passed to the role dialog so it can check the new name
	 * against them; a loaded folder is read from the tree, otherwise the names are listed from the
	 * database.
	 */
	private void createRole(Context context){
		DBObject dbo = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
		if (dbo != null && dbo.getObjectType().equals("REST_ROLE_FOLDER") && isCreateAllowed(context)){
			NavigatorTreeNode folderTreeNode = RestUtils.findTreeNode(context);
			ObjectFolder folder = (ObjectFolder) context.getElement();
			List<String> roleNames = null;
			if (folder.isLoaded()){
				roleNames = RestUtils.getChildrenNames(folderTreeNode);
			}
			else{
				roleNames = getChildrenNames(folder);
			}
			IRestDialog rd = new RestRoleDialog(roleNames);
			if (rd != null && rd.runDialog()){
				RestExecuteScript.createRestRole(context, (RestRole)rd.getObject());
			} 
		}
	}
	
    /**
     * The page size defaults to 25 and is replaced by the selected template's ITEMS_PER_PAGE when
     * the dictionary has it. Null is returned when the dialog is cancelled or yields no handler;
     * otherwise the handler is given the connection name and wrapped in a navigator node.
     */
    private RestFolder launchHandlerDialog(Context context, RestResourceHandler.HTTP_METHOD_TYPE type){
		DBObject dbo = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
        long defaultRows = 25;
		Map<String, Object> dictionary = dbo.getDictionary();
		if (dictionary.containsKey("ITEMS_PER_PAGE"))
		{
		   defaultRows = ((BigDecimal)dictionary.get("ITEMS_PER_PAGE")).longValue();
		}
		
        RestResourceHandler handler = null;
		IRestDialog rd = new RestResourceHandlerDialog(type, defaultRows, true);
		RestFolder handlerNode = null;
		if (rd != null && rd.runDialog() && rd.getObject() != null){
			handler = (RestResourceHandler)rd.getObject();
			handler.setConnectionName(dbo.getConnectionName());
			handlerNode = new RestHandlerNode(handler);
		}
		return handlerNode;
    }
    
    /**
     * Opens the type-specific editor for the selected object. Handlers get a document editor;
     * modules, templates and privileges get dialogs whose result is saved only when values
     * changed. Other object types are ignored.
     */
    private void edit(Context context){
		NavigatorTreeNode treeNode = RestUtils.findTreeNode(context);
    	DBObject dbo = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
    	if (dbo != null)
    	{
    		String type = dbo.getObjectType();
    		IRestDialog rd = null;

   			switch (type)
			{
   				case "REST_HANDLER":
   					openEditor(context);
   				break;

   				case "REST_MODULE":
				{	
			   	   RestModule module = RestLoadData.createRestModule(dbo);
				   ArrayList<String> moduleNames = new ArrayList<>();
				   ArrayList<String> uriPrefixes = new ArrayList<>();
				   // The module dialog receives empty name and URI-prefix lists, so no duplicates
				   // are reported while editing; renaming is handled separately in rename.
				   rd = new RestModuleDialog(module, moduleNames, uriPrefixes, dbo.getSchemaName(), true, true);
					if (rd != null && rd.runDialog() && rd.valuesChanged()){
						RestExecuteScript.updateRestModule(context, (RestModule)rd.getObject());
					}
	    		}
				break;
	    		    
				case "REST_TEMPLATE": // template name or uri duplication
				{
					String uriTemplate = (String)dbo.getDictionary().get("URI_TEMPLATE");
					RestTemplate template = RestLoadData.createRestTemplate(dbo);
					ArrayList<String> uriTemplates = new ArrayList<>();
					// Gathers the URI templates of sibling templates, leaving out the current one,
					// so the dialog can report a duplicate URI without flagging the template's own
					// value.
					RestLoadData.retreiveRestTemplateUris(treeNode, uriTemplates, uriTemplate);
					String uriPrefix = (String)dbo.getDictionary().get("URI_PREFIX");
					
					String uriPattern = template.getURIPattern();
					rd = new RestTemplateDialog(template, uriTemplates, uriPrefix, dbo.getSchemaName(), true);
					if (rd != null && rd.runDialog() && rd.valuesChanged()){
						RestTemplate newTemplate = (RestTemplate)rd.getObject();
						// A changed URI pattern goes through the rename-and-update script;
						// otherwise only the template's other values are updated.
						if (RestUtils.valuesDifferent(uriPattern, newTemplate.getURIPattern()))
						{
						   //have to delete and create?
				           RestExecuteScript.updateRenameRestTemplate(context, newTemplate);	
						}
						else{
				           RestExecuteScript.updateRestTemplate(context, newTemplate);
						}
					}
				}
				break;
	    		    
				case "REST_PRIVILEGE":
				{
		    		RestPrivilege privilege = RestLoadData.createRestPrivilege(dbo);
		    		// A privilege node sits inside its folder, so its grandparent is the node
		    		// holding the module, role and privilege folders that processPrivilege scans.
		    		NavigatorTreeNode folderTreeNode = (NavigatorTreeNode)treeNode.getParent().getParent();
					if (RestSecurityDialog.internalRolesExists()){
						processPrivilege(context, folderTreeNode, privilege, true);
					}
					else{
						String connectionName = dbo.getConnectionName();
						//get list of internal roles
						setupPrivilegeInternalRoles(context, folderTreeNode, connectionName, privilege, true);
					}
		    	}
		    	break;

   				}
   			}
	    }



/**
 * Renames a module, privilege or role through a dialog that knows the names already taken. Other
 * types are ignored, and nothing is run unless the dialog is confirmed with a different value.
 */
private void rename(Context context){
	NavigatorTreeNode treeNode = RestUtils.findTreeNode(context);
	DBObject dbo = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
	
	if (dbo != null){
		String type = dbo.getObjectType();
		String origName = null;
		String newName = null;
		String uriPrefix = null;
		String newUriPrefix = null;
		List<String> names = null;

		switch (type)
		{
		    case "REST_MODULE":
			{	
		    	origName = (String)dbo.getDictionary().get("MODULE_NAME");
				uriPrefix = (String)dbo.getDictionary().get("URI_PREFIX");
				
				RestModule module = new RestModule();
				module.setName(origName);
				module.setURIPrefix(uriPrefix);
			    ArrayList<String> moduleNames = new ArrayList<>();
			    ArrayList<String> uriPrefixes = new ArrayList<>();
			    RestLoadData.retreiveRestModuleNamesUriPrefixes(treeNode, moduleNames, uriPrefixes, origName);
			    IRestDialog rd = new RestRenameModuleDialog(module, moduleNames, uriPrefixes);
				if (rd != null && rd.runDialog() && rd.valuesChanged()){
					newName = null;
					newUriPrefix = null;
					RestModule newModule = (RestModule) rd.getObject();
					// Only changed fields are passed on; an unchanged name or prefix is sent as
					// null. Example: changing only the prefix calls renameRestModule with a null
					// new name and the new prefix.
					if (RestUtils.valuesDifferent(module.getName(), newModule.getName()))
					{
						newName = newModule.getName();
					}
					if (RestUtils.valuesDifferent(module.getURIPrefix(), newModule.getURIPrefix()))
					{
						newUriPrefix = newModule.getURIPrefix();
					}
					RestExecuteScript.renameRestModule(context, origName,  newName, newUriPrefix);
				}
			}
			break;
		    		    
			case "REST_PRIVILEGE":
			{
    			NavigatorTreeNode parentNode = (NavigatorTreeNode)treeNode.getParent();
    			names = RestUtils.getChildrenNames(parentNode);
    			origName = (String)dbo.getDictionary().get("PRIVILEGE_NAME");
    			// The current name is removed from the sibling list so the dialog does not reject
    			// it as a duplicate of itself.
    			if (names != null && names.contains(origName)){
    				names.remove(origName);
    			}
    			
				IRestDialog rd = new RestRenameDialog("LABEL_PRIVILEGE", "f1_rest_rename_privilege_html", origName, names);
				if (rd.runDialog())
				{
					String returnName = (String) rd.getObject();
					if (ModelUtil.areDifferent(origName, returnName)){
					   RestExecuteScript.renameRestPrivilege(context, origName, returnName);
					}
				}
			}
			break;
				
			case "REST_ROLE":
			{
    			NavigatorTreeNode parentNode = (NavigatorTreeNode)treeNode.getParent();
				names = RestUtils.getChildrenNames(parentNode);
				origName = (String)dbo.getDictionary().get("NAME");
				if (names != null && names.contains(origName)){
					names.remove(origName);
				}
				
				IRestDialog rd = new RestRenameDialog("LABEL_ROLE", "f1_rest_rename_role_html", origName, names);
				if (rd.runDialog())
				{
					String returnName = (String) rd.getObject();
					if (ModelUtil.areDifferent(origName, returnName)){
					   RestExecuteScript.renameRestRole(context, origName, returnName);
					}

				}
			}
			break;
		}
	}
   }

/**
 * Asks for confirmation, then runs the delete script for the object type. For modules, templates
 * and handlers it also closes editors under the deleted URL. Privileges and roles have no editors
 * to close.
 */
private void delete(Context context){
	DBObject dbo = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
	if (dbo != null){
		String type = dbo.getObjectType();
		if (confirmDelete(type, dbo.getObjectName())){
			// The URL is read before the delete script runs, so the editors under it can still be
			// located afterwards.
			URL url = dbo.getURL();
			switch (type)
			{
  				case "REST_MODULE":
					RestExecuteScript.deleteRestModule(context);
					removeEditors(url);
					break;
					
  				case "REST_TEMPLATE":
			       RestExecuteScript.deleteRestTemplate(context);
					removeEditors(url);
			       break;
			       
				case "REST_HANDLER":
					RestExecuteScript.deleteRestHandler(context);
					removeEditors(url);
			    	break;
			    
				case "REST_PRIVILEGE":
			    	RestExecuteScript.deleteRestPrivilege(context);
			    	break;
			    
				case "REST_ROLE":
					RestExecuteScript.deleteRestRole(context);
			    	break;
			}
		}
	}
   }

	/**
	 * Picks the localized type label used in both the confirmation text and the title; the result
	 * is true only when the user confirms.
	 */
	private boolean confirmDelete(String type, String name){
		String folderName = "";
		if (type.equals("REST_MODULE")){
			folderName = RestArb.getString("LABEL_MODULE");
		}
		else if (type.equals("REST_TEMPLATE")){
			folderName = RestArb.getString("LABEL_TEMPLATE");
		}
		else if (type.equals("REST_HANDLER")){
			folderName = RestArb.getString("LABEL_RESOURCE_HANDLER");
		}
		else if (type.equals("REST_PRIVILEGE")){
			folderName = RestArb.getString("LABEL_PRIVILEGE");
		}
		else if (type.equals("REST_ROLE")){
			folderName = RestArb.getString("LABEL_ROLE");
		}
		
		String msg = RestArb.format("DELETE_CONFIRMATION", folderName, name);
		String title = RestArb.format("DELETE_TITLE", folderName);
		return MessageDialog.confirm(null, msg, title, null);
	}
	
	/**
	 * Collects every open editor tied to the deleted object and closes them in one call, and only
	 * when at least one matched.
	 */
	private void removeEditors(URL url){
		String path = url.getPath();
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		if (editors != null) {
			List<Editor> foundEditors = new ArrayList<Editor>();
			// Handler editors match by prefix, so deleting a module or template also closes every
			// handler editor whose template method id starts with its path. XML editors and all
			// other editors must match the path exactly.
			for( Editor edit : editors ) {
			    if (edit instanceof RestHandlerEditor) {
			    	RestHandlerEditor handler = (RestHandlerEditor) edit;
					if (handler.getTemplateMethodId().startsWith(path))
					{
						foundEditors.add(handler);
					}
			    }
			    else if (edit instanceof XMLBasedEditor){
					XMLBasedEditor xbEditor = (XMLBasedEditor)edit;
					ViewerNode model = xbEditor.getViewerNode();
					if (model != null){
						DBObject itemDbo = model.getDBObject();
						URL editorURL = itemDbo.getURL();
						if (editorURL.getPath().equals(url.getPath())){
							foundEditors.add(edit);
						}
					}
			    }
			    else if (edit.getContext().getNode().getURL().getPath().equals(url.getPath()))
			    {
			    	foundEditors.add(edit);
			    }
			}
			if (!foundEditors.isEmpty()) EditorManager.getEditorManager().closeEditors(foundEditors);
		}
	}
	
    /**
     * Returns the node of the already open handler editor whose template method id equals the
     * URL's path exactly, or null when none does; only the first match is used.
     */
    private RestHandlerEditorNode findEditorNode(URL url) {
		String path = url.getPath();
		RestHandlerEditorNode node = null;
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		if (editors != null) {
			for( Editor edit : editors ) {
			    if (edit instanceof RestHandlerEditor) {
			    	RestHandlerEditor handler = (RestHandlerEditor) edit;
					if (handler.getTemplateMethodId() != null && handler.getTemplateMethodId().equals(path))
					{
						node = (RestHandlerEditorNode) handler.getNode();
						break;
					}
			    }
			}
		}
		return node;
	}

	/**
	 * An open editor for the same handler is brought forward instead of opening a second one.
	 * Otherwise a node is built from the selected object when the context has one, or from the URL
	 * when it does not.
	 */
	private void openEditor(Context context) {
		URL url = context.getNode().getURL();
		RestHandlerEditorNode node = findEditorNode(url);
    	if (node == null){
			DBObject dbo = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
			if (dbo == null){
				node = createHandlerEditorNode(url);
			}
			else{
				//have dbo so use it
				node = createHandlerEditorNode(dbo);
			}
    	}
		if (node != null){
			showEditor(node, false);
		}
	}

	/**
	 * Resolves the URL to its navigator node and builds the editor node from it; null is returned
	 * when the URL or the node is missing, and callers must check for that.
	 */
	private RestHandlerEditorNode createHandlerEditorNode(URL url){
		if (url != null){
	         DatabaseNode node = (DatabaseNode) DatabaseNavigatorElementFactory.getObjectNode(url);
	         if (node != null){
	        	 DBObject dbo = new DBObject(node);
	 			 if (dbo != null){
	 			    return createHandlerEditorNode(dbo);
	 			 }
		     }
		}
		return null;
	}
	
	/**
	 * Loads the handler definition from the object; null is returned when no definition is loaded.
	 */
	private RestHandlerEditorNode createHandlerEditorNode(DBObject dbo){
		if (dbo != null){
			RestResourceHandler handler = RestLoadData.createRestHandler(dbo);
			if (handler != null){
				handler.setConnectionName(dbo.getConnectionName());
				RestHandlerNode handlerNode = new RestHandlerNode(handler);
				// The editor id is the handler's own path, matching what findEditorNode and
				// removeEditors compare, and the parent URL is the template URL derived by cutting
				// the handler suffix.
				handlerNode.setTemplateMethodId(dbo.getURL().getPath());
				handlerNode.setParentURL(getTemplateURL(dbo.getURL()));
		       	setHandlerNodeValues(dbo, handlerNode);
		        RestHandlerEditorNode node = new RestHandlerEditorNode(handlerNode);
				return node;
			}
		}
		return null;
	}

	/**
	 * Opens or focuses the handler editor for the node through the editor manager and casts the
	 * result to RestHandlerEditor. Callers here all pass refresh false.
	 */
	private RestHandlerEditor showEditor(RestHandlerEditorNode handlerEditorNode, boolean refresh){
        Context ctxt = Context.newIdeContext(handlerEditorNode);
        OpenEditorOptions options = new OpenEditorOptions(ctxt);
        // The option flags are passed as a fixed number and are not changed anywhere in this
        // controller.
        options.setFlags(5);
        RestHandlerEditor editor = (RestHandlerEditor)EditorManager.getEditorManager().openEditor(options);
        if (refresh){
        	editor.refresh();
        }
        return editor;
	}
	
		
	/**
	 * Kept as a separate name for the same path, used when checking open editors in handlerExists.
	 */
	private String getTemplateMethodId(URL url, String methodName){
		return getHandlerPath(url, methodName);
	}
	
    /**
     * Appends the handler segment and the upper-cased method: a template path P with method "get"
     * gives "P/REST_HANDLER/GET".
     */
    private String getHandlerPath(URL url, String methodType){
    	return url.getPath() + "/REST_HANDLER/" + methodType.toUpperCase();
    }
        
	/**
	 * Checks whether any open handler editor already holds this path, which covers handlers
	 * created but not yet saved. A path containing "IdeConnections" after its first character is
	 * cut to start there before the exact comparison.
	 */
	private boolean handlerMethodExistInEditor(String handlerPath){
		boolean found = false;
		int iPos = handlerPath.indexOf("IdeConnections");
		if (iPos > 0)
		{
			handlerPath = handlerPath.substring(iPos);
		}
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		for( Editor edit : editors ) {
		    if (edit instanceof RestHandlerEditor) {
				RestHandlerEditor handler = (RestHandlerEditor) edit;
		    	if (handler.getTemplateMethodId().equals(handlerPath))
		    	{
		    		found = true;
		    		break;
		    	}
		    }
		}
		return found;
	}
	
	/**
	 * Lists handler names under the template by querying its node instance for REST_HANDLER
	 * children; errors are logged and the names found so far are returned.
	 */
	private List<String> getHandlers(Context context) {
		List<String> methodNames = new ArrayList<>();
	    DBObjectInstance nodeInstance = null;
	    
	    ObjectNode node;
	    Element treeNode = context.getNode();
	    // From an object viewer the template node is taken from the viewer's object; otherwise the
	    // context element is the template node.
	    if (treeNode instanceof IViewerNode){
	    	node = (ObjectNode)(((IViewerNode) treeNode).getDBObject().getElement());
	    }
	    else{
	       node = (ObjectNode)context.getElement();
	    }
	    
	    try
	    {
	      nodeInstance = node.getNodeInstance();
	      if (nodeInstance != null)
	      {
	        List<DBChildInstance> children = (List<DBChildInstance>) (List) nodeInstance.listChildren("REST_HANDLER");
	        for (DBChildInstance child : children)
	        {
	        	String methodName = (String)child.getProperty("NAME");
	        	if (methodName != null){
	        		methodNames.add(methodName);
	        	}
	        }
	      }
	    }
	    catch (Exception e)
	    {        
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	    }
	    return methodNames;
	}	

	
	/**
	 * Decides whether a handler for the command's HTTP method already exists, so update can
	 * disable the matching Add command. Names are compared case-insensitively against the
	 * upper-cased method.
	 */
	private boolean handlerExists(int iCmdId, Context context){
		String methodType = "";
		if(iCmdId == ADD_GET_HANDLER_ID ){
			methodType = RestResourceHandler.HTTP_METHOD_TYPE.GET.getType().toUpperCase();
		}
		else if (iCmdId == ADD_POST_HANDLER_ID){
			methodType = RestResourceHandler.HTTP_METHOD_TYPE.POST.getType().toUpperCase();
		}
		else if (iCmdId == ADD_PUT_HANDLER_ID){
			methodType = RestResourceHandler.HTTP_METHOD_TYPE.PUT.getType().toUpperCase();
		}
		else if (iCmdId == ADD_DELETE_HANDLER_ID){
			methodType = RestResourceHandler.HTTP_METHOD_TYPE.DELETE.getType().toUpperCase();
		}

		List<String> handlerNames = null;
		boolean found = false;
		NavigatorTreeNode treeNode;
	    Element node = context.getNode();
	    if (node instanceof IViewerNode){
	    	treeNode = RestUtils.findTreeNode(((ObjectNode)((IViewerNode)node).getDBObject().getElement()).getURL());
	    }
	    else{
	       treeNode = RestUtils.findTreeNode(context);
	    }

	    if (treeNode != null){
			// Children in the tree are used when present; an empty or collapsed node triggers a
			// database listing.
			if (treeNode.getChildCount() > 0){
				handlerNames = RestUtils.getChildrenNames(treeNode);
			}
			else{
			   handlerNames = getHandlers(context);
			}
		    if (handlerNames != null){
				for (String name : handlerNames){
		    		if (name.toUpperCase().equals(methodType)){
                       found = true;
                       break;
		    		}
		    	}
		    }
	    }
	    
		// When no saved handler matches, open editors are checked, so an unsaved new handler for
		// the same method also blocks a second one.
		if (!found){
	 		URL url = context.getNode().getURL();
			if (url != null){
   			   found = handlerMethodExistInEditor(getTemplateMethodId(url, methodType));
			}
			else{
				// With no URL the handler is treated as existing, so the Add command is disabled
				// rather than risking a duplicate.
				found = true;
    		    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Missing Template URL");
			}
		}
		return found;
	}
	
	/**
	 * Enables export when there is something to export: any object node qualifies, and a folder
	 * qualifies once it has tree children or its database listing is not empty. Everything else,
	 * including a failing listing, gives false.
	 */
	private boolean restObjExists(int iCmdId, Context context){
	    Element element;
	    Element node = context.getNode();
	    if (node instanceof IViewerNode){
	    	element = ((IViewerNode)node).getDBObject().getElement();
	    }
	    else{
	       element = context.getElement();
	    }
	    
	    if(element != null){
	    	if (element instanceof ObjectNode){
	    		return true;
	    	}
	    	
	    	if (element instanceof ObjectFolder){
	    		ObjectFolder folder = (ObjectFolder) element;
	    		
	    		NavigatorTreeNode treeNode; 
	    	    if (node instanceof IViewerNode){
	    	    	treeNode = RestUtils.findTreeNode(folder.getURL());
	    	    }
	    	    else{
	    	       treeNode = RestUtils.findTreeNode(context);
	    	    }

	    		// The tree is tried first; the database listing only runs for a folder showing no
	    		// children.
	    		if (treeNode != null && treeNode.getChildCount() > 0){
	    			return true;
	    		}
	    		try
	    		{
	    			DBFolderInstance instance = folder.getFolderInstance();
	    			if (instance != null && instance.listChildren().size() > 0)
	    			{
	    				return true;
	    			}
	    		}
	    		catch (Exception e1)
	    		{        
	    			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
	    		}
	    	}
	    }
	    return false;
	}

	/**
	 * Dispatches the command id to its action and returns true for every id this controller owns,
	 * false for others.
	 */
	@Override
	public boolean handleEvent(IdeAction ideAction, Context context) {
		boolean bHandled = false;
		try
		{
	        int iCmdId = ideAction.getCommandId();
	        
	        if (iCmdId == NEW_PRIVILEGE_ID){
	            createPrivilege(context);
	            bHandled = true;
	        }
	        else if (iCmdId == NEW_MODULE_ID){
		        createModuleViaWizard(context);
	            bHandled = true;
	        }
	        else if (iCmdId == ADD_TEMPLATE_ID){
	            createTemplate(context);
	            bHandled = true;
	        }
	        else if (iCmdId == ADD_GET_HANDLER_ID){
	            createHandler(context, RestResourceHandler.HTTP_METHOD_TYPE.GET);
	            bHandled = true;
	        }
	        else if (iCmdId == ADD_POST_HANDLER_ID){
	            createHandler(context, RestResourceHandler.HTTP_METHOD_TYPE.POST);
	            bHandled = true;
	        }
	        else if (iCmdId == ADD_PUT_HANDLER_ID){
	            createHandler(context, RestResourceHandler.HTTP_METHOD_TYPE.PUT);
	            bHandled = true;
	        }
	        else if (iCmdId == ADD_DELETE_HANDLER_ID){
	            createHandler(context, RestResourceHandler.HTTP_METHOD_TYPE.DELETE);
	            bHandled = true;
	        }
	        else if (iCmdId == NEW_ROLE_ID){
	            createRole(context);
	            bHandled = true;
	        }
	        else if (iCmdId == EDIT_ID){
	            edit(context);
	            bHandled = true;
	        }
	        else if (iCmdId == RENAME_ID){
	            rename(context);
	            bHandled = true;
	        }
	        else if (iCmdId == DELETE_ID){
	            delete(context);
	            bHandled = true;
	        }
	        else if (iCmdId == VALIDATE_ID){
	        	validate(context, true);
	            bHandled = true;
	        }
	        else if (iCmdId == EXPORT_ID || iCmdId == SAVE_TO_WORKSHEET_ID || iCmdId == SAVE_TO_CLIPBOARD_ID){
	        	export(context, iCmdId);
	            bHandled = true;
	        }
		}
        catch (Exception e)
        {        
            // An exception is logged and the event is still reported as handled, so it is not
            // passed on to other controllers.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	        return true;
	    }

        return bHandled;	
    }
			
	/**
	 * Sets each owned command's enabled state. Most are always enabled; Delete, Add-handler and
	 * export depend on the current state.
	 */
	@Override
	public boolean update(IdeAction ideAction, Context context) { 
		boolean bHandled = false;
		try
		{
		    boolean isRunning = isTaskRunning();
		    
	        int iCmdId = ideAction.getCommandId();
	        
	        if (iCmdId == EDIT_ID || iCmdId == RENAME_ID || iCmdId == VALIDATE_ID){
	        	ideAction.setEnabled(true);
	        	bHandled = true;
	        }
	        else if (iCmdId == DELETE_ID){
	        	// Delete stays disabled while the internal-role lookup task runs.
	        	ideAction.setEnabled(!isRunning);
	            bHandled = true;
	        }
	        else if (iCmdId == NEW_MODULE_ID || iCmdId == ADD_TEMPLATE_ID){
	        	ideAction.setEnabled(true);
	            bHandled = true;
	        }
	        else if (iCmdId == NEW_PRIVILEGE_ID || iCmdId == NEW_ROLE_ID){
	        	ideAction.setEnabled(true);
	            bHandled = true;
	        }
	        else if (iCmdId == ADD_GET_HANDLER_ID || iCmdId == ADD_POST_HANDLER_ID || iCmdId == ADD_PUT_HANDLER_ID
	        		|| iCmdId == ADD_DELETE_HANDLER_ID){
	        	
	        	// An Add-handler command is disabled once a handler for its method exists, saved
	        	// or open in an editor.
	        	boolean bExist = handlerExists(iCmdId, context);
	        	ideAction.setEnabled(!bExist);
	            bHandled = true;
	        }
	        else if (iCmdId == EXPORT_ID || iCmdId == SAVE_TO_WORKSHEET_ID || iCmdId == SAVE_TO_CLIPBOARD_ID){
	            ideAction.setEnabled(restObjExists(iCmdId, context));
	            bHandled = true;
	        }
		}
        catch (Exception e)
        {        
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	        return true;
	      }
        return bHandled;
    }
	
	/**
	 * Public entry that opens the handler editor for a URL, reusing an open editor when one
	 * matches and logging a warning when no node can be built.
	 */
	public void invokeEditor(URL url){
		RestHandlerEditorNode node = findEditorNode(url);
    	if (node == null){
    		RestHandlerEditorNode newNode=createHandlerEditorNode(url);
    		if (newNode!=null){
    			showEditor(newNode, false);
    		}
    		else{
	    		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot invoke REST Handler editor.");
    		}
    	}
    	else{
    		showEditor(node, false);
    	}
	}
	
	   /**
     * The background task doing the work
     */
   private RESTTask<?> _backgroundTask;
    
    
    /**
     * Lock to protect _backgroundTask
     */
    private final Object taskLock = new Object();

    /**
     * Register the adapter on the task and start it
     *
     * @param task    the task
     * @param taskAdapter the adapter to handle the task
     */
    private <T> void startTask(final RESTTask<T> task,
                               final RESTHandler<T> taskAdapter) {
        // The listener is registered before the task is queued, so its end events reach the
        // handler; every outcome clears the stored task afterwards.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent raptorTaskEvent) {
                try {
					taskAdapter.handleCancel();
				} catch (Throwable t) {
					// ThreadDeath is rethrown so thread termination still proceeds; any other
					// error from the handler is logged and the task reference is still cleared.
					if (t instanceof ThreadDeath)
						throw (ThreadDeath) t;
		            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, t.getStackTrace()[0].toString(), t);
				}
                clearTask();
            }
            @Override
            public void taskFailed(RaptorTaskEvent raptorTaskEvent) {
                try {
					taskAdapter.handleFailure();
				} catch (Throwable t) {
					if (t instanceof ThreadDeath)
						throw (ThreadDeath) t;
		            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, t.getStackTrace()[0].toString(), t);
				}
                clearTask();
            }
            @Override
            @SuppressWarnings({"unchecked"})
            public void taskFinished(RaptorTaskEvent raptorTaskEvent) {
                try {
                    // A null result skips the handler entirely; otherwise it runs on the Swing
                    // event thread, since it opens dialogs.
                    final T result = task.getResult();
                    if (result != null) {
                        Runnable r = new Runnable() {
                            public void run() {
                                taskAdapter.handleTaskFinished(result);
                            }
                        };
                        if (SwingUtilities.isEventDispatchThread()) {
                            r.run();
                        } else {
                            SwingUtilities.invokeLater(r);
                        }
                    }
                } catch (Throwable t) {
					if (t instanceof ThreadDeath)
						throw (ThreadDeath) t;
		            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, t.getStackTrace()[0].toString(), t);
                }
                clearTask();
            }
        });
        // Queuing and storing happen under the lock that isTaskRunning and clearTask also use, so
        // update sees the task as running right away.
        synchronized (taskLock) {
            RaptorTaskManager.getInstance().addTask(task);
            _backgroundTask = task;
        }
    }

    /**
     * Flag indicating that a background task is running
     *
     * @return {@code true} if a background task is running
     */
    private boolean isTaskRunning() {
        synchronized (taskLock) {
            return _backgroundTask != null;
        }
    }

    /**
     * Clear the reference to the background task
     */
    private void clearTask() {
        synchronized (taskLock) {
            _backgroundTask = null;
        }
    }

    /**
     * Template for the background REST task
     *
     * @param <V> return type of the task
     */
    private static abstract class RESTTask<V> extends RaptorTask<V> {
        protected RESTTask(String title) {
            // Tasks run with the modal-optional mode and can be neither cancelled nor paused, so
            // they end only by finishing or failing.
            super(title, true, IRaptorTaskRunMode.MODAL_OPTIONAL);
            setCancellable(false);
            setPausable(false);
        }
    }

    /**
     * Template for the background REST task adapter
     *
     * @param <V> return type of task
     */
    private static abstract class RESTHandler<V> {
        /**
         * Receives a non-null task result on the Swing event thread.
         */
        protected abstract void handleTaskFinished(V value);
        
        /**
         * Cancel and failure do nothing unless a subclass overrides them.
         */
        protected void handleCancel() {}
        
        protected void handleFailure() {}
    }
}
