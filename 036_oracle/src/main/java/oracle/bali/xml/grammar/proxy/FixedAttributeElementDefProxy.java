package oracle.bali.xml.grammar.proxy;

import java.util.ArrayList;
import java.util.Collection;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.common.AbstractElementDef;

/**
 * A proxy for an {@link ElementDef ElementDef} with a fixed attribute value.
 */
public class FixedAttributeElementDefProxy
  extends AbstractElementDef
  implements FixedAttributeElementDef
{
  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF FIXEDATTRIBUTEELEMENTDEF INTERFACE
  //---------------------------------------------------------------------------

  public String getTargetNamespace()
  {
    // Name and namespace come from the variant name, not the master, so this proxy is told apart
    // from the master element and from other fixed-value variants of it.
    return _variantName.getNamespace();
  }

  public String getName()
  {
    return _variantName.getName();
  }

  public QualifiedName getQualifiedName()
  {
    return _variantName;
  }

  public Type getType()
  {
    // Returns the proxy type built in the constructor, whose attribute list carries the fixed
    // value, rather than the master's own type.
    return _variantType;
  }

  public String getDefaultValue()
  {
    return _masterElementDef.getDefaultValue();
  }

  public String getFixedValue()
  {
    return _masterElementDef.getFixedValue();
  }

  public boolean isAbstract()
  {
    return _masterElementDef.isAbstract();
  }

  public AttributeDef getFixedAttribute()
  {
    // Looked up by name on each call through the inherited lookup, which is expected to resolve
    // against the variant type, so the definition returned is the fixed-value proxy when one was
    // installed. Gives null if the attribute is absent from both master and replacement.
    return getAttributeDefByName(_fixedAttrName);
  }

  public Annotation getAnnotation()
  {
    return _masterElementDef.getAnnotation();
  }

  public SubstitutionGroup getSubstitutionGroup()
  {
    // Because getSubstitutionGroup() is not based on element name, just
    // pass it through to the master element definition.
    return _masterElementDef.getSubstitutionGroup();
  }

  public int getMinOccurs()
  {
    return _masterElementDef.getMinOccurs();
  }

  public int getMaxOccurs()
  {
    return _masterElementDef.getMaxOccurs();
  }

  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF PUBLIC METHODS
  //---------------------------------------------------------------------------

  /**
   * Constructs a {@link FixedAttributeElementDef FixedAttributeElementDef}.
   * @param masterElementDef the underlying {@link ElementDef ElementDef}.
   * @param fixedAttrName    the {@link QualifiedName QualifiedName} of the
   *                         attribute that should have this fixed value.
   * @param value            the fixed value of the attribute to use.
   */
  public FixedAttributeElementDefProxy(ElementDef masterElementDef,
                                       QualifiedName fixedAttrName,
                                       String value)
  {
    // Delegates with no replacement type, so the master element's type must be a ComplexType or
    // the constructor throws.
    this(masterElementDef, fixedAttrName, value, null);
  }

  /**
   * Constructs a {@link FixedAttributeElementDef FixedAttributeElementDef}
   * with the specified ComplexType.
   * @param masterElementDef the underlying {@link ElementDef ElementDef}.
   * @param fixedAttrName    the {@link QualifiedName QualifiedName} of the 
   *                         attribute that should have this fixed value.
   * @param value            the fixed value of the attribute to use.
   * @param replacementType  the {@link ComplexType ComplexType} to use for this
   *                         element {@link Type Type}.
   */
  public FixedAttributeElementDefProxy(ElementDef masterElementDef,
                                       QualifiedName fixedAttrName,
                                       String value,
                                       ComplexType replacementType)
  {
    this(masterElementDef, fixedAttrName, value, replacementType, null);
  }

  /**
   * Constructs a {@link FixedAttributeElementDef FixedAttributeElementDef}
   * with the specified ComplexType and AttributeDef.
   * @param masterElementDef        the underlying {@link ElementDef ElementDef}.
   * @param fixedAttrName           the {@link QualifiedName QualifiedName} of
   *                                the attribute that should have this fixed
   *                                value.
   * @param value                   the fixed value of the attribute to use.
   * @param replacementType         the {@link ComplexType ComplexType} to use
   *                                for this element {@link Type Type}.
   * @param replacementAttributeDef if needed, an {@link AttributeDef AttributeDef}
   *                                to use in conjunction with the replacement 
   *                                {@link ComplexType ComplexType}.
   */
  public FixedAttributeElementDefProxy(ElementDef masterElementDef,
                                       QualifiedName fixedAttrName,
                                       String value,
                                       ComplexType replacementType,
                                       AttributeDef replacementAttributeDef)
  {
    // Only the master and attribute name are required; value may be null and is then passed on as
    // the reported fixed value.
    if (masterElementDef == null)
    {
      throw new IllegalArgumentException("masterElementDef argument cannot be " +
                                         "null");
    }
    if (fixedAttrName == null)
    {
      throw new IllegalArgumentException("fixedAttrName argument cannot be null");
    }

    _masterElementDef = masterElementDef;
    _fixedAttrName = fixedAttrName;
    _value = value;
    // The variant name combines master namespace and name with the attribute's namespace, name and
    // value, so two proxies of one element with different values get different names.
    _variantName = QualifiedName.getQualifiedName(_masterElementDef.getTargetNamespace(),
                                                  _masterElementDef.getName(),
                                                  _fixedAttrName.getNamespace(),
                                                  _fixedAttrName.getName(),
                                                  _value);
    // A supplied replacement type takes precedence, and the master's type is not checked at all in
    // that case.
    if (replacementType != null)
    {
      // If a specific type was provided to use, use that instead.
      _variantType = new FixedAttributeComplexTypeProxy(replacementType,
                                                        _fixedAttrName,
                                                        _value,
                                                        replacementAttributeDef);
    }
    else
    {
      // Since no specific type was specified, attempt to base a new one off of
      // the master element Type.  If the master Type is not a ComplexType, then
      // throw an appropriate exception.
      Type masterElementType = _masterElementDef.getType();
      // Fails fast, since only a ComplexType has attribute definitions to replace.
      if (!(masterElementType instanceof ComplexType))
      {
        throw new IllegalArgumentException("masterElementDef argument must have " +
                                           "a ComplexType");
      }
      _variantType = new FixedAttributeComplexTypeProxy((ComplexType)masterElementType,
                                                        _fixedAttrName,
                                                        _value,
                                                        replacementAttributeDef);
    }
  }

  //---------------------------------------------------------------------------
  // PRIVATE PROXY CLASSES
  //---------------------------------------------------------------------------

  /**
   * A version of {@link ComplexTypeProxy ComplexTypeProxy} with variant
   * attribute information.
   */
  private class FixedAttributeComplexTypeProxy
    extends ComplexTypeProxy
  {
    /**
     * Returns the variant list built at construction, so changes to the master type's attributes
     * made later are not reflected.
     */
    public Collection getAttributeDefs()
    {
      return _variantAttributeDefs;
    }

    /**
     * Constructs a FixedAttributeComplexTypeProxy for the specified
     * {@link ComplexType ComplexType} with a collection of variant
     * {@link AttributeDef AttributeDef}s representing the specified attribute
     * name and value.
     * @param masterComplexType the {@link ComplexType ComplexType} to use as a
     *                          master.
     * @param fixedAttrName     the {@link QualifiedName QualifiedName} of the
     *                          attribute that should have this fixed value.
     * @param fixedAttrValue    this attribute's fixed value.
     */
    public FixedAttributeComplexTypeProxy(ComplexType masterComplexType,
                                          QualifiedName fixedAttrName,
                                          String fixedAttrValue)
    {
      this(masterComplexType, fixedAttrName, fixedAttrValue, null);
    }

    /**
     * Constructs a FixedAttributeComplexTypeProxy for the specified
     * {@link ComplexType ComplexType} with a collection of variant
     * {@link AttributeDef AttributeDef}s representing the specified attribute
     * name and value.
     * @param masterComplexType       the {@link ComplexType ComplexType} to
     *                                use as a master.
     * @param fixedAttrName           the {@link QualifiedName QualifiedName}
     *                                of the attribute that should have this
     *                                fixed value.
     * @param fixedAttrValue          this attribute's fixed value.
     * @param replacementAttributeDef if necessary, a replacement
     *                                {@link AttributeDef AttributeDef} for
     *                                the specified fixed attribute if it does
     *                                not exist in the master
     *                                {@link ComplexType ComplexType}.
     */
    public FixedAttributeComplexTypeProxy(ComplexType masterComplexType,
                                          QualifiedName fixedAttrName,
                                          String fixedAttrValue,
                                          AttributeDef replacementAttributeDef)
    {
      super(masterComplexType);
      // Copied into a new list so entries can be replaced without touching the master type's
      // collection.
      _variantAttributeDefs = new ArrayList<>(masterComplexType.getAttributeDefs());

      // To reduce the amount of information to keep track of, the master
      // AttributeDefs are replaced in the variant AttributeDefs collection
      // with FixedAttributeDefProxys.
      boolean foundAttributeDef = false;
      int numAttr = _variantAttributeDefs.size();
      for (int i = 0; i < numAttr; i++)
      {
        AttributeDef attrDef = _variantAttributeDefs.get(i);
        // Only the first attribute with a matching qualified name is replaced; the loop stops
        // there.
        if (fixedAttrName.equals(attrDef.getQualifiedName()))
        {
          foundAttributeDef = true;
          AttributeDef variant = new FixedAttributeDefProxy(attrDef,
                                                            fixedAttrValue);
          _variantAttributeDefs.set(i, variant);
          break;
        }
      }

      // If no corresponding master attribute definition was found but a
      // replacement one was provided, insert this into the collection of
      // proxy AttributeDefs.
      if (!foundAttributeDef && (replacementAttributeDef != null))
      {
        AttributeDef variant = new FixedAttributeDefProxy(replacementAttributeDef,
                                                          fixedAttrValue);
        // Appended at the end, after all of the master's attributes.
        _variantAttributeDefs.add(variant);
      }
    }

    /**
     * A collection of the variant
     * {@link AttributeDef AttributeDef}s for the
     * {@link ComplexType ComplexType}.  Note that the entry for the fixed
     * attribute is a {@link FixedAttributeDefProxy FixedAttributeDefProxy}.
     */
    private final ArrayList<AttributeDef> _variantAttributeDefs;
  }

  /**
   * A proxy for an {@link AttributeDef AttributeDef} with a fixed value.
   */
  private static class FixedAttributeDefProxy
    extends AttributeDefProxy
  {
    public String getFixedValue()
    {
      return _fixedValue;
    }

    /**
     * Always reports a local definition, because the fixed value held here must not be bypassed by
     * following a reference to another definition.
     */
    public boolean isReference()
    {
      return false;
    }

    public AttributeDef getReferencedAttributeDef()
    {
      return null;
    }

    /**
     * Constructs a FixedAttributeDefProxy for the specified
     * {@link AttributeDef AttributeDef} with the specified fixed value.
     * @param masterAttributeDef the
     *                           {@link AttributeDef AttributeDef} for which
     *                           to provide a fixed value proxy.
     * @param fixedValue         this attribute definition's fixed value.
     */
    public FixedAttributeDefProxy(AttributeDef masterAttributeDef,
                                  String fixedValue)
    {
      super(masterAttributeDef);
      _fixedValue = fixedValue;
    }

    // The fixed value reported for the proxied AttributeDef
    private final String _fixedValue;
  }

  //---------------------------------------------------------------------------
  // END PRIVATE PROXY CLASSES
  //---------------------------------------------------------------------------

  // ElementDef for which to provide a fixed-attribute proxy
  private final ElementDef _masterElementDef;

  // QualifiedName of the attribute to be fixed
  private final QualifiedName _fixedAttrName;

  // QualifiedName to use for this variant element.
  private final QualifiedName _variantName;

  // ComplexType with variant attribute information.
  private final ComplexType _variantType;

  // The fixed value
  private final String _value;
}
