/*
 * Adapts an ObjectAction so it can be listed among a graph type's actions. The id, title, reload
 * and delete answers are read from the wrapped ObjectAction: the id is its id with the prefix
 * ObjectAction-, reload follows its rename flag, and delete follows its remove-from-parent flag.
 * The icon, item flag, command name, controller class and read-only permission are kept locally.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.Map;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;
import oracle.ide.Ide;

public class XMLGraphEngineObjectAction implements GraphEngineAction {

	private GraphEngineType owner;
	private boolean item;
	private boolean reload;
	private boolean delete;
	private boolean allowedWhenReadOnly = false;
	private String controllerClassName;
	private Class controllerClass = null;
	private String id;
	private String actionIDName;
	private String icon;
	private String title;
	private ObjectAction objAction;
	
	public XMLGraphEngineObjectAction(GraphEngineType owner, ObjectAction objAction) {
		this.owner = owner;
		this.objAction = objAction;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		// The id is built on each call from the wrapped action; for example, a wrapped id DROP
		// yields ObjectAction-DROP, whatever setId stored.
		return "ObjectAction-"+objAction.getId();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return objAction.getTitle();
	}
	
	public void setItem(boolean item) {
		this.item = item;
	}

	public boolean isItem() {
		return item;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public boolean isReload() {
		return objAction.isRenameAction();
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return objAction.isRemoveFromParent();
	}

	/**
	 * Calls getAction on the wrapped action and prints any throwable. The returned string is null
	 * in every case, so callers never receive an error message from here.
	 */
	public String execute(Map<String,Object> parameters) {
		String ret = null;
		
		try {
			objAction.getAction();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return ret;
	}

	public GraphEngineModel getModel() {
		return this.owner.getDefinitions().getModel();
	}

	/**
	 * A name that Class.forName cannot load leaves the controller class null, while the name
	 * itself is still recorded.
	 */
	public void setControllerClassName(String controller) {
		this.controllerClassName = controller;
		try {
			this.setControllerClass(Class.forName(controller));
		} catch(Exception e) {
			this.setControllerClass(null);
		}
	}

	public String getControllerClassName() {
		return controllerClassName;
	}
	
	public void setControllerClass(Class controllerClass) {
		this.controllerClass = controllerClass;
	}

	public Class getControllerClass() {
		return controllerClass;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setActionIDName(String name) {
		this.actionIDName = name;
	}

	public String getActionIDName() {
		return actionIDName;
	}

	/**
	 * Maps the stored command name to an IDE command id, and creates one if none exists yet.
	 */
	public int getActionID() {
		return Ide.findOrCreateCmdID(getActionIDName());
	}

	public String getConfirmMsg() {
		return null;
	}
	
	public String getHelpId() {
		return null;
	}

	public void setAllowedWhenReadOnly(boolean allowedWhenReadOnly) {
		this.allowedWhenReadOnly = allowedWhenReadOnly;
	}	

	public boolean isAllowedWhenReadOnly() {
		return allowedWhenReadOnly;
	}
}
