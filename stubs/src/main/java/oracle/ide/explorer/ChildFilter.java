/* Stand-in for the IDE platform's tree child filter: gives the children shown under one tree node
   and applies the add/remove messages of its data. */
package oracle.ide.explorer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

public abstract class ChildFilter {
  private TNode owner;

  public TNode getOwner() { return owner; }
  public void setOwner(TNode owner) { this.owner = owner; }

  public abstract Iterator getChildren();

  public Comparator getComparator() { return null; }

  public void closeChildren() { }

  /** Told of each child node the tree made from getChildren(). */
  public void nodeCreated(TNode child) { }

  public TNode childrenAdded(UpdateMessage msg, TNode node, TreeExplorer explorer) {
    for (Object e : (List<?>) msg.getAddObjects()) {
      boolean shown = false; // a child added and then told of again shows once
      for (int i = 0; i < node.getChildCount() && !shown; i++) {
        shown = ((TNode) node.getChildAt(i)).getData() == e;
      }
      if (!shown) {
        explorer.addChild((Element) e, node, explorer.getTreeModel());
      }
    }
    return node;
  }

  public TNode childrenRemoved(UpdateMessage msg, TNode node, TreeExplorer explorer) {
    for (Object e : (List<?>) msg.getRemoveObjects()) {
      TNode child = explorer.searchTNodeBreadthFirst(e, node);
      if (child != null) {
        explorer.removeChild(child, explorer.getTreeModel());
      }
    }
    return node;
  }

  /** The filter of elements no filter is registered for: the element's own children (a folder is opened first). */
  public static class Default extends ChildFilter {
    public Iterator getChildren() {
      Element e = getOwner().getData();
      if (e instanceof oracle.ide.model.DefaultContainer) {
        ((oracle.ide.model.DefaultContainer) e).ensureOpen();
      }
      return e.mayHaveChildren() ? e.getChildren() : Collections.emptyIterator();
    }
  }
}
