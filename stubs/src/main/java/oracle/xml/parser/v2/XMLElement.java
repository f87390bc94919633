/* Stand-in for the maker's XML parser XMLElement: a JDK DOM node seen through this type. */
package oracle.xml.parser.v2;

public class XMLElement extends XMLNode implements org.w3c.dom.Element {
  XMLElement(org.w3c.dom.Element node) {
    super(node);
  }


  public void setAttribute(java.lang.String p0, java.lang.String p1) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setAttribute(p0, p1); }
  public java.lang.String getAttribute(java.lang.String p0) { return ((org.w3c.dom.Element) node).getAttribute(p0); }
  public java.lang.String getTagName() { return ((org.w3c.dom.Element) node).getTagName(); }
  public void removeAttribute(java.lang.String p0) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).removeAttribute(p0); }
  public org.w3c.dom.Attr getAttributeNode(java.lang.String p0) { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).getAttributeNode(p0)); }
  public org.w3c.dom.Attr setAttributeNode(org.w3c.dom.Attr p0) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).setAttributeNode((org.w3c.dom.Attr) unwrap(p0))); }
  public org.w3c.dom.Attr removeAttributeNode(org.w3c.dom.Attr p0) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).removeAttributeNode((org.w3c.dom.Attr) unwrap(p0))); }
  public org.w3c.dom.NodeList getElementsByTagName(java.lang.String p0) { return wrap(((org.w3c.dom.Element) node).getElementsByTagName(p0)); }
  public java.lang.String getAttributeNS(java.lang.String p0, java.lang.String p1) throws org.w3c.dom.DOMException { return ((org.w3c.dom.Element) node).getAttributeNS(p0, p1); }
  public void setAttributeNS(java.lang.String p0, java.lang.String p1, java.lang.String p2) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setAttributeNS(p0, p1, p2); }
  public void removeAttributeNS(java.lang.String p0, java.lang.String p1) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).removeAttributeNS(p0, p1); }
  public org.w3c.dom.Attr getAttributeNodeNS(java.lang.String p0, java.lang.String p1) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).getAttributeNodeNS(p0, p1)); }
  public org.w3c.dom.Attr setAttributeNodeNS(org.w3c.dom.Attr p0) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Element) node).setAttributeNodeNS((org.w3c.dom.Attr) unwrap(p0))); }
  public org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String p0, java.lang.String p1) throws org.w3c.dom.DOMException { return wrap(((org.w3c.dom.Element) node).getElementsByTagNameNS(p0, p1)); }
  public boolean hasAttribute(java.lang.String p0) { return ((org.w3c.dom.Element) node).hasAttribute(p0); }
  public boolean hasAttributeNS(java.lang.String p0, java.lang.String p1) throws org.w3c.dom.DOMException { return ((org.w3c.dom.Element) node).hasAttributeNS(p0, p1); }
  public org.w3c.dom.TypeInfo getSchemaTypeInfo() { return ((org.w3c.dom.Element) node).getSchemaTypeInfo(); }
  public void setIdAttribute(java.lang.String p0, boolean p1) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setIdAttribute(p0, p1); }
  public void setIdAttributeNS(java.lang.String p0, java.lang.String p1, boolean p2) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setIdAttributeNS(p0, p1, p2); }
  public void setIdAttributeNode(org.w3c.dom.Attr p0, boolean p1) throws org.w3c.dom.DOMException { ((org.w3c.dom.Element) node).setIdAttributeNode((org.w3c.dom.Attr) unwrap(p0), p1); }
}
