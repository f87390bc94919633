/*
 * Drives one capture from start to end: runCapture fires the start event, stores the model unless
 * setTargetConnection named one, then walks CAPTURE_ORDER, sending each kind through captureType
 * to a walk over the repository's catalogs, schemas, tables or views. Before each hook call the
 * walk sets the context's CATALOGID, SCHEMAID, TABLEID or VIEWID and their objects through the
 * check methods. The subclass's Impl hooks then read from m_context where they are. Cancellation
 * is polled between kinds and between schemas, tables and views, and the persistence cache is
 * reset however the run ends.
 */
package oracle.dbtools.migration.capture;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Runs a capture: stores the captured model (a connection of the project named by the worker, or
 * the target model of an incremental capture), then has the capturer capture each kind of object
 * in CAPTURE_ORDER, per catalog, schema, table or view as the kind requires, commits and updates
 * the model's statistics. Subclasses hand each step to their capturer.
 */
public abstract class CaptureWorker implements Cancelable {
    /** The kinds of object a capture stores, in the order it stores them. */
    public static final String[] CAPTURE_ORDER = { "MD_CATALOGS", "MD_SCHEMAS", "MD_TABLES", "MD_COLUMNS", "MD_INDEXES",
            "MD_CONSTRAINTS", "MD_VIEWS", "MD_TRIGGERS", "MD_STORED_PROGRAMS", "MD_PACKAGES", "MD_SEQUENCES", "MD_SYNONYMS",
            "MD_USERS", "MD_GROUPS", "MD_PRIVILEGES", "MD_USER_DEFINED_DATA_TYPES", "MD_OTHER_OBJECTS" };

    /**
     * Errors of the final commit are logged here rather than thrown; runCapture then reports
     * failure by returning false.
     */
    private static final Logger LOG = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

    /**
     * Shared with the capturer's hooks: holds the cancel flag, the listeners and the context
     * variables the walks set before each hook call.
     */
    protected final CaptureContext m_context = new CaptureContext();
    /**
     * Null or empty means every kind is captured; otherwise only kinds with a filter of their own
     * are captured (see captureType).
     */
    protected final MigrationObjectFilterList m_filters;
    /**
     * Set either by setTargetConnection before the run or by storeConnection during it; runCapture
     * stores a new model only while this is null.
     */
    protected MdConnection m_capturedConnection;
    private final String m_projectName;
    private final String m_pluginId;

    /**
     * @param projectName the project the captured model goes in (made when none has the name)
     * @param pluginId the migration plugin the model was captured with (its PLUGIN_ID property)
     * @param filters what to capture (null: all)
     */
    protected CaptureWorker(String projectName, String pluginId, MigrationObjectFilterList filters) {
        m_projectName = projectName;
        m_pluginId = pluginId;
        // Without a plugin id no PLUGIN variable is set and storeConnection adds no PLUGIN_ID
        // property.
        if (pluginId != null) {
            m_context.setContextVariable("PLUGIN", pluginId); // the plug-in whose quoter QueryCapture names the objects by
        }
        m_filters = filters;
    }

    protected abstract Capturer getCapturer();

