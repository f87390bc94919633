/*
 * Writes parsed SQL trace cursors to a PrintStream as fixed-width text reports with call, count,
 * cpu, elapsed, disk, query, current and rows columns. printCursor reports one cursor: its SQL,
 * bind values, per-phase statistics, miss counts, optimizer goal and uid, the nested row-source
 * tree through the recursive printCursorStats, and that cursor's waits. printSummary prints the
 * same table summed over all cursors, plus total misses and a merged wait table.
 * printCursorsWaitSummary prints only the merged waits, tab-separated and without headers. Every
 * wait tally uses a name list in first-seen order plus a map keyed by name with ".times", ".total"
 * or ".max".
 */
package oracle.dbtools.raptor.sqltrace.printers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.dbtools.raptor.TuningResources;
import oracle.dbtools.raptor.sqltrace.parser.Bind;
import oracle.dbtools.raptor.sqltrace.parser.EventWait;
import oracle.dbtools.raptor.sqltrace.parser.IElapsedEvent;
import oracle.dbtools.raptor.sqltrace.parser.SqlCursor;
import oracle.dbtools.raptor.sqltrace.parser.SqlTraceUtils;
import oracle.dbtools.raptor.sqltrace.parser.Stat;

/**
 * Stateless: every method works only on its arguments, so one instance can serve any number of
 * cursors or streams.
 */
public class TemplateBasedPrinter implements ISqlCursorPrinter
{

