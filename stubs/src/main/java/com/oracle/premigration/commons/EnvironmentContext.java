// Stand-in for the premigration advisor's run environment (the maker's tool, not in the tree): how
// it was started, where it writes its output and errors, and the connection it analyses.
package com.oracle.premigration.commons;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;

import com.oracle.premigration.cli.CommandInvocationMode;

public class EnvironmentContext {
    private final PrintStream out;
    private final PrintWriter err;

    public EnvironmentContext(CommandInvocationMode mode, PrintStream out, PrintWriter err, Connection connection) {
        this.out = out;
        this.err = err;
    }

    public PrintStream getOut() {
        return out;
    }

    public PrintWriter getErr() {
        return err;
    }
}
