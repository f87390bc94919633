package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.annotations.Concealed;

/**
 * This class represents a flat collection of tree records. This can be used to
 * leverage existing code expecting a Collection class in hierarchy related
 * code. It can also be used to iterate over a set of nodes without using a
 * TreeAccess object.
 *
 * @deprecated ADF DataVisualization Components' specific APIs are deprecated.
 */
@Deprecated
@Concealed
public class TreeCollection
  implements java.util.Collection<TreeRecord>
{
  /**
   * Creates a new hierarchy Collection based on a specific node.
   *
   * @param node -
   *          The root node for this hierarchy.
   * @param proj -
   *          The related TreeProjection.
   */
  public TreeCollection(TreeNode node, TreeProjection proj)
  {
    this(node, proj, null);
  }
  
  public TreeCollection(TreeNode node, TreeProjection proj, Object nullValue, TreeMapper mapper)
  {
    this(node, proj, nullValue);
    setTreeMapper(mapper);
  }

  /**
   * Creates a new hierarchy Collection based on a specific node.
   *
   * @param node -
   *          The root node for this hierarchy.
   * @param proj -
   *          The related TreeProjection.
   * @param nullValue -
   *          The value used in TreeRecords to represent a 'null' value.
   */
  public TreeCollection(TreeNode node, TreeProjection proj, Object nullValue)
  {
    m_node = node;
    m_proj = proj;
    m_nullValue = nullValue;
  }

  /**
   * Sets a TreeMapper for this collection.
   *
   * @param mapper -
   *          The TreeMapper to use.
   */
  public void setTreeMapper(TreeMapper mapper)
  {
    m_mapper = mapper;
  }

  /**
   * Returns the root tree node for this collection.
   */
  public TreeNode getTreeNode()
  {
    return m_node;
  }

  public int size()
  {
    // The size is cached on first call and never reset.
    if (m_size == -1)
    {
      TreeNode node = m_node;
      // Counts the root and its siblings, matching the records yielded by iteration.
      m_size = 0;
      for (; node != null; node = node.getNextSibling())
        m_size++;
    }

    return m_size;
  }

  public boolean contains(Object o)
  {
    for (TreeRecord record : this)
    {
      if (record.equals(o))
        return true;
    }

    return false;
  }

  public boolean containsAll(Collection<?> c)
  {
    if (c == null)
      return false;

    for (TreeRecord record : ((Collection<TreeRecord>)c))
    {
      if (!contains(record))
        return false;
    }

    return true;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof TreeCollection))
      return false;

    TreeCollection coll = (TreeCollection) o;
    if (size() == coll.size())
    {
      return containsAll(coll);
    }

    return false;
  }

  public int hashCode()
  {
    int hash = 0;
    for (TreeRecord record : this)
    {
      hash += record.hashCode();
    }

    return hash;
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  public boolean add(TreeRecord o)
  {
    return false;
  }

  public boolean addAll(Collection<? extends TreeRecord> c)
  {
    return false;
  }

  public Object[] toArray()
  {
    List<TreeRecord> recs = new ArrayList<TreeRecord>();
    for (TreeRecord record : this)
      recs.add(record);

    return recs.toArray(new TreeRecord[recs.size()]);
  }

  public TreeRecord[] toArray(Object[] obj)
  {
    // The argument is ignored, and a new TreeRecord array is always returned.
    return (TreeRecord[]) toArray();
  }

  public boolean retainAll(Collection<?> c)
  {
    return false;
  }

  public boolean remove(Object o)
  {    
    return false;
  }

  public boolean removeAll(Collection<?> c)
  {
    return false;
  }

  public void clear()
  {
  }

  public java.util.Iterator<TreeRecord> iterator()
  {
    return new TreeIterator(this);
  }

  public class TreeIterator
    implements Iterator<TreeRecord>
  {
    public TreeIterator(TreeCollection c)
    {
      m_coll = c;
      // Iteration starts at the root and then follows next siblings only; it doesn't descend. The
      // number of records returned may therefore differ from size().
      m_currNode = c.getTreeNode();
    }

    public boolean hasNext()
    {
      return m_currNode != null;
    }

    public void remove()
    {
    }

    public TreeRecord next()
    {
      // Returns null past the end instead of throwing NoSuchElementException.
      if (m_currNode == null)
        return null;

      TreeRecord rec = new TreeRecord(m_currNode, m_proj, m_nullValue, m_mapper);
      m_currNode = (TreeNode) m_currNode.getNextSibling();
      return rec;
    }

    protected TreeCollection m_coll = null;
    protected TreeNode m_currNode = null;
  }

  protected TreeNode m_node = null; // root hierarchy node

  protected TreeProjection m_proj = null; // originating projection

  protected Object m_nullValue = null; // the null value to use

  protected int m_size = -1; // size of the flattened hierarchy.
  protected TreeMapper m_mapper = null;
}
