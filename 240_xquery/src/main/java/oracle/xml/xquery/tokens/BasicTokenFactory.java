/*
 * Implements TokenFactory by building the Basic_ value tokens straight from the strings passed.
 * Callers share the one INSTANCE and the one empty string.
 */
package oracle.xml.xquery.tokens;

import oracle.xml.xquery.tokens.basic.Basic_NamespaceToken;
import oracle.xml.xquery.tokens.basic.Basic_QNameToken;
import oracle.xml.xquery.tokens.basic.Basic_StringToken;
import oracle.xml.xquery.tokens.basic.Basic_URIToken;

/** The token factory that makes plain, self-contained tokens (no store behind them). */
public class BasicTokenFactory implements TokenFactory
{
  public static final BasicTokenFactory INSTANCE = new BasicTokenFactory();

  /** The empty xs:string, shared. */
  public static final StringToken EMPTY_STRING = new Basic_StringToken("");

  /**
   * Protected, so subclasses can extend the factory, while plain callers use INSTANCE.
   */
  protected BasicTokenFactory()
  {
  }

  public NamespaceToken createNamespace(String prefix, String uri)
  {
    return new Basic_NamespaceToken(prefix, uri);
  }

  public QNameToken createQName(String localName, String uri, String prefix)
  {
    return new Basic_QNameToken(localName, uri, prefix);
  }

  public StringToken createString(String value)
  {
    // An empty value returns the shared EMPTY_STRING instead of a new token. A null value throws
    // NullPointerException at isEmpty.
    return value.isEmpty() ? EMPTY_STRING : new Basic_StringToken(value);
  }

  public URIToken createURI(String uri)
  {
    return new Basic_URIToken(uri);
  }
}
