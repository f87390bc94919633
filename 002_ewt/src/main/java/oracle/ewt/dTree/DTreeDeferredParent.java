package oracle.ewt.dTree;

import oracle.ewt.dataSource.OneDDataSource;
import oracle.ewt.plaf.TreeUI;

/**
 * Wraps a <CODE>OneDDataSource</CODE> into a convenient structure to model a tree's data.
 * DTreeDeferredParent is a subclass of
 * {@link DTreeItem}, and may be added to any container that supports
 * nested <CODE>DTreeItem</CODE>s. DTreeDeferredParent is designed to
 * represent a data structure. It should be implemented as an 'invisible'
 * folder (i.e., all children of the parent will appear
 * immediately as children of a parent item), such as the root folder
 * in a text tree.
 */
abstract public class DTreeDeferredParent extends DTreeDeferredChild 
                                          implements DTreeDeferringParent
{ 
  /**
   * Construct a DTreeDeferredParent.
   */
  protected DTreeDeferredParent(
    OneDDataSource source
    )
  {
    _datasrc  = source;
    // The child manager is created lazily, on first getItem or on first expansion.
    _childmgr = null;
  }

  /**
   * @exclude
   */
  public void childExpansionChanged(DTreeItem child)
  {
    // Assumes the child manager exists; calling this before any expansion or getItem throws
    // NullPointerException.
    _childmgr.childExpansionChanged(child);
  }

  /**
   * @exclude
   */
  public Object getChildData(
    int     index
    )
  {
    return _datasrc.getData(index);
  }

  /**
   * @exclude
   */
  public int getChildHeight()
  {
    DTree tree = getTree();

    TreeUI ui = (TreeUI) tree.getUI();
    
    return 
      ui.getDeferredChildHeight(tree, 
                                getPaintContext(), 
                                this,
                                getChildIconHeight());
  }

  /**
   * @exclude
   */
  public int getChildX(
    int     childIndex
    )
  {
    return _childmgr.getChildX(childIndex);
  }

  /**
   * @exclude
   */
  public int getChildY(
    int     childIndex
    )
  {
    return _childmgr.getChildY(childIndex);
  }

  /**
   * @exclude
   */
  public OneDDataSource getDataSource()
  {
    return _datasrc;
  }

  /**
   * @exclude
   */
  public DTreeItem getItem(
    int     index
    )
  {
    if (_childmgr == null)
    {
      // Lazy creation so unexpanded parents never build a manager for their possibly large data
      // source.
      _childmgr = createChildManager();
    }
      
    return _childmgr.getItem(index);
  }

  /**
   * @exclude
   */
  public DTreeItem getItemAt(
    int     x,
    int     y
    )
  {
    return _childmgr.getItemAt(x, y);
  }

  /**
   * @exclude
   */
  public int getItemCount()
  {
    return _datasrc.getItemCount();
  }

  /**
   * @exclude
   */
  public abstract DTreeItemFactory getItemFactory();

  /**
   * @exclude
   */
  public DTreeItem getNextExpandedChild(
    DTreeItem         item
    )
  {
    return _childmgr.getNextExpandedChild(item);
  }

  /**
   * @exclude
   */
  public DTreeItem getNextInstantiatedChild(DTreeItem item)
  {
    // No manager means no child was ever instantiated, so the walk can end here.
    if (_childmgr == null)
    {
      // The manager has not yet been instantiated.
      // Thus, there can't possibly be another instantiated child.
      return null;
    }
    else
    {
      return _childmgr.getNextInstantiatedChild(item);
    }
  }

  /**
   * @exclude
   */
  public int getSubTreeHeight()
  {
    // The child manager is only touched when expanded, and expansion always creates it.
    return isExpanded() ? _childmgr.getSubTreeHeight() :
                          getSize().height;
  }

  /**
   * Determines whether this <CODE>DTreeDeferredParent</CODE> is expanded.
   */
  public boolean isExpanded()
  {
    return _expanded;
  }

  /**
   * @exclude
   */
  public void layout(
    int               width,
    int               minimumHeight
    )
  {
      // Requires the child manager to exist; layout is only reached once it is created.
      _childmgr.layout(width, minimumHeight);
  }

  /**
   * Sets this item's visual representation to expanded or collapsed.
   */
  public void setExpanded(
    boolean           expanded
    )
  {
    // Repeated calls with the current state do nothing and fire no notifications.
    if (expanded == isExpanded())
    {
      return;
    }

    DTree tree = getTree();

    // With no tree yet the state is stored silently, without notifying anyone.
    if (tree == null)
    {
      _expanded = expanded;

      if (expanded && (_childmgr == null))
      {
        _childmgr = createChildManager();
      }
    }
    else
    {
      // A true result means a listener vetoed the change, and the state is left untouched.
      if (tree.itemExpansionChanging(this, expanded))
      {
        // Change of expansion state has been vetoed
      }
      else
      {
        // Update the state
        _expanded = expanded;

        if (expanded)
        {
          // Manager is created before notifying so parent and tree see a ready subtree when they
          // relayout.
          if (_childmgr == null)
          {
            _childmgr = createChildManager();
          }
        }

        DTreeDeferringParent parent = getDeferringParent();
        if (parent != null)
        {
          // The parent is told first so its own manager updates heights before the tree reacts.
          parent.childExpansionChanged(this);
        }

        tree.itemExpansionChanged(this, expanded);
      }
    }
  }

  /**
   * Creates a childManager to manage the children of this parent.
   */
  protected DTreeChildManager createChildManager()
  {
    return new DTreeSparseChildManager(this);
  }

  /**
   * If you've provided a custom ItemFactory, then getChildHeight will call
   * this method to find out how much room each expanded child of this
   * childmanager will take up.
   */

  protected int getChildIconHeight()
  {
    // Default icon height in pixels passed to the UI when sizing each deferred child.
    return 18;
  }

  private OneDDataSource _datasrc;
  private DTreeChildManager _childmgr;
  private boolean _expanded;
}
