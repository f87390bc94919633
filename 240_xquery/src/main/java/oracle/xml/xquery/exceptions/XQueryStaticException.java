package oracle.xml.xquery.exceptions;

import java.text.MessageFormat;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A static error, found while the query is analysed. Each constant stands for one error; its
 * {@code create} makes the exception to throw, with the arguments put into the error's message.
 */
public class XQueryStaticException extends XQueryException
{
  private static final long serialVersionUID = 1L;

  private static final String ERR_NS = "http://www.w3.org/2005/xqt-errors";

  /** A prefix of a name in the query is bound to no namespace. Arguments: the prefix, the name. */
  public static final XQueryStaticException BAD_QNAME_PREFIX =
      new XQueryStaticException("XPST0081", "The prefix \"{0}\" of the name \"{1}\" is not bound to a namespace.");

  private final QNameToken m_errorName;
  private final String m_pattern;

  private XQueryStaticException(String code, String pattern)
  {
    this(BasicTokenFactory.INSTANCE.createQName(code, ERR_NS, "err"), pattern, pattern);
  }

  private XQueryStaticException(QNameToken name, String pattern, String message)
  {
    super(name, message);
    m_errorName = name;
    m_pattern = pattern;
  }

  /** Make this error with the given arguments in its message. */
  public XQueryStaticException create(Object... args)
  {
    return new XQueryStaticException(m_errorName, m_pattern, MessageFormat.format(m_pattern, args));
  }
}
