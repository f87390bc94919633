/*
 * Hash map from Page to a list of EdgeTree objects that also records the longest list ever stored.
 * When built as not paged, the Page overload of get ignores its argument and reads the entry of
 * one shared empty page.
 */
package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Maps each {@link Page} to the list of edge trees for that page.
 * <p>
 * When the map is not paged, all lookups go to a single empty page key.
 */
@Concealed
@Deprecated
public class PagedEdgeTreeMap extends HashMap<Page, List<EdgeTree>>
{
    private static final long serialVersionUID = 1L;

    private boolean m_notPaged = false;
    @CodeSharingSafe("StaticField")
    private static final Page m_singlePage = new Page(null);

    private int m_edgeCount = 0;

    public PagedEdgeTreeMap(boolean p_notpaged)
    {
        super();
        m_notPaged = p_notpaged;
    }

    public Object clone(boolean clonedbyDataLayer) throws CloneNotSupportedException
    {
        PagedEdgeTreeMap newMap = new PagedEdgeTreeMap(m_notPaged);

        List<EdgeTree> cubeVal = null;
        Page key;
        EdgeTree tree;
        List<EdgeTree> newCubeVal = null;

        for(Iterator<Map.Entry<Page, List<EdgeTree>>> iter=entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Page, List<EdgeTree>> entry = iter.next();
            newCubeVal = new ArrayList<EdgeTree>();
            key = entry.getKey();

            cubeVal = entry.getValue();

            for(Iterator<EdgeTree> iter2=cubeVal.iterator(); iter2.hasNext();)
            {
                tree = iter2.next();
                // Each tree is cloned through its own clone with the flag passed along, and null
                // entries stay null.
                newCubeVal.add(tree==null?null:(EdgeTree)tree.clone(clonedbyDataLayer));
            }
            // Going through the overridden put recomputes the copy's edge count.
            newMap.put((Page)key.clone(), newCubeVal);
        }
        return newMap;
    }

    public int getEdgeCount()
    {
        return m_edgeCount;
    }

    @Override
    public List<EdgeTree> put(Page page, List<EdgeTree> trees)
    {
        // The count only grows, and removing an entry leaves it unchanged.
        if((trees!=null) && (trees.size() > m_edgeCount))
        {
            m_edgeCount = trees.size();
        }
        return super.put(page, trees);
    }

    /**
     *  An accessor to avoid client having to know if map is optimized for
     *   null paging.
     */
    public List<EdgeTree> get(Page page)
    {
        // This method overloads HashMap.get(Object) rather than overriding it, so calls through a
        // Map reference or with an Object-typed argument skip this redirect.
        if(m_notPaged)
        {
            return super.get(m_singlePage);
        }
        else
        {
            return super.get(page);
        }
    }

    public boolean isNotPaged()
    {
        return m_notPaged;
    }
}