    /**
     * Each hook gets the filter of its kind (null when there is none) and finds the catalog,
     * schema, table or view it works in from m_context.
     */
    protected abstract void captureCatalogImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    protected abstract void captureSchemaImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    protected abstract void captureTableImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    protected abstract void captureSynonymImpl(MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    /**
     * The per-kind hooks also get the kind's MD_ table name, as one hook serves several kinds.
     */
    protected abstract void capturePerCatalogImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    protected abstract void capturePerSchemaImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    protected abstract void capturePerTableImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    protected abstract void capturePerViewImpl(String objectType, MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    /**
     * Every repository access of the worker goes through the capturer's storer, so getCapturer
     * must return a capturer before runCapture is called.
     */
    protected MigrationStorer getStorer() {
        return getCapturer().getStorer();
    }

    public void addActionListener(CaptureEventListener listener) {
        m_context.getAudience().addListener(listener);
    }

    /**
     * The context's audience gives the event to a copy of its listener list, so a listener may add
     * or remove listeners while it is being told.
     */
    protected void fireListeners(CaptureEvent event) {
        m_context.getAudience().fireListeners(event);
    }

    /**
     * Only raises the context's flag; the run stops at the next point that polls shouldCancel, not
     * at once.
     */
    public void signalCancel() {
        m_context.signalCancel();
    }

    public boolean shouldCancel() {
        return m_context.shouldCancel();
    }

    /** The captured model, once the capture has stored it. */
    public MdConnection getCapturedConnection() {
        return m_capturedConnection;
    }

    /** Captures into this existing model instead of a new one (an incremental capture). */
    public void setTargetConnection(MdConnection target) {
        m_capturedConnection = target;
        // The walks' catalogs() reads CONNECTIONID, so the capture walks the catalogs of the
        // existing model. The target must not be null, as its key is read here.
        m_context.setContextVariable("CONNECTIONID", target.getKey());
        m_context.setContextVariable("PROJECTID", target.getProjectId());
    }

    /** The name of the model the latest capture stored. */
    private static String s_modelConnectionName;

    /** The name of the model the latest capture stored (null before any). */
    public static String getModelConnectionName() throws CaptureException {
        return s_modelConnectionName;
    }

    /** Captures every kind of object; false when the capture was cancelled or could not commit. */
    public boolean runCapture() throws PersistenceException, CaptureException {
        // The same event object is reused: its id becomes 7 when the capture ends, so the start
        // and end events carry the same source text.
        CaptureEvent event = new CaptureEvent(6, "", MigrationAddinArb.getString("START_CAPTURE"));
        fireListeners(event);
        // Only an unset model is stored here; after setTargetConnection the run goes straight to
        // the kinds.
        if (m_capturedConnection == null) {
            storeConnection();
        }
        try {
            for (String type : CAPTURE_ORDER) {
                // Checked before each kind. A cancel fires event -1 naming the kind not yet
                // captured, rolls back, and returns false. A rollback failure is ignored so that
                // the cancel still ends the run.
                if (shouldCancel()) {
                    fireListeners(new CaptureEvent(-1, type, ""));
                    try {
                        getStorer().rollback();
                    } catch (SQLException ignored) {
                    }
                    return false;
                }
                try {
                    // A SQLException from a walk is rethrown as CaptureException.
                    // PersistenceException and CaptureException leave unchanged; either way the
                    // commit is skipped.
                    captureType(type);
                } catch (SQLException e) {
                    throw new CaptureException(e);
                }
            }
            try {
                // A failed commit is logged and reported by returning false, so neither the
                // statistics nor the end event (7) follow.
                getStorer().commit();
            } catch (SQLException e) {
                LOG.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
            updateStatistics();
            event.setEventId(7);
            fireListeners(event);
            return true;
        } finally {
            // Runs on every exit (normal, cancelled, failed commit or exception), so the cache is
            // reset each time.
            clearPersitenceCache();
        }
    }

    /** Captures the objects of one kind, unless the filters leave that kind out. */
    protected void captureType(String type) throws PersistenceException, SQLException, CaptureException {
        // A non-empty filter list acts as a list of kinds to capture. With filters only for
        // MD_TABLES and MD_COLUMNS, the other 15 kinds of CAPTURE_ORDER return here. A null or
        // empty list captures all 17.
        if (m_filters != null && m_filters.size() > 0 && m_filters.getFilterForType(type) == null) {
            return;
        }
        // Catalogs, schemas, tables and synonyms have walks of their own, and columns, indexes and
        // constraints are captured per table. Triggers are captured twice, once per table and once
        // per view. Every other kind, views included, goes per schema.
        if ("MD_CATALOGS".equals(type)) {
            captureCatalog();
        } else if ("MD_SCHEMAS".equals(type)) {
            captureSchema();
        } else if ("MD_TABLES".equals(type)) {
            captureTables();
        } else if ("MD_COLUMNS".equals(type) || "MD_INDEXES".equals(type) || "MD_CONSTRAINTS".equals(type)) {
            capturePerTable(type);
        } else if ("MD_TRIGGERS".equals(type)) {
            capturePerTable(type);
            capturePerView(type);
        } else if ("MD_SYNONYMS".equals(type)) {
            captureSynonyms();
        } else {
            capturePerSchema(type);
        }
    }

    /** Stores the captured model in its project, with the plugin it was captured with. */
    protected void storeConnection() throws PersistenceException, CaptureException {
        MigrationStorer storer = getStorer();
        // A project with this name is reused. A new one has no key until the storer saves it, and
        // the connection needs that key as its project id.
        MdProject project = storer.getPersistenceUtility().findOrCreateNamedProject(m_projectName);
        if (project.getKey() == null) {
            project = (MdProject) storer.storeObject(project);
        }
        MdConnection connection = new MdConnection(project.getKey());
        // The name goes into the static field, so getModelConnectionName gives the model of the
        // latest capture of any worker.
        s_modelConnectionName = getCapturer().getModelName();
        connection.setName(s_modelConnectionName);
        connection.setDburl(getCapturer().getSourceURL());
        // The connection is stored first so that it has the key the PLUGIN_ID property records as
        // its connection. The property is then added and the connection is stored a second time.
        connection = (MdConnection) storer.storeObject(connection);
        if (m_pluginId != null) {
            connection.addProperty("PLUGIN_ID", m_pluginId, connection.getKey());
            connection = (MdConnection) storer.storeObject(connection);
        }
        m_capturedConnection = connection;
        // Set last, once the model has a key: catalogs() looks the model up by CONNECTIONID.
        m_context.setContextVariable("PROJECTID", project.getKey());
        m_context.setContextVariable("CONNECTIONID", connection.getKey());
    }

    /** Counts the objects of the captured model into it. */
    protected void updateStatistics() throws PersistenceException {
        getStorer().getPersistenceUtility().updateConnectionStatistics(m_capturedConnection);
    }

    protected void clearPersitenceCache() {
        getStorer().getPersistenceUtility().resetCache();
    }

    /** The identifiers of a captured model are its objects' names as the source gave them: nothing to fill. */
    protected void populateIdentifiers() throws PersistenceException {
    }

    /**
     * Catalogs need no context: the hook runs once with the MD_CATALOGS filter.
     */
    protected void captureCatalog() throws PersistenceException, CaptureException {
        captureCatalogImpl(filterFor("MD_CATALOGS"));
    }

    protected void captureSchema() throws PersistenceException, SQLException, CaptureException {
        // One hook call per catalog of the model, made after the catalog is put into the context;
        // a model with no catalogs captures no schemas.
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            captureSchemaImpl(filterFor("MD_SCHEMAS"));
        }
    }

    protected void captureTables() throws PersistenceException, SQLException, CaptureException {
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            Iterator<?> schemas = pu().getSchemasforCatalogId(catalogId);
            // The schema loop stops early on cancel. The catalog loop goes on, but each later
            // catalog's schema loop ends at once.
            while (schemas.hasNext() && !shouldCancel()) {
                checkNewSchema(((MdSchema) schemas.next()).getKey());
                captureTableImpl(filterFor("MD_TABLES"));
            }
        }
    }

    protected void captureSynonyms() throws PersistenceException, CaptureException, SQLException {
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            Iterator<?> schemas = pu().getSchemasforCatalogId(catalogId);
            while (schemas.hasNext() && !shouldCancel()) {
                checkNewSchema(((MdSchema) schemas.next()).getKey());
                // Synonyms have a hook of their own, called once per schema.
                captureSynonymImpl(filterFor("MD_SYNONYMS"));
            }
        }
    }

