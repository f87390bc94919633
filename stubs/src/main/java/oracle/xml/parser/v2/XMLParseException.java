/* Stand-in for the maker's XML parse exception. */
package oracle.xml.parser.v2;

import org.xml.sax.SAXException;

public class XMLParseException extends SAXException {
  public XMLParseException(String message, Exception cause) {
    super(message, cause);
  }
}
