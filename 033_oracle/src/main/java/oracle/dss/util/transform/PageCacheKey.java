/*
 * Cache key wrapping a two-dimensional MemberWrapper page array, with equality and hashing
 * delegated to PageKeyHelper. The subclasses add their own fields on top of these checks.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class PageCacheKey implements Cloneable
{
    protected MemberWrapper[][] m_hPosPage = null;

    public PageCacheKey()
    {
    }

    public PageCacheKey(MemberWrapper[][] p_page)
    {
        this();
        setKeyValues(p_page);
    }

    @Override
    public Object clone()
    {
        try
        {
            // Object.clone copies every field, including subclass fields, and shares the page
            // array. Because this class implements Cloneable the exception does not arise here,
            // and it is wrapped only to satisfy the checked signature.
            return super.clone();
        }
        catch (CloneNotSupportedException err)
        {
            throw new TransformRuntimeException(err.getMessage(), err);
        }
    }

    public MemberWrapper[][] getPage()
    {
        return m_hPosPage;
    }

    public void setKeyValues(MemberWrapper[][] page)
    {
        m_hPosPage = page;
    }

    @Override
    public boolean equals(Object p_key)
    {
        PageCacheKey ck = null;

        if (p_key instanceof PageCacheKey)
        {
            ck = (PageCacheKey) p_key;
        }
        else
        {
            return false;
        }
        return PageKeyHelper.pageEqual(m_hPosPage, ck.m_hPosPage);
    }

    @Override
    public int hashCode()
    {
        return PageKeyHelper.hashPage(m_hPosPage);
    }
}
