package oracle.xml.xquery.tokens;

/** A namespace node: a namespace binding in the token stream (kind {@link Token.Kind#NAMESPACE}). */
public interface NamespaceToken extends Token, NamespaceBinding
{
}
