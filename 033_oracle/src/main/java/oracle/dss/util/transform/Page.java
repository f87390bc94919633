/*
 * Holds one value array per page edge: edge 2 maps to list index 0, edge 3 to index 1, and so on.
 * setPage grows the list with null gaps as needed, and getPage reads it back. A list with no
 * non-empty array is stored as null. equals and hashCode treat null and empty arrays alike, so any
 * all-empty page equals new Page(null) and hashes to 0.
 */
package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class Page
{
    // could be null if no page column
    private List<String[]> m_pageVals=null;

    public Page()
    {
        super();
    }

    public Page(List<String[]> p_pageVals)
    {
        // The caller's list itself is stored, not a copy, unless it holds no non-empty array.
        m_pageVals = _allEmpty(p_pageVals)?null:p_pageVals;
    }

    public void setPage(int p_edge, String[] p_pageVal)
    {
        // sanity check
        if(p_edge < 2)
            return;

        // page edges start at 2
        int pos=p_edge-2;

        if(m_pageVals==null)
        {

            m_pageVals = new ArrayList<String[]>();
        }

        int count=m_pageVals.size();

        // An existing slot, null or not, is overwritten in place.
        if(pos<count)
        {
            m_pageVals.set(pos, p_pageVal);
        }

        else
        {
            // Example: setPage(4, vals) on an empty page gives pos 2, so two nulls are added and
            // vals lands at index 2.
            for(int i=count;i<pos;i++)
            {
                m_pageVals.add(null); // make null list, except for the p_pageVal
            }

            m_pageVals.add(p_pageVal);
        }

        // unset if all empty
        if(_allEmpty(m_pageVals))
            m_pageVals = null;
    }

    public String[] getPage(int p_edge)
    {
        // nothing was ever set
        if(m_pageVals==null)
            return null;

        // could be a sparse matrix
        if(p_edge-2 < m_pageVals.size())
            return m_pageVals.get(p_edge-2);
        else
            return null;
    }

    public boolean isEmpty()
    {
        return _allEmpty(m_pageVals);
    }

    private boolean _allEmpty(List<String[]> p_pageVals)
    {
        String vals[]=null;

        if(p_pageVals==null)
            return true;

        for(int i=0;i<p_pageVals.size();i++)
        {
            vals = p_pageVals.get(i);
            // A null or zero-length array counts as empty.
            if(vals!=null && vals.length>0)
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object p_obj)
    {
        Page newPage = null;

        if(!(p_obj instanceof Page))
        {
            return false;
        }

        newPage = (Page)p_obj;

        // in sync, are both not set
        if(newPage.m_pageVals==null && m_pageVals==null)
            return true;

        // both all empty
        if(_allEmpty(m_pageVals) && _allEmpty(newPage.m_pageVals))
            return true;

        // if one is null, and the other was not, there is a mismatch
        if(newPage.m_pageVals==null || m_pageVals==null)
        {
            return false;
        }

        int size=m_pageVals.size();

        // there is a mismatch
        if(newPage.m_pageVals.size()!=size)
        {
            return false;
        }

        String[] arr1=null, arr2=null;

        for(int i=0;i<size;i++)
        {
            arr1 = m_pageVals.get(i);
            arr2 = newPage.m_pageVals.get(i);

            // A null entry facing a zero-length one counts as a match, mirroring hashCode, which
            // skips both.
            if((arr1==null && arr2!=null && arr2.length==0)
               || (arr1!=null && arr1.length==0 && arr2==null))
                continue;

            // Arrays.equals also treats two null arrays as equal.
            if(!Arrays.equals(arr1, arr2))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode=0;
        String val[]=null;

        if(m_pageVals!=null)
        {
            for(Iterator<String[]> iter=m_pageVals.iterator();iter.hasNext();)
            {
                val = iter.next();

                // Skipping empty entries keeps the hash the same for pages that equals treats as
                // equal.
                if(val!=null && val.length>0)
                    hashCode += Arrays.hashCode(val);
            }
        }
        return hashCode;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        if(m_pageVals!=null)
        {
            List<String[]> newPages = new ArrayList<String[]>();

            String[] val=null;

            for(Iterator<String[]> iter=m_pageVals.iterator();iter.hasNext();)
            {
                val = iter.next();

                // Each array is copied, but the strings inside it are shared with this page.
                if(val!=null)
                    newPages.add(val.clone());
                else
                    newPages.add(null);
            }
            return new Page(newPages);
        }
        return new Page(null);
    }
}
