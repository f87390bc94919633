package oracle.xml.xquery.compiler;

/** Helpers of the query compiler. */
public final class CompilerTools
{
  private CompilerTools()
  {
  }

  /** The prefix of a lexical QName ({@code p} of {@code p:local}), or null when it has none. */
  public static String extractPrefixFromQname(String qname)
  {
    int colon = qname.indexOf(':');
    return colon < 0 ? null : qname.substring(0, colon);
  }

  /** The local part of a lexical QName ({@code local} of {@code p:local}, or the whole name). */
  public static String extractLocalFromQname(String qname)
  {
    return qname.substring(qname.indexOf(':') + 1);
  }
}
