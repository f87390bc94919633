// Stand-in for the maker's XML parser document class (oracle.xml.parser.v2), which no registry
// serves: a JDK DOM document seen through {@link XMLNode}.
package oracle.xml.parser.v2;

import org.w3c.dom.Document;

public class XMLDocument extends XMLNode implements Document {

    protected XMLDocument(Document document) {
        super(document);
    }

    private Document document() {
        return (Document) m_node;
    }

    @Override
    public org.w3c.dom.DocumentType getDoctype() {
        return document().getDoctype();
    }

    @Override
    public org.w3c.dom.DOMImplementation getImplementation() {
        return document().getImplementation();
    }

    @Override
    public org.w3c.dom.Element getDocumentElement() {
        return (org.w3c.dom.Element) wrap(document().getDocumentElement());
    }

    @Override
    public org.w3c.dom.Element createElement(java.lang.String a0) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Element) wrap(document().createElement(a0));
    }

    @Override
    public org.w3c.dom.DocumentFragment createDocumentFragment() {
        return document().createDocumentFragment();
    }

    @Override
    public org.w3c.dom.Text createTextNode(java.lang.String a0) {
        return document().createTextNode(a0);
    }

    @Override
    public org.w3c.dom.Comment createComment(java.lang.String a0) {
        return document().createComment(a0);
    }

    @Override
    public org.w3c.dom.CDATASection createCDATASection(java.lang.String a0) throws org.w3c.dom.DOMException {
        return document().createCDATASection(a0);
    }

    @Override
    public org.w3c.dom.ProcessingInstruction createProcessingInstruction(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return document().createProcessingInstruction(a0, a1);
    }

    @Override
    public org.w3c.dom.Attr createAttribute(java.lang.String a0) throws org.w3c.dom.DOMException {
        return document().createAttribute(a0);
    }

    @Override
    public org.w3c.dom.EntityReference createEntityReference(java.lang.String a0) throws org.w3c.dom.DOMException {
        return document().createEntityReference(a0);
    }

    @Override
    public org.w3c.dom.NodeList getElementsByTagName(java.lang.String a0) {
        return wrapList(document().getElementsByTagName(a0));
    }

    @Override
    public org.w3c.dom.Node importNode(org.w3c.dom.Node a0, boolean a1) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(document().importNode((org.w3c.dom.Node) unwrap(a0), a1));
    }

    @Override
    public org.w3c.dom.Element createElementNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Element) wrap(document().createElementNS(a0, a1));
    }

    @Override
    public org.w3c.dom.Attr createAttributeNS(java.lang.String a0, java.lang.String a1) throws org.w3c.dom.DOMException {
        return document().createAttributeNS(a0, a1);
    }

    @Override
    public org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String a0, java.lang.String a1) {
        return wrapList(document().getElementsByTagNameNS(a0, a1));
    }

    @Override
    public org.w3c.dom.Element getElementById(java.lang.String a0) {
        return (org.w3c.dom.Element) wrap(document().getElementById(a0));
    }

    @Override
    public java.lang.String getInputEncoding() {
        return document().getInputEncoding();
    }

    @Override
    public java.lang.String getXmlEncoding() {
        return document().getXmlEncoding();
    }

    @Override
    public boolean getXmlStandalone() {
        return document().getXmlStandalone();
    }

    @Override
    public void setXmlStandalone(boolean a0) throws org.w3c.dom.DOMException {
        document().setXmlStandalone(a0);
    }

    @Override
    public java.lang.String getXmlVersion() {
        return document().getXmlVersion();
    }

    @Override
    public void setXmlVersion(java.lang.String a0) throws org.w3c.dom.DOMException {
        document().setXmlVersion(a0);
    }

    @Override
    public boolean getStrictErrorChecking() {
        return document().getStrictErrorChecking();
    }

    @Override
    public void setStrictErrorChecking(boolean a0) {
        document().setStrictErrorChecking(a0);
    }

    @Override
    public java.lang.String getDocumentURI() {
        return document().getDocumentURI();
    }

    @Override
    public void setDocumentURI(java.lang.String a0) {
        document().setDocumentURI(a0);
    }

    @Override
    public org.w3c.dom.Node adoptNode(org.w3c.dom.Node a0) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(document().adoptNode((org.w3c.dom.Node) unwrap(a0)));
    }

    @Override
    public org.w3c.dom.DOMConfiguration getDomConfig() {
        return document().getDomConfig();
    }

    @Override
    public void normalizeDocument() {
        document().normalizeDocument();
    }

    @Override
    public org.w3c.dom.Node renameNode(org.w3c.dom.Node a0, java.lang.String a1, java.lang.String a2) throws org.w3c.dom.DOMException {
        return (org.w3c.dom.Node) wrap(document().renameNode((org.w3c.dom.Node) unwrap(a0), a1, a2));
    }
}
