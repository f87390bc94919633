package oracle.ewt.dTree;

import java.awt.Component;
import java.awt.Image;

import oracle.ewt.dataSource.OneDDataSource;
import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.plaf.TreeUI;

/**
 * Wraps a <CODE>OneDDataSource</CODE> into a convenient structure to model a tree's data.
 * DTreeDeferringRoot is a subclass of
 * {@link DTreeItem} that serves as the root item of a tree and
 * represents a data structure whose children are created on demand
 * by a <CODE>DTreeItemFactory</CODE>.
 */
public class DTreeDeferringRoot extends DTreeBaseItem implements DTreeRootItem,
                                                                 DTreeDeferringParent
{ 
  /**
   * Construct a DTreeDeferringRoot.
   */
  public DTreeDeferringRoot(
    String              label,
    Image               icon,
    OneDDataSource      source,
    DTreeItemFactory    factory
    )
  {
    _label     = label;
    _icon      = icon;
    _datasrc   = source;
    _factory   = factory;
    // Unlike DTreeDeferredParent the manager is created eagerly, so the delegating methods never
    // see null.
    _childmgr = createChildManager();
  }

  /**
   * @exclude
   */
  public void childExpansionChanged(DTreeItem child)
  {
    _childmgr.childExpansionChanged(child);
  }

  /**
   * Commits the results of an editing operation
   */
  public boolean commitEdit(Component editField)
  {
    // The editor must be an LWTextField; the new text becomes the root's label.
    setLabel(((LWTextField) editField).getText());
    return true;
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
    DTree   tree = getTree();
    TreeUI  ui = (TreeUI) tree.getUI();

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
  public Image getIcon()
  {
    return _icon;
  }

  /**
   * @exclude
   */
  public DTreeItem getItem(
    int     index
    )
  {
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
  public DTreeItemFactory getItemFactory()
  {
    return _factory;
  }

  /**
   * @exclude
   */
  public String getLabel()
  {
    return _label;
  }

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
  public DTreeItem getNextInstantiatedChild(
    DTreeItem         item
    )
  {
    return _childmgr.getNextInstantiatedChild(item);
  }

  /**
   * @exclude
   */
  public int getSubTreeHeight()
  {
    return isExpanded() ? _childmgr.getSubTreeHeight() :
                          getSize().height;
  }

  /**
   * @exclude
   */
  public DTree getTree()
  {
    DTreeItem parent = getParent();
    // A root with a parent item defers to it; a standalone root uses the tree set via setTree.
    return (parent != null) ? parent.getTree() : _tree;
  }

  /**
   * @exclude
   */
  public int getY()
  {
    return _y;
  }

  /**
   * @exclude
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
    // The root's y is the minimum height passed in, and children are laid out from the same value.
    _y = minimumHeight;
    _childmgr.layout(width, minimumHeight);
  }

  /**
   * @exclude
   */
  public void setExpanded(
    boolean           expanded
    )
  {
    DTree tree = getTree();
    // Repeated calls with the current state do nothing and fire no notifications.
    if (expanded == isExpanded())
    {
      return;
    }

    if (tree == null)
    {
      _expanded = expanded;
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

        tree.itemExpansionChanged(this, expanded);
      }
    }
  }

  /**
   * Changes this item's icon.
   * @param icon the new icon image
   */
  public void setIcon(
    Image     icon
    )
  {
    // Compared by reference, so an equal but distinct image still triggers invalidation.
    if (icon != _icon)
    {
      _icon = icon;

      // Notify the tree
      DTree tree = getTree();
      if (tree != null)
      {
        // Invalidates exactly one row, this item's position within its parent.
        tree.itemsInvalidated(getParent(), getIndex(), 1);
      }
    }
  }

  /**
   * Changes this item's label.
   * @param label the new text to display in this item
   */
  public void setLabel(
    String label
    )
  {
    // Compared by reference, so an equal but distinct string still triggers a repaint.
    if (label != _label)
    {
      _label = label;

      // Notify the tree
      DTree tree = getTree();
      if (tree != null)
      {
        tree.itemsInvalidated(getParent(), getIndex(), 1);
      }
    }
  }

  /**
   * @exclude
   */
  public void setTree(
    DTree tree
    )
  {
    _tree = tree;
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
    return 18;
  }

  private OneDDataSource    _datasrc;

  private DTreeItemFactory  _factory;


  private DTree             _tree;
  private DTreeChildManager _childmgr;

  private String            _label;
  private Image             _icon;

  private int               _y;

  private boolean           _expanded;
}
