/*
 * Keeps a registry of database features declared by IDE extensions and caches, per JDBC
 * connection, which of them are enabled. On first use, initListener attaches a Listener to the
 * extension hook. The listener passes each feature-descriptor resource to processURL, which parses
 * the XML and maps each feature id either to a QueryFeature that runs a SQL probe or to a
 * DatabaseFeature class created by name. isFeatureEnabled only reads results cached by
 * initializeFeatures, so it answers false for a connection until that has run; cleanupFeatures
 * drops them.
 */
package oracle.dbtools.raptor.utils;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.ide.extension.ElementName;
import javax.ide.util.MetaResource;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.javatools.data.HashStructure;
import oracle.javatools.util.ModelUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DatabaseFeatureRegistryImpl implements DatabaseFeatureRegistry {

  private static final String NS="http://xmlns.oracle.com/sqldeveloper/sqldev-feature";
    private static final ElementName ELEMENT_NAME = new ElementName(NS,"sqldev-feature-hook");
    private static final String CLASSNAME_ELEMENT = "classname";
    private static final String QUERIES_ELEMENT = "queries";
    private static final String ID_ATTR = "id";
    private static final String FEATURE_ELEMENT = "feature";
    private static final String TEXT = "#text";
    private static final String FEATURE_DESCRIPTOR = "feature-descriptor";
    /**
     * Guards the lazy creation of INSTANCE in getInstance.
     */
    private static final Object LOCK = new Object();

    private static DatabaseFeatureRegistryImpl INSTANCE = null;
    
    public static DatabaseFeatureRegistryImpl getInstance() {
      synchronized(LOCK) {
          if(INSTANCE==null)
            INSTANCE = new DatabaseFeatureRegistryImpl();
      }
      return INSTANCE;
          
    }
    /**
     * The hook calls this on attach with the combined structure seen so far, and again for each
     * newly visited element; both paths feed processHooks.
     */
    private final class Listener implements HashStructureHookListener {

        @Override
        public void elementVisited(HashStructureHookEvent hse) {
            processHooks(hse.getNewElementHashStructure());
        }

        @Override
        public void listenerAttached(HashStructureHookEvent hse) {
            processHooks(hse.getCombinedHashStructure());
        }

        /**
         * Merges the features parsed from each descriptor into m_knownFeatures, so a later
         * descriptor with the same id replaces the earlier entry.
         */
        private void processHooks(HashStructure content) {
            List<HashStructure> descriptors = content.getAsList(FEATURE_DESCRIPTOR);
            if (descriptors != null) {
                for (HashStructure descriptor : descriptors) {
                    LazyResourceAdapter adapter = LazyResourceAdapter.getInstance(descriptor);
                    MetaResource resource = adapter.getMetaResource(TEXT);
                    m_knownFeatures.putAll(processURL(resource));
                }
            }
        }
    }

    /**
     * Wraps the ObjectQueries built from a feature's queries element; the feature counts as
     * enabled when the query chosen for the connection returns a non-null value.
     */
    private static class QueryFeature implements DatabaseFeature {
        private ObjectQueries m_queries;
        QueryFeature(XMLNode node) {
            m_queries = new ObjectQueries(node);
        }
        
        @Override
        public boolean isFeatureEnabled(Connection conn,String id) {
            // If no query applies to this connection, the feature is reported as disabled.
            Query query = m_queries.getQuery(conn);
            if(query!=null) {
                 String sql = query.getSql();
                 DBUtil db = DBUtil.getInstance(conn);
                 try {
                     // Any non-null first column means enabled; the finally block logs DBUtil's
                     // last recorded SQLException at fine level whether the call returned or
                     // threw.
                     return db.executeReturnOneCol(sql)!=null;
                 } finally {
                     SQLException ex = db.getLastException();
                     if(ex!=null) {
                         Logger.fine(DatabaseFeatureRegistryImpl.class, ex);
                     }
                 }
            }
            return false;
        }
        
    }
    

     /**
      * Maps feature id to feature; it stays null until initListener creates it.
      */
     protected Map<String, DatabaseFeature> m_knownFeatures;
     /**
      * Weak keys let a connection's cached results be dropped once the connection itself is no
      * longer reachable.
      */
     protected Map<Connection, Map<String, Boolean>> m_features = new WeakHashMap<Connection, Map<String, Boolean>>();
     
      /* (non-Javadoc)
      * @see oracle.dbtools.raptor.utils.DatabaseFeatureRegistry#isFeatureEnabled(java.sql.Connection, java.lang.String)
      */
      @Override
      public boolean isFeatureEnabled(Connection conn, String featureId) {
          // An unknown connection or an unknown id both yield false.
          Map<String, Boolean> enabledFeatures = m_features.get(conn);
          Boolean ret = enabledFeatures!=null?enabledFeatures.get(featureId):null;
          return ret!=null?ret:false;
      }
      
      private Map<String, DatabaseFeature> getFeatures() {
          initListener();
          // The read-only view still reflects features the listener adds later.
          return Collections.unmodifiableMap(m_knownFeatures);
      }

    /**
     * Synchronized so the listener is attached once per instance; the map is created before
     * attaching because listenerAttached may call processHooks straight away.
     */
    private synchronized void initListener() {
        if (m_listener == null) {
            m_knownFeatures = new HashMap<String, DatabaseFeature>();
            HashStructureHook hook =
                (HashStructureHook)ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_NAME);
            m_listener = new Listener();
            hook.addHashStructureHookListener(m_listener);
        }
    }
    
    private Listener m_listener;

      /**
       * Static cache shared by all instances, so each class name is instantiated once and its
       * instance is reused across descriptors.
       */
      private static Map<String,DatabaseFeature> classnameMap = new HashMap<String,DatabaseFeature>();
      static Map<String, DatabaseFeature> processURL(MetaResource resource) {
          Map<String, DatabaseFeature> ret = null;
          URL url = resource.toURL();
          InputStream str = null;
          try {
              ret = new HashMap<String, DatabaseFeature>();
              DOMParser p = new DOMParser();
              p.setPreserveWhitespace(false); // remove ignorable whitespace
              str = url.openStream();
              p.parse(str);
              
              // get all 'feature' elements
              Node doc = p.getDocument().getFirstChild();
              // Only direct feature children of the root element are read.
              for(XMLNode n:XMLHelper.getChildNodes(doc,FEATURE_ELEMENT)) {
                  String attrValue = XMLHelper.getAttributeNode(n,ID_ATTR);
                  
                  Node queries = XMLHelper.getChildNode(n,QUERIES_ELEMENT);
                  // A queries element takes precedence; classname is consulted only when queries
                  // is absent.
                  if (queries!=null) { 
                      if(queries instanceof XMLNode) {
                          ret.put(attrValue, new QueryFeature((XMLNode)queries));
                      }
                  } else {
                      Node classNameNode =  XMLHelper.getChildNode(n,CLASSNAME_ELEMENT);
                      if(classNameNode!=null) { 
                          String classname = null;
                          Node txt = classNameNode.getFirstChild();
                          // Only the first child is used, and only if it is text; whitespace-only
                          // nodes were dropped by the parser setting above.
                          if(txt instanceof Text) {
                             classname = txt.getTextContent();
                          }
                          if (ModelUtil.hasLength(classname)) {
                              DatabaseFeature instance = classnameMap.get(classname);
                              if(instance == null) {
                                  // Loaded through the resource's own class loader; the class must
                                  // implement DatabaseFeature and have a no-argument constructor,
                                  // otherwise the exception ends parsing of this file.
                                  instance = resource.getClassLoader().loadClass(classname).asSubclass(DatabaseFeature.class).newInstance();
                                  classnameMap.put(classname, instance);
                              }
                              ret.put(attrValue, instance);
                          }
                      }
                  }
                  
              }

          } catch (Exception e) {
              // On any failure the map still holds the features added before the error, and that
              // partial map is returned.
              Logger.severe(DatabaseFeatureRegistryImpl.class, "Error parsing file " + url.toString(), e);
              e.printStackTrace();
          } finally {
              // The stream is closed whether or not parsing succeeded; a failure to close is
              // ignored.
              if(str!=null) {
                  try {
                      str.close();
                  } catch (Exception e) {
                  }
              }
          }
          return ret;
      }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.utils.DatabaseFeatureRegistry#initializeFeatures(java.sql.Connection)
     */
    @Override
    public void initializeFeatures(Connection conn) {
        
        // Evaluates every known feature against the connection now; the results stay fixed until
        // this method is called again for that connection.
        Map<String, Boolean> enabledFeatures = new HashMap<String, Boolean>();
        for (Map.Entry<String, DatabaseFeature> entry : getFeatures().entrySet()) {
            String key = entry.getKey();
            DatabaseFeature feature = entry.getValue();
            enabledFeatures.put(key,feature.isFeatureEnabled(conn,key));
        }
        // Replaces any results cached earlier for this connection.
        m_features.put(conn, enabledFeatures);
    }
    /* (non-Javadoc)
    * @see oracle.dbtools.raptor.utils.DatabaseFeatureRegistry#cleanupFeatures(java.sql.Connection)
    */
    @Override
     public void cleanupFeatures(Connection conn) {
         // After removal, isFeatureEnabled reports false for every feature on this connection.
         m_features.remove(conn);
     }

}
