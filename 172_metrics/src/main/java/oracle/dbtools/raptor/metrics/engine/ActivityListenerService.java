/*
 * Tracks activity listeners and delivers engine object changes to them in batches. The first
 * change recorded while no batch is pending queues one notification; further changes join that
 * batch until the notification runs, builds one change event per object in recorded order and
 * clears the batch. A newly added listener receives a bind event and then an ADD event for every
 * known type and instance. Removing a listener queues an unbind event. Nothing is recorded while
 * no listener is registered, and setContext must be called before any other method.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXActivityEvent;
import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

class ActivityListenerService {

    private Context context;

    private final Set<DXActivityListener> activityListeners = new HashSet<>();
    /**
     * Change type recorded for each object in the pending batch.
     */
    private final Map<AbstractEngineObject, ChangeType> changedObjects = new HashMap<>();
    /**
     * Order in which the pending batch's objects are reported; kept in step with changedObjects.
     */
    private final List<AbstractEngineObject> orderedChangedObjects = new ArrayList<>();

    void setContext(Context context) {
        this.context = context;
    }

    void addEngineObjectChange(AbstractEngineObject engineObject, ChangeType changeType) {
        if (!activityListeners.isEmpty()) {
            // An empty map means no notification is pending, so this change starts a new batch.
            if (changedObjects.isEmpty()) {
                // Listeners are copied now, so a listener added before the notification runs is
                // not sent this batch.
                final List<DXActivityListener> batchListeners = new ArrayList<>(activityListeners);
                context.getExecutionService().addNotification(new Notification() {
                    @Override
                    void execute() {
                        // Events are built when the notification runs, so their property values
                        // reflect the objects at that time, not at the time of the change.
                        List<EngineObjectChange> events = new ArrayList<>();
                        for (AbstractEngineObject o : orderedChangedObjects) {
                            events.add(o.createChangeObject(changedObjects.get(o), createPropertyValues(o)));
                        }

                        // Cleared before listeners run, so changes made from within onUpdate start
                        // a new batch.
                        changedObjects.clear();
                        orderedChangedObjects.clear();

                        DXActivityEvent event = new DXActivityEvent(events);
                        for (DXActivityListener al : batchListeners) {
                            al.onUpdate(event);
                        }
                    }
                });
            }

            // An UPDATE is recorded only for objects not yet in the batch, so it neither overrides
            // an earlier ADD or REMOVE nor changes the object's position.
            if (changeType == ChangeType.UPDATE) {
                if (changedObjects.get(engineObject) == null) {
                    changedObjects.put(engineObject, changeType);
                    orderedChangedObjects.add(engineObject);
                }
            }
            else {
                // Other change types overwrite any earlier entry and move the object to the end;
                // for example UPDATE A, UPDATE B, REMOVE A reports B first, then A as REMOVE.
                changedObjects.put(engineObject, changeType);
                // move this object to the end so it is listed after any other changed object
                if (changedObjects.get(engineObject) != null) {
                    orderedChangedObjects.remove(engineObject);
                }
                orderedChangedObjects.add(engineObject);
            }
        }
    }

    void addActivityListener(DXActivityListener activityListener) {
        // The listener is registered at once, so changes recorded before the snapshot runs may
        // also be delivered to it in a batch.
        activityListeners.add(activityListener);
        context.getExecutionService().addNotification(new Notification() {
            @Override
            void execute() {
                // The bind event is delivered before the snapshot of current objects.
                activityListener.onBind(new DXBindEvent(null));

                ObjectManager objectManager = context.getObjectManager();
                List<EngineObjectChange> events = new ArrayList<>();
                // Types are listed parent first: each source type, then its job types, then each
                // job type's item types.
                for (SourceType st : objectManager.getSourceTypes()) {
                    events.add(st.createChangeObject(ChangeType.ADD, createPropertyValues(st)));
                    for (JobType jt : st.jobTypeMap().values()) {
                        events.add(jt.createChangeObject(ChangeType.ADD, createPropertyValues(jt)));
                        for (ItemType it : jt.itemTypeMap().values()) {
                            events.add(it.createChangeObject(ChangeType.ADD, createPropertyValues(it)));
                        }
                    }
                }
                // Instances follow the types: each source, its faulted jobs, and the items of each
                // job's partitions; the partitions themselves get no event.
                for (SourceInstance si : objectManager.getSources()) {
                    events.add(si.createChangeObject(ChangeType.ADD, createPropertyValues(si)));
                    for (JobInstance ji : si.getFaultedJobs()) {
                        events.add(ji.createChangeObject(ChangeType.ADD, createPropertyValues(ji)));
                        for (JobPartition jp : ji.getPartitions()) {
                            for (ItemInstance ii : jp.getItems()) {
                                events.add(ii.createChangeObject(ChangeType.ADD, createPropertyValues(ii)));
                            }
                        }
                    }
                }

                DXActivityEvent event = new DXActivityEvent(events);
                activityListener.onUpdate(event);
            }
        });
    }

    void removeActivityListener(DXActivityListener activityListener) {
        if (activityListeners.remove(activityListener)) {
            context.getExecutionService().addNotification(new Notification() {
                @Override
                void execute() {
                    activityListener.onUnbind(new DXBindEvent(null));
                }
            });
        }
        else {
            // An unknown listener is only logged; no unbind event is sent.
            context.getLogger().log(Level.SEVERE, "Listener cannot be removed because it has not been added: {0}", activityListener);
        }
    }

    /**
     * One value per property, in the order the object lists them.
     */
    private List<PropertyValue<?>> createPropertyValues(AbstractEngineObject o) {
        List<PropertyValue<?>> result = new ArrayList<>();
        for (EngineObjectProperty<?> p : o.getProperties()) {
            result.add(p.createPropertyValue());
        }
        return result;
    }

}
