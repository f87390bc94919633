package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.javatools.annotations.Concealed;

/**
 * {@oracle.implementation}--This class is for internal use. It provides a
 * collection-like interface to a RowProjection.
 */
@Concealed
public class RowsetCollection implements Collection<RowsetRecord> 
{
  protected RowProjection m_projection = null;

  protected String[] m_cols = null;
  /**
   * -1 means the row count has not been computed yet; clear() resets it to this.
   */
  protected int m_size = -1;
  protected String[] m_colsForColumnType = null;
  protected HashMap<String, String> m_map = null;
  protected Map<String, Map<String, String>> m_interfaceAttrs = null;
  protected List<RowsetRecord> m_list = new ArrayList<RowsetRecord>();
  protected List<String> m_keys = new ArrayList<String>();

  public RowsetCollection(RowProjection projection)
  {
    m_projection = projection;
    m_cols = m_projection.getRowIterator().getColumns();
  }

  protected int getKeyCount()
  {
    return m_keys.size();
  }

  protected Object getKey(int pos)
  {
    if (pos > -1 && pos < m_keys.size())
      return m_keys.get(pos);
    else
      return null;
  }

  protected int addKey(String key)
  {
    // addKey returns the existing position for a duplicate key, so m_keys never holds the same key
    // twice.
    int pos = getKeyPosition(key);
    if (pos == -1)
    {
      m_keys.add(key);
      pos = getKeyPosition(key);
    }
    return pos;
  }

  protected Set<String> getKeys()
  {
    Set<String> keys = new HashSet<String>();
    for(String key : m_keys)
      keys.add(key);
    return keys;
  }

  protected int getKeyPosition(Object key)
  {
    // Only String keys can be found; any other object, including null, gives -1.
    if ( key instanceof String )
    {
      return m_keys.indexOf(key);
    }
    return -1;
  }


  public void setInterfaceAttrMap(Map<String, Map<String, String>> interfaceAttrs)
  {
    m_interfaceAttrs = interfaceAttrs;
  }

  public void setColumnMap(HashMap<String, String> map)
  {
    m_map = map;
  }

  public String getMappedKey(String key)
  {
    if (m_map != null)
    {
      String retVal = m_map.get(key);
      // A key with no mapping, or with no map set, is returned unchanged.
      if (retVal != null)
        return retVal;
    }
    return key;
  }

  public String[] getColumns()
  {
    return m_cols;
  }


  public boolean isDataItem(String col) throws TransformException
  {
    MemberInterface dataItems[] = m_projection.getDataItems();
    // Each data item is matched by its "value" metadata against the column name.
    String columnType = "value";
    if (dataItems != null)
    {
      for (int i = 0; i < dataItems.length; i++)
      {
        if (dataItems[i] != null)
        {
          String name = (String)dataItems[i].getMetadata(columnType);
          if (col.equals(name))
          {
            return true;
          }
        }
      }
    }
    return false;
  }


  /**
   * Returns the number of rows of the projection. The count is computed
   * on the first call and cached. <p>
   *
   * @return the number of elements in this collection
   */
  public int size()
  {
    if (m_size == -1)
    {
      try
      {
        // Counting walks a fresh iterator to the end once; the result is cached, so rows added to
        // the projection later are not seen until clear().
        RowIterator iter = m_projection.getRowIterator();
        m_size = 0;
        while( iter.hasMoreRows() )
        {
          m_size++;
          iter.nextRow();
        }
      }
      catch ( TransformException e )
      {
        // The Collection interface allows no checked exceptions, so the TransformException is
        // wrapped in an unchecked one.
        throw new TransformRuntimeException( e.getMessage(), e );
      }
    }
    return m_size;
  }

  /**
   * Returns <tt>true</tt> if this collection contains the specified element. <p>
   *
   * @return <tt>true</tt> if this collection contains the specified element
   */
  public boolean contains(Object o)
  {
    // Linear scan over a fresh row iterator, so each call costs a full pass over the projection.
    Iterator<RowsetRecord> iter = iterator();
    while (iter.hasNext())
    {
      RowsetRecord rec = iter.next();
      if (rec.equals(o))
        return true;
    }
    return false;
  }

  /**
   * <b>Optional. <br> {@oracle.implementation}</b>
   *
   * @see java.util.Collection#containsAll (Collection)
   */
  public boolean containsAll(Collection<?> c)
  {
    if (c == null)
      return false;
    else
    {
      Iterator<RowsetRecord> iter = ((Collection<RowsetRecord>) (Collection) c).iterator();
      while (iter.hasNext())
      {
        RowsetRecord rec = iter.next();
        if (!contains(rec))
          return false;
      }
      return true;
    }
  }

  /**
   * @see java.util.Collection#equals(Object)
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof RowsetCollection))
      return false;

    RowsetCollection coll = (RowsetCollection) o;

    // Equal sizes plus containment of every record is taken as equality; duplicate records are not
    // counted.
    if (this.size() == coll.size())
      return containsAll(coll);
    else
      return false;

  }


  /**
   * @see java.util.Collection#hashCode()
   */
  public int hashCode()
  {
    int hash = 0;
    Iterator<RowsetRecord> iter = this.iterator();
    while (iter.hasNext())
    {
      RowsetRecord rec = iter.next();
      // A sum of record hashes, so the result does not depend on row order, matching equals.
      hash += rec.hashCode();
    }
    return hash;
  }

