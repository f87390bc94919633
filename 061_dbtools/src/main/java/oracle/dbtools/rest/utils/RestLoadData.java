package oracle.dbtools.rest.utils;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestSchema;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.ide.Context;
import oracle.ide.model.Element;

/**
 * This class reads the REST object classes and maps them into
 * the Rest runtime object model.
 */
public class RestLoadData
{
    //
    // Attribute names constants for Schema
    //
  public static final String PARSING_SCHEMA = "PARSING_SCHEMA";
  public static final String URL_MAPPING    = "URL_MAPPING";
  public static final String PATTERN        = "PATTERN";              
  public static final String SCHEMA_STATUS  = "SCHEMA_STATUS";        
  public static final String AUTO_REST_AUTH = "AUTO_REST_AUTH";        
  public static final String ORDS_VERSION   = "ORDS_VERSION";

  //
  // Attribute name constants for Module
  //
  public static final String MODULE_NAME    = "MODULE_NAME";
  public static final String URI_PREFIX     = "URI_PREFIX";

  //
  // Attribute name Constants for Template
  //
  public static final String TEMPLATE_ID    = "TEMPLATE_ID";
  public static final String URI_TEMPLATE   = "URI_TEMPLATE";

  //
  // Attribute name constants for Handler
  //
  public static final String METHOD         = "METHOD";

  //
  // Attribute name constants for Privilege
  //
  public static final String PRIVILEGE_NAME        = "PRIVILEGE_NAME";
  public static final String SELECTED_MODULE_NAMES = "SELECTED_MODULE_NAMES";
  public static final String ROLE_NAME             = "NAME";

  // Module attributes
  private static final String ITEMS_PER_PAGE = "ITEMS_PER_PAGE";
  private static final String MODULE_COMMENTS = "MODULE_COMMENTS";
  private static final String ORIGINS_ALLOWED = "ORIGINS_ALLOWED";
  private static final String STATUS = "STATUS";

  // Template attributes
  private static final String ETAG_TYPE = "ETAG_TYPE";
  private static final String ETAG_QUERY = "ETAG_QUERY";
  private static final String PRIORITY="PRIORITY";
  private static final String TEMPLATE_COMMENTS = "TEMPLATE_COMMENTS";

  // Handler attributes
  private static final String HANDLER_COMMENTS = "HANDLER_COMMENTS";
  private static final String HANDLER_ITEMS_PER_PAGE = "HANDLER_ITEMS_PER_PAGE";
  private static final String MIMES_ALLOWED = "MIMES_ALLOWED";
  private static final String SOURCE = "SOURCE";
  private static final String SOURCE_TYPE = "SOURCE_TYPE";
  
  // Parameter
  private static final String ACCESS_METHOD = "ACCESS_METHOD";
  private static final String BIND_VARIABLE_NAME = "BIND_VARIABLE_NAME";
  private static final String PARAMETER_COMMENTS = "PARAMETER_COMMENTS";
  private static final String PARAMETER_NAME = "PARAMETER_NAME";
  private static final String PARAM_SOURCE_TYPE="SOURCE_TYPE";
  private static final String PARAM_TYPE = "PARAM_TYPE";

  // Privilege
  private static final String DESCRIPTION = "DESCRIPTION";
  private static final String LABEL = "LABEL";
  private static final String PATTERNS = "PATTERNS";
  private static final String PRIVILEGE_COMMENTS = "PRIVILEGE_COMMENTS";
  private static final String SELECTED_ROLE_NAMES = "SELECTED_ROLE_NAMES";

  /**
   * Create a RestSchema object from a DBObject representation
   * of the related REST object
   * @param dbObject
   * @return
   */
  public static RestSchema createRestSchema(DBObject dbObject) {
      RestLoadData rr = new RestLoadData();
      return rr.createSchema(dbObject, null, true);
  }
  
  /**
   * Create a RestSchema object from a NavigatorTreeNode
   * representing a REST_SCHEMA connection in the navigator tree.
   * @param treeNode
   * @return
   */
  public static RestSchema createRestSchema(NavigatorTreeNode treeNode) {
      RestSchema restSchema = null;
      Object element = null;
      // A node with loaded children is read from memory. Otherwise the folder's first database
      // child instance supplies the schema.
      if (treeNode.getChildCount() > 0) {
          RestLoadData rr = new RestLoadData();
          restSchema = rr.getSchema(treeNode);
      }
      else {
          element = treeNode.getElement();
          RestLoadData rr = new RestLoadData();
          restSchema = rr.loadSchema((ObjectFolder)element);
      }
      return restSchema;
  }
    
  /**
   * Create a RestModule model containing the current REST_TEMPLATE, REST_HANDLER
   * in/for the given navigator tree general information
   * @param ctx The ADE/navigator context
   * @return A RestModule value object instance; null if no data can be found
   */
  public static RestModule createRestModuleTemplateHandler(Context ctx) {
      RestLoadData rr = new RestLoadData();
      // An excludeTemplateId of 0 keeps every template.
      return rr.createModuleTemplateHandler(ctx,0);      
  }

  /**
   * Create a RestModule model containing all templates and handlers 
   * associated for the given REST_MODULE
   * 
   * As we can provide a module object instance from multiple contexts
   * we have both options supported.
   * 
   * @param dbObjectInstance
   * @return
   */
  public static RestModule createRestModuleTemplatesHandlers(DBObjectInstance dbObjectInstance) {
      RestLoadData rr = new RestLoadData();
      return rr.createModuleTemplatesHandlers(dbObjectInstance);      
  }
  
  public static RestModule createRestModuleTemplatesHandlers(DBObject dbObject) {
      RestLoadData rr = new RestLoadData();
      return rr.createModuleTemplatesHandlers(dbObject);      
  }

  /**
   * Create a RestModule model containing all templates and handlers 
   * associated for the given REST_MODULE .Do not create excludeTemplateId 
   * from the modules and templates associatd with the given REST_MODULE 
   * 
   * @param ctx The ADE/navigator context
   * @param excludeTemplateId Exclude the template with this id from the model;
   *                          if set to 0, include all templates
   * @return
   */
  public static RestModule createModuleTemplateHandlerExcludeTemplate(Context ctx, long excludeTemplateId) {
      RestLoadData rr = new RestLoadData();
      return rr.createModuleTemplateHandler(ctx,excludeTemplateId);      
  }

