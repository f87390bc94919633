package oracle.dbtools.raptor.utils;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints a list of rows, the first holding the column names, to a script context's output.
 */
public interface IListPrinter {
	void printListofList(ScriptRunnerContext ctx, List<List<?>> rows);
}
