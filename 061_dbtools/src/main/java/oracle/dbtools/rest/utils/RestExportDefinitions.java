/*
 * Builds a SQL script of REST definitions (modules, privileges, roles and, optionally, the
 * schema-enabling block) from the navigator node behind an action context, then writes it to a
 * file, a new worksheet or the clipboard. A static entry point creates a fresh instance and calls
 * export, which reads the DBObject from the context and fixes the include options. It resolves the
 * RestSchema and dispatches on the object type to one exporter. Each exporter gathers related
 * items from sibling folders under the node's parent, builds the script with RestExport and stores
 * it in _fullCode. It then calls processRequest, which routes the script according to the
 * requestType set at the start. All steps share state through instance fields, so requestType and
 * the options must be set before an exporter runs, and _fullCode before processRequest.
 */
package oracle.dbtools.rest.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.export.RestExport;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestSchema;
import oracle.dbtools.rest.ui.RestExportDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ProductInformation;
import oracle.ide.Version;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;

public class RestExportDefinitions {

	/**
	 * Size limit in bytes, compared with File.length(); a saved script larger than this is not
	 * opened in an editor, and an information dialog is shown instead.
	 */
	private static final int MAX_AUTO_OPEN_SIZE = 500000;
	/**
	 * Set first thing in export and read by processRequest to choose where the generated script
	 * goes.
	 */
	private REQUEST_TYPE requestType;

	private static enum REQUEST_TYPE {
		EXPORT_TO_FILE,
		SAVE_TO_WORKSHEET,
		SAVE_TO_CLIPBOARD;
	}

    /**
     * The generated script; an exporter assigns it right before calling processRequest, which
     * reads it directly or through getFullCode.
     */
    private String _fullCode;

    /**
     * Include flags come from the dialog for file export and are all true for worksheet and
     * clipboard requests; module exports read only _includePrivileges and privilege exports read
     * only _includeModules.
     */
    private boolean _includeEnableSchema;
    private boolean _includePrivileges;
    private boolean _includeModules;
    /**
     * File name and encoding are filled only by the export dialog, so only the file path of
     * processRequest uses them.
     */
    private String _fileName;
    private String _encoding;
    private String _objectType;
    private String _objectName;
    private String _schemaName;
    /**
     * Taken from the resolved RestSchema and passed to every RestExport; it stays null when no
     * schema could be resolved.
     */
    private String _ordsSchemaVer;
    
    
    private int _dbVer = 12;
	/**
	 * Connection name for the worksheet that SAVE_TO_WORKSHEET opens.
	 */
	private String _connName;
    
        
    /**
     * Each entry point makes its own instance, so options and script from one request never carry
     * into the next.
     */
    public static void exportREST(Context context) {
        RestExportDefinitions exp = new RestExportDefinitions();
        exp.export(context, REQUEST_TYPE.EXPORT_TO_FILE);
    }

    public static void saveToWorksheet(Context context) {
    	RestExportDefinitions exp = new RestExportDefinitions();
    	exp.export(context, REQUEST_TYPE.SAVE_TO_WORKSHEET);
    }
    
    public static void saveToClipboard(Context context) {
    	RestExportDefinitions exp = new RestExportDefinitions();
    	exp.export(context, REQUEST_TYPE.SAVE_TO_CLIPBOARD);
    }
    
