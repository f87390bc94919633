/* Stand-in for the maker's parsed DTD: the DTD's text and the root element it was parsed for, which
   DOMParser validates a document against once it is set as the parser's doctype. */
package oracle.xml.parser.v2;

public class DTD {
  private final String text;
  private final String root;

  DTD(String text, String root) {
    this.text = text;
    this.root = root;
  }

  String getText() { return text; }

  String getRootName() { return root; }
}
