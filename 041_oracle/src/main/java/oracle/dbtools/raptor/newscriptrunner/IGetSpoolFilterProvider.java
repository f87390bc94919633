package oracle.dbtools.raptor.newscriptrunner;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Filters what SPOOL writes to its file, as the program running the scripts wants it (the command
 * line takes out the terminal's escape sequences, the colours and highlighting it shows).
 */
public interface IGetSpoolFilterProvider {
    /** The stream the spool file is written through, over the file's stream. */
    FilterOutputStream getFilterOutputStream(ScriptRunnerContext ctx, OutputStream out);
}
