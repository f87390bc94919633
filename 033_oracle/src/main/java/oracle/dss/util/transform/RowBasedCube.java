package oracle.dss.util.transform;

import java.util.ArrayList;

import oracle.dss.util.LayerSortInfo;
import oracle.javatools.annotations.Concealed;

/**
 * Cube built from a <code>ResultTable</code>, with one <code>BaseNode</code>
 * per layer of each edge of the projection layout.
 * <p>
 * @see Cube
 */

@Deprecated
@Concealed
public class RowBasedCube extends Cube
{

  protected ArrayList<QDRLite> m_realQDRs = null;

  protected ResultTable m_rt = null;
  protected BaseNode[][] m_nodes = null;
  protected String[] m_measList = null;

/**
  * @undocumented
  */
  public RowBasedCube()
  {
    // The descriptor list is created by every constructor so getRealQDRs never returns null.
    m_realQDRs = new ArrayList<QDRLite>();
  }
  
  /**
   * @undocumented
   * Constructor for a cube without data.
   * @param pageInfo <code>PageInfo</code> containing the edges of the page
   *                 currently being viewed
   */
  public RowBasedCube(PageInfo pageInfo)
  {
    super(pageInfo);
    m_realQDRs = new ArrayList<QDRLite>();
  }

  /**
   * Constructor to generate the cube structure for the specified
   * <code>ResultTable</code> object
   * @param rt <code>ResultTable</code> object used to generate this cube
   * @param cache <code>Cache</code> object
   * @param alwaysAdd an array defined for each edge stating whether information
   * that is labeled for "always add" would be included for that edge or not
   * @param keepNulls flag to determine if NULL members in the data should be
   * kept or removed
   * @param pageInfo a <code>PageInfo</code> holding the page currently being viewed
   * @param sortInfo an array defined for each layer stating the sort order of
   * the members in a layer
   * @exception oracle.dss.util.transform.TransformException
   */
  public RowBasedCube(ResultTable rt, Cache cache, boolean[] alwaysAdd,
                      boolean keepNulls,
                      PageInfo pageInfo, LayerSortInfo[] sortInfo)
                      throws TransformException
  {
    super(pageInfo);
    m_realQDRs = new ArrayList<QDRLite>();
    // Uses the start page of the given page info for the initial build.
    setup(rt, cache, alwaysAdd, keepNulls, pageInfo.getStartPage(), sortInfo);
  }

  /**
   * Constructor to generate the cube structure for the specified
   * <code>ResultTable</code> object, using a new <code>PageInfo</code>
   * @param rt <code>ResultTable</code> object used to generate this cube
   * @param cache <code>Cache</code> object
   * @param alwaysAdd an array defined for each edge stating whether information
   * that is labeled for "always add" would be included for that edge or not
   * @param keepNulls flag to determine if NULL members in the data should be
   * kept or removed
   * @exception oracle.dss.util.transform.TransformException
   */
  public RowBasedCube(ResultTable rt, Cache cache, boolean[] alwaysAdd,
                      boolean keepNulls)
                      throws TransformException
  {
    // A fresh page info is used and no layer sort order is applied.
    this(rt, cache, alwaysAdd, keepNulls, new PageInfo(), null);
  }

  /**
   * Clones a row-based cube, copying the query descriptor list and the
   * node and measure arrays.
   *
   * @exception java.lang.CloneNotSupportedException
   *
   * @return <code>Object</code>
   */
  @Override public Object clone() throws CloneNotSupportedException
  {
    RowBasedCube newCube = (RowBasedCube)super.clone();
    // The descriptor list is copied so adding to one cube does not affect the other; the contained
    // descriptors are shared.
    newCube.m_realQDRs = (ArrayList<QDRLite>)m_realQDRs.clone();
    // Node and measure arrays are shallow copies; they stay null when the cube was not set up.
    newCube.m_nodes = m_nodes == null ? null : m_nodes.clone();
    newCube.m_measList = m_measList == null ? null : m_measList.clone();

    return newCube;
  }

  /**
   * @param caching <code>boolean</code> passed to the superclass clone
   * @undocumented
   * Clone this cube, copying the node and measure arrays
   *
   * @exception java.lang.CloneNotSupportedException
   *
   * @return <code>Cube</code>
   */
  @Override public Object clone(boolean caching) throws CloneNotSupportedException
  {
    // This variant leaves the descriptor list as the superclass clone sets it, unlike clone().
    RowBasedCube newCube = (RowBasedCube)super.clone(caching);
    newCube.m_nodes = m_nodes == null ? null : m_nodes.clone();
    newCube.m_measList = m_measList == null ? null : m_measList.clone();

    return newCube;
  }
  
