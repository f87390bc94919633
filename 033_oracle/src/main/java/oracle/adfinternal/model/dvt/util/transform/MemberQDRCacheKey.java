/*
 * Extends the page key with edge, layer, slice and flags numbers. equals requires all four to
 * match and then the page comparison in PageCacheKey to pass, and hashCode adds the four numbers
 * to the page hash.
 */
package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.javatools.annotations.Concealed;

@Concealed
public class MemberQDRCacheKey extends PageCacheKey
{
	private int m_edge = -1;
	private int m_layer = -1;
	private long m_slice = -1;
	private int m_flags = -1;
	
	public MemberQDRCacheKey()
	{
	}
	
	public MemberQDRCacheKey(MemberInterface[][] page, int edge, int layer, long slice, int flags)
	{
		super(page);
		setKeyValues(page, edge, layer, slice, flags);
	}
	
	public void setKeyValues(MemberInterface[][] page, int edge, int layer, long slice, int flags) 
	{
		super.setKeyValues(page);
		m_edge = edge;
		m_layer = layer;
		m_slice = slice;
		m_flags = flags;
	}
	
	public boolean equals(Object key)
	{
		if(key instanceof MemberQDRCacheKey)
		{
			MemberQDRCacheKey ck = (MemberQDRCacheKey)key;
			
			return m_edge == ck.m_edge &&
            	   m_layer == ck.m_layer &&
                   m_slice == ck.m_slice &&
                   m_flags == ck.m_flags &&
            	   super.equals(key);
		}
		return false;
	}

	public int hashCode()
	{
		long hPosCode = super.hashCode();
		// The int fields are summed before the long slice is added, and the total is truncated to
		// int.
		hPosCode += m_edge+m_layer+m_slice+m_flags;
		return (int)hPosCode;
	}	
}
