/*
 * Cache key wrapping a two-dimensional array of page members. Equality and hashing are delegated
 * to PageKeyHelper, and subclasses add their own fields on top of this page check.
 */
package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.javatools.annotations.Concealed;

@Concealed
class PageCacheKey implements Cloneable
{
	private MemberInterface[][] m_hPosPage = null;
	
	public PageCacheKey()
	{
	}
	
	public PageCacheKey(MemberInterface[][] page)
	{
		this();
		setKeyValues(page);
	}
	
	/**
	 * Object.clone makes a shallow copy, so the copy shares the same page array. The checked
	 * exception is rethrown as a TransformRuntimeException.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw(new TransformRuntimeException(e.getMessage(), e));
		}
	}
	
	public MemberInterface[][] getPage()
	{
		return m_hPosPage;
	}

	
	public void setKeyValues(MemberInterface[][] page) 
	{
		m_hPosPage = page;
	}
	
	public boolean equals(Object key)
	{
		if(key instanceof PageCacheKey)
		{
			PageCacheKey ck = (PageCacheKey)key;
			return PageKeyHelper.pageEqual(m_hPosPage, ck.m_hPosPage);
		}
		return false;
	}

	public int hashCode()
	{
		return PageKeyHelper.hashPage(m_hPosPage);
	}	
}
