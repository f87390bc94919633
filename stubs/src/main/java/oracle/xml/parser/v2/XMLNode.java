/* Stand-in for the maker's XML parser node class: a DOM node of the JDK's XML parser seen through
   this type (every method hands on to the JDK node; nodes handed back are seen through these types
   too), with XPath selection. */
package oracle.xml.parser.v2;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

public abstract class XMLNode implements org.w3c.dom.Node {
  private static final String WRAPPER = "oracle.xml.parser.v2.wrapper";
  final org.w3c.dom.Node node;

  XMLNode(org.w3c.dom.Node node) {
    this.node = node;
    node.setUserData(WRAPPER, this, null);
  }

  /** The node seen through these types (the same object for the same JDK node). */
  public static org.w3c.dom.Node wrap(org.w3c.dom.Node n) {
    if (n == null || n instanceof XMLNode) {
      return n;
    }
    Object w = n.getUserData(WRAPPER);
    if (w instanceof XMLNode) {
      return (XMLNode) w;
    }
    // The real library has a class of its own for each kind of node, including attributes,
    // comments and processing instructions. Here only documents, elements, CDATA sections and text
    // get one.
    if (n instanceof org.w3c.dom.Document) {
      return new XMLDocument((org.w3c.dom.Document) n);
    }
    if (n instanceof org.w3c.dom.Element) {
      return new XMLElement((org.w3c.dom.Element) n);
    }
    if (n instanceof org.w3c.dom.CDATASection) {
      return new XMLCDATA((org.w3c.dom.CDATASection) n);
    }
    if (n instanceof org.w3c.dom.Text) {
      return new XMLText((org.w3c.dom.Text) n);
    }
    if (n instanceof org.w3c.dom.Comment || n instanceof org.w3c.dom.ProcessingInstruction) {
      // Children of a tree like the others, so that walking the siblings stays in these types.
      return new XMLNode(n) {
      };
    }
    // Other kinds (attributes, ...) are handed back as the JDK made them.
    return n;
  }

  public static org.w3c.dom.Node unwrap(org.w3c.dom.Node n) {
    return n instanceof XMLNode ? ((XMLNode) n).node : n;
  }

  /** The JDK node of n, moved into this node's document when it was made in another one. */
  org.w3c.dom.Node adopt(org.w3c.dom.Node n) {
    org.w3c.dom.Node raw = unwrap(n);
    org.w3c.dom.Document doc = node instanceof org.w3c.dom.Document ? (org.w3c.dom.Document) node : node.getOwnerDocument();
    if (raw != null && doc != null && raw.getOwnerDocument() != doc) {
      org.w3c.dom.Node adopted = doc.adoptNode(raw);
      raw = adopted != null ? adopted : doc.importNode(raw, true);
    }
    return raw;
  }

  static NodeList wrap(final NodeList list) {
    return list == null ? null : new NodeList() {
      public org.w3c.dom.Node item(int i) { return wrap(list.item(i)); }
      public int getLength() { return list.getLength(); }
    };
  }

  /** The first node the XPath expression selects from this node, or null. */
  public org.w3c.dom.Node selectSingleNode(String xpath) throws XSLException {
    try {
      return wrap((org.w3c.dom.Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE));
    } catch (XPathExpressionException e) {
      throw new XSLException(e.getMessage());
    }
  }

  /** The nodes the XPath expression selects from this node. */
  public NodeList selectNodes(String xpath) throws XSLException {
    try {
      return wrap((NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET));
    } catch (XPathExpressionException e) {
      throw new XSLException(e.getMessage());
    }
  }

  /** The string value of the XPath expression evaluated at this node. */
  public String valueOf(String xpath) throws XSLException {
    try {
      return XPathFactory.newInstance().newXPath().evaluate(xpath, node);
    } catch (XPathExpressionException e) {
      throw new XSLException(e.getMessage());
    }
  }

  public boolean equals(Object o) {
    return o instanceof XMLNode && ((XMLNode) o).node == node;
  }

