// Stand-in for the key-value store client library (the maker's library, not served): how a read is made.
package oracle.kv.table;

public class ReadOptions {
}
