/*
 * Adds a type string to the page key. equals requires matching types first, where null matches
 * only null, and then compares pages through the inherited check. hashCode adds the type hash to
 * the page hash.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class PageTypeCacheKey extends PageCacheKey
{
    protected String m_type = null;

    public PageTypeCacheKey()
    {
        super();
    }

    public PageTypeCacheKey(MemberWrapper[][] p_page, String p_type)
    {
        this();
        // this() leaves page and type null until setKeyValues stores both.
        setKeyValues(p_page, p_type);
    }

    public void setKeyValues(MemberWrapper[][] p_page, String p_type)
    {
        super.setKeyValues(p_page);
        m_type = p_type;
    }

    @Override
    public boolean equals(Object p_key)
    {

        PageTypeCacheKey ck = null;

        if (p_key instanceof PageTypeCacheKey)
        {
            ck = (PageTypeCacheKey) p_key;
        }
        else
        {
            return false;
        }
        if ((m_type == null && ck.m_type == null) || (m_type != null && m_type.equals(ck.m_type)))
        {
            return super.equals(p_key);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        long hPosCode = super.hashCode();
        // A null type adds nothing, so such a key hashes like the bare page key.
        return (int) (hPosCode + ((m_type != null) ? m_type.hashCode() : 0));
    }
}
