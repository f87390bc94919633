/*
 * Copies table data from a source connection to a target connection, one table at a time, as a
 * Runnable worker that can be cancelled. run() keeps asking the marshal for the next table
 * descriptor until there are none. For each enabled table, doDataMove() reads the target column
 * types, builds a SELECT on the source and a parameterised INSERT on the target, optionally
 * truncates the target, and streams rows through moveRows(). moveRows() converts nulls, empty
 * values, numbers and LOBs, and commits every m_commitInterval rows. Per-table messages are
 * collected (duplicates counted) and logged once the table ends. Progress sits in a
 * DroneStateVector that callers read through snapshots.
 */
package oracle.dbtools.migration.datamove.online;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;

public class DataMoveDrone implements Runnable, Cancelable
{
  /**
   * Shared by all drones; records built below set its name and the same resource bundle so their
   * message keys resolve.
   */
  protected static Logger s_log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle", 
                                                   "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

  // constants
  final static public int ROWCOUNT_UNKNOWN = -1;
  /**
   * Localised labels for the process state shown in the state vector; doDataMove and moveRows move
   * through them in order for each table, and run() ends on STATE_FINISHED.
   */
  final static public String STATE_INITIALISING = Messages.getString("DataMoveDrone.0");
  final static public String STATE_DISABLING = Messages.getString("DataMoveDrone.1");
  final static public String STATE_BUILDING = Messages.getString("DataMoveDrone.2");
  final static public String STATE_MOVING = Messages.getString("DataMoveDrone.3");
  final static public String STATE_DONE = Messages.getString("DataMoveDrone.4");
  final static public String STATE_FINISHED = Messages.getString("DataMoveDrone.5");
  
  // member variables
  protected volatile DataMoveMarshal m_marshal;
  /**
   * Set by signalCancel, possibly from another thread; volatile makes the write visible to run(),
   * which checks it between tables, and to moveRows(), which checks it before each row.
   */
  protected volatile boolean m_cancelled = false;
  /**
   * Holds the drone id and its counters; doDataMove resets the per-table part for each new table,
   * and getState hands out copies of it.
   */
  protected volatile DroneStateVector m_stateVector;
  protected volatile Connection m_sourceConnection;
  protected volatile Connection m_targetConnection;
  protected volatile DataMoveDescriptor m_descriptor;
  protected volatile Quoter m_quoter;
  /**
   * When true, doDataMove runs a COUNT(*) on the source before moving rows so a total row count is
   * known; otherwise that count stays ROWCOUNT_UNKNOWN.
   */
  protected volatile boolean m_getCounts = false;
  /**
   * Number of inserted rows between commits; the constructor rejects values below 1, so the modulo
   * in moveRows never divides by zero.
   */
  protected volatile int m_commitInterval;
  /**
   * When set, doDataMove truncates the target table after preparing its statements and before
   * reading source rows.
   */
  protected volatile boolean _truncTable;
  /**
   * Starts false and no setter is shown; while false, a failed row is logged and the next row is
   * still tried, and when true the first failed row ends the table.
   */
  protected volatile boolean m_pessimistic = false;
  
  /**
   * Must be called before run() starts for it to affect every table, because doDataMove reads the
   * flag once per table.
   */
  public void setTruncTable(boolean truncTable)
  {
    _truncTable = truncTable; 
  }

  
  
  
  /**
   * Replaced with a new empty vector at the start of each table, so messages never carry over from
   * one table to the next.
   */
  protected volatile Vector <DataMoveLogWrapper> m_messages;
  protected ResourceBundle m_resourceBundle;
  
  protected volatile DataMoveAudience m_audience;
  /**
   * Passed to the descriptor whenever a target table name is needed, choosing the qualified or
   * plain form for the INSERT, TRUNCATE and type lookup.
   */
  protected volatile boolean m_qualifyNames;
  
  protected volatile StatementProvider m_statementProvider;    
  
  /**
   * Stores the collaborators and creates a fresh state vector under the given id; a commitInterval
   * below 1 throws IllegalArgumentException before any other field that follows is set.
   */
  public DataMoveDrone (String id,DataMoveMarshal marshal, Connection sourceConnection, Connection targetConnection, 
                        Quoter quoter, StatementProvider statementProvider, boolean getCounts, int commitInterval,
                        DataMoveAudience audience,boolean qualifyNames)
  {
    m_marshal = marshal;
    m_stateVector = new DroneStateVector (id);
    setSourceConnection (sourceConnection);
    setTargetConnection (targetConnection);
    m_quoter = quoter; 
    m_statementProvider = statementProvider;
    m_audience = audience;
    m_getCounts = getCounts;
    if (commitInterval < 1)
      throw new IllegalArgumentException (Messages.getString("DataMoveDrone.6")); //$NON-NLS-1$
    m_commitInterval = commitInterval;
    m_resourceBundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    m_qualifyNames = qualifyNames;
  }
  /**
   * Convenience form that always turns on source row counting.
   */
  public DataMoveDrone (String id, DataMoveMarshal marshal, Connection sourceConnection, Connection targetConnection,
                        Quoter quoter, StatementProvider statementProvider, int commitInterval, DataMoveAudience audience, boolean qualifyNames)
  {
    this (id, marshal, sourceConnection, targetConnection, quoter, statementProvider, true, commitInterval, audience, qualifyNames); // getCounts
  }
  /**
   * Groups messages by exact text: a repeat of a known message only bumps that entry's counter, so
   * a failure repeated on 10,000 rows yields one entry counted 10,000 times. The table and schema
   * of the first occurrence are kept.
   */
  protected void createLogMessage (String sourceTableName, Level l, String message, MdTable t, MdSchema s)
  {
    boolean found = false;
    // Linear search over this table's messages; the number of distinct messages is usually small,
    // while the repeat count can be large.
    for (DataMoveLogWrapper dmlw : m_messages)
    {
      if (dmlw.getMessage().equals(message))
      {
        found = true;
        dmlw.setCounter(dmlw.getCounter() + 1);
        break;
      }
    }
    if (found == false)
    {
      DataMoveLogWrapper dmlw = new DataMoveLogWrapper();
      dmlw.setTable(t);
      dmlw.setSchema(s);
      dmlw.setLevel(l);
      dmlw.setMessage(message);
      m_messages.add(dmlw);
    }
  }
  
