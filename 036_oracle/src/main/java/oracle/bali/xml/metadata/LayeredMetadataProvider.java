package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * LayeredMetadataProvider is a MetadataProvider that combines metadata specified
 * at multiple layers into a single set of metadata.
 * <p>  
 * Metadata is specified by key and item key.  Metadata items with the
 * same key and item key are combined into a single item.  The value of the
 * item specified by the topmost layer overrides the values specified by
 * any lower layer.
 * <p>
 * This class provides a convenient structure for creating layered
 * MetadataProviders, by providing the base MetadataProvider.  This base
 * MetadataProvider (if any) provides the next lower layer of metadata, and
 * the abstract <code>getLayerMetadata()</code> and
 * <code>getLayerMetadataItem()</code> methods provide the top layer of
 * metadata.
 * <p>
 * Since LayeredMetadataProvider is abstract, subclasses must implement the
 * abstract <code>getLayer...()</code> methods.
 *
 */
public abstract class LayeredMetadataProvider
  implements MetadataProvider
{
  /**
   * Constructor.
   */
  public LayeredMetadataProvider()
  {
    // No base layer, so every lookup answers from this layer alone.
    this( null );
  }


  /**
   * Constructor.
   *
   * @param base  the base MetadataProvider which provides next lower layer of
   *              metadata.  If there are no lower layers, this argument
   *              should be null.
   */
  public LayeredMetadataProvider(MetadataProvider base)
  {
    _base = base;
  }


  /**
   * Returns the metadata specified by the specified key.  Empty Maps,
   * not null values, are returned if there is no metadata for the
   * specified key.
   * <p>
   * Metadata layers are combined such that metadata items specified at a
   * higher layer overrides or augments metadata items with the same name
   * at a lower layer.
   *
   * @param key   an Xml key
   * @return a Map of metadata items specified by the key, or an empty Map if
   *         there is no metadata.
   */
  public final Map getMetadata( Object key ){
    // Built fresh on each call, so callers may change the returned map without touching any
    // layer's data.
    Map combinedMetadata = new HashMap();
    try {
      // always let base layer goes first so that later layer
      // can override value provided by base layer
      if( _base != null )
      {
        Map baseMetadata = _base.getMetadata( key );
        combinedMetadata.putAll(baseMetadata);
      }
    } catch(Exception ex) {
     // A failing layer is skipped and the other layer's entries are still returned; nothing is
     // thrown to the caller.
     ex.printStackTrace();
    }

    try{
      Map layerMetadata = getLayerMetadata( key );
      // A null layer map is tolerated and treated like an empty one.
      if( layerMetadata != null)
        combinedMetadata.putAll(layerMetadata);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return combinedMetadata;
  }


  /**
   * Returns the metadata item specified by the arguments.
   *
   * @param key      an Xml key
   * @param itemKey  a context-specific local metadata name
   * @return  the metadata item specified by the arguments
   */
  public final Object getMetadataItem( Object key,
                                       Object itemKey )
  {
    Object metadataItem = null;
    try {
      metadataItem = getLayerMetadataItem(key, itemKey);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    // if the metadata doesn't exist on this layer, check the base layer
    if(metadataItem == null && _base != null)
    {
      // Unlike the call to this layer above, a base exception here is not caught and reaches the
      // caller.
      metadataItem = _base.getMetadataItem( key, itemKey );
    }

    return metadataItem;
  }

  /**
   * Returns a Function using the prefix and name of the function.
   * <p>
   * Metadata layers are combined such that metadata items specified at a
   * higher layer overrides or augments metadata items with the same name
   * at a lower layer.
   *
   * @param prefix the prefix of the function
   * @param name the name of the function
   * @return  a Function object matching the arguments
   */
  public final Object getFunction(String prefix, String name)
  {
    Object function = null;
    try {
      function = getLayerFunction(prefix, name);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // if the function doesn't exist on this layer, check the base layer
    if(function == null && _base != null)
    {
      function = _base.getFunction( prefix, name );
    }

    return function;
  }
  
  public final List<StructuredMetadataBean> getGlobalMetadata(QualifiedName globalItemName) 
  {
    List<StructuredMetadataBean> layerList;
    try {
      layerList = getLayerGlobalMetadata(globalItemName);
    } catch (Exception ex) {
      ex.printStackTrace();
      layerList = Collections.emptyList();
    }
    
    List<StructuredMetadataBean> baseList;
    if( _base != null )
    {
      try
      {
        baseList = _base.getGlobalMetadata(globalItemName);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        baseList = Collections.emptyList();
      }
    }
    else
    {
      baseList = Collections.emptyList();
    }
    
    // When one side is empty, the other list is returned itself rather than a copy, so the result
    // may be immutable or shared.
    if (layerList.isEmpty())
      return baseList;
    if (baseList.isEmpty())
      return layerList;
    // This layer's beans come before the base beans, so callers that scan from the front find the
    // top layer first.
    List<StructuredMetadataBean> combinedList = new ArrayList<StructuredMetadataBean>();
    combinedList.addAll(layerList);
    combinedList.addAll(baseList);
    return combinedList;
  }
  
  /**
   * Returns the collection of Xml keys for which the evaluator can provide
   * metadata.  The collection may consist of Strings, Grammars,
   * GrammarElements, or arbitrary objects of the provider's choosing.
   * If the provider is unable to provide metadata for pseudo Xml
   * keys, it can return an empty collection.
   * <p>
   * Metadata layers are combined such that pseudo Xml keys specified at a
   * higher layer overrides or augments metadata items with the same name
   * at a lower layer.
   *
   * @param baseKey an Xml key
   * @return the collection of pseudo Xml keys for which the evaluator can
   *         provide metadata, or an empty collection in the provider is 
   *         not able to provide metadata for such keys.
   * @see PseudoXmlKeyProvider
   */
  public final Collection getPseudoXmlKeys( Object baseKey )
  {
    Collection basePseudoKeys = Collections.EMPTY_LIST;
    if ( _base != null )
    {
      basePseudoKeys = _base.getPseudoXmlKeys( baseKey );
    }
    
    // A null from either layer would throw on isEmpty(); both layers are expected to return empty
    // collections instead.
    Collection layerPseudoKeys = getLayerPseudoXmlKeys(baseKey);

    // As with global metadata, a one-sided result is returned itself rather than a copy.
    if (basePseudoKeys.isEmpty())
      return layerPseudoKeys;
    if (layerPseudoKeys.isEmpty())
      return basePseudoKeys;
    // Base keys come first and duplicates are not removed, so a key present in both layers appears
    // twice.
    Collection combinedKeys = new LinkedList();
    combinedKeys.addAll(basePseudoKeys);
    combinedKeys.addAll(layerPseudoKeys);
    return Collections.unmodifiableCollection(combinedKeys);
  }
  

  /**
   * Returns a Logger that can be used for logging any exception thrown while
   * getting metadata items.
   *
   * @return a Logger
   */
  public Logger getLogger()
  {
    return _logger;
  }


  /**
   * Subclasses override to return the metadata specified on the layer
   * for the specified key.  Empty Maps, not null, are returned if there is
   * no metadata specified on the layer for the specified key.
   *
   * @param key   an Xml key
   * @return a Map of metadata items specified on the layer by the key, or
   *         an empty Map if there is no metadata.
   */
  protected abstract Map getLayerMetadata( Object key );


  /**
   * Subclasses override to return the specified metadata item found on the
   * layer, or null if the item is not specified on the layer.
   *
   * @param key      an Xml Key
   * @param itemKey  a context-specific local metadata name
   * @return the specified metadata item found on the layer, or null if
   *         the item is not specified on the layer.
   */
  protected abstract Object getLayerMetadataItem( Object key,
                                                  Object itemKey );


  /**
   * Subclasses override to return the specified Function found on the
   * layer, or null if the item is not specified on the layer.
   *
   * @param name the name of the function
   * @param prefix the prefix of the function
   * @return the specified Function found on the layer, or null if
   *         the item is not specified on the layer.
   */
  protected abstract Object getLayerFunction(String prefix, String name);
  
  /**
   * Subclasses which provide metadata based on the metadata language's "global" definition
   * override this to return the specified global metadata found in the layer, 
   * or an empty list if it is not specified on this layer.
   *
   * Global metadata item names are typically the root elements of
   * of a metadata language.
   *
   * @param globalItemName a global metadata name
   * @return a list of global metadata in this layer, or an empty list if not specified in this layer
   */
  protected List<StructuredMetadataBean> getLayerGlobalMetadata(QualifiedName globalItemName)
  {
    // By default a layer adds no global metadata; only subclasses that define such metadata need
    // to override this.
    return Collections.emptyList();
  }

  /**
   * Returns the collection of Xml keys from this layer for which the evaluator can provide
   * metadata.
   *
   * @param baseKey an Xml key
   * @return the collection of pseudo Xml keys for which the MetadataEvaluator can
   *         provide metadata
   * @see PseudoXmlKeyProvider
   */
  protected abstract Collection getLayerPseudoXmlKeys( Object baseKey );


  private Logger _logger =
    Logger.getLogger("oracle.bali.xml.metadata.MetadataProvider");

  // the MetadataProvider for the next lower layer of MetadataProviders
  private MetadataProvider _base = null;
}