  public int hashCode() {
    return System.identityHashCode(node);
  }

  public String toString() {
    return node.toString();
  }

  public void normalize() { node.normalize(); }
  public org.w3c.dom.NamedNodeMap getAttributes() { return node.getAttributes(); }
  public boolean isSupported(java.lang.String feature, java.lang.String version) { return node.isSupported(feature, version); }
  public java.lang.String getNodeName() { return node.getNodeName(); }
  public java.lang.String getNodeValue() throws org.w3c.dom.DOMException { return node.getNodeValue(); }
  public void setNodeValue(java.lang.String nodeValue) throws org.w3c.dom.DOMException { node.setNodeValue(nodeValue); }
  public short getNodeType() { return node.getNodeType(); }
  public org.w3c.dom.Node getParentNode() { return wrap(node.getParentNode()); }
  public org.w3c.dom.NodeList getChildNodes() { return wrap(node.getChildNodes()); }
  public org.w3c.dom.Node getFirstChild() { return wrap(node.getFirstChild()); }
  public org.w3c.dom.Node getLastChild() { return wrap(node.getLastChild()); }
  public org.w3c.dom.Node getPreviousSibling() { return wrap(node.getPreviousSibling()); }
  public org.w3c.dom.Node getNextSibling() { return wrap(node.getNextSibling()); }
  public org.w3c.dom.Document getOwnerDocument() { return (org.w3c.dom.Document) wrap(node.getOwnerDocument()); }
  public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws org.w3c.dom.DOMException { return wrap(node.insertBefore(adopt(newChild), unwrap(refChild))); }
  public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException { return wrap(node.replaceChild(adopt(newChild), unwrap(oldChild))); }
  public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException { return wrap(node.removeChild(unwrap(oldChild))); }
  public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) throws org.w3c.dom.DOMException { return wrap(node.appendChild(adopt(newChild))); }
  public boolean hasChildNodes() { return node.hasChildNodes(); }
  public org.w3c.dom.Node cloneNode(boolean deep) { return wrap(node.cloneNode(deep)); }
  public java.lang.String getNamespaceURI() { return node.getNamespaceURI(); }
  public java.lang.String getPrefix() { return node.getPrefix(); }
  public void setPrefix(java.lang.String prefix) throws org.w3c.dom.DOMException { node.setPrefix(prefix); }
  public java.lang.String getLocalName() { return node.getLocalName(); }
  public boolean hasAttributes() { return node.hasAttributes(); }
  public java.lang.String getBaseURI() { return node.getBaseURI(); }
  public short compareDocumentPosition(org.w3c.dom.Node other) throws org.w3c.dom.DOMException { return node.compareDocumentPosition(unwrap(other)); }
  public java.lang.String getTextContent() throws org.w3c.dom.DOMException { return node.getTextContent(); }
  public void setTextContent(java.lang.String textContent) throws org.w3c.dom.DOMException { node.setTextContent(textContent); }
  public boolean isSameNode(org.w3c.dom.Node other) { return node.isSameNode(unwrap(other)); }
  public java.lang.String lookupPrefix(java.lang.String namespaceURI) { return node.lookupPrefix(namespaceURI); }
  public boolean isDefaultNamespace(java.lang.String namespaceURI) { return node.isDefaultNamespace(namespaceURI); }
  public java.lang.String lookupNamespaceURI(java.lang.String prefix) { return node.lookupNamespaceURI(prefix); }
  public boolean isEqualNode(org.w3c.dom.Node arg) { return node.isEqualNode(unwrap(arg)); }
  public java.lang.Object getFeature(java.lang.String feature, java.lang.String version) { return node.getFeature(feature, version); }
  public java.lang.Object setUserData(java.lang.String key, java.lang.Object data, org.w3c.dom.UserDataHandler handler) { return node.setUserData(key, data, handler); }
  public java.lang.Object getUserData(java.lang.String key) { return node.getUserData(key); }
}
