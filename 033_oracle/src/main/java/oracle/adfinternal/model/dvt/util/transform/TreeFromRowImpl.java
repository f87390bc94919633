package oracle.adfinternal.model.dvt.util.transform;

import java.util.Map;
import java.util.Vector;

import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.TreeNode;
import oracle.adf.model.dvt.util.transform.TreeProjection;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRMember;
import oracle.javatools.annotations.Concealed;

/**
 * Builds a TreeNode tree from the rows of a RowProjection. Layers are walked edge by edge, and
 * matching members share nodes unless alwaysAdd asks for a new one.
 */
@Concealed
class TreeFromRowImpl implements TreeProjection
{
  //
  // PUBLIC CONSTRUCTORS

  /**
   * Default Constructor
   */
  public TreeFromRowImpl()
  {
    this.m_node = null;
    this.m_proj = null;
    m_noCollapseLeaves = null;
  }

  /**
   * Constructor
   * 
   * @param proj RowProjection pointer
   * @param dataOnlyLayerKey key into Layout array that specifies whether that
   *          edge item is data only.
   * @param layerType The return value type for the LayerInterface when obtained
   *          from the Projections
   * @param noCollapseLeaves an array equal to the number of edges. A value of
   *          true indicates that the tree created around those edges should not
   *          have the nodes under them collapsed.
   * @param edge the desired edge, use -1 for all edges
   */
  public TreeFromRowImpl(RowProjection proj, String dataOnlyLayerKey,
                         String layerType, boolean[] noCollapseLeaves, int edge)
    throws TransformException
  {
    this(proj, dataOnlyLayerKey, layerType, noCollapseLeaves, edge, null);
  }

  /**
   * Constructor
   * 
   * @param proj RowProjection pointer
   * @param dataOnlyLayerKey key into Layout array that specifies whether that
   *          edge item is data only.
   * @param layerType The return value type for the LayerInterface when obtained
   *          from the Projections
   * @param noCollapseLeaves an array equal to the number of edges. A value of
   *          true indicates that the tree created around those edges should not
   *          have the nodes under them collapsed.
   * @param edge the desired edge, use -1 for all edges
   * @param alwaysAdd indicates edges that should always generate a tree node,
   *                  rather than reuse an already created one.
   */
  public TreeFromRowImpl(RowProjection proj, String dataOnlyLayerKey,
                         String layerType, boolean[] noCollapseLeaves, int edge,
                         boolean[] alwaysAdd)
    throws TransformException
  {
    this.m_proj = proj;
    if (layerType != null)
    {
      // The layer type string is converted once, and the converted form is what node layers are
      // later read with.
      m_layerType = TransformUtils.convertLayerMetadataMap(layerType);
    }
    m_noCollapseLeaves = noCollapseLeaves;
    // The tree is built eagerly in the constructor, so every field that buildTree reads must be
    // set before this line.
    this.m_node = buildTree(m_proj, dataOnlyLayerKey, edge, alwaysAdd);
  }

  /**
   * Constructor
   * 
   * @param proj RowProjection pointer
   * @param dataOnlyLayerKey key into Layout array that specifies whether that
   *          edge item is data only.
   * @param layerType The return value type for the LayerInterface when obtained
   *          from the Projections
   * @param noCollapseLeaves an array equal to the number of edges. A value of
   *          true indicates that the tree created around those edges should not
   *          have the nodes under them collapsed.
   */
  public TreeFromRowImpl(RowProjection proj, String dataOnlyLayerKey,
                         String layerType, boolean[] noCollapseLeaves)
    throws TransformException
  {
    this(proj, dataOnlyLayerKey, layerType, noCollapseLeaves, -1);
  }

  /**
   * Constructor
   * 
   * @param proj RowProjection pointer
   * @param dataOnlyLayerKey key into Layout array that specifies whether that
   *          edge item is data only.
   */
  public TreeFromRowImpl(RowProjection proj, String dataOnlyLayerKey)
    throws TransformException
  {
    this(proj, dataOnlyLayerKey, "layerName", null);
  }

