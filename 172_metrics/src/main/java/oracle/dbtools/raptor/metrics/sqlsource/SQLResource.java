/*
 * Represents a named XML resource of query definitions. The resource is read through a class
 * loader from its path the first time queries are requested, then kept in memory keyed by query
 * type id. The first queries child of each queryType element becomes a list of Query objects.
 * getSql picks one query from that list by version range, and getQueries returns the whole list so
 * that its version bounds can be used as range boundaries.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.common.utils.Version;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SQL Source SQL resource implementation
 */
public class SQLResource {
    /**
     * Null until first use; after a failed read it holds whatever map was built, so the resource
     * is not read again.
     */
    private Map<String, List<oracle.dbtools.raptor.query.Query>> queriesMap;

    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    
    public String getName() {
        return nameProperty.get();
    }
    
    public void setName(String name) {
        nameProperty.set(name);
    }
    
    public StringProperty nameProperty() {
        return nameProperty;
    }

    
    private final StringProperty pathProperty = new SimpleStringProperty(this, "path");
    
    public String getPath() {
        return pathProperty.get();
    }
    
    public void setPath(String path) {
        pathProperty.set(path);
    }
    
    public StringProperty pathProperty() {
        return pathProperty;
    }
    
    /**
     * Returns the first query in file order whose range covers the request, or an empty string
     * when none does or queryType is not in the resource.
     */
    String getSql(ClassLoader loader, String queryType, Version installedDbVersion, Version requestedVersionRange) {
        String result = "";
        if (queriesMap == null) {
            queriesMap = loadQueriesMap(loader);
        }
        List<oracle.dbtools.raptor.query.Query> queries = queriesMap.getOrDefault(queryType, List.of());
        for (oracle.dbtools.raptor.query.Query query : queries) {
            Version minVersion = query.getMinversion();
            Version maxVersion = query.getMaxversion();
            
            // A null bound is open, and a query is chosen only if it covers the whole requested
            // range; for example, a query with minversion 11 and no maxversion matches an
            // installed version of 12 with any upper bound.
            if ((minVersion == null || minVersion.compareTo(installedDbVersion) <= 0) && 
                    (maxVersion == null || maxVersion.compareTo(requestedVersionRange) >= 0)) {
                result = query.getSql();
                break;
            }    
        }
        return result;
    }
    
    List<oracle.dbtools.raptor.query.Query> getQueries(ClassLoader loader, String queryType) {
        if (queriesMap == null) {
            queriesMap = loadQueriesMap(loader);
        }
        // Returns null rather than an empty list for an unknown type, so callers must check for
        // null.
        List<oracle.dbtools.raptor.query.Query> queries = queriesMap.get(queryType);
        return queries;
    }
    
    private Map<String, List<oracle.dbtools.raptor.query.Query>> loadQueriesMap(ClassLoader loader) {
        Map<String, List<oracle.dbtools.raptor.query.Query>> map = new HashMap<>();
        DOMParser parser = new DOMParser();
        parser.setPreserveWhitespace(false);

        try (InputStream in = loader.getResourceAsStream(getPath())) {
            parser.parse(in);
            Document doc = parser.getDocument();

            Element root = doc.getDocumentElement();
            if (root != null) {
                // getElementsByTagName searches all descendants, so queryType elements at any
                // depth are included.
                NodeList queryTypeNodes = root.getElementsByTagName("queryType");
                for (int i=0; i< queryTypeNodes.getLength(); i++) {
                    Element queryTypeNode = (Element)queryTypeNodes.item(i);
                    String id = queryTypeNode.getAttribute("id");
                    
                    // Only the first queries element under a queryType is used, and a later
                    // queryType with the same id replaces an earlier one in the map.
                    NodeList queryNodes = queryTypeNode.getElementsByTagName("queries");
                    if (queryNodes.getLength() > 0) {
                        List<oracle.dbtools.raptor.query.Query> queries = oracle.dbtools.raptor.query.Query.getQueries((XMLNode)queryNodes.item(0));
                        map.put(id, queries);
                    }
                }
            }
        } catch (IOException | SAXException e ) {
        	// Read and parse errors are logged with the top stack frame as the message, and the
        	// map built so far is returned.
        	Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        
        return map;
    }
}
