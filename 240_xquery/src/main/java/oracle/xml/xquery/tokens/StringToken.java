package oracle.xml.xquery.tokens;

/** An xs:string value. */
public interface StringToken extends Token
{
  String getStringValue();
}
