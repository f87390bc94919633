/*
 * Rolls the per-cursor statistics of a parsed SQL trace up into trace-wide totals. logSummary
 * first sums the parse and execute miss counts and gets a trace id from a database sequence
 * through createTraceRecord. It then sums count, CPU, elapsed, disk, query, current and rows for
 * the parse, execute, fetch and total phases, and tallies wait events by name. Each aggregated row
 * goes to a summary method along with the trace id or wait name. The database work happens only in
 * createTraceRecord, through the connection field.
 */
package oracle.dbtools.raptor.sqltrace.printers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.TuningResources;
import oracle.dbtools.raptor.sqltrace.parser.EventWait;
import oracle.dbtools.raptor.sqltrace.parser.IElapsedEvent;
import oracle.dbtools.raptor.sqltrace.parser.SqlCursor;
import oracle.dbtools.raptor.sqltrace.parser.SqlTraceUtils;

public class DBTablePrinter
{
/**
 * JDBC connection that createTraceRecord dereferences; it must be non-null before logSummary runs.
 * It is package-private, so classes in the same package can assign it.
 */
Connection _conn;

  /**
   * Makes one pass per phase over the cursor list, then one pass over every cursor's events for
   * waits; an empty list still creates a trace record and emits four all-zero phase rows and no
   * wait rows.
   */
  private void logSummary(ArrayList<SqlCursor> oracleCursors)
  {
    int parseMisses = 0;
    int executeMisses = 0;
    Iterator<SqlCursor> curIter = oracleCursors.iterator();
    while (curIter.hasNext())
    {
      SqlCursor currCur = curIter.next();
      parseMisses += currCur.getParseMissCount();
    }
    curIter = oracleCursors.iterator();
    while (curIter.hasNext())
    {
      SqlCursor currCur = curIter.next();
      executeMisses += currCur.getExecuteMissCount();
    }
    // The trace id is fetched before any summary row is built so that every row can carry it; if
    // the sequence query fails the id stays 0.
    long traceID = createTraceRecord(parseMisses, executeMisses);
    
    //log summary informtion for parse
    float parseCount = 0;
    float parseCPU = 0;
    float parseElapsed = 0;
    float parseDisk = 0;
    float parseQuery = 0;
    float parseCurrent = 0;
    float parseRows = 0;
    for(SqlCursor cur: oracleCursors)
    {
      parseCount += cur.getParseCount();
      parseCPU += cur.getParseCPU();
      parseElapsed += cur.getParseElapsed(false);
      parseDisk += cur.getParseDisk();
      parseQuery += cur.getParseQuery();
      parseCurrent += cur.getParseCurrent();
      parseRows += cur.getParseRows();
    }
    // Only CPU and elapsed are converted with toSec; count, disk, query, current and rows pass
    // through as the raw float sums.
    insertTraceFileSummary(traceID, TuningResources.getString("DBTablePrinter.0"), parseCount, SqlTraceUtils.toSec(parseCPU), 
      SqlTraceUtils.toSec(parseElapsed), parseDisk, parseQuery, parseCurrent, parseRows);
    
    //add summary for execute
    float executeCount = 0;
    float executeCPU = 0;
    float executeElapsed = 0;
    float executeDisk = 0;
    float executeQuery = 0;
    float executeCurrent = 0;
    float executeRows = 0;
    for(SqlCursor cur: oracleCursors)
    {
      executeCount += cur.getExecuteCount();
      executeCPU += cur.getExecuteCPU();
      executeElapsed += cur.getExecuteElapsed(false);
      executeDisk += cur.getExecuteDisk();
      executeQuery += cur.getExecuteQuery();
      executeCurrent += cur.getExecuteCurrent();
      executeRows += cur.getExecuteRows();
    }
    insertTraceFileSummary(traceID, TuningResources.getString("DBTablePrinter.1"), executeCount, SqlTraceUtils.toSec(executeCPU), 
      SqlTraceUtils.toSec(executeElapsed), executeDisk, executeQuery, executeCurrent, executeRows);
    
    
    //add summary for fetch
    float fetchCount = 0;
    float fetchCPU = 0;
    float fetchElapsed = 0;
    float fetchDisk = 0;
    float fetchQuery = 0;
    float fetchCurrent = 0;
    float fetchRows = 0;
    for(SqlCursor cur: oracleCursors)
    {
      fetchCount += cur.getFetchCount();
      fetchCPU += cur.getFetchCPU();
      fetchElapsed += cur.getFetchElapsed(false);
      fetchDisk += cur.getFetchDisk();
      fetchQuery += cur.getFetchQuery();
      fetchCurrent += cur.getFetchCurrent();
      fetchRows += cur.getFetchRows();
    }
    insertTraceFileSummary(traceID, TuningResources.getString("DBTablePrinter.2"), fetchCount, SqlTraceUtils.toSec(fetchCPU), 
      SqlTraceUtils.toSec(fetchElapsed), fetchDisk, fetchQuery, fetchCurrent, fetchRows);
    
    //summary information for total
    float totalCount = 0;
    float totalCPU = 0;
    float totalElapsed = 0;
    float totalDisk = 0;
    float totalQuery = 0;
    float totalCurrent = 0;
    float totalRows = 0;
    for(SqlCursor cur: oracleCursors)
    {
      // The total row sums each cursor's own total getters rather than adding the three phase sums
      // computed above.
      totalCount += cur.getTotalCount();
      totalCPU += cur.getTotalCPU();
      totalElapsed += cur.getTotalElapsed(false);
      totalDisk += cur.getTotalDisk();
      totalQuery += cur.getTotalQuery();
      totalCurrent += cur.getTotalCurrent();
      totalRows += cur.getTotalRows();
    }
    insertTraceFileSummary(traceID, TuningResources.getString("DBTablePrinter.3"), totalCount, SqlTraceUtils.toSec(totalCPU), 
      SqlTraceUtils.toSec(totalElapsed), totalDisk, totalQuery, totalCurrent, totalRows);
    
    //summary of waits
    String waitName;
    ArrayList<String> waitNames = new ArrayList<String>();
    HashMap<String,Double> waits = new HashMap<String,Double>();
    EventWait currWait = null;
    for(SqlCursor currCur : oracleCursors) //for each cursor
    {
      for (IElapsedEvent event : currCur.getEvents())
      {
        if (event instanceof EventWait)
        {
          // interning the waitName saves memory because there are not copies of each string e.g. "Wait 1", "Wait 2" etc.
          waitName = ((EventWait) event).getName().intern();
          // The first sighting of a name seeds times=1 and total=max=elapsed; later sightings add
          // 1, add the elapsed value and raise max. For waits of 3, 5 and 2 under one name this
          // gives times 3, total 10 and max 5.
          if (!waitNames.contains(waitName))
          {
            waitNames.add(waitName);
            waits.put(waitName + ".times", new Double(1.0));
            waits.put(waitName + ".total", ((EventWait) event).getElapsed());
            waits.put(waitName + ".max", ((EventWait) event).getElapsed());
          }
          else
          {
            waits.put(waitName + ".times", waits.get(waitName + ".times").doubleValue() + 1.0);
            waits.put(waitName + ".total", waits.get(waitName + ".total").doubleValue()
              + ((EventWait) event).getElapsed());
            if (waits.get(waitName + ".max").doubleValue() < ((EventWait) event).getElapsed())
            {
              waits.put(waitName + ".max", ((EventWait) event).getElapsed());
            }
          }
        }
      }
    }
    // now insert the collected Waits data
    Iterator<String> iter = waitNames.iterator();
    while (iter.hasNext())
    {
      waitName = iter.next();
      // Arguments go in the order times, max, total; max and total are converted to seconds and
      // times is left as a count.
      insertWaitSummary(waitName, new Double(waits.get(waitName + ".times").doubleValue()), 
        new Double(SqlTraceUtils.toSec((waits.get(waitName + ".max").doubleValue()))), 
        new Double(SqlTraceUtils.toSec((waits.get(waitName + ".total").doubleValue()))));
    
    }
  }

