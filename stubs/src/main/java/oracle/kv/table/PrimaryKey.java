// Stand-in for the key-value store client library (the maker's library, not served): the key fields of a row, all or some leading ones.
package oracle.kv.table;

public interface PrimaryKey extends Row {
}
