/*
 * Cache key made of an edge index, a layer index and a type string, with value-based equals and
 * hashCode so that equal triples find the same cache entry.
 */
package oracle.adfinternal.model.dvt.util.transform;

import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

@Concealed
class LayerMetadataCacheKey
{
	private int m_edge = -1;
	private int m_layer = -1;
	private String m_type = null;
	
	public LayerMetadataCacheKey()
	{
	}
	
	public LayerMetadataCacheKey(int edge, int layer, String type)
	{
		this();
		setKeyValues(edge, layer, type);
	}
	
	public void setKeyValues(int edge, int layer, String type) 
	{
		m_edge = edge;
		m_layer = layer;
		m_type = type;
	}
	
	/**
	 * Builds a new key from the current field values, so a later setKeyValues on either key leaves
	 * the other unchanged.
	 */
	public Object clone()
	{
		return new LayerMetadataCacheKey(m_edge, m_layer, m_type);
	}
	
	public boolean equals(Object key)
	{
		if(key instanceof LayerMetadataCacheKey)
		{
			LayerMetadataCacheKey ck = (LayerMetadataCacheKey)key;
			
			return m_edge == ck.m_edge &&
            	   m_layer == ck.m_layer &&
            	   Utility.compareObj(m_type, ck.m_type);
		}
		return false;
	}

	/**
	 * Sums the two indexes and the type's hash, truncated to int. Edge 0 with layer 1 and edge 1
	 * with layer 0 hash alike, and equals tells them apart.
	 */
	public int hashCode()
	{
		long hPosCode = 0;
		hPosCode += m_edge+m_layer;
		if (m_type != null)
		{
			hPosCode += (long)m_type.hashCode();
		}
		return (int)hPosCode;
	}	
}
