/*
 * Converts REST module definitions to XML text and back. Writing goes from a module through its
 * templates and handlers down to handler parameters, appending hand-built tags to one shared
 * buffer and reusing one attribute map for each element. Reading parses the stream with a DOM
 * parser, then walks module, template, handler and parameter elements in the same order and fills
 * fresh model objects. Each public entry point makes a new instance, so the buffer, the attribute
 * map and the module page size carried into handler defaults never leak between calls. The
 * process-wide APEX flag in RestUtils is set while reading handlers and read while writing them.
 */
package oracle.dbtools.rest.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestHandlerParameter.ACCESS_METHOD_TYPE;
import oracle.dbtools.rest.model.RestHandlerParameter.DATA_TYPE;
import oracle.dbtools.rest.model.RestHandlerParameter.SOURCE_TYPE;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestResourceHandler.HTTP_METHOD_TYPE;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.model.RestTemplate.ENTITY_TAG_TYPE;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RestXMLUtil {
	
	//the ordered set of attributes
	private LinkedHashMap<String, String> _restMap = new LinkedHashMap<String,String>();
	/**
	 * Output buffer for the module being written; moduletoXML replaces it, so it holds one
	 * module's text at a time.
	 */
	private StringBuilder _xmlFormat;
    /**
     * Base indent, added to every depth in getSpaceIndent; at 0 an element at depth 3 gets exactly
     * three spaces.
     */
    private final int  _indent = 0;
    /**
     * Page size of the module currently being parsed, which handlers without their own page-size
     * attribute inherit; populateModule must set it before its templates are parsed.
     */
    private long _modulePaginationSize;
    private RestXMLUtil() {
     }
	

	/**
	 * @param modules
	 * @return generated xml for a list of RestModules
	 */
	public static String resourceModulestoXML(List<RestModule> modules) {
		// A null or empty list gives null rather than an empty rest document.
		if (modules != null && !modules.isEmpty()) {
				return new RestXMLUtil().modulesToXML(modules);
			}
		return null;
	}
	
	
	/**
	 * @param module
	 * @return generated xml for a RestModule
	 */
	public static String resourceModuletoXML(RestModule module) {
		if (module == null) {
			return null;
		}
	// Passing true puts the XML declaration in front of this single module.
	return new RestXMLUtil().moduletoXML(module, true);	
	}
	
	
	/**
	 * @param is
	 * @return list of RestModules from XML input
	 */
	public static List<RestModule> getModules(InputStream is) {
		if (is == null) {
			return null;
		}
		// A null charset lets the parser read the raw bytes and pick the encoding itself.
		return new RestXMLUtil().createModules(is, null);
	}
	
	/**
	 * @param is
	 * @param charset
	 * @return list of RestModules from XML input
	 */
	public static List<RestModule> getModules(InputStream is, String charset) {
		if (is == null) {
			return null;
		}
		return new RestXMLUtil().createModules(is, charset);
	}
	
	
	/**
	 * @param is
	 * @param charset
	 * @return the first RestModule contained in XML
	 */
	public static RestModule getModule(InputStream is, String charset) {
		if (is == null) {
			return null;
		}
		// Parses every module in the stream and keeps only the first; null comes back when parsing
		// failed or no module was found.
		List<RestModule> modules = getModules(is, charset);
		if (modules != null && !modules.isEmpty()) {
			return modules.get(0);
		}
		return null;
	}	
	
	
	
	/**
	 * Wraps all modules in one rest element with a single declaration at the top. The attribute
	 * map is still empty on this fresh instance, so the rest start tag has no attributes.
	 */
	private String modulesToXML(List<RestModule> modules) {
		if (modules == null || modules.isEmpty()) {
			return null;
		}
		
		StringBuilder xml = new StringBuilder();
		xml.append(getXMLDeclaration());
		xml.append(formatStartTag("rest", _restMap, _indent, false));
		for (RestModule module : modules) {
			// False leaves out a declaration per module; each call rebuilds the shared buffer and
			// returns only that module's text.
			xml.append(moduletoXML(module, false));
	    }
		xml.append(formatEndTag("rest", _indent));
		return xml.toString();
	}
	

	private String moduletoXML(RestModule module, boolean declaration) {
		if (module == null) {
			return null;
		}
		_restMap.clear();
		_xmlFormat = new StringBuilder();
		if (declaration) {
			_xmlFormat.append(getXMLDeclaration());
		}
		formatModule(module);
		return _xmlFormat.toString();
		
	}

	
	private String getXMLDeclaration() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n";     
		return xml;
	}

	
	
	/**
	 * Writes the module element with its attributes in insertion order, starting with the
	 * namespace, then its templates nested inside.
	 */
	private void formatModule(RestModule module) {

		_restMap.clear();	
		_restMap.put("xmlns", "http://xmlns.oracle.com/apex/resource-template");
		
		// An empty name is written as defaults, the same name the parser gives a module that has
		// no name attribute.
		String name = RestUtils.emptyValue(module.getName()) ? "defaults" :module.getName(); 
		_restMap.put("name", name);
		
		if (module.isPublished()) {
		_restMap.put("published","true");
		}
		if ( !RestUtils.emptyValue(module.getURIPrefix()) ) {
		_restMap.put("uri-prefix", module.getURIPrefix());
		}
		// Page size is always written, even when it is zero.
		_restMap.put("page-size", Long.toString(module.getPaginationSize()) );
		String origins = formatCommaDelimitedList(module.getOrigins());
		if (!RestUtils.emptyValue(origins)) {
			_restMap.put("origins-allowed", origins);
		}		
		_xmlFormat.append(formatStartTag("module", _restMap, _indent+1, false));
        formatTemplates(module.getTemplates());  
       	_xmlFormat.append(formatEndTag("module", _indent+1));
	}

	/**
	 * A priority of 0 is left out, so it reads back as whatever RestTemplate holds by default.
	 */
	private void formatTemplates(List<RestTemplate> templates) {
		if (templates == null || templates.isEmpty()) {
			return;
		}
		for (RestTemplate template : templates) {
			_restMap.clear();				
			_restMap.put("pattern", template.getURIPattern());
			if (template.getPriority() != 0) {
			_restMap.put("priority", Integer.toString(template.getPriority()) );
			}		
			_xmlFormat.append(formatStartTag("template",_restMap, _indent+2, false));	
			_restMap.clear();			
			// Secure-hash tags become an empty self-closing etag. A query tag with an empty query,
			// and any other tag type, write no etag, which the parser reads back as NONE.
			if (template.getEntityTag() == ENTITY_TAG_TYPE.SECURE_HASH){
			_xmlFormat.append(formatStartTag("etag",null,_indent+3, true));
			} else if (template.getEntityTag() == ENTITY_TAG_TYPE.QUERY && !RestUtils.emptyValue(template.getEntityTagQuery())) {
			_xmlFormat.append(formatStartTag("etag",null,_indent+3, false));
			_xmlFormat.append(formatCDATA(template.getEntityTagQuery(), _indent+4));			
			_xmlFormat.append(formatEndTag("etag", _indent+3));
			}			
			formatHandler( template.getResourceHandlers()); 		
			_xmlFormat.append(formatEndTag("template", _indent+2));
		}
    
	}

	/**
	 * Handlers come out in the map's key order, one element each. The method attribute comes from
	 * the handler itself, while the page-size and accept choices go by the map key.
	 */
	private void formatHandler( Map<HTTP_METHOD_TYPE,RestResourceHandler> handlers) {

		if (handlers == null || handlers.isEmpty() ) {
			return;
		}
		Object[] keys =  handlers.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			HTTP_METHOD_TYPE type = (HTTP_METHOD_TYPE) keys[i];
			RestResourceHandler handler = handlers.get(type);
			_restMap.clear();	
			_restMap.put("method", handler.getMethodType().getType());
			_restMap.put("type", handler.getSourceTypeGenerator());	
			// The security attribute is written only while the global APEX flag is on, and that
			// flag is set by the last handler parsed.
			if (RestUtils.isAPEXRestfulServices()){
			_restMap.put("security-constraint", handler.isSecuredAccess() ? "secure" : "none" );
			}
			// Only GET handlers whose source type is set and is not a one-row query get a page
			// size. Other handlers fall back to the module value when read back.
			if (type == HTTP_METHOD_TYPE.GET &&  handler.getSourceType() != null  && handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.QUERY_ONE_ROW) {
			_restMap.put("page-size", Long.toString(handler.getPaginationSize() ));
			}
			// Accepted MIME types matter only for POST and PUT, so other methods never write them.
			if (type == HTTP_METHOD_TYPE.POST || type == HTTP_METHOD_TYPE.PUT) {
				String types = formatCommaDelimitedList(handler.getMimeTypes());
				if (!RestUtils.emptyValue(types)) {
					_restMap.put("accept", types);
				}
			}			
		_xmlFormat.append(formatStartTag("handler", _restMap, _indent+3, false));
	    _xmlFormat.append(formatStartTag("content", null, _indent+4, false));			
		// The handler SQL goes into CDATA so that characters such as < in a query need no
		// escaping.
		_xmlFormat.append(formatCDATA(handler.getSQL(), _indent + 5));					
		_xmlFormat.append(formatEndTag("content", _indent+4));
		formatHandlerParameters(handler.getParameters());   
		_xmlFormat.append(formatEndTag("handler", _indent+3));
		}
		
	}
	

	/**
	 * Each parameter becomes a self-closing element: its bind variable goes in the name attribute
	 * and its name in aliasing. Source, type and access are written only when set.
	 */
	private void formatHandlerParameters( List<RestHandlerParameter> parameters) {
		if (parameters == null || parameters.isEmpty()) {
			return;
		}
		for (RestHandlerParameter parameter : parameters) {
		_restMap.clear();
		_restMap.put("name", parameter.getBindVariable());	
		_restMap.put("aliasing", parameter.getName());
		SOURCE_TYPE source = parameter.getSourceType();
		if (source != null) {
		_restMap.put("source", source.getType());
		}
		DATA_TYPE dataType = parameter.getDataType();
		if (dataType != null) {
		_restMap.put("type", dataType.getType());
		}
		ACCESS_METHOD_TYPE access = parameter.getAccessMethod();
		if (access != null) {
	    _restMap.put("access", access.getType());
		}
		_xmlFormat.append(formatStartTag("parameter", _restMap,_indent+4, true));
		}


	}
	
	private String formatCDATA(String text, int _indent) {
		StringBuffer cdata = new StringBuffer();
		// The text is placed between the CDATA markers without escaping, and null text is written
		// as an empty section.
		cdata.append(getSpaceIndent(_indent)).append("<![CDATA[").append(text == null ? "" : text).append("]]>").append("\n");
		return cdata.toString();
	
	}
	
	/**
	 * Builds an opening tag on one line at the given depth. When endElement is true the tag closes
	 * itself. Attribute values are escaped, and a null value is appended as the text null.
	 */
	private String formatStartTag(String elementName, Map<String,String> attributes, int _indent, boolean endElement) {
		StringBuffer startTag = new StringBuffer();
		startTag.append(getSpaceIndent(_indent));
		startTag.append("<").append(elementName);
	    if (attributes!= null) {
		Object[] keys = attributes.keySet().toArray();
		
		for (int i= 0; i < keys.length; i++) {	
			String attributeKey = (String) keys[i];
			String attributeValue = attributes.get(attributeKey);		
			attributeValue = convertXMLReservedCharacters(attributeValue);				
			startTag.append(" ").append(attributeKey).append("=").append("\"").append(attributeValue).append("\"");
		}
	    }
	    
	    if (endElement) {
	    startTag.append(" />").append("\n");
	    } else {
	    startTag.append(">").append("\n");	
	    }
		return startTag.toString();
  }
	
	private String formatEndTag(String elementName, int _indent) {
		StringBuffer endTag = new StringBuffer();
		endTag.append(getSpaceIndent(_indent));
		endTag.append("</").append(elementName).append(">").append("\n");
		return endTag.toString();
	}
	

	/**
	 * Joins non-empty entries with commas and skips empty ones, so ["a", "", "b"] gives "a,b"; a
	 * null or empty list gives "".
	 */
	private String formatCommaDelimitedList(List<String> list) {
		String types = "";
		if ( list == null || list.isEmpty()) {
			return types;
		}
		for (int j = 0; j < list.size(); j++ ) {
			String type = list.get(j);		
			if (!RestUtils.emptyValue(type)) {
				if (!types.isEmpty()) {
					types += ",";
				}
				types += type;
			}
		}		
		return types;
	}

	
	
	/**
	 * Escapes the four characters that could break a double-quoted attribute. The apostrophe is
	 * left as is because values are always wrapped in double quotes. For example a&b"c becomes
	 * a&amp;b&quot;c.
	 */
	private String convertXMLReservedCharacters(String str) {
	    if(str == null || str.length() == 0) {
	       return str;
	    }

	    int len = str.length();
	    StringBuilder sb = new StringBuilder(len);
	    for(int i = 0;i < len;i++) {
	       char ch = str.charAt(i);
	       switch(ch) {
	       case '\"':
	          sb.append("&quot;");
	          break;
	       case '&':
	          sb.append("&amp;");
	          break;
	       case '<':
	          sb.append("&lt;");
	          break;
	       case '>':
	          sb.append("&gt;");
	          break;
	       default:
	          sb.append(ch);
	          break;
	       }
	    }
	    return sb.toString();
	 }
	
	/**
	 * Reads the field _indent, not the parameter of the same name in its callers, so the count is
	 * the field plus shift.
	 */
	private String getSpaceIndent(int shift){
		String indent = "";
		int indentCount = _indent + shift;
		for (int i = 0; i < indentCount;i++ ){
			indent+=" ";
		}
		return indent;
	}
	
	/**
	 * Any parse or conversion error, including a bad number in an attribute, is logged and the
	 * whole input gives null. An input that merely has no modules gives an empty list instead.
	 */
	private List<RestModule> createModules(InputStream inputStream, String charset) {
       DOMParser parser = new DOMParser();
       parser.setPreserveWhitespace(false);
       // Every external entity or DTD the document refers to is resolved to an empty source, so
       // the parser loads nothing outside the stream.
       parser.setEntityResolver(new EntityResolver() {
           public InputSource resolveEntity(String publicId, String systemId) {
               return new InputSource(new StringReader(""));
           }
       });
       try {
    	if (charset == null) {
       	  parser.parse(inputStream);
    	} else {
    	  // With a charset named, the bytes are decoded through a reader in that character set
    	  // rather than by the parser's own detection.
    	  Charset csCharset = RestUtils.getCharacterSet(charset);
    	  parser.parse(new BufferedReader(new InputStreamReader(inputStream,csCharset)));
    	}  	   
 	   XMLDocument doc = parser.getDocument();
	      if (doc != null) { 
	      return parseModules(doc);
          } else {
	        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error the parsed document is null."); 	   
	      }
	    } catch (Exception e) {
		   Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e); 
   	    }
       return null;
	}

	
	
	/**
	 * Takes module elements either under a rest wrapper or straight under the document, so
	 * single-module and multi-module files both load.
	 */
	private List<RestModule> parseModules(XMLDocument doc) {
		XMLNode[] modulesNode = null;
		List<RestModule> restModules = new ArrayList<RestModule>();
		XMLNode restNode = XMLHelper.getChildNode(doc, "rest");
		if (restNode == null) {
			modulesNode = XMLHelper.getChildNodes(doc, "module");
		} else {
			modulesNode = XMLHelper.getChildNodes(restNode, "module");
		}
		if (modulesNode != null) {
		for (Node moduleNode: modulesNode) {
			RestModule restModule = new RestModule();
			populateModule(moduleNode,restModule);
			restModules.add(restModule);
		} 	
	  }	
	    return restModules;
	}

	private void populateModule(Node moduleNode, RestModule  restModule) {
		// A missing name becomes defaults, matching what formatModule writes for an empty name.
		String name = XMLHelper.getAttributeNode(moduleNode, "name");
		restModule.setName(name != null ? name : "defaults");

		String pageSize = XMLHelper.getAttributeNode(moduleNode, "page-size");
		if (!RestUtils.emptyValue(pageSize)) {
		// Integer.parseInt throws on text that is not a whole number, which ends the whole parse
		// in createModules.
		restModule.setPaginationSize(Integer.parseInt(pageSize));
		}
		// Recorded after the optional override, so it is either the parsed value or the RestModule
		// default.
		_modulePaginationSize = restModule.getPaginationSize();
		String published = XMLHelper.getAttributeNode(moduleNode, "published");
		if (!RestUtils.emptyValue(published)) {
		restModule.setPublished(Boolean.parseBoolean(published));
		}
		restModule.setSchema(XMLHelper.getAttributeNode(moduleNode, "parsing-schema"));
		restModule.setURIPrefix(XMLHelper.getAttributeNode(moduleNode, "uri-prefix"));
		// Origins are split on commas without trimming; a missing attribute leaves null.
		restModule.setOrigins(createList(XMLHelper.getAttributeNode(moduleNode, "origins-allowed")));
		parseTemplate(moduleNode, restModule);
	}
	
	
	private void parseTemplate(Node moduleNode,	RestModule restModule) {	
		XMLNode[] templates = XMLHelper.getChildNodes(moduleNode, "template");
		if (templates != null) { 
		 List<RestTemplate> restTemplates = new ArrayList<RestTemplate>();
		 for (Node templateNode: templates) {
				RestTemplate restTemplate = new RestTemplate();
				populateTemplate(templateNode,restTemplate);
				restTemplates.add(restTemplate);
		  } 
			// Templates are set only when at least one was read, so the module keeps whatever
			// template list it started with.
			if (! restTemplates.isEmpty()) {
			restModule.setTemplates(restTemplates);
			}
 		}	 
	}

	private void populateTemplate(Node templateNode, RestTemplate restTemplate) {

		restTemplate.setURIPattern(XMLHelper.getAttributeNode(templateNode,"pattern"));
		String priority = XMLHelper.getAttributeNode(templateNode,"priority");
		if (!RestUtils.emptyValue(priority)) {
		restTemplate.setPriority(Integer.parseInt(priority));
		}	
	   Node entityNode = XMLHelper.getChildNode(templateNode, "etag");
	   if (entityNode == null){
	   restTemplate.setEntityTag(ENTITY_TAG_TYPE.NONE);
	   } else {
	   // An etag element with no value means secure hash, and one with a value means a query tag.
	   // This mirrors how formatTemplates writes the two cases.
	   String query = XMLHelper.getNodeValue(templateNode, "etag");
	   if (query == null) {
	   restTemplate.setEntityTag(ENTITY_TAG_TYPE.SECURE_HASH);
	   } else {
	   restTemplate.setEntityTag(ENTITY_TAG_TYPE.QUERY);
	   restTemplate.setEntityTagQuery(query.trim());
	   }
	  }
	   parseHandler(templateNode,restTemplate);
	}

	private void parseHandler(Node templateNode, RestTemplate restTemplate) {
		XMLNode[] handlers = XMLHelper.getChildNodes(templateNode, "handler");
		if (handlers != null) { 
		for (Node handlerNode: handlers) {
		 RestResourceHandler restHandler = new RestResourceHandler();
		 populateHandler(handlerNode,restHandler); 
		 //ensures only one method handler per template 
		 restTemplate.addResourceHandler(restHandler.getMethodType(),restHandler);
		 }
	   } 	 
	}
	
	private void populateHandler(Node handlerNode, RestResourceHandler restHandler) {

		// A missing or unrecognised method becomes GET; only POST, PUT and DELETE are matched,
		// ignoring case.
		String method = XMLHelper.getAttributeNode(handlerNode, "method");
		HTTP_METHOD_TYPE methodType =  HTTP_METHOD_TYPE.GET; 
		if (!RestUtils.emptyValue(method)) {
		  if (method.equalsIgnoreCase(HTTP_METHOD_TYPE.POST.getType())) {
			  methodType = HTTP_METHOD_TYPE.POST;
		  } else if (method.equalsIgnoreCase(HTTP_METHOD_TYPE.PUT.getType())) {
			  methodType =  HTTP_METHOD_TYPE.PUT;
		  }  else if (method.equalsIgnoreCase(HTTP_METHOD_TYPE.DELETE.getType())) {
			  methodType =  HTTP_METHOD_TYPE.DELETE;
		  }  
		}
		restHandler.setMethodType(methodType);
		restHandler.setSourceType(XMLHelper.getAttributeNode(handlerNode, "type"));
		String security = XMLHelper.getAttributeNode(handlerNode, "security-constraint");
		// Anything other than secure or none, including a missing attribute, turns the global APEX
		// flag off. A valid value turns it on and sets the handler's access, so the last handler
		// read decides the flag for later writing.
		if (RestUtils.emptyValue(security) || (!security.equalsIgnoreCase("secure") && !security.equalsIgnoreCase("none")) ) {
		RestUtils.setAPEXRestfulServices(false);
		} else {
		restHandler.setSecuredAccess(security.equalsIgnoreCase("secure"));
		RestUtils.setAPEXRestfulServices(true);
		}		
		String pageSize = XMLHelper.getAttributeNode(handlerNode, "page-size");
		if (!RestUtils.emptyValue(pageSize)) {
		restHandler.setPaginationSize(Integer.parseInt(pageSize));
		} else {
		// With no page-size of its own, the handler inherits the module's page size recorded in
		// populateModule.
		restHandler.setPaginationSize(_modulePaginationSize);
		}
		String accept = XMLHelper.getAttributeNode(handlerNode, "accept");
		if (!RestUtils.emptyValue(accept)) {
		restHandler.setMimeTypes(createList(accept));
		} 
		// The SQL is trimmed to drop the whitespace around the CDATA that the writer adds; empty
		// content leaves the handler's SQL unset.
		String sql = XMLHelper.getNodeValue(handlerNode, "content");
		if (!RestUtils.emptyValue(sql)) {
		restHandler.setSQL(sql.trim());
		}
		parseParameter(handlerNode, restHandler);
	}
	
	private void parseParameter(Node handlerNode, RestResourceHandler handler) {
		XMLNode[] parameters = XMLHelper.getChildNodes(handlerNode, "parameter");
		if (parameters != null) { 
		List<RestHandlerParameter> restParameters = new ArrayList<RestHandlerParameter>();
		for (Node parameterNode: parameters) {
				RestHandlerParameter restParameter = new RestHandlerParameter();
				populateParameter(parameterNode,restParameter);
				restParameters.add(restParameter);
		  } 
			// As with templates, an empty parameter list is not set on the handler.
			if (! restParameters.isEmpty()) {
			handler.setParameters(restParameters);
			}
 	     }	 
		
	}

	private void populateParameter(Node parameterNode,	RestHandlerParameter restParameter) {
	      
		 restParameter.setBindVariable(XMLHelper.getAttributeNode(parameterNode, "name"));
		 restParameter.setName(XMLHelper.getAttributeNode(parameterNode, "aliasing"));
         // Access defaults to IN; only IN_OUT and OUT, ignoring case, change it.
         ACCESS_METHOD_TYPE access = ACCESS_METHOD_TYPE.IN;
		 String accessMethod = XMLHelper.getAttributeNode(parameterNode, "access");
		 if (!RestUtils.emptyValue(accessMethod)) {
			  if (accessMethod.equalsIgnoreCase(ACCESS_METHOD_TYPE.IN_OUT.getType())) {
				  access = ACCESS_METHOD_TYPE.IN_OUT;  
			  } else if (accessMethod.equalsIgnoreCase(ACCESS_METHOD_TYPE.OUT.getType())) {
				  access =  ACCESS_METHOD_TYPE.OUT;
			  }
		 } 
		 restParameter.setAccessMethod(access);
		 // Source defaults to HTTP_HEADER. A URI_TEMPLATE source becomes RESPONSE when access is
		 // OUT, so access must be worked out first.
		 SOURCE_TYPE source = SOURCE_TYPE.HTTP_HEADER;
		 String sourceType = XMLHelper.getAttributeNode(parameterNode, "source");
		 if (! RestUtils.emptyValue(sourceType)) {
			  if (sourceType.equalsIgnoreCase(SOURCE_TYPE.URI_TEMPLATE.getType())) {
				  if (access == ACCESS_METHOD_TYPE.OUT) {
					  source = SOURCE_TYPE.RESPONSE;
				  } else {  
				  source = SOURCE_TYPE.URI_TEMPLATE;
				  }
			  }
		 } 
		 restParameter.setSourceType(source);
		 // Data type defaults to STRING when the attribute is missing or matches none of the five
		 // other types.
		 DATA_TYPE type = DATA_TYPE.STRING;
		 String dataType = XMLHelper.getAttributeNode(parameterNode, "type");
		 if (! RestUtils.emptyValue(dataType)) {
			 if (dataType.equalsIgnoreCase(DATA_TYPE.INTEGER.getType())) {
				 type = DATA_TYPE.INTEGER;
			 } else if (dataType.equalsIgnoreCase(DATA_TYPE.BOOLEAN.getType())) {
				 type = DATA_TYPE.BOOLEAN;
			 } else if (dataType.equalsIgnoreCase(DATA_TYPE.DOUBLE.getType())) {
				 type = DATA_TYPE.DOUBLE;
			 } else if (dataType.equalsIgnoreCase(DATA_TYPE.TIMESTAMP.getType())) {
				 type = DATA_TYPE.TIMESTAMP;
			 } else if (dataType.equalsIgnoreCase(DATA_TYPE.RESULTSET.getType())) {
				 type = DATA_TYPE.RESULTSET;
			 }
		 }
		 restParameter.setDataType(type);

	}

	/**
	 * Splits on commas with no trimming, so "a, b" gives ["a", " b"] and an empty string gives one
	 * empty entry; null gives null.
	 */
	private List<String> createList(String list) {
		if (list == null) {
			return null;
		}
		List<String> types = new ArrayList<String>();
		String [] values = list.split(",");
		for (String value: values) {
		types.add(value);
		}
		return types;
		
	}

    
 }
