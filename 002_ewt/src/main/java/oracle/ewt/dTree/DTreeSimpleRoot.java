package oracle.ewt.dTree;

/**
 * A DTreeSimpleRoot is a implementation of DTreeRootItem subclassing
 * from DTreeSimpleParent.
 *
 * @see         DTree
 * @see         DTreeRootItem
 * @see         DTreeSimpleParent
 */
public class DTreeSimpleRoot extends DTreeSimpleParent
                             implements DTreeRootItem
{
  /**
    * Initialize the DTreeSimpleRoot.
    */
  public DTreeSimpleRoot()
  {
    super(null, null);
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    DTreeSimpleRoot theClone = (DTreeSimpleRoot)super.clone();

    // The clone does not share the original's tree and must be attached to one before use.
    theClone.setTree(null);

    return theClone;
  }
  
  /**
   * A root nested under another item reports that item's tree, so _tree only matters when this is
   * the top.
   */
  public DTree getTree()
  {
    DTreeItem parent = getParent();

    // A root parented underneath another item uses that
    // item's tree instead of its own.
    if (parent != null)
    {
      return parent.getTree();
    }

    return _tree;
  }
  
  public void setTree(DTree tree)
  {
    _tree = tree;
  }
  
  private transient DTree _tree;

  private static final long serialVersionUID = 4055380838470808295L;
}