    /**
     * Fails quietly with a warning log when the context has no DBObject or the object has no type;
     * otherwise it fills the fields and hands off to one exporter.
     */
    private void export(Context context, REQUEST_TYPE requestType) {
    	this.requestType = requestType;
    	DBObject obj = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
    	if (obj == null || RestUtils.emptyValue(obj.getObjectType())) {
    		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot get the object type from DBObject.");
    		return;
    	}
    	
    	this._objectType = obj.getObjectType();
        this._objectName = obj.getObjectName();
        this._connName = obj.getConnectionName();
        
        String db = obj.getDBVersion();
        if (!RestUtils.nullOrEmpty(db) && db.startsWith("11")) {
        	this._dbVer = 11;
        }
        
        RestSchema restSchema = null;
        // For a file export, cancelling the dialog ends the request before anything is loaded.
        if (this.requestType == REQUEST_TYPE.EXPORT_TO_FILE) {
	        if (!showExportDialog(this._objectType, this._objectName)) {
	            return;
	        }
        } else if (this.requestType == REQUEST_TYPE.SAVE_TO_WORKSHEET ||
        		   this.requestType == REQUEST_TYPE.SAVE_TO_CLIPBOARD) {
        	// Worksheet and clipboard requests show no dialog, so every related item is included.
        	this._includeEnableSchema = true;
        	this._includeModules = true;
        	this._includePrivileges = true;
        }
        
    	NavigatorTreeNode treeNode;
        // Resolves the schema: single objects build it from the DBObject, folders from the
        // selected tree node, but only when that node wraps an ObjectFolder. Any other type leaves
        // restSchema null and matches nothing in the dispatch switch below.
        switch (this._objectType) {
        	case "REST_MODULE":
        	case "REST_PRIVILEGE":
        	case "REST_ROLE":
        		restSchema = RestLoadData.createRestSchema(obj);
        		break;
        	case "REST_MODULE_FOLDER":
        	case "REST_PRIVILEGE_FOLDER":
        	case "REST_ROLE_FOLDER":
        		treeNode = RestUtils.findTreeNode(context);
        		if (treeNode != null && treeNode.getElement() instanceof ObjectFolder) {
        			restSchema = RestLoadData.createRestSchema(treeNode);
        		}
        		break;
        }
        
        if (restSchema != null) {
        	_schemaName = restSchema.getSchemaName();
        	_ordsSchemaVer = restSchema.getOrdsSchemaVersion();
        }
        
        // Dispatch on the same type string; each branch ends in processRequest unless it finds
        // nothing to export.
        switch (this._objectType) {
	        case "REST_MODULE":
	        	exportModule(context, restSchema);
	            break;
	        case "REST_PRIVILEGE":
	        	exportPrivilege(context, restSchema);
	            break;
	        case "REST_ROLE":
	            exportRole(context, restSchema);
	            break;
	        case "REST_MODULE_FOLDER":
	            exportAllModules(context, restSchema);
	            break;
	        case "REST_PRIVILEGE_FOLDER":
	            exportAllPrivileges(context, restSchema);
	            break;
	        case "REST_ROLE_FOLDER":
	            exportAllRoles(context, restSchema);
	            break;
        }
    }
    
    /**
     * Exports every module in the selected folder, plus, when privileges are included, the
     * privileges protecting any of them and their roles. Returns without output if the node is not
     * an ObjectFolder or the folder holds no modules.
     */
    private void exportAllModules(Context context, RestSchema restSchema) {
    	NavigatorTreeNode moduleFolder = RestUtils.findTreeNode(context);
		if (moduleFolder == null || !(moduleFolder.getElement() instanceof ObjectFolder))
			return;
		
		// A null name list asks for all modules in the folder.
		List<RestModule> modules = getModuleList(moduleFolder, null);
		if (modules == null || modules.isEmpty())
			return;
		
		List<String> roles = new ArrayList<>();
		List<RestPrivilege> privileges = new ArrayList<>();
		// Tracks names already added, so a privilege protecting two of the modules appears only
		// once in the script.
		List<String> privilegeNames = new ArrayList<>();
		
		if (this._includePrivileges) {
			// The module folder's parent also holds the privilege and role folders, which the
			// lookups below search.
			NavigatorTreeNode moduleParent = (NavigatorTreeNode) moduleFolder.getParent();
			if (moduleParent != null) {
				List<RestPrivilege> modulePrivileges;
				for (RestModule module: modules) {
					modulePrivileges = getModulePrivileges(moduleParent, module.getName());
					if (modulePrivileges != null && !modulePrivileges.isEmpty()) {
						for (RestPrivilege privilege: modulePrivileges) {
							if (!privilegeNames.contains(privilege.getName())) {
								privileges.add(privilege);
								privilegeNames.add(privilege.getName());
							}
						}
					}
				}
				// Keeps only roles that the collected privileges use and that also exist in the
				// roles folder; the result may be null.
				roles = exportPrivilegeRoles(moduleParent, privileges);
			}
		}
        RestExport restExport = new RestExport(ProductInformation.getProductInformation().getName(), Version.VER_FULL, _schemaName, _ordsSchemaVer, this._dbVer);
        // The schema is handed to RestExport only when the enable-schema option is on; null omits
        // that block.
        this._fullCode = restExport.exportModulesRolesPrivileges(this._includeEnableSchema ? restSchema : null, modules, roles, privileges);

        processRequest();
    }

    
	/**
	 * Exports one module; with privileges included, it adds each privilege naming this module, the
	 * roles those privileges use, and narrows each privilege's module list to this module.
	 */
	private void exportModule(Context context, RestSchema restSchema) {
		RestModule module = RestLoadData.createRestModuleTemplateHandler(context);
		if (module == null)
			return;
		
		List<RestModule> modules = new ArrayList<>();
		modules.add(module);
		List<String> roles = new ArrayList<>();
		List<RestPrivilege> privileges = new ArrayList<>();

		if (this._includePrivileges) {
			NavigatorTreeNode moduleTreeNode = RestUtils.findTreeNode(context);
			if (moduleTreeNode != null) {
				// Goes up two levels, from the module node through its folder to the node holding
				// the sibling folders.
				NavigatorTreeNode moduleParent = (NavigatorTreeNode) moduleTreeNode.getParent().getParent();
				if (moduleParent != null) {
					privileges = getModulePrivileges(moduleParent, module.getName());
					if (privileges != null && privileges.size() > 0) {
						roles = exportPrivilegeRoles(moduleParent, privileges);
						// Runs after the role lookup; it changes the module lists of the privilege
						// objects that go into the script.
						filterProtectedModules(privileges, module.getName());
					}
				}
			}
		}
        RestExport restExport = new RestExport(ProductInformation.getProductInformation().getName(), Version.VER_FULL, _schemaName, _ordsSchemaVer, this._dbVer);
        this._fullCode = restExport.exportModulesRolesPrivileges(this._includeEnableSchema ? restSchema : null, modules, roles, privileges);
        
        processRequest();
	}

