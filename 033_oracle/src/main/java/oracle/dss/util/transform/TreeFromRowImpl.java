package oracle.dss.util.transform;

import java.util.Map;
import java.util.Vector;

import oracle.dss.util.QDR;
import oracle.dss.util.QDRMember;
import oracle.javatools.annotations.Concealed;

/**
 * Implementation of the TreeProjection interface that builds a tree from a RowProjection.
 * This class uses the TreeNode and TreeNodeImpl classes to construct a redundant tree
 * built from input coming from a RowProjection.
 *
 */
@Concealed
@Deprecated
public class TreeFromRowImpl implements TreeProjection {
    // The node at the top of the tree.
    protected TreeNode                  m_node            = null;

    // The RowProjection that is the data source for the tree.
    protected RowProjection             m_proj            = null;

    // The attribute type to apply to the member.
    protected String                    m_layerType       = "layerName";

    // Per-edge flags returned by isNoCollapseLeaves.
    protected boolean[]                 m_noCollapseLeaves = null;

    // Used to determine repeating members.
    protected RepeatMap                 m_repeatTable     = new RepeatMap();

    /**
     * Default constructor.
     */
    public TreeFromRowImpl() {
    }

    /**
     * Constructor to build a tree from a RowProjection.
     * @param proj The RowProjection from which to construct the tree.
     * @param dataOnlyColumnKey Either null or the key that contains a data only member.
     * @param layerType The attribute of the metadata to be used in for the member name.
     * @param noCollapseLeaves Specify which tree levels' collapse flag is to be set to false.
     * @param edge Specifies which edge of the RowProjection to build the tree of, or -1 for all edges.
     * @param alwaysAdd  Specify which tree levels are always added even if the member is a repeat.
     * @throws TransformException if processing metadata fails.
     */
    public TreeFromRowImpl(RowProjection proj, String dataOnlyColumnKey, String layerType,
    		             boolean[] noCollapseLeaves, int edge, boolean[] alwaysAdd) throws TransformException {
    	
    	// The layer type must be converted before buildTree runs, because node creation and the
    	// measure lookup in processRow read m_layerType.
    	m_proj          = proj;
        if(layerType!=null) m_layerType = TransformUtils.convertLayerMetadataMap(layerType);
        // Stored as given, not copied; isNoCollapseLeaves reads this array later.
        m_noCollapseLeaves = noCollapseLeaves;
        // The whole tree is built here, once; nothing in this class rebuilds it if the projection
        // changes afterwards.
        m_node          = buildTree(m_proj, dataOnlyColumnKey, edge, alwaysAdd);
    }

    /**
     * Constructor to build a tree from a RowProjection.
     * @param proj The RowProjection from which to construct the tree.
     * @param dataOnlyColumnKey Either null or the key that contains a data only member.
     * @param layerType The attribute of the metadata to be used in for the member name.
     * @param noCollapseLeaves Specify which tree levels' collapse flag is to be set to false.
     * @param edge Specifies which edge of the RowProjection to build the tree of, or -1 for all edges.
     * @throws TransformException if processing metadata fails.
     */
    public TreeFromRowImpl(RowProjection proj, String dataOnlyColumnKey, String layerType,
            boolean[] noCollapseLeaves, int edge) throws TransformException {
        // A null alwaysAdd means no level is forced to add repeated members.
        this(proj, dataOnlyColumnKey, layerType, noCollapseLeaves, edge, null);
    }

    /**
     * Constructor to build a tree from a RowProjection.
     * @param proj The RowProjection from which to construct the tree.
     * @param dataOnlyColumnKey Either null or the key that contains a data only member.
     * @param layerType The attribute of the metadata to be used in for the member name.
     * @param noCollapseLeaves Specify which tree levels' collapse flag is to be set to false.
     * @throws TransformException if processing metadata fails.
     */
    public TreeFromRowImpl(RowProjection proj, String dataOnlyColumnKey, String layerType,
    		             boolean[] noCollapseLeaves) throws TransformException {
        // Edge -1 builds the tree from every edge of the layout.
        this(proj, dataOnlyColumnKey, layerType, noCollapseLeaves, -1);
    }

