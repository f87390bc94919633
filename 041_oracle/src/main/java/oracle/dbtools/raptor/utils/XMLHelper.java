package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * Reads the XML files of queries and reports: child elements by name, attribute values, texts.
 * The nodes come from {@link oracle.xml.parser.v2.DOMParser}, so the elements found are
 * {@link XMLNode}s.
 */
public final class XMLHelper {
    private XMLHelper() {
    }

    /**
     * The first child element with the name; a path of names separated by '/' goes down one
     * level a name, a leading '/' starts at the document.
     */
    public static XMLNode getChildNode(Node node, String path) {
        Node current = node;
        if (path.startsWith("/") && current != null && current.getNodeType() != Node.DOCUMENT_NODE) {
            current = current.getOwnerDocument();
        }
        for (String name : path.split("/")) {
            if (name.isEmpty() || current == null) {
                continue;
            }
            Node found = null;
            for (Node c = current.getFirstChild(); c != null && found == null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) {
                    found = c;
                }
            }
            current = found;
        }
        return (XMLNode) XMLNode.wrap(current);
    }

    /** The child elements with the name. */
    public static XMLNode[] getChildNodes(Node node, String name) {
        List<XMLNode> found = new ArrayList<XMLNode>();
        for (Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) {
                found.add((XMLNode) c);
            }
        }
        return found.toArray(new XMLNode[0]);
    }

    /** The value of the node's attribute, or null. */
    public static String getAttributeNode(Node node, String name) {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attr = node.getAttributes().getNamedItem(name);
        return attr == null ? null : attr.getNodeValue();
    }

    /** The text of the child element with the name, or null (also for an element with no text, such as {@code <etag />}). */
    public static String getNodeValue(Node node, String name) {
        Node child = getChildNode(node, name);
        return child == null || !child.hasChildNodes() ? null : child.getTextContent();
    }
}
