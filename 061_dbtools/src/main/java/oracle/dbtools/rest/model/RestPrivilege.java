/*
 * Holds a REST privilege's values in fields with getters and setters and no checks beyond the null
 * lists. The list getters return the list held, not a copy, so callers change the privilege
 * through them.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain bean for a REST privilege: its name, title and description, the roles it needs, and the
 * modules and URI patterns it protects; URL and entity tag name the server copy it came from.
 */
public class RestPrivilege {
	private String _name;
	private String _title;
	private String _description;
	private String _comments;
	private String _url;
	private String _entityTag;
	/**
	 * The three lists start empty, and their setters turn null into a new empty list, so getRoles,
	 * getModules and getURIPatterns never return null.
	 */
	private List<String> _roles = new ArrayList<String>();
	private List<String> _modules = new ArrayList<String>();
	private List<String> _uriPatterns = new ArrayList<String>();

	public RestPrivilege() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String comments) {
		_comments = comments;
	}

	public String getURL() {
		return _url;
	}

	public void setURL(String url) {
		_url = url;
	}

	public String getEntityTag() {
		return _entityTag;
	}

	public void setEntityTag(String entityTag) {
		_entityTag = entityTag;
	}

	public List<String> getRoles() {
		return _roles;
	}

	public void setRoles(List<String> roles) {
		// The list passed in is kept as it is, so later changes by the caller show in this
		// privilege.
		_roles = roles != null ? roles : new ArrayList<String>();
	}

	public List<String> getModules() {
		return _modules;
	}

	public void setModules(List<String> modules) {
		_modules = modules != null ? modules : new ArrayList<String>();
	}

	public List<String> getURIPatterns() {
		return _uriPatterns;
	}

	public void setURIPatterns(List<String> uriPatterns) {
		_uriPatterns = uriPatterns != null ? uriPatterns : new ArrayList<String>();
	}

	@Override
	public String toString() {
		// Only the name, so this is null while no name is set.
		return _name;
	}
}
