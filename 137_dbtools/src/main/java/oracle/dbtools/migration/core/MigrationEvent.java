package oracle.dbtools.migration.core;

/**
 * An event of a migration step (capture, convert, generate, data move) for its listeners: what
 * happened (the id, whose meaning each step's event class lists), the kind of object it is about
 * and the object's name.
 */
public class MigrationEvent {
    private int m_eventId;
    private final String m_eventSourceType;
    private final String m_eventSource;

    public MigrationEvent(int id, String sourceType, String source) {
        m_eventId = id;
        m_eventSourceType = sourceType;
        m_eventSource = source;
    }

    public int getEventId() {
        return m_eventId;
    }

    public void setEventId(int id) {
        m_eventId = id;
    }

    public String getEventSourceType() {
        return m_eventSourceType;
    }

    public String getEventSource() {
        return m_eventSource;
    }
}
