/* Stand-in for the IDE platform's XML helpers: the namespace of a settings file named after its
   extension. */
package oracle.ide.xml;

public final class XMLUtil {
  private XMLUtil() {
  }

  public static String toNamespaceURI(String name) {
    return "urn:ide:" + name;
  }
}
