package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oracle.dss.util.LayerSortInfo;
import oracle.dss.util.transform.total.TotalRow;
import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * A cube has ...
 *   edge 0: column
 *   edge 1: row
 *   edge 2: first page edge
 *   edge 3: second page edge
 *   edge 4: ...
 * Column and row edge trees are kept per page; page edge trees are shared.
 *
 */
@Deprecated
@Concealed
public class Cube implements Cloneable
{
  @CodeSharingSafe("StaticField")
  protected static final TransformUtils.NullMarker m_nullMarker = new TransformUtils.NullMarker();

  private Hashtable<Integer, Boolean> m_isOutline = new Hashtable<Integer, Boolean>(); // outline for each edge
  private boolean m_outlineChecked = false;

  /**
   * Main cube: the column and row edge trees (edges 0 and 1) for each page.
   *
   * m_pages are the page edge trees (edges 2 and up)
   */
  protected PagedEdgeTreeMap m_mainCube = null;
  protected List<EdgeTree> m_pages = new ArrayList<EdgeTree>();

  protected boolean[] m_hasEdge = null;

  public Cube()
  {
    this(new PageInfo());
  }

  public Cube(PageInfo pageInfo)
  {
    m_mainCube = new PagedEdgeTreeMap(pageInfo.isConstantCube());
  }

  public Object clone() throws CloneNotSupportedException
  {
    Cube newCube = null;
    try
    {
      // The copy is built through the public no-argument constructor, so a subclass without one
      // makes clone fail.
      newCube = (Cube)getClass().getConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new CloneNotSupportedException(e.getMessage());
    }
    newCube.m_isOutline = (Hashtable)m_isOutline.clone();
    newCube.m_outlineChecked = m_outlineChecked;
    newCube.m_mainCube = (PagedEdgeTreeMap)m_mainCube.clone();
    // Only the list is copied; page edge trees are shared with the original.
    newCube.m_pages = (List)((java.util.ArrayList)m_pages).clone();

    if ( m_hasEdge != null )
      newCube.m_hasEdge = (boolean[])m_hasEdge.clone();

    return newCube;
  }

  public void clear()
  {
    m_mainCube.clear();
    m_pages.clear();
  }

  public Object clone(boolean caching) throws CloneNotSupportedException
  {
    Cube cube = null;
    try
    {
      cube = (Cube)getClass().getConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new CloneNotSupportedException(e.getMessage());
    }

    cube.m_mainCube = (PagedEdgeTreeMap)m_mainCube.clone(caching);
    for ( EdgeTree tree : m_pages )
    {
      try
      {
        // Unlike clone(), this path copies each page edge tree as well.
        cube.m_pages.add((EdgeTree)tree.clone(caching));
      }
      catch (CloneNotSupportedException e)
      {
        throw new TransformRuntimeException(e.getMessage(), e);  
      }
    }
    cube.m_isOutline = (Hashtable)m_isOutline.clone();

    if ( m_hasEdge != null )
      cube.m_hasEdge = (boolean[])m_hasEdge.clone();

    return cube;
  }

  public void release()
  {
    // The outline map is discarded here, so after release only a fresh isOutline scan that
    // replaces the map makes this cube usable again; with m_outlineChecked still true, isOutline
    // would fail.
    m_isOutline.clear();
    m_isOutline = null;

    for ( EdgeTree tree : m_pages )
      if ( tree != null )
        tree.release();

    List<EdgeTree> cubeVal = null;
    Page key = null;

    for ( Map.Entry<Page, List<EdgeTree>> entry : m_mainCube.entrySet() )
    {
      key = entry.getKey();
      cubeVal = entry.getValue();

      for ( EdgeTree tree : cubeVal )
        if ( tree != null )
          tree.release();
    }
  }

