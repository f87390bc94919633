package oracle.xml.xquery.tokens;

/** An xs:QName value: a local name, its namespace URI (null for none) and the prefix it was written with. */
public interface QNameToken extends Token
{
  String getName();

  String getURI();

  String getPrefix();

  /** The name as written: {@code prefix:local}, or the local name alone without a prefix. */
  String canonicalString();
}