  /**
   * Create a RestModule object from the given DBOject
   * @param dbObject
   * @return
   */
  public static RestModule createRestModule(DBObject dbObject) {
      RestLoadData rr = new RestLoadData();
      return rr.createModule(dbObject, null, true);
  }
  
  /**
   * Create RestModules from the given navigator treeNode provided
   * they exist.
   * 
   * The modules can be filtered by passing an array of acceptable
   * module names/identifiers.
   * If there are no module names, then all module objects should
   * be returned.
   * 
   * @param treeNode
   * @param modules
   * @return
   */
  public static List<RestModule> createModules(NavigatorTreeNode treeNode,  List<String> modules) {
      List<RestModule> restModules = new ArrayList<RestModule>();
      // Expanded nodes are read from the tree. Collapsed ones are read from the folder instance in
      // the database.
      if (treeNode.getChildCount() > 0) {
          RestLoadData rr = new RestLoadData();
          restModules = rr.getModules(treeNode, modules);
      }
      else {
          restModules = loadModules((ObjectFolder)treeNode.getElement(), modules);
      }
      return restModules;
  }
  
  /**
   * Create a RestTemplate object from the given ADE/navigator context
   * describing REST_HANDLERS. However any handler matching the
   * given method name will not be included.
   * 
   * @param context ADE/navigator context for a REST_HANDLER node
   * @param excludeMethod Exclude this method/uri_template from the model 
   * @return
   */
  public static RestTemplate createTemplateHandlerExcludMethod(Context context, String excludeMethod) {
      RestLoadData rr = new RestLoadData();
      return rr.creatTemplateHandlers(context, excludeMethod);
  }
  
  /**
   * Create a RestTemplate model object from a given DBObject
   * representing a REST_TEMPLATE object
   *  
   * @param dbObject
   * @return
   */
  public static RestTemplate createRestTemplate(DBObject dbObject) {
      RestLoadData rr = new RestLoadData();
      return rr.createTemplate(dbObject);
  }
  
  /**
   * Create a RestResourceHandler  value object from the
   * given dbObject describing a REST_HANDLER
   * @param dbObject REST_HANDLER
   * @return
   */
  public static RestResourceHandler createRestHandler(DBObject dbObject) {
      RestLoadData rr = new RestLoadData();
      return rr.createHandler(dbObject);
  }
  
  /**
   * Create RestResourceHandlers  value objects from the
   * given ADE/navigator context
   * 
   * @param context ADE/navigator context, holding the REST_TEMPLATE
   * @return
   */
  public static List<RestResourceHandler> createRestHandlers(Context context) {
      RestLoadData rr = new RestLoadData();
      return rr.createHandlers(context);
  }
  
  /**
   * Create a list of RestTemplates , and their handlers for all
   * REST_TEMPLATES associated with the REST MODULE represented
   * by the given context
   * @param context ADE/navigator context for a REST_MODULE
   * @return
   */
  public static List<RestTemplate> createRestTemplatesHandlers(Context context) {
      RestLoadData rr = new RestLoadData();
      return rr.createTemplatesHandlers(context);
  }
  
  /**
   * Create a RestPriviledge model object from the given
   * dbObject describing a REST_PRIVILEGE.
   * @param dbObject REST_PRIVILEGE
   * @return
   */
  public static RestPrivilege createRestPrivilege(DBObject dbObject) {
      RestLoadData rr = new RestLoadData();
      return rr.createPrivilege(dbObject, null, true);
  }
  
  /**
   * Create a RestPriviledge model object from the given
   * dbInstance describing a REST_PRIVILEGE.
   * @param dbChildIntance REST_PRIVILEGE
   * @return
   */
  public static RestPrivilege createRestPrivilege(DBChildInstance dbChildIntance) {
      RestLoadData rr = new RestLoadData();
      // Built from the child instance's properties instead of a DBObject dictionary.
      return rr.createPrivilege(null, dbChildIntance, false);
  }

  /**
   * Loads the previously associated REST Module names and prefixes for which we are
   * creating a template.
   * If the module identifier and prefix are not set then the associated properties are not set.
   * 
   * @param treeNode the new template node
   * @param moduleNames  used to return the previously set Module
   *  names
   * @param prefixes used to return the previously set Module prefixes.
   * @param currentTemplateName the current template name
   */
  public static void retreiveRestModuleNamesUriPrefixes(NavigatorTreeNode treeNode, List<String> moduleNames, List<String> prefixes, String currentTemplateName) {
      RestLoadData rr = new RestLoadData();
      rr.retreiveModuleNamesUriPrefixes(treeNode, moduleNames, prefixes, currentTemplateName);
  }
  
  /**
   * Get a list of previously associated uri templates. This can be used to check that
   * any new or updated uri template is unique in the given module. 
   * 
   * If no tempaltes exist then the uris will be empty.
   * 
   * @param treeNode the new template node
   * @param uris  used to return the previously set uri templates
   * @param currentTemplateName the current template we are modifying; we return all 
   *                            but the one passed in
   */
  public static void retreiveRestTemplateUris(NavigatorTreeNode treeNode, List<String> uris, String currentTemplateName) {
      RestLoadData rr = new RestLoadData();
      rr.retreiveTemplateUris(treeNode, uris, currentTemplateName);
  }
 
  //
  // Various utilities methods
  //


  /**
   * Create a RestSchema object from a NavigatorTreeNode
   * @param child
   * @return
   */
  private RestSchema getSchema(NavigatorTreeNode child) {
      RestSchema restSchema = null;
      if (child != null && child.getChildCount() > 0) {
          // Only the first child carries the schema attributes. Any other children are ignored.
          NavigatorTreeNode firstchild = (NavigatorTreeNode)child.getFirstChild();
          Element el = firstchild.getElement();
          if (el != null) {
              DBObject dbObj = new DBObject(el);
              if (dbObj != null) {
                  restSchema = createSchema(dbObj, null, true);
              }
          }
      }
      return restSchema;
  }
    
  /**
   * Create a RestSchema object from an ObjectFolder
   * @param f
   * @return
   */
  private RestSchema loadSchema(ObjectFolder f) {
      RestSchema restSchema = null;
      try {
          List instances = f.getFolderInstance().listChildren();
          // Only the first listed instance is used. No children gives a null schema.
          if (instances != null && instances.size() > 0) {
              DBObjectInstance obj = (DBObjectInstance)instances.get(0);
              restSchema = createSchema(null, obj, false);
          }
      }
      catch (Exception e) {
          Logger.getLogger(RestLoadData.class.getName()).log(Level.WARNING, e.getLocalizedMessage(), e);          
      }
      return restSchema;
  }
    
