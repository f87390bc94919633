/* Stand-in for the maker's SAX parser: hands the text and the handlers to the JDK's SAX parser. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXParser {
  private ContentHandler content;
  private EntityResolver resolver;
  private DTDHandler dtd;
  private ErrorHandler errors;
  private boolean validating;

  public void setValidationMode(int mode) { validating = mode != DOMParser.NONVALIDATING; }
  public void setValidationMode(boolean b) { validating = b; }
  /**
   * The argument is ignored in this stub, unlike the real parser, where the setting decides
   * whether text that is only whitespace is kept.
   */
  public void setPreserveWhitespace(boolean b) { }
  public void setContentHandler(ContentHandler h) { content = h; }
  public void setEntityResolver(EntityResolver r) { resolver = r; }
  public void setDTDHandler(DTDHandler h) { dtd = h; }
  public void setErrorHandler(ErrorHandler h) { errors = h; }

  public void parse(Reader in) throws SAXException, IOException { parse(new InputSource(in)); }
  public void parse(InputStream in) throws SAXException, IOException { parse(new InputSource(in)); }
  public void parse(URL url) throws SAXException, IOException { parse(new InputSource(url.toExternalForm())); }

  public void parse(InputSource source) throws SAXException, IOException {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setValidating(validating);
      f.setNamespaceAware(true); // its handlers are given each element's local name
      XMLReader r = f.newSAXParser().getXMLReader();
      if (content != null) r.setContentHandler(content);
      if (resolver != null) r.setEntityResolver(resolver);
      if (dtd != null) r.setDTDHandler(dtd);
      if (errors != null) r.setErrorHandler(errors);
      r.parse(source);
    } catch (ParserConfigurationException e) {
      throw new IOException(e);
    }
  }
}
