/*
 * Runs an offline capture one database at a time: runCapture loops while the capturer reports
 * another database, runs runCaptureImpl for it and calls the capturer's cleanUp after every pass,
 * even one that throws. Each pass walks CAPTURE_ORDER, and captureType routes each type name to a
 * capture method that looks up that type's filter and hands the type, the shared m_context and the
 * filter to m_capturer.captureObjects. The per-schema, per-table and per-view loops set
 * PER_CONTEXT in m_context and call checkNewSchema, checkNewTable or checkNewView for each object
 * before capturing. Every pass ends in a commit, and afterCapture populates identifiers and
 * commits once more after the last pass.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.SQLException;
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
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.Capturer;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.core.Messages;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.util.Assert;

public class TeradataOfflineCaptureWorker extends OfflineCaptureWorker
{
  /**
   * The cast means any capturer that is not a MultiDatabaseOfflineCapturer fails here with
   * ClassCastException; no filter list is passed on.
   */
  public TeradataOfflineCaptureWorker(OfflineCapturer capturer, String projectName, String modelName)
  {
    this((MultiDatabaseOfflineCapturer)capturer, projectName, modelName, null);
  }
  
  public TeradataOfflineCaptureWorker(MultiDatabaseOfflineCapturer capturer, String projectName, String modelName, MigrationObjectFilterList filterList)
  {
    super(capturer, projectName, modelName, filterList);
  }
  
  protected void captureType(String type)
    throws PersistenceException, SQLException, CaptureException
  {
    System.out.println("captureType: " + type);
    // With a filter list, a type that has no filter in it is skipped entirely; with no list every
    // type goes ahead and the methods below pass a null filter.
    if ((this.m_filters != null) && (this.m_filters.getFilterForType(type) == null)) {
      return;
    }
    // Only these five type names start a capture here; any other name in the capture order falls
    // through and does nothing.
    if (type.equals("MD_CATALOGS")) {
      captureCatalog();
    } else if (type.equals("MD_SCHEMAS")) {
      captureSchema();
    } else if (type.equals("MD_TABLES")) {
      captureTables();
    } else if (type.equals("MD_VIEWS")) {
      captureViews();
    } else if (type.equals("MD_STORED_PROGRAMS")) {
      captureStoredProcs();
    }
  }
  
  protected void captureCatalogImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects("MD_CATALOGS", this.m_context, filter);
  }
  
  /**
   * The per-catalog, per-schema, per-table and per-view variants make the identical call, so what
   * they capture depends only on the type string and on what m_context holds at the time.
   */
  protected void capturePerCatalogImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects(type, this.m_context, filter);
  }
  
  protected void capturePerSchemaImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects(type, this.m_context, filter);
  }
  
  protected void capturePerTableImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects(type, this.m_context, filter);
  }
  
  protected void capturePerViewImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects(type, this.m_context, filter);
  }
  
  protected void captureSchemaImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects("MD_SCHEMAS", this.m_context, filter);
  }
  
  protected void captureTableImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects("MD_TABLES", this.m_context, filter);
  }
  
  /**
   * Exposes m_capturer through the wider Capturer type.
   */
  protected Capturer getCapturer()
  {
    return this.m_capturer;
  }
  
  protected void captureSynonymImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    this.m_capturer.captureObjects("MD_SYNONYMS", this.m_context, filter);
  }
  
  @Override
  protected void captureCatalog()
    throws PersistenceException, CaptureException
  {
    // The superclass step runs first; the loop below then picks this pass's catalog from those
    // stored for the connection id held in m_context under CONNECTIONID.
    super.captureCatalog();
    boolean found = false;
    CloseableIterator catalogs = getStorer().getPersistenceUtility().getCatalogsForConnectionId((DBObjectId)this.m_context.getContextVariable("CONNECTIONID"));
    while (catalogs.hasNext())
    {
      found = true;
      // Cancelling closes the iterator before firing the event and returning, so no catalog is
      // chosen for this pass.
      if (shouldCancel())
      {
        catalogs.close();
        fireListeners(new CaptureEvent(-1, "SCHEMA", ""));
        return;
      }
      // Only the first catalog not captured yet is taken per call
      DBObjectId catalogId = ((MgvAllCatalogsRec)catalogs.next()).getCatalogId();
      // A catalog already in m_capturedCatalogs was taken by an earlier pass: with catalogs A and
      // B, the first pass takes A, and the second sees A in the set and takes B.
      if (!this.m_capturedCatalogs.contains(catalogId))
      {
        checkNewCatalog(catalogId);
        this.m_capturedCatalogs.add(catalogId);
        // The iterator is closed on this early return.
        catalogs.close();
        return;
      }
    }
    catalogs.close();
    // found only records that the connection has catalogs at all; when every catalog was already
    // captured the loop ends without logging anything.
    if (!found) {
      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.INFO, "Capture.NO_VALID_CATALOGS");
    }
  }
  
  protected void captureSchema()
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    DBObjectId catalogId = null;
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType("MD_SCHEMAS");
    }
    // Schemas are captured only when m_context holds a CATALOGID; without one the step logs the
    // message and captures nothing.
    catalogId = (DBObjectId)this.m_context.getContextVariable("CATALOGID");
    if (catalogId != null) {
      captureSchemaImpl(filter);
    } else {
      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.INFO, "Capture.NO_VALID_CATALOGS");
    }
  }
  
  protected void capturePerSchema(String type)
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    
    DBObjectId catalogId = (DBObjectId)this.m_context.getContextVariable("CATALOGID");
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType(type);
    }
    // PER_CONTEXT stays set for the whole loop and is cleared on both the cancelled and the normal
    // exit.
    this.m_context.setContextVariable("PER_CONTEXT", "MD_SCHEMAS");
    CloseableIterator schemas = getStorer().getPersistenceUtility().getSchemasforCatalogId(catalogId);
    while (schemas.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        this.m_context.resetContextVariable("PER_CONTEXT");
        schemas.close();
        return;
      }
      MdSchema schema = (MdSchema)schemas.next();
      // The schema is passed to checkNewSchema before its capture call, so each capture runs after
      // its own schema.
      checkNewSchema(schema.getKey());
      capturePerSchemaImpl(type, filter);
    }
    schemas.close();
    this.m_context.resetContextVariable("PER_CONTEXT");
  }
  
  protected void captureTables()
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType("MD_TABLES");
    }
    // The filter is looked up before the cancel check, but on cancel nothing is captured and only
    // the event is fired.
    if (shouldCancel())
    {
      fireListeners(new CaptureEvent(-1, "TABLE", ""));
      return;
    }
    captureTableImpl(filter);
  }
  
  protected void captureViews()
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType("MD_VIEWS");
    }
    if (shouldCancel())
    {
      fireListeners(new CaptureEvent(-1, "VIEW", ""));
      return;
    }
    // Views go through capturePerTableImpl, which makes the same captureObjects call as
    // capturePerViewImpl, so the type string alone decides what is captured.
    capturePerTableImpl("MD_VIEWS", filter);
  }
  
  protected void captureStoredProcs()
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType("MD_STORED_PROGRAMS");
    }
    if (shouldCancel())
    {
      fireListeners(new CaptureEvent(-1, "STOREDPROCEDURES", ""));
      return;
    }
    // Stored programs take the same route with their own type string.
    capturePerTableImpl("MD_STORED_PROGRAMS", filter);
  }
  
  protected void capturePerTable(String type)
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    
    DBObjectId catalogId = (DBObjectId)this.m_context.getContextVariable("CATALOGID");
    // PER_CONTEXT is set before the filter lookup and the schema walk, and the exits below clear
    // it again.
    this.m_context.setContextVariable("PER_CONTEXT", "MD_TABLES");
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType(type);
    }
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    CloseableIterator schemas = persistenceUtility.getSchemasforCatalogId(catalogId);
    while (schemas.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        // This return from the outer loop clears PER_CONTEXT, like the inner cancel.
        this.m_context.resetContextVariable("PER_CONTEXT");
        schemas.close();
        return;
      }
      MdSchema schema = (MdSchema)schemas.next();
      // Two-level walk: every schema of the catalog, then every table of that schema, with one
      // capture call per table.
      CloseableIterator tables = persistenceUtility.getTablesForSchemaId(schema.getKey());
      while (tables.hasNext())
      {
        if (shouldCancel())
        {
          fireListeners(new CaptureEvent(-1, "CATALOG", ""));
          this.m_context.resetContextVariable("PER_CONTEXT");
          // The inner cancel closes the table iterator, then the schema iterator, before
          // returning.
          tables.close();
          schemas.close();
          return;
        }
        MdTable table = (MdTable)tables.next();
        // The schema is selected again from each table's own schema id, so three tables in one
        // schema give three checkNewSchema calls with the same id, each before its checkNewTable.
        checkNewSchema(table.getSchemaId());
        checkNewTable(table.getKey());
        capturePerTableImpl(type, filter);
      }
      tables.close();
    }
    schemas.close();
    this.m_context.resetContextVariable("PER_CONTEXT");
  }
  
  protected void capturePerView(String type)
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter = null;
    
    DBObjectId catalogId = (DBObjectId)this.m_context.getContextVariable("CATALOGID");
    // Same two-level walk as capturePerTable, but over the views of each schema, with PER_CONTEXT
    // set to MD_VIEWS.
    this.m_context.setContextVariable("PER_CONTEXT", "MD_VIEWS");
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType(type);
    }
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    CloseableIterator schemas = persistenceUtility.getSchemasforCatalogId(catalogId);
    while (schemas.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        // This return from the outer loop clears PER_CONTEXT, like the inner cancel.
        this.m_context.resetContextVariable("PER_CONTEXT");
        schemas.close();
        return;
      }
      MdSchema schema = (MdSchema)schemas.next();
      CloseableIterator views = persistenceUtility.getViewsForSchemaId(schema.getKey());
      while (views.hasNext())
      {
        if (shouldCancel())
        {
          fireListeners(new CaptureEvent(-1, "CATALOG", ""));
          this.m_context.resetContextVariable("PER_CONTEXT");
          views.close();
          schemas.close();
          return;
        }
        MdView view = (MdView)views.next();
        // As with tables, the view's own schema id is selected before checkNewView, then the view
        // is captured.
        checkNewSchema(view.getSchemaId());
        checkNewView(view.getKey());
        capturePerViewImpl(type, filter);
      }
      views.close();
    }
    schemas.close();
    this.m_context.resetContextVariable("PER_CONTEXT");
  }
  
  protected void captureSynonyms()
    throws PersistenceException, CaptureException, SQLException
  {
    MigrationObjectFilter filter = null;
    if (this.m_filters != null) {
      filter = this.m_filters.getFilterForType("MD_SYNONYMS");
    }
    // On cancel no synonyms are captured and only the event is fired.
    if (shouldCancel())
    {
      fireListeners(new CaptureEvent(-1, "CATALOG", ""));
      return;
    }
    captureSynonymImpl(filter);
  }
  
  public boolean runCapture()
    throws PersistenceException, CaptureException
  {
    boolean result = true;
    
    // One capture pass per database in the offline source
    for (;;)
    {
      // The check comes before each pass, so with no database nothing is captured but afterCapture
      // still runs.
      if (!this.m_capturer.hasMoreDatabase()) {
        break;
      }
      try
      {
        // Using &= keeps the result false once any pass fails, and the step after the loop keeps
        // it too.
        result &= runCaptureImpl();
      }
      finally
      {
        try
        {
          // cleanUp runs after every pass, including one that throws; an OfflineCaptureException
          // from it is dropped so it cannot replace the pass result or its exception.
          this.m_capturer.cleanUp();
        }
        catch (OfflineCaptureException ignored) {}
      }
    }
    result &= afterCapture();
    // Emptying the set lets a later runCapture take catalogs again from the first one.
    this.m_capturedCatalogs.clear();
    return result;
  }
  
  public boolean runCaptureImpl()
    throws PersistenceException, CaptureException
  {
    // The same event object is fired again after the commit with a different id.
    CaptureEvent event = new CaptureEvent(6, "", MigrationAddinArb.getString("START_CAPTURE"));
    fireListeners(event);
    // The connection is stored only while none is held, so later passes reuse the first one.
    if (this.m_capturedConnection == null) {
      storeConnection();
    }
    String[] types = CAPTURE_ORDER;int count = types.length;
    for (int j = 0; j < count; j++)
    {
      String type = types[j];
      // Cancel is checked before each type; the storer is rolled back, any SQLException from the
      // rollback is ignored, and the pass returns false without committing.
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, type, ""));
        try
        {
          getStorer().rollback();
        }
        catch (SQLException ignored) {}
        return false;
      }
      try
      {
        captureType(type);
      }
      catch (SQLException e)
      {
        // A SQLException from a type ends the pass with a CaptureException instead of a false
        // result, so the remaining types are not captured.
        throw new CaptureException(e);
      }
    }
    try
    {
      // Times the commit and the statistics update separately and prints both durations in
      // milliseconds.
      long start = System.currentTimeMillis();
      getStorer().commit();
      long committed = System.currentTimeMillis();
      updateStatistics();
      long updated = System.currentTimeMillis();
      
      System.out.println("Commit = " + (committed - start) + ", UpdateStats = " + (updated - committed));
      
      event.setEventId(7);
      fireListeners(event);
    }
    catch (SQLException e)
    {
      // A SQLException from the commit or the statistics update is logged and the pass returns
      // false, which runCapture folds into its result.
      MigrationLogUtil.logThrowable("MigrationLog.DB_COMMIT_ERROR", Messages.getString("CaptureWorker.3"), e);
      
      Assert.printStackTrace(e);
      return false;
    }
    finally
    {
      // The persistence cache is cleared after every commit attempt, whether it succeeded, failed
      // or threw.
      clearPersitenceCache();
    }
    return true;
  }
  
  protected boolean afterCapture()
    throws PersistenceException, CaptureException
  {
    try
    {
      long start = System.currentTimeMillis();
      // Runs once after all passes; identifiers are populated before the commit, then statistics
      // are updated, each step timed like the per-pass commit.
      populateIdentifiers();
      long populated = System.currentTimeMillis();
      getStorer().commit();
      long committed = System.currentTimeMillis();
      updateStatistics();
      long updated = System.currentTimeMillis();
      
      System.out.println("Populate = " + (populated - start) + ", Commit = " + (committed - populated) + ", UpdateStats = " + (updated - committed));
    }
    catch (SQLException e)
    {
      MigrationLogUtil.logThrowable("MigrationLog.DB_COMMIT_ERROR", Messages.getString("CaptureWorker.3"), e);
      
      Assert.printStackTrace(e);
      return false;
    }
    finally
    {
      clearPersitenceCache();
    }
    return true;
  }
}
