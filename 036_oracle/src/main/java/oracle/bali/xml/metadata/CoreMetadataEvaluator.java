package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.resolver.GrammarResolverAdapter;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.metadata.structured.MutableStructuredMetadataBean;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.metadata.structured.StructuredMetadataConverter;

import org.w3c.dom.Node;

/**
 * CoreMetadataEvaluator adds core metadata behavior to LayeredMetadataEvaluator.
 * In particular, it:
 * <ul>
 *   <li>evaluates the Strings returned by the MetadataProvider using the expression language,</li>
 *   <li>converts the string values to the types specified in the metadata language schema,</li>
 *   <li>provides an interface to expose the global, "root" metadata structure</li>
 *   </ul>
 * inside of an Xml document.
 */
public class CoreMetadataEvaluator extends LayeredMetadataEvaluator
{
  /**
   * Constructor.
   * 
   * @param provider            the provider from which to obtain metadata
   * @param grammarResolver     a GrammarResolver capable of resolving all
   *                            xml keys for which the evaluator will receive
   *                            metadata requests
   */
  public CoreMetadataEvaluator(MetadataProvider provider,
                               GrammarResolver grammarResolver)
  {
    // Passes a null base, so no lower evaluator layer sits beneath this one.
    this(provider,
         grammarResolver,
         null);
  }


  /**
   * Constructor.
   * 
   * @param provider            the provider from which to obtain metadata
   * @param grammarResolver     a GrammarResolver capable of resolving all
   *                            xml keys for which the evaluator will receive
   *                            metadata requests
   * @param base                the base evaluator
   */
  public CoreMetadataEvaluator(MetadataProvider provider,
                               GrammarResolver grammarResolver,
                               MetadataEvaluator base)
  {
    // Falls back to the JVM default locale, which becomes the "locale" implicit object for
    // expressions.
    this(provider,
         grammarResolver,
         base,
         Locale.getDefault());
  }
  
  
  /**
   * Constructor.
   * 
   * @param provider            the provider from which to obtain metadata
   * @param grammarResolver     a GrammarResolver capable of resolving all
   *                            xml keys for which the evaluator will receive
   *                            metadata requests
   * @param base                the base evaluator
   * @param locale              the locale in which metadata request will be
   *                            interpreted
   */
  public CoreMetadataEvaluator(MetadataProvider provider,
                               GrammarResolver grammarResolver,
                               MetadataEvaluator base, 
                               Locale locale)
  {
    // Uses the registry's shared metadata language provider and grammar resolver, so every
    // evaluator built this way answers the same metadata schema.
    this(provider,
         grammarResolver,
         MetadataSchemaRegistry.getInstance().getMetadataProvider(),
         MetadataSchemaRegistry.getInstance().getMetadataGrammarResolver(),
         base,
         locale);
  }


  /**
   * Constructor.
   * 
   * @param provider                      the provider from which to obtain
   *                                      metadata
   * @param grammarResolver               a GrammarResolver capable of
   *                                      resolving all xml keys for which
   *                                      the evaluator will receive metadata
   *                                      requests
   * @param metadataLanguageProvider      provides the metadata schema for
   *                                      the metadata language to which
   *                                      this evaluator is able to respond
   * @param metadataLanguageGrammarResolver   a GrammarResolver capable of
   *                                      resolving all xml keys that can be
   *                                      returned by the evaluator
   * @param base                          the base evaluator
   * @param locale                        the locale in which metadata request
   *                                      will be interpreted
   */
  public CoreMetadataEvaluator(MetadataProvider provider, 
                               GrammarResolver grammarResolver,
                               MetadataProvider metadataLanguageProvider,
                               GrammarResolver metadataLanguageGrammarResolver,
                               MetadataEvaluator base, 
                               Locale locale)
  {
    // The base evaluator goes to the superclass before any argument is checked, so a null argument
    // still throws only after super(base) has run.
    super(base);
    
    if(provider == null)
      throw new IllegalArgumentException("MetadataProvider must not be null");
    
    if(grammarResolver == null)
      throw new IllegalArgumentException("GrammarResolver must not be null");

    if(metadataLanguageProvider == null)
      throw new IllegalArgumentException("metadataLanguageProvider must not be null");

    if(metadataLanguageGrammarResolver == null)
    {
      throw new IllegalArgumentException("metadataLanguageGrammarResolver must not be null");
    }

    _provider = provider;
    _grammarResolver = grammarResolver;
    _metadataLanguageProvider = metadataLanguageProvider;
    _metadataLanguageGrammarResolver = metadataLanguageGrammarResolver;
    // Keys put here are visible to every expression this evaluator runs; per-call objects such as
    // "node" are passed separately by getLayerMetadataInfo.
    _implicitObjects = new HashMap();
    _implicitObjects.put("evaluator", this);
    _implicitObjects.put("provider", provider);
    _implicitObjects.put("locale", locale);
    // The converter resolves item types against the metadata language grammars, not the document
    // grammars held in _grammarResolver.
    _converter = new MetadataValueConverter(_metadataLanguageGrammarResolver);
    // Built through getMetadataProvider(), so a subclass override of that method already takes
    // effect during construction.
    _elEvaluator = new BaliElEvaluator(getMetadataProvider(),
                                       _metadataLanguageProvider);
    // The listener holds a reference back to this evaluator, so the resolver keeps it reachable,
    // and every invalidate event clears this evaluator's metadata cache.
    _grammarResolver.addGrammarResolverListener(new GrammarResolverListener());
  }

