/* Stand-in for the IDE platform's Node: a document at a URL that can be opened, marked dirty and
   saved; observers hear of its changes. */
package oracle.ide.model;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.net.URLFileSystem;

public class Node extends DefaultElement implements Locatable, Subject {
  private URL url;
  private boolean open;
  private boolean dirty;
  private boolean readOnly;
  private final IdeSubject subject = new IdeSubject();
  private final List<NodeListener> listeners = new ArrayList<>();

  public Node() {
  }

  public Node(URL url) {
    this.url = url;
  }

  public URL getURL() { return url; }

  /** Moves the node to url; its listeners hear of the rename. */
  public void setURL(URL newURL) {
    URL old = this.url;
    this.url = newURL;
    if (old != null && newURL != null && !old.equals(newURL)) {
      for (NodeListener l : new ArrayList<>(listeners)) {
        l.nodeRenamed(new NodeEvent(this), old, newURL);
      }
    }
  }

  private javax.swing.Icon icon;

  /** The icon the node is shown with, or null. */
  public javax.swing.Icon getIcon() { return icon; }
  public void setIcon(javax.swing.Icon icon) { this.icon = icon; }

  public String getShortLabel() {
    return url == null ? super.getShortLabel() : URLFileSystem.getFileName(url);
  }

  public String getLongLabel() {
    return url == null ? getShortLabel() : URLFileSystem.getPlatformPathName(url);
  }

  public boolean isOpen() { return open; }

  public void open() throws IOException {
    if (!open) {
      openImpl();
      open = true;
      for (NodeListener l : listenersOf()) {
        l.nodeOpened(new NodeEvent(this));
      }
    }
  }

  private static final java.util.Map<Class<?>, java.util.List<NodeListener>> TYPE_LISTENERS = new java.util.concurrent.ConcurrentHashMap<>();

  /** Listens to every node of the class (and its subclasses) as to its own. */
  public static void addNodeListenerForType(Class<?> type, NodeListener l) {
    TYPE_LISTENERS.computeIfAbsent(type, t -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(l);
  }

  /** The node's listeners and those of its types. */
  private java.util.List<NodeListener> listenersOf() {
    java.util.List<NodeListener> all = new ArrayList<>(listeners);
    for (java.util.Map.Entry<Class<?>, java.util.List<NodeListener>> e : TYPE_LISTENERS.entrySet()) {
      if (e.getKey().isInstance(this)) {
        all.addAll(e.getValue());
      }
    }
    return all;
  }

  protected void openImpl() throws IOException {
  }

  /** Opens the node when it is not open; a failure is logged. */
  public void ensureOpen() {
    try {
      open();
    } catch (IOException e) {
      java.util.logging.Logger.getLogger(Node.class.getName()).warning(e.getMessage());
    }
  }

  /** The node is done with: it is closed. */
  public void delete() {
    try {
      close();
    } catch (IOException e) {
      java.util.logging.Logger.getLogger(Node.class.getName()).warning(e.getMessage());
    }
  }

  public void close() throws IOException {
    for (NodeListener l : listenersOf()) {
      l.nodeWillClose(new NodeEvent(this));
    }
    open = false;
    for (NodeListener l : listenersOf()) {
      l.nodeClosed(new NodeEvent(this));
    }
  }

  /** Whether the node's content was read (it is open). */
  public boolean isLoaded() { return open; }

  /** Reads the node's content again: it is closed and opened. */
  public void revert() throws IOException {
    close();
    open();
  }

  public boolean isDirty() { return dirty; }
  public boolean isReadOnly() { return readOnly; }
  public void setReadOnly(boolean r) { readOnly = r; }

  public void markDirty(boolean d) {
    if (d != dirty) {
      dirty = d;
      for (NodeListener l : new ArrayList<>(listeners)) {
        l.nodeDirtyStateChanged(new NodeEvent(this), d);
      }
    }
  }

  public void save() throws IOException {
    for (NodeListener l : new ArrayList<>(listeners)) {
      l.nodeWillBeSaved(new NodeEvent(this));
    }
    saveImpl();
    markDirty(false);
    for (NodeListener l : new ArrayList<>(listeners)) {
      l.nodeSaved(new NodeEvent(this));
    }
  }

  protected void saveImpl() throws IOException {
  }

  public void addNodeListener(NodeListener l) { listeners.add(l); }
  public void removeNodeListener(NodeListener l) { listeners.remove(l); }
  public void attach(Observer o) { subject.attach(o); }
  public void detach(Observer o) { subject.detach(o); }
  public void notifyObservers(Object observed, UpdateMessage change) { subject.notifyObservers(observed, change); }
}
