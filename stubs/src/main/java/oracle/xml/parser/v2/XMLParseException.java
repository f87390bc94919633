// Stand-in for the maker's XML parse error (oracle.xml.parser.v2), which no registry serves.
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException {
    private static final long serialVersionUID = 1L;

    public XMLParseException(String message, String publicId, String systemId, int line, int column) {
        super(message, publicId, systemId, line, column);
    }
}
