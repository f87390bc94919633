package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/** A condition reported to the query's warning listener without stopping the query. */
public class XQueryWarning
{
  private final QNameToken m_name;
  private final String m_message;
  private final Throwable m_cause;

  protected XQueryWarning(QNameToken name, String message, Throwable cause)
  {
    m_name = name;
    m_message = message;
    m_cause = cause;
  }

  public String getMessage()
  {
    return m_message;
  }

  public Throwable getCause()
  {
    return m_cause;
  }

  public String toString()
  {
    return m_name.canonicalString() + ": " + m_message;
  }
}
