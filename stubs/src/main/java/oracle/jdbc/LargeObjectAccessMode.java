/*
 * Stand-in for the maker's JDBC driver type LargeObjectAccessMode (not served by any registry):
 * how a large object is opened.
 */
package oracle.jdbc;

public enum LargeObjectAccessMode {
    MODE_READONLY, MODE_READWRITE
}