  /**
   * returns whether the edge tree of the given edge is an outline.
   * @param edge index of edge being queried about; -1 asks whether any edge is an outline
   * @return  true if the edge tree is an outline
   */
  protected boolean isOutline(int edge)
  {
    // Results are computed once and then served from the map; an edge with no non-null tree has no
    // entry, so asking for it unboxes null and throws.
    if ( m_outlineChecked )
      return m_isOutline.get(edge).booleanValue();

    m_isOutline = new Hashtable<Integer, Boolean>();
    boolean outline;
    boolean anyOutline = false;

    for ( EdgeTree tree : m_pages )
    {
      if ( tree != null )
      {
        outline = tree.isOutline();
        if ( outline )
          anyOutline = true;
        m_isOutline.put(new Integer(tree.getEdge()), new Boolean(outline));
      }
    }

    List<EdgeTree> cubeVal = null;
    Page key = null;
    List<EdgeTree> newCubeVal = null;

    // Main cube trees for every page write to the same edge key, so the stored flag for edges 0
    // and 1 is whichever page is visited last.
    for ( Map.Entry<Page, List<EdgeTree>> entry : m_mainCube.entrySet() )
    {
      key = entry.getKey();
      cubeVal = entry.getValue();

      for ( EdgeTree tree : cubeVal )
      {
        if ( tree != null )
        {
          outline = tree.isOutline();
          if ( outline )
            anyOutline = true;
          m_isOutline.put(new Integer(tree.getEdge()), new Boolean(outline));
        }
      }
    }

    m_outlineChecked = true;
    // Key -1 holds whether any edge tree, paged or main, is an outline.
    m_isOutline.put(new Integer(-1), new Boolean(anyOutline));
    return m_isOutline.get(edge).booleanValue();
  }

  /**
   * retrieves the edge tree within the main cube
   */
  public EdgeTree getEdgeTree(int edge, Page page)
  {
    if ( edge < getEdgeCount() )
    {
      // Page edges are shared across pages, so edge 2 maps to m_pages index 0 and the page
      // argument is ignored.
      if ( edge >= 2 )
        return m_pages.get(edge - 2);

      // A page with no entry in the main cube yields null rather than creating trees.
      List<EdgeTree> edgeList = m_mainCube.get(page);
      if ( edgeList != null && edge < edgeList.size() )
        return edgeList.get(edge);
    }
    return null;
  }

