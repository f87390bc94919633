/* Stand-in for the maker's XML parser XMLElement: a JDK DOM node seen through this type. */
package oracle.xml.parser.v2;

public class XMLElement extends XMLNode implements org.w3c.dom.Element {
  XMLElement(org.w3c.dom.Element node) {
    super(node);
  }


  public void setAttribute(java.lang.String name, java.lang.String value) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setAttribute(name, value); }
  public java.lang.String getAttribute(java.lang.String name) { return ((org.w3c.dom.Element) node).getAttribute(name); }
  public java.lang.String getTagName() { return ((org.w3c.dom.Element) node).getTagName(); }
  public void removeAttribute(java.lang.String name) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).removeAttribute(name); }
  /**
   * The attribute comes back as the JDK made it, because wrap passes attributes through unchanged.
   * The real element gives the library's own attribute node instead.
   */
  public org.w3c.dom.Attr getAttributeNode(java.lang.String name) { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).getAttributeNode(name)); }
  public org.w3c.dom.Attr setAttributeNode(org.w3c.dom.Attr newAttr) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).setAttributeNode((org.w3c.dom.Attr) unwrap(newAttr))); }
  public org.w3c.dom.Attr removeAttributeNode(org.w3c.dom.Attr oldAttr) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).removeAttributeNode((org.w3c.dom.Attr) unwrap(oldAttr))); }
  public org.w3c.dom.NodeList getElementsByTagName(java.lang.String name) { return wrap(((org.w3c.dom.Element) node).getElementsByTagName(name)); }
  public java.lang.String getAttributeNS(java.lang.String namespaceURI, java.lang.String localName) throws org.w3c.dom.DOMException { return ((org.w3c.dom.Element) node).getAttributeNS(namespaceURI, localName); }
  public void setAttributeNS(java.lang.String namespaceURI, java.lang.String qualifiedName, java.lang.String value) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setAttributeNS(namespaceURI, qualifiedName, value); }
  public void removeAttributeNS(java.lang.String namespaceURI, java.lang.String localName) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).removeAttributeNS(namespaceURI, localName); }
  public org.w3c.dom.Attr getAttributeNodeNS(java.lang.String namespaceURI, java.lang.String localName) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).getAttributeNodeNS(namespaceURI, localName)); }
  public org.w3c.dom.Attr setAttributeNodeNS(org.w3c.dom.Attr newAttr) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).setAttributeNodeNS((org.w3c.dom.Attr) unwrap(newAttr))); }
  public org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String namespaceURI, java.lang.String localName) throws org.w3c.dom.DOMException { return wrap(((org.w3c.dom.Element) node).getElementsByTagNameNS(namespaceURI, localName)); }
  public boolean hasAttribute(java.lang.String name) { return ((org.w3c.dom.Element) node).hasAttribute(name); }
  public boolean hasAttributeNS(java.lang.String namespaceURI, java.lang.String localName) throws org.w3c.dom.DOMException { return ((org.w3c.dom.Element) node).hasAttributeNS(namespaceURI, localName); }
  public org.w3c.dom.TypeInfo getSchemaTypeInfo() { return ((org.w3c.dom.Element) node).getSchemaTypeInfo(); }
  public void setIdAttribute(java.lang.String name, boolean isId) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setIdAttribute(name, isId); }
  public void setIdAttributeNS(java.lang.String namespaceURI, java.lang.String localName, boolean isId) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setIdAttributeNS(namespaceURI, localName, isId); }
  public void setIdAttributeNode(org.w3c.dom.Attr idAttr, boolean isId) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setIdAttributeNode((org.w3c.dom.Attr) unwrap(idAttr), isId); }

  /** The direct child elements named name (getElementsByTagName also returns deeper ones). */
  public org.w3c.dom.NodeList getChildrenByTagName(java.lang.String name) {
    final java.util.List<org.w3c.dom.Node> found = new java.util.ArrayList<>();
    for (org.w3c.dom.Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && name.equals(n.getNodeName()))
        found.add(n);
    return wrap(new org.w3c.dom.NodeList() {
      public org.w3c.dom.Node item(int i) { return i >= 0 && i < found.size() ? found.get(i) : null; }
      public int getLength() { return found.size(); }
    });
  }
}
