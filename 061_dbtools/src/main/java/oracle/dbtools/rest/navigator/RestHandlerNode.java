/*
 * Tree node for one REST resource handler, holding the handler model plus the ids, names, URIs and
 * parent URL of the module and template it belongs to. Its label, tooltip and icon all come from
 * the handler's HTTP method, so replacing the handler through setHandler or setUserObject changes
 * how the node is shown. Each instance takes a sequential id from a static counter.
 */
package oracle.dbtools.rest.navigator;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.javatools.icons.OracleIcons;

public class RestHandlerNode extends RestFolder
{
   /**
    * Shared counter starting at 5000; the constructor pre-increments it, so the first node gets id
    * 5001 and the next one 5002.
    */
   private static int NODE_ID = 5000;
   private RestResourceHandler _handler;
   private long              _moduleId;
   private long              _templateId;
   private int               _nodeId;
   private String            _moduleName;
   private String            _moduleURI;
   private String            _templateURI;
   private URL               _parentURL;
   private boolean           _usingRestApi;
   private String            _templateMethodId;

   public RestHandlerNode(RestResourceHandler handler)
   {
      super();
      _handler = handler;
      _nodeId = ++NODE_ID;
   }

   public void setHandler(RestResourceHandler handler)
   {
      _handler = handler;
   }

   public RestResourceHandler getHandler()
   {
      return _handler;
   }

   /**
    * @return the handler's HTTP method type, or GET when no handler is set
    */
   public RestResourceHandler.HTTP_METHOD_TYPE getMethodType()
   {
      return (_handler != null ? _handler.getMethodType() : RestResourceHandler.HTTP_METHOD_TYPE.GET);
   }
   
   public int getNodeId()
   {
      return _nodeId;
   }

   public void setModuleName(String moduleName)
   {
      _moduleName = moduleName;
   }

   public String getModuleName()
   {
      return _moduleName;
   }

   public void setParentURL(URL parentURL)
   {
      _parentURL = parentURL;
   }

   public URL getParentURL()
   {
      return _parentURL;
   }

   public String getTemplateURI()
   {
      return _templateURI;
   }

   public void setTemplateURI(String uri)
   {
      _templateURI = uri;
   }

   public String getModuleURI()
   {
      return _moduleURI;
   }

   public void setModuleURI(String uri)
   {
      _moduleURI = uri;
   }

   public void setModuleId(long moduleId)
   {
      _moduleId = moduleId;
   }

   public void setTemplateId(long templateId)
   {
      _templateId = templateId;
   }

   public void setUsingRestApi(boolean usingRestApi)
   {
      _usingRestApi = usingRestApi;
   }

   public boolean isUsingRestApi()
   {
      return _usingRestApi;
   }

   public void setTemplateMethodId(String templateMethodId)
   {
      _templateMethodId = templateMethodId;
   }

   public String getTemplateMethodId()
   {
      return _templateMethodId;
   }

   /**
    * Maps the method to a resource string: GET, POST, PUT and DELETE have their own keys and any
    * other method uses UNKNOWN_NODE. With no handler, getMethodType yields GET, so the GET label
    * is shown.
    */
   @Override
   public String getShortLabel()
   {
      switch(this.getMethodType()){
      case GET: return RestArb.getString("GET_NODE");
      case POST: return RestArb.getString("POST_NODE");
      case PUT: return RestArb.getString("PUT_NODE");
      case DELETE: return RestArb.getString("DELETE_NODE");
      default:
         return RestArb.getString("UNKNOWN_NODE");
      }
   }
   
   /**
    * Long label and tooltip are the same method text as the short label; RestHandlerEditorNode
    * adds the template URI to this text for its own labels.
    */
   public String getLongLabel()
   {
      return getShortLabel();
   }

   public String getToolTipText()
   {
      return getShortLabel();
   }

   /**
    * Picks the icon by the same method switch; a method outside the four gets the generic
    * unknownstatus.png icon from OracleIcons.
    */
   public Icon getIcon()
   {
      switch(this.getMethodType()){
      case GET: 
         return RestArb.getIcon("HANDLER_GET_ICON");
      case POST:
         return RestArb.getIcon("HANDLER_POST_ICON");
      case PUT:
         return RestArb.getIcon("HANDLER_PUT_ICON");
      case DELETE:
         return RestArb.getIcon("HANDLER_DELETE_ICON");
      default:
         return OracleIcons.getIcon("unknownstatus.png");
      }
   }

   /**
    * Accepts only RestResourceHandler instances; null or any other object leaves the current
    * handler unchanged.
    */
   @Override
   public void setUserObject(Object userObject)
   {
      if( (userObject != null) && (userObject instanceof RestResourceHandler) )
      {
         setHandler((RestResourceHandler) userObject);
      }
   }

   @Override
   public RestResourceHandler getUserObject()
   {
      return getHandler();
   }

}
