package oracle.ewt.dTree;

import java.awt.Image;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;

/**
  * A DTreeSimpleParent is an implementation of DTreeExplicitParent that
  * keeps all its children in memory.
  *
  * @see         DTreeSimpleRoot
  * @see         DTreeSimpleChild
  *
  */ 
public class DTreeSimpleParent extends DTreeSimpleChild
                               implements DTreeExplicitParent
{
  /**
    *  Initialize DTreeSimpleParent with a label and an image.
    */
  public DTreeSimpleParent(String label, Image image)
  {
    super(label, image);
  }

  /**
   * Add a single item.
   *
   * @see #addItems
   */
  final public void addItem(DTreeItem item)
  {
    // An index of -1 is out of range, so addItems treats it as an append after the last child.
    addItem(item, -1);
  }

  /**
   * Add a single item at a specific index.
   *
   * @see #addItems
   */
  final public void addItem(DTreeItem item,
                            int index)
  {
    DTreeItem[] array = new DTreeItem[1];

    array[0] = item;
    addItems(array, index);
  }

  /**
   * Add an array of items at a specific index.
   */
  public void addItems(DTreeItem[] items,
                       int index)
  {
    // A null array throws here; an empty one returns before any state changes.
    int length = items.length;

    // Nothing to do?
    if (length <= 0) return;

    int oldLength = getItemCount();

    // Check for out of bounds index
    if (index < 0 || index > oldLength)
    {
      // Any index below zero or past the current count becomes an append, so callers never get an
      // exception for a bad position.
      index = oldLength;
    }

    DTreeItem []array;
    
    // Preallocate our children array
    if (_children == null)
    {
      _children = array = new DTreeItem[length];
    }
    else if (_children.length < length + oldLength)
    {
      // The new array is sized exactly to fit, so every later add past this size reallocates and
      // copies again.
      array = new DTreeItem[length + oldLength];

      // Copy old items to new array
      System.arraycopy(_children, 0, array, 0, index);
      
      // Copy remaining old items to new array
      System.arraycopy(_children, index,
                       array, index + length,
                       oldLength - index);
      
      _children = array;
    }
    else
    {
      // There is spare room, so the existing array is shifted in place; source and target overlap,
      // which System.arraycopy handles correctly.
      array = _children;

      // Shift remaining old items to right
      System.arraycopy(array, index,
                       array, index + length,
                       oldLength - index);
    }

    // Copy in new items
    System.arraycopy(items, 0, array, index, length);
    
    // The count is raised before notifying the items so that a callback reading getItemCount sees
    // the new total.
    _nchildren = oldLength + length;
    
    // Add newly added
    int i;
    for(i = index; i < index + length; i++)
    {
      // Each new item learns its parent and final index; for example, adding 2 items at index 1 to
      // 3 existing children notifies indices 1 and 2.
      array[i].itemAdded(this, i);
    }

    // Update indices of existing items
    for( ; i < _nchildren; i++)
    {
      // Items after the inserted block moved right by the number added and must be told their new
      // index.
      array[i].setIndex(i);
    }

    DTree tree = getTree();
    
    if (tree != null)
    {
      // The tree is told only after the array and indices are consistent, and a detached parent
      // skips this step.
      tree.itemsAdded(this, index, length);
    }
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    DTreeSimpleParent clone = (DTreeSimpleParent)super.clone();

    // The clone starts with no children and detached from any parent, so the copied child array is
    // never shared with the original.
    clone._nchildren = 0;
    clone.itemRemoved();
    
    DTreeItem[] array = new DTreeItem[_nchildren];

    for(int i = 0; i < _nchildren; i++)
    {
      DTreeItem item = (DTreeItem)_children[i].clone();

      array[i] = item;
      
      // Each copied child is reparented to the clone, keeping the same index it had in the
      // original.
      item.itemAdded(clone, item.getIndex());
    }

    clone._children = array;
    clone._nchildren = array.length;
    
    return clone;
  }

  /**
   * Retrieve a particular child from this parent.
   */
  public DTreeItem getItem(int index)
  {
    // Negative indices are not checked here and throw ArrayIndexOutOfBoundsException.
    if (index >= _nchildren)
    {
      return null;
    }
  
    return _children[index];
  }

  public DTreeItem getItemAt(int x, int y)
  {
    // Outside the sub-tree for this item?
    if (y > getSubTreeHeight())
    {
      return null;
    }
    
    // In our own display region?
    if (y < getSize().height)
    {
      return this;
    }

    if (isExpanded() && _nchildren > 0)
    {
      int parentY = getY();

      for(int i = 0; i < _nchildren; i++)
      {
        DTreeItem child = getItem(i);
        
        int childY = child.getY() - parentY;
        
        if (y >= childY &&
            y < childY + child.getSubTreeHeight())
        {
          return child.getItemAt(x, y - childY);
        }
        else if (y < childY)
        {
          // Children are laid out in increasing y, so once y is above a child no later child can
          // contain it.
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Retrieve the number of items below this parent.
   */
  public int getItemCount()
  {
    return _nchildren;
  }

  public DTreeItem getNextExpandedChild(DTreeItem item)
  {
    int index = (item == null) ? 0 : item.getIndex() + 1;

    for(int i = index; i < _nchildren; i++)
    {
      DTreeItem child = _children[i];
      
      if (child.isExpanded())
      {
        return child;
      }
    }

    return null;
  }

  public int getSubTreeHeight()
  {
    return _subheight;
  }

  /**
   * Check to see whether this item is an expandable item.
   */
  public boolean isExpandable()
  {
    return (getItemCount() > 0);
  }

  /**
   * Check to see whether this item is expanded.
   */
  public boolean isExpanded()
  {
    return _expanded;
  }

  /**
   * Force this item to compute its size and subtree height.
   */
  public void layout(int x,
                     int y)
  {
    super.layout(x, y);

    // Compute subtree height
    int height = getSize().height;
    
    // A collapsed parent, or one with no children, keeps its own height as its subtree height.
    if (_expanded && _nchildren != 0)
    {
      DTreeItem parent = getParent();
      DTree tree = getTree();

      // indentWidth is computed but unused; the inset below depends only on whether this is the
      // tree root.
      int indentWidth = (parent == null) ? 0 : tree.getIndentWidth();

      int xChild = x;
      int yChild = y + getChildrenYOffset(height);

      // Inset children.
      if (this != tree.getRoot())
      {
        xChild += getChildrenXOffset(tree.getIndentWidth());
      }
      
      for(int i = 0; i < _nchildren; i++)
      {
        DTreeItem child = getItem(i);

        child.layout(xChild, yChild);
        
        yChild += child.getSubTreeHeight();
      }

      // For example, own height 20 with two collapsed children of height 16 each gives 20 + 32 =
      // 52.
      height = yChild - y;
    }

    _subheight = height;
  }

  /**
   * Removes an array of items from the parent
   *
   * @see #addItems
   */
  public void removeItems(int startIndex,
                          int count)
  {
    if (count == 0) return;

    int i;
    
    // Tell items removal is occurring
    for(i = startIndex; i < startIndex + count; i++)
    {
      // Items are told of removal before the array shifts, while they can still be found at their
      // old positions.
      _children[i].itemRemoved();
    }

    // Shift subsequent indices
    System.arraycopy(_children, startIndex + count,
                     _children, startIndex,
                     _nchildren - (startIndex + count));

    // Slots from the new count to the old count keep stale references; only the first _nchildren
    // entries are meaningful.
    _nchildren -= count;
    
    // Update remaining items with new index
    for(i = startIndex; i < _nchildren; i++)
    {
      _children[i].setIndex(i);
    }

    // As in addItems, a detached parent skips notifying the tree.
    DTree tree = getTree();

    if (tree != null)
    {
      tree.itemsRemoved(this, startIndex, count);
    }
  }

  /**
   * Controls an item's expanded state.
   */
  public void setExpanded(boolean expanded)
  {
    if (expanded == isExpanded())
    {
      return;
    }

    DTree tree = getTree();
    
    if (tree == null)
    {
      _expanded = expanded;
    }
    else if (!tree.itemExpansionChanging(this, expanded))
    {
      _expanded = expanded;
      
      tree.itemExpansionChanged(this, expanded);
    }
  }

  /**
   * Get the amount of "heavy horizontal inset" our children should use.
   */
  protected int getChildrenXOffset(int indentWidth)
  {
    return indentWidth;
  }

  /**
   * Get the amount of "inset" our children should use that is
   * independent of our height.
   */
  protected int getChildrenYOffset(int baseHeight)
  {
    return baseHeight;
  }

  protected void setSubTreeHeight(int subheight)
  {
    _subheight = subheight;
  }

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException, NotActiveException
  {
    // _subheight is transient and stays 0 until the next layout; children are reconnected to this
    // parent after reading.
    stream.defaultReadObject();

    for(int i = 0; i < _nchildren; i++)
    {
      _children[i].itemAdded(this, i);
    }
  }

  private static final long serialVersionUID = -7133055331596216079L;
  
  private DTreeItem[] _children;
  private int         _nchildren;
  private transient int _subheight;
  private boolean     _expanded;
}