  /**
   * Implementation of LayeredMetadataEvaluator abstract method, returns
   * the collection of Xml keys for which the evaluator can provide metadata.
   * Corresponds to the collection returned by the
   * getPseudoXmlKeys(Object) method of its MetadataProvider.
   *
   * @param baseKey an Xml key
   * @return the collection of Xml keys for which the evaluator can provide
   *         metadata
   * @see MetadataProvider#getPseudoXmlKeys(Object)
   */
  protected Collection getLayerPseudoXmlKeys(Object baseKey)
  {
    // Pseudo keys come only from this evaluator's provider; combining them with lower layers is
    // left to the superclass.
    return _provider.getPseudoXmlKeys(baseKey);
  }

  /**
   * Implementation of LayeredMetadataEvaluator abstract method, returns the
   * metadata associated with the specified "global" name.  The global name is
   * typically the root element name of the metadata language.
   *
   * @param globalItemName the context-specific local metadata name
   * @return the metadata.
   */
  protected List<StructuredMetadataBean> getLayerGlobalMetadata(QualifiedName globalItemName)
  {
    // Each bean is rebuilt through a converter tied to that bean's own owner namespace, so
    // "ownerNS" differs per bean within one list.
    List<StructuredMetadataBean> beans = _provider.getGlobalMetadata(globalItemName);
    List<StructuredMetadataBean> convertedBeans = new ArrayList<StructuredMetadataBean>();
    for(StructuredMetadataBean bean : beans)
    {
      StructuredMetadataConverter converter =  new NamespaceStructuredMetadataConverter(bean.getOwnerNS());
      convertedBeans.add(converter.convertStructuredMetadataBean(bean, null));
    }
    return convertedBeans;
  }

  /**
   * Implementation of LayeredMetadataEvaluator abstract method, returns the
   * requested metadata item.  The metadata is obtained by calling
   * <code>getMetadataItem</code> on this metadata evaluator's
   * MetadataProvider.
   * <p>
   * The metadata String is evaluated
   * against the current node using the expression language.  An implicit
   * context attribute named "node" is always provided, but processors of
   * metadata may additionally provide implicit attributes.  The metadata
   * schema is used to determine the type of the metadata item, and this
   * type information is passed to the expression evaluator package.  This
   * allows the evaluator package to convert any expression values to the
   * appropriate type.
   * <p>
   * MetadataInfo objects will not be returned for empty metadata Strings
   * (metadata Strings with zero length).  In this case null is returned.
   * 
   * @param key       an Xml key
   * @param itemKey   the context-specific local metadata name
   * @param node      a Node
   * @return the requested metadata item, if any.
   */
  protected LayeredMetadataEvaluator.MetadataInfo getLayerMetadataInfo(Object key,
                                          Object itemKey,
                                          Node node)
  {
    LayeredMetadataEvaluator.MetadataInfo info = null;
    try
    {
      // A fresh map per call keeps "node", "key" and "itemKey" from leaking into the shared
      // implicit objects or into other calls.
      Map additionalObjects = new HashMap();
      additionalObjects.put("node", node);
      additionalObjects.put("key", key);
      additionalObjects.put("itemKey", itemKey);
      // May be null when the schema gives the item no type; contains(null) is then false and EL
      // evaluates to Object.
      Class expectedType = _converter.getExpectedMetadataType(itemKey);
      // Limit the types of metadata that EL supports evaluating to
      // existing types (primitives, String) -- everything else will
      // just eval to it's unevaluated value.
      Class elSupportedType = Object.class; // any type is fine
      // Only String, the primitive wrappers and Number are handed to EL as a target type; any
      // other schema type evaluates as Object and is converted afterwards by coerceMetadataValue.
      if (_TYPES_EL_SUPPORTS.contains(expectedType)) {
        elSupportedType = expectedType;
      }
      // get the raw value for this metadata item
      Object metadata = getMetadataProvider().getMetadataItem(key, itemKey);
      // evaluate EL expressions within raw value and coerce to metadata schema-based type
      if(metadata != null)
      {
        // Only String values go through EL; values of any other type are used as they are or
        // rejected.
        if(metadata instanceof String)
        {
          String value = (String)metadata;
          // An empty string yields null rather than a MetadataInfo, so "" behaves the same as no
          // metadata at all.
          if(value.length() > 0)
          {
            info = evaluateValue(value, elSupportedType, additionalObjects);
            // coerce the evaluated value to the type defined by the
            // metadata schema for this item
            if(info != null)
            {
                // Runs after EL evaluation, so an expression that produces a String such as "3"
                // still ends up with the schema type, for example Integer.
                info.value = _converter.coerceMetadataValue(info.value, itemKey);
            }
          }
        }
        else if(expectedType == null || expectedType.isInstance(metadata))
        {
          // don't bother evaluating or coercing
          info = new LayeredMetadataEvaluator.MetadataInfo(metadata, 0);
        }
        else
        {
          getLogger().log(Level.WARNING, "Metadata for key " + key + ", item key " + itemKey + ", node " + node + "is not of expected type: " + expectedType);
        }
      } // metadata != null
    }
    catch (Exception e)
    {
      // Every failure, including coercion errors, is logged and turned into a null result, so
      // callers never see an exception from this method.
      getLogger().log(Level.WARNING, "Error getting metadata for key " + key + ", item key " + itemKey + ", node " + node, e);
    }
    return info;
  }

