package oracle.adfinternal.model.dvt.util.transform;

import java.util.Hashtable;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.BaseProjection;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.TreeNode;
import oracle.adf.model.dvt.util.transform.TreeProjection;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.javatools.annotations.Concealed;

/**
 * {@oracle.implementation}--Data access for tree projections that
 * have a cubic arrangement of the members along the edges of the
 * projection.
 */
@Concealed
public  class TreeBasedCubicDataAccess 
       extends             CommonTreeBasedCubicDataAccess 
       implements          InsertableTreeDataAccess
{
  protected TreeProjection m_projection = null;

  /**
   * Creates an instance of a TreeBasedCubicDataAccess.
   * @param projection the projection that provides the data.
   * @throws TransformException if the projection cannot be read.
   */
  public TreeBasedCubicDataAccess(TreeProjection projection ) throws TransformException
  {
    this(projection, null);
  }

  /**
   * Creates an instance of a TreeBasedCubicDataAccess.
   * @param projection the projection that provides the data.
   * @param alwaysAdd passed on when building the edge trees, or null for the default behavior.
   * @throws TransformException if the projection cannot be read.
   */
  public TreeBasedCubicDataAccess(TreeProjection projection, boolean alwaysAdd[] )
      throws TransformException
  {
    m_alwaysAdd = alwaysAdd;

    // The constructor taking only a projection reaches here with a null alwaysAdd.
    initTreeBased(projection, m_alwaysAdd);
    // Make sure all the caches are built
    getDataItems();
  }

  /**
   * Creates an instance of a TreeBasedCubicDataAccess.
   * @param projection the projection that provides the data.
   * @param qdrCaching passed on to the superclass.
   * @throws TransformException if the projection cannot be read.
   */
  public TreeBasedCubicDataAccess(TreeProjection projection, boolean qdrCaching) throws TransformException
  {
    super(qdrCaching);

    initTreeBased(projection, null);

    // Make sure all the caches are built
    getDataItems();
  }

  /**
   * Releases all resources held by the data access implementation.
   */
  public synchronized void release()
  {
    super.release();
  }

  /**
   * Returns a copy of this instance with its own copy of the layer-to-edge table.
   */
  public Object clone() throws CloneNotSupportedException
  {
    TreeBasedCubicDataAccess da = (TreeBasedCubicDataAccess) super.clone();

    // The layer-to-edge table is copied so a clone can remap layers without changing the original.
    da.setLayerEdge((Hashtable)this.getLayerEdge().clone());

    return da;
  }

  private void initTreeBased(TreeProjection projection, boolean alwaysAdd[])
      throws TransformException
  {
    // A fresh cube is created on every init, so any earlier trees are dropped.
    m_cube = new CubeImpl( new PageInfo( true ) );

    // Wrap the projection so that the data items appear as an implied measure layer.
    if ( projection.getDataItems() != null )
    {
       m_projection = new ImpliedMeasureTreeProjection( projection );
    }
    else
    {
      m_projection = projection;
    }
    // Caches are built after m_projection is chosen, so they see the wrapped layout.
    this.initCaches();

    TreeNode nodes = m_projection.getNodeTree();
    // An empty node tree leaves the cube with no edges and its trees never locked.
    if (nodes == null)
      return;

    // One stack is shared by the whole recursive build instead of one per level.
    StackPack stackPack = new StackPack(); // re-use a stack. Keeps garbage down
    // -1 for the edge and layer marks the root call, above any real edge or layer.
    buildTree(nodes, stackPack, - 1, -1, null, alwaysAdd); // Populate the Cube

    // Must call lock at some point because in getEdgeTree and buildEdgeTree
    // we are calling setEdgeTree but don't lock trees.
    m_cube.lockTrees();
  }

  protected LayerInterface getDataLayerInterface()
  {
    return m_projection.getDataLayer();
  }

  protected BaseProjection getProjection()
  {
    return m_projection;
  }

  protected TreeBasedEdgeTree getEdgeTree(TreeNode node, long slice, boolean checked) throws TransformException
  {
    int edge = this.getEdgeForLayer(node);

    TreeBasedEdgeTree et = null;
    try
    {
      et = (TreeBasedEdgeTree) super.getEdgeTree(edge, slice, checked);
    }
    catch ( EdgeOutOfRangeException e )
    {
      throw new TransformException( e.getMessage(), e );
    }

    // An edge with no tree yet gets one built on demand; it is stored for the current page only.
    if (et == null)
    {
      et = new TreeBasedEdgeTree(_getLayers(edge),
                      edge,
                      m_projection,
                      m_projection.getDataLayer().getValue(),
                      TransformUtils.getMeasList(m_projection),
                      m_projection.isNoCollapseLeaves(edge),
                      -1,
                      null);
      m_cube.setEdgeTree(edge, et, getCurrentPage());
    }
    return et;
  }

/////////// Inner Classes ////////////

  /***
   *
   * {@oracle.implementation}
   * ImpliedMeasureTreeProjection - This class wraps an existing TreeProjection and implements
   * the TreeProjection interface, passing most calls to the original TreeProjection.
   * The layout gets the data layer added to the edge holding the bottom layer, and
   * every leaf of the node tree gets the data items as its children.
   *
   */
  protected class ImpliedMeasureTreeProjection
      implements TreeProjection
  {
    protected TreeProjection m_proj = null;
    protected ImpliedMeasureTreeNode m_node = null;
    protected String m_layout[][] = null;
    protected int m_impliedMeasureEdge = -1;

    public ImpliedMeasureTreeProjection( TreeProjection proj )
    {
      m_proj = proj;
    }

    /* -----------------------------------
     HELPER methods required to construct layout
    --------------------------------------*/

    private int getLastLayerEdge( String[][] layout, LayerInterface layerInt )
        throws TransformException
    {
      if (layerInt == null)
      {
        return -1;
      }
      for ( int e = 0; e < layout.length; e++ )
      {
        // Only an edge whose last layer is this layer counts; a match on an inner layer gives -1.
        if ((layout[e] != null) && (layout[e].length > 0) && (layout[e][ layout[e].length - 1 ].equals(layerInt.getValue())))
        {
          return e;
        }
      }
      return -1;
    }

    // Return the edge having the lowest level layer
    private int findBottom() throws TransformException
    {
      String[][] layout = m_proj.getLayout();
      if (layout == null)
      {
        return -1;
      }

      // When data items are placed alone, the implied measure goes to an empty edge.
      if ( this.placeDataItemsAlone() )
      {
        // A single-edge layout gets a new edge 1 to hold the data items alone.
        if ( layout.length == 1 )
        {
          return 1;
        }
        // Only edges 0 and 1 are checked for emptiness; when neither is empty this falls through
        // to the tree walk.
        for(int i=0; i<Math.min(layout.length, 2); i++)
        {
          if ( layout[i] == null || layout[i].length == 0 )
          {
            return i;
          }
        }
      }

      return walkTree( layout, m_proj.getNodeTree() );
    }

    // Internal recursive method. Used by findBottom
    private int walkTree( String[][] layout, TreeNode currNode )
        throws TransformException
    {
      if ( currNode == null )
      {
        return -1;
      }
      int retLayerEdge = this.getLastLayerEdge( layout, currNode.getLayer() );
      if (retLayerEdge > -1)
      {
        // An edge is returned only for a leaf in an edge's last layer; other nodes keep searching
        // the children first, then the siblings.
        if ( currNode.getFirstChild() == null )
        {
          return retLayerEdge;
        }
      }
      retLayerEdge = walkTree(layout, currNode.getFirstChild());
      if (retLayerEdge == -1)
      {
        retLayerEdge = walkTree(layout, currNode.getNextSibling());
      }

      return retLayerEdge;
    }

    private int getNewLength( String[][] origLayout )
    {
      // The layout grows by one edge only when data items go alone and there was one edge,
      // matching findBottom returning 1.
      if ( this.placeDataItemsAlone() && origLayout.length == 1 )
      {
        return 2;
      }
      return origLayout.length;
    }

    private int getLength( String[][] layout, int e )
    {
      if ( layout.length > e && layout[e] != null)
      {
        return layout[e].length;
      }
      return 0;
    }

    public String[][] getLayout()
    {
      // Built once and cached; m_impliedMeasureEdge is only set as a side effect of this call.
      if ( m_layout == null )
      {
        try
        {
          int bottomLayerEdge = findBottom();
          String[][] origLayout = m_proj.getLayout();
          if ( bottomLayerEdge == -1 )
          {
            m_layout = origLayout;
          }
          else
          {
            String[][] newLayout = new String[ getNewLength( origLayout ) ][];
            for ( int e = 0; e < newLayout.length; e++ )
            {
              if ( e == bottomLayerEdge )
              {
                // The bottom edge gets one extra slot at the end for the data layer, e.g. an edge
                // with layers A, B becomes A, B, data.
                newLayout[ e ] = new String[ getLength( origLayout, e ) + 1 ];
                newLayout[ e ][ newLayout[ e ].length - 1 ] = m_proj.getDataLayer().getValue();
                m_impliedMeasureEdge = e;
              }
              else
              {
                newLayout[ e ] = new String[ getLength( origLayout, e ) ];
              }
              // getLength gives 0 for the added edge, so only original layers are copied.
              for ( int l=0; l<getLength( origLayout, e ); l++ )
              {
                newLayout[ e ][ l ] = origLayout[ e ][ l ];
              }
            }
            // Commit the new layout
            m_layout = newLayout;
          }
        }
        catch ( TransformException e )
        {
          // getLayout cannot throw a checked exception, so failures become unchecked.
          throw new RuntimeException( e.getMessage(),e);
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

    public DataCellInterface getData( Map<String, Object> keyPath)
    {
      return m_proj.getData( keyPath );
    }

    public TreeNode getNodeTree()
    {
      if ( m_node == null && m_proj.getNodeTree() != null )
      {
        m_node = new ImpliedMeasureTreeNode( m_proj.getNodeTree(), this );
      }
      return m_node;
    }


    public boolean isNoCollapseLeaves(int edge)
    {
      // The edge carrying the implied measure never collapses leaves; this is only correct after
      // getLayout has run.
      if (edge == m_impliedMeasureEdge)
      {
        return true;
      }

      return m_proj.isNoCollapseLeaves(edge);
    }

    public boolean repeats(int edge)
    {
      return m_proj.repeats(edge);
    }

  } // end ImpliedMeasureTreeProjection


  protected class ImpliedMeasureTreeNode
    implements TreeNode
  {
    protected TreeNode m_node = null;
    protected TreeNode m_child = null;
    protected ImpliedMeasureTreeNode m_sibling = null;
    protected ImpliedMeasureTreeNode m_parent = null;
    protected ImpliedMeasureTreeProjection m_proj = null;

   public ImpliedMeasureTreeNode(TreeNode node, ImpliedMeasureTreeProjection proj)
   {
     m_node = node;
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

   /***
    * This method will return a linked list of TreeNode(s),
    * one for each data item, as siblings linked to the parent.
    * @param parent - TreeNode parent of all siblings in list
    * @return - TreeNode first sibling in list
    */
   private TreeNode getMeasureChildren(TreeNode parent)
   {
     // Each leaf gets one child per data item, linked as siblings in data-item order.
     MemberInterface dataItems[] = m_proj.getDataItems();
     TreeNode retNode = null;
     TreeNodeImpl lastNode = null;
     TreeNodeImpl currNode = null;

     // This method is only reached when the projection has data items; otherwise dataItems would
     // be null.
     for(int i=0; i<dataItems.length; i++)
     {
       currNode = new TreeNodeImpl(dataItems[i], m_proj.getDataLayer(), parent);
       if ( lastNode == null )
       {
         retNode = currNode;
       }
       else
       {
         lastNode.setSibling(currNode);
       }
       lastNode = currNode;
     }

     return retNode;
   }

   public TreeNode getFirstChild()
   {
     if ( m_child == null )
     {
       // An original leaf gets the data items as its children, so every path down the tree ends in
       // a measure.
       if ( m_node.getFirstChild() == null )
       {
        m_child = getMeasureChildren( m_node );
       }
       else
       {
       m_child = new ImpliedMeasureTreeNode( m_node.getFirstChild(), m_proj);
       }
     }
     return m_child;
   }

   public TreeNode getNextSibling()
   {
     if ( m_sibling == null )
     {
       if ( m_node.getNextSibling() != null )
       {
         // Wrappers are made lazily and cached, so each node keeps one sibling and one parent
         // wrapper.
         m_sibling = new ImpliedMeasureTreeNode(m_node.getNextSibling(), m_proj);
       }
     }
     return m_sibling;
   }

   public TreeNode getParent()
   {
    if ( m_parent == null )
    {
      if ( m_node.getParent() != null )
      {
        // The parent is a new wrapper around the original parent, not the wrapper that made this
        // node.
        m_parent = new ImpliedMeasureTreeNode(m_node.getParent(), m_proj);
      }
    }
    return m_parent;
   }

  } // end class ImpliedMeasureTreeNode


} // end TreeBasedCubicDataAccess
