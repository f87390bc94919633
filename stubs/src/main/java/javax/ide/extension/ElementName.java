/* Stand-in for the IDE extension API's ElementName: a namespace and a local name. */
package javax.ide.extension;

public final class ElementName {
  private final String namespaceURI;
  private final String localName;

  public ElementName(String namespaceURI, String localName) {
    this.namespaceURI = namespaceURI;
    this.localName = localName;
  }

  public String getNamespaceURI() { return namespaceURI; }
  public String getLocalName() { return localName; }

  public boolean equals(Object o) {
    return o instanceof ElementName && ((ElementName) o).localName.equals(localName)
        && java.util.Objects.equals(((ElementName) o).namespaceURI, namespaceURI);
  }

  public int hashCode() { return localName.hashCode(); }
  public String toString() { return "{" + namespaceURI + "}" + localName; }
}
