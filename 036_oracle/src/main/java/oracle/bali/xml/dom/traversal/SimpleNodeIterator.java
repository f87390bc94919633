package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * Hands out nodes one after another.
 */
public interface SimpleNodeIterator
{
  public boolean hasNextNode();

  /**
   * @return the next node; only to be called while <code>hasNextNode()</code>
   */
  public Node getNextNode();
}
