/*
 * Declares the report calls a cursor printer must answer. Each call writes to the PrintStream it
 * is given, so one printer can write to different streams from call to call.
 */
package oracle.dbtools.raptor.sqltrace.printers;

import java.io.PrintStream;
import java.util.ArrayList;

import oracle.dbtools.raptor.sqltrace.parser.SqlCursor;
import oracle.dbtools.raptor.sqltrace.parser.Stat;

/**
 * A report writer for parsed trace cursors (TextPrinter, TemplateBasedPrinter).
 */
public interface ISqlCursorPrinter {
	void printCursor(PrintStream out, SqlCursor cursor);

	void printCursorStats(PrintStream out, String format, ArrayList<Stat> stats, int level);

	void printCursorsWaitSummary(PrintStream out, ArrayList<SqlCursor> cursors);

	void printSummary(PrintStream out, ArrayList<SqlCursor> cursors);
}
