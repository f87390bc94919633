/*
 * Renders parsed SQL trace cursors as fixed-width plain text. printCursor writes one cursor's SQL,
 * its binds, a parse/execute/fetch/total statistics table, miss counts, the row source tree
 * (through printCursorStats) and a wait-event table, then calls itself for each recursive cursor
 * between BEGIN/END marker lines. printSummary adds up the same per-phase figures across a list of
 * cursors and ends with the same wait table. printCursorsWaitSummary prints only the merged wait
 * figures, tab-separated and without a header. Time values pass through SqlTraceUtils.toSec before
 * printing.
 */
package oracle.dbtools.raptor.sqltrace.printers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.dbtools.raptor.sqltrace.parser.Bind;
import oracle.dbtools.raptor.sqltrace.parser.EventWait;
import oracle.dbtools.raptor.sqltrace.parser.IElapsedEvent;
import oracle.dbtools.raptor.sqltrace.parser.SqlCursor;
import oracle.dbtools.raptor.sqltrace.parser.SqlTraceUtils;
import oracle.dbtools.raptor.sqltrace.parser.Stat;

public class TextPrinter implements ISqlCursorPrinter {

	/**
	 * Indentation source for printCursorStats: depth n uses the first n characters, so the row
	 * source tree must stay shallower than this string's length, because subSequence throws past
	 * the end.
	 */
	private static final String PADDING = "                                                                                                                     ";
	
	@Override
	public void printCursor(PrintStream out, SqlCursor x) {
		out.println("********************************************************************************\n");
		out.println(x.getSQL());
		out.println();
		
		// Binds are written in the order getBinds returns them, one per line.
		for (Bind b : x.getBinds()) {
			out.println("Bind#"+b.getBindNum()+"="+b.getValue());
		}
		out.println();

		out.println("call      count      cpu    elapsed      disk     query   current       rows");
		out.println("-------  ------   ------- --------- --------- --------- ---------  ---------");
		// A blank 10-character label column, then the count, CPU and elapsed time (two decimals)
		// and four counters, all as floating values; %f fails at run time on an integer argument.
		final String FORMAT = "%-10s%5.0f%10.2f%10.2f%10.0f%10.0f%10.0f%10.0f"; 
		// Passing "" as the label keeps the call column blank; the rows follow in parse, execute,
		// fetch order, then the total below the separator.
		out.println(String.format(FORMAT, "",
				x.getParseCount(),
				SqlTraceUtils.toSec(x.getParseCPU()),
				SqlTraceUtils.toSec(x.getParseElapsed(false)),
				x.getParseDisk(),
				x.getParseQuery(),
				x.getParseCurrent(),
				x.getParseRows()));
		out.println(String.format(FORMAT, "",
			    x.getExecuteCount(),
				SqlTraceUtils.toSec(x.getExecuteCPU()),
				SqlTraceUtils.toSec(x.getExecuteElapsed(false)),
				x.getExecuteDisk(),
				x.getExecuteQuery(),
				x.getExecuteCurrent(),
				x.getExecuteRows()));
		out.println(String.format(FORMAT, "",
			    x.getFetchCount(),
				SqlTraceUtils.toSec(x.getFetchCPU()),
				SqlTraceUtils.toSec(x.getFetchElapsed(false)),
				x.getFetchDisk(),
				x.getFetchQuery(),
				x.getFetchCurrent(),
				x.getFetchRows()));
		out.println("--------------------------------------------------------------------------------");
		out.println(String.format(FORMAT, "",
			    x.getTotalCount(),
				SqlTraceUtils.toSec(x.getTotalCPU()),
				SqlTraceUtils.toSec(x.getTotalElapsed(false)),
				x.getTotalDisk(),
				x.getTotalQuery(),
				x.getTotalCurrent(),
				x.getTotalRows()));
				
		out.println();
		// Parse misses, execute misses, optimizer goal and uid are each printed bare, without
		// labels.
		out.println(""+x.getParseMissCount());
		out.println(""+x.getExecuteMissCount());
		out.println(""+x.getOptimizerGoal());
		out.println(""+x.getUid());
		out.println("Rows     Row Source Operation");
		out.println("-------  ---------------------------------------------------");
		// Starts at depth 0, so top-level operations get no indent; the row count is right-aligned
		// in 8 characters.
		printCursorStats(out, "%8d  %s", x.getStats(), 0);
				
		
		//--- Wait Events Summary ---//
		ArrayList<String> eventNames = new ArrayList<String>();
		// Holds three running figures per event name under the keys name+".times", name+".total"
		// and name+".max"; eventNames keeps first-seen order for printing, since the HashMap has
		// none. Example: waits of 3 and 5 on one name give times 2, total 8, max 5.
		HashMap<String, Double> eventMax = new HashMap<String, Double>();
		IElapsedEvent iElement = null;
		for (Iterator iter= x.getEvents().iterator(); iter.hasNext();){
			iElement = (IElapsedEvent)iter.next();
			// Only EventWait entries are counted; other elapsed events are skipped.
			if (iElement instanceof EventWait) {
			   EventWait waitEventLogLine = (EventWait)iElement;
			    //--- TOTAL ---//
				String kn = waitEventLogLine.getName().intern();
				// The first sighting seeds all three keys, so the else branch can always unbox
				// them without a null.
				if (!eventNames.contains(kn)) {
					eventNames.add(kn);
					eventMax.put((kn + ".times"), new Double(1));
					eventMax.put((kn + ".total"), new Double(waitEventLogLine.getElapsed()));
					eventMax.put((kn + ".max"), new Double(waitEventLogLine.getElapsed()));
				} else {
					eventMax.put((kn + ".times"), (eventMax.get((kn + ".times"))+1));
					eventMax.put((kn + ".total"), (eventMax.get((kn + ".total"))+waitEventLogLine.getElapsed()));
					if (eventMax.get((kn + ".max")) < waitEventLogLine.getElapsed()) {
						eventMax.put((kn + ".max"), waitEventLogLine.getElapsed());
					}
				}
			}
		}
		out.println("");
		out.println("");
		out.println("----------------------------------------   Waited  ----------  ------------");		
		for (String s : eventNames) {
			// times is stored as a Double, so longValue is needed for %d; max and total are
			// converted to seconds.
			out.println(String.format("%-38s%11d%12.2f%12.2f", s, eventMax.get(s+".times").longValue(),SqlTraceUtils.toSec(eventMax.get(s+".max")), SqlTraceUtils.toSec(eventMax.get(s+".total"))));
		}
		ArrayList<SqlCursor> rc=x.getRecursiveCursors();
		// A null list means there are no recursive cursors. Each one is printed in full by this
		// same method, so deeper levels nest inside their parent's output.
		if (rc!=null) {
			for(SqlCursor y:rc) {
				out.println("----BEGIN RECURSIVE SQL LEVEL="+y.getDepLevel()+"----------");
				printCursor(out, y);				
				out.println("----END RECURSIVE SQL LEVEL="+y.getDepLevel()+"----------");
			}
			
		}
		out.println("********************************************************************************");
	}

