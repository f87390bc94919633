package oracle.dbtools.migration.capture;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.core.MigrationContext;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The state of a running capture that its capturers share: the keys and objects of the model,
 * catalog, schema, table or view being captured (CONNECTIONID, CATALOGID, CATALOG, SCHEMAID,
 * SCHEMA, TABLEID, TABLE, VIEWID, VIEW, PROJECTID, PER_CONTEXT), and the capture's listeners.
 */
public class CaptureContext extends MigrationContext {
    private final CaptureAudience m_audience = new CaptureAudience();

    public CaptureAudience getAudience() {
        return m_audience;
    }

    /** Stores the object between the capture's found (3) and stored (4) events of its type; returns it as stored. */
    public PersistableObject store(MigrationStorer storer, String objectType, String name, PersistableObject object) throws PersistenceException {
        CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString(objectType), name);
        m_audience.fireListeners(event);
        PersistableObject stored = storer.storeObject(object);
        event.setEventId(4);
        m_audience.fireListeners(event);
        return stored;
    }
}
