// Stand-in for the maker's XML DOM parser (oracle.xml.parser.v2), which no registry serves: hands
// the parse to the JDK's DocumentBuilder and gives the document as an XMLDocument.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser {
    private boolean m_preserveWhitespace = true;
    private XMLDocument m_document;

    public void setPreserveWhitespace(boolean preserve) {
        m_preserveWhitespace = preserve;
    }

    public void parse(InputStream in) throws XMLParseException, SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(Reader in) throws XMLParseException, SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(URL url) throws XMLParseException, SAXException, IOException {
        try (InputStream in = url.openStream()) {
            InputSource source = new InputSource(in);
            source.setSystemId(url.toString());
            parse(source);
        }
    }

    private void parse(InputSource source) throws XMLParseException, SAXException, IOException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setIgnoringComments(false);
        try {
            Document doc = f.newDocumentBuilder().parse(source);
            if (!m_preserveWhitespace) {
                strip(doc);
            }
            m_document = (XMLDocument) XMLNode.wrap(doc);
        } catch (SAXParseException e) {
            throw new XMLParseException(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /** Drops the text nodes that hold only white space. */
    private static void strip(org.w3c.dom.Node n) {
        for (org.w3c.dom.Node c = n.getFirstChild(); c != null;) {
            org.w3c.dom.Node next = c.getNextSibling();
            if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) {
                n.removeChild(c);
            } else {
                strip(c);
            }
            c = next;
        }
    }

    /** Forgets the last document, for the next parse. */
    public void reset() {
        m_document = null;
    }

    public XMLDocument getDocument() {
        return m_document;
    }
}
