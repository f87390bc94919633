/*
 * Stands in for a DOM Node wherever code must pass a node along without ever reading or changing
 * it. Every Node method throws a DOMException, but only Object's equals, hashCode and toString are
 * inherited and return normally, so the node can still be stored, hashed or compared by identity.
 * The DOM Level 2 methods throw INVALID_ACCESS_ERR with _ERR_MESSAGE, and the DOM Level 3 methods
 * throw NOT_SUPPORTED_ERR with _DOM3_ERR_MESSAGE. The class has no instance fields, so every
 * instance behaves the same.
 */
package oracle.bali.xml.dom.util;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A dummy node that can be used to verify that a particular method
 * does not dereference a Node.  Any attempted access of this Node's
 * functionality will result in an exception being thrown.  For
 * convenience, the dummy node is available in a static final instance
 * field called INSTANCE.
 */
public class DummyNode 
  implements Node
{
  /**
   * The constructor is public, so more instances than INSTANCE can exist; they differ only by
   * identity, because equals is Object's == check.
   */
  public DummyNode()
  {
    super();
  }

  /**
   * The class holds no instance state, so this one shared instance can serve every caller.
   */
  public static final DummyNode INSTANCE = new DummyNode();

  public Node appendChild(Node node)
  {
    // Each DOM Level 2 method fails the same way, so a caught DOMException with code
    // INVALID_ACCESS_ERR shows that the node was dereferenced.
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node cloneNode(boolean flag)
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public NamedNodeMap getAttributes()
  {
    // Even attribute lookup throws rather than returning null or an empty map, so code that only
    // inspects the node is caught as well.
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public NodeList getChildNodes()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node getFirstChild()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node getLastChild()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public String getNodeName()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public short getNodeType()
  {
    // getNodeType throws too, so code that switches on the node type fails at once instead of
    // taking a default branch.
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public String getNodeValue() throws DOMException
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Document getOwnerDocument()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node getParentNode()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node getPreviousSibling()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node getNextSibling()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node insertBefore(Node node, Node node1) throws DOMException
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public boolean hasAttributes()
  {
    // Read-only queries such as hasAttributes and hasChildNodes also count as access and throw.
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public boolean hasChildNodes()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public boolean isSupported(String string, String string1)
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public String getLocalName()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public String getNamespaceURI()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public String getPrefix()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node removeChild(Node node) throws DOMException
  {
    // Mutators throw before looking at their arguments, so a null or foreign child makes no
    // difference to the outcome.
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public Node replaceChild(Node node, Node node1) throws DOMException
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public void setNodeValue(String string) throws DOMException
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public void setPrefix(String string) throws DOMException
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

  public void normalize()
  {
    throw new DOMException(DOMException.INVALID_ACCESS_ERR, _ERR_MESSAGE);
  }

    /**
     * The DOM Level 3 methods use NOT_SUPPORTED_ERR instead, so a caller inspecting
     * DOMException.code can tell a Level 3 call apart from a core one.
     */
    public short compareDocumentPosition(Node other) throws DOMException
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public String getBaseURI()
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public Object getFeature(String feature, String version)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public String getTextContent() throws DOMException
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public Object getUserData(String key)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public boolean isEqualNode(Node arg)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public boolean isSameNode(Node other)
    {
        // isSameNode throws, but equals and == still compare identity without an exception because
        // equals is not overridden.
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public String lookupNamespaceURI(String prefix)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public String lookupPrefix(String namespaceURI)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public void setTextContent(String textContent) throws DOMException
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
        // setUserData throws before storing anything, and the handler is never called.
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, _DOM3_ERR_MESSAGE);
    }

  /**
   * This message goes with INVALID_ACCESS_ERR on every DOM Level 2 method.
   */
  private static final String _ERR_MESSAGE = "Don't mess with the dummy Node";
  /**
   * This message goes with NOT_SUPPORTED_ERR on every DOM Level 3 method.
   */
  private static final String _DOM3_ERR_MESSAGE = "DOM Level 3 methods not supported!";
}
