/*
 * Reads the net entries XML into Net objects and writes them back, using the JDK DOM parser and a
 * default transformer. processXML collects every net element in the document, taking its name
 * attribute and the text of its first query and description descendants. putXML builds a new
 * document from the list and overwrites the file. The tag names are shared constants, so reading
 * and writing stay in step.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.net;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
 * Reads and writes the net entries file:
 * <pre>
 * &lt;netEntries&gt;
 *   &lt;net name="..."&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;query&gt;host:port/service&lt;/query&gt;
 *   &lt;/net&gt;
 * &lt;/netEntries&gt;
 * </pre>
 */
public class NetParser {

    private static final String NET = "net"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String QUERY = "query"; //$NON-NLS-1$

    /** The entries of the file; none when there is no file (a null location). */
    public ArrayList<Net> processXML(URL url) throws Exception {
        ArrayList<Net> entries = new ArrayList<Net>();
        if (url == null) {
            return entries;
        }
        Document doc;
        // The stream is closed as soon as the document is parsed; the elements are then walked in
        // memory.
        try (InputStream in = url.openStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        NodeList list = doc.getElementsByTagName(NET);
        for (int i = 0; i < list.getLength(); i++) {
            // getElementsByTagName yields only elements, so this cast holds.
            Element element = (Element) list.item(i);
            // A missing name attribute reads as an empty string, as getAttribute gives, and a
            // missing child reads as empty through text.
            entries.add(new Net(element.getAttribute(NAME), text(element, QUERY), text(element, DESCRIPTION)));
        }
        return entries;
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // Only the first match counts, and the search covers all descendants, not just direct
        // children.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : ""; //$NON-NLS-1$
    }

    /** Writes the entries into the file, replacing what it held. */
    public void putXML(File file, List<Net> entries) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("netEntries"); //$NON-NLS-1$
        doc.appendChild(root);
        for (Net net : entries) {
            Element element = doc.createElement(NET);
            element.setAttribute(NAME, net.getName());
            Element description = doc.createElement(DESCRIPTION);
            // A null description is written as an empty element, so it reads back as an empty
            // string, not null.
            description.setTextContent(net.getDescription() == null ? "" : net.getDescription()); //$NON-NLS-1$
            element.appendChild(description);
            Element query = doc.createElement(QUERY);
            query.setTextContent(net.getQuery());
            element.appendChild(query);
            root.appendChild(element);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Indenting adds whitespace only between elements; the query and description texts read
        // back unchanged.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        // The whole document replaces the file's former content.
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }
}
