/*
 * Static helpers for the update facility that build a NamespaceContext from the start of a node's
 * token stream and map null prefixes or URIs to empty strings. The FullNodeToken and Identifier
 * overloads lead into the TokenIterator version. That version reads an element's begin token and
 * the attribute and namespace tokens after it, adding each non-empty name, and stops at the first
 * other token.
 */
package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/*
 Functions that are used by the XQuery Update Facility
 implementation
*/

public class Util {
  public static NamespaceContext createNamespaceContext(FullNodeToken node) throws XQueryException {
    return createNamespaceContext(node.getSource(false));
  }

  /**
   * Only a node of kind 4101, which is read as a FullNodeToken, is scanned; any other node yields
   * an empty context.
   */
  public static NamespaceContext createNamespaceContext(Identifier id) throws XQueryException {
    NodeToken node = id.getDataSource().getNode(id);

    if (node.getKind() != 4101)
      return new NamespaceContext();
    else
      return createNamespaceContext((FullNodeToken) node);
  }
  
  /**
   * Opens input itself and closes it on each normal return, so it must not already be open.
   */
  public static NamespaceContext createNamespaceContext(TokenIterator input) throws XQueryException {
    NamespaceContext context = new NamespaceContext();

    input.open();
    Token token = input.next();

    // If the first token is a full node token, read the events of
    // the node's own source instead.
    if (token.getKind() == 4101) {
      TokenIterator source = ((FullNodeToken) token).getSource(false);
      // The outer iterator is closed before the node's own source is opened, so only one of the
      // two is open at a time.
      input.close();
      input = source;
      input.open();
      token = input.next();
    }

    // Namespaces are only associated with element nodes; for any other
    // first token an empty context is returned.
    if (token.getKind() != 20483) {
      input.close();
      return context;
    }

    QNameToken qn = ((BeginElementToken) token).getQName();

    // The element's own name counts too, so a prefixed element name adds its binding to the
    // context.
    if (!isEmpty(qn))
      context.addNamespace(qn);

    // Only the run of attribute and namespace tokens right after the begin token is read; the loop
    // stops at the first token of any other kind.
    while (input.hasNext()) {
      token = input.next();
      short tokenKind = token.getKind();
      if (tokenKind == 20481) {
        qn = ((BeginAttributeToken) token).getQName();
        if (!isEmpty(qn))
          context.addNamespace(qn);
      }
      else if (tokenKind == 4101 &&
               ((FullNodeToken) token).getBeginKind() == 20481) {
        // An attribute can also arrive as a whole node whose begin kind is 20481; its name is then
        // taken from the node.
        qn = ((FullNodeToken) token).getQName();
        if (!isEmpty(qn))
          context.addNamespace(qn);
      } else if (tokenKind == 4098)
        context.addNamespace((NamespaceToken)token);
      else
        break;
    }

    input.close();

    return context;
  }

  /**
   * A name with neither a URI nor a prefix adds no binding.
   */
  private static boolean isEmpty(NamespaceBinding nsb) {
    return !nsb.hasURI() && nsb.getPrefix() == null;
  }

  public static String maskNullPrefix(String prefix) {
    return (prefix == null) ? "" : prefix;
  }

  public static String maskNullUri(String uri) {
    return (uri == null) ? "" : uri;
  }
}
