package oracle.adfinternal.model.dvt.util.transform;

import java.util.Collection;
import java.util.Iterator;

import oracle.adf.model.dvt.util.transform.TreeNode;
import oracle.adf.model.dvt.util.transform.TreeProjection;
import oracle.javatools.annotations.Concealed;

/**
 * Read-only collection of TreeRecords, one per node in a sibling chain starting at the wrapped
 * node. Mutators return false or do nothing, and the iterator walks siblings only, not
 * descendants.
 */
@Concealed
public class TreeCollection implements Collection<TreeRecord>
{
  // /////////////////////////////////////////////////////////////////
  //
  // CONSTRUCTORS
  //
  // /////////////////////////////////////////////////////////////////

  /**
   * Constructor without a null value
   * 
   * @param node
   * @param proj
   */
  public TreeCollection(TreeNode node, TreeProjection proj)
  {
    this (node, proj, null);
  }

  /**
   * Constructor with TreeMapper
   * 
   * @param node
   * @param proj
   * @param nullValue
   * @param mapper
   */
  public TreeCollection(TreeNode node, TreeProjection proj, Object nullValue, TreeMapper mapper)
  {
    this (node, proj, nullValue);
    setTreeMapper(mapper);
  }

  /**
   * Parameterized constructor
   * 
   * @param node
   * @param proj
   * @param nullValue
   */
  public TreeCollection(TreeNode node, TreeProjection proj, Object nullValue)
  {
    m_node = node;
    m_proj = proj;
    m_nullValue = nullValue;
  }

  /**
   * Sets the TreeMapper object
   * 
   * @param mapper The TreeMapper object
   */
  public void setTreeMapper(TreeMapper mapper)
  {
    m_mapper = mapper;
  }

  /**
   * Gets the residual TreeNode object
   * 
   * @return The TreeNode object
   */
  public TreeNode getTreeNode()
  {
    return m_node;
  }

  // /////////////////////////////////////////////////////////////////
  //
  // PUBLIC METHODS
  //
  // /////////////////////////////////////////////////////////////////

  /**
   * Returns the size
   */
  @Override
  public int size()
  {
    // The size is cached on first call with -1 meaning not yet computed. It is never reset, so a
    // later change to the tree is not reflected.
    if (m_size == -1)
    {
      TreeNode node = m_node;
      // Counts the wrapped node and its siblings, matching the records yielded by iteration.
      m_size = 0;
      while (node != null)
      {
        m_size++;
        node = node.getNextSibling();
      }
    }

    return m_size;
  }

  /**
   * Determines if the passed in Object is contained within the Collection
   * 
   * @param o The Object to be checked in the Collection
   * @return boolean True if contained, false otherwise
   */
  @Override
  public boolean contains(Object o)
  {
    // A linear scan that builds a new TreeRecord for every sibling on each call.
    for (TreeRecord record : this)
    {
      if (record.equals(o))
        return true;
    }

    return false;
  }

  /**
   * Determines if the passed in Collection's Objects are contained within the given Collection
   * 
   * @param c The Collection containing Objects to be checked
   * @return boolean True if contained, false otherwise
   */
  @Override
  public boolean containsAll(Collection<?> c)
  {
    if (c == null)
      return false;

    // The unchecked cast is harmless only because contains accepts any Object. A null element in c
    // reaches contains, and TreeRecord.equals returns false for null.
    for (TreeRecord record : (Collection<TreeRecord>) c)
    {
      if (!contains(record))
        return false;
    }

    return true;
  }

  /**
   * Returns whether equal
   * 
   * @param o The Object to which this TreeCollection is to be equaled
   * @return boolean True if equal, false otherwise
   */
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof TreeCollection))
      return false;

    TreeCollection coll = (TreeCollection) o;

    // Equal only when the cached sizes match and every record of the other collection is found
    // here by node equality.
    if (size() == coll.size())
      return containsAll(coll);

    return false;
  }

  /**
   * Returns the hashCode
   */
  @Override
  public int hashCode()
  {
    int hash = 0;
    // Summing the hashes keeps the result independent of order, to stay consistent with equals.
    // Each record hash itself recurses into that record's nested collection.
    for (TreeRecord record : this)
    {
      hash += record.hashCode();
    }

    return hash;
  }

  /**
   * Returns whether this Collection is empty
   * 
   * @return boolean True if empty, false otherwise
   */
  @Override
  public boolean isEmpty()
  {
    return size() == 0;
  }

  @Override
  public boolean add(TreeRecord o)
  {
    return false;
  }

  @Override
  public boolean addAll(Collection<? extends TreeRecord> c)
  {
    return false;
  }

  @Override
  public Object[] toArray()
  {
    // The array is sized from size(), which counts the sibling chain. If iteration yields more records
    // than that count, the write overflows; if fewer, trailing entries stay null.
    TreeRecord[] recs = new TreeRecord[size()];
    int count = 0;
    for (TreeRecord record : this)
    {
      recs[count++] = record;
    }

    return recs;
  }

  @Override
  public <T> T[] toArray(T[] obj)
  {
    // Ignores the passed array and returns a TreeRecord[] cast to T[]. It only holds when T is
    // TreeRecord or a supertype.
    return (T[]) toArray();
  }

  @Override
  public boolean retainAll(Collection<?> c)
  {
    return false;
  }

  @Override
  public boolean remove(Object o)
  {
    return false;
  }

  @Override
  public boolean removeAll(Collection<?> c)
  {
    return false;
  }

  @Override
  public void clear()
  {
    // Do nothing
  }

  /**
   * Returns the iterator
   * 
   * @return Iterator The Iterator
   */
  @Override
  public Iterator<TreeRecord> iterator()
  {
    return new TreeIterator(this);
  }

  // /////////////////////////////////////////////////////////////////
  //
  // INNER CLASS FOR ITERATING OVER A COLLECTION
  //
  // /////////////////////////////////////////////////////////////////
  /**
   * An inner class to iterate over a Collection
   * 
   */
  public class TreeIterator implements Iterator<TreeRecord>
  {
    /**
     * The parameterized constructor
     * 
     * @param c The Collection to iterate over
     */
    public TreeIterator(TreeCollection c)
    {
      m_coll = c;
      m_currNode = c.getTreeNode();
    }

    /**
     * Returns whether there is another element in the Collection
     * 
     * @return boolean True if another is found, false otherwise
     */
    @Override
    public boolean hasNext()
    {
      return m_currNode != null;
    }

    /**
     * Does nothing; removal is not supported
     */
    @Override
    public void remove()
    {
      // Do nothing
    }

    /**
     * Gets the next element in the Collection
     * 
     * @return Object The next element in the iterator
     */
    @Override
    public TreeRecord next()
    {
      // Returns null rather than throwing NoSuchElementException once the chain is exhausted.
      if (m_currNode == null)
        return null;
      // A fresh record is made per call, so records compare by node, not by identity.
      TreeRecord rec = new TreeRecord(m_currNode, m_proj, m_nullValue, m_mapper);
      m_currNode = m_currNode.getNextSibling();
      return rec;
    }

    // DATA

    protected TreeCollection m_coll = null;
    protected TreeNode m_currNode = null;
  }

  // /////////////////////////////////////////////////////////////////
  //
  // DATA
  //
  // /////////////////////////////////////////////////////////////////
  protected int m_size = -1;
  private final TreeNode m_node;
  private final TreeProjection m_proj;
  private final Object m_nullValue;
  protected TreeMapper m_mapper = null;
}