  /**
   * Runs until the marshal returns no more descriptors or a cancel is seen. The finally block
   * always closes both connections and marks the drone finished, including after a
   * PersistenceException, which is logged and ends the loop early.
   */
  public void run()
  {
    try
    {
      m_descriptor = m_marshal.getDescriptor();
      PersistenceUtility pu = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
      
      // The marshal hands out descriptors one at a time, so several drones sharing a marshal each
      // get different tables.
      while (m_descriptor != null)
      {
        // Tables disabled in the persistence layer are skipped without being moved or counted.
        if(pu.isDBObjectEnabled(m_descriptor.getTargetTable().getKey().getId()))
        {
          doDataMove();
          // Counts each enabled table that was attempted, whether or not its rows moved without
          // errors.
          m_stateVector.m_totalTablesMoved ++;
        }
        // Cancel is checked after the current table ends, so no new descriptor is taken once
        // cancelled.
        if (m_cancelled) break;
        m_descriptor = m_marshal.getDescriptor();
      }
    }catch(PersistenceException ex)
    {
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.CLOSE_TARGET_FAILED"), ex.getLocalizedMessage());
      s_log.log(Level.SEVERE, message);
      return;
    }
    finally
    {
      try
      {
        if (getSourceConnection() != null)
        {
          getSourceConnection().close();
        }
      }
      catch (SQLException e)
      {
        // m_descriptor is null by the time the loop has ended normally, so the failure is then
        // logged directly instead of against a table.
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.CLOSE_SOURCE_FAILED"), e.getLocalizedMessage());
        if (m_descriptor == null)
        {
          s_log.log(Level.WARNING, message);
        }
        else
        {
          String msg = m_descriptor.getSourceTableName();
          MdTable t = m_descriptor.getTargetTable();
          if(t == null)
          {
            t = m_descriptor.getSourceTable();
          }
          createLogMessage(msg, Level.WARNING, message,t, m_descriptor.getSourceSchema());
        }
      }

      // Cleared even if close failed, so later getters never return a connection this drone has
      // tried to close.
      m_sourceConnection = null;
      try
      {
        if (getTargetConnection() != null)
        {
          getTargetConnection().close();
        }
      }
      catch (SQLException e)
      {
        // The current table name from the state vector is the table being moved when the close
        // failed.
        String msg = m_stateVector.getCurrentTable();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.CLOSE_TARGET_FAILED"), e.getLocalizedMessage());
        if (m_descriptor == null)
        {
          s_log.log(Level.WARNING, message);
        }
        else
        {
          MdTable t = m_descriptor.getTargetTable();
          if(t == null)
          {
            t = m_descriptor.getSourceTable();
          }
          createLogMessage(msg, Level.WARNING, message, t, m_descriptor.getSourceSchema());
        }
      }
      m_targetConnection = null;
      // Set last, after both connections are closed, so observers only see FINISHED when the drone
      // has stopped using them.
      m_stateVector.setCurrentProcessState(STATE_FINISHED);
    }
  }
  /**
   * Writes the messages collected for the current table to the logger. It returns at once when
   * nothing was recorded. A single message is logged as "schema.table: message". Several messages
   * become children of one WARNING record titled with the source table name. Entries seen more
   * than once get a nested record with their count.
   */
  protected void logMessages()
  {
    LogInfo li = new LogInfo(Messages.getString("DataMoveDrone.9")); //$NON-NLS-1$
    
    // The LogInfo above is built even when this returns; nothing is logged for a table with no
    // messages.
    if (m_messages.size() == 0)
      return;
    
    // Reads m_descriptor, so this must run while the descriptor of the table being logged is still
    // current, as it is in doDataMove.
    if (m_messages.size() > 1)
    {
      for (DataMoveLogWrapper dmlw : m_messages)
      {
        LogRecord logRecord = createLogRecord(dmlw, dmlw.getMessage(), true);
        // A counter above 1 means createLogMessage merged repeats into this entry, so the count is
        // attached as a nested record rather than repeating the text.
        if (dmlw.getCounter() > 1)
        {
          LogRecord countRecord = createLogRecord(dmlw, MessageFormat.format(m_resourceBundle.getString("DataMove.MULTIPLE_OCCURANCES_OF_MESSAGE"), dmlw.getCounter()), false);
          Object [] params = { countRecord };
          logRecord.setParameters(params);
        }
        li.addChild(logRecord);
      }
      // log this.
      LogRecord lr = new LogRecord(Level.WARNING , m_descriptor.getSourceTableName());
      // Parent record carries the LogInfo as its only parameter, which holds every child record
      // built in the loop.
      lr.setLoggerName(s_log.getName());
      Object [] params = { li };
      lr.setParameters(params);
      s_log.log(lr);
    }
    else
    {
      // Only one distinct message exists here, so it is logged on its own with the schema and
      // table names prefixed.
      DataMoveLogWrapper dmlw = m_messages.get(0);
      String logName = dmlw.getSchema().getName() + "." + dmlw.getTable().getTableName() + ": " + dmlw.getMessage();
      LogRecord logRecord = createLogRecord(dmlw, logName, true);
      s_log.log(logRecord);
    }
  }
  
