// Stand-in for the maker's XML parser element class (oracle.xml.parser.v2), which no registry
// serves: an element of a JDK DOM tree seen through {@link XMLNode}.
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends XMLNode implements Element {

    protected XMLElement(Element element) {
        super(element);
    }

    private Element element() {
        return (Element) m_node;
    }

    /**
     * @return the direct child elements named name (unlike getElementsByTagName, not deeper ones)
     */
    public NodeList getChildrenByTagName(String name) {
        final List<Node> found = new ArrayList<Node>();
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                found.add(n);
            }
        }
        return new NodeList() {
            @Override
            public Node item(int index) {
                return index >= 0 && index < found.size() ? found.get(index) : null;
            }

            @Override
            public int getLength() {
                return found.size();
            }
        };
    }

    @Override
    public java.lang.String getTagName() {
        return element().getTagName();
    }

    @Override
    public java.lang.String getAttribute(java.lang.String a0) {
        return element().getAttribute(a0);
    }

    @Override
    public void setAttribute(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        element().setAttribute(a0, a1);
    }

    @Override
    public void removeAttribute(java.lang.String a0) throws org.w3c.dom.DOMException {
        element().removeAttribute(a0);
    }

    @Override
    public org.w3c.dom.Attr getAttributeNode(java.lang.String a0) {
        return element().getAttributeNode(a0);
    }

    @Override
    public org.w3c.dom.Attr setAttributeNode(org.w3c.dom.Attr a0) throws org.w3c.dom.DOMException {
        return element().setAttributeNode((org.w3c.dom.Attr) unwrap(a0));
    }

    @Override
    public org.w3c.dom.Attr removeAttributeNode(org.w3c.dom.Attr a0) throws org.w3c.dom.DOMException {
        return element().removeAttributeNode((org.w3c.dom.Attr) unwrap(a0));
    }

    @Override
    public org.w3c.dom.NodeList getElementsByTagName(java.lang.String a0) {
        return wrapList(element().getElementsByTagName(a0));
    }

    @Override
    public java.lang.String getAttributeNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return element().getAttributeNS(a0, a1);
    }

    @Override
    public void setAttributeNS(java.lang.String a0, java.lang.String a1, java.lang.String a2) throws org.w3c.dom.DOMException {
        element().setAttributeNS(a0, a1, a2);
    }

    @Override
    public void removeAttributeNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        element().removeAttributeNS(a0, a1);
    }

    @Override
    public org.w3c.dom.Attr getAttributeNodeNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return element().getAttributeNodeNS(a0, a1);
    }

    @Override
    public org.w3c.dom.Attr setAttributeNodeNS(org.w3c.dom.Attr a0) throws org.w3c.dom.DOMException {
        return element().setAttributeNodeNS((org.w3c.dom.Attr) unwrap(a0));
    }

    @Override
    public org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return wrapList(element().getElementsByTagNameNS(a0, a1));
    }

    @Override
    public boolean hasAttribute(java.lang.String a0) {
        return element().hasAttribute(a0);
    }

    @Override
    public boolean hasAttributeNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return element().hasAttributeNS(a0, a1);
    }

    @Override
    public org.w3c.dom.TypeInfo getSchemaTypeInfo() {
        return element().getSchemaTypeInfo();
    }

    @Override
    public void setIdAttribute(java.lang.String a0, boolean a1) throws org.w3c.dom.DOMException {
        element().setIdAttribute(a0, a1);
    }

    @Override
    public void setIdAttributeNS(java.lang.String a0, java.lang.String a1, boolean a2) throws org.w3c.dom.DOMException {
        element().setIdAttributeNS(a0, a1, a2);
    }

    @Override
    public void setIdAttributeNode(org.w3c.dom.Attr a0, boolean a1) throws org.w3c.dom.DOMException {
        element().setIdAttributeNode((org.w3c.dom.Attr) unwrap(a0), a1);
    }
}
