package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class QueryXMLSupport {

    /**
     * Parsed instances keyed by resource path; an entry is added only after a parse that found the
     * source root.
     */
    private static Map<String, QueryXMLSupport> s_sql = new HashMap<String, QueryXMLSupport>();
    /**
     * Attributes per queryType id, shared by every instance, so a type id loaded from a later
     * resource replaces the attributes stored for it earlier.
     */
    private static Map<String, Map<String,String>> s_typeAtts = new HashMap<String, Map<String,String>>();
    private Map<String, ObjectQueries> m_queryMap;

    public static QueryXMLSupport getQueryXMLSupport(String resourceName) {
        MetaResource mr = new MetaResource(QueryXMLSupport.class.getClassLoader(), resourceName);
        return getQueryXMLSupport(mr);
    }

    public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        // No cache when reading from a file:// resource
        if (resource.getResourcePath().startsWith("file://")) {
            // Dropping the entry makes the lookup below miss, so the file is read again and edits
            // to it show up on the next call.
            s_sql.remove(resource.getResourcePath());
        }

        QueryXMLSupport qsi = s_sql.get(resource.getResourcePath());
        if (qsi == null) {

            URL url = resource.toURL();
            if (url == null && resource.getResourcePath().startsWith("file://")) {
                try { 
                    // Fall back to the raw file URL of the resource path
                    url = new URL(resource.getResourcePath());
                } catch (MalformedURLException e) {

                }
            }
            if (url != null) {
                InputStream is = null;
                
                DOMParser p = new DOMParser();
                p.setPreserveWhitespace(false);
                try {
                    is = url.openStream();
                    p.parse(is);
                    // Without a source root element nothing is built or cached, and null is
                    // returned.
                    Node fileRoot = XMLHelper.getChildNode(p.getDocument(), "/source");
                    if (fileRoot != null) {
                        
                        Map<String, ObjectQueries> qt = new HashMap<String, ObjectQueries>();
                        
                        XMLNode[] typeNodes = XMLHelper.getChildNodes(fileRoot, "queryType");
                        
                        for(Node typeNode : typeNodes) {
                            String type = XMLHelper.getAttributeNode(typeNode, "id");
                            ObjectQueries qs = new ObjectQueries(XMLHelper.getChildNode(typeNode, "queries"));
                            
                            qt.put(type, qs);
                            // grab type atts
                            Map<String,String> atts = new HashMap<String,String>();
                            NamedNodeMap attributes = typeNode.getAttributes();
                            
                            // Every attribute is copied, id included, so getQueryAttribute(type,
                            // "id") returns type itself.
                            for (int i=0; i < attributes.getLength(); i++) {
                                Attr place = (Attr)attributes.item(i);
                                atts.put(place.getName(), place.getValue());
                            }
                            s_typeAtts.put(type, atts);
                        }
                    
                        qsi = new QueryXMLSupport(qt);
                        s_sql.put(resource.getResourcePath(), qsi);
                    }
                } catch (Exception e) {
                    // Parse or I/O failures are logged with the top stack frame as the message;
                    // qsi stays null and nothing is cached, so a later call tries again.
                    Logger.getLogger(QueryXMLSupport.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
                                                                                     e);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return qsi;
    }

    private QueryXMLSupport(Map<String, ObjectQueries> queryMap) {
        m_queryMap = queryMap;
        
    }
    
    public String getQueryAttribute(String type, String att) {
        // Reads the static attribute map, so the answer does not depend on which instance is
        // asked; null when the type or attribute is unknown.
        if (s_typeAtts.get(type) != null && s_typeAtts.get(type).get(att) != null) {
            return s_typeAtts.get(type).get(att);
        }
        return null;
    }
    
    public Query getQuery(String type, String queryId) {
        ObjectQueries os = m_queryMap.get(type);
        // Null when the type was not in the parsed resource; otherwise ObjectQueries does the
        // lookup by query id, and by connection in the overload below.
        return (os != null)?os.getQuery(queryId):null;
    }
    public Query getQuery(String type, Connection conn) {
        ObjectQueries os = m_queryMap.get(type);
        return (os != null)?os.getQuery(conn):null;
    }

    public Query getQuery(String type, oracle.dbtools.db.ConnectionIdentifier id) {
        return getQuery(type, id.getConnection());
    }
}
