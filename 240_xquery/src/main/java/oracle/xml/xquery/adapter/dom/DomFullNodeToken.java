/*
 * Wraps one DOM document, fragment, element or attribute node as a full node token whose first and
 * last node are the same node. Kind, type and name queries switch on the DOM node type. getSource
 * streams the subtree through a DomNodeTokenIterator, seeded with the namespaces in scope at the
 * parent when the config preserves namespaces.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.Stack;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DomFullNodeToken extends DomNodeIdentifier implements FullNodeToken {

  Node node;

  public DomFullNodeToken(Node node, DomDataSource dataSource) {
    super(dataSource);
    this.node = node;
  }

  protected NodeToken asFullNodeToken() {
    return this;
  }

  public final Node getFirstNode() {
    return node;
  }

  public final Node getLastNode() {
    return node;
  }

  /**
   * Only elements report a nilled value, and it is always false; other kinds give null.
   */
  public BooleanToken getNilled() {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      return TF.createBoolean(false);
    } else {
      return null;
    }
  }

  public Identifier getBeginID() {
    return this;
  }

  /**
   * Any node type other than document, fragment, element or attribute throws.
   */
  public short getBeginKind() {
    switch (node.getNodeType()) {
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
        return 20482;

      case Node.ELEMENT_NODE:
        return 20483;

      case Node.ATTRIBUTE_NODE:
        return 20481;

      default:
        throw new IllegalStateException();
    }
  }

  public QNameToken getQName() {
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
      case Node.ATTRIBUTE_NODE:
        return getQName(node);

      default:
        return null;

    }
  }

  /**
   * Counts the descendants and the attributes below, not the node itself.
   */
  public int getSize() {
    return countDescendants(node);
  }
  
  private int countDescendants(Node top) {
	  // Starts at -1 so the top node's own increment cancels out, while the top's attributes are
	  // still added. Example: an element with two attributes and one text child reaches 2 after
	  // the element, then 3 after the text.
	  int count = -1;
	  Stack<Node> stack = new Stack<Node>();
	  stack.add(top);
	  while (!stack.isEmpty()) {
		  Node n = stack.pop();
		  count++;
		  
		  NamedNodeMap attrs = n.getAttributes();
		  if (attrs != null) {
			  count += attrs.getLength();
		  }
		  for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
			  stack.add(child);
		  }
	  }
	  return count;
  }

  public TokenIterator getSource(boolean allowUpdates) {
    DomNodeTokenIterator i = new DomNodeTokenIterator(node, dataSource, allowUpdates);

    if (dataSource.getConfig().preserveNamespaces()) {
      try {
        // Namespaces in scope above the node seed the iterator; a checked failure is rethrown as
        // an unchecked runtime exception.
        NamespaceContext nc = dataSource.buildNamespaceContext(node.getParentNode());
        i.getNamespaceManager().setStartingNamespaceContext(nc);
      } catch (XQueryException e) {
        throw new XQueryRuntimeSystemException(e);
      }
    }

    return i;
  }

  public short getKind() {
    return 4101;
  }

  public QNameToken getTypeQName() {
    XQueryTypeProfile tp = getTypeProfile();
    if (tp == null) {
      return null;
    } else {
      return tp.getTypeQName();
    }
  }

  /**
   * Attributes are untypedAtomic and elements untyped; documents and fragments have no profile, so
   * getTypeQName gives null for them.
   */
  public XQueryTypeProfile getTypeProfile() {
    switch (node.getNodeType()) {
      case Node.ATTRIBUTE_NODE:
        return XQueryType.UNTYPEDATOMIC.profile();
      case Node.ELEMENT_NODE:
        return XQueryType.UNTYPED.profile();

      default:
        return null;
    }
  }
}
