package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/** A condition reported to the query's warning listener without stopping the query. */
public class XQueryWarning
{
  private final QNameToken m_name;
  private final String m_message;

  protected XQueryWarning(QNameToken name, String message)
  {
    m_name = name;
    m_message = message;
  }

  public String toString()
  {
    return m_name.canonicalString() + ": " + m_message;
  }
}
