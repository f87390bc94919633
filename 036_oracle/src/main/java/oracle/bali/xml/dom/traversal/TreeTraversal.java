package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * A way of walking a DOM tree: which nodes count as a node's parent,
 * children and siblings, and so which node comes before or after another
 * in document order. Each method returns null where there is no such node.
 */
public interface TreeTraversal
{
  public Node getParentNode(Node node);

  public Node getFirstChild(Node node);

  public Node getLastChild(Node node);

  public Node getNextSibling(Node node);

  public Node getPreviousSibling(Node node);

  /**
   * @return the node after <code>node</code> in document order
   */
  public Node getNextNode(Node node);

  /**
   * @return the node before <code>node</code> in document order
   */
  public Node getPreviousNode(Node node);

  /**
   * @return the previous node when <code>previous</code>, else the next one
   */
  public Node getNode(Node node, boolean previous);

  /**
   * @return the previous sibling when <code>previous</code>, else the next
   *         one
   */
  public Node getSibling(Node node, boolean previous);
}