  /**
   * Constructor
   * 
   * @param proj RowProjection pointer
   * @param dataOnlyLayerKey key into Layout array that specifies whether that
   *          edge item is data only.
   * @param layerType The return value type for the LayerInterface when obtained
   *          from the Projections
   */
  public TreeFromRowImpl(RowProjection proj, String dataOnlyLayerKey,
                         String layerType)
    throws TransformException
  {
    this(proj, dataOnlyLayerKey, layerType, null);
  }

  //
  // PUBLIC METHODS

  /**
   * Collapses a node.
   */
  public void setCollapsed(QDR qdr, boolean collapsed,
                           MemberInterface.AggregatePosition position)
    throws TransformException
  {
    // Walks the tree from the top down, matching each layer's member against
    // the QDR. The node matching the last remaining QDR entry is collapsed;
    // if a layer in the QDR has no matching node, nothing is done.

    TreeNode node = m_node;
    String layer = null;
    QDRMember member = null;
    Object memVal = null;
    // Works on a clone because matched entries are removed as the walk goes down, which leaves the
    // caller's QDR untouched.
    QDR localQDR = (QDR) qdr.clone();
    TreeNode siblingNode = null;
    while (node != null)
    {
      // Check for the case of an empty edge
      if (node.getLayer() == null)
      {
        // A node without a layer stands for an empty edge, and the walk goes straight through it.
        node = node.getFirstChild();
        continue;
      }
      layer = node.getLayer().getValue();
      member = localQDR.getDimMember(layer);
      if (member != null)
      {
        memVal = member.getData();
        boolean found = false;
        siblingNode = node;
        while (siblingNode != null)
        {
          // Assumes every sibling has a member. The top node made by buildTree has none but is
          // never reached here as a sibling.
          if (memVal.equals(siblingNode.getMember().getValue()))
          {
            localQDR.removeDimMemberPair(layer);
            // If the last one, then done! Otherwise, just continue down..
            if (localQDR.size() == 0)
            {
              // Finally found the one to collapse!
              ((CollapseableMemberImpl) siblingNode.getMember()).setCollapsed(collapsed,
                                                                              position);
              return;
            }
            node = siblingNode;
            found = true;
            break;
          }
          siblingNode = siblingNode.getNextSibling();
        }
        if (!found)
        {
          return;
        }
      }
      // Layers not named in the QDR are passed through by descending the first child only.
      node = node.getFirstChild();
    }
  }

  public boolean placeDataItemsAlone()
  {
    return false;
  }
  
  public MemberInterface[] getDataItems()
  {
    return null;
  }
  
  /**
   * Gets the data layer
   */
  public LayerInterface getDataLayer()
  {
    return (m_proj != null ? m_proj.getDataLayer() : null);
  }
  
  /**
   * @param keyPath the key path identifying the data cell
   */
  public DataCellInterface getData(Map<String, Object> keyPath)
  {
    return m_proj.getData(keyPath);
  }

  public void setRowProjection(RowProjection proj)
  {
    m_proj = proj;
  }

  public RowProjection getProjection()
  {
    return m_proj;
  }

  public void setNoCollapseLeaves(boolean[] noColl)
  {
    m_noCollapseLeaves = noColl;
  }

  public boolean[] getNoCollapseLeaves()
  {
    return m_noCollapseLeaves;
  }

  public void setNode(TreeNode node)
  {
    this.m_node = node;
  }
  
  public void setLayerType(String type)
  {
    this.m_layerType = type;
  }
  
  public String getLayerType()
  {
    return m_layerType;
  }
  
  // PROTECTED METHODS

  protected String[] getColumns(String[][] layout, String meas)
  {
    // Collects every layer name in layout order, skipping the measure layer and null edges.
    Vector cols = new Vector();
    for (int e = 0; e < layout.length; e++)
    {
      if (layout[e] != null)
      {
        for (int l = 0; l < layout[e].length; l++)
        {
          if (!layout[e][l].equals(meas))
            cols.addElement(layout[e][l]);
        }
      }
    }

    return (String[]) cols.toArray(new String[0]);
  }

