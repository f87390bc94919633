/*
 * Runs a SQL statement generated from a StringTemplate as a graph action. execute builds the
 * template from the inline SQL text when it is set, and otherwise from a named scheduler template
 * chosen for the connection version. It then fills the template with the config entries, renders
 * it and runs it on the model's connection under the connection lock. The other members hold menu
 * metadata such as title, icon, command name, confirmation message and help id.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Ide;

import org.stringtemplate.v4.ST;

public class XMLGraphEngineSqlAction implements GraphEngineAction {

	private GraphEngineType owner;
	private boolean item;
	private boolean reload;
	private boolean delete;
	private boolean allowedWhenReadOnly = false;
	private String actionIDName;
	private String controllerClassName;
	private String id;
	protected String helpId = null;
	protected String confirmMsg = null;
	
	private String title;
	private String icon;
	private String sql;
	private String templateName;
	
	public XMLGraphEngineSqlAction(GraphEngineType owner) {
		this.owner = owner;
	}

	public GraphEngineModel getModel() {
		return this.owner.getDefinitions().getModel();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
	
	public String getSql() {
		return sql;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	
	public String getTemplateName() {
		return templateName;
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
		return reload;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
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

	public int getActionID() {
		return Ide.findOrCreateCmdID(getActionIDName());
	}

	public String execute(Map<String, Object> config) {
		String errorMsg = null;
		String sql = null;
		ST template = null;
		GraphEngineModel model = owner.getDefinitions().getModel();
		String version = model.getConnectionVersionString();
		Connection conn = model.getConnection();
		String conName = model.getConnectionName();

		// Inline SQL takes priority over a template name. When neither is set, or the named lookup
		// yields null, no SQL is built and execute returns null.
		if (template==null) {
			if (getSql()!=null) {
				if (template==null) {
					// Inline SQL uses < and > as attribute delimiters, so <name> is filled from
					// the config key name.
					template = new ST(getSql(),'<','>');
				}
			} else if (getTemplateName()!=null) {
				template = DBMSSchedulerCodeGenerator.getInstance().getTemplate(version, getTemplateName());
			}
		}
		
		if (template!=null) {
			if (config!=null) {
				// Assign the config settings
				for(String key : config.keySet()) {
					// Keys that the template rejects with IllegalArgumentException are skipped, so
					// extra config entries do not stop the action.
					try {
						template.add(key, config.get(key));
					} catch(IllegalArgumentException e) {
					}
				}
			}
	
			// Render the SQL
				sql = template.render();
				// For connection version strings starting with 10, CRLF line ends in the rendered
				// text are turned into LF before execution.
				if (version!=null && version.startsWith("10")) sql = sql.replaceAll("\r\n", "\n");
		}

		if (sql!=null) {
			// Now execute the SQL
			DBUtil dbUtil = DBUtil.getInstance(conName);
			// If the lock is not obtained, the statement is not run and null is returned.
			if (Connections.getInstance().lock(conn)) {
				try {
					// With error raising on, a failed statement throws, and its localized message
					// becomes the return value. A null return means the statement succeeded or
					// nothing ran.
					dbUtil.setRaiseError(true);
					dbUtil.execute(sql);
				} catch(Throwable t) {
					errorMsg = t.getLocalizedMessage();
				} finally {
					Connections.getInstance().unlock(conn);
				}
			}
		}
		
		
		
		return errorMsg;
	}

	public void setControllerClassName(String controllerClassName) {
		this.controllerClassName = controllerClassName;
	}

	public String getControllerClassName() {
		return controllerClassName;
	}
	
	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}	

	public String getHelpId() {
		return helpId;
	}	

	public void setConfirmMsg(String confirmMsg) {
		this.confirmMsg = confirmMsg;
	}	

	public String getConfirmMsg() {
		return confirmMsg;
	}

	public void setAllowedWhenReadOnly(boolean allowedWhenReadOnly) {
		this.allowedWhenReadOnly = allowedWhenReadOnly;
	}	

	public boolean isAllowedWhenReadOnly() {
		return allowedWhenReadOnly;
	}
}
