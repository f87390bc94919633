package oracle.bali.ewt.dTree;

import oracle.bali.ewt.elaf.EWTTreeUI;
import oracle.bali.ewt.model.EmptyOneDModel;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.OneDModelEvent;
import oracle.bali.ewt.model.OneDModelListener;

/**
 * Tree item whose children come lazily from a OneDModel. The item listens to its model, and
 * children are created only on demand by a child manager.
 */
public abstract class DTreeDeferredParent extends DTreeDeferredChild
                                   implements DTreeDeferringParent,
                                              OneDModelListener
{
  /**
   * Construct a deferred parent item with the supplied model
   * providing data for child items.
   */
  protected DTreeDeferredParent(OneDModel model)
  {
    if (model == null)
    {
      // A null model is replaced by the shared empty model, so _datasrc is never null and later
      // calls need no null checks.
      model = EmptyOneDModel.getOneDModel();
    }
    
    _datasrc = model;
    // Registering as listener lets model insertions, removals and invalidations reach the child
    // manager and the tree.
    _datasrc.addModelListener(this);
  }
  
  /**
   * Forward message to child manager.
   */
  public void childExpansionChanged(DTreeItem child)
  {
    // Assumes the child manager exists. It is created by getItem() or by expanding this item.
    _childmgr.childExpansionChanged(this, child);
  }
  
  /**
   * Access data for the specified child item.
   */
  public Object getChildData(int index)
  { 
    return _datasrc.getData(index);
  }
  
  public int getChildHeight()
  {
    DTree tree = getTree();
    EWTTreeUI ui = tree.getUI();
    // The height depends on the tree's UI delegate, so getTree() must not return null here.
    return ui.getDeferredChildHeight(tree, getPaintContext(), this, getChildIconHeight());
  }
  
  /**
   * Return x component of child layout.
   */
  public int getChildX(int index)
  {
    return _childmgr.getChildX(this, index);
  }
  
  /**
   * Return y component of child layout.
   */
  public int getChildY(int index)
  {
    return _childmgr.getChildY(this, index);
  }
  
  /**
   * Return model providing data for child items.
   */
  public OneDModel getModel()
  {
    return _datasrc;
  }
  
  /**
   * Return item for the specified index.
   */
  public DTreeItem getItem(int index)
  {
    // The child manager is created lazily on first item access, so collapsed items that are never
    // visited cost nothing.
    if (_childmgr == null)
    {
      _childmgr = createChildManager();
    }

    return _childmgr.getItem(this, index);
  }
  
  /**
   * Return item at the specified location in tree coordinates.
   */
  public DTreeItem getItemAt(int x, int y)
  {
    // Like layout and the child position methods, this assumes _childmgr was already created.
    return _childmgr.getItemAt(this, x, y);
  }
  
  /**
   * Return number of item children.
   */
  public int getItemCount()
  {
    return _datasrc.getItemCount();
  }
  
  /**
   * Return item factory for child items.
   */
  public abstract DTreeItemFactory getItemFactory();
  
  /**
   * Return next expanded child after the supplied child.
   */
  public DTreeItem getNextExpandedChild(DTreeItem child)
  {
    return _childmgr.getNextExpandedChild(this, child);
  }
  
  /**
   * Return next instantiated child after the supplied child,
   * or null if no children have been instantiated yet.
   */
  public DTreeItem getNextInstantiatedChild(DTreeItem child)
  {
    // Without a child manager no children have been instantiated, so null is returned instead of
    // creating the manager.
    if (_childmgr == null)
    {
      return null;
    }
    
    return _childmgr.getNextInstantiatedChild(this, child);
  }
  
  /**
   * Returns height of sub-tree in pixels.
   */
  public int getSubTreeHeight()
  {
    if (isExpanded())
    {
      // Only expanded items add their children's height. A collapsed item reports just its own
      // size.
      return _childmgr.getSubTreeHeight(this);
    }
    return getSize().height;
  }
  
  /**
   * Return true if item is currently expanded.
   */
  public boolean isExpanded()
  {
    return _expanded;
  }

  /**
   * Position children via the child manager.
   */
  public void layout(int x,
                     int y)
  {
    _childmgr.layout(this, x, y);
  }
  
  /**
   * Modify model providing data for child items.
   * This method calls itemsRemoved() for any children currently in the
   * data source and itemsAdded() for any children in the new model.
   */
  public void setModel(OneDModel model)
  {
    if (model == null)
    {
      model = EmptyOneDModel.getOneDModel();
    }
    
    // Remove old items
    OneDModel oldModel = getModel();
    // The count comes from the old model, because _datasrc is not yet replaced.
    int nOldItems = getItemCount();
    
    if (nOldItems > 0)
    {
      // Removal is announced before the old listener is detached, so the child manager and tree
      // drop every old child first. Example: an old model with 5 items gives a removal event for
      // start 0, count 5.
      itemsRemoved(new OneDModelEvent(oldModel, 
                                      2002,
                                      0,
                                      nOldItems));
    }
    
    // Modify model listeners
    oldModel.removeModelListener(this);
    // Swapping the model between the two events makes getChildData and getItemCount during the
    // added event read from the new model.
    _datasrc = model;
    
    int nNewItems = model.getItemCount();
    
    if (nNewItems > 0)
    {
      itemsAdded(new OneDModelEvent(model,
                                    2001,
                                    0,
                                    nNewItems));
    }
    
    // The listener is added last, so the synthetic added event is the only notice of the initial
    // items.
    model.addModelListener(this);
  }
  
  /**
   * Change item expansion state.
   */
  public void setExpanded(boolean isExpanded)
  {
    // Quick return if nothing changes
    if (isExpanded == isExpanded())
    {
      return;
    }
    
    // The tree may be null for an item not yet attached. Both fire helpers accept a null tree.
    DTree tree = getTree();
    
    // Fire event and veto check
    if (__fireExpansionChanging(tree, isExpanded, this))
    {
      // A veto from the tree or from a model listening for expansion leaves the state unchanged.
      return;
    }
    
    // Change expansion state
    _expanded = isExpanded;
    
    // Expansion guarantees a child manager, which getSubTreeHeight and layout rely on.
    if (isExpanded && (_childmgr == null))
    {
      _childmgr = createChildManager();
    }
    
    // Fire change event
    __fireExpansionChanged(tree, isExpanded, this);
  }
  
  /**
   * Process registration of new items caused by insertions in the
   * data model for this item's children.  Notify the child manager,
   * if any, and the tree, if any.
   */
  public void itemsAdded(OneDModelEvent evt)
  {
    int startIndex = evt.getStartIndex();
    int count = evt.getItemCount();
    
    // No child manager means no children were instantiated, so there is nothing to shift.
    if (_childmgr != null)
    {
      _childmgr.itemsAdded(this, startIndex, count);
    }
    
    DTree tree = getTree();
    if (tree != null)
    {
      tree.itemsAdded(this, startIndex, count);
    }
  }
  
  /**
   * Process registration of cancellation of items caused by removals in the
   * data model for this item's children.  Notify the child manager,
   * if any, and the tree, if any.
   */
  public void itemsRemoved(OneDModelEvent evt)
  {
    int startIndex = evt.getStartIndex();
    int count = evt.getItemCount();
    
    if (_childmgr != null)
    {
      _childmgr.itemsRemoved(this, startIndex, count);
    }
    
    DTree tree = getTree();
    if (tree != null)
    {
      tree.itemsRemoved(this, startIndex, count);
    }
  }
  
  /**
   * Process events indicating substantial changes in the content
   * of items.  Notify the tree, if any.
   */
  public void invalidateItems(OneDModelEvent evt)
  {
    int startIndex = evt.getStartIndex();
    int count = evt.getItemCount();
    
    DTree tree = getTree();
    if (tree != null)
    {
      tree.itemsInvalidated(this, startIndex, count);
    }
  }
  
  
  /**
   * Create a child manager to handle expanded children of this item.
   */
  protected DTreeChildManager createChildManager()
  {
    // Default strategy. Subclasses may override it to change how children are kept.
    return new DTreeSparseChildManager();
  }
  
  /**
   * Return the icon height used when computing child height.
   */
  protected int getChildIconHeight()
  {
    // Fixed icon height passed to the UI for computing child height. Subclasses may override it.
    return 18;
  }
  
  // helper fires expansion-changing event to the tree and the model;
  // returns true if the change was cancelled
  static boolean __fireExpansionChanging(DTree tree,
                                         boolean expanded,
                                         DTreeDeferringParent item)
  {
    // Prepare event and check for cancellation
    int evtID = expanded ? 2000 : 2002;
    // The event id depends on the direction: expanding uses 2000, collapsing uses 2002.
    DTreeItemValidateEvent evt = new DTreeItemValidateEvent(tree, evtID, item);
    
    // Fire cancel event to tree
    if (tree != null)
    {
      // The tree is asked first. If it cancels, model listeners are never told about the attempted
      // change.
      tree.dispatchEvent(evt);
      if (evt.isCancelled())
      {
        return true;
      }
    }
    
    // Fire cancel event to listeners
    OneDModel model = item.getModel();
    // The model can also veto, but only when it implements DTreeExpansionListener itself.
    if (model instanceof DTreeExpansionListener)
    {
      DTreeExpansionListener listener = (DTreeExpansionListener) model;
      if (expanded)
      {
        listener.dTreeItemExpanding(evt);
      }
      else
      {
        listener.dTreeItemCollapsing(evt);
      }
            
      return evt.isCancelled();
    }
    
    return false;
  }
  
  // helper fires expansion-changed event to the parent, the model and the tree
  static void __fireExpansionChanged(DTree tree,
                                     boolean expanded,
                                     DTreeDeferringParent item)
  {
    // The parent is told first so its child manager can update layout before any listener sees the
    // change.
    DTreeItem parent = item.getParent();
    
    if (parent instanceof DTreeDeferringParent)
    {
      ((DTreeDeferringParent) parent).childExpansionChanged(item);
    }
    
    // The ids 2001 and 2003 differ from the 2000 and 2002 used for the changing event.
    int evtID = expanded ? 2001 : 2003;
    DTreeItemEvent evt = new DTreeItemEvent(tree, evtID, item);
    
    OneDModel model = item.getModel();
    if (model instanceof DTreeExpansionListener)
    {
      DTreeExpansionListener listener = (DTreeExpansionListener) model;
      if (expanded)
      {
        listener.dTreeItemExpanded(evt);
      }
      else
      {
        listener.dTreeItemCollapsed(evt);
      }
    }
    
    // The model listener is notified before the tree dispatches the event.
    if (tree != null)
    {
      tree.dispatchEvent(evt);
    }
  }
  
  
  private OneDModel         _datasrc;
  private DTreeChildManager _childmgr;
  private boolean           _expanded;
}