	@Override
	public void printCursorStats(PrintStream out, String padding, ArrayList<Stat> stats, int level) {
		// Depth-first: each operation is printed, then all its children one space deeper, before
		// its next sibling. Example: an operation at level 2 gets two leading spaces. Rows are
		// cast to long because %d rejects floating values.
		for (Stat s : stats) {			
			out.println(String.format(padding, (long) s.getRows(), PADDING.subSequence(0, level) + s.getOperation()));
			printCursorStats(out, padding, s.getStats(), level+1);
		}
	}
	
	@Override
	public void printCursorsWaitSummary(PrintStream out, ArrayList<SqlCursor> cursors) {
		//--- Wait Events Summary ---//
		ArrayList<String> eventNames = new ArrayList<String>();
		HashMap<String, Double> eventMax = new HashMap<String, Double>();
		IElapsedEvent iElement = null;
	  
		// Events from every cursor in the list go into one table, so a wait name seen in several
		// cursors ends up as a single row.
		for ( Iterator<SqlCursor> i = cursors.iterator() ; i.hasNext(); ) {
		  SqlCursor s =i.next();
		  for (Iterator iter= s.getEvents().iterator(); iter.hasNext();){
		    iElement = (IElapsedEvent)iter.next();
		    if (iElement instanceof EventWait) {
		      EventWait waitEventLogLine = (EventWait)iElement;
		      //--- TOTAL ---//
		      String kn = waitEventLogLine.getName().intern();
		      if (!eventNames.contains(kn)) {
		    	  eventNames.add(kn);
		    	  eventMax.put((kn + ".times"), new Double(1));
		    	  eventMax.put((kn + ".total"), new Double(waitEventLogLine.getElapsed()));
		    	  eventMax.put((kn + ".max"), new Double(waitEventLogLine.getElapsed()));
		      } else {
		    	  eventMax.put((kn + ".times"), (eventMax.get((kn + ".times"))+1));
		    	  eventMax.put((kn + ".total"), (eventMax.get((kn + ".total"))+waitEventLogLine.getElapsed()));
		    	  if (eventMax.get((kn + ".max")) < waitEventLogLine.getElapsed()) {
		    		  eventMax.put((kn + ".max"), waitEventLogLine.getElapsed());
		    }
		      }
		    }
		  }
		}
		// Tab-separated and without a header, unlike the fixed-width wait table in printCursor and
		// printSummary.
		for (String s : eventNames) {
			out.println(String.format("%-30s\t%d\t   %.2f\t   %.2f", s, eventMax.get(s+".times").longValue(),SqlTraceUtils.toSec(eventMax.get(s+".max")), SqlTraceUtils.toSec(eventMax.get(s+".total"))));
		}		
	}

