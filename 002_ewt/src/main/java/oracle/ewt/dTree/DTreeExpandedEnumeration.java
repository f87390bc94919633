/*
 * Enumerates the tree's items in depth-first order, starting with the root and descending only
 * through children that getNextExpandedChild yields. _next caches the look-ahead, so
 * hasMoreElements can be called repeatedly without skipping items; nextElement moves it into
 * _current and clears it.
 */
package oracle.ewt.dTree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Internal class to enumerate expanded items
 */
final class DTreeExpandedEnumeration implements Enumeration
{
  DTreeExpandedEnumeration(DTree tree)
  {
    _tree = tree;
    _next = tree.getRoot();
  }

  @Override
  public final boolean hasMoreElements()
  {
    if(_getNext() == null)
    {
      _done = true;
      return false;
    }
    return true;
  }
    
  @Override
  public final Object nextElement()
  {
    DTreeItem next = _getNext();
    if(next == null)
    {
      _done = true;
      throw new NoSuchElementException();
    }
    _current = next;
    _next = null;
    return next;
  }

  /**
   * With no expanded child under the current item, climbs the ancestors, asking each for its next
   * expanded child after the branch just finished; reaching the top with null ends the walk.
   */
  private final DTreeItem _getNext()
  {
    if(_next != null)
      return _next;

    DTreeItem after   = null;
    DTreeItem current = _current;
    DTreeItem next    = current.getNextExpandedChild(after);

    if(next == null)
    {
      DTreeItem parent = current.getParent();
      after = current;
      while(parent != null)
      {
        next = parent.getNextExpandedChild(after);
        if(next != null)
          return _next = next;
        after = parent;
        parent = parent.getParent();
      }
    }

    return _next = next;
  }

  private DTree     _tree;
  private DTreeItem _current;
  private DTreeItem _next;
  private boolean   _done;
}
