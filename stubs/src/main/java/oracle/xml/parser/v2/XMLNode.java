// Stand-in for the maker's XML parser node class (oracle.xml.parser.v2), which no registry serves:
// a node of a JDK DOM tree seen through this class, with the XPath selections the project calls.
package oracle.xml.parser.v2;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNode implements Node {
    private static final String WRAPPER = "oracle.xml.parser.v2.XMLNode";
    protected final Node m_node;

    protected XMLNode(Node node) {
        m_node = node;
    }

    /** The node seen through this class (the same object each time for one node). */
    public static Node wrap(Node n) {
        if (n == null || n instanceof XMLNode) {
            return n;
        }
        Object w = n.getUserData(WRAPPER);
        if (w == null) {
            w = n.getNodeType() == ELEMENT_NODE ? new XMLElement((Element) n)
                    : n.getNodeType() == DOCUMENT_NODE ? new XMLDocument((Document) n) : new XMLNode(n);
            n.setUserData(WRAPPER, w, null);
        }
        return (Node) w;
    }

    /** The JDK node under a wrapper. */
    public static Node unwrap(Node n) {
        return n instanceof XMLNode ? ((XMLNode) n).m_node : n;
    }

    static NodeList wrapList(final NodeList list) {
        return list == null ? null : new NodeList() {
            @Override
            public Node item(int index) {
                return wrap(list.item(index));
            }

            @Override
            public int getLength() {
                return list.getLength();
            }
        };
    }

    /** The nodes the XPath expression selects from this node. */
    public NodeList selectNodes(String xpath) throws XSLException {
        try {
            return wrapList((NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, m_node, XPathConstants.NODESET));
        } catch (XPathExpressionException e) {
            throw new XSLException(e.getMessage());
        }
    }

    /** The first node the XPath expression selects, or null. */
    public Node selectSingleNode(String xpath) throws XSLException {
        try {
            return wrap((Node) XPathFactory.newInstance().newXPath().evaluate(xpath, m_node, XPathConstants.NODE));
        } catch (XPathExpressionException e) {
            throw new XSLException(e.getMessage());
        }
    }

    /** The string value of the XPath expression. */
    public String valueOf(String xpath) throws XSLException {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(xpath, m_node);
        } catch (XPathExpressionException e) {
            throw new XSLException(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XMLNode && ((XMLNode) o).m_node.equals(m_node);
    }

    @Override
    public int hashCode() {
        return m_node.hashCode();
    }

    @Override
    public String toString() {
        return m_node.toString();
    }

    @Override
    public java.lang.String getNodeName() {
        return m_node.getNodeName();
    }

    @Override
    public java.lang.String getNodeValue() throws org.w3c.dom.DOMException {
        return m_node.getNodeValue();
    }

    @Override
    public void setNodeValue(java.lang.String a0) throws org.w3c.dom.DOMException {
        m_node.setNodeValue(a0);
    }

    @Override
    public short getNodeType() {
        return m_node.getNodeType();
    }

    @Override
    public org.w3c.dom.Node getParentNode() {
        return (org.w3c.dom.Node) wrap(m_node.getParentNode());
    }

    @Override
    public org.w3c.dom.NodeList getChildNodes() {
        return wrapList(m_node.getChildNodes());
    }

    @Override
    public org.w3c.dom.Node getFirstChild() {
        return (org.w3c.dom.Node) wrap(m_node.getFirstChild());
    }

    @Override
    public org.w3c.dom.Node getLastChild() {
        return (org.w3c.dom.Node) wrap(m_node.getLastChild());
    }

    @Override
    public org.w3c.dom.Node getPreviousSibling() {
        return (org.w3c.dom.Node) wrap(m_node.getPreviousSibling());
    }

    @Override
    public org.w3c.dom.Node getNextSibling() {
        return (org.w3c.dom.Node) wrap(m_node.getNextSibling());
    }

    @Override
    public org.w3c.dom.NamedNodeMap getAttributes() {
        return m_node.getAttributes();
    }

    @Override
    public org.w3c.dom.Document getOwnerDocument() {
        return (org.w3c.dom.Document) wrap(m_node.getOwnerDocument());
    }

    @Override
    public org.w3c.dom.Node insertBefore(org.w3c.dom.Node a0, org.w3c.dom.Node a1) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(m_node.insertBefore((org.w3c.dom.Node) unwrap(a0), (org.w3c.dom.Node) unwrap(a1)));
    }

    @Override
    public org.w3c.dom.Node replaceChild(org.w3c.dom.Node a0, org.w3c.dom.Node a1) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(m_node.replaceChild((org.w3c.dom.Node) unwrap(a0), (org.w3c.dom.Node) unwrap(a1)));
    }

    @Override
    public org.w3c.dom.Node removeChild(org.w3c.dom.Node a0) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(m_node.removeChild((org.w3c.dom.Node) unwrap(a0)));
    }

    @Override
    public org.w3c.dom.Node appendChild(org.w3c.dom.Node a0) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(m_node.appendChild((org.w3c.dom.Node) unwrap(a0)));
    }

    @Override
    public boolean hasChildNodes() {
        return m_node.hasChildNodes();
    }

    @Override
    public org.w3c.dom.Node cloneNode(boolean a0) {
        return (org.w3c.dom.Node) wrap(m_node.cloneNode(a0));
    }

    @Override
    public void normalize() {
        m_node.normalize();
    }

    @Override
    public boolean isSupported(java.lang.String a0, java.lang.String a1) {
        return m_node.isSupported(a0, a1);
    }

    @Override
    public java.lang.String getNamespaceURI() {
        return m_node.getNamespaceURI();
    }

    @Override
    public java.lang.String getPrefix() {
        return m_node.getPrefix();
    }

    @Override
    public void setPrefix(java.lang.String a0) throws org.w3c.dom.DOMException {
        m_node.setPrefix(a0);
    }

    @Override
    public java.lang.String getLocalName() {
        return m_node.getLocalName();
    }

    @Override
    public boolean hasAttributes() {
        return m_node.hasAttributes();
    }

    @Override
    public java.lang.String getBaseURI() {
        return m_node.getBaseURI();
    }

    @Override
    public short compareDocumentPosition(org.w3c.dom.Node a0) throws org.w3c.dom.DOMException {
        return m_node.compareDocumentPosition((org.w3c.dom.Node) unwrap(a0));
    }

    @Override
    public java.lang.String getTextContent() throws org.w3c.dom.DOMException {
        return m_node.getTextContent();
    }

    @Override
    public void setTextContent(java.lang.String a0) throws org.w3c.dom.DOMException {
        m_node.setTextContent(a0);
    }

    @Override
    public boolean isSameNode(org.w3c.dom.Node a0) {
        return m_node.isSameNode((org.w3c.dom.Node) unwrap(a0));
    }

    @Override
    public java.lang.String lookupPrefix(java.lang.String a0) {
        return m_node.lookupPrefix(a0);
    }

    @Override
    public boolean isDefaultNamespace(java.lang.String a0) {
        return m_node.isDefaultNamespace(a0);
    }

    @Override
    public java.lang.String lookupNamespaceURI(java.lang.String a0) {
        return m_node.lookupNamespaceURI(a0);
    }

    @Override
    public boolean isEqualNode(org.w3c.dom.Node a0) {
        return m_node.isEqualNode((org.w3c.dom.Node) unwrap(a0));
    }

    @Override
    public java.lang.Object getFeature(java.lang.String a0, java.lang.String a1) {
        return m_node.getFeature(a0, a1);
    }

    @Override
    public java.lang.Object setUserData(java.lang.String a0, java.lang.Object a1, org.w3c.dom.UserDataHandler a2) {
        return m_node.setUserData(a0, a1, a2);
    }

    @Override
    public java.lang.Object getUserData(java.lang.String a0) {
        return m_node.getUserData(a0);
    }
}
