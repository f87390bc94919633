/* Stand-in for the IDE platform's ListStructure: an ordered list in a settings tree. */
package oracle.javatools.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListStructure implements Serializable {
  private final List<Object> items = new ArrayList<>();

  public static ListStructure newInstance() {
    return new ListStructure();
  }

  public synchronized int size() { return items.size(); }
  public synchronized Object get(int i) { return items.get(i); }
  public synchronized boolean add(Object o) { return items.add(o); }
  public synchronized void add(int i, Object o) { items.add(i, o); }
  public synchronized Object remove(int i) { return items.remove(i); }
  public synchronized boolean remove(Object o) { return items.remove(o); }
  public synchronized void clear() { items.clear(); }
  public synchronized Object[] toArray() { return items.toArray(); }
  synchronized List<Object> asList() { return new ArrayList<>(items); }
}
