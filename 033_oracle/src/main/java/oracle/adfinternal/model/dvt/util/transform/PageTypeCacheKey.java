/*
 * Adds a type string to the page key. Keys are equal only when the types match, with two nulls
 * counting as a match, and the pages compare equal.
 */
package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;

class PageTypeCacheKey extends PageCacheKey
{
	private String m_type = null;
	
	public PageTypeCacheKey()
	{
	}
	
	public PageTypeCacheKey(MemberInterface[][] page, String type)
	{
		this();
		setKeyValues(page, type);
	}
	
	public void setKeyValues(MemberInterface[][] page, String type) 
	{
		super.setKeyValues(page);
		m_type = type;
	}
	
	public boolean equals(Object key)
	{
		if(key instanceof PageTypeCacheKey)
		{
			PageTypeCacheKey ck = (PageTypeCacheKey)key;
			// The type is checked first, so the page comparison in PageCacheKey runs only when the
			// types already match.
			if((m_type == null && ck.m_type == null ) || (m_type != null && m_type.equals(ck.m_type)))
			{
				return super.equals(key);
			}
		}
		return false;
	}

	public int hashCode()
	{
		long hPosCode = super.hashCode();
		// A null type adds 0 to the page hash.
		return (int)hPosCode + (m_type != null ? m_type.hashCode() : 0);
	}	
}
