package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.core.MigrationContext;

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
}
