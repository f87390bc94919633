package oracle.bali.xml.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.TypeUtils;

/**
 * MetadataValueConverter converts raw String metadata values to the type
 * specified in the metadata language schema.
 */
public class MetadataValueConverter
{
  /**
   * Constructor.
   */
  public MetadataValueConverter()
  {
    // Falls back to the registry's shared metadata grammar resolver.
    this(MetadataSchemaRegistry.getInstance().getMetadataGrammarResolver());
  }


  /**
   * Constructor.
   *
   * @param metadataLanguageGrammarResolver a GrammarResolver capable
   * of resolving all xml keys that can be returned by the evaluator
   */
  public MetadataValueConverter(GrammarResolver metadataLanguageGrammarResolver)
  {
    if(metadataLanguageGrammarResolver == null) {
      throw new IllegalArgumentException("metadataLanguageGrammarResolver must not be null");
    }
    _metadataLanguageGrammarResolver = metadataLanguageGrammarResolver;
    // Type lookup results are cached per item name, and entries are never removed, so a changed
    // grammar is not seen by a converter built earlier.
    _typesForConversion = new HashMap();
  }

  /**
   * Returns expected metadata java type for specified metadata 
   * items in the metadata schema.
   * <p>
   * Simple types are assumed to be specified using the simpleType element.
   * Complex types are not supported as metadata types.
   * 
   * @param itemKey a context-specific local metadata name
   * @return the java class of the expected metadata item type, or null
   *         if no type is explicitly specified for the metadata item
   */
  public Class getExpectedMetadataType(Object itemKey)
  {
    // Only QualifiedName item keys can have a schema type; any other key gives null.
    if (itemKey instanceof QualifiedName) {
      SimpleType type = _getTypeForConversion((QualifiedName) itemKey);
      if (type != null) {
        try {
          // A failed type mapping is logged and null is returned, the same as having no declared
          // type.
          return JavaTypeManager.getInstance().getJavaClass(type);
        } catch (GrammarException ge) {
          Logger.getLogger("oracle.bali.xml.metadata").log(Level.WARNING,
            "getExpectedMetadataType for " + type + " failed.", ge);
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the default metadata String 
   * if it hasn't been explicitly provided.
   * 
   * @param itemKey A qualified name for a context-specific local metadata item name
   * @return the default metadata String if it hasn't been explicitly provided.
   *         return null if no default value has been specified
   */
  public String getDefaultMetadataValue(Object itemKey)
  {
    if (itemKey instanceof QualifiedName) {
      QualifiedName qName = (QualifiedName)itemKey;
      Grammar g = 
        _metadataLanguageGrammarResolver.
          getGrammarForNamespace(qName.getNamespace());
      if (g != null)
      {
        ElementDef mdItem = g.getElementDefByName(qName.getName());
        if (mdItem != null) {
          // Null if the element declares no default value.
          return mdItem.getDefaultValue();
        }
      }
    }
    return null;
  }
  
  
  /**
   * Coerces the evaluated metadata to the type specified by the metadata
   * language schema.
   * 
   * @param value     an object, probably a String
   * @param itemKey   a context-specific local metadata name
   * @return the evaluated metadata item, coerced to the type specified by
   *         the metadata language schema.  Unaltered is no type is specified.
   * @throws MetadataException if the metadata item's value cannot be coerced
   *                           into its proper type
   */
  public Object coerceMetadataValue(Object value, Object itemKey)
    throws MetadataException
  {
    // Only String values with QualifiedName keys are converted; values that EL already typed pass
    // through unchanged.
    if(value instanceof String && 
       itemKey instanceof QualifiedName)
    {
      String metadataValue = (String)value;
      QualifiedName qname = (QualifiedName)itemKey;

      SimpleType type = _getTypeForConversion(qname);
      if(type != null)
      {
        try
        {
          return type.convertToJavaType(metadataValue);
        }
        catch(GrammarException ge)
        {
          String message =
            "Couldn't coerceMetadataValue " + metadataValue + " to " + type;
          // Wrapped as a MetadataException so that callers only have to handle the metadata
          // exception type.
          throw new MetadataException(message, ge);
        }
      }
    }
  
    return value;
  }

  
  private SimpleType _getTypeForConversion(QualifiedName itemKey)
  {
    // A cache miss and a type that cannot be resolved both look like null, so unresolved names are
    // looked up again on every call.
    SimpleType typeForConversion = (SimpleType)_typesForConversion.get(itemKey);
    if (typeForConversion == null) {
      Grammar g = _metadataLanguageGrammarResolver.getGrammarForNamespace(itemKey.getNamespace());
      if (g != null)
      {
        ElementDef ed = g.getElementDefByName(itemKey.getName());
        SimpleType st = (ed == null ? null 
                      : TypeUtils.getSimpleTypeAncestor(ed.getType()));
        if (st != null)
        {
          // For a union type (variety 2), convert to the first member
          // type that is not the metadata expression type
          if (st.getVariety() == 2)
          {
            // For example, a union of expressionType and boolean converts as boolean; if
            // expressionType is the only member, the loop leaves the value null and the union type
            // itself is used.
            List unionMembers = st.getUnionMemberTypes();
            Iterator iter = unionMembers.iterator();
            while (iter.hasNext() && typeForConversion == null)
            {
              SimpleType memberType = (SimpleType)iter.next();
              if ("http://xmlns.oracle.com/bali/xml/metadata".equals(memberType.getTargetNamespace()) &&
                  "expressionType".equals(memberType.getName()))
              {
                continue;
              }
              typeForConversion = memberType;
            }
          }
          // otherwise, default to the simple type itself
          if (typeForConversion == null) {
            typeForConversion = st;
          }
          _typesForConversion.put(itemKey, typeForConversion);
        }
      }
    }
    
    return typeForConversion;
  }
  
  // the GrammarResolver -- specifically for the metadata provider grammars
  private final GrammarResolver _metadataLanguageGrammarResolver;
  // a Map of xml key to SimpleType -- ascendant simpleType for the metadata item
  private final Map _typesForConversion;
}
