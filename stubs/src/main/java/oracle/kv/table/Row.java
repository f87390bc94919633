// Stand-in for the key-value store client library (the maker's library, not served): a row of a table.
package oracle.kv.table;

import oracle.kv.Version;

public interface Row extends RecordValue {
    Table getTable();

    /** The version the row was read or written with; null for a row not stored. */
    Version getVersion();

    PrimaryKey createPrimaryKey();
}