    protected void capturePerCatalog(String objectType) throws PersistenceException, SQLException, CaptureException {
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            capturePerCatalogImpl(objectType, filterFor(objectType));
        }
    }

    protected void capturePerSchema(String objectType) throws PersistenceException, SQLException, CaptureException {
        // PER_CONTEXT tells the hooks which level the walk is at; it is removed once every catalog
        // and schema has been walked.
        m_context.setContextVariable("PER_CONTEXT", "MD_SCHEMAS");
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            Iterator<?> schemas = pu().getSchemasforCatalogId(catalogId);
            while (schemas.hasNext() && !shouldCancel()) {
                checkNewSchema(((MdSchema) schemas.next()).getKey());
                capturePerSchemaImpl(objectType, filterFor(objectType));
            }
        }
        m_context.resetContextVariable("PER_CONTEXT");
    }

    protected void capturePerTable(String objectType) throws PersistenceException, SQLException, CaptureException {
        // Sets catalog, schema and table in turn, so the hook runs once per table of the model
        // with its parents also in the context. For example, two schemas with 3 and 4 tables give
        // 7 hook calls.
        m_context.setContextVariable("PER_CONTEXT", "MD_TABLES");
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            Iterator<?> schemas = pu().getSchemasforCatalogId(catalogId);
            while (schemas.hasNext() && !shouldCancel()) {
                MdSchema schema = (MdSchema) schemas.next();
                checkNewSchema(schema.getKey());
                Iterator<?> tables = pu().getTablesForSchemaId(schema.getKey());
                while (tables.hasNext() && !shouldCancel()) {
                    checkNewTable(((MdTable) tables.next()).getKey());
                    capturePerTableImpl(objectType, filterFor(objectType));
                }
            }
        }
        m_context.resetContextVariable("PER_CONTEXT");
    }

    protected void capturePerView(String objectType) throws PersistenceException, SQLException, CaptureException {
        // Same walk as capturePerTable, over each schema's views; for MD_TRIGGERS this is the
        // second pass, after the tables.
        m_context.setContextVariable("PER_CONTEXT", "MD_VIEWS");
        for (DBObjectId catalogId : catalogs()) {
            checkNewCatalog(catalogId);
            Iterator<?> schemas = pu().getSchemasforCatalogId(catalogId);
            while (schemas.hasNext() && !shouldCancel()) {
                MdSchema schema = (MdSchema) schemas.next();
                checkNewSchema(schema.getKey());
                Iterator<?> views = pu().getViewsForSchemaId(schema.getKey());
                while (views.hasNext() && !shouldCancel()) {
                    checkNewView(((MdView) views.next()).getKey());
                    capturePerViewImpl(objectType, filterFor(objectType));
                }
            }
        }
        m_context.resetContextVariable("PER_CONTEXT");
    }

    /** Makes this catalog the context's (CATALOGID, CATALOG). */
    protected void checkNewCatalog(DBObjectId catalogId) throws PersistenceException {
        // Both the key and the loaded catalog are set; a key with no row in the repository makes
        // load throw PersistenceException.
        m_context.setContextVariable("CATALOGID", catalogId);
        m_context.setContextVariable("CATALOG", load(MdCatalog.class, catalogId));
    }

    /** Makes this schema the context's (SCHEMAID, SCHEMA: its name, as QueryCapture reads it). */
    protected void checkNewSchema(DBObjectId schemaId) throws PersistenceException {
        m_context.setContextVariable("SCHEMAID", schemaId);
        // SCHEMA holds the name, not the object: String.valueOf calls the schema's toString, which
        // PersistableObject defines as the object's name.
        m_context.setContextVariable("SCHEMA", String.valueOf(load(MdSchema.class, schemaId)));
    }

    /** Makes this table the context's (TABLEID, TABLE). */
    protected void checkNewTable(DBObjectId tableId) throws PersistenceException {
        m_context.setContextVariable("TABLEID", tableId);
        m_context.setContextVariable("TABLE", load(MdTable.class, tableId));
    }

    /** Makes this view the context's (VIEWID, VIEW). */
    protected void checkNewView(DBObjectId viewId) throws PersistenceException {
        m_context.setContextVariable("VIEWID", viewId);
        m_context.setContextVariable("VIEW", load(MdView.class, viewId));
    }

    /**
     * Dispatches on the class: catalog, schema and table have their own branch, and any other
     * class is loaded as a view. NoSuchObjectException is wrapped, so callers deal only with
     * PersistenceException.
     */
    private Object load(Class<?> type, DBObjectId id) throws PersistenceException {
        try {
            if (type == MdCatalog.class) {
                return MdCatalog.retrieveExistingInstance(getStorer().getPersistenceManager(), id);
            } else if (type == MdSchema.class) {
                return MdSchema.retrieveExistingInstance(getStorer().getPersistenceManager(), id);
            } else if (type == MdTable.class) {
                return MdTable.retrieveExistingInstance(getStorer().getPersistenceManager(), id);
            }
            return MdView.retrieveExistingInstance(getStorer().getPersistenceManager(), id);
        } catch (NoSuchObjectException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * All catalog ids are read and the iterator closed before any walk step runs, so each walk
     * works on a fixed list taken from the model named by CONNECTIONID.
     */
    private java.util.List<DBObjectId> catalogs() throws PersistenceException {
        java.util.List<DBObjectId> ids = new java.util.ArrayList<DBObjectId>();
        CloseableIterator<MgvAllCatalogsRec> it = pu().getCatalogsForConnectionId((DBObjectId) m_context.getContextVariable("CONNECTIONID"));
        try {
            while (it.hasNext()) {
                ids.add(it.next().getCatalogId());
            }
        } finally {
            it.close();
        }
        return ids;
    }

    private PersistenceUtility pu() {
        return getStorer().getPersistenceUtility();
    }

    /**
     * Null when no filter list was given or it has none for the type; the hook then gets a null
     * filter.
     */
    private MigrationObjectFilter filterFor(String type) {
        return m_filters == null ? null : m_filters.getFilterForType(type);
    }
}
