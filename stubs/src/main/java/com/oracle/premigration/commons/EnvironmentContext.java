// Stand-in for the premigration advisor's run environment (the maker's tool, not in the tree): how
// it was started, where it writes its output and errors, and the connection it analyses.
package com.oracle.premigration.commons;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;

import com.oracle.premigration.cli.CommandInvocationMode;

public class EnvironmentContext {
    private final CommandInvocationMode mode;
    private final PrintStream out;
    private final PrintWriter err;
    private final Connection connection;

    public EnvironmentContext(CommandInvocationMode mode, PrintStream out, PrintWriter err, Connection connection) {
        this.mode = mode;
        this.out = out;
        this.err = err;
        this.connection = connection;
    }

    public CommandInvocationMode getMode() {
        return mode;
    }

    public PrintStream getOut() {
        return out;
    }

    public PrintWriter getErr() {
        return err;
    }

    public Connection getConnection() {
        return connection;
    }
}