  /**
   * Create a RestSchema object from the given DBObject or DBChildInstance
   * describing a REST_SCHEMA
   * @param dbObject Not null if dbObj, otherwise may be null
   * @param instance Not null if dbInstance, otherwise may be null
   * @param isDBObject We can start from different model types.
   *                 
   * @return
   */
  private RestSchema createSchema(DBObject dbObject, DBChildInstance instance, boolean isDBObject) {
      boolean isDerivedFromDBObject = isDBObject;
      Map dictionary = null;
      // With isDBObject true, values come from the DBObject dictionary. Otherwise they come from
      // the child instance properties. A missing source returns null.
      if (isDerivedFromDBObject) {
          if (dbObject == null) {
              return null;
          }
          dictionary = dbObject.getDictionary();
          if (dictionary == null) {
              return null;
          }
      }
      else {
          if (instance == null) {
              return null;
          }
      }
      // Attributes that are absent stay null and are passed to RestSchema as null.
      String parsingSchema=null, urlMapping=null, pat=null, status=null, authRest=null, ordsVersion=null;
      parsingSchema = isDBObject ? (String)dictionary.get(PARSING_SCHEMA) :(String)instance.getProperty(PARSING_SCHEMA);
      urlMapping = isDBObject ? (String)dictionary.get(URL_MAPPING) : (String)instance.getProperty(URL_MAPPING);
      pat = isDBObject ? (String)dictionary.get(PATTERN) : (String)instance.getProperty(PATTERN);
      status = isDBObject ? (String)dictionary.get(SCHEMA_STATUS) : (String)instance.getProperty(SCHEMA_STATUS);
      authRest = isDBObject ? (String)dictionary.get(AUTO_REST_AUTH) : (String)instance.getProperty(AUTO_REST_AUTH);
      ordsVersion = isDBObject ? (String)dictionary.get(ORDS_VERSION) :  (String)instance.getProperty(ORDS_VERSION);
      return new RestSchema(parsingSchema, urlMapping, pat, status, authRest, ordsVersion);
  }

  /** 
   * @param ctx The Navigator/ADE navigator tree context - a REST_TEMPLATE or REST_HANDLER
   * @param excludeTemplateId a template which we wish to exclude from generating the
   *   RestModule model, with all templates, handlers etc
   * @return
   */
  private RestModule createModuleTemplateHandler(Context ctx, long excludeTemplateId) {
      DBObject dbObject = (DBObject)ctx.getProperty("ObjectAction.DBOBJECT");
      RestModule restModule = null;  
      if (dbObject != null ) {
          NavigatorTreeNode treeNode = RestUtils.findTreeNode(ctx);
          
          // objects defined in the tree hierarchy can be loaded via hierarchy in the navigtor
          if (dbObject.getObjectType().equals("REST_TEMPLATE")) {
              treeNode = (NavigatorTreeNode)treeNode.getParent();
          }
          restModule = createModule(dbObject, null, true);
          if (restModule != null) {
              List<RestTemplate> templates = null;
              // Expanded tree nodes already hold their children in memory. Collapsed ones are
              // loaded from the database instance instead.
              boolean useMemory = treeNode.getChildCount() > 0 ? true : false;
              if (useMemory) {
                  templates = createTemplatesHandlers(treeNode, excludeTemplateId);
              }
              else {
                  Element el = treeNode.getElement();
                  ObjectNode on = (ObjectNode)el;
                  DBObjectInstance nodeInstance = on.getNodeInstance();
                  if (nodeInstance != null) {
                      templates = loadTemplatesHandlers(nodeInstance,excludeTemplateId);
                  }
              }
              // templates may be null here, for example when the node has no instance or loading
              // failed, and it is set as is.
              restModule.setTemplates(templates);
          }
      }

      return restModule;
  }

