package oracle.xml.xquery.tokens;

/** Creates the tokens of the XQuery data model. */
public interface TokenFactory
{
  NamespaceToken createNamespace(String prefix, String uri);

  QNameToken createQName(String localName, String uri, String prefix);

  StringToken createString(String value);

  URIToken createURI(String uri);
}
