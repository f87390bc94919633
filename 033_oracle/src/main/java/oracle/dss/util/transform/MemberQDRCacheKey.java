/*
 * Extends the page key with edge, layer, slice and flags values. equals compares all four before
 * the inherited page comparison, and hashCode adds them to the inherited hash.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class MemberQDRCacheKey extends PageCacheKey
{
    protected int m_edge = -1;
    protected int m_layer = -1;
    protected long m_slice = -1;
    /**
     * All four values start at -1 until setKeyValues runs.
     */
    protected int m_flags = -1;

    public MemberQDRCacheKey()
    {
        super();
    }

    public MemberQDRCacheKey(MemberWrapper[][] p_page, int p_edge, int p_layer, long p_slice, int p_flags)
    {
        super(p_page);
        setKeyValues(p_page, p_edge, p_layer, p_slice, p_flags);
    }

    public void setKeyValues(MemberWrapper[][] p_page, int p_edge, int p_layer, long p_slice, int p_flags)
    {
        super.setKeyValues(p_page);
        m_edge = p_edge;
        m_layer = p_layer;
        m_slice = p_slice;
        m_flags = p_flags;
    }

    @Override
    public boolean equals(Object p_key)
    {
        MemberQDRCacheKey ck = null;

        // A key of any other class, including a plain PageCacheKey, never equals this one.
        if (p_key instanceof MemberQDRCacheKey)
            ck = (MemberQDRCacheKey)p_key;
        else
            return false;
        return m_edge == ck.m_edge
            && m_layer == ck.m_layer
            && m_slice == ck.m_slice
            && m_flags == ck.m_flags
            && super.equals(p_key);
    }

    @Override
    public int hashCode()
    {
        long hPosCode = super.hashCode();

        // The int fields widen to long, so m_slice is added in full before the cast keeps the low
        // 32 bits.
        hPosCode += m_edge + m_layer + m_slice + m_flags;
        return (int)hPosCode;
    }
}
