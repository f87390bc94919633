/*
 * A holder for one REST module: name, URI prefix, privilege, publication flag, pagination size,
 * allowed origins, templates, schema, URL, entity tag and comments. The publication flag can be
 * set from the status text the database keeps. The template list is created on the first
 * addTemplate when none was set, and removeTemplate accepts a null template or a missing list.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

public class RestModule {

	private String _name;
	private String _uriPrefix;
	private String _privilege;

	/**
	 * The flag is false until one of the setPublished methods sets it.
	 */
	private boolean _published;

	private long _paginationSize;

	private List<String> _origins;

	private List<RestTemplate> _templates;

	private String _schema;
	private String _URL;
	private String _eTag;
	private String _comments;

	public RestModule() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getURIPrefix() {
		return _uriPrefix;
	}

	public void setURIPrefix(String prefix) {
		this._uriPrefix = prefix;
	}

	public String getPrivilege() {
		return _privilege;
	}

	public void setPrivilege(String priv) {
		this._privilege = priv;
	}

	public boolean isPublished() {
		return _published;
	}

	/** The status as the database keeps it: PUBLISHED or NOT_PUBLISHED. */
	public void setPublished(String status) {
		// Only "PUBLISHED", in any case, gives true; "NOT_PUBLISHED", null and any other text give
		// false.
		setPublished("PUBLISHED".equalsIgnoreCase(status));
	}

	public void setPublished(boolean value) {
		this._published = value;
	}

	public long getPaginationSize() {
		return _paginationSize;
	}

	public void setPaginationSize(long size) {
		this._paginationSize = size;
	}

	public List<String> getOrigins() {
		return _origins;
	}

	public void setOrigins(List<String> origins) {
		this._origins = origins;
	}

	public List<RestTemplate> getTemplates() {
		return _templates;
	}

	public void setTemplates(List<RestTemplate> templates) {
		this._templates = templates;
	}

	/**
	 * The list is created on demand, so templates can be added before setTemplates is called;
	 * after setTemplates, additions go into the caller's list.
	 */
	public void addTemplate(RestTemplate template) {
		if (this._templates == null) {
			this._templates = new ArrayList<RestTemplate>();
		}
		this._templates.add(template);
	}

	public boolean removeTemplate(RestTemplate template) {
		boolean removed = false;
		// The result is false when the template is null, no list exists or no element equals it;
		// otherwise List.remove removes the first equal element.
		if ((template != null) && (this._templates != null)) {
			removed = this._templates.remove(template);
		}
		return removed;
	}

	public String getSchema() {
		return _schema;
	}

	public void setSchema(String schema) {
		this._schema = schema;
	}

	public String getURL() {
		return _URL;
	}

	public void setURL(String url) {
		this._URL = url;
	}

	public String getEntityTag() {
		return _eTag;
	}

	public void setEntityTag(String etag) {
		this._eTag = etag;
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String comments) {
		this._comments = comments;
	}
}