  /**
   * walks the data rows inserting levels into the edge trees and caching data
   */
  protected void
  walkData(ResultTable rt, Cache cache, Page page, boolean[] alwaysAdd, boolean keepNulls, LayerSortInfo[] sortInfo) throws TransformException
  {
    walkData(new ResultTableInsert(rt,null), cache, page, alwaysAdd, keepNulls, sortInfo);
  }
  private boolean _notPaged(String[][] layout, Page sortPage)
  {
    boolean pages = false;
    // A constant cube counts as not paged even when page edges carry layers.
    if ( layout.length > 2 && ! m_mainCube.isNotPaged() )
    {
      for ( int e = 2; e < layout.length; e++ )
      {
        if ( layout[e] != null && layout[e].length > 0 )
        {
          pages = true;
          break;
        }
      }
    }
    // The single column and row trees are only used when a sort page is given; with a null
    // sortPage the trees are always resolved per page inside the row loop.
    return ( sortPage != null && ( m_mainCube.isNotPaged() || ! pages ) );
  }
  protected void
  walkData(ResultTableInsert rti, Cache cache, Page sortPage, boolean[] alwaysAdd, boolean keepNulls, LayerSortInfo[] sortInfo) throws TransformException
  {
    EdgeTree.RowInfo[] column = null;
    EdgeTree.RowInfo[] row= null;
    ResultTable rt = rti.getResultTable();
    String[] measList = TransformUtils.getMeasList(rt.getProjection());
    DataTable dt = rt.getDataTable();
    String[][] layout = rt.getProjection().getLayout();
    long rowCount = dt.getRowCount();
    Row rowData = null;
    MemberWrapper[][][] pageVals = null;
    InsertInfo[] edgeInserts = rti.getEdgeInserts(true);
    InsertInfo colInsert = null;
    InsertInfo rowInsert = null;
    QDRLite[] qdrs = null;
    PageRowInfo pri = null;
    EdgeTree colEdgeTree = null;
    EdgeTree rowEdgeTree = null;
    boolean notPaged = _notPaged(layout, sortPage);
    if ( notPaged )
    {
      colEdgeTree = _getOrCreateEdgeTree(0, sortPage);
      rowEdgeTree = _getOrCreateEdgeTree(1, sortPage);
      colInsert =  colEdgeTree != null ?  InsertInfo.getEdgeInsert(edgeInserts, 0) : null;
      rowInsert =  rowEdgeTree != null ?  InsertInfo.getEdgeInsert(edgeInserts, 1) : null;
    }
    // With no rows the page edges are still walked once with a null row so each page gets its
    // column and row trees.
    if ( ! notPaged & rowCount == 0 )
    {
      pri = addPageRows(rowData, layout, edgeInserts, alwaysAdd, keepNulls, sortInfo);
      pageVals = pri.m_wrapper;
// if no real data, still create the edge trees for the pages
      for ( Page page : pri.m_pages )
      {
        if ( ! notPaged  )
        {
          colEdgeTree = _getOrCreateEdgeTree(0, page);
          rowEdgeTree = _getOrCreateEdgeTree(1, page);
        }
      }
    }
    // Each row may fan out to several pages when a page edge carries measures; every page gets the
    // same row added to its column and row trees.
    for (int r = 0; r < rowCount; r++)
    {
      rowData = dt.getRow(r);
      pri = addPageRows(rowData, layout, edgeInserts, alwaysAdd, keepNulls, sortInfo);
      pageVals = pri.m_wrapper;
      for ( Page page : pri.m_pages )
      {
        if ( ! notPaged )
        {
          colEdgeTree = _getOrCreateEdgeTree(0, page);
          rowEdgeTree = _getOrCreateEdgeTree(1, page);
          // Insert info is looked up once, on the first page that has the tree, and reused for all
          // later rows.
          if ( colInsert == null )
            colInsert =  colEdgeTree != null ?  InsertInfo.getEdgeInsert(edgeInserts, 0) : null;
          if ( rowInsert == null )
            rowInsert =  rowEdgeTree != null ?  InsertInfo.getEdgeInsert(edgeInserts, 1) : null;
        }
        if (colEdgeTree != null && layout.length > 0)
        {
          // add the row tuple to the column edge tree
          column = colEdgeTree.addRow(rowData, layout[0], colInsert, TransformUtils.alwaysAdd(alwaysAdd, 0), keepNulls, sortInfo);
        }

        if (rowEdgeTree != null && layout.length > 1)
        {
          row = rowEdgeTree.addRow(rowData, layout[1], rowInsert, TransformUtils.alwaysAdd(alwaysAdd, 1), keepNulls, sortInfo);
        }
        // generate the QDRs, one for each measure in a row
        if ( cache.m_caching )
        {
          qdrs = _getQDRs(rt.getProjection().getLayout(), pageVals, column, row);
          if ( qdrs != null && getRealQDRs() != null )
            for ( int i = 0; i < qdrs.length; i++ )
              getRealQDRs().add(qdrs[i]);
        }
        // store the location of a total row
        if ( rowData instanceof TotalRow )
        {
          ((TotalRow)rowData).setLocation(column, row, pri);
        }
        // perform member storage only for local storage or calculated values
        if ((rt.isLocalStorage() || rowData.isCalculatedValue()))
        {
          // each measure gets its own member tuple key
          MemberCacheKey cacheKey = null;

          DataCellInterface value = null;
          if ( measList != null )
            for (int m = 0; m < measList.length; m++)
            {
              // The measure axis decides which RowInfo index varies with m: row[m], column[m], or
              // the m-th page tuple.
              if ( ( row != null ) && ( row[0].hasMeasure() ) )
                // measures on row;
                // build memberkey for the measure and column tuple of the row position
                cacheKey = cache.m_memberKeyPool.getCacheKeyFromPool(getNthMeasureTuple(pageVals, 0), row[m].getValues(), column != null ?  column[0].getValues() : null );
              else if ( ( column != null ) && ( column[0].hasMeasure() ) )
                // measures on a column;
                // build memberkey for the measure and column and row tuples of the row position
                cacheKey = cache.m_memberKeyPool.getCacheKeyFromPool(getNthMeasureTuple(pageVals, 0), row != null ?  row[0].getValues() : null, column != null ?  column[m].getValues() : null );
              else
                // measures on the page or no axis at all;
                // build memberkey for the measure and column and row tuples of the row position;
                // getNthMeasureTuple can return null when there are no page values
                cacheKey = cache.m_memberKeyPool.getCacheKeyFromPool(getNthMeasureTuple(pageVals, m), row != null ?  row[0].getValues() : null, column != null ?  column[0].getValues() : null);

              value = rowData.getCell(measList[m]).getDataCellInterface();
              // store in member cache
              storeData(value, cacheKey, cache.m_dataCache);
              // put the key back into the pool
              cache.m_memberKeyPool.returnCacheKeyToPool(cacheKey);
            }
        } // member storage cache
      }
    }
  }

