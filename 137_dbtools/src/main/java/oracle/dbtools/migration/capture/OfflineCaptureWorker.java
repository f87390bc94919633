package oracle.dbtools.migration.capture;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Single threaded worker for offline capture, can handle one or more filesets.
 * 
 * 
 */
public class OfflineCaptureWorker extends CaptureWorker {
	protected MultiDatabaseOfflineCapturer m_capturer;
	protected ArrayList<DBObjectId> m_capturedCatalogs = new ArrayList<DBObjectId>();

	/**
	 * Create a worker with a single-dbinfo-file capturer
	 * 
	 * @param capturer
	 * @param name
	 * @param description
	 */
	public OfflineCaptureWorker(
			OfflineCapturer capturer, String name,
			String description) {
		// The cast throws ClassCastException unless the capturer is also a
		// MultiDatabaseOfflineCapturer. No filters are passed.
		this((MultiDatabaseOfflineCapturer) capturer, name, description, null);
	}

	/**
	 * Create a single-threaded worker for a multiple-dbinfo-file
	 * capturer.
	 * 
	 * 
	 * @param capturer
	 *            A <code>MultiDatabaseOfflineCapturer</code>
	 * @param name
	 * @param description
	 * @param filters
	 */
	public OfflineCaptureWorker(
			MultiDatabaseOfflineCapturer capturer,
			String name, String description, MigrationObjectFilterList filters) {
		super(name, description, filters);
		m_capturer = capturer;
		// this capturer needs notification when capture is actually
		// starting...
		this.addActionListener(new CaptureEventListener() {
			@Override
			public void raiseEvent(CaptureEvent event) {
				// Only event id 6 is acted on, and the capturer has to be an
				// AbstractOfflineCapturer or the cast fails when that event arrives.
				if (event.getEventId() == 6) {
					// tell the offline capturer
					((AbstractOfflineCapturer) m_capturer).captureStarting();
				}
			}
		});
	}

	@Override
	protected void captureCatalogImpl(MigrationObjectFilter filter)
			throws PersistenceException, CaptureException {
		m_capturer.captureObjects("MD_CATALOGS", m_context,
				filter);
	}

	@Override
	protected void capturePerCatalogImpl(String objectType,
			MigrationObjectFilter filter) throws PersistenceException,
			CaptureException {
		m_capturer.captureObjects(objectType, m_context, filter);
	}

	@Override
	protected void capturePerSchemaImpl(String objectType,
			MigrationObjectFilter filter) throws PersistenceException,
			CaptureException {
		m_capturer.captureObjects(objectType, m_context, filter);
	}

	@Override
	protected void capturePerTableImpl(String objectType,
			MigrationObjectFilter filter) throws PersistenceException,
			CaptureException {
		m_capturer.captureObjects(objectType, m_context, filter);
	}

	@Override
	protected void capturePerViewImpl(String objectType,
			MigrationObjectFilter filter) throws PersistenceException,
			CaptureException {
		m_capturer.captureObjects(objectType, m_context, filter);
	}

	@Override
	protected void captureSchemaImpl(MigrationObjectFilter filter)
			throws PersistenceException, CaptureException {
		m_capturer.captureObjects("MD_SCHEMAS", m_context, filter);
	}

	@Override
	protected void captureTableImpl(MigrationObjectFilter filter)
			throws PersistenceException, CaptureException {
		m_capturer.captureObjects("MD_TABLES", m_context, filter);
	}

	@Override
	protected Capturer getCapturer() {
		return m_capturer;
	}

	@Override
	protected void captureSynonymImpl(MigrationObjectFilter filter)
			throws PersistenceException, CaptureException {
		m_capturer.captureObjects("MD_SYNONYMS", m_context, filter);
	}

	/**
	 * Capture objects for one database after another, cleaning up the
	 * capturer after each one.
	 */
	@Override
	public boolean runCapture() throws PersistenceException, CaptureException {
		boolean success = true;

		// Each pass of the loop captures one database. The capturer is cleaned up after every
		// pass, even when the pass throws, so one failure does not block the next database.
		while (m_capturer.hasMoreDatabase()) {
			try {
				// The result is AND-ed, so a single failed database makes the overall result false
				// while the rest are still attempted.
				success &= super.runCapture();
			} finally {
				try {
					m_capturer.cleanUp();
				} catch (OfflineCaptureException ex) {
				}
			}
		}
		// This list is emptied only after every database is done, so skipping a catalog works
		// across databases in the same run.
		m_capturedCatalogs.clear();
		return success;
	}

