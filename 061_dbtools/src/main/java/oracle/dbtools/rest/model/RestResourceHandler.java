/*
 * A holder for one REST resource handler: its HTTP method, SQL, source type and output format,
 * secured flag, pagination size, mime types, connection name, parameters and comments. Three enums
 * tie generator strings, method names and format names to display names from RestArb. A generator
 * string is split into source type and format by setSourceType(String) and rebuilt by
 * getGeneratorType, so "csv/query" is stored as QUERY with CSV and comes back unchanged for a GET.
 * A copy constructor duplicates a handler apart from its comments.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.rest.RestArb;

public class RestResourceHandler {

	// Public Constants to represent Generator types
	public static final String GENERATOR_COLLECTION_JSON = "json/collection";
	public static final String GENERATOR_COLLECTION_ITEM_JSON = "json/item";
	public static final String GENERATOR_QUERY_JSON = "json/query";
	/**
	 * No SOURCE_TYPE constant carries "csv/query"; it is held as QUERY with FORMAT_TYPE.CSV and
	 * rebuilt in getGeneratorType.
	 */
	public static final String GENERATOR_QUERY_CSV = "csv/query";
	public static final String GENERATOR_QUERY_ONE_ROW = "json/query;type=single";
	public static final String GENERATOR_FEED = "json/query;type=feed";
	public static final String GENERATOR_MEDIA = "resource/lob";
	public static final String GENERATOR_PLSQL = "plsql/block";

	// Public constants to represent Methods
	public static final String METHOD_GET = "get";
	/**
	 * These are the method codes matched without regard to case by setMethodType(String).
	 */
	public static final String METHOD_POST = "post";
	public static final String METHOD_PUT = "put";
	public static final String METHOD_DELETE = "delete";
	
	// Public constants to represent Formats
	public static final String FORMAT_JSON = "JSON";
	public static final String FORMAT_CSV = "CSV";
	
	private HTTP_METHOD_TYPE _httpMethodType;
	private String _sql;
	private SOURCE_TYPE _sourceType;	
	private FORMAT_TYPE _formatType;
	
	private boolean _securedAccess;
	private long _paginationSize;
	private List<String> _mimeTypes;

	private String _qualifiedConnName;
	private List<RestHandlerParameter> _parameters;
	private String _comments;

	/**
	 * Each constant carries a distinct generator string, which setSourceType(String) matches
	 * exactly and getGeneratorType returns.
	 */
	public static enum SOURCE_TYPE {
		COLLECTION_QUERY(GENERATOR_COLLECTION_JSON, RestArb.getString("SOURCE_COLLECTION_QUERY")),
		COLLECTION_QUERY_ITEM(GENERATOR_COLLECTION_ITEM_JSON, RestArb.getString("SOURCE_COLLECTION_QUERY_ITEM")),
		QUERY(GENERATOR_QUERY_JSON, RestArb.getString("SOURCE_QUERY")),
		QUERY_ONE_ROW(GENERATOR_QUERY_ONE_ROW, RestArb.getString("SOURCE_QUERY_ONE_ROW")),
		FEED(GENERATOR_FEED, RestArb.getString("SOURCE_FEED")),
		PLSQL(GENERATOR_PLSQL, RestArb.getString("SOURCE_PLSQL")),
		MEDIA_RESOURCE(GENERATOR_MEDIA, RestArb.getString("SOURCE_MEDIA"));

		private String generator;
		private String nlsName;

		private SOURCE_TYPE(String type, String name) {
			this.generator = type;
			this.nlsName = name;
		}

		public String getGenerator() {
			return this.generator;
		}

		public String getNLS() {
			return this.nlsName;
		}
	};

	public static enum HTTP_METHOD_TYPE {
		GET(METHOD_GET, RestArb.getString("LABEL_GET")),
		POST(METHOD_POST, RestArb.getString("LABEL_POST")),
		PUT(METHOD_PUT, RestArb.getString("LABEL_PUT")),
		DELETE(METHOD_DELETE, RestArb.getString("LABEL_DELETE"));

		private String type;
		private String nlsName;

		private HTTP_METHOD_TYPE(String type, String name) {
			this.type = type;
			this.nlsName = name;
		}

		public String getType() {
			return this.type;
		}

		public String getNLS() {
			return this.nlsName;
		}
	};
	
	public static enum FORMAT_TYPE {
		JSON(FORMAT_JSON, RestArb.getString("FORMAT_JSON")),
		CSV(FORMAT_CSV, RestArb.getString("FORMAT_CSV"));

		private String type;
		private String nlsName;

		private FORMAT_TYPE(String type, String name) {
			this.type = type;
			this.nlsName = name;
		}

		public String getType() {
			return this.type;
		}

		public String getNLS() {
			return this.nlsName;
		}
	};
	
	public RestResourceHandler() {
	}

	/**
	 * A copy of the handler (an empty one for null): its mime type and parameter lists are new
	 * lists of the same entries. Comments are not copied.
	 */
	public RestResourceHandler(RestResourceHandler copy) {
		// The new lists still hold the same RestHandlerParameter objects, so editing a parameter
		// through one handler changes it in the other; null lists stay null.
		if (copy != null) {
			setConnectionName(copy.getConnectionName());
			setFormatType(copy.getFormatType());
			setMethodType(copy.getMethodType());
			setPaginationSize(copy.getPaginationSize());
			setSecuredAccess(copy.isSecuredAccess());
			setSourceType(copy.getSourceType());
			setSQL(copy.getSQL());
			if (copy.getMimeTypes() != null) {
				setMimeTypes(new ArrayList<String>(copy.getMimeTypes()));
			}
			if (copy.getParameters() != null) {
				setParameters(new ArrayList<RestHandlerParameter>(copy.getParameters()));
			}
		}
	}

	/**
	 * The source type of a generator ("json/collection", ...; a collection query when unknown);
	 * the format follows it: CSV for "csv/query", JSON otherwise.
	 */
	public void setSourceType(String generator) {
		// This default is kept when nothing matches, so a null or unknown generator ends as
		// COLLECTION_QUERY.
		_sourceType = SOURCE_TYPE.COLLECTION_QUERY;
		for (SOURCE_TYPE type : SOURCE_TYPE.values()) {
			if (type.getGenerator().equals(generator)) {
				_sourceType = type;
			}
		}
		// "csv/query" matched no constant in the loop, so it is set by hand. Every other generator
		// resets the format to JSON, replacing any CSV set before. Example: "csv/query" gives
		// QUERY with CSV; "json/query" gives QUERY with JSON.
		if (GENERATOR_QUERY_CSV.equals(generator)) {
			_sourceType = SOURCE_TYPE.QUERY;
			_formatType = FORMAT_TYPE.CSV;
		} else {
			_formatType = FORMAT_TYPE.JSON;
		}
	}

	/** The generator of the handler; with no method, or a GET of no source type, the collection's. */
	public String getSourceTypeGenerator() {
		// This differs from getGeneratorType only in the fallback. With no method, this returns
		// "json/collection" where getGeneratorType returns "json/query", and the same holds for a
		// GET with no source type. POST gives "plsql/block" in both.
		boolean none = _httpMethodType == null || (_httpMethodType == HTTP_METHOD_TYPE.GET && _sourceType == null);
		return none ? GENERATOR_COLLECTION_JSON : getGeneratorType();
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String comments) {
		_comments = comments;
	}

	public HTTP_METHOD_TYPE getMethodType() {
		return _httpMethodType;
	}

	public void setMethodType(HTTP_METHOD_TYPE method) {
		this._httpMethodType = method;
	}

	/** The method by its name (GET, POST, PUT, DELETE; any case). */
	public void setMethodType(String method) {
		// An unmatched or null name keeps the previous method.
		for (HTTP_METHOD_TYPE type : HTTP_METHOD_TYPE.values()) {
			if (type.getType().equalsIgnoreCase(method)) {
				this._httpMethodType = type;
			}
		}
	}

	public String getSQL() {
		return _sql;
	}

	public void setSQL(String sql) {
		this._sql = sql;
	}

	public SOURCE_TYPE getSourceType() {
		return _sourceType;
	}

	public void setSourceType(SOURCE_TYPE source) {
		this._sourceType = source;
	}

	public FORMAT_TYPE getFormatType() {
		return _formatType;
	}

	public void setFormatType(FORMAT_TYPE format) {
		this._formatType = format;
	}

	public boolean isSecuredAccess() {
		return _securedAccess;
	}

	public void setSecuredAccess(boolean value) {
		this._securedAccess = value;
	}
	 
	public long getPaginationSize() {
		return _paginationSize;
	}

	public void setPaginationSize(long size) {
		this._paginationSize = size;
	}

	public List<String> getMimeTypes() {
		return _mimeTypes;
	}

	public void setMimeTypes(List<String> mimetypes) {
		this._mimeTypes = mimetypes;
	}
	 
	public String getConnectionName() {
		return _qualifiedConnName;
	}

	public void setConnectionName(String name) {
		this._qualifiedConnName = name;
	}

	public List<RestHandlerParameter> getParameters() {
		return _parameters;
	}

	public void setParameters(List<RestHandlerParameter> params) {
		this._parameters = params;
	}

	public void addParameter(RestHandlerParameter param) {
		// The parameter list is created on the first add when none was set.
		if (this._parameters == null) {
			this._parameters = new ArrayList<RestHandlerParameter>();
		}
		this._parameters.add(param);
	}

	/*
	 * Utility Methods
	 */

	public String getGeneratorType() {
		
		// The cases are checked in order. With no method the result is "json/query". Any method
		// but GET gives "plsql/block" whatever the source type is. A GET with no source type gives
		// "json/query". Example: GET with QUERY and CSV gives "csv/query"; GET with QUERY and
		// JSON, or with no format, gives "json/query".
		if (_httpMethodType == null) {
			return GENERATOR_QUERY_JSON;
		}
		
		if (_httpMethodType != HTTP_METHOD_TYPE.GET) {
			return GENERATOR_PLSQL;
		}
		
		if (_sourceType == null) {
			return GENERATOR_QUERY_JSON;
		}
		
		if (_sourceType == SOURCE_TYPE.QUERY && _formatType == FORMAT_TYPE.CSV) {
			return GENERATOR_QUERY_CSV;
		}
		return _sourceType.getGenerator();
	}
}
