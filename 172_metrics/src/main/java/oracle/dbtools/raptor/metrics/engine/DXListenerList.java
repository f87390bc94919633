package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXListener;

/**
 * Manages a list of listeners together with their listener entries, for registering and
 * unregistering them at once.
 */
public class DXListenerList {

  /**
   * Both lists grow together, so an entry and its listener share the same position.
   */
  private final List<ListenerEntry> listenerEntries = new ArrayList<>();
  private final List<DXListener> listeners = new ArrayList<>();

  /**
   * Adds an item listener for the item identified by the given id.
   *
   * @param id the URI identifying the item
   * @param type the type of the item values
   * @param listener a listener to receive item events
   */
  public <T> void addItemListener(URI id, Class<T> type, DXItemListener<T> listener) {
    // The entry is created right away through the engine singleton. Registration itself happens
    // only in DXService.registerListeners.
    listenerEntries.add(Engine.getInstance().createItemListenerEntry(id, type, listener));
    listeners.add(listener);
  }

  /**
   * Adds an activity listener.
   *
   * @param listener a listener to receive activity events
   */
  public void addActivityListener(DXActivityListener listener) {
    listenerEntries.add(Engine.getInstance().createActivityListenerEntry(listener));
    listeners.add(listener);
  }

  /**
   * Returns whether there are any listeners in the list.
   *
   * @return true if there are listeners in the list otherwise false
   */
  public boolean isEmpty() {
    // Counts entries; each add puts in exactly one entry and one listener.
    return listenerEntries.isEmpty();
  }

  /**
   * Returns the number of listeners in the list.
   *
   * @return the number of listeners in the list
   */
  public int getListenerCount() {
    return listenerEntries.size();
  }

// --------------------------------------------------------------------------------------------
// Implementation
// --------------------------------------------------------------------------------------------

  List<ListenerEntry> getListenerEntries() {
    return listenerEntries;
  }

  List<DXListener> getListeners() {
    return listeners;
  }



}
