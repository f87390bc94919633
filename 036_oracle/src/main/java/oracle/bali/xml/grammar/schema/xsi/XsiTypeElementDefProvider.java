package oracle.bali.xml.grammar.schema.xsi;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContextualFixedAttributeElementDefProvider;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.proxy.FixedAttributeElementDefProxy;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.util.XmlNameUtils;
import oracle.jdeveloper.xml.dtd.grammar.GrammarFactory;

import org.w3c.dom.Element;

/**
 * This class is a FixedAttributeElementDefProvider for the xsi:type
 * attribute. The xsi:type attribute defines a complex type that an element
 * should use, overriding its declared type.
 *
 * @see #XSI_TYPE_ATTR_NAME
 */
public class XsiTypeElementDefProvider
  extends ContextualFixedAttributeElementDefProvider
{
  /**
   * Creates an instance of XsiTypeElementDefProvider for the provided
   * masterElementDef, using types from the provided resolver.
   *
   * @param resolver an instance of GrammarResolver used to resolve
   * types. Must not be null.
   *
   * @param masterElementDef the master or generic ElementDef that this
   * provider will use to generate FixedAttributeElementDef variants.
   * Must not be null. The ElementDef must have a ComplexType marked as
   * abstract (i.e. you can invoke getType() on the ElementDef and it will
   * return a type for which isAbstract() returns true).
   *
   * @throws IllegalArgumentException if resolver is null
   *
   * @throws IllegalArgumentException if masterElementDef is null, if it does
   * not have a ComplexType, or if that type is not abstract
   */
  public static XsiTypeElementDefProvider
    findOrCreate(GrammarResolver resolver,
                 ElementDef masterElementDef)
  {
    // Fail fast here rather than at first lookup, since getFixedAttributeElementDef dereferences
    // the resolver and master def without checks.
    if (resolver == null)
    {
      throw new IllegalArgumentException("resolver argument cannot be " +
                                         "null");
    }
    if (masterElementDef == null)
    {
      throw new IllegalArgumentException("masterElementDef argument cannot " +
                                         "be null");
    }
    // An instanceof check also rejects a null type, so a master with no type fails with the same
    // message.
    Type type = masterElementDef.getType();
    if (!(type instanceof ComplexType))
    {
      throw new IllegalArgumentException("masterElementDef argument must " +
                                         "have a ComplexType");
    }
    ComplexType complexType = (ComplexType)type;
    if (!complexType.isAbstract())
    {
      throw new IllegalArgumentException("masterElementDef argument must " +
                                         "have an abstract ComplexType");
    }

    // Despite the name, this always builds a new provider; each instance keeps its own variant
    // cache.
    return new XsiTypeElementDefProvider(resolver,
                                         masterElementDef);
  }

  /**
   * Returns the qualified name "http://www.w3.org/2001/XMLSchema-
   * instance":type" as defined in the W3C XML Schema Recommendation.
   * @return the qualified name "http://www.w3.org/2001/XMLSchema-
   * instance":type"
   */
  public QualifiedName getFixedAttributeName()
  {
    return XSI_TYPE_ATTR_NAME;
  }

  /**
   * Returns the FixedAttributeElementDef corresponding to the provided
   * context element and the resolved value of the xsi:type attribute
   * for that element.
   *
   * Returns null if fixedAttrValue does not properly resolve to a
   * qualified name of a complex type.
   *
   * @param optionalElement the element against which fixedAttrValue is resolved.
   * If optionalElement is null, then fixedAttrValue must already resolve into
   * the namespace:name type form.
   *
   * @param fixedAttrValue the attribute value of the xsi:type attribute
   *
   * @return the FixedAttributeElementDef for the optionalElement or null
   */
  public FixedAttributeElementDef
    getFixedAttributeElementDef(Element optionalElement,
                                String fixedAttrValue)
  {
    // Stays null when the value does not name a complex type in a resolvable grammar, which is the
    // documented null result.
    FixedAttributeElementDef elementDef = null;
    QualifiedName typeName = _resolveTypeName(optionalElement, fixedAttrValue);

    // if we have a type name...
    if (typeName != null)
    {
      // Let's check if we already have a FixedAttributeElementDef for
      // this type.
      elementDef = _variantCache.get(typeName);

      // If we haven't looked up this fixedAttributeElementDef...
      if (elementDef == null)
      {
        // Resolve the grammar for the type's namespace (if we can):
        String namespace = typeName.getNamespace();
        // A namespace with no known grammar yields null and nothing is cached, so a later call
        // retries the lookup.
        Grammar grammar = _resolver.getGrammarForNamespace(namespace);

        // if we resolved a grammar, retrieve the type of the FixedAttributeElementDef...
        if (grammar != null)
        {
          String localName = typeName.getName();
          // Only complex types become variants. A simple type or an unknown name returns null
          // without being cached.
          Type desiredType = grammar.getTypeByName(localName);

          // Only a complex type can be used as the type of the variant
          if (desiredType instanceof ComplexType)
          {
            ComplexType desiredComplexType = (ComplexType)desiredType;

            // We can create a fixed attribute element def...
            FixedAttributeElementDef newElementDef =
              new FixedAttributeElementDefProxy(_masterElementDef,
                                                XSI_TYPE_ATTR_NAME,
                                                typeName.getQualifiedName(),
                                                desiredComplexType,
                                                _XSI_TYPE_ATTR_DEF);

            // Try to put it in the cache...
            elementDef = _variantCache.putIfAbsent(typeName, newElementDef);

            // If the put succeeded, then we should return the one we
            // just created, rather than null:
            if (elementDef == null)
            {
              elementDef = newElementDef;
            }
          }
        }
      }
    }

    return elementDef;
  }

  /**
   * Returns an empty Collection.
   * @return an empty Collection
   */
  public Collection getFixedAttributeElementDefs()
  {
    // The variants are created on demand, so there is no fixed set to return
    return Collections.emptySet();
  }

  /**
   * Splits a possibly prefixed value into a QualifiedName. Returns null for a null value, an
   * invalid namespace or name, or an unprefixed value with no context element.
   */
  private QualifiedName _resolveTypeName(Element optionalElement, String fixedAttrValue)
  {
    QualifiedName typeName = null;

    if (fixedAttrValue != null)
    {
      // split the provided fixedAttrValue into its prefix and local name:
      String prefix = null;
      String unprefixedName = null;


      int index = fixedAttrValue.lastIndexOf(':');

      // if we have the value and prefix portions of the value...
      if (index != -1)
      {
        // extract the portions of the name...
        if (index != 0)
        {
          prefix = fixedAttrValue.substring(0, index);
        }

        unprefixedName = fixedAttrValue.substring(index + 1);
      }
      else
      {
        unprefixedName = fixedAttrValue;
      }

      // resolve the namespace with the element...
      String namespace = null;

      // With a context element, the prefix (possibly null for the default namespace) is mapped to
      // a URI through the element's in-scope declarations.
      if (optionalElement != null)
      {
        namespace = DomUtils.lookupNamespacePrefix(prefix, optionalElement);
      }
      else
      {
        // If the element is null and the fixedAttrValue was resolved properly against
        // a scope, then it will still include the ':' separator character with the
        // appropriate expanded URI:
        if (index == -1)
        {
          // The exception is logged, not thrown, so callers still get null back instead of a
          // failure.
          _sLogger.log(Level.WARNING,
                       "If no element is provided for context, the " +
                       "fixedAttrValue provided to " +
                       "XsiTypeElementDefProvider must already be " +
                       "resolved into the form namespace:name.  Invalid " +
                       "value: " +
                       fixedAttrValue,
                       new IllegalArgumentException("Invalid " +
                       "fixedAttrValue argument (see log)"));
          return null;
        }
        else
        {
          namespace = prefix;
        }
      }

      // Validation failures are swallowed on purpose so that malformed xsi:type values produce a
      // null result, as documented, rather than an exception.
      try
      {
        XmlNameUtils.validateNamespace(namespace);
        XmlNameUtils.validateName(unprefixedName);
        typeName = QualifiedName.getQualifiedName(namespace, unprefixedName);
      }
      catch(IllegalArgumentException ex)
      {
        typeName = null;
      }
    }

    return typeName;
  }

  /**
   * Constructor for this class, called from the findOrCreate static
   * method above.
   */
  private XsiTypeElementDefProvider(GrammarResolver grammarResolver,
                                    ElementDef masterElementDef)
  {
    _resolver = grammarResolver;
    _masterElementDef = masterElementDef;
  }

  /**
   * A built-in AttributeDef for the xsi:type attribute.
   */
  private static class BuiltInXsiTypeAttributeDef
    implements AttributeDef
  {
    public String getTargetNamespace()
    {
      return XSI_TYPE_ATTR_NAME.getNamespace();
    }

    public String getName()
    {
      return XSI_TYPE_ATTR_NAME.getName();
    }

    public oracle.bali.xml.grammar.QualifiedName getQualifiedName()
    {
      return XSI_TYPE_ATTR_NAME;
    }

    public AttributeDef getReferencedAttributeDef()
    {
      return null;
    }

    public SimpleType getType()
    {
      // Built-in type index 13 is passed through to GrammarFactory unchanged.
      return GrammarFactory.getBuiltInType(13);
    }

    public boolean isReference()
    {
      return false;
    }

    public boolean isRequired()
    {
      return false;
    }

    public String getDefaultValue()
    {
      return null;
    }

    public String getFixedValue()
    {
      return null;
    }

    public Annotation getAnnotation()
    {
      return null;
    }
  }


  /**
   * The reserved value for an xsi qualified name, xsi:type is defined
   * by the W3C XML Schema Recommendation.
   */
  public static final QualifiedName XSI_TYPE_ATTR_NAME =
    QualifiedName.getQualifiedName("http://www.w3.org/2001/XMLSchema-instance",
                                   "type");

  /**
   * A builtin AttributeDef for the actual definition of the xsi:type
   * AttributeDef.
   */
  private static final AttributeDef _XSI_TYPE_ATTR_DEF =
    new BuiltInXsiTypeAttributeDef();

  /**
   * Keyed by the resolved type name, so different prefixes that map to the same namespace share
   * one variant. Entries are never removed.
   */
  private ConcurrentMap<QualifiedName, FixedAttributeElementDef> _variantCache =
    new ConcurrentHashMap<QualifiedName, FixedAttributeElementDef>(5);

  private final GrammarResolver _resolver;
  private final ElementDef _masterElementDef;
  private static final Logger _sLogger =
    Logger.getLogger(XsiTypeElementDefProvider.class.getName());
}
