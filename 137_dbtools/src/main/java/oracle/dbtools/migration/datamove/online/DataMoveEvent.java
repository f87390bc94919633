package oracle.dbtools.migration.datamove.online;

/**
 * An event of a data move for its listeners: what happened (the id), whose event it is (a table's
 * name or the mover's id), and the data that goes with it (a drone, the drones' states, a message).
 */
public class DataMoveEvent {
    private final int m_eventId;
    private final String m_source;
    private final Object m_supplementaryData;

    public DataMoveEvent(int eventId, String source, Object supplementaryData) {
        m_eventId = eventId;
        m_source = source;
        m_supplementaryData = supplementaryData;
    }

    public int getEventId() {
        return m_eventId;
    }

    public String getSource() {
        return m_source;
    }

    public Object getSupplementaryData() {
        return m_supplementaryData;
    }
}