	@Override
	public void printSummary(PrintStream out, ArrayList<SqlCursor> cursors) {
		String line = null;
		out.println("********************************************************************************");
		line = "";
		out.println(line);
		out.println("-------  ------   ------- --------- --------- --------- ---------  ---------");
		
		// One set of float accumulators is reused for every phase; it is cleared before each loop,
		// so each printed row covers only that phase across all cursors.
		float sum_count = 0;
		float sum_cpu = 0;
		float sum_elapsed = 0;
		float sum_disk = 0;
		float sum_query = 0;
		float sum_current = 0;
		float sum_rows = 0;
		for (Iterator<SqlCursor> i=cursors.iterator();i.hasNext();){
			SqlCursor s = i.next();
			sum_count = sum_count + s.getParseCount();
			sum_cpu = sum_cpu + s.getParseCPU();
			sum_elapsed = sum_elapsed + s.getParseElapsed(false);
			sum_disk = sum_disk + s.getParseDisk();
			sum_query = sum_query + s.getParseQuery();
			sum_current = sum_current + s.getParseCurrent();
			sum_rows = sum_rows + s.getParseRows();
		}
		final String FORMAT = "%-10s%5.0f%10.2f%10.2f%10.0f%10.0f%10.0f%10.0f"; 
		// Same column layout as printCursor, so the summary rows line up under the same headings.
		line = String.format(FORMAT, "", sum_count, SqlTraceUtils.toSec(sum_cpu), SqlTraceUtils.toSec(sum_elapsed), sum_disk, sum_query, sum_current, sum_rows);
		out.println(line);		
		
		// Clearing is required here; otherwise the execute row would also include the parse sums.
		sum_rows = 0;
		sum_current = 0;
		sum_query = 0;
		sum_disk = 0;
		sum_elapsed = 0;
		sum_cpu = 0;
		sum_count = 0;
		for (Iterator<SqlCursor> i=cursors.iterator();i.hasNext();){
			SqlCursor s = i.next();
			// The cast back to float is needed for the compound expression because the sum
			// variable is a float.
			sum_count = (float) (sum_count + s.getExecuteCount());
			sum_cpu = sum_cpu + s.getExecuteCPU();
			sum_elapsed = sum_elapsed + s.getExecuteElapsed(false);
			sum_disk = sum_disk + s.getExecuteDisk();
			sum_query = sum_query + s.getExecuteQuery();
			sum_current = sum_current + s.getExecuteCurrent();
			sum_rows = sum_rows + s.getExecuteRows();
		}
		line = String.format(FORMAT, "", sum_count, SqlTraceUtils.toSec(sum_cpu), SqlTraceUtils.toSec(sum_elapsed), sum_disk, sum_query, sum_current, sum_rows);
		out.println(line);	
		
		
		// Cleared again before the fetch phase, for the same reason as above.
		sum_count = 0;
		sum_cpu = 0;
		sum_elapsed = 0;
		sum_disk = 0;
		sum_query = 0;
		sum_current = 0;
		sum_rows = 0;
		for (Iterator<SqlCursor> i=cursors.iterator();i.hasNext();){
			SqlCursor s = i.next();
			sum_count = sum_count + s.getFetchCount();
			sum_cpu = sum_cpu + s.getFetchCPU();
			sum_elapsed = sum_elapsed + s.getFetchElapsed(false);
			sum_disk = sum_disk + s.getFetchDisk();
			sum_query = sum_query + s.getFetchQuery();
			sum_current = sum_current + s.getFetchCurrent();
			sum_rows = sum_rows + s.getFetchRows();
		}
		line = String.format(FORMAT, "", sum_count, SqlTraceUtils.toSec(sum_cpu), SqlTraceUtils.toSec(sum_elapsed), sum_disk, sum_query, sum_current, sum_rows);
		out.println(line);

		out.println("--------------------------------------------------------------------------------");
		
		// The total row sums each cursor's own totals rather than adding up the three rows printed
		// above.
		sum_count = 0;
		sum_cpu = 0;
		sum_elapsed = 0;
		sum_disk = 0;
		sum_query = 0;
		sum_current = 0;
		sum_rows = 0;
		for (Iterator<SqlCursor> i=cursors.iterator();i.hasNext();){
			SqlCursor s = i.next();
			sum_count = (float) (sum_count + s.getTotalCount());
			sum_cpu = sum_cpu + s.getTotalCPU();
			sum_elapsed = sum_elapsed + s.getTotalElapsed(false);
			sum_disk = sum_disk + s.getTotalDisk();
			sum_query = sum_query + s.getTotalQuery();
			sum_current = sum_current + s.getTotalCurrent();
			sum_rows = sum_rows + s.getTotalRows();
		}
		line = String.format(FORMAT, "", sum_count, SqlTraceUtils.toSec(sum_cpu), SqlTraceUtils.toSec(sum_elapsed), sum_disk, sum_query, sum_current, sum_rows);
		out.println(line);
		
						
		// Parse misses are summed across all cursors and truncated to int on each addition, then
		// printed without a label.
		int parse_miss=0;
		for (Iterator<SqlCursor> i=cursors.iterator();i.hasNext();){
			SqlCursor s = i.next();
			parse_miss = (int) (parse_miss + s.getParseMissCount());
		}
		out.println(""+parse_miss);
		
		// Execute misses are summed the same way, in a separate pass over the cursors.
		int parse_exec_miss=0;
		for (Iterator<SqlCursor> i=cursors.iterator();i.hasNext();){
			SqlCursor s = i.next();
			parse_exec_miss = (int) (parse_exec_miss + s.getExecuteMissCount());
		}
		out.println(""+parse_exec_miss);
		
		//--- Wait Events Summary ---//
		ArrayList<String> eventNames = new ArrayList<String>();
		HashMap<String, Double> eventMax = new HashMap<String, Double>();
		IElapsedEvent iElement = null;
	  
		// Same per-name aggregation as in printCursor, but across every cursor in the list.
		for ( Iterator<SqlCursor> i = cursors.iterator() ; i.hasNext(); ) {
		  SqlCursor s =i.next();
		  for (Iterator iter= s.getEvents().iterator(); iter.hasNext();){
		    iElement = (IElapsedEvent)iter.next();
		    if (iElement instanceof EventWait) {
		      EventWait waitEventLogLine = (EventWait)iElement;
		      //--- TOTAL ---//
		      String kn = waitEventLogLine.getName().intern();
		      if (!eventNames.contains(kn)) {
		    	  eventNames.add(kn);
		    	  eventMax.put((kn + ".times"), new Double(1));
		    	  eventMax.put((kn + ".total"), new Double(waitEventLogLine.getElapsed()));
		    	  eventMax.put((kn + ".max"), new Double(waitEventLogLine.getElapsed()));
		      } else {
		    	  eventMax.put((kn + ".times"), (eventMax.get((kn + ".times"))+1));
		    	  eventMax.put((kn + ".total"), (eventMax.get((kn + ".total"))+waitEventLogLine.getElapsed()));
		    	  if (eventMax.get((kn + ".max")) < waitEventLogLine.getElapsed()) {
		    		  eventMax.put((kn + ".max"), waitEventLogLine.getElapsed());
		    }
		      }
		    }
		  }
		}
		out.println("");
		out.println("");
		out.println("----------------------------------------   Waited  ----------  ------------");		
		for (String s : eventNames) {
			// Same fixed-width layout as printCursor's wait table: name, times waited, max wait
			// and total wait, with the two times in seconds.
			out.println(String.format("%-38s%11d%12.2f%12.2f", s, eventMax.get(s+".times").longValue(),SqlTraceUtils.toSec(eventMax.get(s+".max")), SqlTraceUtils.toSec(eventMax.get(s+".total"))));
		}		
		out.println("********************************************************************************");	
	}
}