  /**
   * Output order is SQL text, binds, statistics table, miss and environment lines, row-source
   * tree, waits, and finally a row of asterisks that separates this cursor from the next one.
   */
  @Override
  public void printCursor(PrintStream printWriter, SqlCursor curs)
  {
    printWriter.println(curs.getSQL());
    printWriter.println();
    // print the binds to the SQL
    ArrayList<Bind> binds = curs.getBinds();
    Iterator<Bind> iter = binds.iterator();
    while (iter.hasNext())
    {
      Bind currBind = iter.next();
      // Binds print one per line as Bind#n=value, in the order the cursor's list holds them.
      printWriter.println("Bind#" + currBind.getBindNum() + "=" + currBind.getValue());
    }
    printWriter.println();
    // print the statistics for the SQL
    String formatStr = null;
    formatStr = "call      count      cpu    elapsed      disk     query   current       rows";
    printWriter.println(formatStr);
    printWriter.println("-------  ------   ------- --------- --------- --------- ---------  ---------");
    // The label is left-justified in 10 columns, count takes 5 columns with no decimals, CPU and
    // elapsed take 10 columns with two decimals, and the last four take 10 columns with no
    // decimals. All %f conversions need float or double arguments, or String.format throws
    // IllegalFormatConversionException.
    formatStr = "%-10s%5.0f%10.2f%10.2f%10.0f%10.0f%10.0f%10.0f";
    // A parse count of 3.0 prints as four spaces then 3. A value wider than its field is not
    // truncated; it pushes later columns to the right.
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.23"),
      curs.getParseCount(), SqlTraceUtils.toSec(curs.getParseCPU()), SqlTraceUtils.toSec(curs.getParseElapsed(false)),
      curs.getParseDisk(), curs.getParseQuery(), curs.getParseCurrent(), curs.getParseRows()));
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.24"),
      curs.getExecuteCount(), SqlTraceUtils.toSec(curs.getExecuteCPU()), SqlTraceUtils.toSec(curs.getExecuteElapsed(false)),
      curs.getExecuteDisk(), curs.getExecuteQuery(), curs.getExecuteCurrent(), curs.getExecuteRows()));
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.25"),
      curs.getFetchCount(), SqlTraceUtils.toSec(curs.getFetchCPU()), SqlTraceUtils.toSec(curs.getFetchElapsed(false)),
      curs.getFetchDisk(), curs.getFetchQuery(), curs.getFetchCurrent(), curs.getFetchRows()));
    printWriter.println("--------------------------------------------------------------------------------");
    // The total row comes from the cursor's own total getters, not from adding the three rows
    // above.
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.27"), curs.getTotalCount(),
      SqlTraceUtils.toSec(curs.getTotalCPU()), SqlTraceUtils.toSec(curs.getTotalElapsed(false)), curs.getTotalDisk(),
      curs.getTotalQuery(), curs.getTotalCurrent(), curs.getTotalRows()));
    printWriter.println();
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.28") + curs.getParseMissCount());
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.29") + curs.getExecuteMissCount());
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.30") + curs.getOptimizerGoal());
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.31") + curs.getUid());
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.32"));
    printWriter.println("-------  ---------------------------------------------------");
    ArrayList<Stat> stats = curs.getStats();
    // The format string loaded from resources must take rows first and operation second, because
    // printCursorStats passes them in that order. The tree starts at nest level 0, which means no
    // indent.
    printCursorStats(printWriter, TuningResources.getString("TemplateBasedPrinter.34"), stats, 0);

    // summary of waits
    String waitName;
    ArrayList<String> waitNames = new ArrayList<String>();
    HashMap<String,Double> waits = new HashMap<String,Double>();
    EventWait currWait = null;
    for (IElapsedEvent event : curs.getEvents())
    {
      if (event instanceof EventWait)
      {
        // interning the waitName saves memory because there are not copies of each string e.g. "Wait 1", "Wait 2" etc.
        waitName = ((EventWait) event).getName().intern();
        // The first sighting of a name seeds times=1 and total=max=elapsed; later sightings add 1,
        // add the elapsed value and raise max if larger. Waits of 4, 1 and 6 under one name give
        // times 3, total 11 and max 6.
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
          waits.put(waitName + ".total",
            waits.get(waitName + ".total").doubleValue() + ((EventWait) event).getElapsed());
          if (waits.get(waitName + ".max").doubleValue() < ((EventWait) event).getElapsed())
          {
            waits.put(waitName + ".max", ((EventWait) event).getElapsed());
          }
        }

      }

    }

    // now print out the collected Waits data
    formatStr = "%-38s%11d%12.2f%12.2f";
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.44"));
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.45"));
    printWriter.println("----------------------------------------   Waited  ----------  ------------");
    Iterator<String> iter1 = waitNames.iterator();
    while (iter1.hasNext())
    {
      waitName = iter1.next();
      // %d rejects a Double, so the accumulated times value is passed through intValue; it is
      // always a whole number because it only ever grows by 1.0.
      printWriter.println(String.format(formatStr, waitName, waits.get(waitName + ".times").intValue(),
        SqlTraceUtils.toSec(waits.get(waitName + ".max").doubleValue()),
        SqlTraceUtils.toSec(waits.get(waitName + ".total").doubleValue())));
    }
    printWriter.println("********************************************************************************");
  }

  /**
   * Recursive function for printing out the nested statistics.
   * 
   * @param stream
   *          the print stream to write statistics to
   * @param format
   *          the initial format String
   * @param nestedStats
   *          the stats to be printed or have their children printed
   * @param nestLevel
   *          the current nesting level.
   */
  @Override
  public void printCursorStats(PrintStream stream, String format, ArrayList<Stat> nestedStats, int nestLevel)
  {
    // Indent is one space per nesting level, so a stat at level 2 gets its operation prefixed by
    // two spaces.
    StringBuilder indent = new StringBuilder();
    for (int i = 0; i < nestLevel; i++)
    {
      indent.append(' ');
    }
    Iterator<Stat> iter = nestedStats.iterator();
    while (iter.hasNext())
    {
      Stat currStat = iter.next();
      // The format must take rows first and operation second, in that order. The operation is
      // indented by the nesting level.
      stream.println(String.format(format, currStat.getRows(), indent + String.valueOf(currStat.getOperation())));
      // Depth-first: each stat is printed before its children. Recursion stops when a child list
      // is empty, and every getStats result must be non-null because its iterator is taken.
      printCursorStats(stream, format, currStat.getStats(), nestLevel + 1);
    }
  }

  /**
   * Method for printing out a textual summary of the time spent on waiting.
   * 
   * @param stream
   *          the stream to dump the data to.
   * @param cursors
   *          The cursors from which to get the wait data.
   */
  @Override
  public void printCursorsWaitSummary(PrintStream stream, ArrayList<SqlCursor> cursors)
  {
    // summary of waits
    String waitName;
    ArrayList<String> waitNames = new ArrayList<String>();
    HashMap<String,Double> waits = new HashMap<String,Double>();
    EventWait currWait = null;
    // Waits with the same name in different cursors merge into one entry, so times, total and max
    // cover the whole list.
    Iterator<SqlCursor> iter = cursors.iterator();
    while (iter.hasNext())
    {
      SqlCursor currCur = iter.next();
      for (IElapsedEvent event : currCur.getEvents())
      {
        if (event instanceof EventWait)
        {
          // interning the waitName saves memory because there are not copies of each string e.g. "Wait 1", "Wait 2" etc.
          waitName = ((EventWait) event).getName().intern();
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
    // now print out the collected Waits data
    String formatStr = "%-30s\t%d\t   %.2f\t   %.2f";

    Iterator<String> iter1 = waitNames.iterator();
    while (iter1.hasNext())
    {
      waitName = iter1.next();
      stream.println(String.format(formatStr, waitName, waits.get(waitName + ".times").intValue(),
        SqlTraceUtils.toSec(waits.get(waitName + ".max").doubleValue()),
        SqlTraceUtils.toSec(waits.get(waitName + ".total").doubleValue())));
    }
  }

  /**
   * Prints a summary of the trace to print to a print stream.
   * 
   * @param printWriter
   *          the stream to dump the summary data to.
   * @param oracleCursors
   *          the cursors to use in creating the summary.
   */
  @Override
  public void printSummary(PrintStream printWriter, ArrayList<SqlCursor> oracleCursors)
  {
    // The table layout and column format match printCursor, so per-cursor reports and this summary
    // line up.
    printWriter.println("********************************************************************************");
    String formatStr = null;
    formatStr = "call      count      cpu    elapsed      disk     query   current       rows";
    printWriter.println(formatStr);
    printWriter.println("-------  ------   ------- --------- --------- --------- ---------  ---------");
    formatStr = "%-10s%5.0f%10.2f%10.2f%10.0f%10.0f%10.0f%10.0f";

    float parseCount = 0;
    float parseCPU = 0;
    float parseElapsed = 0;
    float parseDisk = 0;
    float parseQuery = 0;
    float parseCurrent = 0;
    float parseRows = 0;
    // Each phase gets its own pass over the cursors. An empty list gives all-zero rows, which
    // still print because every float starts at 0.
    for (SqlCursor cur : oracleCursors)
    {
      parseCount += cur.getParseCount();
      parseCPU += cur.getParseCPU();
      parseElapsed += cur.getParseElapsed(false);
      parseDisk += cur.getParseDisk();
      parseQuery += cur.getParseQuery();
      parseCurrent += cur.getParseCurrent();
      parseRows += cur.getParseRows();
    }
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.69"), parseCount,
      SqlTraceUtils.toSec(parseCPU), SqlTraceUtils.toSec(parseElapsed), parseDisk, parseQuery, parseCurrent,
      parseRows));

    // add summary for execute
    float executeCount = 0;
    float executeCPU = 0;
    float executeElapsed = 0;
    float executeDisk = 0;
    float executeQuery = 0;
    float executeCurrent = 0;
    float executeRows = 0;
    for (SqlCursor cur : oracleCursors)
    {
      executeCount += cur.getExecuteCount();
      executeCPU += cur.getExecuteCPU();
      executeElapsed += cur.getExecuteElapsed(false);
      executeDisk += cur.getExecuteDisk();
      executeQuery += cur.getExecuteQuery();
      executeCurrent += cur.getExecuteCurrent();
      executeRows += cur.getExecuteRows();
    }
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.70"), executeCount,
      SqlTraceUtils.toSec(executeCPU), SqlTraceUtils.toSec(executeElapsed), executeDisk, executeQuery, executeCurrent,
      executeRows));
    // add summary for fetch
    float fetchCount = 0;
    float fetchCPU = 0;
    float fetchElapsed = 0;
    float fetchDisk = 0;
    float fetchQuery = 0;
    float fetchCurrent = 0;
    float fetchRows = 0;
    for (SqlCursor cur : oracleCursors)
    {
      fetchCount += cur.getFetchCount();
      fetchCPU += cur.getFetchCPU();
      fetchElapsed += cur.getFetchElapsed(false);
      fetchDisk += cur.getFetchDisk();
      fetchQuery += cur.getFetchQuery();
      fetchCurrent += cur.getFetchCurrent();
      fetchRows += cur.getFetchRows();
    }
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.71"), fetchCount,
      SqlTraceUtils.toSec(fetchCPU), SqlTraceUtils.toSec(fetchElapsed), fetchDisk, fetchQuery, fetchCurrent, fetchRows));

    printWriter.println("--------------------------------------------------------------------------------");
    float totalCount = 0;
    float totalCPU = 0;
    float totalElapsed = 0;
    float totalDisk = 0;
    float totalQuery = 0;
    float totalCurrent = 0;
    float totalRows = 0;
    // As in printCursor, the total row sums each cursor's own total getters rather than the three
    // phase rows.
    for (SqlCursor cur : oracleCursors)
    {
      totalCount += cur.getTotalCount();
      totalCPU += cur.getTotalCPU();
      totalElapsed += cur.getTotalElapsed(false);
      totalDisk += cur.getTotalDisk();
      totalQuery += cur.getTotalQuery();
      totalCurrent += cur.getTotalCurrent();
      totalRows += cur.getTotalRows();
    }
    printWriter.println(String.format(formatStr, TuningResources.getString("TemplateBasedPrinter.73"), totalCount,
      SqlTraceUtils.toSec(totalCPU), SqlTraceUtils.toSec(totalElapsed), totalDisk, totalQuery, totalCurrent, totalRows));
    // Misses are summed as ints in two separate passes; each total prints right after its
    // localized label.
    int parseMisses = 0;
    int executeMisses = 0;
    Iterator<SqlCursor> curIter = oracleCursors.iterator();
    while (curIter.hasNext())
    {
      SqlCursor currCur = curIter.next();
      parseMisses += currCur.getParseMissCount();
    }
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.74") + parseMisses);
    curIter = oracleCursors.iterator();
    while (curIter.hasNext())
    {
      SqlCursor currCur = curIter.next();
      executeMisses += currCur.getExecuteMissCount();
    }
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.75") + executeMisses);
    // summary of waits
    String waitName;
    ArrayList<String> waitNames = new ArrayList<String>();
    HashMap<String,Double> waits = new HashMap<String,Double>();
    EventWait currWait = null;
    // The tally is the same one printCursorsWaitSummary builds, so a wait name met in several
    // cursors gets one row here.
    Iterator<SqlCursor> iter = oracleCursors.iterator();
    while (iter.hasNext())
    {
      SqlCursor currCur = iter.next();
      for (IElapsedEvent event : currCur.getEvents())
      {
        if (event instanceof EventWait)
        {
          // interning the waitName saves memory because there are not copies of each string e.g. "Wait 1", "Wait 2" etc.
          waitName = ((EventWait) event).getName().intern();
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
    // now print out the collected Waits data
    formatStr = "%-38s%11d%12.2f%12.2f";
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.85"));
    printWriter.println(TuningResources.getString("TemplateBasedPrinter.86"));
    printWriter.println("----------------------------------------   Waited  ----------  ------------");
    Iterator<String> iter1 = waitNames.iterator();
    while (iter1.hasNext())
    {
      waitName = iter1.next();
      printWriter.println(String.format(formatStr, waitName, waits.get(waitName + ".times").intValue(),
        SqlTraceUtils.toSec(waits.get(waitName + ".max").doubleValue()),
        SqlTraceUtils.toSec(waits.get(waitName + ".total").doubleValue())));
    }
    printWriter.println("********************************************************************************");
  }

}
