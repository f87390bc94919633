/* Stand-in for the maker's XML parser XMLText: a JDK DOM node seen through this type. */
package oracle.xml.parser.v2;

public class XMLText extends XMLNode implements org.w3c.dom.Text {
  XMLText(org.w3c.dom.Text node) {
    super(node);
  }


  public int getLength() { return ((org.w3c.dom.CharacterData) node).getLength(); }
  public java.lang.String getData() throws org.w3c.dom.DOMException { return ((org.w3c.dom.CharacterData) node).getData(); }
  public void setData(java.lang.String p0) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).setData(p0); }
  public java.lang.String substringData(int p0, int p1) throws org.w3c.dom.DOMException { return ((org.w3c.dom.CharacterData) node).substringData(p0, p1); }
  public void appendData(java.lang.String p0) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).appendData(p0); }
  public void insertData(int p0, java.lang.String p1) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).insertData(p0, p1); }
  public void deleteData(int p0, int p1) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).deleteData(p0, p1); }
  public void replaceData(int p0, int p1, java.lang.String p2) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).replaceData(p0, p1, p2); }
  public org.w3c.dom.Text splitText(int p0) throws org.w3c.dom.DOMException { return (org.w3c.dom.Text) wrap(((org.w3c.dom.Text) node).splitText(p0)); }
  public boolean isElementContentWhitespace() { return ((org.w3c.dom.Text) node).isElementContentWhitespace(); }
  public java.lang.String getWholeText() { return ((org.w3c.dom.Text) node).getWholeText(); }
  public org.w3c.dom.Text replaceWholeText(java.lang.String p0) throws org.w3c.dom.DOMException { return (org.w3c.dom.Text) wrap(((org.w3c.dom.Text) node).replaceWholeText(p0)); }
}