    /**
     * Constructor to build a tree from a RowProjection.
     * @param proj The RowProjection from which to construct the tree.
     * @param dataOnlyColumnKey Either null or the key that contains a data only member.
     * @throws TransformException if processing metadata fails.
     */
    public TreeFromRowImpl(RowProjection proj, String dataOnlyColumnKey) throws TransformException {
        // With no noCollapseLeaves array, isNoCollapseLeaves returns false for every edge.
        this(proj, dataOnlyColumnKey, "layerName", null);
    }

    /**
     * Constructor to build a tree from a RowProjection.
     * @param proj The RowProjection from which to construct the tree.
     * @param dataOnlyColumnKey Either null or the key that contains a data only member.
     * @param layerType The attribute of the metadata to be used in for the member name.
     * @throws TransformException if processing metadata fails.
     */
    public TreeFromRowImpl(RowProjection proj, String dataOnlyColumnKey, String layerType) throws TransformException {
        this(proj, dataOnlyColumnKey, layerType, null);
    }

    /**
     * Set the collapse flag of the member that matches the coordinates in
     * the input QDR.
     * @param qdr The QDR of base members of a range.
     * @param collapsed Value of collapse flag to set for the member that
     * matches the members of the qdr.
     * @param position The position to set for the member in the tree.
     * @throws TransformException if setting collapsed fails.
     */
    public void setCollapsed(QDR qdr, boolean collapsed, MemberInterface.AggregatePosition position) throws TransformException {

       // Walks down from the dummy top node, matching the QDR one layer at a time until every pair
       // in it has been used.
       TreeNode node = m_node;

        // Loop through the qdrMember
        String layer = null;
        QDRMember member = null;
        Object memVal = null;
        // Works on a copy because matched pairs are removed as the walk goes down; the caller's
        // QDR is left unchanged.
        QDR localQDR = (QDR) qdr.clone();
        TreeNode siblingNode = null;

        while (node != null) {
           // The dummy top node has no layer, so it is skipped rather than matched.
           if(node.getLayer()==null) {
                   node=node.getFirstChild();
                   continue;
           }
           layer = node.getLayer().getValue();
           member=localQDR.getDimMember(layer);
           // A layer not named in the QDR is passed through by following only its first child.
           if(member!=null) {
                   memVal=member.getData();  //Get the member
                   siblingNode=node;
                   boolean found = false;
                   // Scans this level's siblings for the member value named in the QDR.
                   while(siblingNode!=null) {
                           if(!memVal.equals(siblingNode.getMember().getValue())){
                                   siblingNode=siblingNode.getNextSibling();
                                   continue;
                           }
                           localQDR.removeDimMemberPair(layer);
                           // The node that uses up the last QDR pair is the target; its member
                           // must be a CollapseableMemberImpl.
                           if(localQDR.size()==0) {
                                   ((CollapseableMemberImpl)siblingNode.getMember()).setCollapsed(collapsed, position);
                                   return;
                           }
                           node=siblingNode;
                           found = true;
                           break;
                   }
                   // No sibling matched, so nothing is set. Running out of nodes before the QDR is
                   // empty also ends without setting anything.
                   if(!found) return;
           }
           node=node.getFirstChild();
       }
    }

    /*
     * (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#placeDataItemsAlone()
     */
    @Override
    public boolean placeDataItemsAlone() {
        return false;
    }

    /* (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#getDataItems()
     */
    @Override
    public MemberInterface[] getDataItems() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#getDataLayer()
     */
    @Override
    public LayerInterface getDataLayer() {
        // Null when the instance was built by the default constructor.
        return  m_proj!=null ? m_proj.getDataLayer() : null;
    }

    /*
     * (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#getData(java.util.Map)
     */
    @Override
    public DataCellInterface getData(Map<String, Object> keyPath) {
        return m_proj.getData(keyPath);
    }

