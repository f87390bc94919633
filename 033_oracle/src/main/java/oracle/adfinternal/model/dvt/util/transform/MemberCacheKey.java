/*
 * Cache key for a cell, made of page member arrays plus row and column member arrays. Equality
 * compares the row and column arrays element by element and then checks the page through
 * PageKeyHelper. The hash combines PageKeyHelper's page hash with the summed member hashes.
 * isCalculatedValue reports whether any part of the key holds a TotalMember.
 */
package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.util.transform.total.TotalMember;
import oracle.javatools.annotations.Concealed;

@Concealed
public class MemberCacheKey
{
	private MemberInterface[][] m_hPosPage = null;
	private MemberInterface[] m_row = null;
	private MemberInterface[] m_col = null;
	
	public MemberCacheKey()
	{
	}
	
	public MemberCacheKey(MemberInterface[][] page, MemberInterface[] row, MemberInterface[] col)
	{
		this();
		setKeyValues(page, row, col);
	}
	
	/**
	 * Scans row, then column, then each non-null page array, and returns true at the first
	 * TotalMember it finds. Null arrays and null elements are skipped.
	 */
	public boolean isCalculatedValue()
	{
		if (m_row!= null)
		{
			for (int i = 0; i < m_row.length; i++)
			{
				if (m_row[i] instanceof TotalMember)
				{
					return true;
				}
			}
		}
		if (m_col!= null)
		{
			for (int i = 0; i < m_col.length; i++)
			{
				if (m_col[i] instanceof TotalMember)
				{
					return true;
				}
			}
		}

		if (m_hPosPage!= null)
		{
			for (int i = 0; i < m_hPosPage.length; i++)
			{
				if (m_hPosPage[i] != null)
				{
					for (int j = 0; j < m_hPosPage[i].length; j++)
					{
						if (m_hPosPage[i][j] instanceof TotalMember)
						{
							return true;
						}
					}
				}
			}			
		}
		
		return false;
	}
	
	/**
	 * Turning zero-length row or column arrays into null lets compareArrays treat an empty array
	 * and null as the same key, because both fields then hit the list1 == list2 check.
	 */
	public void setKeyValues(MemberInterface[][] page, MemberInterface[] row, MemberInterface[] col) 
	{
		m_hPosPage = page;
		
		// Make sure row and col members are null instead of blank arrays if they are blank.
		if(row != null && row.length == 0)
			m_row = null;
		else
			m_row = row;

		if(col != null && col.length == 0)
			m_col = null;
		else
			m_col = col;
	}
	
	public MemberInterface[] getRow()
	{
		return m_row;
	}

	public MemberInterface[] getColumn()
	{
		return m_col;
	}
	
	public MemberInterface[][] getPage()
	{
		return m_hPosPage;
	}
	
	/**
	 * The new key holds the same array references, so changes to an array's elements show through
	 * both keys.
	 */
	public Object clone()
	{
		return new MemberCacheKey(m_hPosPage, m_row, m_col);
	}
	
	/**
	 * equals cannot throw a checked exception, so a TransformException from the member comparison
	 * is rethrown unchecked. The cheaper row and column comparison runs before the page
	 * comparison.
	 */
	public boolean equals(Object key)
	{
		if(key instanceof MemberCacheKey)
		{
			MemberCacheKey ck = (MemberCacheKey)key;
			try
			{
				boolean equal = compareArrays(m_row, ck.m_row) && compareArrays(m_col, ck.m_col);
				if (!equal)
				{
					return false;
				}
				return PageKeyHelper.pageEqual(m_hPosPage, ck.m_hPosPage);
			}
			catch (TransformException e)
			{
				throw(new RuntimeException(e.getMessage(), e));
			}
		}
		return false;
	}

	/**
	 * Two null arrays match through the reference check, and a null element matches only a null
	 * element in the same position.
	 */
	private boolean compareArrays(MemberInterface[] list1, MemberInterface[] list2) throws TransformException
	{
		if (list1 == list2)
		{
			return true;
		}
		if (list1 == null || list2 == null)
		{
			return false;
		}
		if (list1.length != list2.length)
		{
			return false;
		}
		for (int i = 0; i < list1.length; i++)
		{
			if (list1[i] == null)
			{
				if (list2[i] != null)
				{
					return false;
				}
			}
			else if (!(list1[i]).equals(list2[i]))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Adds element hashes with null members skipped, so the result does not depend on member
	 * order. Arrays that equals treats as equal therefore always sum to the same value.
	 */
	public int hashCode()
	{
		long hPosCode = PageKeyHelper.hashPage(m_hPosPage);
		if (m_row != null)
		{
			for (int i = 0; i< m_row.length; i++)
			{
				if (m_row[i] != null)
				{
					hPosCode += (long)m_row[i].hashCode();
				}
			}
		}
		if (m_col != null)
		{
			for (int i = 0; i< m_col.length; i++)
			{
				if (m_col[i] != null)
				{
					hPosCode += (long)m_col[i].hashCode();
				}
			}
		}
		return (int)hPosCode;
	}	
}
