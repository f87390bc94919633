/*
 * Extends the page-and-type key with edge, layer and slice numbers. All three must match and the
 * parent's page and type check must pass.
 */
package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.javatools.annotations.Concealed;

@Concealed
public class MemberMetadataCacheKey extends PageTypeCacheKey
{
	private int m_edge = -1;
	private int m_layer = -1;
	private long m_slice = -1;
	
	public MemberMetadataCacheKey()
	{
	}
	
	public MemberMetadataCacheKey(MemberInterface[][] page, int edge, int layer, long slice, String type)
	{
		super(page, type);
		// The parent constructor already stored the page and type, and this call stores them again
		// along with the edge, layer and slice.
		setKeyValues(page, edge, layer, slice, type);
	}
	
	public void setKeyValues(MemberInterface[][] page, int edge, int layer, long slice, String type) 
	{
		super.setKeyValues(page, type);
		m_edge = edge;
		m_layer = layer;
		m_slice = slice;
	}
	
	public boolean equals(Object key)
	{
		if(key instanceof MemberMetadataCacheKey)
		{
			MemberMetadataCacheKey ck = (MemberMetadataCacheKey)key;
			
			return m_edge == ck.m_edge &&
            	   m_layer == ck.m_layer &&
                   m_slice == ck.m_slice &&
            	   super.equals(key);
		}
		return false;
	}

	public int hashCode()
	{
		long hPosCode = super.hashCode();
		// Adds the three numbers to the parent hash in long arithmetic and then truncates.
		// Example: edge 1, layer 2 and slice 3 add 6.
		hPosCode += m_edge+m_layer+m_slice;
		return (int)hPosCode;
	}	
}
