package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Concealed;

/**
 * This class represents a collection of rows that implements the Collection
 * interface. It exposes the Collection interface such that it can be used to
 * iterate over a set of rows without using RowsetAccess.
 * 
 * @deprecated ADF DataVisualization Components' specific APIs are deprecated.
 */
@Deprecated
@Concealed
public class RowsetCollection
  implements java.util.Collection<RowsetRecord>
{

	/** Related RowProjection. */
	protected RowProjection m_projection = null;

	/** Columns of this rowset. This is for the creation of rowset records. */
	protected String m_cols[] = null;

	/** The size of this collection. */
	protected int m_size = -1;

	/** The column names of the non-attribute layers. */
	protected String m_colsForColumnType[] = null;

	/** A map of column names to aliases. */
	protected HashMap<String, String> m_map = null;

	/**
	 * An interface map used for mapping simpler names to InterfaceAttrData
	 * values.
	 */
	protected Map<String, Map<String, String>> m_interfaceAttrs = null;
	protected List<RowsetRecord> m_list;
	protected List<String> m_keys;

	/**
	 * Default constructor. Creates a RowsetCollection from the related
	 * RowProjection.
	 * 
	 * @param projection
	 *          - The related RowProjection.
	 */
	public RowsetCollection(RowProjection projection)
	{
	  m_list = new ArrayList<RowsetRecord>();
	  m_keys = new ArrayList<String>();
	  
		m_projection = projection;
		// Column names are read once from the projection's row iterator and kept for every record
		// built later.
		m_cols = m_projection.getRowIterator().getColumns();
	}

	/**
	 * Returns the keys count.
	 */
	protected int getKeyCount()
	{
		return m_keys.size();
	}

	/**
	 * Returns the key based on position.
	 * 
	 * @param pos
	 *          - The position of the key.
	 */
	protected Object getKey(int pos)
	{
		// Positions outside 0..size-1, including -1 from a failed lookup, give null instead of
		// throwing.
		if (pos > -1 && pos < m_keys.size())
		{
		  return m_keys.get(pos);		  
		}
		
		return null;
	}

	/**
	 * Add a key to the key collection, if the key has already been added this
	 * merely extracts its position.
	 * 
	 * @param key
	 *          - The key to add. If this is already in the collection extracts
	 *          its position.
	 */
	protected int addKey(String key)
	{
		int pos = getKeyPosition(key);
		if (pos == -1)
		{
		  m_keys.add(key);
		  // Re-reads the position after appending, so a new key gets the index of the last
		  // element, m_keys.size() - 1.
		  pos = getKeyPosition(key);    
		}
		
		return pos;
	}

	/**
	 * Returns the available keys.
	 */
	protected Set<String> getKeys()
	{
		// Returns a new set on each call, so changing it leaves m_keys alone; repeated keys
		// collapse.
		Set<String> keys = new HashSet<String>();
		for (String key : m_keys)
		  keys.add(key);
		
		return keys;
	}

	/**
	 * The position of an object.
	 * 
	 * @param key
	 *          - The object in question for which the position should be
	 *          extracted.
	 */
	protected int getKeyPosition(Object key)
	{
		if (key instanceof String)
		{
		  // Uses String.equals, so equal keys share one position; anything that isn't a String
		  // yields -1.
		  return m_keys.indexOf(key);
		}
		return -1;
	}

	/**
	 * Sets a map of interface attributes for this rowset.
	 * 
	 * @param interfaceAttrs
	 *          - The Map of mappings.
	 */
	public void setInterfaceAttrMap(Map<String, Map<String, String>> interfaceAttrs)
	{
		m_interfaceAttrs = interfaceAttrs;
	}

	/**
	 * Sets a column to alias map for this rowset. The column names are the keys
	 * and the aliases the values.
	 * 
	 * @param map
	 *          - The map.
	 */
	public void setColumnMap(HashMap<String, String> map)
	{
		m_map = map;
	}

	/**
	 * Returns the mapped key that represent a specified key.
	 * 
	 * @param key
	 *          - The key in its True Column name. Returned unchanged if it
	 *          has no mapping.
	 */
	public String getMappedKey(String key)
	{
		if (m_map != null)
		{
			// A column with no alias, or no alias map at all, falls back to the column name
			// itself.
			String retVal = (String) m_map.get(key);
			if (retVal != null)
				return retVal;
		}

		return key;
	}

	/**
	 * Returns the columns of this collection.
	 */
	public String[] getColumns()
	{
		return m_cols;
	}

	/**
	 * Checks if a given column represents a data item.
	 * 
	 * @param col
	 *          - The name of the column to check.
	 */
	public boolean isDataItem(String col) throws TransformException
	{
		MemberInterface dataItems[] = m_projection.getDataItems();
		// Each data item's "value" metadata is compared with the column name; null items are
		// skipped.
		String columnType = "value";
		if (dataItems != null)
		{
			for (int i = 0; i < dataItems.length; i++)
			{
				if (dataItems[i] != null)
				{
					String name = (String) dataItems[i].getMetadata(columnType);
					if (col.equals(name))
						return true;
				}
			}
		}

		return false;
	}

	public int size()
	{
		// The count is taken once by walking a row iterator to its end and is then cached, so rows
		// added to the projection later are not reflected.
		if (m_size == -1)
		{
			try
			{
				RowIterator iter = m_projection.getRowIterator();
				m_size = 0;
				while (iter.hasMoreRows())
				{
					m_size++;
					iter.nextRow();
				}
			}
			catch (TransformException e)
			{
				// Wraps the checked exception, since Collection.size() cannot declare it.
				throw new TransformRuntimeException(e.getMessage(), e);
			}
		}

		return m_size;
	}

	public boolean contains(Object o)
	{
		// Each test walks the projection's rows with a fresh iterator, so the cost is linear in
		// the row count.
		for (RowsetRecord record : this)
		{
		  if (record.equals(o))
		    return true;
		}
		
		return false;
	}

	public boolean containsAll(Collection<? > c)
	{
		if (c == null)
			return false;
		
		// Elements of c are cast to RowsetRecord as they are read, so an element of another type
		// throws ClassCastException.
		for (RowsetRecord record : ((Collection<RowsetRecord>)c))
		{
			if (!contains(record))
				return false;
		}
		
		return true;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof RowsetCollection))
			return false;

		RowsetCollection coll = (RowsetCollection) o;
		// Equal size plus containment of every record counts as equality; duplicates are not
		// counted, so differing multiplicities can still compare equal.
		if (size() == coll.size())
			return containsAll(coll);
		
		return false;
	}

	public int hashCode()
	{
		int hash = 0;
		// Sums the record hashes, so the result doesn't depend on order, matching equals.
		for (RowsetRecord record :this)
		{
		  hash += record.hashCode();
		}

		return hash;
	}

	public boolean isEmpty(){
      return size() == 0;
  }

	public boolean add(RowsetRecord o) 
	{
	  // Records added here go only to m_list; iteration, size() and contains() read the projection
	  // and never see them.
	  return m_list.add(o);
	}

	public boolean addAll(Collection<? extends RowsetRecord> c)
	{
	  return false;
	}

	public Object[] toArray()
	{
		RowsetRecord recs[] = new RowsetRecord[size()];
		int count = 0;
		for (RowsetRecord record : this)
		  recs[count++] = record;

		return recs;
	}

	public RowsetRecord[] toArray(Object[] obj)
	{
		// The argument is ignored; a new RowsetRecord array sized by size() is always returned.
		return (RowsetRecord[]) toArray();
	}

	public boolean retainAll(Collection<? > c) 
	{
	  return false;
	}

	public boolean remove(Object o)
	{
	  return false;
	}

	public boolean removeAll(Collection<? > c)
	{
	  return false;
	}

	public void clear() 
	{
		if (m_list != null)
		{
			// Iterates the projection, not m_list, so m_projection must still be set at this
			// point; it is nulled below.
			for (RowsetRecord val : this)
			{
				if (val != null)
					val.clear();				
			}
			
			m_list.clear();
			m_list = null;
		}

		// After clear() the collection holds no projection, so later iterator(), size() with no
		// cached count, or contains() will throw NullPointerException.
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

	public java.util.Iterator<RowsetRecord> iterator()
	{
		// Each call opens the projection's row iterator anew and builds records from it lazily.
		return new RowsetIterator(this, m_projection.getRowIterator());
	}

	public class RowsetIterator implements Iterator<RowsetRecord>
	{
		public RowsetIterator(RowsetCollection c, RowIterator iter)
		{
			m_coll = c;
			m_iter = iter;
		}

		public boolean hasNext()
		{
			try
			{
				return m_iter.hasMoreRows();
			}
			catch (TransformException e)
			{
				throw new TransformRuntimeException(e.getMessage(), e);
			}
		}

		public void remove()
		{
		}

		public RowsetRecord next()
		{
			try
			{
				// A record is built on the shared row iterator; it is the record that moves to the
				// next row, not this method.
				RowsetRecord rec = new RowsetRecord(m_iter, m_coll);
				return rec;
			}
			catch (TransformException e)
			{
				throw new TransformRuntimeException(e.getMessage(), e);
			}
		}

		protected RowsetCollection m_coll = null;
		protected RowIterator m_iter = null;
	}

	protected LayerInterface getLayer(String col)
	{
		return m_projection.getLayer(col);
	}

	protected String getInterfaceAttrName(String column, String type)
	{
		if (m_interfaceAttrs == null)
			return null;
		
		Map<String, String> colMap = (Map<String, String>) m_interfaceAttrs.get(column);
		if (colMap != null)
			return (String) colMap.get(type);
		
		return null;
	}

}
