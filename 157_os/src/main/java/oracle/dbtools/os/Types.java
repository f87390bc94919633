/*
 * Output formats a verb can declare; the command reader falls back to TEXT.
 */
package oracle.dbtools.os;

public enum Types {
    XML,
    JSON,
    TEXT,
    DYNAMIC
}