	/**
	 * Exports only role names, with no modules or privileges, so its include options have no
	 * effect.
	 */
	private void exportAllRoles(Context context, RestSchema restSchema) {
		NavigatorTreeNode moduleFolder = RestUtils.findTreeNode(context);
		if (moduleFolder == null || !(moduleFolder.getElement() instanceof ObjectFolder))
			return;
		
		List<String> roles = null;
		// An expanded node supplies names from its child nodes; an unexpanded one is read through
		// the ObjectFolder itself.
		if (moduleFolder.getChildCount() > 0) {
			roles = RestUtils.getChildrenNames(moduleFolder);
		} else {
			roles = RestUtils.getChildrenNames((ObjectFolder) moduleFolder.getElement());
		}
    	if (roles == null || roles.isEmpty())
    		return;
		
        RestExport restExport = new RestExport(ProductInformation.getProductInformation().getName(), Version.VER_FULL, _schemaName, _ordsSchemaVer, this._dbVer);
        this._fullCode = restExport.exportModulesRolesPrivileges(this._includeEnableSchema ? restSchema : null, null, roles, null);
        
        processRequest();
	}

	/**
	 * Uses the tree node's short label as the role name; when no tree node is found, nothing is
	 * generated or delivered.
	 */
	private void exportRole(Context context, RestSchema restSchema) {
    	List<String> roles = new ArrayList<>();
        NavigatorTreeNode roleTreeNode = RestUtils.findTreeNode(context);
        if (roleTreeNode != null) {
        	roles.add(roleTreeNode.getElement().getShortLabel());
			RestExport restExport = new RestExport(ProductInformation.getProductInformation().getName(), Version.VER_FULL, _schemaName, _ordsSchemaVer, this._dbVer);
			_fullCode = restExport.exportModulesRolesPrivileges(this._includeEnableSchema ? restSchema : null, null, roles, null);
			processRequest();		
        }
	}

	/**
	 * Finds the first child ObjectFolder of type REST_PRIVILEGE and returns the privileges that
	 * name moduleName. The result is null when no such folder exists.
	 */
	private List<RestPrivilege> getModulePrivileges(NavigatorTreeNode moduleParent, String moduleName) {
		ObjectFolder privFolder;
		List<RestPrivilege> privileges = null;
		for (Enumeration<NavigatorTreeNode> nodes = (Enumeration) moduleParent.children(); nodes.hasMoreElements();) {
			NavigatorTreeNode node = nodes.nextElement();
			if (!(node.getElement() instanceof ObjectFolder))
				continue;
			privFolder = (ObjectFolder) node.getElement();
			if (privFolder.getObjectType().equals("REST_PRIVILEGE")) {
				// Already-expanded nodes are read from their children; otherwise the folder
				// instance is queried.
				if (node.getChildCount() > 0)
					privileges = getPrivileges(node, moduleName);
				else
					privileges = loadPrivileges(privFolder, moduleName);
				break;
			}
		}
		
		return privileges;
	}

