package oracle.xml.xquery.tokens;

/** An xs:anyURI value. */
public interface URIToken extends Token
{
  String getURIValue();
}
