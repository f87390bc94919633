/* Stand-in for the maker's XML parser XMLDocument: a JDK DOM node seen through this type. */
package oracle.xml.parser.v2;

public class XMLDocument extends XMLNode implements org.w3c.dom.Document {
  XMLDocument(org.w3c.dom.Document node) {
    super(node);
  }

  /** A new empty document. */
  public XMLDocument() {
    this(newDocument());
  }

  static org.w3c.dom.Document newDocument() {
    try {
      javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().newDocument();
    } catch (javax.xml.parsers.ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  private String encoding = "UTF-8";

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public String getEncoding() {
    return encoding;
  }

  /** Writes the document as XML text through the driver. */
  public void print(XMLPrintDriver driver) throws java.io.IOException {
    driver.printDocument(this);
  }

  public void print(java.io.OutputStream out) throws java.io.IOException {
    new XMLPrintDriver(out).printDocument(this);
  }

  public void print(java.io.PrintWriter out) throws java.io.IOException {
    new XMLPrintDriver(out).printDocument(this);
  }

  /**
   * The JDK DocumentType comes back unchanged, because wrap hands it back as it is. In the real
   * library the doctype is a DTD, so code that casts this result to DTD fails here.
   */
  public org.w3c.dom.DocumentType getDoctype() { return (org.w3c.dom.DocumentType) wrap(((org.w3c.dom.Document) node).getDoctype()); }
  public org.w3c.dom.DOMImplementation getImplementation() { return ((org.w3c.dom.Document) node).getImplementation(); }
  public org.w3c.dom.Element getDocumentElement() { return (org.w3c.dom.Element) wrap(((org.w3c.dom.Document) node).getDocumentElement()); }
  public org.w3c.dom.Element createElement(java.lang.String tagName) throws org.w3c.dom.DOMException { return (org.w3c.dom.Element) wrap(((org.w3c.dom.Document) node).createElement(tagName)); }
  public org.w3c.dom.DocumentFragment createDocumentFragment() { return (org.w3c.dom.DocumentFragment) wrap(((org.w3c.dom.Document) node).createDocumentFragment()); }
  public org.w3c.dom.Text createTextNode(java.lang.String data) { return (org.w3c.dom.Text) wrap(((org.w3c.dom.Document) node).createTextNode(data)); }
  public org.w3c.dom.Comment createComment(java.lang.String data) { return (org.w3c.dom.Comment) wrap(((org.w3c.dom.Document) node).createComment(data)); }
  public org.w3c.dom.CDATASection createCDATASection(java.lang.String data) throws org.w3c.dom.DOMException { return (org.w3c.dom.CDATASection) wrap(((org.w3c.dom.Document) node).createCDATASection(data)); }
  public org.w3c.dom.ProcessingInstruction createProcessingInstruction(java.lang.String target, java.lang.String data) throws org.w3c.dom.DOMException { return (org.w3c.dom.ProcessingInstruction) wrap(((org.w3c.dom.Document) node).createProcessingInstruction(target, data)); }
  public org.w3c.dom.Attr createAttribute(java.lang.String name) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Document) node).createAttribute(name)); }
  public org.w3c.dom.EntityReference createEntityReference(java.lang.String name) throws org.w3c.dom.DOMException { return (org.w3c.dom.EntityReference) wrap(((org.w3c.dom.Document) node).createEntityReference(name)); }
  public org.w3c.dom.NodeList getElementsByTagName(java.lang.String tagname) { return wrap(((org.w3c.dom.Document) node).getElementsByTagName(tagname)); }
  public org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep) throws org.w3c.dom.DOMException { return wrap(((org.w3c.dom.Document) node).importNode(unwrap(importedNode), deep)); }
  public org.w3c.dom.Element createElementNS(java.lang.String namespaceURI, java.lang.String qualifiedName) throws org.w3c.dom.DOMException { return (org.w3c.dom.Element) wrap(((org.w3c.dom.Document) node).createElementNS(namespaceURI, qualifiedName)); }
  public org.w3c.dom.Attr createAttributeNS(java.lang.String namespaceURI, java.lang.String qualifiedName) throws org.w3c.dom.DOMException { return (org.w3c.dom.Attr) wrap(((org.w3c.dom.Document) node).createAttributeNS(namespaceURI, qualifiedName)); }
  public org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String namespaceURI, java.lang.String localName) { return wrap(((org.w3c.dom.Document) node).getElementsByTagNameNS(namespaceURI, localName)); }
  public org.w3c.dom.Element getElementById(java.lang.String elementId) { return (org.w3c.dom.Element) wrap(((org.w3c.dom.Document) node).getElementById(elementId)); }
  public java.lang.String getInputEncoding() { return ((org.w3c.dom.Document) node).getInputEncoding(); }
  public java.lang.String getXmlEncoding() { return ((org.w3c.dom.Document) node).getXmlEncoding(); }
  public boolean getXmlStandalone() { return ((org.w3c.dom.Document) node).getXmlStandalone(); }
  public void setXmlStandalone(boolean xmlStandalone) throws org.w3c.dom.DOMException { ((org.w3c.dom.Document) node).setXmlStandalone(xmlStandalone); }
  public java.lang.String getXmlVersion() { return ((org.w3c.dom.Document) node).getXmlVersion(); }
  public void setXmlVersion(java.lang.String xmlVersion) throws org.w3c.dom.DOMException { ((org.w3c.dom.Document) node).setXmlVersion(xmlVersion); }
  public boolean getStrictErrorChecking() { return ((org.w3c.dom.Document) node).getStrictErrorChecking(); }
  public void setStrictErrorChecking(boolean strictErrorChecking) { ((org.w3c.dom.Document) node).setStrictErrorChecking(strictErrorChecking); }
  public java.lang.String getDocumentURI() { return ((org.w3c.dom.Document) node).getDocumentURI(); }
  public void setDocumentURI(java.lang.String documentURI) { ((org.w3c.dom.Document) node).setDocumentURI(documentURI); }
  public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws org.w3c.dom.DOMException { return wrap(((org.w3c.dom.Document) node).adoptNode(unwrap(source))); }
  public org.w3c.dom.DOMConfiguration getDomConfig() { return ((org.w3c.dom.Document) node).getDomConfig(); }
  public void normalizeDocument() { ((org.w3c.dom.Document) node).normalizeDocument(); }
  public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, java.lang.String namespaceURI, java.lang.String qualifiedName) throws org.w3c.dom.DOMException { return wrap(((org.w3c.dom.Document) node).renameNode(unwrap(n), namespaceURI, qualifiedName)); }
}
