/*
 * Manages the children of a DTreeDeferringParent lazily: items are built on first request by the
 * parent's item factory and kept by index in a OneDSparseArray. Only expanded children are tracked
 * explicitly, in an array kept sorted by index. Every collapsed child is taken to be exactly the
 * parent's child height, so positions and hit tests are computed arithmetically from that list. As
 * a data source listener, it shifts and reindexes stored items on inserts and removals and
 * forwards each change to the tree.
 */
package oracle.ewt.dTree;

import java.awt.Dimension;

import oracle.ewt.dataSource.OneDDataSource;
import oracle.ewt.dataSource.OneDDataSourceEvent;
import oracle.ewt.dataSource.OneDDataSourceListener;

public class DTreeSparseChildManager implements DTreeChildManager,
                                                OneDDataSourceListener
{
  /**
   * Registers as a listener only if the parent has a data source at construction time.
   */
  public DTreeSparseChildManager(DTreeDeferringParent parent)
  {
    _parent = parent;

    // Register with the data source
    OneDDataSource ds = parent.getDataSource();

    if (ds != null)
    {
      ds.addDataSourceListener(this);
    }
  }

  /**
   * Keeps the sorted expanded list in step with each child's state, which layout, getChildY and
   * getItemAt depend on.
   */
  public void childExpansionChanged(DTreeItem child)
  {
    if (child.isExpanded())
    {
      _addExpandedChild(child);
    }
    else
    {
      _removeExpandedChild(child);
    }
  }

  public int getChildX(int index)
  {
    DTree tree = _parent.getTree();
    int parentX = _parent.getX();
    int indentWidth = getChildrenXOffset(tree.getIndentWidth());

    // RTL requires adjustment to baseline position
    // (reading direction 2 is right-to-left)
    if (tree.getActualReadingDirection() == 2)
    {
      // In right-to-left reading the child is right-aligned with the parent and then shifted left
      // by the indent, even under the root; for example, parent x 10, width 200, child width 80
      // and indent 16 give 10 + 120 - 16 = 114.
      Dimension parentSize = _parent.getSize();
      Dimension childSize = getItem(index).getSize();

      return parentX + (parentSize.width - childSize.width) - indentWidth;
    }
    
    if (_parent == tree.getRoot())
    {
      return parentX;
    }

    return parentX + indentWidth;
  }

  public int getChildY(int index)
  {
    int parentY = _parent.getY();
    int parentHeight = _getParentHeight();
    int childHeight = _parent.getChildHeight();

    // Starts just below the parent's row, then adds the collapsed rows before each earlier
    // expanded child plus that child's subtree. For example, with parent y 0, parent height 20,
    // child height 20 and one expanded child at index 2 of height 100, index 5 gives 20 + 40 + 100
    // + (5 - 3) * 20 = 200.
    int childY = parentY + getChildrenYOffset(parentHeight);

    if (_parent.isExpanded() && _nexpanded != 0)
    {
      int fakeIndex = 0;

      for(int i = 0; i < _nexpanded; i++)
      {
        DTreeItem expChild = _expandedchildren[i];
        int expIndex = expChild.getIndex();

        if (index <= expIndex)
        {
          break;
        }

        childY += (expIndex - fakeIndex) * childHeight;
        childY += expChild.getSubTreeHeight();

        fakeIndex = expIndex + 1;
      }
    
      childY += ((index - fakeIndex) * childHeight);
    }
    else
    {
      // No expanded children - vertical alignment
      // is simply the index * childHeight
      childY += (index * childHeight);
    }

    return childY;
  }

  public DTreeItem getItem(int index)
  {
    if (_children == null)
    {
      _children = new OneDSparseArray();
    }
    
    // A missing entry is built by the factory, stored and told its parent and index; a null from
    // the factory is not stored, so a later call asks the factory again.
    DTreeItem child = (DTreeItem)_children.getElement(index);

    if (child == null)
    {
      DTreeItemFactory factory = _parent.getItemFactory();

      child = factory.createItem(_parent, index);

      if (child != null)
      {
        _children.setElement(child, index);

        child.itemAdded(_parent, index);
      }
    }

    return child;
  }

  /**
   * y is relative to the parent's top. The parent's row returns the parent, an expanded child's
   * span recurses with y shifted into it, and other rows map to an index by division. For example,
   * with no expanded children, parent height 20 and child height 20, y 65 gives index 0 + (65 -
   * 20) / 20 = 2.
   */
  public DTreeItem getItemAt(int x, int y)
  {
    // Outside the sub-tree for this item?
    if (y >= _parent.getSubTreeHeight())
    {
      return null;
    }

    // In our own display area?
    int parentHeight = _getParentHeight();

    if (y < parentHeight)
    {
      return _parent;
    }

    int childHeight = _parent.getChildHeight();  

    int fakeIndex = 0;
    int childY = getChildrenYOffset(parentHeight);

    // In our children's area?
    if (_parent.isExpanded() && _nexpanded != 0)
    {
      int parentY = _parent.getY();

      for(int i = 0; i < _nexpanded; i++)
      {
        DTreeItem expChild = _expandedchildren[i];
        int expIndex = expChild.getIndex();

        int expY = childY + ((expIndex - fakeIndex) * childHeight);
        int expHeight = expChild.getSubTreeHeight();

        if (y < expY)
        {
          break;
        }

        if (y < expY + expHeight)
        {
          return expChild.getItemAt(x, y - expY);
        }
        
        childY = expY + expHeight;
        fakeIndex = expIndex + 1;
      }
    }

    // childY and fakeIndex now mark the first child after the last expanded child passed, so the
    // remaining rows are uniform.
    return _parent.getItem(fakeIndex + ((y - childY) / childHeight));
  }

  /**
   * Relies on the sorted order: the successor is the next array entry, and a child that is last or
   * absent gives null.
   */
  public DTreeItem getNextExpandedChild(DTreeItem expChild)
  {
    DTreeItem nextChild = null;

    if (expChild == null)
    {
      // NOTE: This entire method depends on fact that
      //       _expandedchildren is guaranteed sorted!
      //
      if (_nexpanded > 0)
      {
        nextChild = _expandedchildren[0];
      }
    }
    else
    {
      int i = 0;
      
      for( ; i < _nexpanded; i++)
      {
        if (_expandedchildren[i] == expChild)
        {
          break;
        }
      }

      if (i < _nexpanded - 1)
      {
        nextChild = _expandedchildren[i + 1];
      }
    }

    return nextChild;
  }

  /**
   * Visits only children already created, in index order, by following the sparse array's index
   * links.
   */
  public DTreeItem getNextInstantiatedChild(DTreeItem child)
  {
    if (_children == null)
    {
      return null;
    }
    
    int nextIndex;

    if (child == null)
    {
      nextIndex = _children.getFirstIndex();
    }
    else
    {
      nextIndex = _children.getNextIndex(child.getIndex());
    }

    if (nextIndex == -1)
    {
      return null;
    }

    return (DTreeItem)_children.getElement(nextIndex);
  }

  public int getSubTreeHeight()
  {
    return _subht;
  }

  public void invalidateItems(OneDDataSourceEvent event)
  {
    // Simply forward to DTree
    _parent.getTree().itemsInvalidated(_parent,
                                       event.getStartIndex(),
                                       event.getItemCount());
  }
  
  public void itemsAdded(OneDDataSourceEvent event)
  {
    int startIndex = event.getStartIndex();
    int nrows = event.getItemCount();

    OneDDataSource model = _parent.getDataSource();
    
    int actualCount = model.getItemCount();

    // Expand storage space
    if (_children != null)
    {
      // Locks the array while inserting nrows empty slots and rewriting the index of every stored
      // item after them, since each item holds its own index.
      synchronized(_children)
      {
        _children.insertElements(startIndex, nrows);
      
        // Reindex all subsequent elements
        int i = _children.getNextIndex(startIndex);
        
        while(i != -1)
        {
          DTreeItem child = (DTreeItem)_children.getElement(i);

          if (child != null)
          {
            child.setIndex(i);
          }
          
          i = _children.getNextIndex(i);
        }
      }
    }
    
    DTree tree = _parent.getTree();

    if (tree != null)
    {
      tree.itemsAdded(_parent, startIndex, nrows);
    }
  }

  public void itemsRemoved(OneDDataSourceEvent event)
  {
    int startIndex = event.getStartIndex();
    int nrows = event.getItemCount();

    OneDDataSource model = _parent.getDataSource();

    int actualCount = model.getItemCount();
    
    if (_children != null)
    {
      synchronized(_children)
      {
        // Each created child in the removed range leaves the expanded list and is told it was
        // removed before its slot is dropped.
        int index = startIndex;

        while(index != -1 && index < startIndex + nrows)
        {
          DTreeItem child = (DTreeItem)_children.getElement(index);

          // Tell children they're gone
          if (child != null)
          {
            if (child.isExpanded())
            {
              _removeExpandedChild(child);
            }
            
            child.itemRemoved();
          }

          index = _children.getNextIndex(index);
        }

        _children.removeElements(startIndex, nrows);
        
        // Reindex all subsequent elements
        int i = startIndex;
        
          while(i != -1)
          {
            DTreeItem child = (DTreeItem)_children.getElement(i);

            if (child != null)
            {
              child.setIndex(i);
            }
          
            i = _children.getNextIndex(i);
          }
      }
    }
    
    DTree tree = _parent.getTree();
    
    if (tree != null)
    {
      tree.itemsRemoved(_parent, startIndex, nrows);
    }
  }

  /**
   * The arguments serve as the origin for placing children. The parent's height is cached for
   * getChildY and getItemAt, and the subtree height is never less than the parent's own row.
   */
  public void layout(int width, int height)
  {
    int parentHeight = _parent.getSize().height;

    _parentht = parentHeight;
    
    // Compute subtree height
    if (_parent.isExpanded() && _parent.getItemCount() != 0)
    {
      DTree parent = _parent.getTree();
      int childrenYOffset = getChildrenYOffset(parentHeight);      
      int indentWidth = 0;

      // Inset children relative to parent (only works with
      // parent-centric insets...)
      if (_parent != parent.getRoot())
      {
        indentWidth = getChildrenXOffset(parent.getIndentWidth());
      }
      
      height = Math.max(parentHeight, childrenYOffset +
                        _layoutChildren(width + indentWidth,
                                        height + childrenYOffset));
    }
    else
    {
      height = parentHeight;
    }
    
    _subht = height;
  }
  
  /**
   * By default, children are indented one full indent width and start directly below the parent's
   * row.
   */
  protected int getChildrenXOffset(int indentWidth)
  {
    return indentWidth;
  }
  
  protected int getChildrenYOffset(int baseHeight)
  {
    return baseHeight;
  }

  protected DTreeItem getParent()
  {
    return _parent;
  }

  private void _addExpandedChild(DTreeItem child)
  {
    if (_expandedchildren == null)
    {
      _expandedchildren = new DTreeItem[1];
    }

    // Grow array if necessary
    if (_nexpanded == _expandedchildren.length)
    {
      DTreeItem[] bigger = new DTreeItem[_expandedchildren.length * 2];

      System.arraycopy(_expandedchildren, 0, bigger, 0, _nexpanded);

      _expandedchildren = bigger;
    }

    // NOTE: This entire method depends on fact that
    //       _expandedchildren is guaranteed sorted!
    //
    // Insertion sort
    int i = 0;
    int index = child.getIndex();

    // Find iff new item should be inserted instead
    for( ; i < _nexpanded; i++)
    {
      // Entries from the first larger index shift one slot right and the child takes that slot; if
      // no index is larger, the child is appended, so the array stays sorted.
      if (index < _expandedchildren[i].getIndex())
      {
        System.arraycopy(_expandedchildren, i,
                         _expandedchildren, i + 1,
                         _nexpanded - i);
        break;
      }
    }

    // Insert (or append) child
    _expandedchildren[i] = child;

    _nexpanded++;
  }

  /**
   * Returns the span of all children. Expanded child i sits below its (actualIndex - i) collapsed
   * predecessors and the earlier expanded subtrees. For example, 10 children of height 20 with one
   * expanded at index 2 of height 100 place it at yInset + 40 and return 100 + 9 * 20 = 280.
   */
  private int _layoutChildren(int xInset,
                              int yInset)
  {
    int parentHeight = 0;
    int childHeight = _parent.getChildHeight();

    int yChild = parentHeight;

    if (_parent.isExpanded() && _nexpanded != 0)
    {
      // NOTE: This entire method depends on fact that
      //       _expandedchildren is guaranteed sorted!
      //
      for(int i = 0; i < _nexpanded; i++)
      {
        DTreeItem item = _expandedchildren[i];

        int actualIndex = item.getIndex();

        // Collapsed children above this one are (actualIndex - i)
        item.layout(xInset, yInset +
                    (actualIndex - i) * childHeight +
                    yChild);
        
        yChild += item.getSubTreeHeight();
      }
    }

    return yChild + (_parent.getItemCount() - _nexpanded) * childHeight;
  }

  private void _removeExpandedChild(DTreeItem child)
  {
    // Closes the gap so the array stays dense and sorted, then clears the freed last slot; a child
    // not in the list leaves it unchanged.
    for(int i = 0; i < _nexpanded; i++)
    {
      if (_expandedchildren[i] == child)
      {
        // Compact array to remove entry
        if (i != _nexpanded - 1)
        {
          System.arraycopy(_expandedchildren, i + 1, _expandedchildren, i,
                           _nexpanded - i - 1);
        }

        _nexpanded--;
      
        // Zap final entry
        _expandedchildren[_nexpanded] = null;

        return;
      }
    }
  }

  private int _getParentHeight()
  {
    return _parentht;
  }
  
  private DTreeDeferringParent _parent;
  private OneDSparseArray _children;
  private DTreeItem[] _expandedchildren;
  private int         _nexpanded;
  private int         _subht;
  private int         _parentht;
}
