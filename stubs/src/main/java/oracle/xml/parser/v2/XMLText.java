/* Stand-in for the maker's XML parser XMLText: a JDK DOM node seen through this type. */
package oracle.xml.parser.v2;

public class XMLText extends XMLNode implements org.w3c.dom.Text {
  XMLText(org.w3c.dom.Text node) {
    super(node);
  }


  public int getLength() { return ((org.w3c.dom.CharacterData) node).getLength(); }
  public java.lang.String getData() throws org.w3c.dom.DOMException { return ((org.w3c.dom.CharacterData) node).getData(); }
  public void setData(java.lang.String data) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).setData(data); }
  public java.lang.String substringData(int offset, int count) throws org.w3c.dom.DOMException { return ((org.w3c.dom.CharacterData) node).substringData(offset, count); }
  public void appendData(java.lang.String arg) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).appendData(arg); }
  public void insertData(int offset, java.lang.String arg) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).insertData(offset, arg); }
  public void deleteData(int offset, int count) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).deleteData(offset, count); }
  public void replaceData(int offset, int count, java.lang.String arg) throws org.w3c.dom.DOMException { ((org.w3c.dom.CharacterData) node).replaceData(offset, count, arg); }
  public org.w3c.dom.Text splitText(int offset) throws org.w3c.dom.DOMException { return (org.w3c.dom.Text) wrap(((org.w3c.dom.Text) node).splitText(offset)); }
  public boolean isElementContentWhitespace() { return ((org.w3c.dom.Text) node).isElementContentWhitespace(); }
  public java.lang.String getWholeText() { return ((org.w3c.dom.Text) node).getWholeText(); }
  public org.w3c.dom.Text replaceWholeText(java.lang.String content) throws org.w3c.dom.DOMException { return (org.w3c.dom.Text) wrap(((org.w3c.dom.Text) node).replaceWholeText(content)); }
}
