/*
 * Hands each step of an online capture to the capturer it was built with, which reads the source
 * over its own connection. Each step calls the capturer's captureObjects with the inherited
 * m_context and the step's filter. The catalog, schema, table and synonym steps name their
 * repository table themselves, from MD_CATALOGS to MD_SYNONYMS. The per-catalog, per-schema,
 * per-table and per-view steps pass on the object type they are given unchanged. The worker holds
 * no capture state of its own.
 */
package oracle.dbtools.migration.capture;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** Runs an online capture: every step goes to the capturer, which reads the source over its connection. */
public class OnlineCaptureWorker extends CaptureWorker {
    /**
     * Both the capturer getCapturer returns and the target of every step, so the two can never
     * differ.
     */
    private final OnlineCapturer m_capturer;

    /**
     * The project name, plugin id and filters go to CaptureWorker; only the capturer is kept here.
     */
    public OnlineCaptureWorker(OnlineCapturer capturer, String projectName, String pluginId, MigrationObjectFilterList filters) {
        super(projectName, pluginId, filters);
        m_capturer = capturer;
    }

    @Override
    protected Capturer getCapturer() {
        return m_capturer;
    }

    /**
     * Fixed table name: the capturer is told what to capture by a repository table's name.
     */
    @Override
    protected void captureCatalogImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects("MD_CATALOGS", m_context, filter);
    }

    @Override
    protected void captureSchemaImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects("MD_SCHEMAS", m_context, filter);
    }

    @Override
    protected void captureTableImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects("MD_TABLES", m_context, filter);
    }

    @Override
    protected void captureSynonymImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects("MD_SYNONYMS", m_context, filter);
    }

    /**
     * The four per-object steps are identical: the object type received becomes the name passed to
     * captureObjects.
     */
    @Override
    protected void capturePerCatalogImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects(objectType, m_context, filter);
    }

    @Override
    protected void capturePerSchemaImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects(objectType, m_context, filter);
    }

    @Override
    protected void capturePerTableImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects(objectType, m_context, filter);
    }

    @Override
    protected void capturePerViewImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_capturer.captureObjects(objectType, m_context, filter);
    }
}
