package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * This object contains all of the trees for the page combinations.
 */
@Concealed
class PagedEdgeTreeMap extends HashMap<Page, List<EdgeTreeImpl>>
{
	private static final long serialVersionUID = 1L;
	private final boolean m_notPaged;
	@CodeSharingSafe("StaticField")
	private static final Page m_singlePage = new Page(null);
	private int m_edgeCount = 0;

	/**
	 * Constructor.
	 * @param notPaged - Is it a result object for a non paged cube.
	 */
	public PagedEdgeTreeMap(boolean notPaged)
	{
		super();
		m_notPaged = notPaged;
	}
	
	/**
	 * Trees are cloned with the caching flag and pages through Page.clone, so the new map shares
	 * no trees or page arrays with this one.
	 */
	public Object clone(boolean caching)
			throws CloneNotSupportedException
	{
		PagedEdgeTreeMap newMap = new PagedEdgeTreeMap(m_notPaged);
		List<EdgeTreeImpl> cubeVal = null;
		Page key = null;
		List<EdgeTreeImpl> newCubeVal = null;

		for (Map.Entry<Page, List<EdgeTreeImpl>> entry : this.entrySet())
		{
			newCubeVal = new ArrayList<EdgeTreeImpl>();
			key = entry.getKey();
			cubeVal = entry.getValue();
			for(EdgeTreeImpl tree : cubeVal)
			{
				newCubeVal.add(tree == null ? null : (EdgeTreeImpl) tree.clone(caching));
			}
			newMap.put((Page) key.clone(), newCubeVal);
		}

		return newMap;
	}
	
	/**
	 * Get the edge count for the paged tree map.
	 * @return The edge count.
	 */
	public int getEdgeCount()
	{
		return m_edgeCount;
	}
	
	/**
	 * Add a key, value set.
	 */
	public List<EdgeTreeImpl> put(Page key, List<EdgeTreeImpl> trees)
	{
		// If the trees are larger than the highest/current edge count
		// then make that the edge count.
		if(trees != null && trees.size() > m_edgeCount)
			m_edgeCount = trees.size();
		
		return super.put(key, trees);
	}
	
	/**
	 * Get the object for the specified page.
	 * @param page
	 * @return The object
	 */
	public List<EdgeTreeImpl> get(Page page)
	{
		// A non-paged map ignores the page given and always looks up the single page, which must
		// have been stored under an empty Page key.
		if(m_notPaged)
			return super.get(m_singlePage);
		else
			return super.get(page);
	}
	
	/**
	 * Is this object for a non paged cube.
	 * @return If it is a non paged cube.
	 */
	public boolean isNotPaged()
	{
		return m_notPaged;
	}
}
