package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * MetadataEvaluator provides evaluated metadata of the Strings provided by
 * the MetadataProvider.
 */
public interface MetadataEvaluator
  extends PseudoXmlKeyProvider
{
  /**
   * Returns the specified metadata item.
   *
   * @param key      an Xml key
   * @param itemKey  the metadata item
   * @param node     the Xml node
   * @return an object which is the metadata item evaluated for the Xml node.
   *         In most implementation, the object is a String, but subclasses
   *         may return other object types, such as other evaluator objects.
   */
  public Object getMetadataItem(Object key,
                                Object itemKey,
                                Node node);


  /**
   * Returns the pseudo Xml keys that the MetadataEvaluator can provide
   * metadata for.  This is the equivalent key to the
   * MetadataProvider.getPseudoXmlKeys(Object) method that was
   * previously called to obtain the MetadataProvider from which this
   * MetadataEvaluator was derived.
   *
   * @param baseKey an Xml key
   * @return a Collection of pseudo Xml keys that the MetadataEvaluator
   *         can provide metadata.
   * @see MetadataProvider#getPseudoXmlKeys(Object)
   * @see PseudoXmlKeyProvider
   */
  public Collection getPseudoXmlKeys( Object baseKey );

  /**
   * Returns the global metadata beans for a root item name of the metadata language;
   * implementations here return an empty list, not null, when there are none.
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName globalItemName);
}