  protected
  PageRowInfo addPageRows(Row rowData, String[][] layout, InsertInfo[] edgeInserts, boolean[] alwaysAdd, boolean keepNulls, LayerSortInfo[] sortInfo) throws TransformException
  {
    int edgeCount = getEdgeCount();
    // Edges 0 and 1 are column and row; only edges 2 and up are page edges, e.g. 4 edges give 2
    // page slots.
    int edgeCountBeyondRow = ( edgeCount < 2 ? 0 : edgeCount-2 );
    MemberWrapper[][][] retVal = new MemberWrapper[edgeCountBeyondRow][][];
    if ( edgeCountBeyondRow == 0 )
      return new PageRowInfo();

    List<Page> pages = new ArrayList<Page>();
    pages.add(new Page());
    String[] measList = null;
    for ( int i = 0; i < retVal.length; i++ )
    {
      if ( layout.length > 1+i+1 )
      {
        EdgeTree.RowInfo[] ri = getEdgeTree(i+1+1, null).addRow(rowData, layout[1+i+1], InsertInfo.getEdgeInsert(edgeInserts, 2+i), TransformUtils.alwaysAdd(alwaysAdd, 1+i+1), keepNulls, sortInfo);
        if ( ri != null )
        {
          retVal[i] = new MemberWrapper[ri.length][];
          // More than one RowInfo means measures sit on this page edge; each measure gets its own
          // page, cloned from the first before its layer values are set.
          if ( ri.length > 1 )
          {
            measList = new String[ri.length];
            try
            {
              while ( pages.size() < ri.length )
                pages.add((Page)pages.get(0).clone());
            }
            catch (CloneNotSupportedException e)
            {
              throw new TransformException(e.getMessage(), e);  
            }
          }
          for ( int m = 0; m < ri.length; m++ )
          {
            // Page edge index is i+2, matching the layout slot used for the addRow call.
            pages.get(m).setPage(1+i+1, (ri[m]).getStringValues());
            retVal[i][m] = ri[m].getValues();
            if ( ri.length > 1 )
              measList[m] = ri[m].getMeasure();
          }
        }
      }
    }
    // need to return info which we'll need for stored calculated values
    return new PageRowInfo(retVal, measList, pages);
  }

  // returns the existing edge tree, or creates one if the cube has that edge
  private EdgeTree _getOrCreateEdgeTree(int edge, Page page) throws TransformException
  {
    if ( edge < getEdgeCount() )
    {
      if ( edge >= 2 )
        return m_pages.get(edge - 2);

      List<EdgeTree> edgeList = m_mainCube.get(page);
      if ( edgeList != null && edge < edgeList.size() )
        return edgeList.get(edge);
    }
    // Creation is attempted only for edges flagged in m_hasEdge; the base setEdgeTree returns
    // null, so the base class never creates trees.
    if ( m_hasEdge != null && edge < m_hasEdge.length && m_hasEdge[edge] )
    {
      return setEdgeTree(edge, page);
    }
    return null;
  }

  protected EdgeTree
  setEdgeTree(int edge, Page page) throws TransformException
  {
    return null;
  }

  private QDRLite[]
  _getQDRs(String[][] layout, MemberWrapper[][][] pageVals, EdgeTree.RowInfo[] column, EdgeTree.RowInfo[] row) throws TransformException
  {
    if ( ( row != null ) && row.length > 0 && ( row[0].hasMeasure() ) )
    {
      // measures on row
      QDRLite[] qdrs = new QDRLite[row.length];
      for ( int m = 0; m < row.length; m++ )
      {
        qdrs[m] = _getQDR(layout, getNthMeasureTuple(pageVals, 0), row[m].getValues(), column != null ?  column[0].getValues() : null );
      }
      return qdrs;
    }
    else if ( ( column != null ) && ( column[0].hasMeasure() ) )
    {
      // measures on a column
      QDRLite[] qdrs = new QDRLite[column.length];
      for ( int m = 0; m < column.length; m++ )
      {
        qdrs[m] = _getQDR(layout, getNthMeasureTuple(pageVals, 0), row != null ?  row[0].getValues() : null, column != null ?  column[m].getValues() : null );
      }
      return qdrs;
    }
    else
    {
      // measures on the page or no axis at all
      QDRLite[] qdrs = new QDRLite[pageVals != null && pageVals.length > 0 && pageVals[0] != null ? pageVals[0].length : 0];
      for ( int m = 0; m < qdrs.length; m++ )
      {
        qdrs[m] = _getQDR(layout, getNthMeasureTuple(pageVals, m), row != null ?  row[0].getValues() : null, column != null ?  column[0].getValues() : null);
      }
      return qdrs;
    }
  }

