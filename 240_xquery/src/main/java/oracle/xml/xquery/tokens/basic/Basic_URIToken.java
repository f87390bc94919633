/*
 * Holds a URI string exactly as passed, with no parsing or checks, and reports kind ANY_URI.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.URIToken;

/** An xs:anyURI held by value. */
public final class Basic_URIToken implements URIToken
{
  private final String m_uri;

  public Basic_URIToken(String uri)
  {
    m_uri = uri;
  }

  public short getKind()       { return Kind.ANY_URI; }
  public String getURIValue()  { return m_uri; }
}
