package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.adf.model.dvt.util.transform.EdgeTreeNode;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.TreeNode;
import oracle.adfinternal.model.dvt.util.transform.total.TotalMember;
import oracle.dss.util.LayerSortInfo;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

@Concealed
class EdgeTreeNodeImpl implements Cloneable, EdgeTreeNode
{
  // The member associated with this node
  private MemberInterface m_value = null;
  // The children for this member
  private EdgeTreeChildren m_children = new EdgeTreeChildren();
  // The children used for collapse, if the tree's isNoCollapseLeaves() is true
  private EdgeTreeChildren m_collapseChildren = null;
  // Number of leaves attached to this node
  private long m_span = -1;
  // Index of this node's first leaf along the edge
  private long m_start = -1;
  // my tree
  private EdgeTreeImpl    m_tree      = null;
  // my parent
  private EdgeTreeNodeImpl m_parent   = null;
  // my position in hpos
  private long            m_myPos     = -1;
  // layer name
  private String          m_layerName = null;
  // flag indicating whether this is an asymmetric node
  @Concealed
  private boolean         m_isAsym        = true;
  private boolean         m_isAsymChecked = false;

  /**
   * True if the member corresponding to this node is marked as collapsed.
   */
  private boolean         m_isCollapsed       = false;
  /**
   * The aggregate position last read from the member's metadata.
   */
  private MemberInterface.AggregatePosition m_aggregatePosition = MemberInterface.AggregatePosition.NONE;
  /**
   * AggregateNodeType is true if the EdgeTreeNodeImpl came from an aggregated portion of the
   * tree.  AggregateNodeType is false if the EdgeTreeNodeImpl came from a non-aggregated portion
   * of the tree.
   */
  private boolean         m_aggregateNodeType = false;
  /**
   * internal use only, this node's tree sibling that represents
   * the combination of this node and all of its sibling members.
   */
  private EdgeTreeNodeImpl m_myAllSibling     = null;
  /**
   * set to true of this EdgeTreeNodeImpl instance is used (or will be used)
   * as an all-sibling of an member.
   */
  private boolean         m_isAggregateSibling = false;

  protected EdgeTreeNodeImpl (EdgeTreeImpl tree)
  {
    m_tree = tree;
  }

  protected EdgeTreeNodeImpl (EdgeTreeImpl tree, boolean aggregateNodeType, EdgeTreeNodeImpl parent, MemberInterface value, String layerName) throws TransformException
  {
    // m_tree must be set before setIsOutline, and setValue must run before it as well, because
    // setIsOutline reads both.
    this(tree);
    m_aggregateNodeType    = aggregateNodeType;
    m_parent    = parent;
    try {
      setValue(value);
    } catch (Exception e) {
      // Exceptions from setValue, including CloneNotSupportedException, are rethrown as
      // TransformException with the cause kept.
      throw new TransformException(e.getMessage(), e);
    }
    m_layerName = layerName;
    setIsOutline();
  }

  public Object clone(EdgeTreeImpl tree, EdgeTreeNodeImpl parent, boolean caching) throws CloneNotSupportedException
  {
    // super.clone copies every field shallowly. Children, collapse children, tree and parent are
    // then replaced so the copy does not share structure with this node.
    EdgeTreeNodeImpl node = (EdgeTreeNodeImpl)super.clone();
    node.m_children = (EdgeTreeChildren)m_children.clone(tree, node, caching);
    if (m_collapseChildren != null) {
      node.m_collapseChildren = (EdgeTreeChildren)m_collapseChildren.clone(tree, node, caching);
    }
    node.m_tree = tree;
    node.m_parent = parent;
    
    if (m_myAllSibling != null) {
      // The all-sibling is cloned under the same parent as this node, since it sits among this
      // node's siblings.
      node.m_myAllSibling = (EdgeTreeNodeImpl)m_myAllSibling.clone(tree, parent, caching);
    }
    // With caching, the member is replaced by a snapshot of its value, collapse state and
    // aggregate position taken now. Later changes to the live member are not seen by the copy.
    if (caching) {
      try {
        node.m_value = new MemberInterfaceCache(m_value);
      } catch (TransformException e) {
        throw new CloneNotSupportedException(e.getMessage());
      }
    }
    return node;
  }

