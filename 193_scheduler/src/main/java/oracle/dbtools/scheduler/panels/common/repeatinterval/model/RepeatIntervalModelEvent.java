package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.util.EventObject;

/** A change of one clause model (its source): its value set, cleared, refreshed, or a property of it changed. */
public class RepeatIntervalModelEvent extends EventObject {

    public enum EventType { UPDATE, CLEAR, REFRESH, PROPERTY_CHANGE }

    private final EventType eventType;
    private final Object oldValue;
    private final Object newValue;

    public RepeatIntervalModelEvent(Object source) {
        this(source, EventType.REFRESH, null, null);
    }

    public RepeatIntervalModelEvent(Object source, EventType eventType, Object oldValue, Object newValue) {
        super(source);
        this.eventType = eventType;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** The type of the clause whose model changed; null when the source is no clause model. */
    public ClauseType getClauseType() {
        return source instanceof ClauseModel ? ((ClauseModel) source).getClauseType() : null;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
