package oracle.bali.xml.grammar.proxy;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;

/**
 * A proxy for an {@link AttributeDef AttributeDef}, used to help manage
 * variant names.
 */
public class AttributeDefProxy
  implements AttributeDef
{
  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF ATTRIBUTEDEF INTERFACE
  //---------------------------------------------------------------------------

  public String getTargetNamespace()
  {
    // Every accessor forwards unchanged to the wrapped definition, so a subclass overrides only
    // the members it needs to vary and inherits the rest.
    return _proxiedAttributeDef.getTargetNamespace();
  }

  public String getName()
  {
    return _proxiedAttributeDef.getName();
  }

  public QualifiedName getQualifiedName()
  {
    return _proxiedAttributeDef.getQualifiedName();
  }

  public String getDefaultValue()
  {
    return _proxiedAttributeDef.getDefaultValue();
  }

  public String getFixedValue()
  {
    return _proxiedAttributeDef.getFixedValue();
  }

  public SimpleType getType()
  {
    return _proxiedAttributeDef.getType();
  }

  public boolean isRequired()
  {
    return _proxiedAttributeDef.isRequired();
  }

  public boolean isReference()
  {
    return _proxiedAttributeDef.isReference();
  }

  public AttributeDef getReferencedAttributeDef()
  {
    return _proxiedAttributeDef.getReferencedAttributeDef();
  }

  public Annotation getAnnotation()
  {
    return _proxiedAttributeDef.getAnnotation();
  }

  /**
   * Constructs a proxy for the specified {@link AttributeDef AttributeDef}.
   * @param proxiedAttributeDef the {@link AttributeDef AttributeDef} for
   *                            which to create a proxy.  Cannot be null.
   */
  public AttributeDefProxy(AttributeDef proxiedAttributeDef)
  {
    // Rejecting null here lets every accessor dereference the wrapped definition without a check
    // of its own.
    if (proxiedAttributeDef == null)
    {
      throw new IllegalArgumentException("AttributeDefProxy:: null argument " +
                                         "passed to constructor");
    }

    _proxiedAttributeDef = proxiedAttributeDef;
  }

  /**
   * Final and set once, so the proxy always reports the same underlying definition.
   */
  private final AttributeDef _proxiedAttributeDef;
}