	@Override
	protected void captureCatalog() throws PersistenceException,
			CaptureException {
		// The catalog rows are stored by the superclass first, so the lookup below can find them.
		super.captureCatalog();
		boolean foundCat = false;
		// do per connection ID to all catalogs for that connection ID.
		CloseableIterator validCatalogsItor = getStorer().getPersistenceUtility().getCatalogsForConnectionId(
				(DBObjectId) m_context.getContextVariable("CONNECTIONID"));
		// At most one new catalog is chosen per call. Catalogs already in m_capturedCatalogs are
		// skipped, so calling this again moves on to the next catalog of the connection.
		try {
		while (validCatalogsItor.hasNext()) {
			//there was a cat
			foundCat = true;
			// The iterator is closed in the finally block below, also on this early return.
			if (shouldCancel()) {
				CaptureEvent captureEvent = new CaptureEvent(
						-1, "SCHEMA", "");
				fireListeners(captureEvent);
				return;
			}
			DBObjectId catalogId = ((MgvAllCatalogsRec) validCatalogsItor
					.next()).getCatalogId();
			//if we have a catalog check to see we havent already done it.
			if(!m_capturedCatalogs.contains(catalogId)){
				checkNewCatalog(catalogId);
				//remember the catalog so it is skipped next time; do one catalog at a time only.
				m_capturedCatalogs.add(catalogId);
				// After this break the iterator is closed in the finally block below.
				break;
			}
		}	
		} finally {
			validCatalogsItor.close();
		}
		//Nothing was captured so none will have been fired
		if(!foundCat){
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.INFO, "Capture.NO_VALID_CATALOGS"); //$NON-NLS-1$
		}
	}

	@Override
	protected void captureSchema() throws PersistenceException, SQLException,
			CaptureException {
		MigrationObjectFilter schemaFilter = null;
		if (m_filters != null) {
			schemaFilter = m_filters
					.getFilterForType("MD_SCHEMAS");
		}
		//do the schema only if there was a catalog captured.
		//if not log that capture didnt occur
		DBObjectId catId = (DBObjectId) m_context
				.getContextVariable("CATALOGID");
		// CATALOGID may be unset when no catalog was selected. In that case schemas are skipped
		// and only a log entry is written.
		if(catId != null){
			captureSchemaImpl(schemaFilter);
		} else {
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.INFO, "Capture.NO_VALID_CATALOGS"); //$NON-NLS-1$
		}
	}

	@Override
	protected void capturePerSchema(String objectType)
			throws PersistenceException, SQLException, CaptureException {
		MigrationObjectFilter objectFilter = null;
		DBObjectId catId = (DBObjectId) m_context
				.getContextVariable("CATALOGID");

		if (m_filters != null) {
			objectFilter = m_filters.getFilterForType(objectType);
		}
		// We need to retrieve the schemas stored
		// from an existing capture.
		m_context.setContextVariable("PER_CONTEXT",
				"MD_SCHEMAS");
		// Schemas come from the local repository filled by the earlier schema capture, not from
		// the source files. This step has to run after captureSchema.
		Iterator schemasItor = getStorer().getPersistenceUtility().getSchemasforCatalogId(catId);
		while (schemasItor.hasNext()) {
			if (shouldCancel()) {
				// fire a cancel event - upper layers will catch this and exit.
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"CATALOG", "");
				fireListeners(captureEvent);
				m_context.resetContextVariable("PER_CONTEXT");
				return;
			}

			MdSchema schema = (MdSchema) schemasItor.next();
			// checkNewSchema must run before the capture call so the context points at this
			// schema.
			checkNewSchema(schema.getKey());
			capturePerSchemaImpl(objectType, objectFilter);
		}
		m_context.resetContextVariable("PER_CONTEXT");
	}

	@Override
	protected void captureTables() throws PersistenceException, SQLException,
			CaptureException {
		MigrationObjectFilter tableFilter = null;
		DBObjectId catId = (DBObjectId) m_context
				.getContextVariable("CATALOGID");

		if (m_filters != null) {
			tableFilter = m_filters
					.getFilterForType("MD_TABLES");
		}

		// We need to retrieve the schemas stored
		// from an existing capture.
		PersistenceUtility pu = getStorer().getPersistenceUtility();
		DBObjectId conId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");
		// The tables for each schema are captured with the same filter. The schema goes into the
		// context first so each table is stored under the right parent.
		Iterator schemasItor = pu.getSchemasforCatalogId(catId);
		while (schemasItor.hasNext()) {
			if (shouldCancel()) {
				// fire a cancel event - upper layers will catch this and exit.
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"CATALOG", "");
				fireListeners(captureEvent);
				return;
			}

			MdSchema schema = (MdSchema) schemasItor.next();
			checkNewSchema(schema.getKey());
			captureTableImpl(tableFilter);
		}
	}

	@Override
	protected void capturePerTable(String objectType)
			throws PersistenceException, SQLException, CaptureException {
		MigrationObjectFilter objectFilter = null;
		DBObjectId catId = (DBObjectId) m_context
				.getContextVariable("CATALOGID");

		// PER_CONTEXT is set before the loop. The cancel return in the outer loop below does not
		// reset it, only the inner one does.
		m_context.setContextVariable("PER_CONTEXT",
				"MD_TABLES");
		if (m_filters != null) {
			objectFilter = m_filters.getFilterForType(objectType);
		}
		// We need to retrieve the schemas stored
		// from an existing capture.
		PersistenceUtility pu = getStorer().getPersistenceUtility();
		Iterator schemasItor = pu.getSchemasforCatalogId(catId);
		while (schemasItor.hasNext()) {
			if (shouldCancel()) {
				// fire a cancel event - upper layers will catch this and exit.
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"CATALOG", "");
				fireListeners(captureEvent);
				return;
			}

			MdSchema schema = (MdSchema) schemasItor.next();
			DBObjectId id = schema.getKey();

			// now get the tables for this schema
			Iterator tablesItor = pu.getTablesForSchemaId(id);
			while (tablesItor.hasNext()) {
				if (shouldCancel()) {
					// fire a cancel event - upper layers will
					// catch this and exit.
					CaptureEvent captureEvent = new CaptureEvent(
							-1,
							"CATALOG", "");
					fireListeners(captureEvent);
					m_context.resetContextVariable("PER_CONTEXT");
					return;
				}
				MdTable table = (MdTable) tablesItor.next();
				// The schema is set again from the table itself so the context matches the table's
				// own parent.
				checkNewSchema(table.getSchemaId());
				checkNewTable(table.getKey());
				capturePerTableImpl(objectType, objectFilter);
			}
		}
		m_context.resetContextVariable("PER_CONTEXT");
	}

	@Override
	protected void capturePerView(String objectType)
			throws PersistenceException, SQLException, CaptureException {
		MigrationObjectFilter objectFilter = null;
		DBObjectId catId = (DBObjectId) m_context
				.getContextVariable("CATALOGID");
		// This sets the PER_CONTEXT marker for the per-view walk. As in capturePerTable, the outer
		// cancel return leaves it set.
		m_context.setContextVariable("PER_CONTEXT",
				"MD_VIEWS");

		if (m_filters != null) {
			objectFilter = m_filters.getFilterForType(objectType);
		}
		PersistenceUtility pu = getStorer().getPersistenceUtility();
		// We need to retrieve the schemas stored
		// from an existing capture.
		Iterator schemasItor = pu.getSchemasforCatalogId(catId);
		while (schemasItor.hasNext()) {
			if (shouldCancel()) {
				// fire a cancel event - upper layers will
				// catch this and exit.
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"CATALOG", "");
				fireListeners(captureEvent);
				return;
			}

			MdSchema schema = (MdSchema) schemasItor.next();
			DBObjectId id = schema.getKey();

			// now get the views for this schema
			Iterator viewsItor = pu.getViewsForSchemaId(id);
			while (viewsItor.hasNext()) {
				if (shouldCancel()) {
					// fire a cancel event - upper layers will
					// catch this and exit.
					CaptureEvent captureEvent = new CaptureEvent(
							-1,
							"CATALOG", "");
					fireListeners(captureEvent);
					m_context.resetContextVariable("PER_CONTEXT");
					return;
				}

				MdView view = (MdView) viewsItor.next();
				// The schema and then the view are placed into the context before each per-view
				// capture.
				checkNewSchema(view.getSchemaId());
				checkNewView(view.getKey());
				capturePerViewImpl(objectType, objectFilter);
			}
		}
		m_context.resetContextVariable("PER_CONTEXT");
	}

	@Override
	protected void captureSynonyms() throws PersistenceException,
			CaptureException, SQLException {
		MigrationObjectFilter synonymFilter = null;
		DBObjectId catId = (DBObjectId) m_context
				.getContextVariable("CATALOGID");

		if (m_filters != null) {
			synonymFilter = m_filters
					.getFilterForType("MD_SYNONYMS");
		}

		// We need to retrieve the schemas stored
		// from an existing capture.
		PersistenceUtility pu = getStorer().getPersistenceUtility();
		DBObjectId conId = (DBObjectId) m_context
				.getContextVariable("CONNECTIONID");

		// Synonyms are captured once per stored schema of the current catalog.
		Iterator schemasItor = pu.getSchemasforCatalogId(catId);
		while (schemasItor.hasNext()) {
			if (shouldCancel()) {
				// fire a cancel event - upper layers will catch this and exit.
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"CATALOG", "");
				fireListeners(captureEvent);
				return;
			}

			MdSchema schema = (MdSchema) schemasItor.next();
			checkNewSchema(schema.getKey());
			captureSynonymImpl(synonymFilter);
		}
	}
}