	/**
	 * Builds privileges from the child nodes, keeping only those whose SELECTED_MODULE_NAMES list
	 * contains moduleName when a name is given. A null or empty name keeps every child.
	 */
	private List<RestPrivilege> getPrivileges(NavigatorTreeNode moduleParent, String moduleName) {
        boolean useModuleName = !RestUtils.nullOrEmpty(moduleName);
		List<RestPrivilege> privileges = new ArrayList<>();
		Element element;
		DBObject obj;
		RestPrivilege privilege;
		Map<String, String> dicValues;
		Set<String> keys;
		
		if (moduleParent == null)
			return privileges;

		for (Enumeration<NavigatorTreeNode> nodes = (Enumeration) moduleParent.children(); nodes.hasMoreElements();) {
	        element = nodes.nextElement().getElement();
			if (element != null) {
				obj = new DBObject(element);
				if (obj == null)
					continue;
				
				privilege = null;
				if (useModuleName) {
					dicValues = (Map) obj.getDictionary();
					// A child without a dictionary ends the scan with null rather than a partial
					// list; callers treat null like an empty result.
					if (dicValues == null)
						return null;
					
					keys = dicValues.keySet();
					// Matching is by exact element after RestLoadData.parseValues splits the
					// stored value; a privilege without the key is skipped.
					if (keys != null && keys.contains("SELECTED_MODULE_NAMES")) {
						String names = dicValues.get("SELECTED_MODULE_NAMES");
						if (!RestUtils.nullOrEmpty(names)) {
							List<String> moduleNames = RestLoadData.parseValues(names);
							if (moduleNames.contains(moduleName)) {
								privilege = RestLoadData.createRestPrivilege(obj);
							}
						}
					}
				} else {
					privilege = RestLoadData.createRestPrivilege(obj);
				}
				
				if (privilege != null)
					privileges.add(privilege);
			}
		}
		
		return privileges;
	}

	/**
	 * Same filtering as getPrivileges, but over DBChildInstance properties listed from the folder
	 * instance. Any exception is logged, and the privileges gathered before it are returned.
	 */
	private List<RestPrivilege> loadPrivileges(ObjectFolder privFolder, String moduleName) {
		boolean useModuleName = !RestUtils.nullOrEmpty(moduleName);
		List<RestPrivilege> privileges = new ArrayList<>();
		RestPrivilege privilege;
		Set<String> keys;
		
		try {
			for (Iterator<DBChildInstance> iter = ((List<DBChildInstance>) (List) privFolder.getFolderInstance().listChildren()).iterator(); iter.hasNext();) {
				DBChildInstance instance = iter.next();
				privilege = null;

				if (useModuleName) {
					keys = instance.getPropertyKeys();
					if (keys != null && keys.contains("SELECTED_MODULE_NAMES")) {
						String names = (String) instance.getProperty("SELECTED_MODULE_NAMES");
						if (!RestUtils.nullOrEmpty(names)) {
							List<String> moduleNames = RestLoadData.parseValues(names);
							if (moduleNames.contains(moduleName)) {
								privilege = RestLoadData.createRestPrivilege(instance);
							}
						}
					}
				} else {
					privilege = RestLoadData.createRestPrivilege(instance);
				}
				
				if (privilege != null)
					privileges.add(privilege);
			}
		} catch (Exception ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getLocalizedMessage(), ex);
		}

