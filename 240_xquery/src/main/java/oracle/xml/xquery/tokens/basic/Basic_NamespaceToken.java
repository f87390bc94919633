/*
 * Holds a prefix and URI exactly as given, with kind NAMESPACE; hasURI is true only for a non-null
 * URI.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.NamespaceToken;

/** A namespace node held by value. */
public final class Basic_NamespaceToken implements NamespaceToken
{
  private final String m_prefix;
  private final String m_uri;

  public Basic_NamespaceToken(String prefix, String uri)
  {
    m_prefix = prefix;
    m_uri = uri;
  }

  public short getKind()      { return Kind.NAMESPACE; }
  public String getPrefix()   { return m_prefix; }
  public String getURI()      { return m_uri; }
  public boolean hasURI()     { return m_uri != null; }

  /**
   * The token is already held by value, so it is its own materialized form.
   */
  public NamespaceToken materializeNamespaceToken()
  {
    return this;
  }
}
