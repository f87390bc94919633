/*
 * Extends the page-and-type key with an edge, a layer and a slice. equals requires all three plus
 * the inherited type and page checks, and hashCode adds them to the inherited hash.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class MemberMetadataCacheKey extends PageTypeCacheKey
{
    protected int  m_edge  = -1;
    protected int  m_layer = -1;
    protected long m_slice = -1;

    public MemberMetadataCacheKey()
    {
        super();
    }

    public MemberMetadataCacheKey(MemberWrapper[][] p_page, int p_edge, int p_layer, long p_slice, String p_type)
    {
        super(p_page, p_type);
        // The super constructor already stored page and type, and this call stores them again
        // along with the other fields.
        setKeyValues(p_page, p_edge, p_layer, p_slice, p_type);
    }

    public void setKeyValues(MemberWrapper[][] p_page, int p_edge, int p_layer, long p_slice, String p_type)
    {
        super.setKeyValues(p_page, p_type);
        m_edge = p_edge;
        m_layer = p_layer;
        m_slice = p_slice;
    }

    @Override
    public boolean equals(Object p_key)
    {
        MemberMetadataCacheKey ck = null;

        // A plain PageTypeCacheKey never equals this key, because it fails this instanceof test.
        if (p_key instanceof MemberMetadataCacheKey)
        {
            ck = (MemberMetadataCacheKey) p_key;
        }

        else
        {
            return false;
        }
        return m_edge == ck.m_edge
                && m_layer == ck.m_layer && m_slice == ck.m_slice
                && super.equals(p_key);
    }

    @Override
    public int hashCode()
    {
        long hPosCode = super.hashCode();

        hPosCode += m_edge + m_layer + m_slice;

        return (int)hPosCode;
    }
}
