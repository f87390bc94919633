package oracle.bali.xml.grammar;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The qualified name of an element told apart from the plain name by the
 * fixed value of one of its attributes. Unique like every qualified name:
 * one instance per namespace, name, attribute namespace, attribute name and
 * value.
 */
final class FixedAttributeQualifiedName extends QualifiedName
{
  static QualifiedName getFixedAttributeQualifiedName(
    String namespace,
    String name,
    String attributeNamespace,
    String attributeName,
    String attributeValue)
  {
    String key = _part(namespace) + '\u0000' + name + '\u0000' +
                 _part(attributeNamespace) + '\u0000' + attributeName + '\u0000' +
                 attributeValue;
    QualifiedName qName = _sNames.get(key);
    if (qName == null)
    {
      QualifiedName newName = new FixedAttributeQualifiedName(
        namespace, name, attributeNamespace, attributeName, attributeValue);
      qName = _sNames.putIfAbsent(key, newName);
      if (qName == null)
        qName = newName;
    }
    return qName;
  }

  @Override
  public String getAttributeNamespace()
  {
    return _attributeNamespace;
  }

  @Override
  public String getAttributeName()
  {
    return _attributeName;
  }

  @Override
  public String getAttributeValue()
  {
    return _attributeValue;
  }

  @Override
  public boolean isVariation()
  {
    return true;
  }

  private FixedAttributeQualifiedName(
    String namespace,
    String name,
    String attributeNamespace,
    String attributeName,
    String attributeValue)
  {
    super(namespace, name);
    _attributeNamespace =
      (attributeNamespace == null || attributeNamespace.isEmpty()) ? null : attributeNamespace;
    _attributeName = attributeName;
    _attributeValue = attributeValue;
  }

  private static String _part(String namespace)
  {
    return (namespace == null) ? "" : namespace;
  }

  private static final ConcurrentHashMap<String, QualifiedName> _sNames =
    new ConcurrentHashMap<String, QualifiedName>();

  private final String _attributeNamespace;
  private final String _attributeName;
  private final String _attributeValue;
}
