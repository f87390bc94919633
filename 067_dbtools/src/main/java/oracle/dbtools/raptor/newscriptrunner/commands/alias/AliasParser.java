/*
 * Converts between the aliases XML file and Alias objects. processXML parses the file with the JDK
 * DOM parser and builds one Alias per alias element. putXML builds a fresh DOM from a list and
 * serialises it over the file. The version attribute keys each query and the alias element's
 * attributes carry its properties, so putXML writes the same shape that processXML reads.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the aliases file:
 * <pre>
 * &lt;aliases&gt;
 *   &lt;alias name="..."&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;query version="0"&gt;select ...&lt;/query&gt;   (one a database version the query is for)
 *   &lt;/alias&gt;
 * &lt;/aliases&gt;
 * </pre>
 */
public class AliasParser {

    private static final String ALIAS = "alias"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String QUERY = "query"; //$NON-NLS-1$
    private static final String VERSION = "version"; //$NON-NLS-1$

    /** The aliases of the file; none when there is no file (a null location). */
    public ArrayList<Alias> processXML(URL url) throws Exception {
        ArrayList<Alias> aliases = new ArrayList<Alias>();
        if (url == null) {
            return aliases;
        }
        Document doc;
        try (InputStream in = url.openStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        // getElementsByTagName matches alias elements at any depth in the document, in document
        // order, not only the children of the root.
        NodeList list = doc.getElementsByTagName(ALIAS);
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            HashMap<Integer, String> queries = new HashMap<Integer, String>();
            NodeList queryList = element.getElementsByTagName(QUERY);
            for (int q = 0; q < queryList.getLength(); q++) {
                Element query = (Element) queryList.item(q);
                String version = query.getAttribute(VERSION);
                // A missing or empty version becomes key 0, so a query with no version and one
                // with version="0" share a key and the later one wins. A non-numeric version
                // throws NumberFormatException out of the method.
                queries.put(version.isEmpty() ? 0 : Integer.parseInt(version.trim()), query.getTextContent());
            }
            NodeList description = element.getElementsByTagName(DESCRIPTION);
            // the alias's properties (group, nulldefaults) are its element's attributes
            HashMap<String, String> properties = new HashMap<String, String>();
            // Every attribute is copied, the name attribute included, so the property map also
            // holds the name.
            for (int a = 0; a < element.getAttributes().getLength(); a++) {
                properties.put(element.getAttributes().item(a).getNodeName(), element.getAttributes().item(a).getNodeValue());
            }
            // Only the first description element counts; with none, the description is the empty
            // string.
            aliases.add(new Alias(element.getAttribute(NAME),
                    description.getLength() > 0 ? description.item(0).getTextContent() : "", queries, properties)); //$NON-NLS-1$
        }
        return aliases;
    }

    /** Writes the aliases into the file, replacing what it held. */
    public void putXML(File file, List<Alias> aliases) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("aliases"); //$NON-NLS-1$
        doc.appendChild(root);
        for (Alias alias : aliases) {
            Element element = doc.createElement(ALIAS);
            // The name is set before the properties, so a name entry in the map overwrites it with
            // the map's value.
            element.setAttribute(NAME, alias.getName());
            alias.propsToMap();
            for (Map.Entry<String, String> property : alias.getMap().entrySet()) {
                element.setAttribute(property.getKey(), property.getValue());
            }
            Element description = doc.createElement(DESCRIPTION);
            description.setTextContent(alias.getDesc() == null ? "" : alias.getDesc()); //$NON-NLS-1$
            element.appendChild(description);
            for (Map.Entry<Integer, String> query : alias.getQueries().entrySet()) {
                Element q = doc.createElement(QUERY);
                // Versions are written as decimal text, so processXML parses them back to the same
                // integer keys.
                q.setAttribute(VERSION, String.valueOf(query.getKey()));
                q.setTextContent(query.getValue());
                element.appendChild(q);
            }
            root.appendChild(element);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        // StreamResult on the file replaces its content, and an I/O or transform failure
        // propagates out of the method.
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }
}