  /**
   * Getter method to return the real query descriptors of this cube
   *
   * @return <code>ArrayList</code>
   */
  @Override public ArrayList<QDRLite> getRealQDRs()
  {
    return m_realQDRs;
  }

  /**
   * Method used to generate the cube structure for the specified
   * <code>ResultTable</code> object
   * @param rt <code>ResultTable</code>
   * @param cache <code>Cache</code>
   * @param alwaysAdd an array defined for each edge stating whether information
   * that is labeled for "always add" would be included for that edge or not
   * @exception oracle.dss.util.transform.TransformException
   */
  private void setup(ResultTable rt, Cache cache,
                     boolean[] alwaysAdd, boolean keepNulls,
                     Page page, LayerSortInfo[] sortInfo) throws TransformException
  {
    // With no result table the cube stays empty, and methods that use m_nodes, such as
    // getEdgeCount, then fail.
    if (rt == null)
    {
      return;
    }

    m_rt = rt;
    // The projection must be present here, so a result table built from an iterator alone cannot
    // be used.
    String[][] layout = rt.getProjection().getLayout();
    int edgeCount = layout.length;

    // The edge count is read before this check, but no edge arrays are built when there is no data
    // table.
    if(rt.getDataTable() == null) {
      return;
    }
    
    m_hasEdge = new boolean[edgeCount];
    m_nodes = new BaseNode[edgeCount][];

    m_measList = TransformUtils.getMeasList(m_rt.getProjection());

    for (int e=0; e<edgeCount; e++)
    {
      // A null layout entry leaves that edge marked absent with no nodes.
      if (layout[e] != null )
      {
        m_hasEdge[e] = true;
        m_nodes[e] = new BaseNode[layout[e].length];
        for (int layer=0; layer<m_nodes[e].length; layer++)
        {
          m_nodes[e][layer] = new BaseNode(layout[e][layer]);
        }

        // only page edges get their tree here
        if (e > 1)
        {
          setEdgeTree(e, page);
        }
      }
    }

    // Data is walked only after every edge has its nodes, since the trees are built from them.
    walkData(rt, cache, page, alwaysAdd, keepNulls, sortInfo);
  }
  
  /**
   * Method used to attach a <code>RowBasedEdgeTree</code> to the specified
   * edge in this <code>Cube</code>.
   *
   * @param edge <code>int</code>
   * @param page <code>Page</code>
   * @return <code>EdgeTree</code>
   * @exception oracle.dss.util.transform.TransformException
   * @undocumented
   */
  protected EdgeTree setEdgeTree(int edge, Page page) throws TransformException
  {
    // The tree shares this cube's node array for the edge and the shared measure list.
    RowBasedEdgeTree et = new RowBasedEdgeTree(m_nodes[edge],
                                               m_rt.getProjection().getDataLayer(),
                                               m_measList,
                                               m_rt.getProjection(), edge);
    super.setEdgeTree(edge, et, page);

    return et;
  }

  /**
   * Method used to add information to the cube for the given
   * <code>ResultTableInsert</code> objects
   * @param rti array of <code>ResultTableInsert</code> objects used to add
   * information to the cube
   * @param cache <code>Cache</code>
   * @exception oracle.dss.util.transform.TransformException
   */
  protected void addIn(ResultTableInsert[] rti, Cache cache,
                       boolean[] alwaysAdd, boolean keepNulls, Page page)
                       throws TransformException
  {
    if (rti == null)
    {
      return;
    }
    // Each insert unlocks its affected tree before its data is walked; all trees are locked again
    // once at the end.
    for (int i=0; i<rti.length; i++)
    {
      unlockTrees(rti[i].getEdgeInserts(false), page);
      walkData(rti[i], cache, page, alwaysAdd, keepNulls, null);
    }
    lockTrees();
  }

  /**
   * Method used to unlock the trees affected by a data insert: edge 0 first,
   * then edge 1, and otherwise the page tree
   * @param edgeInserts an array containing the edges of the data insert
   * @param page the page currently being viewed
   * @exception oracle.dss.util.transform.TransformException
   */
  protected void unlockTrees(InsertInfo[] edgeInserts, Page page)
                             throws TransformException
  {
    if (getEdgeTree(0, page) != null)
    {
      // The first tree that accepts the unlock stops the search, so at most one of edge 0, edge 1
      // or the page tree is unlocked.
      if (getEdgeTree(0, page).unlock(getColumn(edgeInserts, 0))) {
        return;
      }
    }

    if (getEdgeTree(1, page) != null)
    {
      if (getEdgeTree(1, page).unlock(getColumn(edgeInserts, 1))) {
        return;
      }
    }

    super.unlockPageTree(edgeInserts);
  }

  @Override public int getEdgeCount()
  {
    // Counts layout edges, including absent ones; fails before setup has built m_nodes.
    return m_nodes.length;
  }
}
