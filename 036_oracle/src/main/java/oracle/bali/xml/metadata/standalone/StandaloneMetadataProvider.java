package oracle.bali.xml.metadata.standalone;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataProvider;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * A MetadataProvider base implementation for providing metadata coming from
 * standalone metadata files.
 */
public class StandaloneMetadataProvider
    extends XmlMetadataProvider
{    
    /**
     * Creates a MetadataProvider object for the specified list of URLs which
     * should be locations of standalone metadata files.
     *
     * @param mdUrls The list of URLs pointing to a standalone metadata file.
     */
    public static MetadataProvider create(URL... mdUrls)
      throws StandaloneMetadataFileException
    {
      StandaloneMetadataFileRegistry registry = 
                                           new StandaloneMetadataFileRegistry();        
        
      for (URL url : mdUrls) 
      {
        StandaloneMetadataFile f = OracleStandaloneMetadataFactory.createStandaloneMetadataFile(url);
        registry.addStandaloneMetadataFile(f);
      }
      
      return new StandaloneMetadataProvider(registry);                
    }


  /**
   * Creates a MetadataProvider object for the specified list of URLs which
   * should be locations of standalone metadata files.
   *
   * @param mdUrls The list of URLs pointing to a standalone metadata file.
   */
  public static MetadataProvider create(List<URL> mdUrls)
    throws StandaloneMetadataFileException
  {
    StandaloneMetadataFileRegistry registry =
                                         new StandaloneMetadataFileRegistry();

    for (URL url : mdUrls)
    {
      StandaloneMetadataFile f = OracleStandaloneMetadataFactory.createStandaloneMetadataFile(url);
      registry.addStandaloneMetadataFile(f);
    }

    return new StandaloneMetadataProvider(registry);
  }

  /**
   * Creates a MetadataProvider object which is layered on top of the
   * <code>MetadataProvider</code> object passed in, with a list of URLs
   * which are locations of standalone metadata files.
   *
   * @param baseProvider metadata provider object to use as a base
   * @param mdUrls The list of URLs pointing to a standalone metadata file
   */
    public static MetadataProvider create(MetadataProvider baseProvider, URL... mdUrls)
      throws StandaloneMetadataFileException
    {
      StandaloneMetadataFileRegistry registry = 
                                           new StandaloneMetadataFileRegistry();        
      for (URL url : mdUrls) 
      {
        StandaloneMetadataFile f = OracleStandaloneMetadataFactory.createStandaloneMetadataFile(url);
        registry.addStandaloneMetadataFile(f);
      }
      
      return new StandaloneMetadataProvider(baseProvider, registry);                   
    }

    /**
     * Creates a MetadataProvider object which is layered on top of the
     * <code>MetadataProvider</code> object passed in, with a list of URLs
     * which are locations of standalone metadata files.
     *
     * @param baseProvider metadata provider object to use as a base
     * @param mdUrls The list of URLs pointing to a standalone metadata file.
     */
    public static MetadataProvider create(MetadataProvider baseProvider, List<URL> mdUrls)
      throws StandaloneMetadataFileException
    {
      StandaloneMetadataFileRegistry registry =
                                           new StandaloneMetadataFileRegistry();
      for (URL url : mdUrls)
      {
        StandaloneMetadataFile f = OracleStandaloneMetadataFactory.createStandaloneMetadataFile(url);
        registry.addStandaloneMetadataFile(f);
      }

      return new StandaloneMetadataProvider(baseProvider, registry);
    }
   

    /**
     * Creates a StandaloneMetadataProvider for the specified registry.
     * This will be one layer of fixed standalone metadata.
     *
     * @param sdmdr metadata registry
     */
    public StandaloneMetadataProvider(StandaloneMetadataFileRegistry sdmdr)
    {
      // With a null base, this layer answers on its own.
      this(null, sdmdr);
    }

    /**
     * Creates a MetaDataProvider, built on top of the base MetadataProvider
     * specified.
     *
     * @param base the base metadata to use in combination with this provider
     * @param sdmdr metadata registry
     */
    public StandaloneMetadataProvider(MetadataProvider base, StandaloneMetadataFileRegistry sdmdr)
    {
        super(base);
        _registry = sdmdr;
    }


    /**
     * Finds and builds the metadata Map for the specified key.
     *
     * @param key the XML key to find the associated metadata map.
     * @return The metadata map, or null, if none was found.
     */
    @Override
    protected Map getLayerMetadata(Object key)
    {
        Map layerMetadata = null;

        // Keys that are not XmlKey instances have no metadata in this layer and give null.
        if (key instanceof XmlKey xmlKey)
        {
            layerMetadata = _layerMetadataMap.get(xmlKey);
            // The check and the put are not atomic, so concurrent callers may each build the same
            // map; the last put wins.
            if (layerMetadata == null)
            {
                layerMetadata = StandaloneUtils.getMetadataMap(_registry,
                                                               xmlKey);
                // ConcurrentHashMap refuses null values, so this throws if getMetadataMap returns
                // null for the key.
                _layerMetadataMap.put(xmlKey, layerMetadata);
            }
        }

        return layerMetadata;
    }

    /**
     * Gets the metadata item from the metadata map.
     *
     * @param key the XML key used to find the metadata map.
     * @param itemKey the key, within the metadata map, for the metadata item
     * @return the metadata item in the map with the given key, or
     *         null, if no item was found.
     */
    @Override
    protected Object getLayerMetadataItem(Object key, Object itemKey)
    {
        Object metadataItem = null;

        Map metadata = getLayerMetadata(key);

        if (metadata != null)
        {
            metadataItem = metadata.get(itemKey);
        }

        return metadataItem;
    }

    /**
     * Returns a function matching the specified prefix and name.
     *
     * @param prefix  the Metadata Function prefix used to scope the function name.
     * @param name    the name of the function.
     * @return The function object for the specified prefix and name, or null,
     *         if none is found.
     */
    @Override
    protected Object getLayerFunction(String prefix,
                                      String name)
    {
        // Files are searched in registry order and the first match wins, so an earlier file hides
        // a function of the same prefix and name in a later one.
        for (StandaloneMetadataFile file : _registry.getStandaloneMetadataFiles())
        {
            // A file whose metadata could not be parsed is skipped instead of ending the search.
            GrammarMetadata gmd = file.getGrammarMetadata();
            if (gmd == null)
            {
                continue;
            }
            Object function = gmd.getFunction(prefix,
                                              name);
            if (function != null)
            {
                return function;
            }
        }
        return null;
    }
    
    /**
     * Joins the beans from every registered file in registry order; an empty result is returned as
     * the shared immutable empty list.
     */
    @Override
    protected List<StructuredMetadataBean> getLayerGlobalMetadata(QualifiedName globalItemName) {
        List<StructuredMetadataBean> combinedList = new ArrayList<StructuredMetadataBean>();
        for (StandaloneMetadataFile file : _registry.getStandaloneMetadataFiles())
        {
          GrammarMetadata gmd = file.getGrammarMetadata();
          if (gmd == null) {
              continue;
          }
          List<StructuredMetadataBean> perGrammarList = gmd.getGlobalMetadata(globalItemName); 
          if (perGrammarList != null) {
              combinedList.addAll(perGrammarList);
          }
        }
        if (combinedList.isEmpty()) {
            return Collections.emptyList();
        } else {
            return combinedList;
        }        
    }
    

    /**
     * Results are cached per element key; later registry changes are not seen for keys already
     * cached.
     */
    @Override
    protected Collection getLayerPseudoXmlKeys(Object baseKey)
    {
        Collection<XmlKey> pseudoKeys = null;

        // only element keys have pseudo keys
        if ((baseKey instanceof XmlKey)
            && (((XmlKey)baseKey).getNodeType() == 1))
        {
            XmlKey baseXmlKey = (XmlKey)baseKey;

            // find pseudo keys for the base key
            pseudoKeys = _layerPseudoXmlKeyMap.get(baseXmlKey);
            if (pseudoKeys == null)
            {
                pseudoKeys =
                    StandaloneUtils.getPseudoXmlKeys(baseXmlKey,
                                                     _registry);
                // ConcurrentHashMap refuses null values, so this throws if getPseudoXmlKeys
                // returns null.
                _layerPseudoXmlKeyMap.put(baseXmlKey, pseudoKeys);
            }
        }

        if (pseudoKeys == null)
        {
            pseudoKeys = Collections.emptyList();
        }

        return pseudoKeys;
    }


    // this hashmap holds all metadata maps (for XmlKeys) resolved by this layer
    private final ConcurrentHashMap<XmlKey, Map> _layerMetadataMap =
        new ConcurrentHashMap<XmlKey, Map>(53, 0.75f, 5);

    /**
     * Initial capacities and concurrency levels only size the tables; they do not limit the number
     * of entries.
     */
    private final ConcurrentHashMap<XmlKey, Collection<XmlKey>> _layerPseudoXmlKeyMap =
        new ConcurrentHashMap<XmlKey, Collection<XmlKey>>(33, 0.75f, 5);


    private final StandaloneMetadataFileRegistry _registry;
}
