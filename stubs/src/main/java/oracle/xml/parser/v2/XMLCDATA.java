/* Stand-in for the maker's XML parser CDATA node: a JDK CDATA section seen through this type. */
package oracle.xml.parser.v2;

public class XMLCDATA extends XMLText implements org.w3c.dom.CDATASection {
  XMLCDATA(org.w3c.dom.CDATASection node) {
    super(node);
  }
}