  protected void setSpan(long span)
  {
    m_span = span;
  }
  
  /**
   * Returns a hashcode for this object. Calls hashCode from the 
   * MemberInterface.
   */
  @Override 
  public int hashCode()
  {
    int hashCode = (m_value != null ? m_value.hashCode() : 0);
    // An aggregate sibling hashes like a plain node over the same member, since equals does not
    // look at this flag and such nodes can compare equal.
    return hashCode;
  }

  protected void release()
  {
    m_value = null;
    if (m_children != null) {
      m_children.release();
    }
    m_children = null;
    if (m_collapseChildren != null) {
      m_collapseChildren.release();
    }
    m_tree = null;
    m_parent = null;
    m_myAllSibling = null;
  }
  
  /**
   * If m_tree.isOutline() is true already, then no action is needed.
   * If it is false and the following conditions are met, then 
   * m_tree.setOutline(true) is called:
   * - this edgeTreeNode is the result of aggregated data; and
   * - the member has no Boolean isTotal metadata, or isTotal is false.
   */
  private void setIsOutline() throws TransformException
  {
    // The tree's outline flag is only ever raised here, never cleared. It is raised for an
    // aggregated node unless its member explicitly reports isTotal as true.
    if (!m_tree.isOutline() && m_aggregateNodeType && m_value != null) {
      Object obj = m_value.getMetadata("isTotal");
      if (obj instanceof Boolean) {
        if (! ((Boolean)obj).booleanValue()) {
          m_tree.setOutline(true);
        }
      } else {
        m_tree.setOutline(true);
      }
    }
  }
  
  /**
   * Two EdgeTreeNodeImpls are equal if both have no member, or if their
   * members have equal values and both nodes have the same aggregate node type.
   *
   * @param obj
   *          another EdgeTreeNodeImpl object.
   * @return true if obj matches this node as described above, false
   *         otherwise.
   */
  @Override 
  public boolean equals(Object obj)
  {
    if (obj instanceof EdgeTreeNodeImpl) {
      EdgeTreeNodeImpl etn = (EdgeTreeNodeImpl) obj;
      // Two memberless nodes are equal regardless of aggregate node type. Otherwise member values
      // must match and the aggregate node types must agree.
      if (m_value == null && etn.getMember() == null) {
        return true;
      } else if (m_value == null) {
        return false;
      } else if (etn.getMember() == null) {
        return false;
      } else {
        try {
          if (!Utility.compareObj(m_value.getValue(), etn.getMember()
                              .getValue()))
          {
            return false;
          } else {
            return this.isAggregateNodeType() == etn.isAggregateNodeType();
          }
        } catch (TransformException e) {
          // equals cannot throw checked exceptions, so a failure to read a member value surfaces
          // as a RuntimeException.
          throw new RuntimeException(e.getMessage(), e);
        }
      }
    }
    return false;
  }
  