    /**
     * Get columns.
     * @param layout Input layout.
     * @param meas Measure name.
     * @return String array of columns.
     */
    protected String[] getColumns(String[][] layout, String meas) {
        // Flattens the layout edge by edge, skipping null edges and the measure entry. For
        // example, {{"a","M"},null,{"b"}} with meas "M" gives {"a","b"}. Entries of a non-null
        // edge must not be null.
        Vector cols = new Vector();
        for (int e = 0; e < layout.length; e++) {
            if(layout[e]!=null) {
                for (int l = 0; l < layout[e].length; l++) {
                    if (!layout[e][l].equals(meas)) {
                        cols.addElement((String) layout[e][l]);
                    }
                }
            }
        }
        return (String[]) cols.toArray(new String[0]);
    }

    /**
     * Factory method for creating TreeNodeImpl objects in buildTree.
     * @param member The MemberInterface.
     * @param extent The extent of the member.
     * @param parent TreeNodeImpl parent object.
     * @param layer The LayerInterface of the member.
     * @param layerType The metadata to display along with the member determined by the renderer type.
     * @param edge Specify which edge to add the node.
     * @return A new TreeNodeImpl of the input member.
     * @throws TransformException if processing metadata fails.
     */
    protected TreeNodeImpl generateTreeNodeImpl(MemberInterface member, long extent,
            TreeNodeImpl parent, LayerInterface layer, String layerType, int edge) throws TransformException {
            // The extent is not passed to TreeNodeImpl; an override can use it.
            return new TreeNodeImpl(member, parent, layer, layerType, edge);
    }

    /**
     * Build the tree based on the input RowProjection.
     * @param proj The RowProjection from which the tree is to be built.
     * @param dataOnlyCol The a data only membership column.
     * @param edge The edge to build the tree on if not building the tree on the default edge.
     * @param alwaysAdd Specify which tree levels are always added even if the member is a repeat.
     * @return  Return as the top node a dummy node to make code simpler and
     * to make it easier to find the repeated dimension values.
     * @throws TransformException if processing metadata fails.
     */
    protected TreeNode buildTree(RowProjection proj, String dataOnlyCol, int edge, boolean[] alwaysAdd) throws TransformException {
        MemberInterface nullMember = null;
        // The top node has no member and no layer. setCollapsed relies on the null layer to skip
        // it.
        TreeNodeImpl topNode = generateTreeNodeImpl(nullMember, -1, null, null, null, edge);

        //For each row projection row, find its corresponding node, and for each row,
        // add the corresponding measures as either leaf nodes or members of the measures node.
        RowIterator iter = proj.getRowIterator();
        String[][] layout = proj.getLayout();
        MemberInterface[] dataItems = proj.getDataItems();
        LayerInterface meas = proj.getDataLayer();

        // Every row is merged into the same tree, so rows with the same leading members share
        // nodes.
        while (iter.nextRow()) {
            processRow(iter, topNode, layout, meas, dataItems, proj, dataOnlyCol, edge, alwaysAdd);
        }
        return topNode;
    }

    /**
     * Map an edge to its index in the layout; subclasses may override.
     * @param edge The edge.
     * @return The layout index of the edge.
     */
    protected int getEdge(int edge) {
        return edge;
    }

    /**
     * Get layer value by metadata type.
     * @param layerInt The layer object
     * @return String value
     */
    private String getLayerValue(LayerInterface layerInt) throws TransformException {
    	// With no data layer, meas is null and no layout entry is treated as the measure layer.
    	if(layerInt==null) return null;
    	LayerInterface tempLayerWrapper = new LayerInterfaceWrapper(layerInt, m_layerType);
        return tempLayerWrapper.getValue();
    }

