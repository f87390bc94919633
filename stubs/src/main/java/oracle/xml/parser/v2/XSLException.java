// Stand-in for the maker's XPath/XSL error (oracle.xml.parser.v2), which no registry serves.
package oracle.xml.parser.v2;

public class XSLException extends Exception {
    private static final long serialVersionUID = 1L;

    public XSLException(String message) {
        super(message);
    }
}
