/*
 * Holds a local name, URI and prefix as given, and compares by local name and URI only, so
 * equality ignores the prefix used.
 */
package oracle.xml.xquery.tokens.basic;

import java.util.Objects;

import oracle.xml.xquery.tokens.QNameToken;

/** An xs:QName held by value; two names are equal when local name and URI are (the prefix does not count). */
public final class Basic_QNameToken implements QNameToken
{
  private final String m_name;
  private final String m_uri;
  private final String m_prefix;

  public Basic_QNameToken(String name, String uri, String prefix)
  {
    m_name = name;
    m_uri = uri;
    m_prefix = prefix;
  }

  public short getKind()    { return Kind.QNAME; }
  public String getName()   { return m_name; }
  public String getURI()    { return m_uri; }
  public String getPrefix() { return m_prefix; }

  public String canonicalString()
  {
    // A null or empty prefix gives the bare local name; prefix err with name XPST0081 gives
    // err:XPST0081.
    return (m_prefix == null || m_prefix.isEmpty()) ? m_name : m_prefix + ":" + m_name;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof QNameToken))
      return false;
    QNameToken other = (QNameToken) obj;
    // Works against any QNameToken through its getters; Objects.equals lets either name or URI be
    // null.
    return Objects.equals(m_name, other.getName()) && Objects.equals(m_uri, other.getURI());
  }

  public int hashCode()
  {
    // Hashes the same two fields equals compares, so names that differ only by prefix hash alike.
    return Objects.hash(m_name, m_uri);
  }
}