    /**
     * Process one row of the RowProjection.
     * @param iter The RowIterator.
     * @param topNode TreeNodeImpl: The top node to return.
     * @param layout The layout of the RowProjection.
     * @param measLayerInt The LayerInterface of the measure.
     * @param dataItems The array of data items for the row.
     * @param proj The input RowProjection.
     * @param dataOnlyCol dataOnly column.
     * @param singleEdge Which edge to build the tree for.
     * @param alwaysAdd Specify which tree levels are always added even if the member is a repeat.
     * @return Return topNode dummy node, or null for a data only row.
     * @throws TransformException if processing metadata fails.
     */
    protected TreeNodeImpl processRow(RowIterator iter, TreeNodeImpl topNode, String[][] layout,
            LayerInterface measLayerInt, MemberInterface[] dataItems, RowProjection proj, String dataOnlyCol, int singleEdge,
            boolean[] alwaysAdd) throws TransformException {

        // With -1, edges run from last to first. For example, a three-edge layout gives 2, 1, 0.
        // Otherwise only the given edge is used.
        int startEdge = singleEdge==-1 ? layout.length - 1 : singleEdge;
        int endEdge   = singleEdge==-1 ? 0 : singleEdge;
        String meas = getLayerValue(measLayerInt);

        TreeNodeImpl node = topNode;
        boolean doneMeas = false;
        String layer = null;
        // Boolean.parseBoolean is true only for "true", ignoring case; a missing column or a null
        // value counts as false.
        MemberInterface dataOnlyObj = dataOnlyCol!=null ? iter.getMember(dataOnlyCol) : null;
        boolean dataOnly = false;
        if (dataOnlyObj!=null) {
        	dataOnly = Boolean.parseBoolean(dataOnlyObj.getValue());
        }

        // A data-only row adds nothing to the tree.
        if(dataOnly) return null;

        // Collects the layer and member pairs of this row's path so far.
        QDR qdr = new QDR();
        for (int e = startEdge; e >= endEdge; e--) {
                int edge = getEdge(e);
                // A null edge is skipped; a null entry ends the edge early.
                for (int l = 0; layout[edge] != null && l < layout[edge].length; l++) {
                        layer = layout[edge][l];
                        if(layer==null) break;
                        // The repeat table is updated for every layer visited, before the member
                        // is inserted.
                        m_repeatTable.createRepeatTableEntries(layer,iter,layout,dataItems, meas);

                        // At the measure layer the row splits: each data item gets its own branch,
                        // and every layer after the measure is inserted under each branch.
                        if (layer.equals(meas)) {
                                //Each data item gets its own branch, followed by all remaining layers.
                                TreeNodeImpl measTop=node;
                                TreeNodeImpl newNode;
                                QDR measQDR = null;
                            if (dataItems != null) {
                                    for (int m = 0; m < dataItems.length; m++) {
                                            // Each branch gets its own copy of the path collected
                                            // before the measure, so one item's pairs never end up
                                            // in another item's QDR.
                                            measQDR=(QDR)qdr.clone();
                                            // Restarting from the node above the measure makes the
                                            // data-item nodes siblings.
                                            node = measTop;
                                            newNode = node.findChild(dataItems[m].getValue());
                                            if (newNode == null) {
                                                    MemberInterface mi = iter.getMember(dataItems[m].getValue());
                                                    // The extent comes from the row member's "extent"
                                                    // metadata, which must be a Long when it is set; it is
                                                    // -1 when the row has no such member or no extent.
                                                    TreeNodeImpl tempNode = generateTreeNodeImpl(dataItems[m],
                                                        mi!=null && mi.getMetadata("extent")!=null ? ((Long)mi.getMetadata(
                                                    	"extent")).longValue() : -1,
                                                        node, proj.getLayer(layer), m_layerType, edge);
                                                if (node != null) {
                                                    node.addChild(tempNode);
                                                }
                                                node = tempNode;
                                            } else {
                                                node = newNode;
                                            }
                                            LayerInterface dataLayer = getDataLayer();
                                        measQDR.addDimMemberPair(dataLayer!=null ? dataLayer.getValue() : null, new QDRMember(0, dataItems[m].getValue()));

                                        // Covers the rest of the current edge after the measure,
                                        // then every later edge down to endEdge. For example, a
                                        // measure at edge 2, layer 1 covers edge 2 from layer 2
                                        // on, then all of edges 1 and 0.
                                        for(int measEdge = e; measEdge >= endEdge; measEdge--) {
                                                //Process the measures layer and all subsequent layers including the column assoc. with the measure.
                                                int measLayerInit = measEdge==e ? l + 1 : 0;
                                                for (int measLayer = measLayerInit; layout[measEdge]!=null && measLayer<layout[measEdge].length; measLayer++) {
                                                    m_repeatTable.createRepeatTableEntries(layout[measEdge][measLayer],iter,layout,dataItems, meas);
                                                    int newMeasEdge = getEdge(measEdge);
                                                    node = processInsertion(node, layout[newMeasEdge][measLayer], newMeasEdge, iter, measQDR, dataOnly, proj, alwaysAdd);
                                                }
                                        }
                                    }
                            }
                                // Set even when dataItems is null; in that case nothing after the
                                // measure is inserted for this row.
                                doneMeas=true;
                            }
                        // The measure branches have already taken all remaining layers, so both
                        // loops stop.
                        if (doneMeas)  break;
                        node = processInsertion(node, layout[edge][l], edge, iter, qdr, dataOnly, proj, alwaysAdd);
                }
                if(doneMeas) return topNode;
        }
        return topNode;
    }

