/* Stand-in for the IDE platform's DefaultContainer: a node holding a list of child elements; adding
   or removing one with notify tells the node's observers. Opening fills it (openImpl), closing
   calls closeImpl. */
package oracle.ide.model;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultContainer extends Node implements Folder {
  protected final List<Element> _children = new ArrayList<>();

  public DefaultContainer() {
  }

  public DefaultContainer(URL url) {
    super(url);
  }

  public boolean canAdd(Element e) { return e != null; }
  public boolean add(Element e) { return add(e, true); }

  public boolean add(Element e, boolean notify) {
    synchronized (_children) {
      if (!canAdd(e)) {
        return false;
      }
      _children.add(e);
    }
    if (notify) {
      UpdateMessage.fireChildAdded(this, e);
    }
    return true;
  }

  public boolean canRemove(Element e) { return containsChild(e); }
  public boolean remove(Element e) { return remove(e, true); }

  public boolean remove(Element e, boolean notify) {
    boolean removed;
    synchronized (_children) {
      removed = _children.remove(e);
    }
    if (removed && notify) {
      UpdateMessage.fireChildRemoved(this, e);
    }
    return removed;
  }

  public boolean containsChild(Element e) {
    synchronized (_children) {
      return _children.contains(e);
    }
  }

  public void removeAll() {
    synchronized (_children) {
      _children.clear();
    }
  }

  /** Removes every child; notify tells whether observers are told (the host has none to tell). */
  public void removeAll(boolean notify) {
    removeAll();
  }

  public int size() {
    synchronized (_children) {
      return _children.size();
    }
  }

  public boolean mayHaveChildren() { return true; }

  public Iterator getChildren() {
    synchronized (_children) {
      return new ArrayList<>(_children).iterator();
    }
  }

  public void close() throws IOException {
    if (isOpen()) {
      closeImpl();
    }
    super.close();
  }

  protected void closeImpl() throws IOException {
  }

  /**
   * A background task that reads the children of a container: once done, the children its doWork
   * gives take the place of the container's (the placeholder shown while it ran), and the
   * container's observers are told.
   */
  public abstract static class AbstractLoadChildrenTask
      extends oracle.dbtools.raptor.backgroundTask.RaptorTask<List<Element>> {
    protected final DefaultContainer _container;

    public AbstractLoadChildrenTask(DefaultContainer container) {
      super(container.getShortLabel());
      _container = container;
      getDescriptor().addListener(new oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter() {
        @Override
        public void taskFinished(oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent event) {
          List<Element> read;
          try {
            read = getResult();
          } catch (Exception e) {
            return;
          }
          if (read != null) {
            synchronized (_container._children) {
              _container._children.clear();
              _container._children.addAll(read);
            }
            UpdateMessage.fireStructureChanged(_container);
          }
        }
      });
    }
  }
}
