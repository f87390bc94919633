package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * ProxyMetadataProvider is a base MetadataProvider that delegates all
 * calls to a delegate MetadataProvider.
 * <p>
 * Subclasses override methods as necessary in order to provide or change
 * specific functionality.
 */
public class ProxyMetadataProvider implements MetadataProvider
{
  /**
   * Constructor.
   */
  public ProxyMetadataProvider()
  {
    this( null );
  }
  
  /**
   * Constructor.
   *
   * @param initialBaseProvider the base MetadataProvider.  If null, a
   *                        NullMetadataProvider is delegated to until
   *                        another provider is set by setBaseProvider().
   * @see #setBaseProvider(MetadataProvider)
   */
  public ProxyMetadataProvider(MetadataProvider initialBaseProvider)
  {
    // Goes through the setter, so a null argument becomes NullMetadataProvider and the delegate is
    // never null.
    setBaseProvider(initialBaseProvider);     
  }
  /**
   * Returns the metadata specified by the specified key.  Empty Maps,
   * not null values, are returned if there is no metadata for the
   * specified key.
   *
   * @param key   an Xml key
   * @return  a Map of metadata items specified by the key, or an empty Map
   *          if there is no metadata.
   */
  public Map getMetadata(Object key)
  {
    // Every lookup is forwarded without a null check, which relies on setBaseProvider never
    // storing null.
    return getBaseProvider().getMetadata(key);
  }
  
  /**
   * Returns the meta data in certain namespace and type.
   *
   * @param key an Xml key 
   * @param itemKey the metadata item local name or its Qualified Name
   *                which includes the local name and its namespace.
   * @return an object represents the meta data item
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    return getBaseProvider().getMetadataItem(key, itemKey);
  }
  
  
  /**
   * Returns the metadata item specified by the specified name.
   *
   * @param globalItemName      a QualifiedName for the global item
   * @return  a list of metadata items specified by the specified global metadata name
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName globalItemName)
  {
    return getBaseProvider().getGlobalMetadata(globalItemName);
  }

  /**
   * Returns the Function in certain namespace and type.
   * <p>
   * The name is the name of a Function. The prefix
   * is the prefix of the name of a namespace
   *
   */
  public Object getFunction(String prefix, String name)
  {
    return getBaseProvider().getFunction(prefix, name);
  }

 
  /**
   * Returns the collection of Xml keys for which the provider can provide
   * metadata.  The collection may consist of Strings, Grammars,
   * GrammarElements, or arbitrary objects of the provider's choosing.
   * If the provider is unable to provide metadata for pseudo Xml
   * keys, it can return an empty collection.
   *
   * @param baseKey an Xml key
   * @return the collection of pseudo Xml keys for which the provider can
   *         provide metadata, or an empty collection in the provider is
   *         not able to provide metadata for such keys.
   * @see PseudoXmlKeyProvider
   */
  public Collection getPseudoXmlKeys(Object baseKey)
  {
    return getBaseProvider().getPseudoXmlKeys(baseKey);
  }

  
  /**
   * Returns the base MetadataProvider.
   *
   * @return the base MetadataProvider
   */
  public final MetadataProvider getBaseProvider()
  {
    return _baseProvider;
  }


  /**
   * Sets the base MetadataProvider to the specified MetadataProvider.
   * <p>
   * The MetadataProvider set by this method will be the MetadataProvider
   * to which this MetadataProvider re-directs all getMetadata() calls.
   *
   * @param baseProvider  the MetadataProvider to which to re-direct
   *                      getMetadata() calls.  If null, this MetadataProvider
   *                      re-directs to a null MetadataProvider, i.e.
   *                      a MetadataProvider made from
   *                      <code>NullMetadataProvider.getInstance()</code>.
   */
  public final void setBaseProvider( MetadataProvider baseProvider )
  {
    // Only direct self-reference is rejected; a longer cycle through other proxies is not detected
    // and would recurse without end.
    if(baseProvider == this)
    {
      throw new IllegalArgumentException("can't be base of itself! " + this);
    }
    else if(baseProvider == null)
    {
      // Replacing null with the no-op provider means every forwarding method can call the delegate
      // without checking for null.
      _baseProvider = NullMetadataProvider.getInstance();
    }
    else
    {
      _baseProvider = baseProvider;
    }
  }


  private MetadataProvider _baseProvider;
}
