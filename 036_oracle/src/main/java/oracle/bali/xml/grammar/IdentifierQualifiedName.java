package oracle.bali.xml.grammar;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A qualified name told apart from the plain name by an identifier. Like
 * every qualified name it is unique: one instance per namespace, name and
 * identifier.
 */
final class IdentifierQualifiedName extends QualifiedName
{
  static QualifiedName getIdentifierQualifiedName(
    String namespace,
    String name,
    String identifier)
  {
    String key = _key(namespace, name, identifier);
    QualifiedName qName = _sNames.get(key);
    if (qName == null)
    {
      QualifiedName newName = new IdentifierQualifiedName(namespace, name, identifier);
      qName = _sNames.putIfAbsent(key, newName);
      if (qName == null)
        qName = newName;
    }
    return qName;
  }

  @Override
  public String getIdentifier()
  {
    return _identifier;
  }

  @Override
  public boolean isVariation()
  {
    return true;
  }

  @Override
  public String toString()
  {
    return super.toString() + "\n identifier " + _identifier;
  }

  private IdentifierQualifiedName(String namespace, String name, String identifier)
  {
    super(namespace, name);
    _identifier = identifier;
  }

  private static String _key(String namespace, String name, String identifier)
  {
    // an empty namespace is the null namespace, as for the plain names
    String ns = (namespace == null) ? "" : namespace;
    return ns + '\u0000' + name + '\u0000' + identifier;
  }

  private static final ConcurrentHashMap<String, QualifiedName> _sNames =
    new ConcurrentHashMap<String, QualifiedName>();

  private final String _identifier;
}
