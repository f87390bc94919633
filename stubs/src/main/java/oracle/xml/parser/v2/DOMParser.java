/* Stand-in for the maker's DOM parser: parses XML text with the JDK's parser into a document seen
   through XMLDocument. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser {
  public static final int NONVALIDATING = 0;
  private boolean preserveWhitespace = true;
  private boolean retainCDATA = true;
  private boolean validating;
  private XMLDocument document;
  private boolean expandEntityRefs = true;

  public void setPreserveWhitespace(boolean b) { preserveWhitespace = b; }
  public void retainCDATASection(boolean b) { retainCDATA = b; }
  public void setValidationMode(int mode) { validating = mode != NONVALIDATING; }
  public void setValidationMode(boolean b) { validating = b; }
  public void reset() { document = null; }

  /** Parser attributes; the one known here is whether entity references are expanded. */
  public void setAttribute(String name, Object value) {
    if (!"oracle.xml.parser.XMLParser.ExpandEntityRef".equals(name)) {
      throw new IllegalArgumentException("Unknown parser attribute " + name);
    }
    expandEntityRefs = Boolean.TRUE.equals(value);
  }
  public XMLDocument getDocument() { return document; }

  private org.xml.sax.EntityResolver entityResolver;

  /** Resolves the document's external entities. */
  public void setEntityResolver(org.xml.sax.EntityResolver resolver) { entityResolver = resolver; }

  public void parse(InputStream in) throws SAXException, IOException { parse(new InputSource(in)); }
  public void parse(Reader in) throws SAXException, IOException { parse(new InputSource(in)); }
  public void parse(URL url) throws SAXException, IOException { parse(new InputSource(url.toExternalForm())); }

  private DTD doctype;
  private DTD parsedDTD;

  /** Reads a DTD (its declarations) for documents whose root element is rootName. */
  public void parseDTD(InputStream in, String rootName) throws IOException {
    parsedDTD = new DTD(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8), rootName);
  }

  /** The DTD last read by parseDTD. */
  public DTD getDoctype() { return parsedDTD; }

  /** The DTD documents are validated against (validation on), in place of their own DOCTYPE. */
  public void setDoctype(DTD dtd) { doctype = dtd; }

  /** Whether the parser reports warnings; validation errors fail the parse either way. */
  public void showWarnings(boolean b) { }

  public void parse(InputSource source) throws SAXException, IOException {
    if (doctype != null && validating && source.getCharacterStream() == null) {
      String text = new String(source.getByteStream() != null ? source.getByteStream().readAllBytes()
          : new URL(source.getSystemId()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      text = text.replaceFirst("(?s)<!DOCTYPE[^\\[>]*(\\[.*?\\])?\\s*>", "");
      String decl = text.startsWith("<?xml") ? text.substring(0, text.indexOf("?>") + 2) : "";
      source = new InputSource(new java.io.StringReader(decl + "<!DOCTYPE " + doctype.getRootName() + " [\n"
          + doctype.getText() + "\n]>" + text.substring(decl.length())));
    }
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setValidating(validating);
      f.setCoalescing(!retainCDATA);
      f.setExpandEntityReferences(expandEntityRefs);
      f.setIgnoringElementContentWhitespace(!preserveWhitespace);
      DocumentBuilder b = f.newDocumentBuilder();
      if (entityResolver != null) {
        b.setEntityResolver(entityResolver);
      }
      if (validating && doctype != null) {
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
          public void error(SAXParseException e) throws SAXParseException { throw e; }
        });
      }
      org.w3c.dom.Document doc = b.parse(source);
      if (!preserveWhitespace) {
        dropBlankText(doc.getDocumentElement());
      }
      document = (XMLDocument) XMLNode.wrap(doc);
    } catch (ParserConfigurationException e) {
      throw new IOException(e);
    } catch (SAXParseException e) {
      throw new XMLParseException(e.getMessage(), e);
    }
  }

  /** Without a DTD the JDK keeps whitespace between elements; it goes here as the caller asked. */
  private static void dropBlankText(org.w3c.dom.Node n) {
    if (n == null) {
      return;
    }
    org.w3c.dom.Node c = n.getFirstChild();
    while (c != null) {
      org.w3c.dom.Node next = c.getNextSibling();
      if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getNodeValue().trim().isEmpty() && n.getChildNodes().getLength() > 1) {
        n.removeChild(c);
      } else {
        dropBlankText(c);
      }
      c = next;
    }
  }
}
