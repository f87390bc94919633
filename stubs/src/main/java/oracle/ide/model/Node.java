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

  /** A node at url (set through setURL, where a subclass reads its parts). */
  public Node(URL url) {
    setURL(url);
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
      for (NodeListener l : new ArrayList<>(listeners)) {
        l.nodeOpened(new NodeEvent(this));
      }
      fireTypeListeners(true);
    }
  }

  private static final List<Object[]> TYPE_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** The listener hears of the opening and closing of nodes of exactly this type. */
  public static void addNodeListenerForType(Class<? extends Node> type, NodeListener l) {
    TYPE_LISTENERS.add(new Object[] { type, l, false });
  }

  /** The listener hears of the opening and closing of nodes of this type or a type extending it. */
  public static void addNodeListenerForTypeHierarchy(Class<? extends Node> type, NodeListener l) {
    TYPE_LISTENERS.add(new Object[] { type, l, true });
  }

  private void fireTypeListeners(boolean opened) {
    for (Object[] t : TYPE_LISTENERS) {
      if ((Boolean) t[2] ? ((Class<?>) t[0]).isInstance(this) : t[0] == getClass()) {
        if (opened) {
          ((NodeListener) t[1]).nodeOpened(new NodeEvent(this));
        } else {
          ((NodeListener) t[1]).nodeClosed(new NodeEvent(this));
        }
      }
    }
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
    for (NodeListener l : new ArrayList<>(listeners)) {
      l.nodeWillClose(new NodeEvent(this));
    }
    boolean was = open;
    open = false;
    for (NodeListener l : new ArrayList<>(listeners)) {
      l.nodeClosed(new NodeEvent(this));
    }
    if (was) {
      fireTypeListeners(false);
      UpdateMessage.fireObjectClosed(this); // the views of the node (a tree's rows) let its children go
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
