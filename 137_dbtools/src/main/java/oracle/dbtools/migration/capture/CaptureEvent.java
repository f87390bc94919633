package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.core.MigrationEvent;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * An event of a capture. Ids: 3 an object is being stored, 4 it was stored, 6 the capture starts,
 * 7 it ended, 8 a capture message, -1 the capture was cancelled. The source type of a storing
 * event is one of CAPTURE_OBJECTS (the display names of the kinds of object).
 */
public class CaptureEvent extends MigrationEvent {
    /** The display names of the kinds of object a capture stores, as storing events name them. */
    public static final String[] CAPTURE_OBJECTS = {
        MigrationAddinArb.getString("MD_CATALOGS"), MigrationAddinArb.getString("MD_SCHEMAS"),
        MigrationAddinArb.getString("MD_TABLES"), MigrationAddinArb.getString("MD_COLUMNS"),
        MigrationAddinArb.getString("MD_INDEXES"), MigrationAddinArb.getString("MD_CONSTRAINTS"),
        MigrationAddinArb.getString("MD_VIEWS"), MigrationAddinArb.getString("MD_TRIGGERS"),
        MigrationAddinArb.getString("MD_STORED_PROGRAMS"), MigrationAddinArb.getString("MD_USERS"),
        MigrationAddinArb.getString("MD_GROUPS") };

    private String m_subject;

    public CaptureEvent(int id, String sourceType, String source) {
        super(id, sourceType, source);
    }

    /** What the event is about beyond its source (e.g. the capture's model). */
    public void setEventSubject(String subject) {
        m_subject = subject;
    }

    public String getEventSubject() {
        return m_subject;
    }
}
