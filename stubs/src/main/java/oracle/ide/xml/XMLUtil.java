/* Stand-in for the IDE platform's XMLUtil: the namespace URI of a name the product uses for its
   XML files. */
package oracle.ide.xml;

public final class XMLUtil {
  private XMLUtil() {
  }

  public static String toNamespaceURI(String name) {
    return "http://xmlns.ide-host.example/" + name;
  }
}
