/*
 * Stores one string array per page edge, where edges start at 2, so edge 2 is held at list index
 * 0. A list whose entries are all null or empty is kept as null. Because of this, equals and
 * hashCode treat a missing page and an empty page the same.
 */
package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Concealed;

@Concealed
class Page
{
	private List<String[]> m_pageVals = null;

	public Page()
	{
	}

	public Page(List<String[]> pageVals)
	{
		m_pageVals = _allEmpty(pageVals) ? null : pageVals;
	}
	
	/**
	 * Edges below 2 are ignored. Example: on an empty page, setPage(4, v) adds null at indexes 0
	 * and 1 and then v at index 2. If every entry is null or empty afterwards, the list is
	 * dropped.
	 */
	public void setPage(int edge, String[] pageVal)
	{
		if(edge < 2)
			return;
		int pos = edge-2;
		if(m_pageVals == null)
			m_pageVals = new ArrayList<String[]>();
		
		int count = m_pageVals.size();
		if(pos < count)
		{
			m_pageVals.set(pos, pageVal);
		}
		else
		{
			for(int i=count; i<pos; i++)
				m_pageVals.add(null);
			m_pageVals.add(pageVal);
		}
		if(_allEmpty(m_pageVals))
			m_pageVals = null;
	}
	
	/**
	 * An edge past the end of the list yields null.
	 */
	public String[] getPage(int edge)
	{
		if(m_pageVals == null)
			return null;
		
		if((edge-2) < m_pageVals.size())
		{
			return m_pageVals.get(edge-2);
		}
		return null;
	}
	
	public boolean isEmpty()
	{
		return _allEmpty(m_pageVals);	
	}
		
	/**
	 * True for a null list and for a list whose entries are all null or zero-length.
	 */
	private boolean _allEmpty(List<String[]> pageVals)
	{
		if(pageVals == null)
			return true;
		
		String[] vals;
		for(int i=0; i<pageVals.size(); i++)
		{
			vals = pageVals.get(i);
			if(vals != null && vals.length > 0)
				return false;
		}
		return true;
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof Page)
		{
			Page newPage = (Page) obj;
			
			if(newPage.m_pageVals == null && m_pageVals == null)
				return true;
			
			if(_allEmpty(m_pageVals) && _allEmpty(newPage.m_pageVals))
				return true;
			
			if(newPage.m_pageVals == null)
				return false;
			else if(m_pageVals == null)
				return false;
		
			int size = m_pageVals.size();
			if(newPage.m_pageVals.size() != size)
				return false;
			
			String[] arr1 = null;
			String[] arr2 = null;
			for(int i=0; i<size; i++)
			{
				arr1 = m_pageVals.get(i);
				arr2 = newPage.m_pageVals.get(i);
				
				// At the same index, a null entry matches a zero-length entry in either direction.
				// Any other pair must match under Arrays.equals.
				if(((arr1 == null && arr2 != null && arr2.length == 0) || 
					(arr1 != null && arr1.length == 0 && arr2 == null)) == false &&
					Arrays.equals(arr1, arr2) == false)
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Null and empty entries add nothing, which keeps the hash consistent with equals treating
	 * them alike.
	 */
	public int hashCode()
	{
		int hashCode = 0;
		if(m_pageVals != null)
		{
			for(String[] val : m_pageVals)
			{
				if(val != null && val.length > 0)
					hashCode += Arrays.hashCode(val);
			}
		}
		return hashCode;
	}
	
	/**
	 * Each string array is cloned, so editing an array in the copy leaves this page unchanged. The
	 * constructor turns an all-empty list back into null.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		if(m_pageVals != null)
		{
			List<String[]> newPages = new ArrayList<String[]>();
			for(String[] val : m_pageVals)
			{
				if(val != null)
					newPages.add(val.clone());
				else
					newPages.add(null);
			}
			return new Page(newPages);
		}
		else
			return new Page(null);
	}
}
