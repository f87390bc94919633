package oracle.xml.xquery.exceptions;

import java.text.MessageFormat;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

/**
 * A warning raised while the query runs. Each constant stands for one warning; its
 * {@code create} makes the warning to give, from the error that caused it.
 */
public class XQueryDynamicWarning extends XQueryWarning
{
  /** A resource of the query failed to close. Argument: the error. */
  public static final XQueryDynamicWarning ERROR_CLOSING_RESOURCE =
      new XQueryDynamicWarning(Namespace.ORA_ERR.createQName("ERROR_CLOSING_RESOURCE"),
                               "A resource could not be closed: {0}", null);

  private final QNameToken m_warningName;
  private final String m_pattern;

  private XQueryDynamicWarning(QNameToken name, String pattern, String message)
  {
    super(name, message == null ? pattern : message);
    m_warningName = name;
    m_pattern = pattern;
  }

  /** Make this warning for the error given. */
  public XQueryDynamicWarning create(Throwable cause)
  {
    String detail = cause.getMessage() != null ? cause.getMessage() : cause.toString();
    return new XQueryDynamicWarning(m_warningName, m_pattern, MessageFormat.format(m_pattern, detail));
  }
}
