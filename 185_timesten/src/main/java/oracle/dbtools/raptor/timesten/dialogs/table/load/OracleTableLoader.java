/*
 * Copies a list of Oracle tables into TimesTen on a background thread, one table at a time, while
 * a cancellable progress dialog is shown. loadData connects a LoadProgressMonitor to a
 * MainLoaderThread. For each row, that thread counts the Oracle rows, creates the TimesTen table
 * and starts a QueryForUpdate poller that reports loaded rows. It then runs one or more
 * LoadFromOracleThread instances, each calling ttLoadFromOracle on its own connection. After they
 * are joined, the poller is cancelled, indexes may be rebuilt from the Oracle table's indexes, and
 * the work is committed and statistics refreshed; cancelling the dialog cancels the main
 * statement, interrupts the main thread and cancels the current row's load threads.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;
import oracle.jdeveloper.db.ConnectionException;

public class OracleTableLoader implements MultipleOracleLoadable 
{
   /**
    * Logger named after this class's package, shared by all the threads below for failures that
    * are logged rather than shown to the user.
    */
   private static Logger _logger = Logger.getLogger( OracleTableLoader.class.getPackage().getName() );
   
   /**
    * Source of the main connection, and of the connection name used to open the extra per-thread
    * connections and to scrub error messages.
    */
   private DBObject _dbObject;
   
   public OracleTableLoader(DBObject dbObject)
   {
      _dbObject = dbObject;
   }

   /**
    * Returns as soon as the worker is started; the load runs on MainLoaderThread, which ends with
    * panel.enableFinish on success or an error dialog on an SQLException.
    */
   public void loadData(List<LoadTableRow> dataVector, LoaderPanel panel) throws Exception 
   {  
      LoadProgressMonitor waitDialog = new LoadProgressMonitor( panel.getLoadComponent(), Messages.getString("TimesTen.common.pleaseWait"), dataVector );  
      TimesTenPassthrough passthrough = new TimesTenPassthrough( _dbObject );
      MainLoaderThread mlt = new MainLoaderThread( waitDialog, dataVector, passthrough, panel );
      // Set before start(), and the dialog is only displayed inside run(), so a cancel cannot
      // arrive while this field is still null.
      waitDialog.thread = mlt;
      mlt.start();
   }
   
   /**
    * Runs the whole import over the rows in list order on one locked connection, fanning out to
    * parallel load threads for each row.
    */
   private class MainLoaderThread extends Thread
   {     
      private LoadProgressMonitor waitDialog;
      private TimesTenPassthrough passthrough;
      private List<LoadTableRow> data;
      private LoaderPanel panel;
      /**
       * Load threads of the row most recently started; replaced for each row and read by the
       * monitor's cancel handler.
       */
      private LoadFromOracleThread[] threads;
      
      public MainLoaderThread(LoadProgressMonitor waitDialog, List<LoadTableRow> data,
            TimesTenPassthrough passthrough, LoaderPanel panel)
      {
         this.waitDialog = waitDialog;
         this.data = data;
         this.passthrough = passthrough;
         this.panel = panel;
      }
      
      public LoadFromOracleThread[] getThreads()
      {
         return threads;
      }
      
      /**
       * Used only in grid mode. Flags a row as child when it adds a foreign key, or as parent when
       * it adds a primary or unique key, then sorts the list by LoadTableRow's natural ordering
       * and redraws the panel. Rows with null constraints keep their flags. Because run() calls
       * this before its loop, the loop index i and panel.refreshRow(i) both follow the sorted
       * order.
       */
      private void rearrangeTables()
      {
         LoadTableRow row;
         Constraint[] constraints;
         for( Iterator<LoadTableRow> it = data.iterator(); it.hasNext(); )
         {
            row = it.next();           
            if( row.getConstraints() == null )
               continue;
            
            constraints = row.getConstraints().toArray(new Constraint[0]);
            for( int i = 0; i < constraints.length; i++ )
            {
               // Only constraints whose addConstraint() is true count, so a foreign key that will
               // not be added does not make the row a child.
               if( constraints[i].getConstraintType() == IndexInfo.ConstraintType.FOREIGN && constraints[i].addConstraint() )
               {
                  row.setChildTable( true );
               }
               else if( constraints[i].getConstraintType() == IndexInfo.ConstraintType.PRIMARY 
                     || constraints[i].getConstraintType() == IndexInfo.ConstraintType.UNIQUE)
               {
                  if( constraints[i].addConstraint() )
                  {
                     row.setParentTable( true );
                  }
               }
            }
         }
         Collections.sort( data );
         ((TableRefresher)panel).refreshTheCompleteTable();  
      }
      
      /**
       * Table import loop
       */
      @Override
      public void run()
      {
         // Shown from this background thread before any database work; later text reaches it
         // through updateMessage and updateRowsLoaded.
         waitDialog.display();
         Statement rowCountStmt = null;
         Connection conn = null;
         LoadTableRow row;
         QueryForUpdate update = null;
         String sql, whereClause, selectStmt;
         // Read once, so every row in this run uses the same index policy.
         String indexCreationPolicy = panel.getIndexCreationPolicy();

         try
         {
            conn = _dbObject.getConnection();                      
            rowCountStmt = conn.createStatement();    
            // Registers the shared statement with the monitor, so a cancel can call
            // Statement.cancel on whichever create, count, commit or stats call is running on it.
            waitDialog.setStatementToStop( rowCountStmt );
            // The main connection stays locked for the whole run and is unlocked in the finally
            // block, including after an exception.
            Connections.getInstance().lock( conn );
            if( Common.isGrid() )
            {
               rearrangeTables();
            }
            // The interruption check sits at the start of each row, after its status is set to
            // IN_PROGRESS, so a cancelled run stops before touching the next table.
            for( int i = 0; i < data.size(); i++ )
            {
               row = data.get( i );
               row.setStatus( Common.LoadStatus.IN_PROGRESS );
               if( isInterrupted() )
                  break;
 
               // Row count of the source query on Oracle, through the passthrough; it becomes the
               // monitor's total for percentages and the poller's stop condition.
               Long count = passthrough.executeTableCountOnOracle( row.getSelectCountSQL() );
               Integer rowCount = count == null ? null : count.intValue();
               waitDialog.setCurrentRowCount( rowCount );
               
               row.setRowCount(rowCount);
               // Number of parallel load calls for this row, capped at 16: a row asking for 20
               // gets 16 threads and 16 hash buckets.
               int parallelThreadCount = row.getParallelLoads();
               if( parallelThreadCount > 16 )
               {
                  parallelThreadCount = 16;
               }
               
               panel.refreshRow( i );     
               waitDialog.updateMessage( row.getTimesTenTable() );
                            
               try
               {
                  // In grid mode the create script holds several statements separated by
                  // semicolons; each piece runs in order on the shared statement, and an
                  // SQLException from any piece ends the create step.
                  if( Common.isGrid() )
                  {
                     String[] statements = row.getCreateGridTableStatement().split(";");
                     for( int j = 0; j < statements.length; j++)
                        rowCountStmt.execute( statements[j] );
                  }
                  else
                  {
                     rowCountStmt.execute( row.getCreateTableStatement() );
                  }
                  // A newly created table is empty, so its TimesTen count starts at zero.
                  row.setTimestenRowCount( 0L ); //No rows have been loaded.
               }
               catch( SQLException createTableEx )
               {
                  // When the table already exists, the load still goes into it, and its current
                  // TimesTen row count is read first. Any other create failure marks the row as
                  // failed and skips to the next row without loading.
                  if( 2207 == createTableEx.getErrorCode() ) //Table exists
                  {
                     ResultSet rowCountRs = rowCountStmt.executeQuery( row.getTimestenTableCountSQL() );  
                     // The count query's first column becomes the starting TimesTen count.
                     while( rowCountRs.next() )                     
                     {
                        row.setTimestenRowCount( rowCountRs.getLong( 1 ) );
                     }                  
                  }
                  else
                  {
                     row.setStatus(Common.LoadStatus.SQL_EXCEPTION);
                     row.setError(TTSQLExceptionScrubber.getInstance().getMessage(
                            _dbObject.getConnectionName(), createTableEx));  
                     panel.refreshStatusCell(i);
                     continue;
                  }
               }
               
               // Starts the background poller for this row before the load threads, so progress is
               // reported while they run; it is cancelled after the joins.
               update = new QueryForUpdate( row, waitDialog );
               update.execute();
               
               // A new array for each row; the monitor's cancel handler reads this field, so a
               // cancel acts on the threads of the row most recently started.
               threads = new LoadFromOracleThread[parallelThreadCount];
                     
               for( int j = 0; j < parallelThreadCount; j++ )
               {
                  LoadFromOracleThread loadThread;
                  if( Common.isParallelLoadEnabled( row.getParallelLoads() ) )
                  {             
                     sql = row.getSelectQuery();
                     // Splits the source rows among the threads by hashing ROWID: ORA_HASH(ROWID,
                     // n-1) yields a bucket in 0..n-1, and thread j keeps bucket j. With 4
                     // threads, thread 0 gets " WHERE ORA_HASH(ROWID,3)=0" and thread 3 gets
                     // "...=3", so each source row goes to one thread.
                     if( sql.toUpperCase().indexOf( "WHERE" ) != -1)
                     {
                        whereClause = " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT#".replaceAll( "#SEED#", Integer.toString( parallelThreadCount - 1 ) ).replaceAll( "#SEEDCOUNT#", Integer.toString( j ) );
                        // The query is read as a derived table and the hash predicate put on its
                        // rows, so it holds whatever the query's own WHERE holds (an OR, a
                        // subquery's WHERE) and the query's text is kept as it is.
                        selectStmt = "SELECT * FROM (" + sql + ")" + whereClause;
                     }
                     else 
                     {
                        // A query without WHERE gets the same predicate appended directly, for
                        // example "SELECT * FROM T WHERE ORA_HASH(ROWID,3)=2" for the third of
                        // four threads.
                        whereClause = " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT#".replaceAll( "#SEED#", Integer.toString( parallelThreadCount - 1 ) ).replaceAll( "#SEEDCOUNT#", Integer.toString( j ) );
                        selectStmt = sql + whereClause;
                     }                  
                     // The thread gets the 1-based index j+1, which is also the key under which
                     // its LoadData is stored in the row.
                     loadThread = new LoadFromOracleThread( row, selectStmt, j+1 );
                  }
                  else
                  {
                     // Without parallel load, each thread gets the unmodified select query.
                     loadThread = new LoadFromOracleThread( row, row.getSelectQuery(), j+1 );
                  }
                  threads[j] = loadThread;
                  loadThread.start();
               }
                    
               //wait for all the threads to complete
               boolean joinInterrupted = false;
               // Waits for every load thread. If this thread is interrupted by a cancel, join
               // throws and clears the interrupt flag, so the remaining joins still wait normally.
               for( int j = 0; j < threads.length; j++ )
               {
                  LoadFromOracleThread thread = threads[j];
                  try
                  {
                     thread.join();
                  }
                  catch( InterruptedException iex )
                  { 
                     joinInterrupted = true;
                  }
               }
               // Restores the interrupt flag cleared by the caught InterruptedException, so the
               // check at the start of the next row ends the loop.
               if( joinInterrupted )
                  interrupt();
               
               //check for any error
               for( int j = 0; j < threads.length; j++ )
               {
                  LoadFromOracleThread thread = threads[j];
                  // Any failed thread marks the whole row as SQL_EXCEPTION with that thread's
                  // scrubbed message; if several fail, the last one checked sets the message.
                  if( thread.getException() != null )
                  {
                     SQLException ex = thread.getException();
                     row.setStatus(Common.LoadStatus.SQL_EXCEPTION);
                     row.setError(TTSQLExceptionScrubber.getInstance().getMessage(
                            _dbObject.getConnectionName(), ex));  
                     panel.refreshRow(i);
                     // Error code 802 is rethrown, which skips the rest of this row and all
                     // remaining rows and goes to the outer catch. Other codes let the row go on
                     // to the index checks and the commit.
                     if( ex.getErrorCode() == 802 )
                     {
                        throw ex;
                     }
                  }
               }
               // Stops the poller by interrupting it; its finally block then runs one more count
               // into the row.
               update.cancel( true );
               
               // In Acadia mode the row's status is only read here, not set. The panel option
               // decides whether LOADED_ERROR also allows indexes, or only LOADED.
               if(Common.isAcadia())
               {                  
                  boolean canCreateIndex = false; 
                  
                  if( panel.createIndexesOnlyWhenNoErrors() )
                  {
                     //create indexes if there were no errors
                     if( row.getStatus() == Common.LoadStatus.LOADED )
                        canCreateIndex = true;
                  }
                  else         
                  {                      
                     if( row.getStatus() == Common.LoadStatus.LOADED || row.getStatus() == Common.LoadStatus.LOADED_ERROR )
                        canCreateIndex = true;
                  }
                  // Indexes are built only when the policy permits and the select query passes
                  // Common.validQuery. The Oracle table name is taken from that query first,
                  // because createTTIndexes reads it from the row.
                  if( canCreateIndex && canCreateIndexes( indexCreationPolicy, row.getSelectQuery() ))
                  {
                     row.setOracleTable( Common.getOracleTableFromQuery( row.getSelectQuery() ) );
                     createTTIndexes( conn, panel.getPassthrough(), row, indexCreationPolicy, waitDialog );
                  }
               }
               else
               {
                  //create indexes if there were no errors
                  if(row.getStatus() != Common.LoadStatus.SQL_EXCEPTION && canCreateIndexes( indexCreationPolicy, row.getSelectQuery() ))
                  {
                     row.setOracleTable( Common.getOracleTableFromQuery( row.getSelectQuery() ) );
                     createTTIndexes( conn, panel.getPassthrough(), row, indexCreationPolicy, waitDialog );
                  }

                  //save loading status
                  if( row.getStatus() != Common.LoadStatus.SQL_EXCEPTION )
                  {
                     // Outside Acadia mode, any row without a create or thread error ends as
                     // LOADED.
                     row.setStatus(Common.LoadStatus.LOADED);
                  }
               }

               // Shows the row's final status before the commit below; if the commit or the stats
               // call fails, the SQLException leaves the loop and ends the run through the outer
               // catch.
               panel.refreshStatusCell( i );  
               
               //Commit the transaction and update the table stats.
               rowCountStmt.execute( "commit;" );
               waitDialog.updateMessage( Messages.getString( "LoadTablesFromOracle.updatingTableStats" ) );           
               // With TimesTen user U and table T this runs "call ttOptUpdateStats('U.T', 1, 0);".
               rowCountStmt.execute( "call ttOptUpdateStats('#owner#.#table#', 1, 0);".replace( "#table#",  row.getTimesTenTable()).replace( "#owner#",  row.getTimesTenUser()) );    
            }
            
            // The dialog was created with closeOnFinish off, so it is closed explicitly on the
            // event thread once all rows are done or the loop was interrupted.
            SwingUtilities.invokeLater( new Runnable() {
               public void run()
               {
                  waitDialog.close();
               } 
            } );

            // Grid mode redraws the whole panel table once more, so the final statuses of the
            // reordered rows show.
            if( Common.isGrid() )
            {
               ((TableRefresher)panel).refreshTheCompleteTable(); 
            }
            
            // Reached only when no SQLException escaped the loop; the error path below does not
            // enable Finish.
            panel.enableFinish();
         }
         catch( SQLException ex )
         {
            // Any SQLException from setup, create, count, commit, stats or a rethrown thread error
            // lands here.
            _logger.log( Level.SEVERE, "Error while loading table from Oracle DB", ex );
            SwingUtilities.invokeLater( new Runnable() {
               
            	public void run()
                {
                   waitDialog.close();
                }
             } );
            // Stops the poller if the failure came while it was still running, so its finally
            // block closes its connection.
            if( update != null && !update.isCancelled() )
            {
               update.cancel( true );
            }
            
            // String.valueOf is used because rowCountStmt is still null when getConnection or
            // createStatement failed.
            MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(
                   conn, String.valueOf( rowCountStmt ), ex), 
                   Messages.getString("TimesTen.common.error"), null);  
         }
         finally
         {
           // Closing the statement also closes any result set opened on it; a close failure is
           // both logged and shown.
           if( rowCountStmt != null )
           {
              try
              {
                 rowCountStmt.close();
              }
              catch( SQLException ex )
              {
                 _logger.log( Level.SEVERE, "Couldn't  close statement", ex );
                 MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(
                         conn, rowCountStmt.toString(), ex), 
                         Messages.getString("TimesTen.common.error"), null);                
              }
           }
           
           // Only unlocked here; this connection came from the DBObject and is not closed, unlike
           // the per-thread unique connections.
           if( conn != null )
              Connections.getInstance().unlock( conn );
         }
      }           
   }
   
   /**
    * Imports the indexes of the row's Oracle table and creates them on the TimesTen table.
    */
   private void createTTIndexes( Connection conn, TimesTenPassthrough passthrough, LoadTableRow row, 
           String indexCreationOption, LoadProgressMonitor waitDialog )
   {     
      // The "indexCreationOption2" policy keeps only unique, primary or unique-constraint indexes;
      // any other policy that reaches here keeps all of them.
      boolean onlyUnique = false;
      String oracleTable = null;     
      oracleTable = row.getOracleTable();
      if( indexCreationOption.equals( Messages.getString( "LoadTablesFromOracle.indexCreationOption2" ) ))
      {
         onlyUnique = true;
      }
      
      try
      {
         waitDialog.updateMessage( MessageFormat.format( Messages.getString("LoadTablesFromOracle.indexCreationIdxImportMsg"), oracleTable ));
         // Index definitions are read from Oracle through the passthrough, for the TimesTen
         // connection's user name and the Oracle table taken from the select query.
         List indexSet = IndexUtil.getIndexesFromOracle( passthrough, conn.getMetaData().getUserName(), oracleTable );
         
         if( onlyUnique )
         {
            List uniqueIndexes = new ArrayList();
            IndexInfo info;
            for( Iterator it = indexSet.iterator(); it.hasNext(); )
            {
               info = (IndexInfo)it.next();
               IndexInfo.ConstraintType cType = info.getConstraintType();
               // Keeps an index when it is unique or backs a primary or unique constraint; the
               // single | evaluates both sides but gives the same result as ||.
               if (info.isUnique() | cType == IndexInfo.ConstraintType.PRIMARY || cType == IndexInfo.ConstraintType.UNIQUE )
               {
                  uniqueIndexes.add( info );
               }            
            }    
            row.setIndexes( uniqueIndexes );
         }
         else
         {
            row.setIndexes( indexSet );
         }                               
      }
      catch( SQLException ex )
      {
         // An import failure is stored on the row and shown, and no index is created; the row's
         // load status is left as it was.
         StringBuilder impMsg = new StringBuilder(MessageFormat.format(
                                  Messages.getString("LoadTablesFromOracle.indexCreationIdxImportError"), oracleTable ));  
         impMsg.append( "" );
         impMsg.append( ex.getMessage() );
         row.setIdxImportError( impMsg.toString() );                                          
         waitDialog.updateMessage( row.getIdxImportError() );
         return;
      }
      
      List indexes = row.getIndexes();
      IndexInfo info;
      
      // An empty list creates no index and is recorded in the row's index-import message, worded
      // differently when only unique indexes were wanted.
      if( indexes.isEmpty() )
      {
         String message;
         if( onlyUnique )
         {
            message = MessageFormat.format( Messages.getString( "LoadTablesFromOracle.indexCreationNoUniqueIndexes" ), oracleTable );
         }
         else
         {
            message = MessageFormat.format( Messages.getString( "LoadTablesFromOracle.indexCreationNoIndexes" ), oracleTable );
         }
         row.setIdxImportError( message );
         waitDialog.updateMessage( message );               
         return;
      }
      
      // Counts only indexes whose status is CREATED after createTTIndex; a failed index is still
      // reported through its status message and the loop goes on. With 3 indexes, the count
      // arguments are 0 and 3 before the first, then 1 and 3 after it if it was created.
      int createdIndexCount = 0;
      for( Iterator it = indexes.iterator(); it.hasNext(); )
      {
         StringBuilder progressMsg = new StringBuilder(MessageFormat.format(
                 Messages.getString("LoadTablesFromOracle.indexCreationCreatedIndexCount"), createdIndexCount, indexes.size() ));  
         progressMsg.append( " " );
         info = (IndexInfo)it.next();                 
         progressMsg.append( MessageFormat.format(
                 Messages.getString("LoadTablesFromOracle.indexCreationCreatingIdxMsg"), info.getTTName() ));                                                            
         waitDialog.updateMessage( progressMsg.toString());
         IndexUtil.createTTIndex( conn, info, row.getTimesTenTable(), row.getTimesTenUser() );
         if( info.getIndexStatus() == IndexInfo.IndexStatus.CREATED )
         {
            createdIndexCount++;
         }
         
         StringBuilder updateMsg = new StringBuilder(MessageFormat.format(
                 Messages.getString("LoadTablesFromOracle.indexCreationCreatedIndexCount"), createdIndexCount, indexes.size() )); 
         updateMsg.append( " " );
         updateMsg.append( info.getStatusMsg() );
         waitDialog.updateMessage( updateMsg.toString() );
      }
   }

   /**
    * Periodically queries the row count of the TimesTen table being loaded
    * and reports it to the progress monitor.
    */
   private class QueryForUpdate extends SwingWorker<Void,Void>
   {
      private LoadTableRow row;
      private LoadProgressMonitor monitor;
      /**
       * Last count read by the poll loop, compared against the Oracle row count to decide when to
       * stop.
       */
      private long currentRowsLoaded;
      
      public QueryForUpdate( LoadTableRow row, LoadProgressMonitor monitor )
      {
         super();
         this.row = row;
         this.monitor = monitor;
      }
      
      /**
       * Polls on its own unique, locked connection instead of the main thread's statement. Loops
       * every 5 seconds until cancelled or until the TimesTen count reaches the Oracle count,
       * pushing each count to the monitor.
       */
      @Override
      protected Void doInBackground() throws Exception
      {
         Statement qStmt = null;
         ResultSet rs;
         Connection query_conn = null;
         try
         {
            query_conn = Connections.getInstance().getUniqueConnection( _dbObject.getConnectionName() );
            qStmt = query_conn.createStatement();
            Connections.getInstance().lock( query_conn );
            while( !isCancelled() && currentRowsLoaded < row.getRowCount() )
            { 
               // fetch the row count from timesTen table
               rs = qStmt.executeQuery( row.getTimestenTableCountSQL() );  
               while( rs.next() )
               {
                  long rowCount = rs.getLong(1);
                  monitor.updateRowsLoaded( rowCount );
                  currentRowsLoaded = rowCount;
               }
               if( rs != null )
                  rs.close();
               // An interrupt from cancel(true) during this sleep throws InterruptedException,
               // which the catch below logs before the finally block runs.
               Thread.sleep( 5000 );
            }
         }
         catch( Exception ex )
         {
            _logger.log( Level.SEVERE, "Error when excecuting query for update row count", ex);
         }
         finally
         {
            if( qStmt != null )
            {
               // Runs one last count so the row keeps the final loaded total, including after
               // cancellation. An exception here is logged.
               try
               {
                  ResultSet rs2 = qStmt.executeQuery( row.getTimestenTableCountSQL() );  
                  while( rs2.next() )
                  {
                     long rowcount = rs2.getLong(1);
                     row.setTimestenRowCount( rowcount );
                  }
                  rs2.close();
               }
               catch( SQLException ex )
               {
                  _logger.log( Level.SEVERE, "Error when excecuting query for update row count", ex);
               }
               finally
               {
                  try
                  {
                     qStmt.close();
                  }
                  catch( SQLException ex )
                  {
                     _logger.log( Level.SEVERE, "Can't close statement", ex);
                  }
               }
            }
            // Unlocked and then closed whether the loop ended normally, by cancellation or by an
            // error.
            Connections.getInstance().unlock( query_conn );
            if( query_conn != null )
            {
               try
               {
                  query_conn.close();
               }
               catch( SQLException ex )
               {
                  _logger.log( Level.SEVERE, "Can't close connection", ex);
               }
            }
         }
         return null;
      }
   }
   
   /**
    * Runs one ttLoadFromOracle call, for one hash slice or the whole query of a row, on a
    * connection of its own, and records the outcome in the row under its parallelLoadIndex.
    */
   private class LoadFromOracleThread extends Thread
   {
      private String sql;
      private String loadSql;//pre-cashed
      private Statement statement;
      private LoadTableRow row;
      private Connection conn;
      /**
       * Set on failure and read by MainLoaderThread after join, which makes the write visible to
       * that thread.
       */
      private SQLException exception;
      private int parallelLoadIndex;
      
      /**
       * Thread class for loading table from Oracle DB
       * @param row - LoadTableRow
       * @param sql - sql statement
       * @param parallelLoadIndex - 1-based index of this parallel load
       */
      public LoadFromOracleThread( LoadTableRow row, String sql, int parallelLoadIndex ) 
      {
         // The thread count passed inside the procedure call comes from getParallelThread,
         // separate from getParallelLoads, which sets how many of these Java threads run.
         String numOfThreads = String.valueOf( row.getParallelThread() );
         this.row = row;
         this.sql = sql;
         // Example with owner U, table T, query SELECT * FROM X WHERE C='a', 4 threads and null
         // options: call ttLoadFromOracle('U', 'T', 'SELECT * FROM X WHERE C=''a''', 4 ); with
         // options "o", the end becomes "4 ,'o');".
         this.parallelLoadIndex = parallelLoadIndex;
         // The query is inserted inside single quotes with its quotes doubled. The options
         // argument is added only when it is non-null.
         loadSql = ("call ttLoadFromOracle('#tblOwner#', '#tblName#', "
                  + "'#Query#', #numThreads# #options#);").replace("#tblOwner#", row.getTimesTenUser())
                  .replace("#tblName#", row.getTimesTenTable()).replace(
                  "#Query#", sql.replace( "'", "''" )).replace( "#numThreads#", numOfThreads ).replace( 
                  "#options#", row.getLoadOptions() == null ? "": ",'"+row.getLoadOptions()+"'" );
      }
      
      public void run()
      {
         try
         {
            // A separate connection for each thread lets the parallel calls run at the same time;
            // it is locked while in use and closed in finally.
            conn = Connections.getInstance().getUniqueConnection( _dbObject.getConnectionName() );
            Connections.getInstance().lock( conn );
            statement = conn.createStatement();
            // A cancel that arrived before the call is honoured here; after this point only
            // statement.cancel can stop the call.
            if( isInterrupted() )
               return;
            
            ResultSet rs = statement.executeQuery( loadSql );
            LoadTableRow.LoadData data;
            if( rs != null )
            {
               // Outside Acadia mode the result set is not read. In Acadia mode the first row
               // gives rows loaded, duration, error count and last error message in columns 1 to
               // 4, and each further row is kept as an error from columns 3 and 4.
               if( rs.next() && Common.isAcadia() )
               {
                  long rows = rs.getLong( 1 );
                  long duration = rs.getLong( 2 );
                  int numOfErrors = rs.getInt( 3 );
                  String lastErrorMessage = rs.getString( 4 ); 
                  data = new LoadTableRow.LoadData( sql, parallelLoadIndex, rows, duration, numOfErrors, lastErrorMessage ); 
                  row.addLoadData( parallelLoadIndex, data );
                  List list = new ArrayList();
                  while( rs.next() )
                  {
                     list.add( new LoadTableRow.LFOError( rs.getInt(3), rs.getString(4) ) );
                  }
                  data.setErrors( list.toArray() );
               }
            }   
            else
            {
               _logger.log( Level.SEVERE, "Null result set in query: " + loadSql);
            }      
         }
         catch( SQLException ex )
         {
            // A failed call is still recorded in the row with its message, and kept for the main
            // thread's error check.
            LoadTableRow.LoadData data = new LoadTableRow.LoadData( sql, parallelLoadIndex, ex.getMessage() ); 
            row.addLoadData( parallelLoadIndex, data );
            this.exception = ex;
         }
         catch( ConnectionException ex )
         {
            _logger.log( Level.SEVERE, "Can't get new connection", ex );
            // A connection failure is wrapped as an SQLException, so the main thread treats it as
            // a load error, but no LoadData is recorded for this index.
            this.exception = new SQLException( ex.getMessage(), ex );
         }
         finally
         {
            if( statement != null )
            {
               try
               {
                  // Closing the statement also closes the result set read above.
                  statement.close();
               }
               catch( SQLException ex )
               {
                  _logger.log( Level.SEVERE, "Can't close statement", ex );
               }
            }
            Connections.getInstance().unlock( conn );
            if( conn != null )
            {
               try
               {
                  conn.close();
               }
               catch( SQLException ex )
               {
                  _logger.log( Level.SEVERE, "Can't close connection", ex );
               }
            }
         }
      }
      
      public SQLException getException()
      {
         return exception;
      }
      
      public void cancelThreadExecution()
      {
         // Cancel the running statement first; interrupting the thread alone
         // does not stop a blocking statement execution.
         try 
         {
            // statement is null until run() creates it, so there is nothing to cancel before
            // then.
            if( statement != null )
               statement.cancel();
         } 
         catch (SQLException ex ) 
         {
            _logger.log( Level.SEVERE, "Can't cancel statement", ex );
         }
         if( this.isAlive() )
         {
            interrupt();
         }
      }
   } 
   
   /**
    * Cancellable progress monitor for the table load
    */
   private class LoadProgressMonitor extends IndeterminateProgressMonitor implements ChangeListener
   {
      private ProgressPanel progressPanel;
      private List<LoadTableRow> data;
      private String message; //passed through updateMessage()
      private MainLoaderThread thread;
      private Statement statement;
      /**
       * Oracle row count of the current table, used as the denominator for the percentage; while
       * it is 0, the percentage shown is 0.
       */
      private int currentTotalRowCount;
      
      /**
       * Loader Progress Monitor
       * @param component - Component
       * @param message - Loading Table from Oracle DB message
       * @param data - imported table list
       */
      public LoadProgressMonitor( Component component, String message, List<LoadTableRow> data )
      {
         // Cancellable, left open when finished because MainLoaderThread closes it, and its own
         // cancel events go to stateChanged.
         super( component, message );
         
         this.data = data;
         progressPanel = getPanel();
         
         this.setCancellable(true);
         this.setCloseOnFinish(false);
         this.addCancellationListener(this);
      }
      
      public void setStatementToStop(Statement statement)
      {
         this.statement = statement;
      }
      
      /**
       * Stores the text as the base message for later row-count updates and shows it; off the
       * event thread, the display is queued with invokeLater.
       */
      public void updateMessage( final String msg )
      {
         message = msg;
         if( SwingUtilities.isEventDispatchThread() )
         {
            progressPanel.setMessage( message );
         }
         else
         {
            SwingUtilities.invokeLater( new Runnable() 
            { 
               public void run() 
               {
                  progressPanel.setMessage( msg );
               }
            } );
         }
      }
      
      /**
       * The argument is a loaded row count, not a percentage: 2500 rows of a 10000-row table give
       * (2500*100)/10000 = 25. The total is tested first, so a zero total yields 0 instead of a
       * division by zero. The queued runnable reads message and the total when it runs.
       */
      public void updateRowsLoaded( final Long percentage )
      {
         if( SwingUtilities.isEventDispatchThread() )
         {
            long percentComplete = 0; //don't want div by zero exception.
            if( currentTotalRowCount > 0 )
               percentComplete = (percentage*100)/currentTotalRowCount;
            progressPanel.setMessage( MessageFormat.format( Messages.getString( "LoadTablesFromOracle.insertMessage" ), 
                    percentage, message, percentComplete ) );    
         }
         else
         {
            SwingUtilities.invokeLater( new Runnable() 
            { 
               public void run() 
               {
                  long percentComplete = 0;
                  if( currentTotalRowCount > 0 )
                     percentComplete = (percentage*100)/currentTotalRowCount;
                  progressPanel.setMessage( MessageFormat.format( Messages.getString( "LoadTablesFromOracle.insertMessage" ),
                 		  percentage, message, percentComplete ) );
               }
            } );
         }
      }
      
         
      /**
       * Stored as the total for the percentages in updateRowsLoaded.
       */
      public void setCurrentRowCount( int rowCount )
      {
         currentTotalRowCount = rowCount;
      }
      
      /**
       * Cancel handler: stops the running statement on the main connection, interrupts
       * MainLoaderThread so its loop stops before the next row, and cancels each load thread of
       * the current row. Cancel is then disabled, so this handler does not run again.
       */
      public void stateChanged( ChangeEvent e ) 
      {
         if( statement != null )
         {
            try
            {
               statement.cancel();
            }
            catch( SQLException ex )
            {
               _logger.log( Level.SEVERE, "Error while canceling statement", ex );
            }
         }
         
         // stop processing the thread loop
         thread.interrupt();
         if( thread.getThreads() != null )
         {
            // stop the threads
            for( LoadFromOracleThread dungThread: thread.getThreads() )
            {
               // This will cause each thread to stop executing as well
               dungThread.cancelThreadExecution();
            }
         }
         
         setCancellable(false);
      }

   }

   /**
    * Index creation needs a non-null policy other than the "indexCreationOption3" text, and a
    * select query that Common.validQuery accepts.
    */
   private boolean canCreateIndexes( String policy, String selectQuery )
   {
      if( policy == null )
         return false;
      
      return !policy.equals( Messages.getString( "LoadTablesFromOracle.indexCreationOption3" ) )
              && Common.validQuery(selectQuery);
   }
}
