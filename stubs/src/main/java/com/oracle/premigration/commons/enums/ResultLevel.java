// Stand-in for the premigration advisor's result levels (the maker's tool, not in the tree): the
// one its callers name.
package com.oracle.premigration.commons.enums;

public enum ResultLevel {
    R0
}
