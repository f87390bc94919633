/* Stand-in for the maker's XML node factory: new documents, and elements not yet placed in one. */
package oracle.xml.parser.v2;

public class NodeFactory {
  private XMLDocument scratch;

  public XMLDocument createDocument() {
    return new XMLDocument();
  }

  /** A new element; appending it to a node of any document moves it there. */
  public XMLElement createElement(String name) {
    if (scratch == null) {
      scratch = new XMLDocument();
    }
    return (XMLElement) scratch.createElement(name);
  }

  /** A new CDATA section; appending it to a node of any document moves it there. */
  public org.w3c.dom.CDATASection createCDATASection(String text) {
    if (scratch == null) {
      scratch = new XMLDocument();
    }
    return scratch.createCDATASection(text);
  }
}