  // no-op: wait summaries are not stored
  private void insertWaitSummary(String waitName, Double times, Double max, Double total)
  {
  }

  // no-op: trace file summaries are not stored
  private void insertTraceFileSummary(long traceID, String callType, float count, Double cpu, Double elapsed,
    float disk, float query, float current, float rows)
  {
  }
  
  /**
   * Reads the next value of trace_id_seq from dual and returns it. On SQLException it logs a
   * warning whose message is the top stack frame and returns 0.
   */
  private long createTraceRecord(int parseMisses, int executeMisses)
  {
    long traceID = 0;
    ResultSet rS = null;
    PreparedStatement stmt = null;
    try
    {
      stmt = _conn.prepareStatement("select trace_id_seq.nextval from dual");
      rS = stmt.executeQuery();
      rS.next();
      traceID = rS.getLong(1);
      rS.close();
      stmt.close();
      stmt = _conn.prepareStatement("insert into tracefile(id," +
                                        "parse_misses,execute_misses) values(?,?,?)");
      return traceID;
    }
    catch (SQLException e)
    {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    finally
    {
        // The finally block closes whatever result set and statement are still held, on both the
        // return path and the exception path. Close failures are swallowed so they cannot replace
        // the returned id.
        if (rS != null) {
            try {
                rS.close();
            } catch (SQLException e) {
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
            }
        }
    }
    return traceID;
  }

  private void validateTables()
  {
  }

}
