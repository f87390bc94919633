/*
 * Presents an xmlns or xmlns:prefix attribute as a namespace token, taking the prefix from the
 * attribute's local name and the URI from its value.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.NodeToken;

import org.w3c.dom.Attr;

public class DomNamespaceToken extends DomNodeIdentifier implements NamespaceToken {

  Attr ns;

  DomNamespaceToken(Attr ns, DomDataSource dataSource) {
    super(dataSource);
    this.ns = ns;
  }

  protected NodeToken asFullNodeToken() {
    return this;
  }

  public Attr getFirstNode() {
    return ns;
  }

  public short getKind() {
    return 4098;
  }

  public String getPrefix() {
    String prefix = null;

    // For xmlns:p="u" the prefix is p; for a default declaration xmlns="u" it stays null. An empty
    // string is also reported as null.
    if (isNonDefaultNamespaceDecl(ns)) {
      prefix = ns.getLocalName();
    }

    return (prefix == null || prefix.isEmpty()) ? null : prefix;
  }

  public String getURI() {
    String uri = ns.getValue();
    // An empty value, as in xmlns="", yields null, so hasURI is false.
    return (uri == null || uri.isEmpty()) ? null : uri;
  }

  public boolean hasURI() {
    return getURI() != null;
  }

  public static final boolean isNamespaceDecl(Attr a) {
    return isNonDefaultNamespaceDecl(a) || isDefaultNamespaceDecl(a);
  }

  public static final boolean isNonDefaultNamespaceDecl(Attr a) {
    String prefix = a.getPrefix();
    return "xmlns".equals(prefix);
  }

  /**
   * Matches on the whole node name, so only an unprefixed xmlns attribute counts.
   */
  public static final boolean isDefaultNamespaceDecl(Attr a) {
    String prefix = a.getNodeName();
    return "xmlns".equals(prefix);
  }

  public NamespaceToken materializeNamespaceToken() {
    return this;
  }
}