    /**
     * Insert the row's member of a layer below the given node, reusing an existing child if possible.
     * @param node
     *               Parent node.
     * @param layer
     *               Layer being inserted.
     * @param edge
     *               Edge of the layer.
     * @param iter
     *               RowIterator.
     * @param qdr
     *               QDR to which the member is added.
     * @param dataOnly
     *               TRUE if is a dataOnlyMember.
     * @param proj
     *               The input RowProjection.
     * @param alwaysAdd
     *               Specify which tree levels are always added even if the member is a repeat.
     * @return The node for the inserted member.
     * @throws TransformException if processing metadata fails.
     */
    protected TreeNodeImpl processInsertion(TreeNodeImpl node, String layer, int edge, RowIterator iter,
            QDR qdr, boolean dataOnly, RowProjection proj, boolean[] alwaysAdd) throws TransformException {
        // getMember must return a member for every layer passed in, because its value is read
        // right away.
        MemberInterface currMember = iter.getMember(layer);
        TreeNodeImpl newNode = null;

        // A member with a null value is left out of the QDR and never matches an existing child,
        // so it always gets a new node.
        if (currMember.getValue() != null) {
                qdr.addDimMemberPair(layer, new QDRMember(0, currMember.getValue()));
                newNode = node.findChild(currMember.getValue());
        }

        // alwaysAdd for this edge forces a new node even when a child with the same value exists.
        if (newNode == null || TransformUtils.alwaysAdd(alwaysAdd, edge)) {
            TreeNodeImpl tempNode = null;
            Long longObj =  currMember!=null ? (Long) currMember.getMetadata("extent") : null;
            long extent = longObj!=null ? longObj.longValue() :-1;
            tempNode = generateTreeNodeImpl(currMember, extent, node, proj.getLayer(layer), m_layerType, edge);
            // A data-only node is not linked to its parent but is still returned, so the descent
            // goes on under a detached node.
            if (node != null && !dataOnly) { //Data only members are not added to the tree.
                node.addChild(tempNode);
            }
            node = tempNode;
        } else {
            node = newNode;
        }
        return node;
    }

    /**
     * Whether the given layer repeats.
     * @param layer The layer name.
     * @return true if the layer repeats.
     */
    public boolean repeats(String layer) {
        return m_repeatTable.repeats(layer);
    }

    /* (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#isNoCollapseLeaves(int)
     */
    @Override
    public boolean isNoCollapseLeaves(int edge) {
        // A null array, or an edge at or beyond its length, gives false.
        return m_noCollapseLeaves!=null && m_noCollapseLeaves.length > edge? m_noCollapseLeaves[edge] : false;
    }

    /*
     * (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#getLayout()
     */
    @Override
    public String[][] getLayout() {
        return m_proj.getLayout();
    }

    /**
     * Get the tree.
     * @return Return top node of tree.
     */
    @Override
    public TreeNode getNodeTree() {
        return m_node;
    }
    
    /* (non-Javadoc)
     * @see oracle.dss.util.transform.TreeProjection#repeats(int)
     */
    @Override
    public boolean repeats(int edge) {
        // Whether an edge repeats is decided by the first layer of that edge only.
        if (m_proj != null) {
            String[][] layout = m_proj.getLayout();
            if (layout != null) {
                if (layout.length > edge) {
                    if (layout[edge] != null && layout[edge].length > 0) {
                        return repeats(m_proj.getLayout()[edge][0]);
                    }
                }
            }
        }
        return false;
    }
}
