package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * An error raised while compiling or running a query. It is named by the error's QName (for the
 * standard errors a name in the {@code err} namespace, such as {@code err:XPST0081}); its message
 * starts with that name.
 */
public class XQueryException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final QNameToken m_name;

  protected XQueryException(QNameToken name, String message)
  {
    super(name == null ? message
                       : message == null ? name.canonicalString() : name.canonicalString() + ": " + message);
    m_name = name;
  }

  /** Errors are the same error when their names are equal. */
  public boolean equals(Object obj)
  {
    return obj instanceof XQueryException && m_name != null && m_name.equals(((XQueryException) obj).m_name);
  }

  public int hashCode()
  {
    return m_name == null ? 0 : m_name.hashCode();
  }
}
