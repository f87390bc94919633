/*
 * A holder for one URI template: its pattern, entity tag type and tag query, priority, connection
 * name, comments and its resource handlers. The handlers sit in a map keyed by HTTP method type,
 * so the template holds at most one handler per method. Handlers are added, looked up and removed
 * by method type. The list setter rebuilds the map, keying each handler by its own method type.
 */
package oracle.dbtools.rest.model;

import java.util.HashMap;
import java.util.List;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestResourceHandler.HTTP_METHOD_TYPE;

public class RestTemplate {

	public static final String ENTITY_TAG_HASH = "SECURE_HASH";
	public static final String ENTITY_TAG_QUERY = "QUERY";
	public static final String ENTITY_TAG_NONE = "NONE";

	private String _uriPattern;
	private ENTITY_TAG_TYPE _entityTag;
	private String _entityTagQuery;
	private int _priority;
	private String _qualifiedConnName;
	private String _comments;

	public static enum ENTITY_TAG_TYPE {
		SECURE_HASH(ENTITY_TAG_HASH, RestArb.getString("ENTITY_TAG_HASH")),
		QUERY(ENTITY_TAG_QUERY, RestArb.getString("ENTITY_TAG_QUERY")),
		NONE(ENTITY_TAG_NONE, RestArb.getString("ENTITY_TAG_NONE"));

		private String type;
		private String nlsName;

		private ENTITY_TAG_TYPE(String type, String nlsName) {
			this.type = type;
			this.nlsName = nlsName;
		}

		public String getType() {
			return this.type;
		}

		public String getNLS() {
			return this.nlsName;
		}
	};

	// there can be only one... of each method type
	private HashMap<HTTP_METHOD_TYPE, RestResourceHandler> _resourceHandlers;

	public RestTemplate() {
		// The map exists from construction, so handlers can be added or looked up at once.
		this._resourceHandlers = new HashMap<HTTP_METHOD_TYPE, RestResourceHandler>();
	}

	public String getURIPattern() {
		return _uriPattern;
	}

	public void setURIPattern(String pattern) {
		this._uriPattern = pattern;
	}

	public ENTITY_TAG_TYPE getEntityTag() {
		return _entityTag;
	}

	public void setEntityTag(ENTITY_TAG_TYPE type) {
		this._entityTag = type;
	}

	/** The entity tag type as the database keeps it (HASH, QUERY, NONE) or by its type code. */
	public void setEntityTag(String type) {
		for (ENTITY_TAG_TYPE t : ENTITY_TAG_TYPE.values()) {
			// A match is either the whole code in any case or a code ending in "_" plus the text,
			// the latter case-sensitive. Example: "HASH" matches SECURE_HASH through
			// "SECURE_HASH".endsWith("_HASH"), but "hash" matches nothing; "query" matches QUERY
			// by the first test. Null matches nothing and keeps the old value.
			if (t.getType().equalsIgnoreCase(type) || t.getType().endsWith("_" + type)) {
				this._entityTag = t;
			}
		}
	}

	public String getEntityTagQuery() {
		return _entityTagQuery;
	}

	public void setEntityTagQuery(String query) {
		this._entityTagQuery = query;
	}

	public int getPriority() {
		return _priority;
	}

	public void setPriority(int value) {
		this._priority = value;
	}

	public String getConnectionName() {
		return _qualifiedConnName;
	}

	public void setConnectionName(String name) {
		this._qualifiedConnName = name;
	}

	/**
	 * This returns the live map, so changes made by the caller go straight into the template.
	 */
	public HashMap<HTTP_METHOD_TYPE, RestResourceHandler> getResourceHandlers() {
		return _resourceHandlers;
	}

	public void setResourceHandlers(
			HashMap<HTTP_METHOD_TYPE, RestResourceHandler> handlers) {
		this._resourceHandlers = handlers;
	}

	/** The handlers, each under its method type. */
	public void setResourceHandlers(List<RestResourceHandler> handlers) {
		// A handler whose method type repeats an earlier one replaces it, and a handler with no
		// method type goes under the null key. A null list throws a NullPointerException in the
		// loop.
		this._resourceHandlers = new HashMap<HTTP_METHOD_TYPE, RestResourceHandler>();
		for (RestResourceHandler handler : handlers) {
			this._resourceHandlers.put(handler.getMethodType(), handler);
		}
	}

	public void addResourceHandler(HTTP_METHOD_TYPE type,
			RestResourceHandler handler) {
		// The key is the given type, not the handler's own method type, and any handler already
		// under that type is replaced.
		this._resourceHandlers.put(type, handler);
	}

	public RestResourceHandler getResourceHandler(HTTP_METHOD_TYPE type) {
		return this._resourceHandlers.get(type);
	}

	public RestResourceHandler removeResourceHandler(HTTP_METHOD_TYPE type) {
		// The return value is the removed handler, or null when none was stored under the type.
		return this._resourceHandlers.remove(type);
	}

	public boolean handlerExists(HTTP_METHOD_TYPE type) {
		return this._resourceHandlers.containsKey(type);
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String comments) {
		this._comments = comments;
	}
}
