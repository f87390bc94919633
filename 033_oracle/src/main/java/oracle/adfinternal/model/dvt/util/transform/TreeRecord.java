package oracle.adfinternal.model.dvt.util.transform;

import java.util.HashMap;

import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.TreeNode;
import oracle.adf.model.dvt.util.transform.TreeProjection;
import oracle.dss.util.LayerMetadataMap;
import oracle.dss.util.MetadataMap;
import oracle.javatools.annotations.Concealed;

/**
 * A Map view over one TreeNode: get computes values on demand from the node, and the HashMap
 * storage itself stays unused.
 */
@Concealed
public class TreeRecord extends HashMap
{
  // /////////////////////////////////////////////////////////////////
  //
  // CONSTRUCTORS
  //
  // /////////////////////////////////////////////////////////////////

  /**
   * Constructor
   *
   * @param node The TreeNode to use
   * @param proj The TreeProjection for this record
   * @param nullValue The value returned for members missing their ids
   * @param mapper The TreeMapper, may be null
   */
  public TreeRecord(TreeNode node, TreeProjection proj, Object nullValue, TreeMapper mapper)
  {
    super();
    m_node = node;
    m_proj = proj;
    m_nullValue = nullValue;
    m_mapper = mapper;
  }

  // /////////////////////////////////////////////////////////////////
  //
  // PUBLIC METHODS
  //
  // /////////////////////////////////////////////////////////////////

  /**
   * Gets the value for the given attribute key
   *
   * @param key The attribute name.
   * @return the value computed for the attribute.
   */
  @Override
  public Object get(Object key)
  {
    // Non-String keys throw ClassCastException.
    String attr = (String) key;
    try
    {
      // Mapper mappings come before the built-in keys. A mapped key with a null mapType falls
      // through to the checks below.
      if (m_mapper != null)
      {
        Class mapClass = m_mapper.getMapClass(attr);
        String mapType = m_mapper.getMapType(attr);

        if (mapClass != null)
        {
          if (mapClass.equals(LayerMetadataMap.class) && mapType != null)
          {
            return getLayer().getMetadata(TransformUtils.convertLayerMetadataMap(mapType));
          } 
          else if (mapClass.equals(MetadataMap.class) && mapType != null)
          {
            String mm = TransformUtils.convertMetadataMap(mapType);
            return getMember().getMetadata(mm);
          }
        }
      }

      // If key is layerInterface or memberInterface, just return it.
      if (attr.startsWith("layerInterface"))
      {
        return getLayer();
      } 
      else if (attr.startsWith("memberInterface"))
      {
        return getMember();
      } 
      else if (attr.toUpperCase().equals("ID"))
      {
        // Members missing their ids return the null value
        Object id = getMember().getValue();
        if (id == null)
        {
          return m_nullValue;
        }
        else
        {
          return id;
        }
      } 
      else if (attr.toUpperCase().equals("LABEL"))
      {
        return getMember().getMetadata("label");     
      } 
      else if (attr.equals("dataValue"))
      {
        DataCellInterface dci = getDataValue(getQDR());
        if (dci != null)
        {
          return dci.getData("dataValue");
        }
        
        return null;
      }

      // Else if it is nested, carry on!
      TreeCollection coll = getCollection();

      // If there is no nesting, then return null!
      return coll;
    }
    catch (TransformException e)
    {
      // TransformException is checked but Map.get cannot declare it, so it is wrapped.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private QDRLite getQDR()
    throws TransformException
  {
    // Cached lazily, which assumes the node's position in the tree does not change.
    if (m_qdr == null)
    {
      m_qdr = TransformUtils.getQDRFromTreeNode(m_node);
    }
    return m_qdr;
  }
  
  /**
   * Determines if the passed in Object is equal to the TreeRecord
   *
   * @param o The Object to compare
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof TreeRecord)
    {
      TreeRecord rec = (TreeRecord) o;
      // Equality rests only on the node, whereas hashCode also adds the nested collection's hash.
      // The two agree only while equal nodes have equal subtrees.
      return m_node.equals(rec.m_node);
    }

    return false;
  }

  /**
   * Gets the hashcode
   *
   * @return The hashcode
   */
  @Override
  public int hashCode()
  {
    TreeCollection tc = getCollection();
    return m_node.hashCode() + (tc != null ? tc.hashCode() : 0);
  }

  /**
   * Gets the TreeNode
   *
   * @return The TreeNode
   */
  public TreeNode getTreeNode()
  {
    return m_node;
  }

  /**
   * Gets the nested TreeCollection for this TreeRecord
   *
   * @return The TreeCollection containing the nested TreeNodes
   */
  public TreeCollection getCollection()
  {
    // Each call builds a new collection, so hashCode recursion costs a walk of the whole subtree.
    TreeNode node = m_node.getFirstChild();
    if (node != null)
    {
      return new TreeCollection(node, m_proj, m_nullValue, m_mapper);
    } 
    else
    {
      return null;
    }
  }

  /**
   * Gets the LayerInterface of the node, through the mapper if one is set.
   *
   * @return LayerInterface - the layer of the node.
   */
  public LayerInterface getLayer()
    throws TransformException
  {
    if (m_mapper != null)   
    {
      return m_mapper.getLayer(m_node);
    }
    else
    {
      return m_node.getLayer();
    }
  }

  /**
   * Gets the MemberInterface of the node, through the mapper if one is set.
   *
   * @return MemberInterface - the member of the node.
   */
  public MemberInterface getMember()
    throws TransformException
  {
    if (m_mapper != null)
    {
      return m_mapper.getMember(m_node);
    }
    else
    {
      return m_node.getMember();
    }
  }

  public DataCellInterface getDataValue(QDRLite qdr)
  {
    return m_proj.getData(qdr);
  }

  // ///////////////////////////////////////////////////////////////////
  //
  // PRIVATE DATA
  //
  // ///////////////////////////////////////////////////////////////////

  // The node this record wraps
  private final TreeNode m_node;

  // The projection for this HashMap
  private final TreeProjection m_proj;

  // how nulls should be morphed!
  private final Object m_nullValue;
  private QDRLite m_qdr = null;
  private final TreeMapper m_mapper;
}
