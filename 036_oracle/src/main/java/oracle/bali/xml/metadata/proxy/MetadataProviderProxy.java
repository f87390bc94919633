package oracle.bali.xml.metadata.proxy;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * Utility class which is a proxy to a currently active MetadataProvider.
 * This facilitates the dynamic switching of metadata providers on the fly.
 * <p>
 */
public class MetadataProviderProxy 
  implements MetadataProvider
{
  /**
   * Rejects null so every delegating method can call through the proxied provider without a null
   * check.
   */
  public MetadataProviderProxy(MetadataProvider proxiedMetadataProvider)
  {
    if (proxiedMetadataProvider == null)
     throw new IllegalArgumentException("MetadataProviderProxy:: " +
                                        "null argument passed to constructor");
    _proxiedMetadataProvider = proxiedMetadataProvider;
  }
  /**
   * Methods which allows clients to switch the underlying metadata provider 
   * which is being proxied
   * @param newMetadataProvider -- replaces the existing proxied 
   * metadataProvider
   */
  public synchronized void 
     changeUnderlyingMetadataProvider(MetadataProvider newMetadataProvider)
  {
    if (newMetadataProvider == null)
     throw new IllegalArgumentException("MetadataProviderProxy:: " +
                                        "null argument passed to " +
                                        "changeUnderlyingMetadataProvider");
    // Replacing with the same instance is a no-op, so callers may re-install the current provider
    // freely.
    if (_proxiedMetadataProvider != newMetadataProvider)
      _proxiedMetadataProvider = newMetadataProvider;
  }

  /**
   * Method to get the metadata for a component
   * @param key
   * @return a Map
   */
  public Map getMetadata(Object key)
  {
    // Reads the field without synchronization, so a call racing a switch may go to either the old
    // or the new provider; each call uses exactly one of them.
    return _proxiedMetadataProvider.getMetadata(key);
  }
  /**
   * method to get an item of metadata (such as a DynamicRuntimeEditor)
   * @param key
   * @param itemKey
   * @return the metada item specified by the key hash
   */
  public Object getMetadataItem(Object key,Object itemKey)
  {
    return _proxiedMetadataProvider.getMetadataItem(key,itemKey);
  }
  /**
   * method to get a WhiteBoxFunction implementation
   * @param prefix the prefix of the function
   * @param name the name of the function
   * @return the function; may return null if none is available
   */
  public Object getFunction(String prefix, String name)
  {
    return _proxiedMetadataProvider.getFunction(prefix, name);
  }
  /**
   * Method which returns a List of StructuredMetadataBean objects which
   * correspond to the metadata declaration for a global element or attribute
   * @param globalItemName -- name of element or attribute
   * @return List of StructuredMetadataBean objects
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName 
                                                               globalItemName)
  {
    return _proxiedMetadataProvider.getGlobalMetadata(globalItemName);
  }
  /**
   * Method passed a baseKey of the node (element or attribute) to retrieve
   * the collection of pseudo-xml key objects associated with the node
   * @param baseKey - Key of the node to the retrieve the pxRuntimeKeys
   * @return List of pxRuntimeKeys - pseudoXmlKeys
   */
  public Collection getPseudoXmlKeys(Object baseKey)
  {
    return _proxiedMetadataProvider.getPseudoXmlKeys(baseKey);
  }
  
//////////////// Private fields and methods /////////////////////
  private MetadataProvider _proxiedMetadataProvider = null;
}