  /**
   * Create a RestModule representing a Module with the informaion
   * from the associated DBObject (module) and its REST_TEMPLATE objects
   * and REST_HANDLER objects
   * 
   * @param moduleObject An established REST_MODULE DBObject
   * @return
   */
  // DBObject is available - .e.g a REST_MODULE was selected in editor or menu
  private RestModule createModuleTemplatesHandlers(DBObject moduleObject) {

      RestModule module = null;
      
      if (moduleObject != null) {
          // 1 - find the moduleNode in the menu tree - need to create an RestModule model
          NavigatorTreeNode moduleNode = RestUtils.findTreeNode(moduleObject);
          // 2 - create a RestModule model
          module = createModule(moduleObject, null, true);
          // Without a tree node the module is still returned, but without templates.
          if (moduleNode != null) {
              // 3 - create a fully populated RestTemplate and its approriate RestResourceHandlers
              List<RestTemplate> restTemplates;
              boolean useMemory = moduleNode.getChildCount() > 0 ? true : false;
              if (useMemory) {
                  restTemplates = createTemplatesHandlers(moduleNode, 0);
              }
              else {
                  DBObjectInstance nodeInstance = ((ObjectNode)moduleNode.getElement()).getNodeInstance();
                  restTemplates = loadTemplatesHandlers(nodeInstance,0);
              }
              // 4 - and add them to the module
              module.setTemplates(restTemplates);
          }
          else {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "The moduleNode is null.");              
          }
      }
      return module;
  }

  private RestModule createModuleTemplatesHandlers(DBObjectInstance moduleInstance) {

      RestModule module = null;
      
      if (moduleInstance != null) {
          // 1 - create a RestModule value object
          //     from the info associated with the moduleInstance
          module = createModule(null, moduleInstance, false);
          if (module != null) {
              // 2 - create a fully populated RestTemplate and its appropriate RestResourceHandlers
              List<RestTemplate> restTemplates = loadTemplatesHandlers(moduleInstance,0);
              // Templates are set only when at least one was found, so a module with none keeps
              // its default value.
              if (restTemplates != null && !restTemplates.isEmpty()) {
                  // 3 - and add them to the module
                  module.setTemplates(restTemplates);
              }
          }
      }
      return module;
  }

  /**
   * Create all REST models modules, templates and handlers associated for the 
   * associated list of modules.
   * 
   * If the moduleNames has entries then only create the 
   * associated modules with any templates/handlers; otherwise create all modules
   * @param associatedModuleNames matching REST_MODULE names
   * @param connNode REST_SCHEMA parent of the selected objects 
   * @return
   */
  public static List<RestModule> loadModules(ObjectFolder connNode, List<String> associatedModuleNames) {
      List<RestModule> restModules = new ArrayList<RestModule>();
      // A null or empty name list means no filtering, and every module is loaded.
      boolean filter = associatedModuleNames != null && !associatedModuleNames.isEmpty();
      try {
          List instances = connNode.getFolderInstance().listChildren();
          for (Object instance : instances) {
              DBChildInstance instance1 = (DBChildInstance)instance;
              // Module nodes are looked up by ROLE_NAME, which is the key "NAME", not MODULE_NAME.
              // Children without it are ignored.
              String moduleName = (String)instance1.getProperty(ROLE_NAME);
              if (moduleName != null) {
                  DBObjectInstance moduleInstance = null;
                  if (filter) {
                     if (associatedModuleNames.contains(moduleName)) {
                        moduleInstance = (DBObjectInstance)instance1;
                     }
                  }
                  else {
                      moduleInstance = (DBObjectInstance)instance1;
                  }
                  if (moduleInstance != null) {
                      RestModule restModule = createRestModuleTemplatesHandlers(moduleInstance);
                      if (restModule != null) {
                          restModules.add(restModule);
                      }
                     
                  }
              }
          }
      }
      catch (Exception e) {
          Logger.getLogger(RestLoadData.class.getName()).log(Level.WARNING, e.getLocalizedMessage(), e);          
      }
      return restModules;
   }
  
  /**
   * Get our modules, if no modules list is supplied
   * return them all , otherwise just the defined one's specified
   * by module names
   * @param modulesNode The node whose children are the modules from which we will
   * construct the model elements; each module includes its sub-elems like REST_TEMPLATE,
   * REST_HANDLER etc.
   * @param moduleNames the module names to include
   * @return
   */
  private List<RestModule> getModules(NavigatorTreeNode modulesNode, List<String> moduleNames) {
      List<RestModule> restModules = new ArrayList<RestModule>();
      boolean filter = moduleNames != null && !moduleNames.isEmpty();
      if (modulesNode != null) {
          // we are a tree node
          DBObject dbObject;
         
          for (Enumeration e = modulesNode.children(); e.hasMoreElements(); ) {
              NavigatorTreeNode child = (NavigatorTreeNode)e.nextElement();
              Object el = child.getElement();
              if ((el != null) )  {
                  dbObject = new DBObject((Element)el);
                  if (dbObject != null) {
                      Map dictionary = dbObject.getDictionary();
                      if (dictionary == null) {
                          // One child without a dictionary aborts the whole call with null,
                          // discarding the modules already collected.
                          return null;
                      }
                      Set keySet = dictionary.keySet();
                      if (keySet != null) {
                          if (keySet.contains(MODULE_NAME)) {
                              String moduleName = (String)dictionary.get(MODULE_NAME);
                              // Nodes with an empty module name are skipped even when no filter is
                              // given.
                              if (RestUtils.nullOrEmpty(moduleName)) {
                                  continue;
                              }
                              RestModule restModule = null;
                              if (filter) {
                                  if (moduleNames.contains(moduleName)) {
                                      restModule = createRestModuleTemplatesHandlers(dbObject);
                                  }
                              }
                              else {
                                      restModule = createRestModuleTemplatesHandlers(dbObject);
                              }
                              if (restModule != null) {
                                  restModules.add(restModule);
                              }
                          }
                      }
                  }
              }
          }
      }
      return restModules;
  }

  private List<RestTemplate> loadTemplatesHandlers(DBObjectInstance moduleInstance, long excludeTemplateId) {
      List<RestTemplate> restTemplates = new ArrayList<RestTemplate>();
      try {
          if (moduleInstance != null) {
              List templateInstances = moduleInstance.listChildren("REST_TEMPLATE");
              if (templateInstances != null && !templateInstances.isEmpty()) {
                  for (Object templateInstance : templateInstances) {
                      DBChildInstance templateChildInstance = (DBChildInstance)templateInstance;
                      String uriTemplate = (String)templateChildInstance.getProperty(URI_TEMPLATE);
                      long templateId = -1;
                      Object t = templateChildInstance.getProperty(TEMPLATE_ID);
                      if (t != null && t instanceof BigDecimal) {
                          templateId = ((BigDecimal)t).longValue();
                      } else {
                          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot obtain the template id for the resource template");              
                      }

                      // We may exclude a specific template from the generated data model
                      if (RestUtils.emptyValue(uriTemplate) || ((excludeTemplateId != 0) && (excludeTemplateId == templateId))) {
                           continue;
                      }
                      RestTemplate restTemplate = createTemplate(templateChildInstance);
                      if (restTemplate != null) {
                          restTemplates.add(restTemplate);
                          List<RestResourceHandler> handlers = loadHandlers((DBObjectInstance)templateChildInstance);
                          if (handlers != null && !handlers.isEmpty()) {
                              restTemplate.setResourceHandlers(handlers);
                          }
                      }
                  }
              }
          }
      } catch (Exception e) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);          
          // Any failure while listing templates returns null rather than a partial list. Callers
          // such as createModuleTemplatesHandlers therefore leave the templates unset.
          return null;
      }
      return restTemplates;
  }

  private List<RestResourceHandler> loadHandlers(DBObjectInstance templateInstance) {
      List<RestResourceHandler> restHandlers = new ArrayList<RestResourceHandler>();
      if (templateInstance != null) {
          RestResourceHandler handler = null;
          List handlerInstances = null;
          try {
              handlerInstances = templateInstance.listChildren("REST_HANDLER");  
          } catch (Exception e) {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);          
              // A failure to list children returns null, while an instance with no handlers
              // returns an empty list. Callers check for both.
              return null;
          }
          if (handlerInstances != null) {
              for (Object handlerInstance : handlerInstances) {                  
                  DBChildInstance handlerChildInstance = (DBChildInstance)handlerInstance;
                  String t = (String)handlerChildInstance.getProperty(METHOD);
                  // Handlers without a METHOD are skipped, so every loaded handler has a method
                  // type.
                  if (RestUtils.emptyValue(t)) {
                      continue;
                  }
                  handler = createHandler(null, handlerChildInstance, false);
                  if (handler != null) {
                      restHandlers.add(handler);
                  }
              }
          } else {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot get the template's handlers.");                            
          }
      }
      return restHandlers;
  }

  private RestTemplate creatTemplateHandlers(Context context, String methodType) {
      DBObject dbObject = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
      NavigatorTreeNode treeNode = RestUtils.findTreeNode(context);

      RestTemplate restTemplate = null;
      if (dbObject != null) {
          // objects defined in the tree hierarchy can be loaded via hierarchy in the navigtor
          if (!dbObject.getObjectType().equals("REST_TEMPLATE") && dbObject.getObjectType().equals("REST_HANDLER")) {
              treeNode = (NavigatorTreeNode)treeNode.getParent();          
          }

          restTemplate = createTemplate(dbObject);
          for (Enumeration e = treeNode.children(); e.hasMoreElements(); ) {
              NavigatorTreeNode child = (NavigatorTreeNode)e.nextElement();
              Element el = child.getElement();
              // Skip the handler whose label matches the excluded method
              if (methodType != null && el.getShortLabel().equals(methodType)) { 
                  continue;
              }
              RestResourceHandler handler = createHandler(new DBObject(el));
              if (handler != null) {
                  // Handlers are keyed by method type, so two handlers with the same method
                  // collapse into one entry.
                  restTemplate.addResourceHandler(handler.getMethodType(), handler);
              }
          }
      }
      return restTemplate;
  }
  
  //RestTemplates are located on the DBChildInstances of the RestModule Object
  private List<RestTemplate> createTemplatesHandlers(Context context) {
      NavigatorTreeNode treeNode = RestUtils.findTreeNode(context);
      return createTemplatesHandlers(treeNode,0);
  }

  //RestResourceHandlers are located on the DBChildInstances of the RestTemplate Object
  private List<RestResourceHandler> createHandlers(Context ctx) {
	  NavigatorTreeNode parent = RestUtils.findTreeNode(ctx);
      // Only ObjectNode elements can carry handler children. Anything else yields null rather than
      // an empty list.
      if (parent != null && parent.getElement() instanceof ObjectNode) {
          return createHandlers(parent);
      }
      else {
          return null;
      }
  }

  //RestResourceHandlers are located on the DBChildInstances of the RestTemplate Object
  private List<RestResourceHandler> createHandlers(NavigatorTreeNode templateNode) {
      List<RestResourceHandler> htls = new ArrayList<RestResourceHandler>();
      if (templateNode != null && templateNode.getElement() instanceof ObjectNode) {
          // create from our model
          boolean useMemory = templateNode.getChildCount() > 0 ? true : false;
          if (useMemory) {
              for (Enumeration e = templateNode.children(); e.hasMoreElements(); ) {
                  NavigatorTreeNode hndlerNode = (NavigatorTreeNode)e.nextElement();
                  Element el = hndlerNode.getElement();
                  RestResourceHandler restResourceHandler = createHandler(new DBObject(el));
                  if (restResourceHandler != null) {
                      htls.add(restResourceHandler);
                  }
              }
          }
          else {
              // load from the db model elements
              DBObjectInstance instance = ((ObjectNode)templateNode.getElement()).getNodeInstance();
              htls = loadHandlers(instance);
          }
      }
      return htls;
  }


  /**
   * @param treeNode the REST_MODULE node whose child REST_TEMPLATES are added
   *                 to the model
   * @param excludeTemplateId a template which we wish to exclude from generating the
   *   RestModule model, with all templates, handlers etc.; if 0, include all templates
   * @return - a list of REST_TEMPLATES and their associated REST_HANDLERS
   */
  private List<RestTemplate> createTemplatesHandlers(NavigatorTreeNode treeNode, long excludeTemplateId) {
      List<RestTemplate> restTemplates = new ArrayList<RestTemplate>();
      DBObject dbObject;
      

      for (Enumeration e = treeNode.children(); e.hasMoreElements(); ) {
          NavigatorTreeNode templateNode = (NavigatorTreeNode)e.nextElement();
          Element el = templateNode.getElement();
          dbObject = new DBObject(el);
          
          // handle excludeTemplateId
          long templateId = -1;
          // getDictionary is assumed to be non-null here. A node without a dictionary would throw.
          Object v = dbObject.getDictionary().get(TEMPLATE_ID);
          if (v != null && v instanceof BigDecimal) {
              templateId = ((BigDecimal)v).longValue();
          }
          else {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot obtain the template id for the resource template");          
          }

          // We may exclude a specific template from the generated data model
          if ((excludeTemplateId != 0) && (excludeTemplateId == templateId)) {
               continue;
          }
          RestTemplate restTemplate = createTemplate(dbObject);
          if (restTemplate != null) {
              restTemplates.add(restTemplate);
              // Handlers are built from the template's own tree node, so they come from memory if
              // the node is expanded and from the database otherwise.
              List<RestResourceHandler> handlers = createHandlers(templateNode);
              if (handlers != null && handlers.size() > 0) {
                  restTemplate.setResourceHandlers(handlers);
              }
          }
      }
      return restTemplates;
  }

  /**
   * @param treeNode Current template node we wish to exclude from the returned data
   * @param moduleNames matching module names
   * @param prefixes their matching URI prefixes; if 0 then no prefixes defined
   */
  private void retreiveModuleNamesUriPrefixes(NavigatorTreeNode treeNode, List<String> moduleNames, List<String> prefixes, String excludeTemplateMethodType) {
      // treeNode is the template node, and its parent is the module whose children are scanned.
      // Children whose short label equals the excluded name are skipped, and only non-empty names
      // and prefixes are collected.
      NavigatorTreeNode moduleNode = (NavigatorTreeNode)treeNode.getParent();
      Element el;
      for (Enumeration e = moduleNode.children(); e.hasMoreElements(); ) {
          NavigatorTreeNode child = (NavigatorTreeNode)e.nextElement();
          el = child.getElement();
          // skip any method specified
          if (excludeTemplateMethodType != null && el.getShortLabel().equals(excludeTemplateMethodType)) { 
              continue;
          }
          DBObject dbObject = new DBObject(el);
          Map dictonary = dbObject.getDictionary();
          // getDictionary is assumed non-null for every child.
          if (dictonary.containsKey(MODULE_NAME)) {
              String o = (String)dictonary.get(MODULE_NAME);
              if (!RestUtils.nullOrEmpty(o)) {
                  moduleNames.add(o);
              }
          }
          if (dictonary.containsKey(URI_PREFIX)) {
              String o = (String)dictonary.get(URI_PREFIX);
              if (!RestUtils.nullOrEmpty(o)) {
                  prefixes.add(o);
              }
          }
      }
   }

  /**
   * @param treeNode Current template node we wish to exclude from the returned data
   * @param uris used to return the uri templates
   */
  private void retreiveTemplateUris(NavigatorTreeNode treeNode, List<String> uris, String excludeTemplateMethodType) {
      // The sibling template nodes under the same module are scanned. The one whose label matches
      // the excluded name is left out so that the current template does not conflict with itself.
      NavigatorTreeNode moduleNode = (NavigatorTreeNode)treeNode.getParent();
      Element el;
      for (Enumeration e = moduleNode.children(); e.hasMoreElements(); ) {
          NavigatorTreeNode child = (NavigatorTreeNode)e.nextElement();
          el = child.getElement();
          // skip any method specified
          if (excludeTemplateMethodType != null && el.getShortLabel().equals(excludeTemplateMethodType)) { 
              continue;
          }
          DBObject dbObject = new DBObject(el);
          Map dictonary = dbObject.getDictionary();
          if (dictonary.containsKey(URI_TEMPLATE)) {
              String o = (String)dictonary.get(URI_TEMPLATE);
              if (!RestUtils.nullOrEmpty(o)) {
                  uris.add(o);
              }
          }
       }
   }

  /**
   * Create a RestModule model object from the given DBObject describing a 
   * REST_MODULE or from the given DBInstance describing the same
   * 
   * Note: we do not populate templates 
   * @param  dbObject not null if isDBObject is true
   * @param  dbInteance not null if isDBObject is false
   * @return
   */
  private RestModule createModule(DBObject dbObject, DBChildInstance dbInteance, boolean isDBObject) {
      boolean isDerivedFromDBObject = isDBObject;
      Map dictionary = null;
      Set keySet = null;
      if (isDerivedFromDBObject) {
          if (dbObject == null) {
              return null;
          }
          dictionary = dbObject.getDictionary();
          if (dictionary == null) {
              return null;
          }
          else {
              keySet = dictionary.keySet();
          }
      }
      else {
          if (dbInteance == null) {
              return null;
          }
          keySet = dbInteance.getPropertyKeys();
      }

      RestModule restModule = new RestModule();
      String name=null, prefix=null, comments=null, publishedStatus=null;
      // Each attribute is read only when its key is present and set only when non-empty, so absent
      // or empty values keep the RestModule defaults.
      if (keySet.contains(MODULE_NAME)) {
          name = isDerivedFromDBObject ? (String)dictionary.get(MODULE_NAME) : (String)dbInteance.getProperty(MODULE_NAME);
          if (!RestUtils.nullOrEmpty(name)) {
              restModule.setName(name);
          }
      }
      if (keySet.contains(URI_PREFIX)) {
          prefix = isDerivedFromDBObject ? (String)dictionary.get(URI_PREFIX) : (String)dbInteance.getProperty(URI_PREFIX);
           if (!RestUtils.nullOrEmpty(prefix)) {
              restModule.setURIPrefix(prefix);
          }
      }
      if (keySet.contains(ITEMS_PER_PAGE)) {
          Object pagSize = isDerivedFromDBObject ? dictionary.get(ITEMS_PER_PAGE) : dbInteance.getProperty(ITEMS_PER_PAGE);
          // Page size may arrive as Long or as BigDecimal from the database. Any other type is
          // stored as 0.
          if (pagSize != null) {
              long lvalue = 0;
              if (pagSize instanceof Long) {
                  lvalue = (Long)pagSize;
              }
              else if (pagSize instanceof BigDecimal) {
                  lvalue = ((BigDecimal)pagSize).longValue();
              }
              restModule.setPaginationSize(lvalue);
          }
      }
      if (keySet.contains(STATUS)) {
          publishedStatus = isDerivedFromDBObject ? (String)dictionary.get(STATUS) : (String)dbInteance.getProperty(STATUS);
          if (!RestUtils.nullOrEmpty(publishedStatus)) {
              restModule.setPublished(publishedStatus);
          }
      }
      if (keySet.contains(ORIGINS_ALLOWED)) {
          String origins = isDerivedFromDBObject ? (String)dictionary.get(ORIGINS_ALLOWED) : (String)dbInteance.getProperty(ORIGINS_ALLOWED);
          if (!RestUtils.nullOrEmpty(origins)) {
              // Origins are stored as a comma-separated string. For example "a,b" gives [a, b].
              restModule.setOrigins(createList(origins.trim()));
          }
      }
      if (keySet.contains(MODULE_COMMENTS)) {
          comments = isDerivedFromDBObject ? (String)dictionary.get(MODULE_COMMENTS) : (String)dbInteance.getProperty(MODULE_COMMENTS);;
          if (!RestUtils.nullOrEmpty(comments)) {
              restModule.setComments(comments);          
          }
      }
      return restModule;
  }

  private RestTemplate createTemplate(DBObject dbObject) {
      return createTemplate(dbObject,null,true);
  }

  private RestTemplate createTemplate(DBChildInstance instance) {
      return createTemplate(null,instance,false);
  }

  private RestTemplate createTemplate(DBObject dbObject, DBChildInstance instance, boolean isDBObject) {
      boolean isDerivedFromDBObject = isDBObject;
      Map dictionary = null;
      Set keySet = null;
      if (isDerivedFromDBObject) {
          if (dbObject == null) {
              return null;
          }
          dictionary = dbObject.getDictionary();
          if (dictionary == null) {
              return null;
          }
          else {
              keySet = dictionary.keySet();
          }
      }
      else {
          if (instance == null) {
              return null;
          }
          keySet = instance.getPropertyKeys();
      }
      RestTemplate restTemplate = new RestTemplate();
      String uriPatterm=null,  entityTag=null, entityTagQuery=null, comments=null;
      if (keySet.contains(URI_TEMPLATE)) {
          uriPatterm = isDerivedFromDBObject ? (String)dictionary.get(URI_TEMPLATE) : (String)instance.getProperty(URI_TEMPLATE);
          if (!RestUtils.nullOrEmpty(uriPatterm)) {
              restTemplate.setURIPattern(uriPatterm);
          }
      }
      if (keySet.contains(PRIORITY)) {
          Object p = isDerivedFromDBObject ? dictionary.get(PRIORITY) : instance.getProperty(PRIORITY);
          if (p != null) {
              // Priority is accepted as Integer or BigDecimal. Other types become 0, and a
              // BigDecimal is truncated by intValue.
              int pvalue = 0;
              if (p instanceof Integer) {
                  pvalue = (Integer)p;
              }
              else if (p instanceof BigDecimal){
                  pvalue = ((BigDecimal)p).intValue();
              }
              restTemplate.setPriority(pvalue);
          }
      }
      if (keySet.contains(ETAG_TYPE)) {
          entityTag = isDerivedFromDBObject ? (String)dictionary.get(ETAG_TYPE) : (String)instance.getProperty(ETAG_TYPE);;
          if (!RestUtils.nullOrEmpty(entityTag)) {
              restTemplate.setEntityTag(entityTag);
          }
      }
      if (keySet.contains(ETAG_QUERY)) {
          entityTagQuery = isDerivedFromDBObject ? (String)dictionary.get(ETAG_QUERY) : (String)instance.getProperty(ETAG_QUERY);
          if (!RestUtils.nullOrEmpty(entityTagQuery)) {
              restTemplate.setEntityTagQuery(entityTagQuery);
          }
      }
      if (keySet.contains(TEMPLATE_COMMENTS)) {
          comments = isDerivedFromDBObject ? (String)dictionary.get(TEMPLATE_COMMENTS) : (String)instance.getProperty(TEMPLATE_COMMENTS);
          if (!RestUtils.nullOrEmpty(comments)) {
              restTemplate.setComments(comments);
          }
      }
      return restTemplate;
  }

  private RestResourceHandler createHandler(DBObject dbObject) {
      return createHandler(dbObject,null,true);
  }

  private RestResourceHandler createHandler(DBObject dbObject, DBChildInstance instance, boolean isDBObject) {
      boolean isDerivedFromDBObject = isDBObject;
      Map dictionary = null;
      Set keySet = null;
      if (isDerivedFromDBObject) {
          if (dbObject == null) {
              return null;
          }
          dictionary = dbObject.getDictionary();
          if (dictionary == null) {
              return null;
          }
          else {
              keySet = dictionary.keySet();
          }
      }
      else {
          if (instance == null) {
              return null;
          }
          keySet = instance.getPropertyKeys();
      }

      RestResourceHandler htl = new RestResourceHandler();
      Object o = null;
      if (keySet.contains(METHOD )) {
          o = isDBObject ? dictionary.get(METHOD) : instance.getProperty(METHOD);
          if (!RestUtils.nullOrEmpty((String)o)) {
              htl.setMethodType((String)o);
          }
      }
      if (keySet.contains(SOURCE_TYPE)) {
          o = isDBObject ? dictionary.get(SOURCE_TYPE) : instance.getProperty(SOURCE_TYPE);
          if (!RestUtils.nullOrEmpty((String)o)) {
              htl.setSourceType((String)o);
          }
      }
      if (keySet.contains(SOURCE)) {
          final Clob c = (Clob)(isDBObject ? dictionary.get(SOURCE ) : instance.getProperty(SOURCE));
          // stays null if the source cannot be read
          String s = null;
          try {
              // Clob positions are 1-based. The length is cast to int, so a source longer than
              // Integer.MAX_VALUE characters would wrap to a wrong length.
              s = c.getSubString(1, (int)c.length());
          } catch (SQLException e) {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);                            
          }
          if (!RestUtils.nullOrEmpty(s)) {
              htl.setSQL(s);
          }
      }
      // o is reset before each remaining attribute so that a value read for one key cannot leak
      // into the next.
      o = null;
      if (keySet.contains(HANDLER_ITEMS_PER_PAGE)) {
          o = isDBObject ? dictionary.get(HANDLER_ITEMS_PER_PAGE) : instance.getProperty(HANDLER_ITEMS_PER_PAGE);
          if (o != null) {
              // Accepted as Long or BigDecimal. Any other non-null type is stored as 0.
              long lpage = 0;
              if (o instanceof Long) {
                  lpage = (Long)o;
              }            
              else if (o instanceof BigDecimal) {
                  lpage = ((BigDecimal)o).longValue();
              }            
              htl.setPaginationSize(lpage);
          }
      }
      o = null;
      if (keySet.contains(MIMES_ALLOWED)) {
          o = isDBObject ? dictionary.get(MIMES_ALLOWED ) :  instance.getProperty(MIMES_ALLOWED);
          if (!RestUtils.nullOrEmpty((String)o)) {
              // Mime types are a comma-separated list, as with module origins.
              htl.setMimeTypes(createList(((String)o).trim()));
          }
      }
      o = null;
      if (keySet.contains(HANDLER_COMMENTS)) {
          o = isDBObject ? dictionary.get(HANDLER_COMMENTS) : instance.getProperty(HANDLER_COMMENTS);
          if (!RestUtils.nullOrEmpty((String)o)) {
              htl.setComments((String)o);
          }
      }

      try {
          List parmList = null;
          DBObjectInstance i = null;
          if (isDBObject) {
              // With a DBObject, the parameters come from the node instance behind the tree node.
              // With a child instance, that instance itself is cast and used. Any failure here
              // only drops the parameters, and the handler is still returned.
              i = ((ObjectNode)(dbObject.getNode())).getNodeInstance();
          }
          else {
              i = (DBObjectInstance)instance;
          }
          if (i != null) {
              parmList = createParameters(i);
              if (parmList != null && !parmList.isEmpty()) {
                  htl.setParameters(parmList);
              }
          }
      } catch (Exception e) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);              
      }
   
      return htl;
  }

  private List<RestHandlerParameter> createParameters(DBObjectInstance instance) {
      try {
          if (instance == null) {
              return null;
          }
          List children = instance.listChildren("REST_PARAMETER");
          if (children == null || children.isEmpty()) {
              // No REST_PARAMETER children returns null, not an empty list.
              return null;
          }
          List<RestHandlerParameter> list = new ArrayList<RestHandlerParameter>();
          for (Object childInstance : children) {
              DBChildInstance chInstance = (DBChildInstance)childInstance;
              // A parameter can be null only if chInstance is null. The list may then contain null
              // entries.
              list.add(createParameter(null,chInstance,false));
          }
          return list;
      } catch (Exception e) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
      }      
      return null;
  }

  private RestHandlerParameter createParameter(DBObject dbObject,DBChildInstance instance, boolean isDBObject) {
      boolean isDerivedFromDBObject = isDBObject;
      Map dictionary = null;
      Set keySet = null;
      if (isDerivedFromDBObject) {
          if (dbObject == null) {
              return null;
          }
          dictionary = dbObject.getDictionary();
          if (dictionary == null) {
              return null;
          }
          else {
              keySet = dictionary.keySet();
          }
      }
      else {
          if (instance == null) {
              return null;
          }
          keySet = instance.getPropertyKeys();
      }

      RestHandlerParameter p = new RestHandlerParameter();
      Object o = null;
      if (keySet.contains(PARAMETER_NAME)) {
          o = isDBObject ? dictionary.get(PARAMETER_NAME) : instance.getProperty(PARAMETER_NAME);
          if (!RestUtils.nullOrEmpty((String)o)) {
              p.setName((String)o);
          }
      }
      o = null;
      if (keySet.contains(BIND_VARIABLE_NAME)) {
          o = isDBObject ? dictionary.get(BIND_VARIABLE_NAME) : instance.getProperty(BIND_VARIABLE_NAME);
          if (!RestUtils.nullOrEmpty((String)o)) {
              p.setBindVariable((String)o);
          }
      }
      o = null;
      if (keySet.contains(ACCESS_METHOD)) {
          o = isDBObject ? dictionary.get(ACCESS_METHOD) : instance.getProperty(ACCESS_METHOD);
          if (!RestUtils.nullOrEmpty((String)o)) {
              p.setAccessMethod((String)o);
          }
      }
      o = null;
      if (keySet.contains(PARAM_SOURCE_TYPE)) {
          o = isDBObject ? dictionary.get(PARAM_SOURCE_TYPE) : instance.getProperty(PARAM_SOURCE_TYPE);
          if (!RestUtils.nullOrEmpty((String)o)) {
              p.setSourceType((String)o);
          }
      }
      o = null;
      if (keySet.contains(PARAM_TYPE)) {
          o = isDBObject ? dictionary.get(PARAM_TYPE) : instance.getProperty(PARAM_TYPE );
          if (!RestUtils.nullOrEmpty((String)o)) {
              p.setDataType((String)o);
          }
      }
      o = null;
      if (keySet.contains(PARAMETER_COMMENTS)) {
          o = isDBObject ? dictionary.get(PARAMETER_COMMENTS) : instance.getProperty(PARAMETER_COMMENTS);
          if (!RestUtils.nullOrEmpty((String)o)) {
              p.setComments((String)o);
          }
      }
      return p;
  }

  private RestPrivilege createPrivilege(DBObject dbObject, DBChildInstance instance, boolean isDBObject) {

      boolean isDerivedFromDBObject = isDBObject;
      Map dictionary = null;
      Set keySet = null;
      if (isDerivedFromDBObject) {
          if (dbObject == null) {
              return null;
          }
          dictionary = dbObject.getDictionary();
          if (dictionary == null) {
              return null;
          }
          else {
              keySet = dictionary.keySet();
          }
      }
      else {
          if (instance == null) {
              return null;
          }
          keySet = instance.getPropertyKeys();
      }

      RestPrivilege p = new RestPrivilege();
      String s = null;
      if (keySet.contains(PRIVILEGE_NAME)) {
          s = isDBObject ? (String)dictionary.get(PRIVILEGE_NAME) : (String)instance.getProperty(PRIVILEGE_NAME);
          if (!RestUtils.nullOrEmpty(s)) {
              p.setName(s);
          }
      }
      s = null;
      if (keySet.contains(LABEL)) {
          s = isDBObject ? (String)dictionary.get(LABEL) : (String)instance.getProperty(LABEL);
          if (!RestUtils.nullOrEmpty(s)) {
              p.setTitle(s);
          }
      }
      s = null;
      if (keySet.contains(DESCRIPTION)) {
          s = isDBObject ? (String)dictionary.get(DESCRIPTION) : (String)instance.getProperty(DESCRIPTION);;
          if (!RestUtils.nullOrEmpty(s)) {
              p.setDescription(s);
          }
      }
      s = null;
      if (keySet.contains(SELECTED_ROLE_NAMES)) {
          s = isDBObject ? (String)dictionary.get(SELECTED_ROLE_NAMES) : (String)instance.getProperty(SELECTED_ROLE_NAMES);
          if (!RestUtils.nullOrEmpty(s)) {
              // Roles, modules and patterns are stored joined by "|^|" and split by parseValues.
              p.setRoles(parseValues(s));
          }
      }
      s = null;
      if (keySet.contains(SELECTED_MODULE_NAMES)) {
          s = isDBObject ? (String)dictionary.get(SELECTED_MODULE_NAMES) : (String)instance.getProperty(SELECTED_MODULE_NAMES);
          if (!RestUtils.nullOrEmpty(s)) {
              p.setModules(parseValues(s));
          }
      }
      s = null;
      if (keySet.contains(PATTERNS)) {
          s = isDBObject ? (String)dictionary.get(PATTERNS) : (String)instance.getProperty(PATTERNS);
          if (!RestUtils.nullOrEmpty(s)) {
              p.setURIPatterns(parseValues(s));
          }
      }
      s = null;
      if (keySet.contains(PRIVILEGE_COMMENTS)) {
          s = isDBObject ? (String)dictionary.get(PRIVILEGE_COMMENTS) : (String)instance.getProperty(PRIVILEGE_COMMENTS);
          if (!RestUtils.nullOrEmpty(s)) {
              p.setComments(s);
          }
      }
      return p;
  }

  public static List<String> parseValues(String origins) {
      List<String> values = new ArrayList<String>();
      if (origins != null) {
          // Values are separated by the literal three-character token "|^|". For example
          // "a|^|b|^|c" gives [a, b, c]. split drops trailing empty strings, and an input without
          // the token gives a one-element list.
          String[] pats = origins.split("\\|\\^\\|");
          if (pats != null) {
              for (String s: pats) {
                  values.add(s);
              }
          }
      }
      return values;
  }

  private List<String> createList(String origins) {
      if (origins == null) {
          return null;
      }
      List<String> strs = new ArrayList<String>();
      // Splits on plain commas without trimming each part. For example "x, y" gives ["x", " y"].
      // Only the whole string is trimmed by the callers.
      String[] parts = origins.split(",");
      for (String s : parts) {
          strs.add(s);
      }
      return strs;
  }
}