		return privileges;
	}

	/**
	 * For each privilege that protects moduleName among other modules, replaces its module list
	 * with one holding only moduleName. For example, [orders, hr] for module orders becomes
	 * [orders]; privileges listing only that module, or not listing it, are left as they are.
	 */
	private void filterProtectedModules(List<RestPrivilege> privileges, String moduleName) {
		List<String> privModules;
		List<String> onlyModuleName = null;
		if (privileges != null && !privileges.isEmpty()) {
			for (RestPrivilege privilege : privileges) {
				privModules = privilege.getModules();
				if (privModules != null && privModules.contains(moduleName)) {
					if (privModules.size() > 1) {
						// One list is created lazily and shared by every privilege that gets
						// narrowed.
						if (onlyModuleName == null) {
							onlyModuleName = new ArrayList<>();
							onlyModuleName.add(moduleName);
						}
						privilege.setModules(onlyModuleName);
					}
				}
			}
		}
	}

	/**
	 * Returns role names from the first child ObjectFolder of type REST_ROLE, or null when the
	 * node has no such folder.
	 */
	private List<String> getRoles(NavigatorTreeNode invisibleNode) {
		ObjectFolder roleFolder;
		List<String> roles = null;
		for (Enumeration<NavigatorTreeNode> nodes = (Enumeration) invisibleNode.children(); nodes.hasMoreElements();) {
			NavigatorTreeNode node = nodes.nextElement();
			if (!(node.getElement() instanceof ObjectFolder))
				continue;
			roleFolder = (ObjectFolder) node.getElement();
			if (roleFolder != null && roleFolder.getObjectType().equals("REST_ROLE")) {
				roles = node.getChildCount() > 0 ? RestUtils.getChildrenNames(node) : RestUtils.getChildrenNames(roleFolder);
				break;
			}
		}
		return roles;
	}

	/**
	 * Exports every privilege in the selected folder. When modules are included, it also adds the
	 * modules each privilege protects, without duplicates, and the roles they use.
	 */
	private void exportAllPrivileges(Context context, RestSchema restSchema) {
		NavigatorTreeNode privTreeNode = RestUtils.findTreeNode(context);
		if (privTreeNode == null || !(privTreeNode.getElement() instanceof ObjectFolder))
			return;
		
		List<RestPrivilege> privileges = getPrivilegeList(privTreeNode,null);
		if (privileges == null || privileges.isEmpty())
			return;
		
		List<String> roles = new ArrayList<>();
		List<RestModule> modules = new ArrayList<>();
		List<String> moduleNames = new ArrayList<>();

		// Roles are gathered only inside this branch, so with modules excluded the script lists
		// the privileges alone.
		if (this._includeModules) {
			NavigatorTreeNode modParent = (NavigatorTreeNode) privTreeNode.getParent();
			if (modParent != null) {
				List<String> protectedRoles;
				List<RestModule> protectedModules;
				for (RestPrivilege privilege : privileges) {
					if (privilege.getModules() != null && !privilege.getModules().isEmpty()) {
						protectedModules = getProtectedModules(modParent, privilege);
						if (protectedModules != null && !protectedModules.isEmpty()) {
							for (RestModule module : protectedModules) {
								// Module names dedupe across privileges, so a module protected by
								// several privileges is exported once.
								if (!moduleNames.contains(module.getName())) {
									modules.add(module);
									moduleNames.add(module.getName());
								}
							}
						}
					}
					// Roles are merged per privilege, keeping first-seen order and dropping
					// repeats.
					protectedRoles = exportPrivilegeRoles(modParent, privilege);
					if (protectedRoles != null) {
						for (String roleName : protectedRoles) {
							if (!roles.contains(roleName)) {
								roles.add(roleName);
							}
						}
					}
				}
			}
		}
		
        RestExport restExport = new RestExport(ProductInformation.getProductInformation().getName(), Version.VER_FULL, _schemaName, _ordsSchemaVer, this._dbVer);
        _fullCode = restExport.exportModulesRolesPrivileges(this._includeEnableSchema ? restSchema : null, modules, roles, privileges);

        processRequest();
	}

	/**
	 * Exports one privilege built from the context's DBObject, with its protected modules when
	 * modules are included, and the roles it uses.
	 */
	private void exportPrivilege(Context context, RestSchema restSchema) {
		RestPrivilege privilege = RestLoadData.createRestPrivilege((DBObject) context.getProperty("ObjectAction.DBOBJECT"));
		if (privilege == null)
			return;
		List<RestPrivilege> privileges = new ArrayList<>();
		privileges.add(privilege);
		
	   	List<RestModule> modules = new ArrayList<>();
    	List<String> roles = new ArrayList<>();
    	
        NavigatorTreeNode privTreeNode = RestUtils.findTreeNode(context);
        if (privTreeNode != null) {
			// Two levels up, from the privilege node past its folder, to the node holding the
			// module and role folders.
			NavigatorTreeNode privParent = (NavigatorTreeNode) privTreeNode.getParent().getParent();
			if (privParent != null) {
				if (this._includeModules && privilege.getModules() != null && !privilege.getModules().isEmpty()) {
					modules = getProtectedModules(privParent, privilege);
				}
				// Roles are looked up whether or not modules are included.
				roles = exportPrivilegeRoles(privParent, privilege);
			}
		}
        
        RestExport restExport = new RestExport(ProductInformation.getProductInformation().getName(), Version.VER_FULL, _schemaName, _ordsSchemaVer, this._dbVer);
        _fullCode = restExport.exportModulesRolesPrivileges(this._includeEnableSchema ? restSchema : null, modules, roles, privileges);

        processRequest();
	}

    /**
     * Picks the node's children when expanded, else queries the wrapped ObjectFolder; a null
     * moduleName returns every privilege.
     */
    private List<RestPrivilege> getPrivilegeList(NavigatorTreeNode privFolder, String moduleName) {
        List<RestPrivilege> privileges = new ArrayList<>();
        
        if (privFolder.getChildCount() > 0) {
        	privileges = getPrivileges(privFolder, moduleName);
        } else {
        	privileges = loadPrivileges((ObjectFolder) privFolder.getElement(), moduleName);
        }

		return privileges;
	}

	/**
	 * Loads, from the first child folder of type REST_MODULE, the modules named in the privilege's
	 * module list. The list is empty when no such folder exists.
	 */
	private List<RestModule> getProtectedModules(NavigatorTreeNode invisibleNode, RestPrivilege privilege) {
		List<String> protectedNames = privilege.getModules();
		ObjectFolder modFolder;
		List<RestModule> protectedModules = new ArrayList<>();
		for (Enumeration<NavigatorTreeNode> nodes = (Enumeration) invisibleNode.children(); nodes.hasMoreElements();) {
			NavigatorTreeNode node = nodes.nextElement();
			if (!(node.getElement() instanceof ObjectFolder))
				continue;
			modFolder = (ObjectFolder) node.getElement();
			if (modFolder != null && modFolder.getObjectType().equals("REST_MODULE")) {
				protectedModules = getModuleList(node, protectedNames);
				break;
			}
		}
		return protectedModules;
	}

	/**
	 * Get all modules in folder. Or only names <i>moduleNames</i> if moduleNames
	 * is not null.
	 * 
	 * @param moduleFolerNode
	 * @param moduleNames
	 * @return
	 */
	private List<RestModule> getModuleList(NavigatorTreeNode moduleFolerNode, List<String> moduleNames) {
		return RestLoadData.createModules(moduleFolerNode, moduleNames);
	}
    
    /**
     * Wraps a single privilege so the list-based lookup can be reused.
     */
    private List<String> exportPrivilegeRoles(NavigatorTreeNode invisibleNode, RestPrivilege privilege) {
    	List<RestPrivilege> list = new ArrayList<>();
    	list.add(privilege);
    	return exportPrivilegeRoles(invisibleNode, list);
	}
    
    // Roles of the given privileges that also exist in the roles folder, or null if there are none to match
	private List<String> exportPrivilegeRoles(NavigatorTreeNode invisibleNode, List<RestPrivilege> privileges) {
		// Returns null for a missing node, no privileges or an empty roles folder; otherwise it
		// returns a list, possibly empty.
		if (invisibleNode == null || privileges == null || privileges.isEmpty())
			return null;

		List<String> primaryRoles = getRoles(invisibleNode);
		if (primaryRoles == null || primaryRoles.isEmpty())
			return null;
		
		List<String> protectedRoles = new ArrayList<>();
		List<String> roles;
		
		for (RestPrivilege privilege : privileges) {
			roles = privilege.getRoles();
			if (roles != null && !roles.isEmpty()) {
				for (String roleName : roles) {
					// Keeps a role only if the roles folder lists it. For example, privilege roles
					// [r1, r2] against folder roles [r1] give [r1].
					if (primaryRoles.contains(roleName) && !protectedRoles.contains(roleName)) {
						protectedRoles.add(roleName);
					}
				}
			}
		}
		return protectedRoles;
	}

    /**
     * 
     * @return true if the user confirmed the dialog, false if it was cancelled.
     */
    private boolean showExportDialog(String objectType, String objectName) {
        // Every type reads the enable-schema option, file name and encoding. Module types also
        // read includePrivileges, privilege types read includeModules, and role types read
        // neither.
        RestExportDialog dialog = new RestExportDialog(objectType, objectName);
        if (dialog.runDialog()) {
            this._includeEnableSchema = dialog.includeEnableSchema();
            if (!objectType.equals("REST_MODULE") && !objectType.equals("REST_MODULE_FOLDER")) {
            	if (objectType.equals("REST_PRIVILEGE") || objectType.equals("REST_PRIVILEGE_FOLDER")) {
                    this._includeModules = dialog.includeModules();
            	}
            } else {
                this._includePrivileges = dialog.includePrivileges();
            }
            this._fileName = dialog.getFileName();
            this._encoding = dialog.getEncoding();
            return true;
        }
        return false;
    }

    
    private String getFullCode() {
        return _fullCode;
    }
	    
	/**
	 * File requests write the script and, if the write succeeded and the preference is on, open
	 * it. Worksheet requests open a new editor later on the Swing event thread, and clipboard
	 * requests copy the text at once.
	 */
	private void processRequest() {
		if (requestType == REQUEST_TYPE.EXPORT_TO_FILE) {
			if (saveFile()) {
				if (isOpenScriptInEditor()) {
					showScriptInEditor();
				}
			}
		} else if (requestType == REQUEST_TYPE.SAVE_TO_WORKSHEET) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					RaptorDBAddin.getSqlOpener().openNewEditor(_fullCode, _connName);
				}
			});
		} else if (requestType == REQUEST_TYPE.SAVE_TO_CLIPBOARD) {
			UIUtils.setClipboard(_fullCode);
		}		
	}

    /**
     * Falls back to UTF-8 when no encoding was chosen, then writes the whole script. Returns false
     * after logging any failure, which also stops the editor from opening.
     */
    private boolean saveFile() {
        OutputStreamWriter out = null;
        boolean status = true;
        if (RestUtils.nullOrEmpty(this._encoding)) {
            this._encoding = "UTF-8";
        }
        try {
            out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(new File(this._fileName))), this._encoding);
            out.write(getFullCode());
            out.flush();
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getLocalizedMessage(), ex);
            status = false;
        } finally {
            // The writer is closed in every case; an error while closing does not change the
            // returned status.
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    // just ignore
                }
        }
        return status;
    }

    /**
     * Opens the saved file in a SQL editor on the Swing event thread, first closing any editor
     * already showing it.
     */
    private void showScriptInEditor() {
        final File sqlFile = new File(this._fileName);
        URL url = null;
        try {
            url = sqlFile.toURI().toURL();
        } catch (MalformedURLException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
            return;
        }

        SqlNode sqlNode = new SqlNode(url);
        final String nodeLabel = sqlNode.getShortLabel();
        // The node saves back in the same encoding the file was written with.
        sqlNode.setSaveEncoding(this._encoding);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // For example, a 600000-byte script exceeds the 500000 limit and only produces the
                // information message.
                if (sqlFile.length() > MAX_AUTO_OPEN_SIZE) {
                    String title =
                        RestArb.format("EXPORT_TITLE", 
                                       RestUtils.getNLSObjectType(RestExportDefinitions.this._objectType));
                    String msg = RestArb.format("EXCEEDS_AUTO_OPEN_SIZE", _fileName);
                    MessageDialog.information(Ide.getMainWindow(), msg, title, null);
                } else {
                    Editor editorOldWindow = null;
                    // An existing editor matches when its tab label equals the file name or the
                    // node label, with any '*' marker stripped and trimmed; only the first match
                    // is closed, so the reopened editor shows the new content.
                    for (Editor ed : (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors()) {
                        String label = ed.getTabLabel();
                        if (_fileName.equals(label) || _fileName.equals(label.replace('*', ' ').trim()) || nodeLabel.equals(label) ||
                                nodeLabel.equals(label.replace('*', ' ').trim())) {
                            editorOldWindow = ed;
                            break;
                        }
                    }
                    if (editorOldWindow != null) {
                        EditorManager.getEditorManager().closeEditors(Arrays.asList(editorOldWindow));
                    }

                    Context context = Context.newIdeContext(sqlNode);
                    OpenEditorOptions options = new OpenEditorOptions(context);
                    options.setFlags(1);
                    EditorManager.getEditorManager().openEditor(options);
                }
            }
        });

    }

    /**
     * Reads the EXPORT_OPEN_TGT preference, which decides whether a saved export is opened
     * afterwards.
     */
    private boolean isOpenScriptInEditor() {
        return DBConfig.getInstance().getBoolean("EXPORT_OPEN_TGT");
    }
}
