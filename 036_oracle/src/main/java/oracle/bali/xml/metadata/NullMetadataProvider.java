package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * NullMetadataProvider provides no metadata.
 * It is used internally in implementations of the MetadataProvider
 * interface.
 */
// Many MetadataProvider implementations have multiple layers of
// MetadataProvider which are composed to provide a single aggregate set
// of metdata.  Implementations keep references to a base MetadataProvider
// to indicate the lower, base layer.  Accordingly, the base MetadataProvider
// should always be non-null.
// NullMetadataProvider provides such a non-null base MetadataProvider when
// there is actually no lower MetadataProvider to which to refer.
// Since the NullMetadataProvider does not provide metdata, it may be a
// safe default for all uses for MetadataProvider.
public final class NullMetadataProvider
  implements MetadataProvider
{
  /**
   * Returns the singleton instance of a NullMetadataProvider.
   *
   * @return  the sole instance of a NullMetadataProvider
   */
  public static MetadataProvider getInstance()
  {
    // One shared stateless instance; its constructor is private, so no other instance exists.
    return _sInstance;
  }


  /**
   * Returns an empty immutable Map.
   *
   * @param key an Xml key
   * @return an empty immutable Map
   */
  public Map getMetadata( Object key )
  {
    // The shared immutable empty map; callers must not try to add to it.
    return Collections.EMPTY_MAP;
  }


  /**
   * Returns null.
   *
   * @param key the Xml Key
   * @param itemKey the metadata item local name
   * @return null
   */
  public Object getMetadataItem( Object key, Object itemKey )
  {
    return null;
  }


  /**
   * Returns null.
   *
   * @param prefix the prefix of the function name
   * @param name the name of the function
   * @return  null
   */
  public Object getFunction( String prefix, String name )
  {
    return null;
  }


  /**
   * Returns an empty list.
   *
   * @param globalItemName a QualifiedName for the global item
   * @return an empty list
   */
  public List<StructuredMetadataBean>
    getGlobalMetadata(QualifiedName globalItemName)
  {
    // Returns an immutable empty list, never null, so layered callers can call isEmpty() on it
    // without a null check.
    return Collections.emptyList();
  }
  

  /**
   * Returns an empty collection.  NullMetadataProvider does not provide
   * metadata for any key, including pseudo XmlKeys.
   *
   * @param baseKey an XmlKey
   * @return an empty collection.
   */
  public Collection getPseudoXmlKeys( Object baseKey )
  {
    // Returns an empty list rather than null, so LayeredMetadataProvider can call isEmpty() on it
    // directly.
    return Collections.EMPTY_LIST;
  }


  private NullMetadataProvider()
  {
    super();
  }


  // The sole instance of a NullMetadataProvider
  private static final MetadataProvider _sInstance = new NullMetadataProvider();

}
