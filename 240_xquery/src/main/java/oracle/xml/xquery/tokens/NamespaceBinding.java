package oracle.xml.xquery.tokens;

/** A prefix bound to a namespace URI; a null URI unbinds the prefix, a null prefix is the default. */
public interface NamespaceBinding
{
  String getPrefix();

  String getURI();

  boolean hasURI();

  /** The binding as a namespace token that stays valid after the source moves on. */
  NamespaceToken materializeNamespaceToken();
}
