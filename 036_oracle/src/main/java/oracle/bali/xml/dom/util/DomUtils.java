package oracle.bali.xml.dom.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers; those that take a <code>TreeTraversal</code> see the tree as
 * that traversal does.
 */
public final class DomUtils
{
  private DomUtils()
  {
  }

  /**
   * @return the qualified name (namespace and local name) of an element or
   *         attribute
   */
  public static QualifiedName getQualifiedName(Node node)
  {
    String name = node.getLocalName();
    if (name == null)
      name = node.getNodeName();
    return QualifiedName.getQualifiedName(node.getNamespaceURI(), name);
  }

  /**
   * @return the element's attribute of that qualified name, or null
   */
  public static Attr getAttribute(Element element, QualifiedName name)
  {
    String namespace = name.getNamespace();
    return (namespace == null) ? element.getAttributeNode(name.getName())
                               : element.getAttributeNodeNS(namespace, name.getName());
  }

  /**
   * @return the document of the node (the node itself for a document)
   */
  public static Document getOwnerDocument(Node node)
  {
    if (node == null)
      return null;
    return (node.getNodeType() == Node.DOCUMENT_NODE) ? (Document)node
                                                      : node.getOwnerDocument();
  }

  public static boolean isElement(Node node)
  {
    return node != null && node.getNodeType() == Node.ELEMENT_NODE;
  }

  /**
   * True for text and CDATA nodes.
   */
  public static boolean isText(Node node)
  {
    return node != null && (node.getNodeType() == Node.TEXT_NODE ||
                            node.getNodeType() == Node.CDATA_SECTION_NODE);
  }

  /**
   * @return the value of an attribute, or the text content of another node
   */
  public static String getTextNodeValue(Node node)
  {
    if (node == null)
      return null;
    return (node.getNodeType() == Node.ATTRIBUTE_NODE) ? ((Attr)node).getValue()
                                                       : node.getTextContent();
  }

  /**
   * @return the namespace the prefix (null for the default namespace) stands
   *         for at the element, or null
   */
  public static String lookupNamespacePrefix(String prefix, Element element)
  {
    return element.lookupNamespaceURI(prefix);
  }

  /**
   * @return a document kept for making nodes that belong to no real
   *         document
   */
  public static synchronized Document getScratchDocument()
  {
    if (_sScratchDocument == null)
    {
      try
      {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        _sScratchDocument = factory.newDocumentBuilder().newDocument();
      }
      catch (ParserConfigurationException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return _sScratchDocument;
  }

  /**
   * @return the ancestors of the node (not the node itself)
   */
  public static Set<Node> getAncestorSet(TreeTraversal traversal, Node node)
  {
    Set<Node> ancestors = new HashSet<Node>();
    for (Node n = traversal.getParentNode(node); n != null; n = traversal.getParentNode(n))
      ancestors.add(n);
    return ancestors;
  }

  /**
   * True when <code>node</code> is below <code>ancestor</code>.
   */
  public static boolean isDescendant(TreeTraversal traversal, Node node, Node ancestor)
  {
    for (Node n = traversal.getParentNode(node); n != null; n = traversal.getParentNode(n))
      if (n == ancestor)
        return true;
    return false;
  }

  /**
   * True when <code>node</code> is <code>ancestor</code> or below it.
   */
  public static boolean isNodeOrDescendant(TreeTraversal traversal, Node node, Node ancestor)
  {
    return node == ancestor || isDescendant(traversal, node, ancestor);
  }

  /**
   * @return whichever of the two nodes comes first in document order (an
   *         ancestor before its descendants)
   */
  public static Node earlierPreorderNode(TreeTraversal traversal, Node a, Node b)
  {
    if (a == b)
      return a;

    List<Node> pathA = _pathFromTop(traversal, a);
    List<Node> pathB = _pathFromTop(traversal, b);

    int i = 0;
    while (i < pathA.size() && i < pathB.size() && pathA.get(i) == pathB.get(i))
      i++;

    // one node is an ancestor of the other
    if (i == pathA.size())
      return a;
    if (i == pathB.size())
      return b;

    // the subtrees part below a common ancestor: the earlier sibling wins
    Node fromA = pathA.get(i);
    Node fromB = pathB.get(i);
    for (Node s = traversal.getNextSibling(fromA); s != null; s = traversal.getNextSibling(s))
      if (s == fromB)
        return a;
    return b;
  }

  private static List<Node> _pathFromTop(TreeTraversal traversal, Node node)
  {
    List<Node> path = new ArrayList<Node>();
    for (Node n = node; n != null; n = traversal.getParentNode(n))
      path.add(0, n);
    return path;
  }

  private static Document _sScratchDocument;
}
