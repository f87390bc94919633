// Stand-in for the premigration advisor's report formats (the maker's tool, not in the tree): the
// formats its callers name.
package com.oracle.premigration.commons.enums;

public enum ReportFormat {
    JSON, TEXT
}
