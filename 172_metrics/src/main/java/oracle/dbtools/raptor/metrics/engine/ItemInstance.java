/*
 * Abstract runtime item that lives inside a JobPartition and tracks the listeners watching it. The
 * listener set decides whether the item is pinned: the first listener added queues an item-pinned
 * event and an ADD activity change, and removing the last one queues the unpinned event and a
 * REMOVE. Subclasses call markChanged during update, and createChangeNotifier later packages the
 * change object and that flag into an update event for the listeners. setContainingPartition must
 * run before any method that reaches the job, logger or partition.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;
import oracle.dbtools.raptor.metrics.listener.ItemChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class ItemInstance extends AbstractInstanceObject {
  /**
   * A HashSet, so adding the same listener twice keeps one entry; a non-empty set is what isPinned
   * reports.
   */
  private final Set<DXItemListener<?>> itemListeners = new HashSet<DXItemListener<?>>();
  private JobPartition jobPartition;
  /**
   * Set by markChanged and cleared by createChangeNotifier, so it covers only the changes since
   * the last notifier was built.
   */
  private boolean      changed;
  
  protected ItemInstance(URI id) {
    super(id);
  }

  public abstract ItemType getItemType();
 
  protected abstract Object getChangeObject();

  /**
   * Subclasses can override this to send only the changed part; by default listeners get the full
   * change object.
   */
  protected Object getIncrementalChangeObject() {
    return getChangeObject();
  }
  
  @Override
  protected Logger getLogger() {
    return jobPartition.getJob().getLogger();
  }
  
  protected abstract void update(ValueConverter valueConverter,
                                 DataMap dataMap);
  
  protected void markChanged() {
    changed = true;
  }

  JobPartition getJobPartition() {
    return jobPartition;
  }

  void setContainingPartition(JobPartition jobPartition) {
    this.jobPartition = jobPartition;
  }
  
  boolean isPinned() {
    return itemListeners.size() > 0;
  }
  
  Collection<DXItemListener<?>> getItemListeners() {
    return itemListeners;
  }

  <V> boolean addItemListener(Context context,
                              final DXItemListener<V> listener) {
    JobInstance job = jobPartition.getJob();
    
    boolean added = itemListeners.add(listener);
    // Only the first listener pins the item. Adding a listener already in the set returns false,
    // so no second pin event is fired.
    if (added && itemListeners.size() == 1) {
      context.getExecutionService().addEvent(job.getAutomaton().createItemPinned(this));
      context.getActivityListenerService().addEngineObjectChange(this, ChangeType.ADD);
    }
    
    // The result reports whether the partition has already run, not whether this listener was new.
    return jobPartition.hasRunAtLeastOnce();
  }
  
  <V> boolean removeItemListener(Context context,
                                 final DXItemListener<V> itemListener) {
    JobInstance job = jobPartition.getJob();

    boolean remove = itemListeners.remove(itemListener);
    
    if (remove) {
      ExecutionService executionService = context.getExecutionService();
      
      if (itemListeners.isEmpty()) {
        executionService.addEvent(job.getAutomaton().createItemUnpinned(this));
        context.getActivityListenerService().addEngineObjectChange(this, ChangeType.REMOVE);
      }
  
      // onUnbind is queued rather than called here, and only for a listener that was really in the
      // set.
      executionService.addNotification(new Notification() {
        @Override
        void execute() {
          DXBindEvent event =
            new DXBindEvent(ItemInstance.this.getId());
    
          itemListener.onUnbind(event);
        }
      });
    }
    
    return remove;
  }    
  
  @Override
  AbstractInstanceObject getEnclosingInstance(Class<? extends AbstractInstanceObject> clazz) {
    // Lookup goes outward from this item to its job, then to the job's source; null is returned if
    // none of them is of the requested class.
    if (clazz.isAssignableFrom(getClass())) {
      return this;
    }

    JobInstance job = jobPartition.getJob();
    if (clazz.isAssignableFrom(job.getClass())) {
      return job;
    }
      
    SourceInstance source = job.getSource();
    if (clazz.isAssignableFrom(source.getClass())) {
      return source;
    }
    
    return null;
  }

  Runnable createChangeNotifier() {
    Runnable notifier = null;
    
    if (itemListeners.size() > 0) {
      @SuppressWarnings("unchecked")
      final Set<DXItemListener<?>> listeners = new HashSet(itemListeners);
      final DXItemUpdateEvent<Object> event =
        new DXItemUpdateEvent<Object>(getId(), getIncrementalChangeObject(), changed);
      
      notifier = () -> {
        for (@SuppressWarnings({"unchecked", "rawtypes"})
              DXItemListener listener : listeners) {
          try {
            listener.onUpdate(event);
          } catch (RuntimeException e) {
            getLogger().log(Level.WARNING, "Listener threw exception: " + listener, e);
          }
        }
      };
    }
    
    // Cleared even when there are no listeners, so changes made while unpinned are never reported
    // later; null is returned in that case.
    changed = false;
    
    return notifier;
  }
  
  void notifyConnectEvent(boolean connected) {
    if (itemListeners.size() > 0) {      
      URI id = getId();
      DXConnectionEvent event =
        new DXConnectionEvent(id, connected);
      // Unlike update events, connect and disconnect events are delivered at once to the live set.
      for (DXItemListener<?> listener:itemListeners) {
        try {
          if (connected) {
            listener.onConnect(event);
          } else {
            listener.onDisconnect(event);
          }
        } catch (RuntimeException e) {
          getLogger().log(Level.WARNING, "Listener threw exception: " + listener, e);
        }
      }
    }

  }

  @Override
  protected ItemChange createChangeObject(ChangeType type,
                                          List<PropertyValue<?>> propValues) {
    // The change carries the job id as well, linking the item to its parent job.
    return
      new ItemChange(type,
                     getId(),
                     getItemType().getTypeId(),
                     jobPartition.getJob().getId(),
                     propValues);
  }
}