  /**
   * Generates a TreeNodeImpl.
   */
  protected TreeNodeImpl generateTreeNodeImpl(MemberInterface member,
                                              long extent,
                                              TreeNodeImpl parent,
                                              LayerInterface layer,
                                              String layerType,
                                              int edge)
    throws TransformException
  {
    return new TreeNodeImpl(member, parent, layer, layerType, edge);
  }

  protected TreeNode buildTree(RowProjection proj, String dataOnlyCol, int edge,
                               boolean[] alwaysAdd)
    throws TransformException
  {
    // The root has no member, layer or parent; real nodes hang beneath it.
    TreeNodeImpl topNode = generateTreeNodeImpl(null, -1, null, null, null, edge);
    RowIterator iter = proj.getRowIterator();
    String[][] layout = proj.getLayout();
    MemberInterface[] dataItems = proj.getDataItems();
    LayerInterface meas = proj.getDataLayer();
    while (iter.nextRow())
    {
      processRow(iter, topNode, layout, meas, dataItems, proj, dataOnlyCol, 
                 edge, alwaysAdd);
    }

    return topNode;
  }

  /**
   * An identity mapping here, used so the processing order of edges can differ from their layout
   * index.
   */
  protected int getEdge(int edge)
  {
    return edge;
  }
  
  private String getLayerValue(LayerInterface layerInt)
    throws TransformException
  {
    if (layerInt == null)
      return null;
    LayerInterface tempLayerWrapper = new LayerInterfaceWrapper(layerInt, m_layerType);
    return tempLayerWrapper.getValue();
  }
  
  protected TreeNodeImpl
    processRow(RowIterator iter, TreeNodeImpl topNode, String[][] layout,
               LayerInterface measLayerInt, MemberInterface[] dataItems,
               RowProjection proj, String dataOnlyCol, int singleEdge, boolean[] alwaysAdd)
      throws TransformException
  {
    // For all edges (-1), walks from the last edge down to edge 0. Otherwise only the single edge
    // is walked.
    int startEdge = singleEdge == -1 ? layout.length - 1 : singleEdge;
    int endEdge = (singleEdge == -1 ? 0 : singleEdge);

    String meas = getLayerValue(measLayerInt);
    TreeNodeImpl node = topNode;
    boolean doneMeas = false;
    String layer = null;
    MemberInterface dataOnlyObj = (dataOnlyCol != null ? 
                                   iter.getMember(dataOnlyCol) : 
                                   null);

    boolean dataOnly = false;
    if (dataOnlyObj != null)
    {
      // Rows flagged data-only through the named column add nothing to the tree.
      dataOnly = Boolean.parseBoolean(dataOnlyObj.getValue());
    }
    if (dataOnly)
      return null;

    QDR qdr = new QDR();
    TreeNodeImpl newNode = null;
    
    for (int e = startEdge; e >= endEdge; e--)
    {
      int edge = getEdge(e);
      for (int l = 0; layout[edge] != null && l < layout[edge].length; l++)
      {
        layer = layout[edge][l];
        // A null entry ends that edge's layer list early.
        if (layer == null)
          break;
        m_repeatTable.createRepeatTableEntries(layer, iter, layout, dataItems,
                                               meas);
        // From the measure layer on, the rest of the layout is inserted once under each data item.
        // The outer loops then stop after this row.
        if (layer.equals(meas))
        {
          // "Measure" data objects may be members or the measures themselves
          // may be in the layers alone
          TreeNodeImpl measTop = node;
          QDR measQDR = null;
          if (dataItems != null)
          {
            for (int m = 0; m < dataItems.length; m++)
            {
              // Each data item starts from a copy of the QDR as it was at the measure layer, so
              // data items do not leak into each other's paths.
              measQDR = (QDR) qdr.clone();
              node = measTop;

              // Now process the dataItem member

              // Look for an existing node!
              newNode = node.findChild(dataItems[m].getValue());
              if (newNode == null)
              {
                MemberInterface mi = iter.getMember(dataItems[m].getValue());
                TreeNodeImpl tempNode = 
                  generateTreeNodeImpl(dataItems[m],
                                       (mi != null && mi.getMetadata("extent") != null ? 
                                        ((Long)mi.getMetadata("extent")).longValue() : 
                                        -1), 
                                        node,
                                        proj.getLayer(layer), m_layerType, edge);
                if (node != null)
                {
                  node.addChild(tempNode);
                }
                node = tempNode;
              }
              else
              {
                node = newNode;
              }

              LayerInterface dataLayer = this.getDataLayer();
              measQDR.addDimMemberPair(dataLayer != null ? dataLayer.getValue() : null,
                                       new QDRMember(0, dataItems[m].getValue()));

              // Now, we keep zipping down the layout!
              for (int measEdge = e; measEdge >= endEdge; measEdge--)
              {
                // On the measure's own edge, resumes just after the measure layer; lower edges
                // start at 0.
                for (int measLayer = (measEdge == e ? l + 1 : 0); 
                     layout[measEdge] != null && measLayer < layout[measEdge].length; 
                     measLayer++)
                {
                  m_repeatTable.createRepeatTableEntries(layout[measEdge][measLayer], iter,
                                                         layout, dataItems, meas);
                  int newMeasEdge = getEdge(measEdge);
                  node = processInsertion(node, layout[newMeasEdge][measLayer], newMeasEdge, 
                                          iter, measQDR, dataOnly, proj, alwaysAdd);
                }
              }
            }
          }
          doneMeas = true;
        }

        if (doneMeas)
          break;
        node = processInsertion(node, layout[edge][l], edge, iter, qdr, dataOnly, proj, 
                                alwaysAdd);
      }
      if (doneMeas)
      {
        // Break out!
        return topNode;
      }
    }

    return topNode;
  }
  