  /**
   * Evaluates a raw metadata String, optionally using the expression language,
   * and returns the value encapsulated in a MetadataInfo instance.  
   * <p>
   * May be overriden 
   * by subclasses to change the behavior of expression evaluation, including
   * returning null instead of the MetadataInfo for the value passed into this
   * method.
   *
   * @param rawValue                the raw metadata value
   * @param expectedType            the java class of the expected metadata item type
   * @param additionalObjects       a Map of additional implicit objects
   *                                to pass to the expression evaluator
   * @return MetadataInfo the encapsulated metadata value
   * @throws MetadataException if the language package throws an exception
   *                    while evaluating the raw metadata String
   */
  protected LayeredMetadataEvaluator.MetadataInfo evaluateValue(String rawValue,
                                         Class expectedType,
                                         Map additionalObjects)
    throws MetadataException
  {
    // The shared implicit objects and the per-call objects are both passed; which one wins when
    // both define a key is decided by BaliElEvaluator.
    LayeredMetadataEvaluator.MetadataInfo info = _elEvaluator.evaluateValue(rawValue, expectedType, getImplicitObjects(), additionalObjects);
    return info;
  }
  
  
  /**
   * Returns the MetadataProvider that will provide the metadata.
   *
   * @return MetadataProvider the MetadataProvider that will provide the
   *                      metadata
   */
  protected MetadataProvider getMetadataProvider()
  {
    return _provider;
  }


  /**
   * Returns the implicit objects that should be available for evaluation
   * of the metadata expressions.
   *
   * @return Map the implicit objects
   */
  protected Map getImplicitObjects()
  {
    return _implicitObjects;
  }


  /**
   * CoreMetadataEvaluator-specific metadata converter that evaluates
   * string values as EL expressions and adds the owner namespace as an
   * implicit EL object
   */
  private class NamespaceStructuredMetadataConverter extends StructuredMetadataConverter
  {
    /**
     * Constructor.
     *
     * @param  ownerNSKey  the owner namespace key, made available to
     *                     expressions as the implicit object "ownerNS"
     */
    public NamespaceStructuredMetadataConverter(XmlKey ownerNSKey)
    {
      super();
      _ownerNSKey = ownerNSKey;
    }
    
    public void addProperty(MutableStructuredMetadataBean bean,
                            QualifiedName propertyName,
                            String value)
    {
      bean.addProperty(propertyName, convertValue(value));
    }

    public void setBeanTextValue(MutableStructuredMetadataBean bean,
                                 String beanTextValue)
    {
      bean.setValue(convertValue(beanTextValue));
    }
    
