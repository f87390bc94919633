package oracle.dss.util.transform;

import java.util.Hashtable;
import java.util.Map;

import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.InsertableTreeDataAccess;
import oracle.javatools.annotations.Concealed;

/**
 * Tree-based cubic data access implementation.
 * 
 * @deprecated ADF DataVisualization Components' specific APIs are deprecated.
 */
@Deprecated
@Concealed
public class TreeBasedCubicDataAccess extends CommonTreeBasedCubicDataAccess
  implements
    InsertableTreeDataAccess
{
  protected TreeProjection m_projection = null;

  public TreeBasedCubicDataAccess(TreeProjection projection)
    throws TransformException
  {
    this(projection, null);
  }

  public TreeBasedCubicDataAccess(TreeProjection projection,
    boolean[] alwaysAdd) throws TransformException
  {
    m_alwaysAdd = alwaysAdd;
    initTreeBased(projection, m_alwaysAdd);
    getDataItems();
  }

  public TreeBasedCubicDataAccess(TreeProjection projection,
    boolean qdrCaching) throws TransformException
  {
    super(qdrCaching);
    initTreeBased(projection, null);
    getDataItems();
  }

  public void insert(oracle.adf.model.dvt.util.transform.TreeNode[] tn)
  {
  }

  public synchronized void release()
  {
    super.release();
  }

  public Object clone() throws CloneNotSupportedException
  {
    TreeBasedCubicDataAccess da = (TreeBasedCubicDataAccess) super.clone();
    // super.clone() is shallow, so the layer-to-edge table is cloned to keep the copy's later
    // changes apart from this one's.
    da.m_layerEdge = (Hashtable) m_layerEdge.clone();
    return da;
  }

  // Build the cube tree from the given projection and fill in the cube
  // structures.
  private void initTreeBased(TreeProjection projection, boolean[] alwaysAdd)
    throws TransformException
  {
    m_cube = new Cube(new PageInfo(true));

    // When the projection has data items it is wrapped, so they show up as an implied measure
    // layer under the deepest layer.
    if (projection.getDataItems() != null)
      m_projection = new ImpliedMeasureTreeProjection(projection);
    else
      m_projection = projection;

    initCaches();
    TreeNode nodes = m_projection.getNodeTree();
    // An empty node tree leaves the cube without trees; lockTrees() is then never called.
    if (nodes == null)
      return;
    StackPack stackPack = new StackPack();

    buildTree(nodes, stackPack, -1, -1L, null, alwaysAdd);
    // The trees are locked only after buildTree has filled them in.
    m_cube.lockTrees(); //lock the tree
  }

  protected LayerInterface getDataLayerInterface()
  {
    return m_projection.getDataLayer();
  }

  protected BaseProjection getProjection()
  {
    return (BaseProjection) m_projection;
  }

  /**
   *  This method will return the edge tree for the edge of a node, creating
   *  it if it does not exist yet.
   *
   * @param node
   *           The node whose layer determines the edge.
   * @param slice
   *           The slice to look at.
   * @param checked
   *           Passed on to the lookup of an existing edge tree.
   * @return TreeBasedEdgeTree
   *          The edge tree for an axis.
   */
  protected TreeBasedEdgeTree getEdgeTree(TreeNode node, long slice,
    boolean checked) throws TransformException
  {
    int edge = getEdgeForLayer(node);
    TreeBasedEdgeTree et = null;
    // an edge beyond the edge count is reported as a TransformException
    try
    {
      // A null result means no tree has been built for this edge on the current page yet.
      et = (TreeBasedEdgeTree) super.getEdgeTree(edge, slice, checked);
    }
    catch (EdgeOutOfRangeException e)
    {
      throw new TransformException(e.getMessage(), e);
    }
    // not built yet, so do it.
    if (et == null)
    {
      // Builds the tree on first request and stores it in the cube for the current page, so later
      // calls reuse it.
      et = new TreeBasedEdgeTree(_getLayers(edge), edge,
        (TreeProjection) m_projection, m_projection.getDataLayer().getValue(),
        TransformUtils.getMeasList((TreeProjection) m_projection), ((TreeProjection) m_projection).isNoCollapseLeaves(edge), -1L, null);
      m_cube.setEdgeTree(edge, et, getCurrentPage());
    }
    return et;
  }

  /**
   * This class represents a projection where the data items are placed as an
   * implied measure layer below the last layer.
   */
  protected class ImpliedMeasureTreeProjection
    implements
      TreeProjection
  {
    protected TreeProjection m_proj;
    protected ImpliedMeasureTreeNode m_node;
    protected String[][] m_layout;
    protected int m_impliedMeasureEdge;

    /**
     * Creates a new instance of <code>ImpliedMeasureTreeProjection</code>
     * @param proj the projection.
     */
    public ImpliedMeasureTreeProjection(TreeProjection proj)
    {
      m_proj = proj;
      m_node = null;
      m_layout = null;
      m_impliedMeasureEdge = -1;
    }

    private int getLastLayerEdge(String[][] layout, LayerInterface layerInt)
      throws TransformException
    {
      if (layerInt == null)
        return -1;
      // The edge whose last layout entry names this layer; layers that are not last on an edge
      // give -1.
      for (int e = 0; e < layout.length; e++)
      {
        if ((layout[e] != null) && (layout[e].length > 0)
          && (layout[e][layout[e].length - 1].equals(layerInt.getValue())))
        {
          return e;
        }
      }
      return -1;
    }

    private int findBottom() throws TransformException
    {
      // get the layout
      String[][] layout = m_proj.getLayout();
      if (layout == null)
        return -1;
      // With data items placed alone, a layout with a single edge sends them to a new edge 1;
      // otherwise the first null or empty edge among the first two is used.
      if (placeDataItemsAlone())
      {
        if (layout.length == 1)
          return 1;
        for (int i = 0; i < Math.min(layout.length, 2); i++)
        {
          if ((layout[i] == null) || (layout[i].length == 0))
            return i;
        }
      }

      // Falls back to the edge holding the first leaf, found depth first, whose layer ends an edge
      // in the layout.
      return walkTree(layout, m_proj.getNodeTree());
    }

    private int walkTree(String[][] layout, TreeNode currNode)
      throws TransformException
    {
      if (currNode == null)
        return -1;
      // is curr node at the last layer?
      int retLayerEdge = getLastLayerEdge(layout, currNode.getLayer());
      // A node is the bottom only when its layer is last on an edge and it has no children.
      if ((retLayerEdge > -1) && (currNode.getFirstChild() == null))
      {
        return retLayerEdge; // last level in the tree
      }

      // not at the lowest level
      retLayerEdge = walkTree(layout, currNode.getFirstChild()); // look for children
      return (retLayerEdge == -1) ? walkTree(layout, currNode.getNextSibling())
        : retLayerEdge; // otherwise, look at the next sibling
    }

    private int getNewLength(String[][] origLayout)
    {
      // Matches findBottom returning 1 for a one-edge layout, so the layout grows to two edges.
      if (placeDataItemsAlone() && (origLayout.length == 1))
        return 2;
      return origLayout.length;
    }

    private int getLength(String[][] str, int e)
    {
      if ((str.length > e) && (str[e] != null))
        return str[e].length;
      else
        return 0;
    }

    public String[][] getLayout()
    {
      if (m_layout == null)
      {
        try
        {
          // Computed once and cached; -1 keeps the original layout and leaves m_impliedMeasureEdge
          // at -1.
          int bottomLayerEdge = findBottom();
          String[][] origLayout = m_proj.getLayout();
          if (bottomLayerEdge == -1)
            m_layout = origLayout;
          else
          {
            String[][] newLayout = new String[getNewLength(origLayout)][];
            for (int e = 0; e < newLayout.length; e++)
            {
              if (e == bottomLayerEdge)
              {
                // The bottom edge gets one extra slot at its end for the data layer, e.g.
                // {"A","B"} becomes {"A","B",dataLayer}.
                newLayout[e] = new String[getLength(origLayout, e) + 1];
                newLayout[e][newLayout[e].length - 1] = m_proj.getDataLayer()
                  .getValue();
                m_impliedMeasureEdge = e;
              }
              else
              {
                newLayout[e] = new String[getLength(origLayout, e)];
              }
              for (int l = 0; l < getLength(origLayout, e); l++)
              {
                newLayout[e][l] = origLayout[e][l];
              }
            }
            m_layout = newLayout;
          }
        }
        catch (TransformException e)
        {
          // getLayout cannot throw the checked exception, so it is rethrown unchecked.
          throw new RuntimeException(e.getMessage(), e);
        }
      }
      return m_layout;
    }

    public LayerInterface getDataLayer()
    {
      return m_proj.getDataLayer();
    }

    public MemberInterface[] getDataItems()
    {
      return m_proj.getDataItems();
    }

    public boolean placeDataItemsAlone()
    {
      return m_proj.placeDataItemsAlone();
    }

    public DataCellInterface getData(Map<String, Object> keyPath)
    {
      return m_proj.getData(keyPath);
    }

    public TreeNode getNodeTree()
    {
      if ((m_node == null) && (m_proj.getNodeTree() != null))
        m_node = new ImpliedMeasureTreeNode(m_proj.getNodeTree(), this);
      return m_node;
    }

    public boolean isNoCollapseLeaves(int edge)
    {
      // Leaves on the implied measure edge are never collapsed. The edge is set only by
      // getLayout(), so it stays -1 until getLayout() has run.
      if (edge == m_impliedMeasureEdge)
        return true;
      return m_proj.isNoCollapseLeaves(edge);
    }

    public boolean repeats(int edge)
    {
      return m_proj.repeats(edge);
    }
  }

  /**
   * This class represents a tree node where the data items are inserted as
   * children below the last layer.
   */
  protected class ImpliedMeasureTreeNode
    implements
      TreeNode
  {
    protected TreeNode m_node;
    protected TreeNode m_child;
    protected ImpliedMeasureTreeNode m_sibling;
    protected ImpliedMeasureTreeNode m_parent;
    protected ImpliedMeasureTreeProjection m_proj;

    /**
     * Creates a new instance of <code>ImpliedMeasureTreeNode</code>.
     * @param node the node.
     * @param proj the projection.
     */
    public ImpliedMeasureTreeNode(TreeNode node, ImpliedMeasureTreeProjection proj)
    {
      m_node = node;
      m_child = null;
      m_sibling = null;
      m_parent = null;
      m_proj = proj;
    }

    public MemberInterface getMember()
    {
      return m_node.getMember();
    }

    public LayerInterface getLayer()
    {
      return m_node.getLayer();
    }

    private TreeNode getMeasureChildren(TreeNode parent)
    {
      MemberInterface[] dataItems = m_proj.getDataItems();
      // create the children
      TreeNode retNode = null;

      TreeNodeImpl lastNode = null;
      TreeNodeImpl currNode = null;
      // dataItems must be non-null here; an empty array gives null, meaning no children.
      for (int i = 0; i < dataItems.length; i++)
      {
        currNode = new TreeNodeImpl(dataItems[i], m_proj.getDataLayer(), parent);
        if (lastNode == null)
          retNode = currNode;
        else
          lastNode.setSibling(currNode);
        lastNode = currNode;
      }
      return retNode;
    }

    public TreeNode getFirstChild()
    {
      if (m_child == null)
      {
        // Every leaf of the wrapped tree gets one child per data item, in data item order.
        if (m_node.getFirstChild() == null)
        {
          // insert one tree node for each measured data item
          m_child = getMeasureChildren(m_node);
        }
        else
          m_child = new ImpliedMeasureTreeNode(m_node.getFirstChild(), m_proj);
      }
      return m_child;
    }

    public TreeNode getNextSibling()
    {
      if ((m_sibling == null) && (m_node.getNextSibling() != null))
        m_sibling = new ImpliedMeasureTreeNode(m_node.getNextSibling(), m_proj);
      return m_sibling;
    }

    public TreeNode getParent()
    {
      if ((m_parent == null) && (m_node.getParent() != null))
        m_parent = new ImpliedMeasureTreeNode(m_node.getParent(), m_proj);
      return m_parent;
    }
  }
}