  /**
   * return the m-th member tuple of each page edge, or an empty tuple
   * where a page edge has none
   */
  private MemberWrapper[][]
  getNthMeasureTuple(MemberWrapper[][][] pageVals, int m)
  {
    if ( pageVals == null )
      return null;
    // Missing tuples become empty arrays, so _getQDR adds no pairs for that edge instead of
    // failing.
    MemberWrapper[][] retVal = new MemberWrapper[pageVals.length][];
    for ( int e = 0; e < retVal.length; e++ )
      if ( pageVals[e] != null && pageVals[e].length > m )
        retVal[e] = pageVals[e][m];
      else 
        retVal[e] = new MemberWrapper[0];
    return retVal;
  }

  private QDRLite
  _getQDR(String[][] layout, MemberWrapper[][] pages, MemberWrapper[] row, MemberWrapper[] col) throws TransformException
  {
    QDRLite qdr = new QDRLite();
    // page edges start at edge 2
    if ( pages != null )
      for ( int e = 2; e < pages.length+2; e++ )
        if ( pages[e-2] != null )
          for ( int l = 0; l < pages[e-2].length; l++ )
            qdr.addDimMemberPair(layout[e][l], pages[e-2][l].getValue());
    if ( row != null )
      for ( int l = 0; l < row.length; l++ )
        qdr.addDimMemberPair(layout[1][l], row[l].getValue());
    if ( col != null )
      for ( int l = 0; l < col.length; l++ )
        qdr.addDimMemberPair(layout[0][l], col[l].getValue());

    return qdr;
  }

  public class PageRowInfo
  {
    protected MemberWrapper[][][] m_wrapper = null;
    protected String[] m_measList = null;
    protected List<Page> m_pages = null;

    public PageRowInfo()
    {
      this(null, null, null);
    }
    public MemberWrapper[][][] getMembers()
    {
      return m_wrapper;
    }
    public String[] getMeasures()
    {
      return m_measList;
    }

    public PageRowInfo(MemberWrapper[][][] wrapper, String[] measList, List<Page> pages)
    {
      m_wrapper = wrapper;
      m_measList = measList;
      // list contains pages for each measure
      if ( pages != null )
      {
        m_pages = pages;
      }
      else
      {
        m_pages = new ArrayList<Page>();
        m_pages.add(new Page(null));
      }
    }
  }

  public int getEdgeCount()
  {
    // Edge count is the page trees plus the main cube's edge count, so edges 0 and 1 count only as
    // the main cube reports them.
    return m_pages.size() + m_mainCube.getEdgeCount();
  }

  protected void
  setEdgeTree(int edge, EdgeTree et, Page page) throws TransformException
  {
    if ( edge >= 2 )
      _setEdge(edge-2, m_pages, et);
    else
    {
      Page myPage = null;
      try
      {
        // The page is cloned before being used as a map key so later changes to the caller's page
        // cannot alter the stored key.
        myPage = (Page)page.clone();
      }
      catch (CloneNotSupportedException e)
      {
        throw new TransformException(e.getMessage(), e);
      }
      List<EdgeTree> currMain = m_mainCube.get(myPage);
      if ( currMain == null )
        currMain = new ArrayList<EdgeTree>();
      _setEdge(edge, currMain, et);
      m_mainCube.put(myPage, currMain);
    }
  }

  private void
  _setEdge(int edge, List<EdgeTree> edgeList, EdgeTree et)
  {
    int currEdgeCount = edgeList.size();
    if ( edge < currEdgeCount )
    {
      edgeList.set(edge, et);
    }
    else 
    {
      // edge is larger than current edge count
      for ( int i = currEdgeCount; i < edge; i++ )
      {
        edgeList.add(null);
      }
      edgeList.add(et);
    }
  }
  /**
   * @return  the tree at slot 0, COLUMN
   */
  public EdgeTree
  getColumnEdgeTree(Page page)
  {
    return getEdgeTree(0, page);
  }