    private String convertValue(String value)
    {
      try
      {
        Map additionalObjects = new HashMap();
        additionalObjects.put("ownerNS", _ownerNSKey);
        // Null and empty values are returned unchanged without calling the evaluator.
        if (value != null && value.length() > 0) {
          LayeredMetadataEvaluator.MetadataInfo info = CoreMetadataEvaluator.this.evaluateValue(value,
                                                      String.class,
                                                      additionalObjects);
          // evaluateValue may return null, as subclasses are allowed to; the raw string is then
          // kept.
          if (info == null)
            return value;
          // The cast assumes a String.class evaluation returns a String; a ClassCastException is
          // caught below and the raw value is returned instead.
          return (String) info.value;
        }
      }
      catch (Exception e)
      {
        CoreMetadataEvaluator.this.getLogger().log(Level.WARNING, "Error converting value,  " + value, e);
      }
      // Reached for empty input and after any failure, so conversion never loses the original
      // text.
      return value;
    }
    private final XmlKey _ownerNSKey;    
  } // NamespaceStructuredMetadataConverter
  
  
  /**
   * Listens to the GrammarResolver and clears the cached metadata
   * when the resolver is invalidated.
   */
  private class GrammarResolverListener extends GrammarResolverAdapter
  {
    /**
     * Listens for 'invalidate' events, which indicate that all
     * cached metadata should be cleared
     */
    public void invalidate(GrammarResolverEvent e)
    {
      CoreMetadataEvaluator.this.clearMetadataCache();
    }
  } // GrammarResolverListener
  

  // the metadata provider
  private final MetadataProvider _provider;
  // the GrammarResolver -- specifically for the metadata provider grammars
  private final GrammarResolver _grammarResolver;
  private final MetadataProvider _metadataLanguageProvider;
  private final GrammarResolver _metadataLanguageGrammarResolver;
  private final Map _implicitObjects;
  private final MetadataValueConverter _converter;
  // the expression language evaluator
  private final BaliElEvaluator _elEvaluator;

  private static final QualifiedName _PREFERRED_PREFIX =
    QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata", "preferredPrefix");
  
  // Types that EL is able to coerce evaluated values to
  private static final Set<Class<?>> _TYPES_EL_SUPPORTS =
    new HashSet<Class<?>>(Arrays.asList(new Class<?>[] { String.class,
                                                      Boolean.class, Integer.class, Float.class, Double.class, Number.class,
                                                      Short.class, Long.class, Byte.class, Character.class }));
  /**
   * Constructor -- uses the metadata language from MetadataSchemaRegistry
   * 
   * @param provider            the provider from which to obtain metadata
   * @param grammarProvider     a GrammarProvider
   */
  public CoreMetadataEvaluator(MetadataProvider provider, 
                               GrammarProvider grammarProvider)
  {
    this(provider, grammarProvider, null);
  }
  
  
  /**
   * Constructor -- uses the metadata language from MetadataSchemaRegistry
   * 
   * @param provider            the provider from which to obtain metadata
   * @param grammarProvider     a GrammarProvider
   * @param base                the base evaluator
   */
  public CoreMetadataEvaluator(MetadataProvider provider, 
                               GrammarProvider grammarProvider,
                               MetadataEvaluator base)
  {
    this(provider, grammarProvider, base, Locale.getDefault());
  }
  
  
  /**
   * Constructor -- uses the metadata language from MetadataSchemaRegistry
   * 
   * @param provider            the provider from which to obtain metadata
   * @param grammarProvider     a GrammarProvider
   * @param base                the base evaluator
   * @param locale              the locale in which metadata request
   *                            will be interpreted
   */
  public CoreMetadataEvaluator(MetadataProvider provider, 
                               GrammarProvider grammarProvider,
                               MetadataEvaluator base,
                               Locale locale)
  {
    this(provider, 
         grammarProvider,
         MetadataSchemaRegistry.getInstance().getMetadataProvider(),
         MetadataSchemaRegistry.getInstance().getMetadataGrammars(),
         base, 
         locale);
  }
  
  
  /**
   * Constructor -- allows specification of the metadata language
   * 
   * @param provider                          the provider from which to 
   *                                          obtain metadata
   * @param grammarProvider                   a GrammarProvider
   * @param metadataLanguageProvider          provides the metadata schema 
   *                                          for the metadata language to 
   *                                          which this evaluator is able 
   *                                          to respond
   * @param metadataLanguageGrammarProvider   a GrammarProvider capable of
   *                                          resolving all xml keys that can
   *                                          be returned by the evaluator
   * @param base                              the base evaluator
   * @param locale                            the locale in which metadata 
   *                                          request will be interpreted
   */
  public CoreMetadataEvaluator(MetadataProvider provider, 
                               GrammarProvider grammarProvider,
                               MetadataProvider metadataLanguageProvider,
                               GrammarProvider metadataLanguageGrammarProvider,
                               MetadataEvaluator base,
                               Locale locale)
  {
    // Each GrammarProvider is wrapped in its own new GrammarResolver, so invalidate events come
    // only from that private resolver.
    this(provider, 
         new GrammarResolver(grammarProvider),
         metadataLanguageProvider,
         new GrammarResolver(metadataLanguageGrammarProvider), 
         base, 
         locale);  
  }

}