  /**
   * Returns <tt>true</tt> if this collection contains no elements. <p>
   *
   * @return <tt>true</tt> if this collection contains no elements
   */
  public boolean isEmpty()
  {
    return (size() == 0);
  }


  /**
   * <b>Optional. <br> {@oracle.implementation}</b>
   *
   * Adds the specified element to this collection.
   *
   */
  public boolean add(RowsetRecord o)
  {
    // Added records go into m_list, which iteration, size and contains never read; they only reach
    // clear().
    return m_list.add(o);
  }

  /**
   * <b>Optional. <br> {@oracle.implementation}</b>

   */
  public boolean addAll(Collection<? extends RowsetRecord> c)
  {
    // The mutators below do nothing and report false, leaving the collection unchanged.
    return false;
  }

  /**
   * Returns an array containing all of the elements in this collection. <p>
   *
   * @return an array containing all of the elements in this collection
   */

  public Object[] toArray()
  {
    RowsetRecord recs[] = new RowsetRecord[size()];

    int count = 0;
    Iterator<RowsetRecord> iter = this.iterator();
    while (iter.hasNext())
    {
      RowsetRecord rec = iter.next();
      recs[count++] = rec;
    }
    return recs;

  }

  /**
   * Returns an array containing all of the elements in this collection.
   * The specified array is not used; the returned array is always a
   * RowsetRecord array. <p>
   *
   * @return an array containing all of the elements in this collection
   */

  public <T> T[] toArray(T[] obj)
  {
    // The returned array is a RowsetRecord[], so a T other than a supertype of RowsetRecord fails
    // with ClassCastException at the caller.
    return (T[])this.toArray();
  }


  public boolean retainAll(Collection<?> c)
  {
    return false;
  }

  /**
   * <b>Optional. <br> {@oracle.implementation}</b>
   */
  public boolean remove(Object o)
  {
    return false;
  }

  /**
   * <b>Optional. <br> {@oracle.implementation}</b>
   */
  public boolean removeAll(Collection<?> c)
  {
    return false;
  }

  /**
   * Clears the elements of this collection and releases the
   * projection, columns and maps it holds. <p>
   */
  public void clear()
  {
    if (m_list != null)
    {
      // The iterator walks the projection rows, not m_list, so it must run before m_projection is
      // nulled below.
      Iterator<RowsetRecord> iter = this.iterator();
      while (iter.hasNext())
      {
        RowsetRecord val = iter.next();
        if (val != null)
          val.clear();
      }
      m_list.clear();
      m_list = null;
    }

    m_projection = null;
    m_cols = null;
    m_size = -1;
    m_colsForColumnType = null;
    if (m_map != null)
    {
      m_map.clear();
      m_map = null;
    }
    if (m_interfaceAttrs != null)
    {
      m_interfaceAttrs.clear();
      m_interfaceAttrs = null;
    }
  }

  /**
   * Returns an iterator over the elements in this collection. <p>
   *
   * @return an <tt>Iterator</tt> over the elements in this collection
   */
  public Iterator<RowsetRecord> iterator()
  {
    return new RowsetIterator(this, m_projection.getRowIterator());
  }


  public class RowsetIterator implements Iterator<RowsetRecord>
  {
    protected RowsetCollection m_coll = null;
    protected RowIterator m_iter = null;

    public RowsetIterator(RowsetCollection c, RowIterator iter)
    {
      m_coll = c;
      m_iter = iter;
    }

    /**
     * Returns <tt>true</tt> if the iteration has more elements. (In other words,
     * returns <tt>true</tt> if <tt>next</tt> would return an element
     * rather than throwing an exception.) <p>
     *
     * @return <tt>true</tt> if the iterator has more elements.
     */
    public boolean hasNext()
    {
      try
      {
        return m_iter.hasMoreRows();
      }
      catch ( TransformException e )
      {
        throw new TransformRuntimeException( e.getMessage(), e );
      }
    }

    /**
     * <b>Optional. <p/> Return the next element in the iteration. <p>
     *
     * @return the next element in the iteration.
     */
    public RowsetRecord next()
    {
      try
      {
        // Each record is built from the shared row iterator; this is what moves the iterator
        // forward, so hasNext depends on next being called.
        RowsetRecord retObj = new RowsetRecord(m_iter, m_coll);
        return retObj;
      }
      catch ( TransformException e )
      {
        throw new TransformRuntimeException( e.getMessage(), e );
      }
    }

    /**
     * <b>Optional. <p/>
     * <p/>
     * <b>{@oracle.implementation}</b> The remove method is not supported from this RowsetIterator;
     * it does nothing.
     */
    public void remove()
    {
    }
  }

  protected LayerInterface getLayer(String col)
  {
    return m_projection.getLayer(col);
  }


  protected String getInterfaceAttrName(String column, String type)
  {
    // Returns null when no map is set, the column is unknown, or the type is absent.
    if (m_interfaceAttrs == null)
      return null;

    Map<String, String> colMap = m_interfaceAttrs.get(column);
    if (colMap != null)
      return colMap.get(type);
    return null;
  }

}