  /**
   * @return  the tree at slot 1, ROW
   */
  public EdgeTree
  getRowEdgeTree(Page page)
  {
    return getEdgeTree(1, page);
  }

  public void
  lockTrees()
  {
    for ( EdgeTree et : m_pages )
      if ( et != null )
        et.lock();

    List<EdgeTree> cubeVal = null;
    Page key = null;
    List<EdgeTree> newCubeVal = null;

    for ( Map.Entry<Page, List<EdgeTree>> entry : m_mainCube.entrySet() )
    {
      key = entry.getKey();
      cubeVal = entry.getValue();

      for ( EdgeTree et : cubeVal )
        if ( et != null )
          et.lock();
    }
  }

  public void
  invalidate(QDRLite[] qdr, Page page) throws TransformException
  {
    EdgeTree et = null;
    int edgeCount = getEdgeCount();
    for ( int i = 0; i < qdr.length; i++ )
    {
      for ( int e = 0; e < edgeCount; e++ )
      {
        et = getEdgeTree(e, page);
        if ( et != null )
          et.invalidate(qdr[i]);
      }
    }
  }

  public boolean
  insert(SliceInsertInfo sliceToInsert, String dataLayer, MemberInterface[] dataMemberInterfaces, Page page)  throws TransformException
  {
    EdgeTree et = null;
    int edgeCount = getEdgeCount();
    boolean inserted = false;
    for ( int e = 0; e < edgeCount; e++ )
    {
      et = getEdgeTree(e, page);
      if ( et != null )
        if ( et.insert(sliceToInsert, dataLayer, dataMemberInterfaces) )
          inserted = true;
    }
    return inserted;
  }

  public void 
  delete(QDRLite[] qdr, Page page) throws TransformException
  {
    EdgeTree et = null;
    int edgeCount = getEdgeCount();
    for ( int i = 0; i < qdr.length; i++ )
    {
      for ( int e = 0; e < edgeCount; e++ )
      {
        et = getEdgeTree(e, page);
        if ( et != null )
          et.delete(qdr[i]);
      }
    }
  }
  // list collecting the QDRs of the cached data; null in the base class
  public ArrayList<QDRLite> getRealQDRs()
  {
    return null;
  }

  /**
   * Store the data in the member data cache using a copy of the cache key from the member<br>
   * key pool.
   */
  protected void
  storeData(DataCellInterface data, MemberCacheKey cacheKey, Hashtable<MemberCacheKey, Object> memberCache)
  {
    // A null cell is stored as the shared null marker because the hashtable cannot hold null and a
    // missing key means misaligned data to the iterator.
    if (data == null)

      // insert a null marker
      // because a value of null indicates to the iterator that it doesn't have the member key (misaligned data)
      memberCache.put((MemberCacheKey)cacheKey.clone(), m_nullMarker);

    else
    {
      memberCache.put((MemberCacheKey)cacheKey.clone(), data);
    }
  }

  /**
   * @return null if no node is found, else the EdgeTreeNode of the
   *         right-most member of the tuple
   */
  private EdgeTreeNode
  _convertMemberToNode(MemberWrapper[] members)
  {
    EdgeTreeNode[] nodes = _convertMemberToNode(new MemberWrapper[][] {members});
    if (nodes == null)
      return null;
    else if (nodes.length == 0)
      return null;
    else
      return nodes[0];
  }
  private EdgeTreeNode[]
  _convertMemberToNode(MemberWrapper[][] members)
  {
    if ( members == null )
      return null;
    EdgeTreeNode[] retVal = new EdgeTreeNode[members.length];
    MemberWrapper[] edgeList = null;
    MemberWrapper member = null;
    for ( int i = 0; i < retVal.length; i++ )
    {
      edgeList = members[i];
      if ( edgeList != null && members[i].length > 0)
      {
        // The right-most member of each tuple stands for the tuple's node; empty or null tuples
        // leave a null slot.
        member = members[i][members[i].length-1];
        retVal[i] = member != null ? member.getEdgeTreeNode() : null;
      }
    }
    return retVal;
  }
// no-op in the base class
  protected void
  unlockPageTree(InsertInfo[] edgeInserts)
  {
  }
  protected String getColumn(InsertInfo[] edgeInserts, int edge)
  {
    InsertInfo info = InsertInfo.getEdgeInsert(edgeInserts, edge);
    if ( info != null )
    {
      return info.getColumn();
    }
    return null;
  }
}
