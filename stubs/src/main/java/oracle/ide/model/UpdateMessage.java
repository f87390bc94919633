/* Stand-in for the IDE platform's UpdateMessage: what changed in a subject (children added or
   removed, contents changed), sent to its observers. */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateMessage {
  public static final int CHILDREN_ADDED = 1;
  public static final int CHILDREN_REMOVED = 2;
  /** The id of the message that one child (or more) was removed: the same as CHILDREN_REMOVED. */
  public static final int CHILD_REMOVED = CHILDREN_REMOVED;
  public static final int OBJECT_MODIFIED = 3;
  private final int id;
  private final List<Object> added = new ArrayList<>();
  private final List<Object> removed = new ArrayList<>();
  private final List<Object> modified = new ArrayList<>();

  private static int nextId = 100;
  private final Object source;

  public UpdateMessage(int id) {
    this(id, null);
  }

  public UpdateMessage(int id, Object source) {
    this.id = id;
    this.source = source;
  }

  /** A new message id for a named kind of change. */
  public static synchronized int newMessageID(String name) {
    return nextId++;
  }

  public Object getSource() { return source; }

  public int getMessageID() { return id; }
  public List getAddObjects() { return added; }
  public List getRemoveObjects() { return removed; }
  public List getModifyObjects() { return modified; }

  public static void fireChildAdded(Subject s, Object child) { fireChildrenAdded(s, Collections.singletonList(child)); }
  public static void fireChildRemoved(Subject s, Object child) { fireChildrenRemoved(s, Collections.singletonList(child)); }

  public static void fireChildrenAdded(Subject s, List children) {
    UpdateMessage m = new UpdateMessage(CHILDREN_ADDED);
    m.added.addAll(children);
    s.notifyObservers(s, m);
  }

  public static void fireChildrenRemoved(Subject s, List children) {
    UpdateMessage m = new UpdateMessage(CHILDREN_REMOVED);
    m.removed.addAll(children);
    s.notifyObservers(s, m);
  }

  public static void fireObjectModified(Subject s) {
    s.notifyObservers(s, new UpdateMessage(OBJECT_MODIFIED));
  }

  /** Tells the subject's observers that it was read again. */
  public static void fireObjectReloaded(Subject s) {
    s.notifyObservers(s, new UpdateMessage(OBJECT_RELOADED));
  }

  public static final int OBJECT_OPENED = 10;
  public static final int OBJECT_CLOSED = 11;

  /** Tells the subject's observers that it was opened (a connection's node, connected). */
  public static void fireObjectOpened(Subject s) {
    s.notifyObservers(s, new UpdateMessage(OBJECT_OPENED));
  }

  public static void fireObjectClosed(Subject s) {
    s.notifyObservers(s, new UpdateMessage(OBJECT_CLOSED));
  }

  public static final int OBJECT_RENAMED = 5;
  public static final int STRUCTURE_CHANGED = 6;
  public static final int OBJECT_RELOADED = 7;
  public static final int CONTENT_MODIFIED = 8;

  /** Tells the subject's observers that it was renamed. */
  public static void fireObjectRenamed(Subject s) {
    s.notifyObservers(s, new UpdateMessage(OBJECT_RENAMED));
  }

  /** Tells the subject's observers that its children are to be read again. */
  public static void fireStructureChanged(Subject s) {
    s.notifyObservers(s, new UpdateMessage(STRUCTURE_CHANGED));
  }

  public static final int PROPERTIES_CHANGED = 4;

  /** Tells the subject's observers that properties of it changed (the events name them). */
  public static void firePropertiesChanged(Subject s, java.beans.PropertyChangeEvent[] events, Object data) {
    s.notifyObservers(s, new UpdateMessage(PROPERTIES_CHANGED));
  }

  public static final int ATTRIBUTE_CHANGED = 9;

  /** Tells the subject's observers that an attribute of it (its label, its icon) changed. */
  public static void fireAttributeChanged(Subject s, Object attribute) {
    s.notifyObservers(s, new UpdateMessage(ATTRIBUTE_CHANGED));
  }
}
