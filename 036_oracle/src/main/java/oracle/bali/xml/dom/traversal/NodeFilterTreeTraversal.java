package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * The tree traversal a DOM <code>TreeWalker</code> makes of a tree: only
 * the nodes whose type is in <code>whatToShow</code> and that the filter
 * accepts are seen. A node the filter skips (or whose type is not shown) is
 * left out but its children are seen in its place; a node the filter
 * rejects is left out with its whole subtree.
 */
public class NodeFilterTreeTraversal implements TreeTraversal
{
  /**
   * @param whatToShow the <code>NodeFilter.SHOW_</code> bits of the node
   *                   types seen
   * @param filter     the filter, or null to accept every node shown
   */
  public NodeFilterTreeTraversal(int whatToShow, NodeFilter filter)
  {
    _whatToShow = whatToShow;
    _filter = filter;
  }

  public int getWhatToShow()
  {
    return _whatToShow;
  }

  public NodeFilter getNodeFilter()
  {
    return _filter;
  }

  public Node getParentNode(Node node)
  {
    if (node == null)
      return null;

    Node parent = node.getParentNode();
    while (parent != null && _accept(parent) != NodeFilter.FILTER_ACCEPT)
      parent = parent.getParentNode();
    return parent;
  }

  public Node getFirstChild(Node node)
  {
    return _child(node, true);
  }

  public Node getLastChild(Node node)
  {
    return _child(node, false);
  }

  public Node getNextSibling(Node node)
  {
    return _sibling(node, true);
  }

  public Node getPreviousSibling(Node node)
  {
    return _sibling(node, false);
  }

  public Node getNextNode(Node node)
  {
    if (node == null)
      return null;

    Node child = getFirstChild(node);
    if (child != null)
      return child;

    for (Node n = node; n != null; n = getParentNode(n))
    {
      Node sibling = getNextSibling(n);
      if (sibling != null)
        return sibling;
    }
    return null;
  }

  public Node getPreviousNode(Node node)
  {
    if (node == null)
      return null;

    Node sibling = getPreviousSibling(node);
    if (sibling == null)
      return getParentNode(node);

    // the deepest last descendant of the previous sibling
    for (Node last = getLastChild(sibling); last != null; last = getLastChild(sibling))
      sibling = last;
    return sibling;
  }

  public Node getNode(Node node, boolean previous)
  {
    return previous ? getPreviousNode(node) : getNextNode(node);
  }

  public Node getSibling(Node node, boolean previous)
  {
    return previous ? getPreviousSibling(node) : getNextSibling(node);
  }

  /**
   * The first (or last) node seen among the children of <code>node</code>,
   * looking into skipped children.
   */
  private Node _child(Node node, boolean first)
  {
    if (node == null)
      return null;

    for (Node c = first ? node.getFirstChild() : node.getLastChild();
         c != null;
         c = first ? c.getNextSibling() : c.getPreviousSibling())
    {
      short result = _accept(c);
      if (result == NodeFilter.FILTER_ACCEPT)
        return c;
      if (result == NodeFilter.FILTER_SKIP)
      {
        Node inner = _child(c, first);
        if (inner != null)
          return inner;
      }
    }
    return null;
  }

  /**
   * The next (or previous) node seen at the same logical level: a sibling,
   * a node inside a skipped sibling, or, when the parent is skipped, a
   * sibling of the parent.
   */
  private Node _sibling(Node node, boolean next)
  {
    for (Node n = node; n != null; )
    {
      for (Node s = next ? n.getNextSibling() : n.getPreviousSibling();
           s != null;
           s = next ? s.getNextSibling() : s.getPreviousSibling())
      {
        short result = _accept(s);
        if (result == NodeFilter.FILTER_ACCEPT)
          return s;
        if (result == NodeFilter.FILTER_SKIP)
        {
          Node inner = _child(s, next);
          if (inner != null)
            return inner;
        }
      }

      Node parent = n.getParentNode();
      if (parent == null || _accept(parent) == NodeFilter.FILTER_ACCEPT)
        return null;
      n = parent;
    }
    return null;
  }

  private short _accept(Node node)
  {
    if ((_whatToShow & (1 << (node.getNodeType() - 1))) == 0)
      return NodeFilter.FILTER_SKIP;
    return (_filter == null) ? NodeFilter.FILTER_ACCEPT : _filter.acceptNode(node);
  }

  private final int        _whatToShow;
  private final NodeFilter _filter;
}