  /**
   * Appends every descendant, depth first with each node's children listed before their own
   * descendants, into the given list and returns that same list. Collapsed nodes contribute their
   * searchable children, so their leaves or nothing.
   */
  private List<EdgeTreeNodeImpl> _getDescendants(List<EdgeTreeNodeImpl> descendants) throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    if (children != null) {
      descendants.addAll(children);
      for (EdgeTreeNodeImpl node : children) {
        // the recursive call appends to the same list
        node._getDescendants(descendants);
      }
    }
    return descendants;
  }  
  
  /**
   * Tells the reader whether the descendants of this node's children
   * differ from one child to another.
   *
   * @return false if len(m_children) <= 1, or if every child's descendants
   *         match those of the first child; true otherwise.
   */
  @Concealed
  private boolean _areSiblingsDescendantsUnequal() throws TransformException
  {
    // Asymmetry here means the children's subtrees differ. Each child's descendant list is
    // compared in order against the first child's, using node equality on member value and
    // aggregate node type.
    EdgeTreeChildren myChildren = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    int childCount = (myChildren!=null?myChildren.size():0);
    if (childCount > 1) {
      EdgeTreeNodeImpl firstChild = getFirstChild();
      List<EdgeTreeNodeImpl> firstChildDescendants = firstChild._getDescendants(new ArrayList<EdgeTreeNodeImpl>());
      List<EdgeTreeNodeImpl> currentDescendants = null;
      for (int c=1; c<childCount; c++) {
        currentDescendants = myChildren.get(c)._getDescendants(new ArrayList<EdgeTreeNodeImpl>());
        if (! Utility.compareLists(firstChildDescendants, currentDescendants)) {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Returns a boolean indicating whether this node is asymmetric or not
   * 
   * @return true if this node is asymmetric, false otherwise
   */
  protected boolean isAsymmetric() throws TransformException
  {
    // The answer is cached until deleteCachedInfo clears the flag. Any change to the subtree must
    // go through that method, or a stale answer is returned.
    if (m_isAsymChecked) {
      return m_isAsym;
    } else {
      m_isAsym = _areSiblingsDescendantsUnequal();
      m_isAsymChecked = true;
      return m_isAsym;
    }
  }


  protected void setAllSibling(EdgeTreeNodeImpl sibling)
  {
    m_myAllSibling = sibling;
    sibling.setIsAggregateSibling(true);
  }
  
  private void setIsAggregateSibling(boolean isSibling)
  {
    m_isAggregateSibling = isSibling;
  }

  
  /**
   * If the owner of this node is collapsed, then isCollapsed returns
   * true, else false.
   * @return The isCollapsed status of the owner of this node.
   */
  private boolean isCollapsed() throws TransformException
  {
    // This re-reads the member's collapse metadata every time and records it in m_isCollapsed.
    // invalidate later compares that recorded value with fresh metadata to detect a change.
    m_isCollapsed = (m_value==null ? false : getIsCollapsed(m_value));
    return m_isCollapsed;
  }
  
  /**
   * Getter for aggregatePosition.
   * @return the aggregatePosition.
   */
  protected MemberInterface.AggregatePosition getAggregatePosition() throws TransformException
  {
    // A member without aggregate position metadata, or with a value of another type, is treated as
    // NONE.
    if (m_value == null) {
      m_aggregatePosition = MemberInterface.AggregatePosition.NONE;
    } else {
      Object obj = m_value.getMetadata("memberMetadataAggPosition");
      if (obj instanceof MemberInterface.AggregatePosition) {
        m_aggregatePosition = (MemberInterface.AggregatePosition)obj;
      } else { //if obj is the object or if obj not an AggregatePosition, ignore
        m_aggregatePosition = MemberInterface.AggregatePosition.NONE;
      }
    }
    return m_aggregatePosition;
  }

  @Override    
  public String getLayerName()
  {
    return m_layerName;
  }

  protected EdgeTreeImpl getEdgeTree()
  {
    return m_tree;
  }

  protected int getEdge()
  {
    return m_tree.getEdge();
  }

  private EdgeTreeChildren getSearchableChildren(GetSlice get, long goToSlice) throws TransformException
  {
    // A collapsed node exposes either the leaves gathered beneath it, when the tree keeps leaves
    // under collapsed members, or a fresh empty list. An expanded node exposes its real children,
    // fetching slices first as requested.
    if (isCollapsed()) {
      if (m_tree.isNoCollapseLeaves()) {
        return getCollapseChildren();
      } else {
        return new EdgeTreeChildren();
      }
    } else {
      return getChildren(get, goToSlice);
    }
  }

  private EdgeTreeChildren getCollapseChildren() throws TransformException
  {
    // The gathered leaves are built once and reused. clearStart, clearSpan and deleteCachedInfo
    // drop them so they are rebuilt after a change.
    if (m_collapseChildren == null) {
      m_collapseChildren = _gatherChildren(getModifiableFirstChild(), new EdgeTreeChildren());
    }
    return m_collapseChildren;
  }

  /**
   * Returns the leaves found by walking node, its descendants and its following siblings
   * recursively, first through the children and then through the siblings.
   * 
   * @param node  The EdgeTreeNodeImpl to search for children
   * 
   * @param currentChildren   The children already found
   */
  private EdgeTreeChildren _gatherChildren(EdgeTreeNodeImpl node, EdgeTreeChildren currentChildren) throws TransformException
  {
    if (node == null) {
      return currentChildren;
    }
    // If the node is a leaf, add it to the tree children
    if (node.isModifiableLeaf() && currentChildren.findChild(node) == null) {
      currentChildren.add(node);
    }
    // need to dig through the children
    currentChildren = _gatherChildren(node.getModifiableFirstChild(), currentChildren);
    // now for the sibling
    currentChildren = _gatherChildren(node.getModifiableNextSibling(), currentChildren);
    return currentChildren;
  }
  
  /**
   * getModifiableChildren returns this node's children without fetching any further slices.
   */
  protected EdgeTreeChildren getModifiableChildren() throws TransformException
  {
    return m_children;
  }

  private EdgeTreeChildren getChildren(GetSlice get, long goToSlice) throws TransformException
  {
    EdgeTreeBasedCubicDataAccess da = null;
    // GET_NO_SLICES returns what is already loaded. The other two modes ask the data access to
    // load all slices (-1) or only up to goToSlice before returning. With no data access, nothing
    // is fetched.
    switch (get) {
      case GET_NO_SLICES :
        //return with no slicing
        return m_children; 
      case GET_ALL_SLICES :
        //update the tree with all the slices
        da = m_tree.getDataAccess();
        if (da != null) {
          da.updateTree(getEdge(), -1, this);
        }
        break;
      case GET_TO_SLICE :
        //update the tree up to the slice we want
        da = m_tree.getDataAccess();
        if (da != null) {
          da.updateTree(getEdge(), goToSlice, this);
        }  
        break;
    }
    return m_children;
  }
    
  private void setValue(MemberInterface value) throws CloneNotSupportedException
  {
    m_value = value;
    if (m_value != null) {
      m_value.setEdgeTreeNode(this);
    }
  }


  /**
   * @return Returns the QDR.
   */
  protected QDRInterface getQDR() throws TransformException
  {
    QDRInterface qdr = new QDR();
    // The walk goes from this node up to the root, adding one layer/member pair per level. Levels
    // lacking a layer name or a member are skipped.
    for (EdgeTreeNodeImpl currNode = this; currNode != null; currNode = (EdgeTreeNodeImpl)currNode.getParent()) {
      if (currNode.getLayerName() != null && currNode.getMember() != null) {
        qdr.addDimMemberPair(currNode.getLayerName(), currNode.getMember().getValue());
      }
    }
    return qdr;
  }

  protected boolean delete() throws TransformException
  {
    // The root cannot be deleted and false is returned.
    if (isRoot()) {
      return false;
    } 
    
    EdgeTreeNodeImpl parent = getParentInternal();
    
    if (parent != null) {
      parent.deleteChild(this);
    }
    
    //we are now orphans, so we must clear everything
    clearSpan();
    clearStarts();
    if (parent != null) {
      parent.clearStarts();
    }
    
    return true;
  }

  private void deleteChild(EdgeTreeNodeImpl node) throws TransformException
  {
    EdgeTreeChildren child = getModifiableChildren();
    child.deleteChild(node);
  }

  private void deleteSibling() throws TransformException
  {
    m_parent.deleteChild(m_myAllSibling);
  }
  
  private void insertSibling(TreeNode node) throws TransformException
  {
    EdgeTreeChildren parentChildren = m_parent.getModifiableChildren();
    int indexTo = parentChildren.indexOf(this);
    parentChildren.addAggregateSibling(this, node, indexTo);
  }
  
  public void clearStarts() throws TransformException
  {
    EdgeTreeNodeImpl parent = getParentInternal();
    while (parent != null) {
      EdgeTreeChildren parentChildren = parent.getModifiableChildren();
      int start = parentChildren.indexOf(this);
      
      long childCount = parent.getChildCount();
      EdgeTreeNodeImpl node = null;
      // Only siblings after this node shift when its span changes, so earlier siblings keep their
      // starts.
      for (int i = start + 1; i < childCount; i++) {
        node = parentChildren.getChild(i);
        node.clearStart();
      }
      parent.clearStarts();
            
      parent = parent.getParentInternal();
    }
  }
  
  public void clearStart() throws TransformException
  {
    m_start = -1;
    m_collapseChildren = null;
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    children.clearStart();
  }
  
  public void clearSpan()
  {
    // Span depends on descendants, so clearing must propagate up to the root.
    m_span = -1;
    m_collapseChildren = null;
    if (this.getParent() != null) {
      getParentInternal().clearSpan();
    }
  }
  
  public void invalidate() throws TransformException
  {
    deleteCachedInfo();
    
    EdgeTreeChildren children = this.getModifiableChildren();
    if (! this.m_isAggregateSibling && m_value != null) {
      // Only a change in collapse state, or a changed aggregate position while expanded, causes
      // the all-sibling to be inserted or removed. Aggregate siblings themselves are never
      // reshaped here.
      if (m_isCollapsed != getIsCollapsed(m_value)) {
        if (m_isCollapsed) {
          insertSibling(null);
        } else {
          deleteSibling();
        }
      } else if (! getIsCollapsed(m_value) && m_aggregatePosition != getAggregatePosition()) {
        deleteSibling();
        insertSibling(null);
      }
    }

    if (children != null) {
      children.invalidate();
    }
  }

  protected void deleteCachedInfo()
  {
    m_span = -1;
    m_start = -1;
    m_myPos = -1;
    m_isAsymChecked = false;
    m_isAsym        = true;
    m_collapseChildren = null;
  }
  
  public void unlock() throws TransformException
  {
    deleteCachedInfo();
    
    EdgeTreeChildren children = getModifiableChildren();
    if (children == null) {
      return;
    }
    children.unlock();
  }
  
  /**
   * Getter for value.
   * 
   * @return the value.
   */
  @Override
  public MemberInterface getMember()
  {
    return m_value;
  }

  
  @Override
  public boolean isRoot()
  {
    return (m_parent==null); 
  }
  
  @Override
  public EdgeTreeNode getParent()
  {
    return m_parent;
  }
  
  protected EdgeTreeNodeImpl getParentInternal()
  {
    return m_parent;
  }
  
  public long getPosition() throws TransformException
  {
    // The index among the parent's searchable children is cached only while the tree is locked. A
    // node missing from that list gets -1.
    if (m_myPos == -1 && m_parent != null) {
      EdgeTreeChildren children = m_parent.getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
      long pos = (children!=null?children.indexOf(this):-1);
      if (m_tree.isLocked()) {
        m_myPos = pos;
      }
      return pos;
    }
    return m_myPos;
  }
  
  public long getChildCount() throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    return (children != null ? children.size() : 0);
  }

  public boolean isLeaf() throws TransformException
  {
    return (getChildCount() == 0);
  }

  private long getModifiableChildCount() throws TransformException
  {
    EdgeTreeChildren children = getModifiableChildren();
    return (children != null ? children.size() : 0);
  }

  private boolean isModifiableLeaf() throws TransformException
  {
    return (getModifiableChildCount() == 0);
  }   
  
  private EdgeTreeNodeImpl getModifiableNextSibling() throws TransformException
  {
    if (getParent() != null) {
      EdgeTreeChildren siblings = getParentInternal().getModifiableChildren();
      long pos = siblings.indexOf(this);
      // The next sibling is read from the parent's loaded children only. The last child and the
      // root have none.
      if (((pos + 1) < (siblings.size()))) {
        return siblings.getChild(pos + 1);
      }
    }
    return null;
  }
  
  private EdgeTreeNodeImpl getModifiableFirstChild() throws TransformException
  {
    EdgeTreeChildren children = getModifiableChildren();
    if (children != null) {
      // This returns the loaded child at index 0 without fetching slices.
      return children.getChild(0);
    }
    return null;
  }
  
  @Override
  public EdgeTreeNode getFirstChild(boolean nonAggregate) throws TransformException 
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    if (children != null) {
      return children.findFirstChild(nonAggregate);
    }
    return null;
  }
  
  @Override
  public EdgeTreeNode getLastChild(boolean nonAggregate) throws TransformException 
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    if (children != null) {
      return children.findLastChild(nonAggregate);
    }
    return null;
  }
  
  /**
   * @return The first child, null if there are no children
   * @throws TransformException
   */
  public EdgeTreeNodeImpl getFirstChild() throws TransformException
  {
    return getChild(0);
  }
  
  /**
   * @return The last child, null if there are no children
   * @throws TransformException
   */
  public EdgeTreeNodeImpl getLastChild() throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    if (children != null) {
      return children.getLastChild();
    }
    return null;
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public List<EdgeTreeNode> getChildren()
  {
    // This is a copy of the loaded children. Changing it does not alter the tree, and no slices
    // are fetched.
    List<EdgeTreeNode> retList = new ArrayList<EdgeTreeNode>();
    if (m_children!=null) {
      retList.addAll(m_children);
    }
    return retList;
  }

  /**
   * @return A list of all the leaves under this node, the node itself if this node is a leaf
   * @throws TransformException
   */
  @SuppressWarnings("unchecked")
  protected List<EdgeTreeNodeImpl> getAllLeaves(List<EdgeTreeNodeImpl> leaves) throws TransformException
  {
    // A collapsed node with no searchable children counts as a leaf here. Recursion otherwise uses
    // the loaded children list.
    if (isLeaf()) {
      if (leaves==null) {
        leaves = new ArrayList<EdgeTreeNodeImpl>();
      }
      leaves.add(this);
    } else {
      List<EdgeTreeNode> children = getChildren();
      if (children != null) {
        for (EdgeTreeNode child : children) {
          leaves = ((EdgeTreeNodeImpl)child).getAllLeaves(leaves);
        }
      }
    }
    return leaves;
  }
  
  /**
   * @return the last leaf under this node, this node if this node is a leaf
   * @throws TransformException
   */
  public EdgeTreeNodeImpl getLastLeaf() throws TransformException
  {
    EdgeTreeNodeImpl currNode = this;

    // This descends through the last child until reaching a leaf. A non-leaf whose last child
    // cannot be found ends the walk with null.
    while (currNode != null && !currNode.isLeaf()) {
      currNode = currNode.getLastChild();
    }

    return currNode;
  }

  /**
   * getFirstLeaf returns the first (left-most) leaf under this node.
   * @return  The left-most leaf under this node, this node if it is a leaf
   */
  public EdgeTreeNodeImpl getFirstLeaf() throws TransformException
  {
    EdgeTreeNodeImpl currNode = this;

    while (currNode != null && !currNode.isLeaf()) {
      currNode = currNode.getFirstChild();
    }

    return currNode;
  }

  /**
   * AggregateNodeType returns the aggregateNodeType value of this node.  If aggregateNodeType
   * is true, this node object came from an aggregated tree, otherwise false.
   */
  public boolean isAggregateNodeType()
  {
    return m_aggregateNodeType;
  }

  public long[] getHPos() throws TransformException
  {
    // Positions are collected from this node up to just below the root, then reversed. A node that
    // is child 2 of child 0 of the root yields {0, 2}. The root itself yields an empty array.
    List<Long> indicies = new ArrayList<Long>();
    EdgeTreeNodeImpl node = this;
    while (node != null && !node.isRoot()) {
      indicies.add(node.getPosition());
      node = node.getParentInternal();
    }
    long[] hPos = new long[indicies.size()];
    int counter = hPos.length - 1;
    
    for (int i = 0; i < hPos.length; i++) {
      hPos[i] = indicies.get(counter);
      counter--;
    }
    return hPos;
  }

  protected long getStart(EdgeTreeNodeImpl node, GetSlice get, long goToSlice) throws TransformException
  {
    EdgeTreeChildren childlist = getSearchableChildren(get, goToSlice);
    Iterator children = childlist.iterator();
    EdgeTreeNodeImpl currNode = null;
   
    long spanSum = 0;
    while (children.hasNext()) {
      currNode = (EdgeTreeNodeImpl)children.next();
      if (currNode == node) {
        // The start of a child is this node's start plus the spans of the children before it. With
        // children spanning 2, 3 and 1, the third child starts at parentStart + 5.
        return (getStart(get, goToSlice) + spanSum);
      }
      spanSum += currNode.getSpan();
    }

    // node was not found among the children
    return getStart(get, goToSlice);
  }
  
  public long getStart(GetSlice get, long goToSlice) throws TransformException
  {
    // -1 marks "not computed". The value is stored only while the tree is locked, so an unlocked
    // tree recomputes it on every call.
    if (m_start == -1) {
      long start;
      if (m_parent == null) {
        start = 0;
      } else {
        start = m_parent.getStart(this, get, goToSlice);
      }
      if (!m_tree.isLocked()) {
        return start;
      }
      m_start = start;
    }
    return m_start;
  }
  
  public long getSpan() throws TransformException
  {
    // Span is the leaf count under this node. A non-root node with no children counts as one leaf.
    // An empty root spans 0, so an empty edge has no leaves.
    if (m_span == -1) {
      EdgeTreeChildren childlist = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
      Iterator children = childlist.iterator();
      EdgeTreeNodeImpl currNode = null;
      
      long span = 0;
      while (children.hasNext()) {
        currNode = (EdgeTreeNodeImpl)children.next();
        span += currNode.getSpan();
      }
      // The root is excluded so that a tree with no members does not report one phantom leaf.
      if (span == 0 && !isRoot()) {
        span = 1;
      }
      // As with start and position, the value is cached only while the tree is locked, because
      // structure may still change otherwise.
      if (!m_tree.isLocked()) {
        return span;
      }
      m_span = span;
    }
    return m_span;
  }

  protected EdgeTreeNodeImpl findChild(long slice, GetSlice get) throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(get, slice);
    if (children == null) {
      return null;
    }
    return children.findChild(slice, get);
  }

  protected EdgeTreeNodeImpl addChild(EdgeTreeNodeImpl childNode, TreeNode node, String insertLocation, boolean above, boolean alwaysAdd, boolean replace, boolean placeTotals, LayerSortInfo sortInfo) throws TransformException
  {
    EdgeTreeChildren children = getModifiableChildren();
    return children.addChild(childNode, node, insertLocation, above, alwaysAdd, replace, placeTotals, sortInfo);
  }

  /**
   * needAggregateSibling returns true if there needs to be an aggregate sibling of this node,
   * that is, if this node is not collapsed and its member has an aggregate position.
   */
  protected boolean needAggregateSibling() throws TransformException
  {
    // An aggregate sibling is needed only for an expanded member that declares an aggregate
    // position.
    return (!isCollapsed() && getAggregatePosition() != 
      MemberInterface.AggregatePosition.NONE);
  }

  protected boolean isTotalNode()
  {
    MemberInterface val = getMember();
    return (val != null && val instanceof TotalMember);
  }
  
  protected EdgeTreeNodeImpl getChild(long pos) throws TransformException
  {
    // Only the slices needed to reach pos are fetched, instead of all of them.
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_TO_SLICE, pos);
    if (children != null) {
      return children.getChild(pos);
    }
    return null;
  }

  protected EdgeTreeNodeImpl findNonAggregateChild(String value) throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    
    return children.findChild(value, true, false);
  }

  protected EdgeTreeNodeImpl[] findAllChildren(String value, boolean treatNullAsAll) throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);
    
    return children.findAllChildren(value, false, treatNullAsAll);
  }
  
  protected EdgeTreeNodeImpl findChild(String value) throws TransformException
  {
    EdgeTreeChildren children = getSearchableChildren(GetSlice.GET_ALL_SLICES, -1);

    return children.findChild(value, /*onlyLookForAggregates*/ false , /*treatNullAsAll*/ false);
  }
  
  private boolean getIsCollapsed(MemberInterface mi) throws TransformException
  {
    Object obj = mi.getMetadata("memberMetadataIsCollapsed");
    if (obj instanceof Boolean) {
      return ((Boolean)obj).booleanValue();
    }
    return false;
  }
  
  /**
   * This is an immutable snapshot of a member, used by cloned trees. It answers only the value,
   * collapse and aggregate position metadata, and returns null for any other key.
   */
  private class MemberInterfaceCache implements MemberInterface 
  {
    private final boolean m_miIsNull;
    private final String  m_miValue;
    private final boolean m_miIsCollapsed;
    private EdgeTreeNode  m_miNode        = null;
    private final MemberInterface.AggregatePosition m_miAggPosition;
    private final int     m_miHashCode;
    
    public MemberInterfaceCache(MemberInterface mi) throws TransformException 
    {
      m_miIsNull        = (mi == null);
      m_miValue         = (mi != null ? mi.getValue() : null);
      m_miIsCollapsed   = (mi != null ? getIsCollapsed(mi) : false);
      m_miAggPosition   = (mi != null ? (MemberInterface.AggregatePosition)mi.getMetadata("memberMetadataAggPosition") : null);
      m_miHashCode      = (mi != null ? mi.hashCode() : 0);
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (obj == null) {
        // A snapshot of a null member is equal only to null.
        return m_miIsNull;
      } else {
        try {
          if (!(obj instanceof MemberInterface)) {
            return false;
          }
          
          MemberInterface mi = (MemberInterface)obj;
          
          // Equality requires the same value, collapse state and aggregate position as the other
          // member's current metadata.
          return (m_miValue.equals(mi.getValue()) && m_miIsCollapsed == getIsCollapsed(mi) && Utility.compareObj(m_miAggPosition, mi.getMetadata("memberMetadataAggPosition")) );
        } catch (TransformException e) {
          throw new TransformRuntimeException(e.getMessage(), e);
        }
      }
    }
    
    @Override
    public String getValue() throws TransformException
    {
      return m_miValue;
    }

    @Override
    public Object getMetadata(String type) throws TransformException
    {
      if (type.equals("value")) {
        return getValue();
      } else if (type.equals("memberMetadataIsCollapsed")) {
        return isCollapsed();
      } else if (type.equals("memberMetadataAggPosition")) {
        return getAggregatePosition();
      }
      return null;
    }
    
    @Override
    public int hashCode() 
    {
      return m_miHashCode;
    }
    
    @Override
    public void setEdgeTreeNode(EdgeTreeNode node) 
    {
      m_miNode = node;
    }

    @Override
    public EdgeTreeNode getEdgeTreeNode() 
    {
      return m_miNode;
    }

    private boolean isCollapsed() 
    {
      return m_miIsCollapsed;
    }
    
    private AggregatePosition getAggregatePosition() 
    {
      return m_miAggPosition;
    }
  }
  
}
