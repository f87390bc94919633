package oracle.bali.xml.grammar.proxy;

import java.util.Collection;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

/**
 * A proxy for a {@link ComplexType ComplexType}, used to help manage variant
 * names.
 */
public class ComplexTypeProxy
  implements ComplexType
{
  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF COMPLEXTYPE INTERFACE
  //---------------------------------------------------------------------------

  public String getTargetNamespace()
  {
    // Every accessor forwards unchanged to the wrapped type; subclasses override only what varies,
    // such as the attribute collection.
    return _proxiedComplexType.getTargetNamespace();
  }

  public String getName()
  {
    return _proxiedComplexType.getName();
  }

  public int getVariety()
  {
    return _proxiedComplexType.getVariety();
  }

  public ContentGroup getContentGroup()
  {
    return _proxiedComplexType.getContentGroup();
  }

  public boolean isAbstract()
  {
    return _proxiedComplexType.isAbstract();
  }

  public Collection getAttributeDefs()
  {
    // The collection comes straight from the wrapped type, so a subclass needing a different
    // attribute set must override this method.
    return _proxiedComplexType.getAttributeDefs();
  }

  public Wildcard getAttributeWildcard()
  {
    return _proxiedComplexType.getAttributeWildcard();
  }

  public Type getBaseType()
  {
    return _proxiedComplexType.getBaseType();
  }

  public int getDerivationMethod()
  {
    return _proxiedComplexType.getDerivationMethod();
  }

  public Annotation getAnnotation()
  {
    return _proxiedComplexType.getAnnotation();
  }

  /**
   * Constructs a proxy for the specified {@link ComplexType ComplexType}.
   * @param proxiedComplexType the {@link ComplexType ComplexType} for which to
   *                           create a proxy.  Cannot be null.
   */
  public ComplexTypeProxy(ComplexType proxiedComplexType)
  {
    // Checked here so the forwarding accessors can rely on a non-null target.
    if (proxiedComplexType == null)
    {
      throw new IllegalArgumentException("ComplexTypeProxy:: null argument " +
                                         "passed to constructor");
    }

    _proxiedComplexType = proxiedComplexType;
  }

  //---------------------------------------------------------------------------
  // PRIVATE IMPLEMENTATION IDENTIFIERS
  //---------------------------------------------------------------------------

  private final ComplexType _proxiedComplexType;
}
