/*
 * Cache key over a two-dimensional page array of MemberWrapper plus row and column arrays.
 * setKeyValues stores the references and turns empty row or column arrays into null. equals
 * compares row and column element by element and then passes the page to PageKeyHelper. hashCode
 * sums the same parts. isCalculatedValue reports whether any member in the key is a total.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

/**
 * Cache key made of the page, row and column members.
 */
@Concealed
@Deprecated
public class MemberCacheKey
{
    protected MemberWrapper[][] m_hPosPage = null;
    protected MemberWrapper[] m_row = null;
    protected MemberWrapper[] m_col = null;

    public MemberCacheKey()
    {
    }

    public MemberCacheKey(MemberWrapper[][] page, MemberWrapper row[], MemberWrapper col[])
    {
        this();
        setKeyValues(page, row, col);
    }

    public boolean isCalculatedValue()
    {

        // Every non-null row, column and page array must hold non-null members, since
        // isTotalMember is called on each element. A null inner page array is skipped.
        if(m_row!=null)
        {
            for (int i=0;i<m_row.length;i++)
            {
                if (m_row[i].isTotalMember())
                {
                    return true;
                }
            }
        }

        if(m_col!=null)
        {
            for (int i=0;i<m_col.length;i++)
            {
                if (m_col[i].isTotalMember())
                {
                    return true;
                }
            }
        }

        if(m_hPosPage!=null)
        {
            for (int i=0;i<m_hPosPage.length;i++)
            {
                if(m_hPosPage[i]!=null)
                {
                    for (int j=0;j<m_hPosPage[i].length;j++)
                    {
                        if (m_hPosPage[i][j].isTotalMember())
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void setKeyValues(MemberWrapper[][] page, MemberWrapper[] row, MemberWrapper col[])
    {
        m_hPosPage = page;

        // Turning an empty array into null lets a key built with an empty row equal one built with
        // none, because compareArrays treats null and non-null as different.
        if (row != null && row.length == 0)
        {
            m_row = null;
        }
        else
        {
            m_row = row;
        }

        if (col != null && col.length == 0)
        {
            m_col = null;
        }
        else
        {
            m_col = col;
        }
    }

    public MemberWrapper[] getRow()
    {
        return m_row;
    }

    public MemberWrapper[] getColumn()
    {
        return m_col;
    }

    public MemberWrapper[][] getPage()
    {
        return m_hPosPage;
    }

    @Override
    public Object clone()
    {
        // The new key shares its arrays with this one, so changing an array element affects both
        // keys.
        return new MemberCacheKey(m_hPosPage, m_row, m_col);
    }

    @Override
    public boolean equals(Object p_key)
    {
        MemberCacheKey ck = null;

        if (p_key instanceof MemberCacheKey)
        {
            ck = (MemberCacheKey) p_key;
        }
        else
        {
            return false;
        }

        try
        {
            // The page comparison can throw TransformException, which equals cannot declare, so
            // the catch below rethrows it unchecked.
            boolean equal = compareArrays(m_row, ck.m_row)
                            && compareArrays(m_col, ck.m_col);

            if (!equal)
            {
                return false;
            }

            return PageKeyHelper.pageEqual(m_hPosPage, ck.m_hPosPage);
        }
        catch (TransformException err)
        {
            throw new RuntimeException(err.getMessage(), err);
        }
    }

    private boolean compareArrays(MemberWrapper p_list1[], MemberWrapper p_list2[])
            throws TransformException
    {
        // The same reference, including both null, is equal. Otherwise a single null or a
        // different length means not equal.
        if (p_list1 == p_list2)
        {
            return true;
        }
        if (p_list1 == null || p_list2 == null)
        {
            return false;
        }
        if (p_list1.length != p_list2.length)
        {
            return false;
        }

        for (int i = 0; i < p_list1.length; i++)
        {
            // Elements match, position by position, when both are null or when equals holds.
            if (p_list1[i] == null)
            {
                if (p_list2[i] != null)
                {
                    return false;
                }
            }
            else if (!p_list1[i].equals(p_list2[i]))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        long hPosCode = PageKeyHelper.hashPage(m_hPosPage);

        if (m_row != null)
        {
            for (int i = 0; i < m_row.length; i++)
            {
                if (m_row[i] != null)
                {
                    // Adding element hashes ignores order, so rows [A,B] and [B,A] hash alike
                    // while compareArrays still tells them apart. Null elements add nothing.
                    hPosCode = hPosCode + m_row[i].hashCode();
                }
            }
        }

        if (m_col != null)
        {
            for (int i = 0; i < m_col.length; i++)
            {
                if (m_col[i] != null)
                {
                    hPosCode = hPosCode + m_col[i].hashCode();
                }
            }
        }

        // The sum runs in a long, and the cast keeps its low 32 bits.
        return (int)hPosCode;
    }
}
