/*
 * Defines string constants shared by the REST tooling. They cover element and attribute names for
 * module XML, keys and literal text fragments for privilege JSON, file names and extensions, and
 * upper-case property and type identifiers. The rest are SQL queries against the user_ords
 * dictionary views and a connect-user string.
 */
package oracle.dbtools.rest.utils;

public class RestConstants {
	
	/**
	 * Lower-case tokens matching the element and attribute names of the module XML.
	 */
	static final public String REST 					= "rest";
	static final public String MODULE 					= "module";
	static final public String NAME 					= "name";
    
    static final public String ORIGINS_ALLOWED  		= "origins-allowed";
    static final public String PAGE_SIZE 				= "page-size";
    static final public String PARSING_SCHEMA			= "parsing-schema";
    static final public String PUBLISHED				= "published";     
	static final public String URI_PREFIX  				= "uri-prefix";
	static final public String XML_NAMESPACE  			= "xmlns";
	static final public String ETAG  					= "etag";
			
	/**
	 * The value is pattern, not a form of the constant's name, so search by value when tracing it
	 * in files.
	 */
	static final public String URI_TEMPLATE 			= "pattern";
	static final public String PRIORITY  				= "priority";
	static final public String TEMPLATE 				= "template";			
	
	static final public String ACCEPT 					= "accept";
	static final public String HANDLER 					= "handler";
	static final public String METHOD 					= "method";
	/**
	 * Holds security-constraint, a value spelled differently from the constant's name.
	 */
	static final public String SECURE_ACESSS 			= "security-constraint";
	static final public String TYPE 					= "type";
	static final public String ACCESS 					= "access";
	
	static final public String ALIASING 				= "aliasing";	
	static final public String PARAMETER 				= "parameter";	
	static final public String SOURCE					= "source";		
	static final public String CONTENT 					= "content";


	
	/**
	 * CDATA is the XML character-data keyword, MODULE_NAMESPACE holds the namespace URI for module
	 * files, and MODULE_DEFAULT_NAME holds the word defaults.
	 */
	static final public String CDATA           			= "CDATA";
	static final public String MODULE_NAMESPACE         = "http://xmlns.oracle.com/apex/resource-template";
	static final public String MODULE_DEFAULT_NAME      = "defaults";
	static final public String SECURED                  = "secure";
	static final public String NONE						= "none";
	static final public String URI                      = "uri";
	/**
	 * Holds the key name that JSON references use.
	 */
	static final public String REF        				= "$ref";
	static final public String TRUE          			= "true";	
	static final public String COMMA         			= ",";
	/**
	 * Fixed file names for the module XML and the privilege JSON, followed by the matching
	 * extensions for building other names.
	 */
	static final public String MODULE_FILENAME       	= "modules.xml";
	static final public String PRIVILEGE_FILENAME      	= "privileges.json";
	static final public String XML_EXTENSION       		= ".xml";
	static final public String JSON_EXTENSION       	= ".json";
	
	// Privilege file strings
	static final public String ITEMS           			= "items";
    static final public String TITLE           			= "title";
    static final public String DESCRIPTION      		= "description";
    static final public String ROLES        			= "roles";
    static final public String MODULES        			= "modules";
    static final public String SCHEMA        			= "schema";
    static final public String PATTERNS        			= "patterns";
    /**
     * Each holds a key in double quotes followed by a colon, which is the exact text a key takes
     * in JSON; for example, PRIVILEGE_NAME is "name": with the quotes included.
     */
    static final public String PRIVILEGE_NAME 			= "\"name\":";
    static final public String PRIVILEGE_TITLE 			= "\"title\":";
    static final public String PRIVILEGE_DESCRIPTION 	= "\"description\":";
    static final public String PRIVILEGE_ROLES 			= "\"roles\":";
    static final public String PRIVILEGE_MODULES 		= "\"modules\":";
    static final public String PRIVILEGE_PATTERNS 		= "\"patterns\":";
	/**
	 * Opens a JSON object whose items member is an array; the newline puts the first item on its
	 * own line, and JSON_ITEMS_END closes the array and then the object.
	 */
	static final public String JSON_ITEMS_BEGIN			= "{\"items\":[\n";
	static final public String JSON_ITEMS_END			= "]}";
	static final public String LEFT_CURLYBRACE			= "{";
	static final public String RIGHT_CURLYBRACE			= "}";
	static final public String LEFT_SQUAREBRACKET  		= "[";
	static final public String RIGHT_SQUAREBRACKET  	= "]";
	/**
	 * Holds one plain double-quote character, not a backslash escape.
	 */
	static final public String ESC_DOUBLEQUOTE			= "\"";
    
    /**
     * Upper-case keys for properties such as the page size, method, module and template IDs, URI
     * prefix and URI template.
     */
    static final public String PROP_ITEMS_PER_PAGE              = "ITEMS_PER_PAGE";
  	static final public String PROP_METHOD       				= "METHOD";
  	static final public String PROP_MODULE_ID  					= "MODULE_ID";
  	static final public String PROP_MODULE_NAME 				= "MODULE_NAME";
  	static final public String PROP_TEMPLATE_ID  				= "TEMPLATE_ID";
  	static final public String PROP_URI_PREFIX 					= "URI_PREFIX";
  	static final public String PROP_URI_TEMPLATE 				= "URI_TEMPLATE";
  	
   /**
    * Upper-case identifiers for kinds of REST item, with separate FOLDER variants for modules,
    * privileges and roles.
    */
   static final public String TYPE_REST_MODULE_FOLDER           = "REST_MODULE_FOLDER";
    static final public String TYPE_REST_MODULE                 = "REST_MODULE";
    static final public String TYPE_REST_TEMPLATE               = "REST_TEMPLATE";
    static final public String TYPE_REST_HANDLER                = "REST_HANDLER";    
    static final public String TYPE_REST_PARAMETER              = "REST_PARAMETER";
    static final public String TYPE_REST_PRIVILEGE_FOLDER       = "REST_PRIVILEGE_FOLDER";
    static final public String TYPE_REST_PRIVILEGE              = "REST_PRIVILEGE";
    static final public String TYPE_REST_ROLE_FOLDER    		= "REST_ROLE_FOLDER";
    static final public String TYPE_REST_ROLE              		= "REST_ROLE";
    
    /**
     * Listing queries with no bind variables, each returning a single name column.
     */
    static final public String SQL_AVAIL_ROLES 		  	= "select name from user_ords_roles";	
    static final public String SQL_AVAIL_MODULES 		= "select name from user_ords_modules";	
    
    /**
     * Uses the same roles view, filtered on one fixed schema_id.
     */
    static final public String SQL_INERNAL_ROLES    	= "select name from user_ords_roles where schema_id = 10"; 	 	
    /**
     * Each query takes the bind variable :PRIV_NAME, which must be bound to a privilege name
     * before it runs; the mappings query filters on the column name rather than privilege_name.
     */
    static final public String SQL_SELECTED_ROLES    	= "select role_name from user_ords_privilege_roles where privilege_name = :PRIV_NAME";
    static final public String SQL_SELECTED_MODULES  	= "select module_name from user_ords_privilege_modules where privilege_name= :PRIV_NAME";
    static final public String SQL_RESOURCE_PATTERNS  	= "select pattern from user_ords_privilege_mappings where name= :PRIV_NAME";	
		
    
    /**
     * Holds the connect-user text Oracle accepts for logging in as SYS with the SYSDBA privilege.
     */
    static final public String SYS_AS_SYSDBA = "SYS AS SYSDBA";
}
