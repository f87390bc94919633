/* Stand-in for the IDE platform's HashStructure: a settings tree of named values, nested
   structures and lists. */
package oracle.javatools.data;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HashStructure implements Serializable {
  private final Map<String, Object> values = new LinkedHashMap<>();
  private transient List<StructureChangeListener> listeners;
  private transient List<ChangeInfo> batch;
  private transient HashStructure parent;
  private transient boolean dirty;

  public synchronized void addStructureChangeListener(StructureChangeListener l) {
    if (listeners == null) {
      listeners = new java.util.ArrayList<>();
    }
    listeners.add(l);
  }

  public synchronized void removeStructureChangeListener(StructureChangeListener l) {
    if (listeners != null) {
      listeners.remove(l);
    }
  }

  /** Runs the edits and tells the listeners of all their changes in one event. */
  public void applyBatchChanges(Runnable edits) {
    synchronized (this) {
      batch = new java.util.ArrayList<>();
    }
    List<ChangeInfo> done;
    try {
      edits.run();
    } finally {
      synchronized (this) {
        done = batch;
        batch = null;
      }
    }
    if (!done.isEmpty()) {
      fire(done);
    }
  }

  void changed(ChangeInfo c) {
    markDirty(true);
    synchronized (this) {
      if (batch != null) {
        batch.add(c);
        return;
      }
    }
    fire(List.of(c));
  }

  private void fire(List<ChangeInfo> changes) {
    List<StructureChangeListener> ls;
    synchronized (this) {
      ls = listeners == null ? List.of() : new java.util.ArrayList<>(listeners);
    }
    StructureChangeEvent e = new StructureChangeEvent(this, changes.toArray(new ChangeInfo[0]));
    for (StructureChangeListener l : ls) {
      l.structureValuesChanged(e);
    }
    if (parent != null) {
      parent.fire(changes);
    }
  }

  public static HashStructure newInstance() {
    return new HashStructure();
  }

  public synchronized Object get(String key) {
    Object v = values.get(key);
    if (v instanceof ListStructure) {
      ((ListStructure) v).setOwner(this);
    } else if (v instanceof HashStructure) {
      ((HashStructure) v).parent = this;
    }
    return v;
  }
  public void put(String key, Object v) {
    Object old;
    synchronized (this) {
      old = values.put(key, v);
    }
    get(key);
    // a named value set, the first time too, is a change (the migration workbench opens the default
    // repository set on it); elements added to and removed from lists are told as such (ListStructure)
    changed(new ChangeInfo(key, ChangeInfo.CHANGED, old, v));
  }
  public Object remove(String key) {
    Object old;
    synchronized (this) {
      old = values.remove(key);
    }
    if (old != null) {
      changed(new ChangeInfo(key, ChangeInfo.REMOVED, old, null));
    }
    return old;
  }

  /** Removes every key. */
  public void clear() {
    for (String key : keySet()) {
      remove(key);
    }
  }

  /** Whether a value of this structure or of its branches changed since it was last marked saved. */
  public synchronized boolean isDirty() { return dirty; }

  /** Marks the structure changed (and the structures it lies in), or saved (with its branches). */
  public void markDirty(boolean d) {
    if (d) {
      for (HashStructure h = this; h != null; h = h.parent) {
        synchronized (h) {
          h.dirty = true;
        }
      }
    } else {
      java.util.List<Object> kids;
      synchronized (this) {
        dirty = false;
        kids = new java.util.ArrayList<>(values.values());
      }
      for (Object k : kids) {
        if (k instanceof HashStructure) {
          ((HashStructure) k).markDirty(false);
        }
      }
    }
  }
  public synchronized boolean containsKey(String key) { return values.containsKey(key); }

  public String getString(String key) { return getString(key, null); }
  public Object getObject(String key) { return get(key); }
  public String getString(String key, String dflt) { Object v = get(key); return v == null ? dflt : v.toString(); }
  public void putString(String key, String v) { put(key, v); }
  public int getInt(String key) { return getInt(key, 0); }
  public int getInt(String key, int dflt) { Object v = get(key); return v instanceof Number ? ((Number) v).intValue() : v == null ? dflt : Integer.parseInt(v.toString()); }
  public void putInt(String key, int v) { put(key, v); }
  public void putLong(String key, Long v) { put(key, v); }
  public Boolean getBoolean(String key) { return getBoolean(key, false); }
  public boolean getBoolean(String key, boolean dflt) { Object v = get(key); return v == null ? dflt : Boolean.parseBoolean(v.toString()); }
  public void putBoolean(String key, boolean v) { put(key, v); }

  public URL getURL(String key) {
    Object v = get(key);
    try {
      return v == null ? null : new URL(v.toString());
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public void putURL(String key, URL url) { put(key, url == null ? null : url.toExternalForm()); }
  /** As putURL; the platform keeps the URL relative to the settings file where it can (here it is kept whole). */
  public void putURL(String key, URL url, boolean relative) { putURL(key, url); }

  public HashStructure getHashStructure(String key) { Object v = get(key); return v instanceof HashStructure ? (HashStructure) v : null; }
  public void putHashStructure(String key, HashStructure h) { put(key, h); }

  public synchronized HashStructure getOrCreateHashStructure(String key) {
    HashStructure h = getHashStructure(key);
    if (h == null) {
      h = new HashStructure();
      put(key, h);
    }
    return h;
  }

  public ListStructure getListStructure(String key) { Object v = get(key); return v instanceof ListStructure ? (ListStructure) v : null; }
  public void putListStructure(String key, ListStructure l) { put(key, l); }

  public synchronized ListStructure getOrCreateListStructure(String key) {
    ListStructure l = getListStructure(key);
    if (l == null) {
      l = new ListStructure();
      put(key, l);
    }
    return l;
  }

  /** The list under key as a list of structures (hook data: repeated elements); empty when absent. */
  @SuppressWarnings("unchecked")
  public <T> List<T> getAsList(String key) {
    Object v = get(key);
    if (v instanceof ListStructure) {
      return (List<T>) ((ListStructure) v).asList();
    }
    // an absent key is an empty list: the hooks' listeners count and walk it without a check
    return v == null ? new java.util.ArrayList<T>() : (List<T>) List.of(v);
  }

  public synchronized java.util.Set<String> keySet() { return new java.util.LinkedHashSet<>(values.keySet()); }
}
