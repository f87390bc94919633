// Stand-in for the premigration advisor's migration methods (the maker's tool, not in the tree):
// the ones its callers name.
package com.oracle.premigration.commons.enums;

public enum MigrationMethod {
    DATAPUMP, DATAPUMP_DBLINK
}
