/* Stand-in for the IDE platform's KeyStrokeOptions: the global key map and one local map per key
   context; listeners hear when bindings change. */
package oracle.ide.keyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KeyStrokeOptions {
  private final KeyStrokeMap global = new KeyStrokeMap();
  private final HashMap<KeyStrokeContext, KeyStrokeMap> locals = new HashMap<>();
  private final List<ChangeListener> listeners = new ArrayList<>();

  public KeyStrokeMap getGlobalKeyMap() { return global; }

  public synchronized KeyStrokeMap getLocalKeyMap(KeyStrokeContext c) { return locals.get(c); }

  public synchronized HashMap<KeyStrokeContext, KeyStrokeMap> getLocalKeyMaps() { return new HashMap<>(locals); }

  public synchronized void addContext(KeyStrokeContext c) { locals.computeIfAbsent(c, k -> new KeyStrokeMap()); }

  public synchronized void removeContext(KeyStrokeContext c) { locals.remove(c); }

  public void solvePostponedMaps() {
  }

  public synchronized void addChangeListener(ChangeListener l) { listeners.add(l); }

  public synchronized void removeChangeListener(ChangeListener l) { listeners.remove(l); }

  public void fireChangeEvent() {
    List<ChangeListener> ls;
    synchronized (this) {
      ls = new ArrayList<>(listeners);
    }
    for (ChangeListener l : ls) {
      l.stateChanged(new ChangeEvent(this));
    }
  }
}
