/* Stand-in for the IDE platform's TNode: a tree node showing one element; its children come from
   its child filter when first expanded, and it follows its element's add/remove messages. */
package oracle.ide.explorer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ide.model.Element;
import oracle.ide.model.Attributes;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public class TNode extends oracle.ideimpl.explorer.ExplorerNode implements Element, Observer {
  private final TreeExplorer owner;
  private ChildFilter filter;
  private boolean loaded;

  TNode(Element data, TreeExplorer owner) {
    super(data);
    this.owner = owner;
    if (data instanceof Subject) {
      ((Subject) data).attach(this);
    }
  }

  public Element getData() { return (Element) getUserObject(); }
  public TreeExplorer getOwner() { return owner; }

  public ChildFilter getChildFilter() {
    if (filter == null) {
      filter = owner.createFilter(getData());
      filter.setOwner(this);
    }
    return filter;
  }

  /** The data of the nearest node (this or above) whose data is of that class, or null. */
  public Element getAncestor(Class<?> cls) {
    for (TNode n = this; n != null; n = n.getParent() instanceof TNode ? (TNode) n.getParent() : null) {
      if (cls.isInstance(n.getData())) {
        return n.getData();
      }
    }
    return null;
  }

  /** The nearest node (this, unless not self, or above) whose data is of that class, or null. */
  public TNode getAncestorTNode(Class<?> cls, boolean self) {
    for (TNode n = self ? this : getParent() instanceof TNode ? (TNode) getParent() : null; n != null;
        n = n.getParent() instanceof TNode ? (TNode) n.getParent() : null) {
      if (cls.isInstance(n.getData())) {
        return n;
      }
    }
    return null;
  }

  boolean isLoaded() { return loaded; }

  /** Builds the children from the filter (first expansion or refresh). */
  void loadChildren() {
    loaded = true;
    List<Element> kids = new ArrayList<>();
    for (Iterator it = getChildFilter().getChildren(); it.hasNext();) {
      kids.add((Element) it.next());
    }
    // children its element told of as it opened (a container read on first expansion) are in kids too
    removeAllChildren();
    Comparator c = getChildFilter().getComparator();
    if (c != null) {
      kids.sort(c);
    }
    for (Element e : kids) {
      TNode child = new TNode(e, owner);
      add(child);
      getChildFilter().nodeCreated(child);
    }
  }

  void unload() {
    loaded = false;
    getChildFilter().closeChildren();
    removeAllChildren();
  }

  public boolean isLeaf() {
    return !getData().mayHaveChildren();
  }

  public void update(Object observed, final UpdateMessage change) {
    Runnable r = () -> {
      if (!loaded) {
        return;
      }
      if (change.getMessageID() == UpdateMessage.CHILDREN_ADDED) {
        getChildFilter().childrenAdded(change, this, owner);
        owner.reopen(this);
      } else if (change.getMessageID() == UpdateMessage.CHILDREN_REMOVED) {
        getChildFilter().childrenRemoved(change, this, owner);
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  public String getShortLabel() { return getData().getShortLabel(); }
  public String getLongLabel() { return getData().getLongLabel(); }
  public String getToolTipText() { return getData().getToolTipText(); }
  public Icon getIcon() { return getData().getIcon(); }
  public Attributes getAttributes() { return getData().getAttributes(); }
  public boolean mayHaveChildren() { return getData().mayHaveChildren(); }
  public Iterator getChildren() { return getChildFilter().getChildren(); }
  public String toString() { return getShortLabel(); }
}
