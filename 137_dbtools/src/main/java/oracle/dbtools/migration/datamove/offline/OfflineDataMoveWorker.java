/*
 * Walks every table recorded for a target connection and writes an offline data-move structure
 * through an OfflineDataMoveStream, nesting tables inside schema and database sections.
 * getDescriptor pulls one table at a time from a repository iterator that doWork opens, and doWork
 * keeps one descriptor ahead so it knows when the last table is reached. The stream receives
 * start, then startDatabase and startSchema whenever the catalog or schema name differs from the
 * previous table's, a startTable and endTable pair for each enabled table, closing calls for
 * whatever is still open, and finally finished. Listeners added through addListener share the
 * audience the stream was built with.
 */
package oracle.dbtools.migration.datamove.offline;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MgvAllTablesRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDataMoveStream;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class OfflineDataMoveWorker implements Cancelable, DataMoveMarshal
{
  private static Logger LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
  
   public static final String MY_ID = "OfflineDataMoveWorker";

  /**
   * doWork sets this iterator and getDescriptor reads it, so getDescriptor only works once doWork
   * has set it.
   */
  private CloseableIterator<MgvAllTablesRec>  m_tables;
  private PersistenceManager m_persistenceManager;
  private PersistenceUtility m_persistenceUtility;
  private DBObjectId m_targetConnectionId;
  private DataMoveAudience m_audience;
  private MdConnection m_mdConnection;
  private Offline3rdPartyDMSAbstract thirdPartyPrintStream;
  private OfflineDataMoveStream stream;


  public OfflineDataMoveWorker(
          PersistenceManager persistenceManager, MdConnection targetConnection,
          String destination, boolean useFileSystem)throws DataMoveException
  {
    // The target connection and the audience are set before the stream is built because both are
    // passed to its constructor; reordering would hand it nulls.
    setPersistenceManager(persistenceManager);
    setPersistenceUtility(PersistenceUtility.getInstance(persistenceManager));
    setTargetConnectionId(targetConnection.getKey());
    setTargetConnection(targetConnection);
    m_audience = new DataMoveAudience();
    stream = new OfflineDataMoveStream(destination, useFileSystem, m_mdConnection, m_audience);
  }
  
  public OfflineDataMoveWorker(PersistenceManager persistenceManager, MdConnection targetConnection, String destination) throws DataMoveException{
    // Passes false for the stream's file-system flag.
    this(persistenceManager, targetConnection, destination, false);
  }

  private void setTargetConnection(MdConnection targetConnection)
  {
    m_mdConnection = targetConnection;
  }

  public void addListener(DataMoveListener dataMoveListener)
  {
    m_audience.addListener(dataMoveListener);
  }

  private void setTargetConnectionId(DBObjectId targetConnectionId)
  {
    m_targetConnectionId = targetConnectionId;
  }

  private void setPersistenceManager(PersistenceManager persistenceManager)
  {
    m_persistenceManager = persistenceManager;
  }
  
 
  public void doWork() throws PersistenceException
  {
    DataMoveDescriptor dataMoveDescriptor = null;
    
    String sourceCatalogName = null;
    String lastSourceCatalogName = null;
    
    String sourceSchemaName = null;
    String lastSourceSchemaName = null;
    MdSchema sourceSchema = null;
    MdCatalog sourceCatalog = null;
      boolean dbOpen = false;
      boolean schemaOpen = false;
      boolean tableOpen = false;

    // Each getDescriptor call consumes one table from this iterator; the iterator is closed
    // when doWork ends.
    m_tables = getPersistenceUtility().getTablesForConnectionId(m_targetConnectionId);
    try {
              
                // Listeners receive an id 3 event before the stream starts; the runner counts id 3
                // in its third counter.
                DataMoveEvent startTest = new DataMoveEvent(3,Messages.getString("OfflineDataMoveWorker.1"),Messages.getString("OfflineDataMoveWorker.2"));
                m_audience.fireListeners(startTest);
                stream.start(this.m_mdConnection, this.m_persistenceManager);
                
                while(true)
                {

                  try
                  {

                    
                    // A descriptor fetched at the end of the previous pass is reused here; only
                    // the first pass fetches at this point.
                    if(dataMoveDescriptor == null){
                      dataMoveDescriptor = getDescriptor();
                    }
                    
                    if(dataMoveDescriptor == null)
                      break;

                    stream.setDescriptor(dataMoveDescriptor);

                    //Ensure schema is set up only for schemas we have.
                    if(dataMoveDescriptor.getSourceTable() != null)
                    {
                      // The schema is looked up by the target table's schema id, and only when a
                      // source table is present; otherwise the previous table's schema and names
                      // carry over.
                      sourceSchema = MdSchema.retrieveExistingInstance(m_persistenceManager, dataMoveDescriptor.getTargetTable().getSchemaId());
                      if(sourceSchema != null)
                        sourceSchemaName = sourceSchema.getName();
                      else
                        sourceSchemaName = null;
                    }
                    if(sourceSchema != null)
                    {
                      // The catalog comes from the schema's catalog id.
                      sourceCatalog = MdCatalog.retrieveExistingInstance(m_persistenceManager, sourceSchema.getCatalogId());
                      if(sourceCatalog != null){
                        sourceCatalogName = sourceCatalog.getCatalogName();
                      }else{
                        sourceCatalogName = null;
                      }
                    }
                    // processSourceName throws on null, so a missing schema or catalog falls into
                    // the Throwable catch and that table is skipped.
                    sourceCatalogName = processSourceName(sourceCatalogName);
                    sourceSchemaName = processSourceName(sourceSchemaName);
                    // A new catalog name closes the open schema and database, but only after a
                    // previous table has set both last names. lastSourceSchemaName is then cleared
                    // so the schema block below always opens a schema for the new database. For
                    // example, moving from catalog A, schema s1 to catalog B, schema s1 gives
                    // endSchema, endDatabase, startDatabase B, startSchema s1.
                    if(sourceCatalogName == null || !sourceCatalogName.equals(lastSourceCatalogName))
                    {
                        if(lastSourceCatalogName != null && lastSourceSchemaName != null){
                          if(schemaOpen){
                            stream.endSchema();
                            schemaOpen = false;
                          }
                          stream.endDatabase();
                          dbOpen = false;
                        }
                        lastSourceSchemaName = null;

                        stream.startDatabase(sourceCatalogName, sourceSchemaName);
                        dbOpen = true;
                        lastSourceCatalogName = sourceCatalogName;
                    }

                    if(sourceSchemaName == null || !sourceSchemaName.equals(lastSourceSchemaName))
                    {
                        // After a catalog change lastSourceSchemaName is null here, so the schema
                        // already ended above is not ended a second time.
                        if(lastSourceCatalogName != null && lastSourceSchemaName != null){
                          stream.endSchema();
                          schemaOpen = false;
                        }
                        stream.startSchema(sourceCatalogName, sourceSchemaName);
                        schemaOpen = true;
                        lastSourceSchemaName = sourceSchemaName;
                    }
                    
                    //Only enabled tables are written
                    if(getPersistenceUtility().isDBObjectEnabled(dataMoveDescriptor.getTargetTable().getKey().getId())){
                        // Only the table name goes to the stream, and the table is opened and
                        // closed at once, so tableOpen is true only between these two calls.
                        stream.startTable(dataMoveDescriptor.getTargetTableName(true));
                        tableOpen = true;
                        stream.endTable();
                    }
                    tableOpen = false;
                    // Fetching the next descriptor here is the loop's only advance when a table
                    // succeeds.
                    dataMoveDescriptor = getDescriptor();
                    lastSourceCatalogName = sourceCatalogName;
                    lastSourceSchemaName = sourceSchemaName;
       
                  }
                  catch (NoSuchObjectException e)
                  {
                    e.printStackTrace();
                    LOGGER.log (Level.WARNING, e.getMessage());
                    // Advancing after a failure keeps the loop from retrying the same table
                    // forever.
                    dataMoveDescriptor = getDescriptor();
                  }
                  catch (Throwable th)
                  {
                    th.printStackTrace();
                    LOGGER.log (Level.WARNING, th.getMessage());
                    // Any other error, including the NullPointerException for a missing name, is
                    // logged and the table is skipped in the same way.
                    dataMoveDescriptor = getDescriptor();
                  }
                  if (dataMoveDescriptor == null)
                  {
                    break;
                  }
                }
                
                // Closing in table, schema, database order mirrors the opening order; each flag
                // shows what was still open when the loop ended.
                if(tableOpen == true){
                  stream.endTable();
                }
                if(schemaOpen == true){
                  stream.endSchema();
                }
                if(dbOpen == true){
                  stream.endDatabase();
                }
                
                // finished runs only when the loop completes; an exception from start or from a
                // closing call skips it, though the finally block still closes the iterator.
                stream.finished();
    } finally {
      // Closing here releases the repository iterator even when the stream throws.
      m_tables.close();
    }
     
  }
    

  
  private String processSourceName(String schemaName){
	  // Spaces become underscores. The doubled separator is used as a regular expression, so on
	  // Unix each // pair becomes _, while on Windows the doubled backslash matches a single
	  // backslash and each backslash becomes _. For example, on Unix my schema//x gives
	  // my_schema_x.
	  return schemaName.replaceAll(" ", "_").replaceAll(File.separator +  File.separator, "_");
  }

  protected PersistenceUtility getPersistenceUtility()
  {
    return m_persistenceUtility;
  }
  
  protected void setPersistenceUtility(PersistenceUtility persistenceUtility)
  {
    m_persistenceUtility = persistenceUtility;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // Cancelable interface
  ///////////////////////////////////////////////////////////////////////////////////////////
 
  @Override
  public void signalCancel()
  {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // DataMoveMarshal interface
  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public DataMoveDescriptor getDescriptor()
  {
    // Null means no more tables; a table whose descriptor fails to load is logged and skipped.
    if (!m_tables.hasNext()){
        // An exhausted iterator returns null, which ends the loop in doWork.
        return null;
    }else{
        MgvAllTablesRec table = m_tables.next();
        try {
            return DataMoveUtils.loadDescriptor(this.m_persistenceManager, table.getTableId(), m_targetConnectionId);
        } catch (PersistenceException e) {
            MigrationLogUtil.logThrowable("OfflineDataMove.RETRIEVE_DESCRIPTOR_FAILED", Messages.getString("OfflineDataMoveWorker.12"), e);
            // A failing table is skipped by calling this method again, so a run of failures is
            // passed over until a table loads or the tables run out.
            return getDescriptor();
        }
    }
    
  }

}