  protected TreeNodeImpl processInsertion(TreeNodeImpl node, String layer, int edge,
                                          RowIterator iter, QDR qdr, boolean dataOnly, 
                                          RowProjection proj, boolean[] alwaysAdd)
    throws TransformException
  {
    MemberInterface currMember = iter.getMember(layer);
    TreeNodeImpl newNode = null;
  
    // A member with a null value adds nothing to the QDR and never matches an existing child, so a
    // new node is always generated for it.
    if (currMember != null && currMember.getValue() != null)
    {
      qdr.addDimMemberPair(layer, new QDRMember(0, currMember.getValue()));
      newNode = node.findChild(currMember.getValue());
    }
    
    // Reuses the matching child unless this edge is set to always add a node.
    if (newNode != null && !TransformUtils.alwaysAdd(alwaysAdd, edge))
    {
      return newNode;
    }
    
    TreeNodeImpl tempNode = null;
    
    Long longObj = (currMember != null ? (Long)currMember.getMetadata("extent") : null);

    long extent = (longObj != null ? longObj.longValue() : -1);
    
    tempNode = generateTreeNodeImpl(currMember, extent, node, proj.getLayer(layer), m_layerType, 
                                    edge);
    // For data-only input the node is created but left detached from the tree.
    if (node != null && !dataOnly)
    {
      node.addChild(tempNode);
    }
    node = tempNode;
    
    return node;
  }

  public boolean repeats(String layer)
  {
    return m_repeatTable.repeats(layer);
  }
  
  // Returns false when there is no setting for the given edge.
  @Override
  public boolean isNoCollapseLeaves(int edge)
  {
    // Edges beyond the array, or a null array, mean collapsing is allowed.
    return (m_noCollapseLeaves == null || m_noCollapseLeaves.length <= edge ? 
            false : m_noCollapseLeaves[edge]);
  }
  
  @Override
  public String[][] getLayout()
  {
    return m_proj.getLayout();
  }

  // PRIVATE DATA

  private TreeNode m_node;
  private RowProjection m_proj;
  private String m_layerType = "layerName";
  private boolean[] m_noCollapseLeaves;
  private RepeatMap m_repeatTable = new RepeatMap();
  
  @Override
  public TreeNode getNodeTree()
  {
    return m_node;
  }

  @Override
  public boolean repeats(int edge)
  {
    if (m_proj != null)
    {
      String[][] layout = m_proj.getLayout();
      if (layout != null && 
          layout.length > edge && 
          layout[edge] != null &&
          layout[edge].length > 0)
      {
        // An edge's repeat state is judged by its first layer only.
        return repeats(m_proj.getLayout()[edge][0]);
      }
    }
    
    return false;
  }
}
