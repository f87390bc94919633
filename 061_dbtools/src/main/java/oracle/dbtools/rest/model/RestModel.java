/*
 * A plain holder for a REST model: its name, description, service and tool version strings, user,
 * numeric id, last modification time and its lists of modules and privileges. The setters store
 * the given Date and lists themselves, and the getters return them, so a caller and the model
 * share the same objects.
 */
package oracle.dbtools.rest.model;

import java.util.Date;
import java.util.List;

public class RestModel {

	private String _name;
	private String _description;

	private String _restVersion;
	private String _sqlDevVersion;
	private String _user;

	/**
	 * The id stays 0 until setID is called.
	 */
	private int _id;

	private Date _lastModified;

	/**
	 * The module list is null until setModules is called; no method here creates it.
	 */
	private List<RestModule> _modules;

	private List<RestPrivilege> _privileges;

	public RestModel() {
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getName() {
		return _name;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public String getDescription() {
		return _description;
	}

	public void setRESTfulServiceVersion(String version) {
		this._restVersion = version;
	}

	public String getRESTfulServiceVersion() {
		return _restVersion;
	}

	public void setSqlDevVersion(String version) {
		this._sqlDevVersion = version;
	}

	public String getSqlDevVersion() {
		return _sqlDevVersion;
	}

	public void setUser(String user) {
		this._user = user;
	}

	public String getUser() {
		return _user;
	}

	public void setID(int id) {
		this._id = id;
	}

	public int getID() {
		return _id;
	}

	public void setLastModified(Date d) {
		this._lastModified = d;
	}

	public Date getLastModified() {
		return _lastModified;
	}

	public List<RestModule> getModules() {
		return _modules;
	}

	public void setModules(List<RestModule> modules) {
		this._modules = modules;
	}

	public List<RestPrivilege> getPrivileges() {
		return _privileges;
	}

	public void setPrivileges(List<RestPrivilege> privileges) {
		this._privileges = privileges;
	}

}
