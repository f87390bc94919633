// Stand-in for the key-value store client library (the maker's library, not served): what a write returns of the row
// it replaced (nothing, here).
package oracle.kv.table;

public class ReturnRow {
}
