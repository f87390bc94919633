/*
 * Cache key built from an edge index, a layer index and a type string. equals compares all three,
 * using Utility.compareObj for the type, and hashCode sums them.
 */
package oracle.dss.util.transform;

import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class LayerMetadataCacheKey
{
    /**
     * Both indexes start at -1 until setKeyValues runs.
     */
    protected int    m_edge  = -1;
    protected int    m_layer = -1;
    protected String m_type  = null;

    public LayerMetadataCacheKey()
    {
    }

    public LayerMetadataCacheKey(int p_edge, int p_layer, String p_type)
    {
        this();
        setKeyValues(p_edge, p_layer, p_type);
    }

    public void setKeyValues(int p_edge, int p_layer, String p_type)
    {
        m_edge = p_edge;
        m_layer = p_layer;
        m_type = p_type;
    }

    @Override
    public Object clone()
    {
        return new LayerMetadataCacheKey(m_edge, m_layer, m_type);
    }

    @Override
    public boolean equals(Object p_key)
    {
        LayerMetadataCacheKey ck = null;

        if (p_key instanceof LayerMetadataCacheKey)
        {
            ck = (LayerMetadataCacheKey) p_key;
        }

        else
        {
            return false;
        }
        return m_edge == ck.m_edge
                && m_layer == ck.m_layer
                && Utility.compareObj(m_type, ck.m_type);
    }

    @Override
    public int hashCode()
    {
        int hPosCode = 0;

        // Because the parts are summed, edge 1 with layer 2 and edge 2 with layer 1 hash alike.
        // equals still tells them apart.
        hPosCode += m_edge + m_layer;

        if (m_type != null)
        {
            hPosCode += m_type.hashCode();
        }

        return hPosCode;
    }
}
