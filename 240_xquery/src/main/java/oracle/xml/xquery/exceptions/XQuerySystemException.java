package oracle.xml.xquery.exceptions;

import java.text.MessageFormat;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

/**
 * An error of the query processor itself rather than of the query (a closed object used, a
 * binding that lacks a feature). Each constant stands for one error; its {@code create} makes
 * the exception to throw.
 */
public class XQuerySystemException extends XQueryException
{
  private static final long serialVersionUID = 1L;

  /** The object was used after it was closed. */
  public static final XQuerySystemException CLOSED =
      new XQuerySystemException(Namespace.ORA_ERR.createQName("CLOSED"), "The object is closed.", null);

  private final QNameToken m_errorName;
  private final String m_pattern;

  private XQuerySystemException(QNameToken name, String pattern, String message)
  {
    super(name, message == null ? pattern : message);
    m_errorName = name;
    m_pattern = pattern;
  }

  /** Make this error with the given arguments in its message. */
  public XQuerySystemException create(Object... args)
  {
    return new XQuerySystemException(m_errorName, m_pattern, MessageFormat.format(m_pattern, args));
  }
}
