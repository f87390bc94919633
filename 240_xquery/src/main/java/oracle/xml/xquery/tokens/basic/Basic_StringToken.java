/*
 * Holds a string value as given, with kind STRING; the factory hands out one shared instance for
 * the empty string.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.StringToken;

/** An xs:string held by value. */
public final class Basic_StringToken implements StringToken
{
  private final String m_value;

  public Basic_StringToken(String value)
  {
    m_value = value;
  }

  public short getKind()          { return Kind.STRING; }
  public String getStringValue()  { return m_value; }
}
