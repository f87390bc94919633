// Stand-in for the premigration advisor's invocation modes (the maker's tool, not in the tree).
package com.oracle.premigration.cli;

public enum CommandInvocationMode {
    RUN_FROM_SQLCL
}
