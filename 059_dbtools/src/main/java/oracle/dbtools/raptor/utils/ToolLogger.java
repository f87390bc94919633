package oracle.dbtools.raptor.utils;

import java.io.OutputStream;

/**
 * The log of a tool run from the command line (a queue operation, a data pump job, ...), written
 * to the command's output.
 */
public class ToolLogger {
    private final OutputStream out;

    public ToolLogger(OutputStream out) {
        this.out = out;
    }
}
