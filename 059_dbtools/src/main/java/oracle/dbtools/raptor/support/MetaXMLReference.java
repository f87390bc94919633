package oracle.dbtools.raptor.support;

import org.w3c.dom.Node;

/**
 * A node of an extension's XML definitions, with the class loader of the extension that holds
 * them (its queries' classes and texts are found through it).
 */
public final class MetaXMLReference {
  private final Node node;
  private final ClassLoader loader;

  private MetaXMLReference(Node node, ClassLoader loader) {
    this.node = node;
    this.loader = loader;
  }

  public static MetaXMLReference createXMLReference(Node node, ClassLoader loader) {
    return new MetaXMLReference(node, loader);
  }

  /** A node under the parent's node, read with the parent's class loader. */
  public static MetaXMLReference createXMLReference(MetaXMLReference parent, Node node) {
    return new MetaXMLReference(node, parent.loader);
  }

  public Node getNode() {
    return node;
  }

  public ClassLoader getReferenceClassLoader() {
    return loader;
  }
}
