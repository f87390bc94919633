/*
 * Builds a cube from a row-based ResultTable. setup reads the projection layout, creates one
 * BaseNode per layer on each non-null edge, makes row-based edge trees for edges past the first
 * two, then fills the cube through walkData. addIn later merges each ResultTableInsert: it unlocks
 * the trees for edges 0 and 1 before walking each insert, and locks the trees once after all
 * inserts. The clone methods give the copy its own node and measure arrays.
 */
package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;

import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.LayerSortInfo;
import oracle.javatools.annotations.Concealed;

/**
*
* A Cube implemented to handle row based projections.
*
*/
@Concealed
class RowBasedCube extends CubeImpl
{

  public RowBasedCube()
  {
  }

  public RowBasedCube(PageInfo pageInfo)
  {
    super(pageInfo);
  }

  public RowBasedCube(ResultTable rt,
                     Cache cache,
                     boolean alwaysAdd[],
                     boolean keepNulls,
                     PageInfo pageInfo,
                     LayerSortInfo sortInfo[]) throws TransformException
  {
    super(pageInfo);
    // The start page from pageInfo is the page that is populated, and sortInfo may be null.
    setup(rt, cache, alwaysAdd, keepNulls, pageInfo.getStartPage(), sortInfo);
  }

  public RowBasedCube(ResultTable rt,
                     Cache cache,
                     boolean alwaysAdd[],
                     boolean keepNulls) throws TransformException
  {
    // Delegates with a default PageInfo and no sort information.
    this(rt, cache, alwaysAdd, keepNulls, new PageInfo(), null);
  }

  public Object clone() throws CloneNotSupportedException
  {
    RowBasedCube newCube = (RowBasedCube) super.clone();
    newCube.m_realQDRs = (ArrayList)m_realQDRs.clone();
    // Array clone is shallow, so the per-edge layer arrays and their BaseNodes stay shared with
    // the original cube.
    newCube.m_nodes = m_nodes == null ? null : (BaseNode[][])m_nodes.clone();
    newCube.m_measList = m_measList == null ? null : (String[])m_measList.clone();
    return newCube;
  }

  /**
  * Returns a copy of this cube with its own node and measure arrays.
  * <p>
  * @param caching passed on to the superclass clone.
  * @return a clone of this instance.
  * @exception CloneNotSupportedException if cloning is not supported.
  */
  public Object clone(boolean caching) throws CloneNotSupportedException
  {
    RowBasedCube newCube = (RowBasedCube) super.clone(caching);
    newCube.m_nodes = m_nodes == null ? null : (BaseNode[][])m_nodes.clone();
    newCube.m_measList = m_measList == null ? null : (String[])m_measList.clone();
    return newCube;
  }

  public ArrayList<QDRLite> getRealQDRs()
  {
    return m_realQDRs;
  }

  private void setup(ResultTable rt,
                     Cache cache,
                     boolean alwaysAdd[],
                     boolean keepNulls,
                     Page page,
                     LayerSortInfo sortInfo[]) throws TransformException
  {
    // With a null table nothing is stored and the cube stays empty.
    if (rt == null)
      return;
    m_rt = rt;
    String array[][] = rt.getProjection().getLayout();
    int maxEdges = array.length;
    // m_rt is already set at this point, but without a data table no edges, nodes or measures are
    // built.
    if (rt.getDataTable() == null)
      return;

    // The edge count comes from the layout length, and edges whose layout entry is null keep
    // hasEdge false and a null m_nodes slot.
    this.setHasEdge(new boolean[maxEdges]);
    m_nodes = new BaseNode[maxEdges][];
    m_measList = TransformUtils.getMeasList(m_rt.getProjection());

    for (int e = 0; e < maxEdges; e++)
    { // Walk the cube dimensions, convert each to Tree data structure
      if (array[e] != null)
      {
        getHasEdge()[e] = true;
        m_nodes[e] = new BaseNode[array[e].length];
        for (int layer = 0; layer < m_nodes[e].length; layer++)
          m_nodes[e][layer] = new BaseNode(array[e][layer]);
        // Trees are created here only for edges after the first two. For example, with three
        // non-null edges only edge 2 gets a RowBasedEdgeTree before walkData runs.
        if (e>1)
          this.setEdgeTree(e, page);
      }
    }
    // Only this initial walk receives sortInfo, because addIn passes null.
    walkData(rt, cache, page, alwaysAdd, keepNulls, true, sortInfo);
  }

  protected EdgeTreeImpl setEdgeTree(int edge, Page page) throws TransformException
  {
    // The tree is built from this edge's layer nodes together with the projection's data layer and
    // measure list.
    RowBasedEdgeTree et = new RowBasedEdgeTree(m_nodes[edge],
                                               m_rt.getProjection().getDataLayer(),
                                               m_measList,
                                               m_rt.getProjection(),
                                               edge);

    super.setEdgeTree(edge, et, page);
    return et;
  }

  protected void addIn(ResultTableInsert rti[],
                       Cache cache,
                       boolean alwaysAdd[],
                       boolean keepNulls,
                       Page page) throws TransformException
  {
    if (rti == null)
      return;
    for (int i = 0; i < rti.length; i++)
    {
      // Each insert's edge inserts unlock the trees before its rows are walked, and the trees are
      // locked only once, after the whole array.
      unlockTrees(rti[i].getEdgeInserts(false), page);
      walkData(rti[i], cache, page, alwaysAdd, keepNulls, true, null);
    }
    lockTrees();
  }

  protected void unlockTrees(InsertInfo edgeInserts[], Page page) throws TransformException
  {
    // Edge 0 is tried first, and if its unlock returns true, edge 1 is left untouched.
    if (getEdgeTree(0, page) != null)
      if (getEdgeTree(0, page).unlock(getColumn(edgeInserts, 0)))
        return;
    if (getEdgeTree(1, page) != null)
      if (getEdgeTree(1, page).unlock(getColumn(edgeInserts, 1)))
        return;
  }

  public int getEdgeCount()
  {
    // This counts every layout edge, including edges whose layout was null.
    return m_nodes.length;
  }

  private ResultTable m_rt = null;
  private ArrayList<QDRLite> m_realQDRs = new ArrayList<QDRLite>();
  private BaseNode[][] m_nodes = null;
  private String[] m_measList = null;
}
