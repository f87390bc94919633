/*
 * Tells, for each connection, whether named database features are supported. Feature definitions
 * come from XML descriptor files that are registered through an IDE extension hook. The Listener
 * parses each file with processURL into a map from feature id to DatabaseFeature.
 * initializeFeatures runs every known check once for a connection and stores the booleans in a
 * weakly keyed cache. isFeatureEnabled reads only that cache, so it returns false until
 * initializeFeatures has run for the connection, or after cleanupFeatures.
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
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DatabaseFeatureRegistry {
  /** The element namespace */
  private final static String NS =
    "http://xmlns.oracle.com/sqldeveloper/sqldev-feature";
  /**
   * The hook that initListener looks up in the extension registry.
   */
  private final static ElementName ELEMENT_NAME =
    new ElementName(NS, "sqldev-feature-hook");
  private final static String CLASSNAME_ELEMENT = "classname";
  private final static String QUERIES_ELEMENT = "queries";
  private final static String ID_ATTR = "id";
  private final static String FEATURE_ELEMENT = "feature";
  private final static String TEXT = "#text";
  private final static String FEATURE_DESCRIPTOR = "feature-descriptor";

  /**
   * Null until the first getFeatures call. It is filled by the Listener and is never replaced
   * afterwards.
   */
  private static Map<String, DatabaseFeature> s_knownFeatures = null;
  private static Listener s_listener = null;

  /**
   * Both callbacks pass their structure to processHooks: the combined structure when the listener
   * is attached, and each new element later. A feature id read later overwrites an earlier one
   * through putAll.
   */
  private static final class Listener implements HashStructureHookListener {
    public void elementVisited(HashStructureHookEvent event) {
      processHooks(event.getNewElementHashStructure());
    }

    public void listenerAttached(HashStructureHookEvent event) {
      processHooks(event.getCombinedHashStructure());
    }

    private void processHooks(HashStructure structure) {
      List descriptors = structure.getAsList(FEATURE_DESCRIPTOR);
      if (descriptors != null) {
        for (HashStructure descriptor : (List<HashStructure>)descriptors) {
          LazyResourceAdapter adapter = LazyResourceAdapter.getInstance(descriptor);
          // The text of each feature-descriptor is resolved as a resource whose URL processURL
          // opens.
          MetaResource mr = adapter.getMetaResource(TEXT);
          s_knownFeatures.putAll(processURL(mr));
        }
      }
    }
  }

  /**
   * Implementation of DatabaseFeature that executes a query and
   * then determines whether or not the feature is supported based on a
   * non-null outcome.
   */
  private static class QueryFeature implements DatabaseFeature {
    private ObjectQueries m_queries;
    QueryFeature(XMLNode node) {
      m_queries = new ObjectQueries(node);
    }

    public boolean isFeatureEnabled(Connection connection,
                                    String featureName) {
      // If there is no query for this connection, the feature counts as unsupported.
      Query query = m_queries.getQuery(connection);
      if (query != null) {
        String sql = query.getSql();
        DBUtil dbUtils = DBUtil.getInstance(connection);
        try {
          // The feature is supported when the single-column result is non-null. Any SQLException
          // that DBUtil records is only logged at fine level in the finally block.
          Object obj = dbUtils.executeReturnOneCol(sql);
          return obj != null;
        } finally {
          SQLException ex = dbUtils.getLastException();
          if (ex != null) {
            Logger.fine(DatabaseFeatureRegistry.class, ex);
          }
        }
      }
      return false;
    }
  }
   
  /**
   * Contains the features available for each connection. Weakly keyed so
   * that an entry can be collected together with its connection.
   */
  private static Map<Connection, Map<String, Boolean>> s_features =
    new WeakHashMap<Connection, Map<String, Boolean>>();

  /**
   * Makes no database call. It returns false for a connection that was never initialized or was
   * cleaned up, and for an unknown name.
   */
  public static boolean isFeatureEnabled(Connection connection, String name) {
    Map<String, Boolean> features = s_features.get(connection);
    Boolean r = features != null ? features.get(name) : null;
    return r == null ? false : r.booleanValue();
  }

  /** The feature for the connection the identifier names. */
  public static boolean isFeatureEnabled(oracle.dbtools.db.ConnectionIdentifier id, String name) {
    return id != null && isFeatureEnabled(id.getConnection(), name);
  }

  /**
   * Returns a read-only view of the live map, so features that the listener adds later still
   * appear through it.
   */
  private static Map<String, DatabaseFeature> getFeatures() {
    initListener();
    return Collections.unmodifiableMap(s_knownFeatures);
  }

  /**
   * Synchronized so that only one listener is ever attached. The map is created before the
   * listener is added because the listener writes into it.
   */
  private synchronized static void initListener() {
    if (s_listener == null) {
      s_knownFeatures = new HashMap<String, DatabaseFeature>();
    }
    else {
      return;
    }
    HashStructureHook hook = (HashStructureHook)
      ExtensionRegistry.getExtensionRegistry().
      getHook(ELEMENT_NAME);
    s_listener = new Listener();
    hook.addHashStructureHookListener(s_listener);
  }

  /**
   * Holds one instance for each class name, shared by all descriptor files and connections.
   */
  private static Map<String, DatabaseFeature> s_classnames =
    new HashMap<String, DatabaseFeature>();

  /**
   * For each feature child of the root element, the code uses a queries child if there is one and
   * otherwise a classname child. A feature that has both is therefore query based. Any exception
   * is logged and ends the loop, and the features read up to that point are still returned.
   */
  static Map<String, DatabaseFeature> processURL(MetaResource mr) {
    Map<String, DatabaseFeature> result =
      new HashMap<String, DatabaseFeature>();
    URL url = mr.toURL();
    InputStream is = null;
    try {
      DOMParser parser = new DOMParser();
      parser.setPreserveWhitespace(false);
      is = url.openStream();
      parser.parse(is);
      XMLDocument doc = parser.getDocument();
      Node n = doc.getFirstChild();
      for (XMLNode feature :
           java.util.Arrays.asList(XMLHelper.getChildNodes(n, FEATURE_ELEMENT))) {
        String id = XMLHelper.getAttributeNode(feature, ID_ATTR);
        DatabaseFeature r = null;
        Node e = XMLHelper.getChildNode(feature,QUERIES_ELEMENT);
        if (e != null) {
          // A queries node that is not an XMLNode adds nothing, and classname is not tried in that
          // case.
          if (e instanceof XMLNode) {
            r = new QueryFeature((XMLNode)e);
            result.put(id, r);
          }
        }
        else if ((e = XMLHelper.getChildNode(feature,CLASSNAME_ELEMENT)) !=
                 null) {
          String cn = null;
          Node en = e.getFirstChild();
          // The class name is read only when the first child is a text node. Otherwise cn stays
          // null and the feature is not added.
          if (en instanceof Text) {
            cn = en.getTextContent();
          }
          if (ModelUtil.hasLength(cn)) {
            DatabaseFeature df = s_classnames.get(cn);
            if (df == null) {
              // The class is loaded through the descriptor resource's own class loader and must
              // have a no-argument constructor. A failure here is caught by the outer catch and
              // ends the parsing of the file.
              df =
                  mr.getClassLoader().loadClass(cn).
                  asSubclass(DatabaseFeature.class).newInstance();
              s_classnames.put(cn, df);
            }
            result.put(id, df);
          }
        }
      }
    }
    catch (Exception e) {
      Logger.severe(DatabaseFeatureRegistry.class,
        "Error parsing file " + url.toString(), e);
      e.printStackTrace();
    }
    finally {
      if (is != null) {
        // Errors from close are ignored.
        try { is.close(); } catch (Exception e) {}
      }
    }
    return result;
  }

  /**
   * Runs every known check against the connection now, which may mean one query for each
   * query-based feature. The result replaces any map cached earlier for the connection.
   */
  public static void initializeFeatures(Connection connection) {
    Map features = new HashMap<String, Boolean>();
    for (Map.Entry<String, DatabaseFeature> entry :
         getFeatures().entrySet()) {
      String s = entry.getKey();
      DatabaseFeature d = entry.getValue();
      boolean supported = d.isFeatureEnabled(connection, s);
      features.put(s, supported);
    }
    s_features.put(connection, features);
  }

  /**
   * After this call, isFeatureEnabled returns false for every name on this connection.
   */
  public static void cleanupFeatures(Connection connection) {
    s_features.remove(connection);
  }
}
