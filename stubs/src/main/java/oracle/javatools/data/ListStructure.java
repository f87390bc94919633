/* Stand-in for the IDE platform's ListStructure: an ordered list in a settings tree; adding and
   removing tell the owning structure's listeners. */
package oracle.javatools.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListStructure implements Serializable {
  private final List<Object> items = new ArrayList<>();
  private transient HashStructure owner;

  public static ListStructure newInstance() {
    return new ListStructure();
  }

  void setOwner(HashStructure h) { owner = h; }

  private void changed(int type, Object oldValue, Object newValue) {
    if (owner != null) {
      owner.changed(new ChangeInfo(type, oldValue, newValue));
    }
  }

  public Object iteratorLock() { return items; }
  public int size() { synchronized (items) { return items.size(); } }
  public Object get(int i) { synchronized (items) { return items.get(i); } }

  public boolean add(Object o) {
    synchronized (items) {
      items.add(o);
    }
    changed(ChangeInfo.ADDED, null, o);
    return true;
  }

  public boolean addAll(java.util.Collection<?> c) {
    for (Object o : c) {
      add(o);
    }
    return !c.isEmpty();
  }

  public void add(int i, Object o) {
    synchronized (items) {
      items.add(i, o);
    }
    changed(ChangeInfo.ADDED, null, o);
  }

  public Object remove(int i) {
    Object o;
    synchronized (items) {
      o = items.remove(i);
    }
    changed(ChangeInfo.REMOVED, o, null);
    return o;
  }

  public boolean contains(Object o) { synchronized (items) { return items.contains(o); } }
  public int indexOf(Object o) { synchronized (items) { return items.indexOf(o); } }

  public boolean remove(Object o) {
    boolean r;
    synchronized (items) {
      r = items.remove(o);
    }
    if (r) {
      changed(ChangeInfo.REMOVED, o, null);
    }
    return r;
  }

  public void clear() {
    List<Object> old;
    synchronized (items) {
      old = new ArrayList<>(items);
      items.clear();
    }
    for (Object o : old) {
      changed(ChangeInfo.REMOVED, o, null);
    }
  }

  /** Iterates the live list (hold iteratorLock()); remove() reports the removal. */
  public Iterator<Object> iterator() {
    final Iterator<Object> it = items.iterator();
    return new Iterator<Object>() {
      private Object last;
      public boolean hasNext() { return it.hasNext(); }
      public Object next() { return last = it.next(); }
      public void remove() {
        it.remove();
        changed(ChangeInfo.REMOVED, last, null);
      }
    };
  }

  public Object[] toArray() { synchronized (items) { return items.toArray(); } }
  public <T> T[] toArray(T[] a) { synchronized (items) { return items.toArray(a); } }
  List<Object> asList() { synchronized (items) { return new ArrayList<>(items); } }
}