  /**
   * Builds a record at the wrapper's level with the shared logger name and bundle. When
   * includeParameters is true, a ClickableLogInfo for the wrapper's table is attached as the only
   * parameter. The count records created by logMessages pass false, so they carry no link.
   */
  protected LogRecord createLogRecord(DataMoveLogWrapper dmlw, String message, boolean includeParameters)
  {
    LogRecord logRecord = new LogRecord(dmlw.getLevel    (), message);
    logRecord.setLoggerName(s_log.getName());
    logRecord.setResourceBundle(ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"));
    if (includeParameters == true)
    {
      ClickableLogInfo cli = new ClickableLogInfo(dmlw.getTable(), Messages.getString("DataMoveDrone.13"));//$NON-NLS-1$
      Object [] params = { cli };
      logRecord.setParameters(params);    
    }
    return logRecord;
  }
  
  /**
   * Only sets the flag; the drone stops at the next row or table boundary rather than at once.
   */
  public void signalCancel ()
  {
    m_cancelled = true;
  }
  /**
   * Moves one table, the one in m_descriptor. Order matters: target column types are read first,
   * and a failure there skips the table. Then the optional row count and the SELECT text come,
   * followed by the INSERT statement and source statement, the optional truncate, and the row
   * copy. The final commit ends it. Every exit path after the type lookup goes through the finally
   * block, which closes the statements and logs the table's messages.
   */
  protected void doDataMove ()
  {
    String[] targetColumnNames = null;
    Hashtable <String, Integer> colTypes = null;
    PreparedStatement pstmt = null;
    Statement targetSrcStmt = null;
    // Fresh per table, so the messages logged at the end belong to this table only.
    m_messages = new Vector <DataMoveLogWrapper> ();
    // state vector cleared, and initialised
    m_stateVector.newTable(m_descriptor.getSourceTableName());

    /*
     * where can something go wrong before we start moving rows
     * 1st thing locate the table... and its column types.
     * select the rows from source.
     * generate the insert prepared statement
     */

    try
    {
      // If the target column types cannot be read, the table is skipped before any statements are
      // opened. Its messages are logged before that return, because it happens outside the try
      // that calls logMessages.
      colTypes = DataMoveUtils.getColumnTypes (m_descriptor.getTargetTableName(m_qualifyNames), m_targetConnection);
      
    }
    catch (SQLException e1)
    {
      String msg = m_descriptor.getTargetTableName(m_qualifyNames);
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FAILED_TO_FIND_TARGET"), msg);
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.SEVERE, message,t, m_descriptor.getSourceSchema());
      incrementErrorCount();
      logMessages();
      return;
    }

    
    // create the Prepared statment
    ResultSet srcdr = null;
    // Column order from the descriptor fixes the INSERT bind positions 1..n that moveRows fills.
    targetColumnNames = m_descriptor.getTargetColumnNames();
    m_stateVector.setCurrentProcessState(STATE_BUILDING);
    // A failed count leaves ROWCOUNT_UNKNOWN in the state vector, since getSourceRowCount returns
    // -1 on error.
    if (m_getCounts)
      m_stateVector.setTableRowCount(getSourceRowCount());
    // Built before the try, so only the SQL execution below can fail with SQLException.
    String srcsql = createSelectQuery();
    
    try
    {
      pstmt = createInsertPreparedStatement(targetColumnNames);
      targetSrcStmt = m_statementProvider.getStatementForDataMove (m_sourceConnection);
      
      // Truncation runs after the statements are prepared and before the source query starts; if
      // it fails, the failure is logged and the table is skipped.
      if (_truncTable)
      {
        int errors = m_stateVector.getThisErrorCount();
        truncateTargetTable();
        if (m_stateVector.getThisErrorCount() != errors)
          return;
      }
      // The source query runs only after truncation succeeded, so a skipped table never opens a
      // source cursor.
      srcdr = targetSrcStmt.executeQuery(srcsql);
      // moveRows handles its own row errors and does not throw; a cancel or a read failure just
      // returns early.
      moveRows(srcdr, pstmt, targetColumnNames, colTypes);
      // Commits the rows inserted since the last interval commit, including the rows before a
      // cancel or early return in moveRows.
      commitInserts();
      m_stateVector.setCurrentProcessState(STATE_DONE);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.INFO, m_stateVector.toLogString(),t, m_descriptor.getSourceSchema());
      // Listeners are told the table is done only on the success path; the failure path below
      // returns without firing.
      DataMoveEvent dm = new DataMoveEvent(3, m_descriptor.getSourceTable().getTableName(), this);
      m_audience.fireListeners(dm);
    }
    catch (SQLException ef)
    {
      // A failure here is in preparing statements, truncating or opening the source query, so no
      // rows from this table were inserted.
      String msg = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.MOVE_FAILED"), ef.getLocalizedMessage());
      incrementErrorCount();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.SEVERE, message,t, m_descriptor.getSourceSchema());     
      // The finally block still runs after this return, closing whatever was opened and logging
      // the messages.
      return;
    }
    finally
    {
      // Each close is tried separately and its failure ignored, so one failing close does not stop
      // the others or hide the original outcome.
      if (srcdr != null)
      {
        try {srcdr.close();} catch (SQLException e)
        { }
      }

      if (pstmt != null)
      {
        try {pstmt.close();} catch (SQLException e)
        { }
      }
      if (targetSrcStmt != null)
      {
        try {targetSrcStmt.close();} catch (SQLException e)
        { }
      }
      // Runs on every path after the type lookup, including the early return after a failed
      // truncate.
      logMessages();
    }
  }

  /**
   * A failed commit is logged and counted but not thrown, so the caller carries on and the
   * uncommitted rows stay in the target transaction.
   */
  protected void commitInserts()
  {
    try
    {
      m_targetConnection.commit();
    }
    catch (SQLException e)
    {
      String msg = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.COMMIT_FAILED"), e.getLocalizedMessage());
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.SEVERE, message,t, m_descriptor.getSourceSchema());
      incrementErrorCount();
    }    
  }
  
  /**
   * Copies rows from the open source result set into the target through pstmt, one executeUpdate
   * per row. Each column value is fetched by its original source name and bound at the position of
   * its target name. Temporary LOBs made for a row are freed right after that row's insert,
   * whether it succeeded or failed. Row-level errors are logged and counted, and the loop goes on
   * unless m_pessimistic is set.
   */
  protected void moveRows(ResultSet dr,PreparedStatement pstmt, String [] targetColumnNames, Hashtable <String, Integer> colTypes) 
  {
    // Despite its name this array holds the target columns; index i is assumed to match
    // targetColumnNames[i] and bind position i+1.
    MdColumn[] sourceColumns = m_descriptor.getTargetColumns();
    ArrayList blobs = null;
    ArrayList clobs = null;
    // Number of the current source row, counting from 1 after the first next(); it is only used to
    // name the row in the empty-value warning.
    int rowIndex = 0;
    // Limits the empty-value replacement warning to one per table, however many values are
    // replaced.
    boolean replacedEmptyWarningPrinted = false;
    BLOB b_angel = null;
    CLOB c_angel = null;
    m_stateVector.setCurrentProcessState(STATE_MOVING);
    
    
    
    boolean movedata = false;
    try
    {
      // National-character target columns (NVARCHAR2, NCHAR, NCLOB, compared case-insensitively)
      // must have their bind form set before any value is bound, so this runs once before the
      // first row.
      for(int i = 0; i < sourceColumns.length;i++)
      {
        if  ((sourceColumns[i].getColumnType().toLowerCase().equals("nvarchar2")) ||
             (sourceColumns[i].getColumnType().toLowerCase().equals("nchar"))    ||
             (sourceColumns[i].getColumnType().toLowerCase().equals("nclob")))
        {
          // this is a bit of a hack to make all the N columns work. I've set a property on the prepared statment.
          ((OraclePreparedStatement)pstmt).setFormOfUse(i+1, OraclePreparedStatement.FORM_NCHAR);
        }
      }
      // If the first fetch fails, nothing has been inserted, so the method logs and returns.
      movedata = dr.next();
      rowIndex++;
    }
    catch (SQLException e1)
    {
      String msg = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.RETRIEVE_FAILED"), m_descriptor.getSourceTableName());
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.SEVERE, message, t, m_descriptor.getSourceSchema());
      
      incrementErrorCount(); 
      return;
    }

    // movedata is false for an empty source, so nothing is inserted and doDataMove only commits
    // and reports zero rows.
    while (movedata)
    {
      b_angel =null;
      c_angel = null;
      
      // Checked before each row, so a cancel leaves this row and all later rows untouched; the
      // rows already inserted are committed by doDataMove.
      if (m_cancelled)
        return;
      try
      {
        // New lists per row collect the temporary LOBs bound for this row, so they can be freed
        // once the insert has run.
        blobs = new ArrayList ();
        clobs = new ArrayList ();
        for (int i = 0 ; i < targetColumnNames.length ; i++)
        {
          Object value = null;
          
          // wasNull() below refers to this read, so no other column may be read between them.
          value = m_statementProvider.getColumnValue (dr,m_descriptor.getOriginalColumnName(targetColumnNames[i]));
          // Nulls go to handleNullValue, which may bind a placeholder value for a non-nullable
          // column instead of null.
          if (dr.wasNull())
          {
            handleNullValue (colTypes, m_descriptor.getOriginalColumnName(targetColumnNames[i]), targetColumnNames[i], pstmt, i+1, blobs, clobs);
          }
          else
          {
            // A non-null result means the value was empty and is replaced; null means bind the
            // original value.
            Object o = checkEmptyObject(value);
            if(o != null)
            {
              // empty value replaced by a placeholder.
              pstmt.setObject(i+1, o);
              if(replacedEmptyWarningPrinted == false)
              {
                String message = MessageFormat.format(m_resourceBundle.getString("DataMove.REPLACED_EMPTY_WARNING"),
                      m_descriptor.getTargetTableName(m_qualifyNames) + "." + targetColumnNames[i], Integer.valueOf(rowIndex));
                String msg = m_descriptor.getTargetTableName(m_qualifyNames);
                MdTable t = m_descriptor.getTargetTable();
                if(t == null)
                {
                  t = m_descriptor.getSourceTable();
                }
                createLogMessage(msg, Level.WARNING, message,t, m_descriptor.getSourceSchema());
                replacedEmptyWarningPrinted = true;
              }
            }
            else
            {
              // BigInteger values are bound as Oracle NUMBER objects rather than through
              // setObject.
              if (value instanceof BigInteger)
              {
                NUMBER n = new NUMBER((BigInteger)value);
                ((OraclePreparedStatement)pstmt).setNUMBER(i +1, n);
              }
              else
              {
                if (value instanceof Blob)
                {
                  // If the LOB handlers fail they return null after logging. A failed LOB copy
                  // fails the row, as its bind position is not set for this row.
                  b_angel = handleBlob(pstmt, i + 1, (Blob)value);
                  if(b_angel != null)
                  {
                    blobs.add(b_angel);
                  }
                  else
                  {
                    throw new SQLException(targetColumnNames[i]);
                  }
                }
                else
                {
                  if (value instanceof Clob)
                  {
                    // The NCLOB check looks at the target column type at the same index, not at
                    // the source value.
                    if(sourceColumns[i].getColumnType().toLowerCase().equals("nclob"))
                    {
                      c_angel = handleNClob(pstmt, i + 1, (Clob)value);
                      if(c_angel != null)
                      {
                        clobs.add(c_angel);
                      }
                      else
                      {
                        throw new SQLException(targetColumnNames[i]);
                      }
                    }
                    else
                    {
                      c_angel = handleClob(pstmt, i + 1, (Clob)value);
                      if(c_angel != null)
                      {
                        clobs.add(c_angel);
                      }
                      else
                      {
                        throw new SQLException(targetColumnNames[i]);
                      }
                    }
                  }
                  else
                  {
                    // Any other value type is passed to the driver unchanged and left to its
                    // conversion rules.
                    pstmt.setObject(i + 1, value);
                  }
                }
              }
             

            }
          }
        }    

        // Runs after every column has a bind; a column left unbound would make this fail and be
        // handled as a failed row.
        int rowsAdded = pstmt.executeUpdate();
        // LOBs are freed only after the insert, because the driver reads them during
        // executeUpdate.
        releaseLobs(blobs, clobs);
        blobs = null;
        clobs = null;
        // Any count other than exactly one row is logged as an error and the row is not counted as
        // moved.
        if (rowsAdded != 1)
        {
          String msg = m_descriptor.getTargetTableName(m_qualifyNames);
          String message = MessageFormat.format(m_resourceBundle.getString("DataMove.INSERT_ERROR"), m_descriptor.getSourceDatabaseName());
          MdTable t = m_descriptor.getTargetTable();
          if(t == null)
          {
            t = m_descriptor.getSourceTable();
          }
          createLogMessage(msg, Level.SEVERE, message,t, m_descriptor.getSourceSchema());
          incrementErrorCount();
        }
        else
        {
          m_stateVector.m_rowsMoved ++;
          // Commits on each multiple of the interval: with 500, commits follow rows 500, 1000,
          // 1500, and the rest is committed by doDataMove.
          if (m_stateVector.m_rowsMoved % m_commitInterval == 0)
          {
            commitInserts();
          }  
        }
      }
      catch (SQLException ev)
      {
        releaseLobs(blobs, clobs);
        blobs = null;
        clobs = null;
        incrementErrorCount();
        String message = m_descriptor.getSourceTableName() + " " + ev.getLocalizedMessage(); 
        String msg = m_descriptor.getSourceTableName();
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.SEVERE, message,t, m_descriptor.getSourceSchema());
        
       // In the default non-pessimistic mode the loop falls through and fetches the next source
       // row.
       if (m_pessimistic == true)
        {
          return;
        }
      }
      // A failed fetch ends the table here, since the result set cannot be trusted to move
      // forward.
      try
      {
        movedata = dr.next();
        rowIndex++;
      }
      catch (SQLException e1)
      {
        String msg = m_descriptor.getSourceTableName();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.RETRIEVE_FAILED"), m_descriptor.getSourceTableName());
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.SEVERE, message,t, m_descriptor.getSourceSchema());
        incrementErrorCount();
        return;
      }
    }
  }
  /**
   * Binds a value for a source null at position pos. targetColumnName is the original source name,
   * used for the metadata lookup and the messages. targetColumnName2 is the target name, whose
   * upper-case form keys colTypes. A non-nullable column with a known JDBC type gets a placeholder
   * when one exists, and LOB placeholders are added to the row's lists for freeing. Every other
   * case binds a typed null, or a VARCHAR null when the type is unknown.
   */
  protected void handleNullValue(Hashtable <String, Integer> colTypes, String targetColumnName, String targetColumnName2,
                                 PreparedStatement pstmt, int pos, ArrayList<BLOB> blobs, ArrayList<CLOB> clobs) throws SQLException
  {
    // handle null value.
    Integer it = colTypes.get(targetColumnName2.toUpperCase());
    MdColumn column = null;
    // Lookup by original source name; a miss is only logged at FINE and the value is still bound
    // as null further down.
    column = m_descriptor.getSourceColumnByName(targetColumnName);
    
    if(column == null)
    {
      String msg = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FAILEDTOFINDMDCOL"), targetColumnName);
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, message,t, m_descriptor.getSourceSchema());
    }
    else
    // give dummy values
    if (PersistenceUtility.isColumnNullable(column) == false && it != null)
    {
      // A type is always known here; a column with no type found is bound as a VARCHAR null by
      // the null check further down.
      Object dummy = getDummyValueForType (it.intValue());
      // LOB placeholders join the row's LOB lists so releaseLobs handles them after the insert as
      // well.
      if (dummy instanceof CLOB)
        clobs.add((CLOB)dummy);
      else
      if (dummy instanceof BLOB)
        blobs.add((BLOB)dummy);
      
      // getDummyValueForType returns null for types with no placeholder, and for a LOB type whose
      // empty locator could not be made; then a typed null is bound and the warning names no
      // value.
      if (dummy != null)
      {
        String msg = m_descriptor.getSourceTableName();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.DEFAULTINGNULLVALUE"), targetColumnName, dummy.toString());
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.WARNING, message,t, m_descriptor.getSourceSchema());
        pstmt.setObject(pos, dummy);
      }
      else
      {
        String msg = m_descriptor.getSourceTableName();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.DEFAULTINGNULLVALUE"), targetColumnName, Messages.getString("DataMoveDrone.30"));
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.WARNING, message,t, m_descriptor.getSourceSchema());
        
        // The return that follows skips the plain null binding further down, so each position is
        // bound only once.
        pstmt.setNull(pos, it.intValue());
      }
      return;
    }
    //set as null.
    if (it == null)
    {
      String msg = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FIND_TYPE_FAILED"), targetColumnName2);
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, message,t, m_descriptor.getSourceSchema());
      
      // VARCHAR is used as the bind type when the target type lookup found nothing for this
      // column.
      pstmt.setNull(pos, java.sql.Types.VARCHAR);
    }  
    else
      pstmt.setNull(pos,it.intValue());
  }
  
  /**
   * Maps a java.sql.Types code to a placeholder used for nulls in non-nullable columns: zero for
   * numbers and bit types, a space for CHAR and VARCHAR, time zero for dates and times, and an
   * empty LOB locator for binary, BLOB, CLOB and LONGVARCHAR. Returns null when no placeholder
   * fits. For example, DATE gives new Date(0), the start of the Unix epoch.
   */
  protected Object getDummyValueForType(int jdbcType)
  {
    switch (jdbcType)
    {
      // Both integer and decimal zero forms appear below; NUMERIC yields an Integer while DECIMAL
      // yields a BigDecimal.
      case java.sql.Types.TINYINT: return new Integer(0);
      case java.sql.Types.DATALINK: return null;
      case java.sql.Types.VARBINARY: return createDummyBlob();
      case java.sql.Types.LONGVARBINARY: return createDummyBlob();
      case java.sql.Types.REF: return null;
      case java.sql.Types.NULL: return null;
      case java.sql.Types.BIGINT: return new BigInteger( BigInteger.ZERO.toString());
      case java.sql.Types.DISTINCT: return null;
      case java.sql.Types.BLOB: return createDummyBlob();
      case java.sql.Types.BINARY: return createDummyBlob();
      case java.sql.Types.BIT: return new Integer(0);
      case java.sql.Types.BOOLEAN: return new Integer(0);
      case java.sql.Types.CLOB: return createDummyClob();
      case java.sql.Types.DOUBLE: return new Double(0.0);
      case java.sql.Types.FLOAT: return new Float (0.0);
      case java.sql.Types.REAL: return new Float (0.0);
      case java.sql.Types.INTEGER: return new Integer(0);
      case java.sql.Types.DECIMAL: return new BigDecimal( BigInteger.ZERO.toString());
      case java.sql.Types.CHAR: return new Character(' ');
      case java.sql.Types.VARCHAR: return new String(" ");
      case java.sql.Types.LONGVARCHAR: return createDummyClob();
      case java.sql.Types.NUMERIC: return new Integer(0);
      case java.sql.Types.TIME: return new Time(0);
      case java.sql.Types.STRUCT: return null;
      case java.sql.Types.SMALLINT: return new Integer(0);
      case java.sql.Types.TIMESTAMP: return new Timestamp(0);
      case java.sql.Types.ARRAY: return null;
      case java.sql.Types.DATE: return new Date(0);
      case java.sql.Types.OTHER: return null;
      
    }
    // no dummy value for any other type
    return null;    
  }
  
  /**
   * Empties both lists, calling freeTemporary on each entry; a failure on one LOB is logged as a
   * warning and the rest are still freed. Both arguments must be non-null, which moveRows ensures
   * by creating the lists at the start of each row.
   */
  protected void releaseLobs(ArrayList<BLOB> blobs, ArrayList<CLOB> clobs)
  {
    // remove(0) until empty leaves the lists empty even when some frees fail.
    while (blobs.size() != 0)
    {
      BLOB b = blobs.remove(0);
      try
      {
        b.freeTemporary();
      }
      catch (SQLException e)
      {
        String msg = m_descriptor.getSourceTableName();
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.WARNING, e.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
      }
    }
    while (clobs.size() != 0)
    {
      CLOB b = clobs.remove(0);
      try
      {
        b.freeTemporary();
      }
      catch (SQLException e)
      {
        String msg = m_descriptor.getSourceTableName();
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.WARNING, e.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
      }

    }
  }
  
  /**
   * Copies a source CLOB into a new session-duration temporary CLOB on the target, created with a
   * form flag for national-character data. The copy is bound at pos and returned so the caller can
   * free it after the insert. On any SQL or I/O error, partial resources are discarded, the error
   * is logged at FINE, and null is returned; moveRows turns that null into a failed row.
   */
  protected CLOB handleNClob(PreparedStatement pstmt,int pos, Clob clob)
  {
    CLOB c = null;
    Reader reader = null;
    Writer writer = null;
    try
    {
      c = CLOB.createTemporary(m_targetConnection, true, oracle.sql.CLOB.DURATION_SESSION, (short) 2);
      c.open(oracle.sql.CLOB.MODE_READWRITE);
      
      reader = clob.getCharacterStream();
      writer = c.setCharacterStream(1L);
      // Copy buffer is sized to the LOB chunk size, and each read passes the count actually read
      // to the writer.
      int chunkSize = c.getChunkSize();
      char[] buffer = new char[chunkSize];
      int read;
      while ((read = reader.read(buffer, 0, chunkSize)) != -1)
      {
        writer.write(buffer, 0, read);
      }
      reader.close();
      writer.flush();
      writer.close();
      // Bound only after the writer is closed, so the full content is written before the driver
      // uses the LOB.
      pstmt.setClob(pos, c);
      return c;
    }
    catch (SQLException ef)
    {
      // Cleanup runs before logging so a temporary LOB is not left behind when the copy fails part
      // way.
      discardClob(c, reader, writer);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    catch (IOException ei)
    {
      discardClob(c, reader, writer);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ei.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    return null;
  }
  
  /**
   * Same as handleNClob for ordinary character data: copies into a session-duration temporary
   * CLOB, binds and returns it, or returns null after logging a failure.
   */
  protected CLOB handleClob(PreparedStatement pstmt,int pos, Clob clob)
  {
    CLOB c = null;
    Reader reader = null;
    Writer writer = null;
    try
    {
      c = CLOB.createTemporary(m_targetConnection, true, CLOB.DURATION_SESSION);
      c.open(CLOB.MODE_READWRITE);
      
      reader = clob.getCharacterStream();
      writer = c.setCharacterStream(1L);
      int chunkSize = c.getChunkSize();
      char[] buffer = new char[chunkSize];
      int read;
      while ((read = reader.read(buffer, 0, chunkSize)) != -1)
      {
        writer.write(buffer, 0, read);
      }
      reader.close();
      writer.flush();
      writer.close();
      // The LOB opened for read-write above is closed before binding here.
      c.close();
      pstmt.setClob(pos, c);
      return c;
    }
    catch (SQLException ef)
    {
      discardClob(c, reader, writer);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    catch (IOException ei)
    {
      discardClob(c, reader, writer);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ei.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    return null;
  }
  
  /**
   * Closes the streams and frees the temporary LOB, each step ignoring its own failure so one
   * failed step does not skip the others; any of the three may be null.
   */
  private void discardClob(CLOB c, Reader reader, Writer writer)
  {
    try { if (reader != null) reader.close(); } catch (IOException e) { }
    try { if (writer != null) writer.close(); } catch (IOException e) { }
    try { if (c != null) c.freeTemporary(); } catch (SQLException e) { }
  }
  
  /**
   * Copies a source BLOB into a session-duration temporary BLOB on the target in chunk-sized
   * pieces, binds it at pos and returns it for freeing after the insert. On failure it discards
   * partial resources, logs at FINE and returns null, which moveRows treats as a failed row.
   */
  protected BLOB handleBlob(PreparedStatement pstmt,int pos, Blob blob)
  {
    BLOB b = null;
    InputStream input = null;
    OutputStream output = null;
    try
    {
      b = BLOB.createTemporary(m_targetConnection, true, BLOB.DURATION_SESSION);
      b.open(BLOB.MODE_READWRITE);
      
      input = blob.getBinaryStream();
      output = b.setBinaryStream(1L);
      // input.read fills at most the buffer length, and the write uses only the bytes read, so the
      // final partial chunk is copied exactly.
      byte[] buffer = new byte[b.getChunkSize()];
      int read;
      while ((read = input.read(buffer)) != -1)
      {
        output.write(buffer, 0, read);
      }
      input.close();
      output.flush();
      output.close();
      pstmt.setBlob(pos, b);
      return b;
    }
    catch (SQLException ef)
    {
      discardBlob(b, input, output);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    catch (IOException ei)
    {
      discardBlob(b, input, output);
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ei.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    return null;
  }
  
  /**
   * Best-effort cleanup for handleBlob; each close or free swallows its own error and null
   * arguments are skipped.
   */
  private void discardBlob(BLOB b, InputStream input, OutputStream output)
  {
    try { if (input != null) input.close(); } catch (IOException e) { }
    try { if (output != null) output.close(); } catch (IOException e) { }
    try { if (b != null) b.freeTemporary(); } catch (SQLException e) { }
  }
  
  /**
   * Returns a replacement for an empty value, or null when the original should be bound unchanged.
   * A zero-length String becomes a single space only when the migration config says empty strings
   * are spaces; otherwise it is kept. An empty byte array becomes one space byte, and an empty
   * Blob or Clob becomes an empty LOB locator. If a LOB length cannot be read, the error is logged
   * and the value is treated as not empty.
   */
  protected Object checkEmptyObject(Object o)
  {
    if(o instanceof String)
    {
      // Both conditions are needed: a non-empty string, or the config flag being off, falls
      // through to return null and the string is bound as it is.
      if(((String)o).length() == 0 && MigrationAddin.getMigrationConfig().getEmptyStringIsSpace())
      {
        return " ";
      }
      return null;
    }
    if(o instanceof byte [])
    {
      if(((byte [])o).length == 0)
      {
        // 32 is the ASCII code for a space, matching the single-space replacement used for
        // strings.
        byte [] b = new byte [1];
        b[0] = 32;
        return b;        
      }
      return null;
    }
    // A Blob that is not empty falls through to the Clob test and, being no Clob, reaches the
    // final return null.
    if(o instanceof Blob)
    {
      try
      {
        if(((Blob)o).length() == 0)
        {
          return createDummyBlob();
        }
      }
      catch (SQLException ef)
      {
        String msg = m_descriptor.getSourceTableName();
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.FINE, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
      }
    }
    if(o instanceof Clob)
    {
      try
      {
        if(((Clob)o).length() == 0)
        {
          return createDummyClob();
        }
      }
      catch (SQLException ef)
      {
        String msg = m_descriptor.getSourceTableName();
        MdTable t = m_descriptor.getTargetTable();
        if(t == null)
        {
          t = m_descriptor.getSourceTable();
        }
        createLogMessage(msg, Level.FINE, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
      }
    }
    return null;
  }
  
  /**
   * Returns an empty BLOB locator, or null after logging at FINE if one cannot be made; callers
   * treat null as "no placeholder".
   */
  protected BLOB createDummyBlob()
  {
    BLOB b = null;
    try
    {
      b = BLOB.getEmptyBLOB();
    }
    catch (SQLException ef)
    {
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.FINE, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    return b;
  }
  
  /**
   * Returns an empty CLOB locator, or null after logging a warning if it cannot be made.
   */
  protected CLOB createDummyClob()
  {
    CLOB c = null;
    try
    {
      c = CLOB.getEmptyCLOB();
    }
    catch (SQLException ef)
    {
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.WARNING, ef.getLocalizedMessage(),t, m_descriptor.getSourceSchema());
    }
    return c;
  }
  
  /**
   * Builds and prepares "INSERT INTO table(c1, c2, ...) VALUES (?, ?, ...)" on the target
   * connection, with one marker per column in array order. For example, columns A and B give
   * "INSERT INTO T(A, B) VALUES (?, ?)". Column names are inserted exactly as given, without
   * quoting here.
   */
  protected PreparedStatement createInsertPreparedStatement (String [] targetColumnNames) throws SQLException
  {
    // prepare the insert statement.
    StringBuffer insertSQL = new StringBuffer ();
    StringBuffer columnsValues = new StringBuffer ();
    insertSQL.append ("INSERT INTO ");
    insertSQL.append (m_descriptor.getTargetTableName(m_qualifyNames));
    insertSQL.append ('(');
    for (int i = 0 ; i < targetColumnNames.length ; i++)
    {
      insertSQL.append (targetColumnNames[i]);
      columnsValues.append ('?');
      // Separator goes between entries only, so no trailing comma follows the last column or
      // marker.
      if (i != targetColumnNames.length - 1)
      {
        insertSQL.append (", ");
        columnsValues.append (", ");
      }
    }
    insertSQL.append (") VALUES (");
    insertSQL.append (columnsValues);
    insertSQL.append (')');
    // Preparing on the target means a missing table or column fails here, which doDataMove reports
    // as a move failure.
    return m_targetConnection.prepareStatement (insertSQL.toString ());        
  }

  
  /**
   * Runs TRUNCATE TABLE on the target table. Failures are logged as SEVERE and counted rather than
   * thrown; doDataMove compares the per-table error count before and after this call to decide
   * whether to skip the table.
   */
  protected void truncateTargetTable()
  {
    String sql = "TRUNCATE TABLE "+ m_descriptor.getTargetTableName(m_qualifyNames);
    Statement s = null;
    try {
      s = m_targetConnection.createStatement();
      s.execute(sql);
    } catch (SQLException e) {
      // The stack trace goes to standard error in addition to the table's log messages.
      e.printStackTrace();
      String msg = m_descriptor.getSourceTableName();
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.SEVERE, e.getLocalizedMessage(), t, m_descriptor.getSourceSchema());
      incrementErrorCount();
    } finally {
      if (s != null)
      {
        try {s.close();} catch (SQLException e)
        { }
      }
    }
}
  
  /**
   * Builds "SELECT col1, col2, ... FROM table" for the source. Each column name is quoted by the
   * quoter and then wrapped by the statement provider's select pattern for that column. The table
   * name is quoted part by part through quote().
   */
  protected String createSelectQuery ()
  {
    // create the sql select statement.
    StringBuffer selectSQL = new StringBuffer();
    selectSQL.append("SELECT ");
    String [] sourceColumnNames = m_descriptor.getSourceColumnNames();
    MdColumn [] sourceColumns = m_descriptor.getSourceColumns();
    // Loops over the name array but reads the column array at the same index, so both must have
    // the same length and order.
    for (int i = 0 ; i < sourceColumnNames.length ; i++)
    {
      selectSQL.append(m_statementProvider.getColumnSelectPattern (m_quoter.quoteIdentifier (sourceColumns[i].getColumnName()), sourceColumns[i]));
      if (i != sourceColumnNames.length - 1)
        selectSQL.append(", ");
    }
    selectSQL.append(" FROM ");
    // The source table name may be qualified, such as schema.table, so it is quoted per
    // dot-separated part.
    selectSQL.append(quote (m_descriptor.getSourceTableName()));
    return selectSQL.toString();    
  }
  
  /**
   * Quotes a possibly dotted name one part at a time. A name already containing the quoter's
   * opening quote character is returned unchanged. With a bracket quoter, "dbo.Orders" becomes
   * "[dbo].[Orders]", while "[dbo].[Orders]" is left alone. When the quoter adds no quote
   * character, the empty search string matches at index 0 and the name is also returned unchanged.
   */
  protected String quote (String s)
  {
    // see if string already has a quote char
    if (s.indexOf(getOpeningQuoteChar()) != -1)
      return s;
    
    // Split uses a regex, so the dot is escaped to split on literal dots only.
    String result = s;
    if (s != null)
    {
      // spliced up name
      String [] tokens = s.split("\\.");
  
      String dot = "";
      result = "";
  
      // quote each token seperately
      for (String str : tokens)
      {
        // dot is empty for the first part and "." afterwards, so parts are joined without a
        // leading separator.
        result = result + dot + m_quoter.quoteIdentifier (str);
        dot = ".";
      }
    }
    return result;
  }

  /**
   * Finds the quoter's opening quote character by quoting a plain "A" and reading the first
   * character. If that character is still 'A', the quoter adds nothing, and an empty string is
   * returned.
   */
  private String getOpeningQuoteChar ()
  {
    // get identifiers that may need quoting
    char q = m_quoter.quoteIdentifier ("A").charAt(0);
    if (q != 'A')
      return "" + q;
    else
      return "";
  }

  /**
   * Runs SELECT COUNT(*) on the quoted source table and returns the count, or ROWCOUNT_UNKNOWN
   * (-1) with a warning if the query fails.
   */
  protected long getSourceRowCount ()
  {
    long rowCount = ROWCOUNT_UNKNOWN;
    CloseableResultSet crs = null;
    StringBuffer sb = new StringBuffer();
    sb.append ("SELECT COUNT(*) FROM ");
    sb.append (quote (m_descriptor.getSourceTableName()));
    Statement s = null;
    try
    {
      s = m_sourceConnection.createStatement();
      ResultSet rs = s.executeQuery(sb.toString());
      crs = new CloseableResultSet (s, rs);
      // An aggregate query always returns one row, so next() is not checked before reading the
      // count.
      rs.next();
      rowCount = rs.getLong(1);
    }
    catch (SQLException e)
    {
      String msg = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FAILED_TO_OBTAIN_COUNT"), e.getMessage());
      MdTable t = m_descriptor.getTargetTable();
      if(t == null)
      {
        t = m_descriptor.getSourceTable();
      }
      createLogMessage(msg, Level.WARNING, message,t, m_descriptor.getSourceSchema());
    }
    finally
    {
      // Once the statement and result set are wrapped, closing goes through the wrapper; if the
      // query failed before wrapping, only the statement is closed.
      if (crs != null)
      {
        crs.close();
      }
      else if (s != null)
      {
        try {s.close();} catch (SQLException e)
        { }
      }
    }
    return rowCount;
  }
  
  protected void incrementErrorCount ()
  {
    m_stateVector.incrementErrorCount();
  }
  public String getId()
  {
    return m_stateVector.getId();
  }
  public DroneState getState()
  {
    return m_stateVector.takeSnapshot();
  }

  /**
   * Mutable progress record for one drone: per-table counters that newTable resets, and totals
   * that last for the whole run. The drone writes to it directly, and readers get copies through
   * takeSnapshot.
   */
  protected static class DroneStateVector implements DroneState
  {
    // member variables
    protected String m_id; // the drone id
    protected String m_currentProcessState; // what is it doing moving data moving tables truncating etc
    protected String m_currentTable; // table name we are in
    protected long m_rowsMoved; // rows moved in this table
    protected long m_tableRowCount; // total rows to move in this table (or ROWCOUNT_UNKNOWN if not known)
    protected int m_thisErrorCount; // errors this table
    protected int m_totalErrorCount; // total across all tables
    protected int m_totalTablesMoved; // and tables that have been moved in total

    /**
     * Starts with table row count 0, whereas newTable sets ROWCOUNT_UNKNOWN for each table it
     * starts.
     */
    public DroneStateVector (String id)
    {
      setCurrentProcessState(STATE_INITIALISING);
      setId(id);
      setCurrentTable(null);
      setRowsMoved(0);
      setTableRowCount(0);
      setThisErrorCount(0);
      setTotalErrorCount(0);
      setTotalTablesMoved(0);
    }

    public String getCurrentTable()
    {
      return m_currentTable;
    }

    public String getId()
    {
      return m_id;
    }

    public long getRowsMoved()
    {
      return m_rowsMoved;
    }

    public long getTableRowCount()
    {
      return m_tableRowCount;
    }

    public int getThisErrorCount()
    {
      return m_thisErrorCount;
    }

    public int getTotalErrorCount()
    {
      return m_totalErrorCount;
    }

    public int getTotalTablesMoved()
    {
      return m_totalTablesMoved;
    }

    public String getProcessState()
    {
      return m_currentProcessState;
    }

    /**
     * Copies every field into a new vector, so a caller holding the copy does not see the drone's
     * later updates.
     */
    public DroneState takeSnapshot()
    {
      DroneStateVector newState = new DroneStateVector(getId());
      newState.setCurrentProcessState(getProcessState());
      newState.setCurrentTable(getCurrentTable());
      newState.setRowsMoved(getRowsMoved());
      newState.setTableRowCount(getTableRowCount());
      newState.setThisErrorCount(getThisErrorCount());
      newState.setTotalErrorCount(getTotalErrorCount());
      newState.setTotalTablesMoved(getTotalTablesMoved());

      return newState;
    }

    void setCurrentProcessState (String currentProcessState)
    {
      m_currentProcessState = currentProcessState;
    }

    void setCurrentTable (String currentTable)
    {
      m_currentTable = currentTable;
    }

    void setId (String id)
    {
      m_id = id;
    }

    void setRowsMoved (long rows)
    {
      m_rowsMoved = rows;
    }

    void setTableRowCount (long rows)
    {
      m_tableRowCount = rows;
    }

    void setThisErrorCount (int errors)
    {
      m_thisErrorCount = errors;
    }

    void setTotalErrorCount (int errors)
    {
      m_totalErrorCount = errors;
    }

    void setTotalTablesMoved (int tables)
    {
      m_totalTablesMoved = tables;
    }

    /**
     * Each error counts both for the current table and for the run total, so the totals include
     * errors from earlier tables.
     */
    void incrementErrorCount ()
    {
      m_thisErrorCount++;
      m_totalErrorCount++;
    }

    // methods
    void newTable (String tableName)
    {
      // Resets only the per-table fields; total errors and total tables moved are kept across
      // tables.
      setCurrentProcessState(STATE_INITIALISING);
      setCurrentTable(tableName);
      setRowsMoved(0);
      setTableRowCount(ROWCOUNT_UNKNOWN);
      setThisErrorCount(0);
    }
    /**
     * Summary of rows moved and errors for the current table, recorded as an INFO message when a
     * table finishes.
     */
    public String toLogString()
    {
      StringBuffer log = new StringBuffer();
      log.append("Data Move information:");
        log.append(Messages.getString("DataMoveDrone.44")); //$NON-NLS-1$
        log.append(m_rowsMoved);
        log.append(Messages.getString("DataMoveDrone.45")); //$NON-NLS-1$
        log.append(m_thisErrorCount);
        return log.toString();
    }
  }
  
  protected Connection getSourceConnection()
  {
    return m_sourceConnection;
  }
  protected void setSourceConnection(Connection sourceConnection)
  {
    this.m_sourceConnection = sourceConnection;
  }
  protected Connection getTargetConnection()
  {
    return m_targetConnection;
  }
  protected void setTargetConnection(Connection targetConnection)
  {
    this.m_targetConnection = targetConnection;
  }
}
