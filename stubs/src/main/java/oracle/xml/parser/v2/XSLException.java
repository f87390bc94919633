/* Stand-in for the maker's XSL exception: an XPath expression failed. */
package oracle.xml.parser.v2;

public class XSLException extends Exception {
  public XSLException(String message) {
    super(message);
  }
}
