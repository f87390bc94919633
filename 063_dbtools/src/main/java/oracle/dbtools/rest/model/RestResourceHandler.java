/*
 * Holds the settings of one REST resource handler: HTTP method, SQL source, source type, output
 * format, secured flag, pagination size, MIME types, connection name, parameters and comments. The
 * string setters turn stored generator and method strings into enum values, and
 * getSourceTypeGenerator turns the method, source type and format back into a generator string.
 * setSourceType(String) also sets the format, so any explicit setFormatType call has to come after
 * it to take effect. The copy constructor fills a new handler through the setters.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.data.common.NullOrEmpty;
import oracle.dbtools.rest.RestMessages;

public class RestResourceHandler
{
	
	public static final int DEFAULT_ITEMS_PER_PAGE = 25;

	// Source types
	public static enum SOURCE_TYPE
	{
		/**
		 * Each constant pairs a generator string with a display name fetched from RestMessages
		 * when the enum class is first loaded; getSourceTypeGenerator emits the first value and
		 * setSourceType(String) maps it back.
		 */
		COLLECTION_QUERY("json/collection", RestMessages.getString("SOURCE_COLLECTION_QUERY")),
		COLLECTION_QUERY_ITEM("json/item", RestMessages.getString("SOURCE_COLLECTION_QUERY_ITEM")),
		QUERY("json/query", RestMessages.getString("SOURCE_QUERY")),
		QUERY_ONE_ROW("json/query;type=single", RestMessages.getString("SOURCE_QUERY_ONE_ROW")),
		FEED("json/query;type=feed", RestMessages.getString("SOURCE_FEED")),
		PLSQL("plsql/block", RestMessages.getString("SOURCE_PLSQL")),
		MEDIA_RESOURCE("resource/lob", RestMessages.getString("SOURCE_MEDIA"));

		SOURCE_TYPE(String generator, String nlsName)
		{
			this.generator = generator;
			this.nlsName = nlsName;
		}

		private String generator;
		private String nlsName;

		public String getGenerator()
		{ return this.generator; }

		public String getNLS()
		{ return this.nlsName; }
	}
	
	/**
	 * These are compile-time constants, so they can serve as case labels in setSourceType(String);
	 * "csv/query" has no enum constant and is represented as QUERY with the CSV format.
	 */
	public static final String GENERATOR_COLLECTION_JSON = "json/collection";
	public static final String GENERATOR_COLLECTION_ITEM_JSON = "json/item";
	public static final String GENERATOR_QUERY_JSON = "json/query";
	public static final String GENERATOR_QUERY_CSV = "csv/query";
	public static final String GENERATOR_QUERY_ONE_ROW = "json/query;type=single";
	public static final String GENERATOR_FEED = "json/query;type=feed";
	public static final String GENERATOR_MEDIA = "resource/lob";
	public static final String GENERATOR_PLSQL = "plsql/block";

	// Method types
	public static final String METHOD_GET = "get";
	/**
	 * Kept lower case so that setMethodType(String), which lower-cases its input, can match them
	 * in its switch.
	 */
	public static final String METHOD_POST = "post";
	public static final String METHOD_PUT = "put";
	public static final String METHOD_DELETE = "delete";
	
	public static enum HTTP_METHOD_TYPE
	{
		GET(METHOD_GET, RestMessages.getString("METHOD_GET")),
		POST(METHOD_POST, RestMessages.getString("METHOD_POST")),
		PUT(METHOD_PUT, RestMessages.getString("METHOD_PUT")),
		DELETE(METHOD_DELETE, RestMessages.getString("METHOD_DELETE"));

		HTTP_METHOD_TYPE(String type, String nlsName)
		{
			this.type = type;
			this.nlsName = nlsName;
		}

		private String type;
		private String nlsName;

		public String getType()
		{ return this.type; }

		public String getNLS()
		{ return this.nlsName; }
	}
	
	public static final String FORMAT_JSON = "JSON";
	public static final String FORMAT_CSV = "CSV";
	
	public static enum FORMAT_TYPE
	{
		JSON(FORMAT_JSON, RestMessages.getString("FORMAT_JSON")),
		CSV(FORMAT_CSV, RestMessages.getString("FORMAT_CSV"));

		FORMAT_TYPE(String type, String nlsName)
		{
			this.type = type;
			this.nlsName = nlsName;
		}

		private String type;
		private String nlsName;

		public String getType()
		{ return this.type; }

		public String getNLS()
		{ return this.nlsName; }
	}
	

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
	
    public RestResourceHandler()
    {
    }
    
    /**
     * A null argument leaves every field at its default. The two lists are copied into new
     * ArrayLists, so adding to or removing from the copy's lists leaves the source's lists
     * unchanged, though both hold the same element objects.
     */
    public RestResourceHandler(RestResourceHandler copyHandler)
    {
    	if(copyHandler != null)
    	{
	        this.setConnectionName(copyHandler.getConnectionName());
	        this.setFormatType(copyHandler.getFormatType());
	        this.setMethodType(copyHandler.getMethodType());
	        this.setPaginationSize(copyHandler.getPaginationSize());
	        this.setSecuredAccess(copyHandler.isSecuredAccess());
	        this.setSourceType(copyHandler.getSourceType());
	        this.setSQL(copyHandler.getSQL());     
	        if(copyHandler.getMimeTypes() !=null) this.setMimeTypes(new ArrayList<String>(copyHandler.getMimeTypes()));
	        if(copyHandler.getParameters() != null) this.setParameters(new ArrayList<RestHandlerParameter>(copyHandler.getParameters()));
    	}
    }
    
    public HTTP_METHOD_TYPE getMethodType()
    {
        return _httpMethodType;
    }

    public void setMethodType(HTTP_METHOD_TYPE httpMethodType)
    {
    	_httpMethodType = httpMethodType;
    }
    
    /**
     * Input is trimmed and lower-cased before matching, so " POST " selects POST, an unknown word
     * such as "patch" selects GET, and a null or empty string leaves the current method unchanged.
     */
    public void setMethodType(String p_methodType)
    {
    	if (!NullOrEmpty.nullOrEmpty(p_methodType))
    	{
    		String methodType = p_methodType.trim().toLowerCase();
    		switch (methodType)
    		{
    		case METHOD_GET:
    			_httpMethodType = HTTP_METHOD_TYPE.GET;
                break;
			case METHOD_POST:
                _httpMethodType = HTTP_METHOD_TYPE.POST;
                break;
			case METHOD_PUT:
                _httpMethodType = HTTP_METHOD_TYPE.PUT;
                break;
			case METHOD_DELETE:
                _httpMethodType = HTTP_METHOD_TYPE.DELETE;
                break;
    		default:  // Default OPTION is get
                _httpMethodType = HTTP_METHOD_TYPE.GET;
                break;
    		}
    	}
    }
    
    public String getSQL()
    {
        return _sql;
    }

    public void setSQL(String sql)
    {
    	_sql = sql;
    }
    
    public SOURCE_TYPE getSourceType()
    {
        return _sourceType;
    }

    public void setSourceType(SOURCE_TYPE sourceType)
    {
    	_sourceType = sourceType;
    }

    /**
     * Matching is exact, with no trimming or case folding. Null or empty input and unknown strings
     * all fall back to COLLECTION_QUERY, and both "json/query" and "csv/query" give QUERY.
     */
    public void setSourceType(String sourceType)
    {
    	if (NullOrEmpty.nullOrEmpty(sourceType)) _sourceType = SOURCE_TYPE.COLLECTION_QUERY;
    	else
    	{
    		switch (sourceType)
    		{
			case GENERATOR_COLLECTION_JSON:
				_sourceType = SOURCE_TYPE.COLLECTION_QUERY;
				break;
			case GENERATOR_COLLECTION_ITEM_JSON:
				_sourceType = SOURCE_TYPE.COLLECTION_QUERY_ITEM;
				break;
			case GENERATOR_PLSQL:
				_sourceType = SOURCE_TYPE.PLSQL;
				break;
			case GENERATOR_FEED:
				_sourceType = SOURCE_TYPE.FEED;
				break;
			case GENERATOR_MEDIA:
				_sourceType = SOURCE_TYPE.MEDIA_RESOURCE;
				break;
			case GENERATOR_QUERY_JSON:
				_sourceType = SOURCE_TYPE.QUERY;
				break;
			case GENERATOR_QUERY_CSV:
				_sourceType = SOURCE_TYPE.QUERY;
				break;
			case GENERATOR_QUERY_ONE_ROW:
				_sourceType = SOURCE_TYPE.QUERY_ONE_ROW;
				break;
			default:
				_sourceType = SOURCE_TYPE.COLLECTION_QUERY;
				break;
			}
    	}
    	
    	// The format is set on every call, so an earlier setFormatType is overwritten. Only
    	// "csv/query" yields CSV; null, empty and unknown strings yield JSON.
    	if(sourceType != null && sourceType.equals(GENERATOR_QUERY_CSV))
    	{
    		this.setFormatType(FORMAT_TYPE.CSV);
    	}
    	else
    	{
    		this.setFormatType(FORMAT_TYPE.JSON);
    	}
    }
    
    public FORMAT_TYPE getFormatType()
    {
        return _formatType;
    }

    public void setFormatType(FORMAT_TYPE formatType)
    {
    	_formatType = formatType;
    }

    public boolean isSecuredAccess()
    { return  _securedAccess; }

    public void setSecuredAccess(boolean securedAccess)
    { _securedAccess = securedAccess; }
    
    public long getPaginationSize()
    {
        return _paginationSize;
    }

    public void setPaginationSize(long paginationSize)
    { _paginationSize = paginationSize; }
    
    public List<String> getMimeTypes()
    { return _mimeTypes; }

    public void setMimeTypes(List<String> mimeTypes)
    { _mimeTypes = mimeTypes; }
    
    public String getConnectionName()
    { return  _qualifiedConnName; }

    public void setConnectionName(String _qualifiedConnName)
    { this._qualifiedConnName = _qualifiedConnName; }

	public List<RestHandlerParameter> getParameters()
    {
        return _parameters;
    }
    
    public void setParameters(List<RestHandlerParameter> parameters)
    {
    	_parameters = parameters;
    }
    
    /**
     * Creates the list on first use, so a handler that began with no parameters can still collect
     * them.
     */
    public void addParameter(RestHandlerParameter parameter)
    {
    	if(_parameters == null) _parameters = new ArrayList<RestHandlerParameter>();
    	_parameters.add(parameter);
    }
    
    /**
     * Falls back to "json/collection" when the method is null, or when the method is GET and the
     * source type is null. Example: after setSourceType("csv/query") and setMethodType("get"),
     * this returns "csv/query" again.
     */
    public String getSourceTypeGenerator()
    {
    	String generator = GENERATOR_COLLECTION_JSON;
    	
    	if(_httpMethodType != null)
    	{
	    	// Any method other than GET yields "plsql/block", whatever the source type.
	    	if (_httpMethodType != HTTP_METHOD_TYPE.GET) generator = GENERATOR_PLSQL;
	    	else if(_sourceType != null)
    		{
    			// QUERY is the source type for both JSON and CSV queries, so only the format tells
    			// them apart.
    			if(_sourceType == SOURCE_TYPE.QUERY && _formatType == FORMAT_TYPE.CSV)
    			{
    				generator = GENERATOR_QUERY_CSV;
    			}
    			else generator = _sourceType.getGenerator();
    		}
    	}
    
    	return generator;
    }
	
	//Descriptions
	public String getComments()
	{
		return _comments;
	}
    
	public void setComments(String comments)
	{
		_comments = comments;
	}
	
    
}
